package com.dalvenor.general.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

public class FileUtilitiesTest {

    @Test
    public void fixFileExtensionAddsItOnlyWhenMissing() {
        File dir = new File("saves");
        assertEquals(new File(dir, "game.wizards"), FileUtilities.fixFileExtension(new File(dir, "game"), "wizards"));
        assertEquals(new File(dir, "game.wmap.wizards"), FileUtilities.fixFileExtension(new File(dir, "game.wmap"), "wizards"));
        File done = new File(dir, "game.WMap");
        assertSame(done, FileUtilities.fixFileExtension(done, "wmap"));
    }
}
