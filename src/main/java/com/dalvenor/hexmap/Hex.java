package com.dalvenor.hexmap;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One hex of land, without a position. Its name is the image name. Keywords are compared without
 * regard to case. Walls are set on the sides of the unturned hex; rotate sets how far the hex is
 * turned, and hasWall answers for the turned hex.
 */
public class Hex {
    private String id;
    private String name;
    private ArrayList keywords = new ArrayList();
    private boolean active = true;
    private String label = null;
    private boolean[] wall = new boolean[6];
    private int rotation = 0;

    public Hex(String id, String imageName, boolean isCenter) {
        this.id = id;
        this.name = imageName;
    }

    public Hex(String id, String imageName) {
        this(id,imageName,false);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public void addKeyword(String keyword) {
        String key = keyword.toUpperCase();
        if (!keywords.contains(key)) {
            keywords.add(key);
        }
    }

    public boolean hasKeyword(String keyword) {
        return keywords.contains(keyword.toUpperCase());
    }

    public boolean hasKeywordStartWith(String start) {
        String key = start.toUpperCase();
        Iterator i = keywords.iterator();
        while (i.hasNext()) {
            if (((String)i.next()).startsWith(key)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasKeywordContains(String part) {
        String key = part.toUpperCase();
        Iterator i = keywords.iterator();
        while (i.hasNext()) {
            if (((String)i.next()).indexOf(key)>=0) {
                return true;
            }
        }
        return false;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean val) {
        active = val;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String val) {
        label = val;
    }

    /**
     * Puts a wall on a side of the unturned hex, numbered like the directions.
     */
    public void setWall(int side) {
        wall[((side%6)+6)%6] = true;
    }

    /**
     * Sets the number of clockwise turns. It is not added to the last value.
     */
    public void rotate(int cwTurns) {
        rotation = ((cwTurns%6)+6)%6;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * True if the turned hex has a wall on the side facing direction dir.
     */
    public boolean hasWall(int dir) {
        return wall[(((dir-rotation)%6)+6)%6];
    }
}
