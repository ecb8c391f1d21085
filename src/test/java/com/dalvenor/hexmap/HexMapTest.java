package com.dalvenor.hexmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.junit.Test;

public class HexMapTest {

    private static HexMap newMap(int cols, int rows) {
        // A plain 60 by 52 image serves as the hex picture.
        return new HexMap(new ImageIcon(new BufferedImage(60,52,BufferedImage.TYPE_INT_RGB)),cols,rows);
    }

    private static HexMapPoint p(int x, int y) {
        return new HexMapPoint(x,y);
    }

    /**
     * Two hexes: a hub at the centre with a wall on its unturned up side, and an arm next to it,
     * up when unturned.
     */
    private static class Pair extends HexSet {
        private Hex hub = new Hex("CENTER","Plains",true);
        private Hex arm = new Hex("ARM","Woods");

        Pair(int turns) {
            // rotation and center are HexSet fields; the arm always sits at the neighbour whose
            // index equals the number of turns.
            rotation = new Rotation(turns);
            hub.setWall(0);
        }

        private HexMapPoint armPoint() {
            return center.getAdjacentPoints()[rotation.getCWTurns()];
        }

        public Collection getCurrentPositions() {
            ArrayList list = new ArrayList();
            list.add(center);
            list.add(armPoint());
            return list;
        }

        public boolean contains(HexMapPoint pos) {
            return getCurrentPositions().contains(pos);
        }

        public void loadMap(HexMap map) {
            // Both hexes turn by the set's rotation before they go on the map, so the hub's wall
            // ends up on side turns.
            hub.rotate(rotation.getCWTurns());
            arm.rotate(rotation.getCWTurns());
            map.setHex(center,hub);
            map.setHex(armPoint(),arm);
        }

        public void unloadMap(HexMap map) {
            map.clearHex(center);
            map.clearHex(armPoint());
        }

        public void selectMap(HexMap map) {
            map.setSelectedPositions(getCurrentPositions());
        }
    }

    private static class Marker implements Token {
        private HexMapPoint pos;
        private boolean blocks;

        /**
         * Position can change after the token is added, which the token test relies on.
         */
        Marker(HexMapPoint pos, boolean blocks) {
            this.pos = pos;
            this.blocks = blocks;
        }

        public HexMapPoint getPosition() {
            return pos;
        }

        public void setPosition(HexMapPoint val) {
            pos = val;
        }

        public void drawToken(Graphics g, int x, int y, int w, int h) {
        }

        public boolean blocksMove() {
            return blocks;
        }

        public int sortOrder() {
            return 0;
        }
    }

    @Test
    public void setsGoOnlyOnFreePositionsAndComeOffWhole() {
        HexMap map = newMap(5,5);
        Pair a = new Pair(0);
        // With no turns the arm is the up neighbour, (2,0), so the set is found there too.
        assertEquals(true,map.addSet(a,p(2,1)));
        assertSame(a,map.getSetAt(p(2,0)));

        // overlaps a, then hangs off the bottom edge of column 0
        Pair b = new Pair(3);
        // Turned three times, b's arm points down from (2,-1) onto (2,0), which a already holds.
        assertEquals(false,map.addSet(b,p(2,-1)));
        assertEquals(false,map.addSet(b,p(0,4)));
        // This add fails again, so b is never placed.
        map.addSet(b,p(2,-1));
        // b never went on the map, so removing it leaves a's hexes alone
        map.removeSet(b);
        assertNotNull(map.getHex(p(2,0)));

        map.removeSet(a);
        assertNull(map.getSetAt(p(2,1)));
        assertNull(map.getHex(p(2,0)));
        assertNull(map.getHex(p(2,1)));

        // Two turns put the arm at the neighbour to the right, (3,1), leaving (2,0) empty.
        Pair turned = new Pair(2);
        assertEquals(true,map.addSet(turned,p(2,1)));
        assertSame(turned,map.getSetAt(p(3,1)));
        assertNull(map.getHex(p(2,0)));
    }

    @Test
    public void wallsTurnWithTheHexAndBlockBothWays() {
        HexMap map = newMap(5,5);
        HexMapPoint c = p(2,1);
        // One turn moves the hub's wall to side 1, between the hub and its own arm.
        map.addSet(new Pair(1),c);
        HexMapPoint[] adj = c.getAdjacentPoints();
        assertEquals(false,map.accessibleConnection(c,adj[1]));
        assertEquals(false,map.accessibleConnection(adj[1],c));
        assertEquals(true,map.accessibleConnection(c,adj[0]));
        assertEquals(true,map.accessibleConnection(adj[0],c));
        // (2,3) is two steps away, and points that are not neighbours are never connected.
        assertEquals(false,map.accessibleConnection(c,p(2,3)));
    }

