package com.dalvenor.general.swing;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Shows a count as a row of icons, one icon for each.  A count of 0 shows nothing at all.
 */
public class IconCounter extends JComponent {
    private static final int GAP = 2;

    private Icon icon;
    private int value = 0;

    public IconCounter(Icon icon) {
        this.icon = icon;
        updateSize();
    }

    public void setValue(int val) {
        value = val;
        updateSize();
        revalidate();
        repaint();
    }

    private void updateSize() {
        int w = 0;
        int h = 0;
        if (value>0) {
            h = icon.getIconHeight();
            w = value*(icon.getIconWidth()+GAP);
        }
        ComponentTools.lockComponentSize(this,w,h);
    }

    public void paintComponent(Graphics g) {
        int y = (getHeight()-icon.getIconHeight())>>1;
        for (int i=0;i<value;i++) {
            icon.paintIcon(this,g,GAP+i*(icon.getIconWidth()+GAP),y);
        }
    }
}
