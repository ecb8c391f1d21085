package com.dalvenor.general.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A horizontal bar showing one attribute.  The bar runs from 0 to max.  It is filled up to the
 * real value, and the projected value (points that could be earned) is drawn as a lighter
 * extension past that.  A dark tick marks the goal.  The numbers are written on the bar as well,
 * like "12 (+5) / 15".
 *
 * The real value never goes below 0.  It can go past max, in which case the bar is just full.
 *
 * Use setName to give the bar a name: toString returns it, so the bar can be offered in a list of
 * choices.
 */
public class AttributeBar extends JComponent {
    private static final Color REAL_COLOR = new Color(110,160,230);
    private static final Color PROJECTED_COLOR = new Color(195,220,250);
    private static final Color BACK_COLOR = Color.white;
    private static final Color GOAL_COLOR = Color.red;
    private static final Font TEXT_FONT = new Font("Dialog",Font.PLAIN,10);

    private int max;
    private int realValue = 0;
    private int projectedValue = 0;
    private int goalValue = 0;

    public AttributeBar(int max) {
        this.max = max;
        setPreferredSize(new Dimension(150,16));
        setMinimumSize(new Dimension(50,16));
        setMaximumSize(new Dimension(Short.MAX_VALUE,16));
    }

    public int getRealValue() {
        return realValue;
    }

    /**
     * Adds to the real value.  A negative change takes points away, but never below 0.
     */
    public void adjustRealValue(int change) {
        realValue += change;
        if (realValue<0) {
            realValue = 0;
        }
        repaint();
    }

    public void setGoalValue(int val) {
        goalValue = val;
        repaint();
    }

    public boolean achievedGoal() {
        return realValue>=goalValue;
    }

    public void resetProjectedValue() {
        projectedValue = 0;
        repaint();
    }

    public void adjustProjectedValue(int change) {
        projectedValue += change;
        repaint();
    }

    /**
     * @return the state of the bar as a String, to be given back to readKey later
     */
    public String getKey() {
        return String.valueOf(realValue);
    }

    /**
     * Restores the real value from a String made by getKey.  A null key is ignored.
     */
    public void readKey(String key) {
        if (key!=null) {
            realValue = Integer.parseInt(key);
            repaint();
        }
    }

    public String toString() {
        return getName();
    }

    private int toPixels(int val,int width) {
        if (val<=0) {
            return 0;
        }
        if (val>=max) {
            return width;
        }
        return (val*width)/max;
    }

    public void paintComponent(Graphics g) {
        int w = getWidth()-1;
        int h = getHeight()-1;
        g.setColor(BACK_COLOR);
        g.fillRect(0,0,w,h);

        int realX = toPixels(realValue,w);
        int projectedX = toPixels(realValue+projectedValue,w);
        if (projectedX>realX) {
            g.setColor(PROJECTED_COLOR);
            g.fillRect(realX,0,projectedX-realX,h);
        }
        g.setColor(REAL_COLOR);
        g.fillRect(0,0,realX,h);

        if (goalValue>0) {
            int goalX = toPixels(goalValue,w);
            g.setColor(GOAL_COLOR);
            g.fillRect(goalX-1,0,2,h);
        }

        g.setColor(Color.black);
        g.drawRect(0,0,w,h);

        StringBuffer text = new StringBuffer();
        text.append(realValue);
        if (projectedValue!=0) {
            text.append(" ("+(projectedValue>0 ? "+" : "")+projectedValue+")");
        }
        if (goalValue>0) {
            text.append(" / "+goalValue);
        }
        g.setFont(TEXT_FONT);
        FontMetrics fm = g.getFontMetrics();
        int ty = ((getHeight()-fm.getHeight())>>1)+fm.getAscent();
        g.drawString(text.toString(),4,ty);
    }
}
