package com.dalvenor.hexmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A hex position in axial coordinates. x is the column; y runs down the slanted row, so the up
 * neighbour is (x,y-1) and the down-right neighbour is (x+1,y). Directions are numbered 0..5
 * clockwise from up, for flat-topped hexes.
 */
public class HexMapPoint {
    /**
     * The step to the neighbour in each direction: up, up-right, down-right, down, down-left and
     * up-left.
     */
    private static final int[] DIR_X = { 0, 1, 1, 0,-1,-1 };
    private static final int[] DIR_Y = {-1,-1, 0, 1, 1, 0 };

    private int x;
    private int y;

    public HexMapPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * The six neighbours in direction order, whether or not they are on a map.
     */
    public HexMapPoint[] getAdjacentPoints() {
        HexMapPoint[] adj = new HexMapPoint[6];
        for (int d=0;d<6;d++) {
            adj[d] = new HexMapPoint(x+DIR_X[d],y+DIR_Y[d]);
        }
        return adj;
    }

    /**
     * The direction 0..5 from here to pos, or -1 when pos is not a neighbour.
     */
    public int directionOf(HexMapPoint pos) {
        int dx = pos.x-x;
        int dy = pos.y-y;
        for (int d=0;d<6;d++) {
            if (DIR_X[d]==dx && DIR_Y[d]==dy) {
                return d;
            }
        }
        return -1;
    }

    /**
     * The number of hex steps between the two points.
     */
    public int getDistanceFrom(HexMapPoint pos) {
        int dx = pos.x-x;
        int dy = pos.y-y;
        return (Math.abs(dx)+Math.abs(dy)+Math.abs(dx+dy))/2;
    }

    public HexMapPoint getPositionFromPlacement(Placement placement) {
        return new HexMapPoint(x+placement.getOffsetX(),y+placement.getOffsetY());
    }

    /**
     * The point as text, like "3,-1", which readKey turns back into the point.
     */
    public String getKey() {
        return x+","+y;
    }

    public static HexMapPoint readKey(String key) {
        int comma = key.indexOf(',');
        int kx = Integer.parseInt(key.substring(0,comma).trim());
        int ky = Integer.parseInt(key.substring(comma+1).trim());
        return new HexMapPoint(kx,ky);
    }

    public static ArrayList getKeyCollection(Collection points) {
        ArrayList keys = new ArrayList();
        Iterator i = points.iterator();
        while (i.hasNext()) {
            HexMapPoint pos = (HexMapPoint)i.next();
            keys.add(pos.getKey());
        }
        return keys;
    }

    /**
     * Turns a collection of keys back into points. No keys (null) gives an empty list.
     */
    public static Collection getHexMapPoints(Collection keys) {
        ArrayList points = new ArrayList();
        if (keys!=null) {
            Iterator i = keys.iterator();
            while (i.hasNext()) {
                points.add(readKey((String)i.next()));
            }
        }
        return points;
    }

    public boolean equals(Object obj) {
        if (obj instanceof HexMapPoint) {
            HexMapPoint pos = (HexMapPoint)obj;
            return pos.x==x && pos.y==y;
        }
        return false;
    }

    public int hashCode() {
        return x*7919+y;
    }

    public String toString() {
        return "("+x+","+y+")";
    }
}
