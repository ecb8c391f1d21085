package com.dalvenor.hexmap;

/**
 * A named slot of a HexSet, given as an offset from the set's centre.
 */
public class Placement {
    private String name;
    private int offsetX;
    private int offsetY;
    private boolean borderHex;

    public Placement(String name, int offsetX, int offsetY, boolean borderHex) {
        this.name = name;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.borderHex = borderHex;
    }

    public String getName() {
        return name;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isBorderHex() {
        return borderHex;
    }
}
