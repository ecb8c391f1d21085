package com.dalvenor.general.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.swing.ImageIcon;

import org.junit.Test;

public class ImageCacheTest {

    @Test
    public void findsAnImageInASubFolderAndScalesItByPercent() {
        ImageIcon full = ImageCache.getIcon("players/blue");
        assertEquals(100,full.getIconWidth());
        assertEquals(200,full.getIconHeight());

        ImageIcon small = ImageCache.getIcon("players/blue",40);
        assertEquals(40,small.getIconWidth());
        assertEquals(80,small.getIconHeight());
        assertSame(small,ImageCache.getIcon("players/blue",40));

        // The player colour picker maps an icon's toString back to its name.
        assertEquals("players/blue",small.toString());
        assertEquals("players/green",ImageCache.getIcon("players/green",40).toString());
    }
}
