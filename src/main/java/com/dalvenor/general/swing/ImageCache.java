package com.dalvenor.general.swing;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Loads icons by name from the images folder on the classpath and keeps them, so each image is only
 * read once.  A name is the path under images/ without the extension, e.g. "players/blue" is
 * /images/players/blue.png.  Icons can also be asked for at a percentage of their real size, and
 * each size is cached on its own.
 *
 * Every icon gets its name as its description, so toString() on an icon gives back the name it
 * was loaded with.
 *
 * All methods are synchronized, because the map is built on a thread of its own.
 */
public class ImageCache {
    private static final String IMAGE_FOLDER = "/images/";
    private static final String IMAGE_EXTENSION = ".png";

    /** Icons keyed by name+"@"+percent */
    private static Hashtable cache = new Hashtable();

    /**
     * @return the icon at its real size, or null if name is null or there is no such image
     */
    public static synchronized ImageIcon getIcon(String name) {
        return getIcon(name,100);
    }

    /**
     * @param percent the size to scale to, 100 being the real size of the image
     * @return the scaled icon, or null if name is null or there is no such image
     */
    public static synchronized ImageIcon getIcon(String name,int percent) {
        if (name==null) {
            return null;
        }
        String key = name+"@"+percent;
        ImageIcon icon = (ImageIcon)cache.get(key);
        if (icon==null) {
            if (percent==100) {
                URL url = ImageCache.class.getResource(IMAGE_FOLDER+name+IMAGE_EXTENSION);
                if (url==null) {
                    return null;
                }
                icon = new ImageIcon(url);
            }
            else {
                ImageIcon full = getIcon(name,100);
                if (full==null) {
                    return null;
                }
                int w = (full.getIconWidth()*percent)/100;
                int h = (full.getIconHeight()*percent)/100;
                icon = new ImageIcon(full.getImage().getScaledInstance(w,h,Image.SCALE_SMOOTH));
            }
            icon.setDescription(name);
            cache.put(key,icon);
        }
        return icon;
    }
}
