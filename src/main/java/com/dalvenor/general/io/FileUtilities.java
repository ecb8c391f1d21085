package com.dalvenor.general.io;

import java.io.File;

/**
 * Small file helpers.
 */
public class FileUtilities {

    /**
     * Gives the file with "."+ext added to its name, or the file itself if its name already ends
     * with that extension in any case. The extension is given without the dot.
     */
    public static File fixFileExtension(File file, String ext) {
        String end = "." + ext.toLowerCase();
        if (file.getName().toLowerCase().endsWith(end)) {
            return file;
        }
        return new File(file.getPath() + "." + ext);
    }
}
