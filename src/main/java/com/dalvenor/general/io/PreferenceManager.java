package com.dalvenor.general.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Keeps an application's preferences as key=value pairs in a properties file named fileName in
 * the folder .appName under the user's home folder. The folder is made when the preferences are
 * first saved. Missing keys read as null, 0 or false.
 */
public class PreferenceManager {
    private String appName;
    private File file;
    private Properties prefs = new Properties();

    public PreferenceManager(String appName, String fileName) {
        this.appName = appName;
        File dir = new File(System.getProperty("user.home"), "." + appName);
        file = new File(dir, fileName);
    }

    /**
     * Reads the preferences file. A missing file leaves the preferences empty; a file that cannot
     * be read is reported and also leaves them empty.
     */
    public void loadPreferences() {
        prefs.clear();
        if (!file.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                prefs.load(in);
            }
            finally {
                in.close();
            }
        }
        catch (IOException ex) {
            prefs.clear();
            System.err.println("Cannot read preferences from " + file.getAbsolutePath() + ": " + ex);
        }
    }

    /**
     * Writes all preferences to the file. Errors are printed, not thrown.
     */
    public void savePreferences() {
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                prefs.store(out, appName + " preferences");
            }
            finally {
                out.close();
            }
        }
        catch (IOException ex) {
            System.err.println("Cannot save preferences to " + file.getAbsolutePath() + ": " + ex);
        }
    }

    /**
     * The stored value, or null when there is none.
     */
    public String get(String key) {
        return prefs.getProperty(key);
    }

    /**
     * The stored value as an int, or 0 when it is missing or not a number.
     */
    public int getInt(String key) {
        String value = get(key);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            }
            catch (NumberFormatException ex) {
                // Not a number; treated as missing.
            }
        }
        return 0;
    }

    /**
     * True only when the stored value is "true".
     */
    public boolean getBoolean(String key) {
        return "true".equals(get(key));
    }

    public void set(String key, String value) {
        prefs.setProperty(key, value);
    }

    public void set(String key, boolean value) {
        prefs.setProperty(key, String.valueOf(value));
    }

    /**
     * Removes every key that starts with the prefix.
     */
    public void clearStartsWith(String prefix) {
        Iterator i = new ArrayList(prefs.keySet()).iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            if (key.startsWith(prefix)) {
                prefs.remove(key);
            }
        }
    }
}
