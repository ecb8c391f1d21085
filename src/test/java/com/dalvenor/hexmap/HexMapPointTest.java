/*
 * Checks HexMapPoint geometry: neighbour order, direction between neighbours, step distance, and
 * the key string round trip.
 */
package com.dalvenor.hexmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexMapPointTest {

    @Test
    public void neighboursRunClockwiseFromUpAndGiveTheirDirection() {
        HexMapPoint p = new HexMapPoint(2,-1);
        HexMapPoint[] adj = p.getAdjacentPoints();
        assertEquals(new HexMapPoint(2,-2),adj[0]);
        assertEquals(new HexMapPoint(3,-2),adj[1]);
        assertEquals(new HexMapPoint(3,-1),adj[2]);
        assertEquals(new HexMapPoint(2,0),adj[3]);
        assertEquals(new HexMapPoint(1,0),adj[4]);
        assertEquals(new HexMapPoint(1,-1),adj[5]);
        // A direction and its reverse differ by three: direction 1 from p is direction 4 back from
        // that neighbour.
        for (int d=0;d<6;d++) {
            assertEquals(d,p.directionOf(adj[d]));
            assertEquals((d+3)%6,adj[d].directionOf(p));
            assertEquals(1,p.getDistanceFrom(adj[d]));
        }
        // Directions exist only between neighbours; p itself and (2,1), two steps down, both give
        // a negative value.
        assertEquals(true,p.directionOf(p)<0);
        assertEquals(true,p.directionOf(new HexMapPoint(2,1))<0);
    }

    @Test
    public void distanceCountsHexSteps() {
        HexMapPoint p = new HexMapPoint(0,0);
        assertEquals(0,p.getDistanceFrom(p));
        // (1,1) and (2,-2) are each two steps from the origin, even though their coordinates
        // differ differently.
        assertEquals(2,p.getDistanceFrom(new HexMapPoint(1,1)));
        assertEquals(2,p.getDistanceFrom(new HexMapPoint(2,-2)));
        assertEquals(3,new HexMapPoint(-2,2).getDistanceFrom(new HexMapPoint(1,0)));
    }

    @Test
    public void keysReadBackIncludingNegatives() {
        HexMapPoint p = new HexMapPoint(-3,-12);
        // A key built from negative coordinates must parse back to an equal point.
        assertEquals(p,HexMapPoint.readKey(p.getKey()));
    }
}
