/*
 * Paints a RangeMarker into an image and reads single pixels to see which cell carries the mark.
 * It checks that a hidden mark is not drawn, and that advance steps the value and wraps from max
 * back to min.
 */
package com.dalvenor.general.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class RangeMarkerTest {
    private static final Color MARK = new Color(190,190,255);

    /** True when the cell for n is painted in the mark color. */
    private boolean isMarked(RangeMarker marker,int n,int min) {
        // The marker is not shown on screen, so it gets its preferred size before painting.
        marker.setSize(marker.getPreferredSize());
        BufferedImage image = new BufferedImage(marker.getWidth(),marker.getHeight(),BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        marker.paint(g);
        g.dispose();
        // Cells are 20 pixels wide, matching the width given to the constructor; for n = 3 and min
        // = 1 the sample is at x = 42, just inside the third cell.
        return image.getRGB((n-min)*20+2,2)==MARK.getRGB();
    }

    @Test
    public void advanceWrapsFromMaxToMinAndShowsTheHiddenMark() {
        RangeMarker marker = new RangeMarker(MARK,new Font("Dialog",Font.BOLD,10),20,1,3);
        marker.setValue(3);
        marker.setHideValue(true);
        // A hidden value is not painted, so cell 3 shows no mark.
        assertEquals(false,isMarked(marker,3,1));

        marker.advance();
        assertEquals(1,marker.getValue());
        // Advancing from 3 wraps to 1, and the mark is painted again.
        assertEquals(true,isMarked(marker,1,1));

        marker.advance();
        marker.advance();
        assertEquals(3,marker.getValue());
        marker.advance();
        assertEquals(1,marker.getValue());
    }
}
