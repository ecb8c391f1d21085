package com.dalvenor.general.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A row of numbered cells from min to max, with the cell of the current value filled in the mark
 * color.  advance moves the mark one cell along, and past max it goes back to min.
 *
 * The mark can be hidden with setHideValue(true), so no cell is marked.  It shows again with
 * setHideValue(false), or as soon as the marker is advanced.
 */
public class RangeMarker extends JComponent {
    private Color markColor;
    private Font font;
    private int cellSize;
    private int min;
    private int max;
    private int value;
    private boolean hideValue = false;

    public RangeMarker(Color markColor,Font font,int cellSize,int min,int max) {
        this.markColor = markColor;
        this.font = font;
        this.cellSize = cellSize;
        this.min = min;
        this.max = max;
        value = min;
        ComponentTools.lockComponentSize(this,(max-min+1)*cellSize+1,cellSize+1);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int val) {
        value = val;
        repaint();
    }

    public void setHideValue(boolean val) {
        hideValue = val;
        repaint();
    }

    /**
     * Moves to the next value, going from max back to min, and shows the mark if it was hidden.
     */
    public void advance() {
        value++;
        if (value>max) {
            value = min;
        }
        hideValue = false;
        repaint();
    }

    public void paintComponent(Graphics g) {
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        for (int n=min;n<=max;n++) {
            int x = (n-min)*cellSize;
            g.setColor((n==value && !hideValue) ? markColor : Color.white);
            g.fillRect(x,0,cellSize,cellSize);
            g.setColor(Color.black);
            g.drawRect(x,0,cellSize,cellSize);
            String text = String.valueOf(n);
            int tx = x+((cellSize-fm.stringWidth(text))>>1);
            int ty = ((cellSize-fm.getHeight())>>1)+fm.getAscent();
            g.drawString(text,tx,ty);
        }
    }
}
