package com.dalvenor.general.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Shows a count as a row of icons, one icon for each.  Past MAX_ICONS it shows the icon once with
 * the number after it (like "x7"), so it never gets too wide.  A count of 0 shows nothing at all.
 */
public class IconCounter extends JComponent {
    private static final int MAX_ICONS = 4;
    private static final int GAP = 2;
    private static final Font COUNT_FONT = new Font("Dialog",Font.BOLD,12);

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

    private String getCountText() {
        return "x"+value;
    }

    private void updateSize() {
        int w = 0;
        int h = 0;
        if (value>0) {
            h = icon.getIconHeight();
            if (value<=MAX_ICONS) {
                w = value*(icon.getIconWidth()+GAP);
            }
            else {
                FontMetrics fm = getFontMetrics(COUNT_FONT);
                w = icon.getIconWidth()+GAP+fm.stringWidth(getCountText())+GAP;
                h = Math.max(h,fm.getHeight());
            }
        }
        ComponentTools.lockComponentSize(this,w,h);
    }

    public void paintComponent(Graphics g) {
        if (value<=0) {
            return;
        }
        int y = (getHeight()-icon.getIconHeight())>>1;
        if (value<=MAX_ICONS) {
            for (int i=0;i<value;i++) {
                icon.paintIcon(this,g,GAP+i*(icon.getIconWidth()+GAP),y);
            }
        }
        else {
            icon.paintIcon(this,g,GAP,y);
            g.setFont(COUNT_FONT);
            g.setColor(Color.black);
            FontMetrics fm = g.getFontMetrics();
            int ty = ((getHeight()-fm.getHeight())>>1)+fm.getAscent();
            g.drawString(getCountText(),GAP+icon.getIconWidth()+GAP,ty);
        }
    }
}
