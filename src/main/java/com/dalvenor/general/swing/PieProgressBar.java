package com.dalvenor.general.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A progress bar drawn as a pie.  The slice grows clockwise from the top as the value goes from 0
 * to max, and the whole circle is filled at max (or more).  The pie fill is the foreground color
 * and the rest of the circle the background color; assignDefaultColors sets both.
 */
public class PieProgressBar extends JComponent {
    private int radius;
    private int max;
    private int value = 0;

    /**
     * @param radius        the radius of the pie in pixels
     * @param max           the value that fills the whole pie
     * @param paintValue    not used: the value is never written on the pie
     */
    public PieProgressBar(int radius,int max,boolean paintValue) {
        this.radius = radius;
        this.max = max;
        ComponentTools.lockComponentSize(this,radius*2+1,radius*2+1);
    }

    public void assignDefaultColors() {
        setForeground(new Color(200,30,30));
        setBackground(Color.white);
    }

    public void setValue(int val) {
        value = val;
        repaint();
    }

    public void paintComponent(Graphics g) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        int d = radius*2;
        g.setColor(getBackground());
        g.fillOval(0,0,d,d);
        int shown = Math.min(Math.max(value,0),max);
        g.setColor(getForeground());
        g.fillArc(0,0,d,d,90,-(360*shown)/max);
        g.setColor(Color.black);
        g.drawOval(0,0,d,d);
    }
}
