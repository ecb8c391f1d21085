/*
 * Saves preferences to a file under a temporary user.home and reads them back with a second
 * manager. The test covers defaults for missing keys, unreadable numbers, and clearing keys by
 * prefix before saving.
 */
package com.dalvenor.general.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferenceManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Read when JUnit creates the test instance, before the test changes user.home.
     */
    private String oldHome = System.getProperty("user.home");

    @After
    public void restoreHome() {
        // Puts the real home back so later tests do not write into the removed temporary folder.
        System.setProperty("user.home", oldHome);
    }

    @Test
    public void saveThenLoadAndMissingKeys() {
        System.setProperty("user.home", temp.getRoot().getPath());
        PreferenceManager prefs = new PreferenceManager("testApp", "test.cfg");
        prefs.loadPreferences();
        assertNull(prefs.get("MainFrame.x"));
        // A missing key reads as null, as 0 for an int and as false for a boolean.
        assertEquals(0, prefs.getInt("MainFrame.x"));
        assertFalse(prefs.getBoolean("GamePrefs.flag"));

        prefs.set("MainFrame.x", "-12");
        prefs.set("MainFrame.y", "wide");
        prefs.set("GamePrefs.flag", true);
        prefs.set("GamePrefs.dir", "/tmp/a b");
        prefs.set("Other.flag", true);
        // Only keys starting with GamePrefs. are cleared; Other.flag survives the save.
        prefs.clearStartsWith("GamePrefs.");
        prefs.savePreferences();
        // The file goes under a dot-folder named after the application inside user.home.
        assertTrue(new File(temp.getRoot(), ".testApp/test.cfg").isFile());

        PreferenceManager back = new PreferenceManager("testApp", "test.cfg");
        back.loadPreferences();
        assertEquals(-12, back.getInt("MainFrame.x"));
        // The value wide cannot be parsed, so it reads back as the default 0.
        assertEquals(0, back.getInt("MainFrame.y"));
        assertTrue(back.getBoolean("Other.flag"));
        assertNull(back.get("GamePrefs.dir"));
        assertFalse(back.getBoolean("GamePrefs.flag"));
    }
}