    @Test
    public void autoPlacementKeepsTheAskedGapToLand() {
        HexMap map = newMap(9,9);
        // A copy of every position, offered to the automatic addSet as candidate centres.
        Vector choices = new Vector(map.allHexPositions);
        Pair first = new Pair(0);
        assertEquals(true,map.addSet(choices,first,3));
        for (int gap=1;gap<=3;gap++) {
            Pair next = new Pair(gap);
            // The last argument is the exact gap wanted from land already placed; each set is
            // removed afterwards, so only the first set is there when the next is placed.
            assertEquals(true,map.addSet(choices,next,gap));
            int nearest = Integer.MAX_VALUE;
            Iterator i = next.getCurrentPositions().iterator();
            while (i.hasNext()) {
                HexMapPoint pos = (HexMapPoint)i.next();
                Iterator l = first.getCurrentPositions().iterator();
                while (l.hasNext()) {
                    nearest = Math.min(nearest,pos.getDistanceFrom((HexMapPoint)l.next()));
                }
            }
            assertEquals(gap,nearest);
            map.removeSet(next);
        }
    }

    @Test
    public void distancesLakesAndWaterRange() {
        HexMap map = newMap(6,5);
        HexMapPoint lake = p(2,1);
        HexMapPoint[] ring = lake.getAdjacentPoints();
        for (int d=0;d<6;d++) {
            // Six plains hexes enclose the empty space at (2,1).
            map.setHex(ring[d],new Hex("R"+d,"Plains"));
        }
        map.calculateDistances();
        map.findWaterBodies();

        assertEquals(new Integer(0),map.getDistances().get(ring[0]));
        assertEquals(new Integer(1),map.getDistances().get(lake));
        // Distances count steps to the nearest land: 0 on the ring, 1 in the lake inside it, and 3
        // at (5,2).
        assertEquals(new Integer(3),map.getDistances().get(p(5,2)));
        assertEquals(1,map.getLakes().size());
        assertEquals(true,((Collection)map.getLakes().iterator().next()).contains(lake));

        assertEquals(new Integer(0),map.getWaterRange(p(0,0),p(0,0)));
        assertEquals(new Integer(3),map.getWaterRange(p(0,0),p(0,3)));
        // No water path leads from outside into the enclosed lake, so no range exists.
        assertNull(map.getWaterRange(p(0,0),lake));

        // Removing one ring hex opens the lake to the outer water, so no enclosed body remains.
        map.clearHex(ring[3]);
        map.findWaterBodies();
        assertEquals(0,map.getLakes().size());
    }

    @Test
    public void pointForPointUndoesTheLayoutAtAnyScaleAndAfterGrowing() {
        HexMap map = newMap(4,3);
        map.addHexPosition(p(-1,0));
        // Adding column -1 grows the map; the expected width, 4*45+60 = 240, fits five columns
        // spaced 45 apart plus one 60-wide hex.
        assertEquals(new Dimension(4*45+60,6*26+52),map.getPreferredSize());
        Object[] all = map.allHexPositions.toArray();
        for (int i=0;i<all.length;i++) {
            HexMapPoint pos = (HexMapPoint)all[i];
            Point c = map.getHexCenter(pos);
            assertEquals(pos,map.getHexMapPointForPoint(new Point(c.x+20,c.y+2)));
            // At scale 0.25 both coordinates are divided by four, so the same hex must still come
            // back.
            assertEquals(pos,map.getHexMapPointForPoint(new Point(c.x/4,(c.y-20)/4),0.25));
        }
        Point corner = map.getHexCenter(p(3,-1));
        // Points past a corner hex's edge, or off the map, belong to no hex.
        assertNull(map.getHexMapPointForPoint(new Point(corner.x+25,corner.y-20)));
        assertNull(map.getHexMapPointForPoint(new Point(-40,-40)));
    }

    @Test
    public void tokensAreFoundWhereTheyAreNow() {
        HexMap map = newMap(4,4);
        Marker mover = new Marker(p(1,1),true);
        Marker other = new Marker(p(2,1),true);
        map.addToken(mover);
        map.addToken(other);
        assertEquals(1,map.getTokens(p(1,1)).size());
        // A token is not blocked by itself in its own space.
        assertEquals(false,map.isBlockedByToken(mover,p(1,1)));

        mover.setPosition(p(2,1));
        assertEquals(0,map.getTokens(p(1,1)).size());
        // Lookups use each token's current position, so after the move both tokens are found at
        // (2,1) and the other one blocks.
        assertEquals(2,map.getTokens(p(2,1)).size());
        assertEquals(true,map.isBlockedByToken(mover,p(2,1)));
    }
}
