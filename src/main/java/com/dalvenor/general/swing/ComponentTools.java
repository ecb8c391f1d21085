package com.dalvenor.general.swing;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Small static helpers for laying out Swing components.
 */
public class ComponentTools {

    /**
     * Fixes the size of a component by setting its minimum, maximum and preferred size to the same
     * width and height, so layout managers like BoxLayout will not stretch or squeeze it.
     */
    public static void lockComponentSize(JComponent c,int width,int height) {
        lockComponentSize(c,new Dimension(width,height));
    }

    public static void lockComponentSize(JComponent c,Dimension size) {
        c.setMinimumSize(size);
        c.setMaximumSize(size);
        c.setPreferredSize(size);
    }
}
