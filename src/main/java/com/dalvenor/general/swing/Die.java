package com.dalvenor.general.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * An icon of one die face: a rounded square in the face color with the pips of the value in the
 * pip color.  A value of 0 gives a blank face, and a value that isn't 1 to 6 is written on the face
 * as a number instead.
 */
public class Die implements Icon {
    /** Pip centres as fractions of the face, in quarters, for each value from 1 to 6 */
    private static final int[][][] PIPS = {
        {{2,2}},
        {{1,1},{3,3}},
        {{1,1},{2,2},{3,3}},
        {{1,1},{3,1},{1,3},{3,3}},
        {{1,1},{3,1},{2,2},{1,3},{3,3}},
        {{1,1},{3,1},{1,2},{3,2},{1,3},{3,3}},
    };

    private int size;
    private int arc;
    private Color faceColor;
    private Color pipColor;
    private int value;

    /**
     * @param size      the width and height of the die in pixels
     * @param arc       the diameter of the rounded corners
     * @param faceColor the color of the die
     * @param pipColor  the color of the pips
     * @param value     the face to show
     */
    public Die(int size,int arc,Color faceColor,Color pipColor,int value) {
        this.size = size;
        this.arc = arc;
        this.faceColor = faceColor;
        this.pipColor = pipColor;
        this.value = value;
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }

    public void paintIcon(Component c,Graphics g,int x,int y) {
        Graphics2D g2 = (Graphics2D)g;
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(faceColor);
        g.fillRoundRect(x,y,size-1,size-1,arc,arc);
        g.setColor(Color.black);
        g.drawRoundRect(x,y,size-1,size-1,arc,arc);
        g.setColor(pipColor);
        if (value>=1 && value<=6) {
            int pip = Math.max(size/5,2);
            int[][] pips = PIPS[value-1];
            for (int i=0;i<pips.length;i++) {
                int px = x+(pips[i][0]*size)/4-(pip>>1);
                int py = y+(pips[i][1]*size)/4-(pip>>1);
                g.fillOval(px,py,pip,pip);
            }
        }
        else if (value!=0) {
            String text = String.valueOf(value);
            g.setFont(new Font("Dialog",Font.BOLD,(size*3)/5));
            FontMetrics fm = g.getFontMetrics();
            g.drawString(text,x+((size-fm.stringWidth(text))>>1),y+((size-fm.getHeight())>>1)+fm.getAscent());
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldHint);
    }
}
