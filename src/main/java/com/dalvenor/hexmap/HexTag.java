package com.dalvenor.hexmap;

import java.awt.Color;

/**
 * A short coloured text shown on a hex, like a numbered marker.
 */
public class HexTag {
    private String text;
    private Color color;

    public HexTag(String text, Color color) {
        this.text = text;
        this.color = color;
    }

    String getText() {
        return text;
    }

    Color getColor() {
        return color;
    }
}
