package com.dalvenor.game.wizards;

import com.dalvenor.hexmap.HexMap;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Shows a HexMap shrunk (or grown) by a scale, drawn from the top left corner. It takes no mouse
 * input itself: the window that holds it turns clicks into map points with
 * HexMap.getHexMapPointForPoint and the scale.
 */
public class HexMapView extends JComponent {
    private HexMap map;
    private double scale;

    public HexMapView(HexMap map, double scale) {
        this.map = map;
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double val) {
        scale = val;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        Dimension size = map.getPreferredSize();
        return new Dimension((int)Math.ceil(size.width*scale),(int)Math.ceil(size.height*scale));
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.scale(scale,scale);
        map.paintMap(g2);
        g2.dispose();
    }
}
