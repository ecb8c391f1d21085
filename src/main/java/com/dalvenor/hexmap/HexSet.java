package com.dalvenor.hexmap;

import java.util.Collection;

/**
 * A group of hexes laid on a HexMap together, at a centre point and with a rotation. The subclass
 * knows its layout: it lists the positions it covers and puts its hexes on the map or takes them
 * off.
 */
public abstract class HexSet {
    protected Rotation rotation;
    protected HexMapPoint center;

    public Rotation getRotation() {
        return rotation;
    }

    public void setRotation(Rotation val) {
        rotation = val;
    }

    public HexMapPoint getCenter() {
        return center;
    }

    public void setCenter(HexMapPoint val) {
        center = val;
    }

    /**
     * Every position the set covers at its current centre and rotation.
     */
    public abstract Collection getCurrentPositions();

    public abstract boolean contains(HexMapPoint pos);

    /**
     * Puts the hexes on the map with HexMap.setHex.
     */
    public abstract void loadMap(HexMap map);

    /**
     * Takes the hexes off the map with HexMap.clearHex.
     */
    public abstract void unloadMap(HexMap map);

    /**
     * Selects the covered positions on the map.
     */
    public abstract void selectMap(HexMap map);
}
