package com.dalvenor.hexmap;

import java.awt.Color;

/**
 * A line drawn between two tokens. The positions are read when the map paints, so the line
 * follows the tokens. It can show a label near the far end and the hex distance in the middle.
 */
public class HexGuide {
    private String label;
    private Token from;
    private Token to;
    private Color color;
    private boolean showName;
    private boolean showDistance;

    public HexGuide(String label, Token from, Token to, Color color, boolean showName, boolean showDistance) {
        this.label = label;
        this.from = from;
        this.to = to;
        this.color = color;
        this.showName = showName;
        this.showDistance = showDistance;
    }

    String getLabel() {
        return label;
    }

    Token getFrom() {
        return from;
    }

    Token getTo() {
        return to;
    }

    Color getColor() {
        return color;
    }

    boolean isShowName() {
        return showName;
    }

    boolean isShowDistance() {
        return showDistance;
    }
}
