package com.dalvenor.general.swing;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A toggle button that only shows an icon.  When it is selected the icon shows normally, and when
 * it is not the icon is grayed out, so it is easy to see which ones are turned off.
 */
public class IconToggleButton extends JToggleButton {

    public IconToggleButton(ImageIcon icon,boolean selected) {
        super(new ImageIcon(GrayFilter.createDisabledImage(icon.getImage())),selected);
        setSelectedIcon(icon);
        setFocusable(false);
    }
}
