package com.dalvenor.hexmap;

/**
 * A number of clockwise turns of 60 degrees, always kept in 0..5. rotate changes this object, so
 * every set sharing it turns with it.
 */
public class Rotation {
    private int cwTurns;

    public Rotation() {
        this(0);
    }

    public Rotation(int cwTurns) {
        this.cwTurns = normalize(cwTurns);
    }

    public int getCWTurns() {
        return cwTurns;
    }

    /**
     * Adds delta turns; -1 is one turn counter-clockwise.
     */
    public void rotate(int delta) {
        cwTurns = normalize(cwTurns+delta);
    }

    private static int normalize(int turns) {
        return ((turns%6)+6)%6;
    }
}
