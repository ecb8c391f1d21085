package com.dalvenor.hexmap;

import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.util.RandomNumber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;

/**
 * A map of flat-topped hexes. It holds the positions of the map, the hexes laid on them (a
 * position without a hex is water), the sets those hexes came in, the tokens, a selection of
 * positions with their move rules, and guides and tags drawn on top.
 *
 * The map starts as cols x rows positions, the odd columns half a hex lower than the even ones,
 * and can grow with addHexPosition. Its size on screen follows the positions. The empty hex icon
 * is drawn for water and sets the size of a hex cell.
 *
 * Tokens are not told to the map when they move, so the map always asks a token for its position.
 * Everything is painted in paintMap(Graphics), so a view can paint the map on a scaled Graphics.
 */
public class HexMap extends JComponent {

    private static final Color SELECT_COLOR = Color.yellow;
    private static final Color SELECT_SHADE = new Color(0,0,0,110);
    private static final Color INACTIVE_SHADE = new Color(0,0,0,90);
    private static final Color WALL_COLOR = new Color(60,40,20);
    private static final Font NUMBER_FONT = new Font("Dialog",Font.PLAIN,9);
    private static final Font LABEL_FONT = new Font("Dialog",Font.BOLD,11);
    private static final Font TAG_FONT = new Font("Dialog",Font.BOLD,16);
    private static final Font GUIDE_FONT = new Font("Dialog",Font.BOLD,12);
    private static final Font MOVE_FONT = new Font("Dialog",Font.BOLD,10);

    /**
     * Selection value of a position that was selected without a move rule.
     */
    private static final Object NO_RULE = new Object();

    /**
     * Position to Hex, for every position that holds a hex.
     */
    protected Hashtable hexes = new Hashtable();
    /**
     * The sets on the map, each one keyed by itself.
     */
    protected Hashtable sets = new Hashtable();
    protected Vector tokens = new Vector();
    /**
     * Every position of the map, in the order added.
     */
    protected Set allHexPositions = Collections.synchronizedSet(new LinkedHashSet());

    private ImageIcon emptyHex;
    private int hexWidth;
    private int hexHeight;

    /*
     * Bounds of the positions, in columns and in half rows (2y+x, which grows by one for each half
     * hex down the screen). They only grow.
     */
    private int minColumn = Integer.MAX_VALUE;
    private int maxColumn = Integer.MIN_VALUE;
    private int minHalfRow = Integer.MAX_VALUE;
    private int maxHalfRow = Integer.MIN_VALUE;

    private Color mapBackground = null;

    private Hashtable selection = new Hashtable();
    private Hashtable savedSelection = null;

    private Vector guides = new Vector();
    private Hashtable tags = new Hashtable();

    private Hashtable distances = new Hashtable();
    private Vector lakes = new Vector();

    private boolean showSelectShading = true;
    private boolean showNumbering = false;
    private boolean showLabels = false;
    private boolean showRotatedHexes = false;
    private boolean showMoveCalculation = false;

    public HexMap(ImageIcon emptyHex, int cols, int rows) {
        this.emptyHex = emptyHex;
        hexWidth = emptyHex.getIconWidth();
        hexHeight = emptyHex.getIconHeight();
        for (int x=0;x<cols;x++) {
            for (int row=0;row<rows;row++) {
                addPosition(new HexMapPoint(x,row-(x/2)));
            }
        }
        setFocusable(true);
    }

    /*
     * Layout
     */

    private boolean addPosition(HexMapPoint pos) {
        if (!allHexPositions.add(pos)) {
            return false;
        }
        int halfRow = 2*pos.getY()+pos.getX();
        minColumn = Math.min(minColumn,pos.getX());
        maxColumn = Math.max(maxColumn,pos.getX());
        minHalfRow = Math.min(minHalfRow,halfRow);
        maxHalfRow = Math.max(maxHalfRow,halfRow);
        return true;
    }

    /**
     * Adds a position to the map if it is not there yet. The map grows to take it in.
     */
    public void addHexPosition(HexMapPoint pos) {
        if (addPosition(pos)) {
            revalidate();
            repaint();
        }
    }

    /**
     * The centre of the position's hex in map pixels.
     */
    Point getHexCenter(HexMapPoint pos) {
        int x = (int)Math.round((pos.getX()-minColumn)*hexWidth*0.75)+hexWidth/2;
        int y = (int)Math.round((2*pos.getY()+pos.getX()-minHalfRow)*hexHeight/2.0)+hexHeight/2;
        return new Point(x,y);
    }

    private Rectangle getHexCell(HexMapPoint pos) {
        Point c = getHexCenter(pos);
        return new Rectangle(c.x-hexWidth/2,c.y-hexHeight/2,hexWidth,hexHeight);
    }

    /**
     * The outline of the hex, corners listed clockwise from the upper left, so side d runs from
     * corner d to corner d+1.
     */
    private Polygon getHexPolygon(Point c) {
        int w2 = hexWidth/2;
        int w4 = hexWidth/4;
        int h2 = hexHeight/2;
        Polygon p = new Polygon();
        p.addPoint(c.x-w4,c.y-h2);
        p.addPoint(c.x+w4,c.y-h2);
        p.addPoint(c.x+w2,c.y);
        p.addPoint(c.x+w4,c.y+h2);
        p.addPoint(c.x-w4,c.y+h2);
        p.addPoint(c.x-w2,c.y);
        return p;
    }

    public Dimension getPreferredSize() {
        int w = (int)Math.round((maxColumn-minColumn)*hexWidth*0.75)+hexWidth;
        int h = (int)Math.round((maxHalfRow-minHalfRow)*hexHeight/2.0)+hexHeight;
        return new Dimension(w,h);
    }

    public HexMapPoint getHexMapPointForPoint(Point p) {
        return getHexMapPointForPoint(p,1.0);
    }

    /**
     * The position under a point of a view that shows the map at the given scale, or null when
     * the point is not on a position of the map.
     */
    public HexMapPoint getHexMapPointForPoint(Point p, double scale) {
        double mx = p.x/scale-hexWidth/2.0;
        double my = p.y/scale-hexHeight/2.0;
        double q = mx/(hexWidth*0.75)+minColumn;
        double r = (my/(hexHeight/2.0)+minHalfRow-q)/2.0;
        double s = -q-r;
        // round to the nearest hex: round all three cube coordinates and fix the one that moved most
        long rq = Math.round(q);
        long rr = Math.round(r);
        long rs = Math.round(s);
        double dq = Math.abs(rq-q);
        double dr = Math.abs(rr-r);
        double ds = Math.abs(rs-s);
        if (dq>dr && dq>ds) {
            rq = -rr-rs;
        } else if (dr>ds) {
            rr = -rq-rs;
        }
        HexMapPoint pos = new HexMapPoint((int)rq,(int)rr);
        return validHexMapPoint(pos) ? pos : null;
    }

    /**
     * Scrolls the viewport holding the map so the position is in the middle, as far as the map
     * allows. Points not on the map are ignored.
     */
    public void centerOnPosition(HexMapPoint pos) {
        if (!validHexMapPoint(pos)) {
            return;
        }
        if (getParent() instanceof JViewport) {
            JViewport viewport = (JViewport)getParent();
            Dimension extent = viewport.getExtentSize();
            Dimension size = getPreferredSize();
            Point c = getHexCenter(pos);
            int x = Math.max(0,Math.min(c.x-extent.width/2,size.width-extent.width));
            int y = Math.max(0,Math.min(c.y-extent.height/2,size.height-extent.height));
            viewport.setViewPosition(new Point(x,y));
        }
        repaint();
    }

    public void setMapBackground(Color color) {
        mapBackground = color;
        repaint();
    }

    public void setShowNumbering(boolean val) {
        showNumbering = val;
        repaint();
    }

    public void setShowLabels(boolean val) {
        showLabels = val;
        repaint();
    }

    public void setShowRotatedHexes(boolean val) {
        showRotatedHexes = val;
        repaint();
    }

    public void setShowMoveCalculation(boolean val) {
        showMoveCalculation = val;
        repaint();
    }

    /**
     * Selected hexes are always outlined; with shading on, the hexes not selected are also dimmed.
     */
    public void setShowSelectShading(boolean val) {
        showSelectShading = val;
        repaint();
    }

    /*
     * Hexes and positions
     */

    public boolean validHexMapPoint(HexMapPoint pos) {
        return pos!=null && allHexPositions.contains(pos);
    }

    /**
     * The hex at the position, or null for water and for points off the map.
     */
    public Hex getHex(HexMapPoint pos) {
        if (pos==null) {
            return null;
        }
        return (Hex)hexes.get(pos);
    }

    public Hashtable getHexes() {
        return hexes;
    }

    public void setHex(HexMapPoint pos, Hex hex) {
        hexes.put(pos,hex);
        repaint();
    }

    public void clearHex(HexMapPoint pos) {
        hexes.remove(pos);
        repaint();
    }

    /**
     * True for a hex that counts as land. Subclasses may leave out hexes that only block the map.
     */
    public boolean isGameHex(Hex hex) {
        return hex!=null;
    }

    private boolean isWater(HexMapPoint pos) {
        return validHexMapPoint(pos) && !isGameHex(getHex(pos));
    }

    /**
     * True if any neighbour of the position holds no land.
     */
    public boolean isAdjacentToEmpty(HexMapPoint pos) {
        HexMapPoint[] adj = pos.getAdjacentPoints();
        for (int d=0;d<adj.length;d++) {
            if (!isGameHex(getHex(adj[d]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when the two points are not neighbours or a wall of either hex stands between them.
     */
    public boolean accessibleConnection(HexMapPoint from, HexMapPoint to) {
        int dir = from.directionOf(to);
        if (dir<0) {
            return false;
        }
        Hex fromHex = getHex(from);
        if (fromHex!=null && fromHex.hasWall(dir)) {
            return false;
        }
        Hex toHex = getHex(to);
        if (toHex!=null && toHex.hasWall((dir+3)%6)) {
            return false;
        }
        return true;
    }

    public Collection getActiveLandPoints() {
        ArrayList points = new ArrayList();
        Enumeration e = hexes.keys();
        while (e.hasMoreElements()) {
            HexMapPoint pos = (HexMapPoint)e.nextElement();
            Hex hex = getHex(pos);
            if (isGameHex(hex) && hex.isActive()) {
                points.add(pos);
            }
        }
        return points;
    }

    private ArrayList getLandPoints() {
        ArrayList points = new ArrayList();
        Enumeration e = hexes.keys();
        while (e.hasMoreElements()) {
            HexMapPoint pos = (HexMapPoint)e.nextElement();
            if (isGameHex(getHex(pos))) {
                points.add(pos);
            }
        }
        return points;
    }

    /**
     * Takes everything off the map but keeps its positions.
     */
    public void reset() {
        hexes.clear();
        sets.clear();
        tokens.clear();
        selection = new Hashtable();
        savedSelection = null;
        guides.clear();
        tags.clear();
        distances = new Hashtable();
        lakes = new Vector();
        repaint();
    }

    /*
     * Sets
     */

    /**
     * Moves the set to the centre and lays it on the map, if every position it covers is on the map
     * and holds no hex. Returns false, and lays nothing, otherwise.
     */
    public boolean addSet(HexSet set, HexMapPoint center) {
        set.setCenter(center);
        if (!fits(set)) {
            return false;
        }
        set.loadMap(this);
        sets.put(set,set);
        repaint();
        return true;
    }

    private boolean fits(HexSet set) {
        Iterator i = set.getCurrentPositions().iterator();
        while (i.hasNext()) {
            HexMapPoint pos = (HexMapPoint)i.next();
            if (!validHexMapPoint(pos) || hexes.get(pos)!=null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lays the set at one of the given centres, tried in random order. A centre is taken when the
     * set fits there and its nearest hex is exactly gap hexes from the land already on the map
     * (1 touches it). While there is no land, any centre where the set fits is taken.
     */
    public boolean addSet(Vector choices, HexSet set, int gap) {
        ArrayList land = getLandPoints();
        Object[] order = choices.toArray();
        for (int i=order.length-1;i>0;i--) {
            int r = RandomNumber.getRandom(i+1);
            Object swap = order[i];
            order[i] = order[r];
            order[r] = swap;
        }
        for (int i=0;i<order.length;i++) {
            HexMapPoint center = (HexMapPoint)order[i];
            set.setCenter(center);
            if (fits(set) && (land.isEmpty() || getDistanceToLand(set,land,gap)==gap)) {
                return addSet(set,center);
            }
        }
        return false;
    }

    /**
     * The smallest distance from the set to the land points. It stops looking once it is below
     * the gap, since the set is turned down then anyway.
     */
    private int getDistanceToLand(HexSet set, ArrayList land, int gap) {
        int nearest = Integer.MAX_VALUE;
        Iterator i = set.getCurrentPositions().iterator();
        while (i.hasNext() && nearest>=gap) {
            HexMapPoint pos = (HexMapPoint)i.next();
            for (int n=0;n<land.size();n++) {
                int dist = pos.getDistanceFrom((HexMapPoint)land.get(n));
                if (dist<nearest) {
                    nearest = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * Takes the set off the map. A set that is not on the map is left alone.
     */
    public void removeSet(HexSet set) {
        if (sets.remove(set)!=null) {
            set.unloadMap(this);
            repaint();
        }
    }

    /**
     * The set on the map that covers the position, or null.
     */
    public HexSet getSetAt(HexMapPoint pos) {
        Enumeration e = sets.elements();
        while (e.hasMoreElements()) {
            HexSet set = (HexSet)e.nextElement();
            if (set.contains(pos)) {
                return set;
            }
        }
        return null;
    }

    /**
     * Selects the positions the set would cover at the centre, whether or not it fits there.
     */
    public void selectSetCoverage(HexSet set, HexMapPoint center) {
        set.setCenter(center);
        set.selectMap(this);
    }

    /*
     * Tokens
     */

    public void addToken(Token token) {
        if (!tokens.contains(token)) {
            tokens.add(token);
        }
        repaint();
    }

    public void removeToken(Token token) {
        tokens.remove(token);
        repaint();
    }

    /**
     * A new list of the tokens whose position is now pos.
     */
    public Collection getTokens(HexMapPoint pos) {
        ArrayList found = new ArrayList();
        if (pos!=null) {
            Object[] all = tokens.toArray();
            for (int i=0;i<all.length;i++) {
                Token token = (Token)all[i];
                if (pos.equals(token.getPosition())) {
                    found.add(token);
                }
            }
        }
        return found;
    }

    public boolean hasTokens(HexMapPoint pos) {
        return !getTokens(pos).isEmpty();
    }

    public Collection getAllTokens() {
        return new ArrayList(tokens);
    }

    public boolean isOnMap(Token token) {
        return tokens.contains(token);
    }

    /**
     * True if a token other than the mover stands at pos and blocks moves.
     */
    public boolean isBlockedByToken(Token mover, HexMapPoint pos) {
        Iterator i = getTokens(pos).iterator();
        while (i.hasNext()) {
            Token token = (Token)i.next();
            if (token!=mover && token.blocksMove()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the token in the cell of its own position, on a Graphics in map coordinates. A token
     * uses this to draw another token it carries.
     */
    public void drawTokenOnMap(Graphics g, Token token) {
        HexMapPoint pos = token.getPosition();
        if (validHexMapPoint(pos)) {
            Rectangle cell = getHexCell(pos);
            token.drawToken(g,cell.x,cell.y,cell.width,cell.height);
        }
    }

    /*
     * Selection
     */

    /**
     * Selects the positions that are the keys of the table, each with its MoveRule.
     */
    public void setSelectedPositions(Map rules) {
        selection = new Hashtable(rules);
        repaint();
    }

    /**
     * Selects the positions without move rules.
     */
    public void setSelectedPositions(Collection positions) {
        Hashtable sel = new Hashtable();
        Iterator i = positions.iterator();
        while (i.hasNext()) {
            sel.put(i.next(),NO_RULE);
        }
        selection = sel;
        repaint();
    }

    public boolean isSelected(HexMapPoint pos) {
        return selection.containsKey(pos);
    }

    /**
     * The move rule of a selected position, or null.
     */
    public MoveRule getSelectionRule(HexMapPoint pos) {
        Object rule = selection.get(pos);
        return (rule instanceof MoveRule) ? (MoveRule)rule : null;
    }

    public void clearSelection() {
        selection = new Hashtable();
        repaint();
    }

    /**
     * Keeps the selection, rules and all, for one restoreSelectionState.
     */
    public void saveSelectionState() {
        savedSelection = (Hashtable)selection.clone();
    }

    public void restoreSelectionState() {
        if (savedSelection!=null) {
            selection = savedSelection;
            savedSelection = null;
            repaint();
        }
    }

    /*
     * Guides and tags
     */

    public void addGuide(HexGuide guide) {
        guides.add(guide);
        repaint();
    }

    public void clearGuides() {
        guides.clear();
        repaint();
    }

    /**
     * Adds a tag to the position; a position can have several. Points off the map get none.
     */
    public void addTag(HexMapPoint pos, HexTag tag) {
        if (validHexMapPoint(pos)) {
            Vector list = (Vector)tags.get(pos);
            if (list==null) {
                list = new Vector();
                tags.put(pos,list);
            }
            list.add(tag);
            repaint();
        }
    }

    public void clearTags() {
        tags.clear();
        repaint();
    }

    /*
     * Analysis of the finished map
     */

    /**
     * Finds for every position the number of steps to the nearest land; land itself is 0.
     * Positions that cannot reach land are left out.
     */
    public void calculateDistances() {
        Hashtable found = new Hashtable();
        LinkedList queue = new LinkedList();
        Object[] positions = allHexPositions.toArray();
        for (int i=0;i<positions.length;i++) {
            HexMapPoint pos = (HexMapPoint)positions[i];
            if (isGameHex(getHex(pos))) {
                found.put(pos,new Integer(0));
                queue.add(pos);
            }
        }
        while (!queue.isEmpty()) {
            HexMapPoint pos = (HexMapPoint)queue.removeFirst();
            Integer next = new Integer(((Integer)found.get(pos)).intValue()+1);
            HexMapPoint[] adj = pos.getAdjacentPoints();
            for (int d=0;d<adj.length;d++) {
                if (allHexPositions.contains(adj[d]) && !found.containsKey(adj[d])) {
                    found.put(adj[d],next);
                    queue.add(adj[d]);
                }
            }
        }
        distances = found;
    }

    /**
     * Position to Integer steps from land, as found by calculateDistances. Empty before that.
     */
    public Hashtable getDistances() {
        return distances;
    }

    /**
     * Splits the water into connected bodies and keeps as lakes the ones that never touch the edge
     * of the map.
     */
    public void findWaterBodies() {
        Vector found = new Vector();
        HashSet seen = new HashSet();
        Object[] positions = allHexPositions.toArray();
        for (int i=0;i<positions.length;i++) {
            HexMapPoint start = (HexMapPoint)positions[i];
            if (seen.contains(start) || !isWater(start)) {
                continue;
            }
            ArrayList body = new ArrayList();
            boolean touchesEdge = false;
            LinkedList queue = new LinkedList();
            queue.add(start);
            seen.add(start);
            while (!queue.isEmpty()) {
                HexMapPoint pos = (HexMapPoint)queue.removeFirst();
                body.add(pos);
                HexMapPoint[] adj = pos.getAdjacentPoints();
                for (int d=0;d<adj.length;d++) {
                    if (!allHexPositions.contains(adj[d])) {
                        touchesEdge = true;
                    } else if (isWater(adj[d]) && seen.add(adj[d])) {
                        queue.add(adj[d]);
                    }
                }
            }
            if (!touchesEdge) {
                found.add(body);
            }
        }
        lakes = found;
    }

    /**
     * The lakes found by findWaterBodies, each a collection of positions. Empty, never null, when
     * there are none.
     */
    public Collection getLakes() {
        return lakes;
    }

    /**
     * The number of steps from one point to another going through water only, 0 for the same
     * point, or null when the water does not lead there.
     */
    public Integer getWaterRange(HexMapPoint from, HexMapPoint to) {
        if (from.equals(to)) {
            return new Integer(0);
        }
        Hashtable steps = new Hashtable();
        LinkedList queue = new LinkedList();
        steps.put(from,new Integer(0));
        queue.add(from);
        while (!queue.isEmpty()) {
            HexMapPoint pos = (HexMapPoint)queue.removeFirst();
            Integer next = new Integer(((Integer)steps.get(pos)).intValue()+1);
            HexMapPoint[] adj = pos.getAdjacentPoints();
            for (int d=0;d<adj.length;d++) {
                if (isWater(adj[d]) && !steps.containsKey(adj[d])) {
                    if (adj[d].equals(to)) {
                        return next;
                    }
                    steps.put(adj[d],next);
                    queue.add(adj[d]);
                }
            }
        }
        return null;
    }

    /*
     * Painting
     */

    /**
     * Paints the whole map here rather than through paintComponent. A subclass may change what
     * paint shows, so a view paints with paintMap.
     */
    public void paint(Graphics g) {
        paintMap(g);
    }

    /**
     * Paints the whole map, so a view can call it on a scaled Graphics. Only the hexes inside the
     * clip are drawn.
     */
    public void paintMap(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        Rectangle clip = g.getClipBounds();
        if (clip==null) {
            Dimension size = getPreferredSize();
            clip = new Rectangle(0,0,size.width,size.height);
        }
        if (mapBackground!=null) {
            g.setColor(mapBackground);
            g.fillRect(clip.x,clip.y,clip.width,clip.height);
        }
        ArrayList visible = new ArrayList();
        Object[] positions = allHexPositions.toArray();
        for (int i=0;i<positions.length;i++) {
            HexMapPoint pos = (HexMapPoint)positions[i];
            if (getHexCell(pos).intersects(clip)) {
                visible.add(pos);
            }
        }
        Hashtable sel = selection;
        Stroke oldStroke = g2.getStroke();
        paintHexes(g2,visible);
        paintSelection(g2,visible,sel);
        g2.setStroke(oldStroke);
        paintText(g2,visible);
        paintTokens(g2);
        paintTags(g2);
        paintGuides(g2);
        if (showMoveCalculation) {
            paintMoveCalculation(g2,visible,sel);
        }
        g2.setStroke(oldStroke);
    }

    /**
     * Hex images (turned if asked), the dimming of inactive hexes, and walls.
     */
    private void paintHexes(Graphics2D g, ArrayList visible) {
        g.setStroke(new BasicStroke(4));
        for (int i=0;i<visible.size();i++) {
            HexMapPoint pos = (HexMapPoint)visible.get(i);
            Point c = getHexCenter(pos);
            Hex hex = getHex(pos);
            ImageIcon icon = (hex==null) ? emptyHex : ImageCache.getIcon(hex.getName());
            int x = c.x-icon.getIconWidth()/2;
            int y = c.y-icon.getIconHeight()/2;
            if (hex!=null && showRotatedHexes && hex.getRotation()!=0) {
                Graphics2D rg = (Graphics2D)g.create();
                rg.rotate(Math.toRadians(60*hex.getRotation()),c.x,c.y);
                rg.drawImage(icon.getImage(),x,y,null);
                rg.dispose();
            } else {
                g.drawImage(icon.getImage(),x,y,null);
            }
            if (hex!=null) {
                Polygon outline = getHexPolygon(c);
                if (!hex.isActive()) {
                    g.setColor(INACTIVE_SHADE);
                    g.fillPolygon(outline);
                }
                g.setColor(WALL_COLOR);
                for (int d=0;d<6;d++) {
                    if (hex.hasWall(d)) {
                        int e = (d+1)%6;
                        g.drawLine(outline.xpoints[d],outline.ypoints[d],outline.xpoints[e],outline.ypoints[e]);
                    }
                }
            }
        }
    }

    private void paintSelection(Graphics2D g, ArrayList visible, Hashtable sel) {
        if (sel.isEmpty()) {
            return;
        }
        if (showSelectShading) {
            g.setColor(SELECT_SHADE);
            for (int i=0;i<visible.size();i++) {
                HexMapPoint pos = (HexMapPoint)visible.get(i);
                if (!sel.containsKey(pos)) {
                    g.fillPolygon(getHexPolygon(getHexCenter(pos)));
                }
            }
        }
        g.setColor(SELECT_COLOR);
        g.setStroke(new BasicStroke(3));
        for (int i=0;i<visible.size();i++) {
            HexMapPoint pos = (HexMapPoint)visible.get(i);
            if (sel.containsKey(pos)) {
                g.drawPolygon(getHexPolygon(getHexCenter(pos)));
            }
        }
    }

    /**
     * Position numbers at the top of each hex and tile labels across the middle.
     */
    private void paintText(Graphics2D g, ArrayList visible) {
        if (!showNumbering && !showLabels) {
            return;
        }
        for (int i=0;i<visible.size();i++) {
            HexMapPoint pos = (HexMapPoint)visible.get(i);
            Point c = getHexCenter(pos);
            if (showNumbering) {
                g.setFont(NUMBER_FONT);
                g.setColor(Color.black);
                drawCentered(g,pos.getKey(),c.x,c.y-hexHeight/2+10);
            }
            Hex hex = getHex(pos);
            if (showLabels && hex!=null && hex.getLabel()!=null) {
                g.setFont(LABEL_FONT);
                g.setColor(Color.black);
                drawCentered(g,hex.getLabel(),c.x+1,c.y+hexHeight/2-3);
                g.setColor(Color.white);
                drawCentered(g,hex.getLabel(),c.x,c.y+hexHeight/2-4);
            }
        }
    }

    /**
     * The tags of a position side by side at the top of the hex, over the tokens there.
     */
    private void paintTags(Graphics2D g) {
        g.setFont(TAG_FONT);
        FontMetrics fm = g.getFontMetrics();
        Hashtable all = (Hashtable)tags.clone();
        Enumeration e = all.keys();
        while (e.hasMoreElements()) {
            HexMapPoint pos = (HexMapPoint)e.nextElement();
            Object[] list = ((Vector)all.get(pos)).toArray();
            int width = 0;
            for (int i=0;i<list.length;i++) {
                width += fm.stringWidth(((HexTag)list[i]).getText()+" ");
            }
            Point c = getHexCenter(pos);
            int x = c.x-width/2;
            int y = c.y-hexHeight/2+fm.getAscent();
            for (int i=0;i<list.length;i++) {
                HexTag tag = (HexTag)list[i];
                g.setColor(Color.black);
                g.drawString(tag.getText(),x+1,y+1);
                g.setColor(tag.getColor());
                g.drawString(tag.getText(),x,y);
                x += fm.stringWidth(tag.getText()+" ");
            }
        }
    }

    /**
     * Tokens in order of sortOrder, lowest first, so the highest end up on top. Tokens off the map
     * are not drawn.
     */
    private void paintTokens(Graphics2D g) {
        Object[] all = tokens.toArray();
        Arrays.sort(all,new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Token)o1).sortOrder()-((Token)o2).sortOrder();
            }
        });
        for (int i=0;i<all.length;i++) {
            drawTokenOnMap(g,(Token)all[i]);
        }
    }

    /**
     * A line from hex centre to hex centre for each guide whose tokens are both on the map, with
     * the label near the far end and the distance in the middle when asked.
     */
    private void paintGuides(Graphics2D g) {
        g.setFont(GUIDE_FONT);
        g.setStroke(new BasicStroke(2));
        Object[] all = guides.toArray();
        for (int i=0;i<all.length;i++) {
            HexGuide guide = (HexGuide)all[i];
            HexMapPoint from = guide.getFrom().getPosition();
            HexMapPoint to = guide.getTo().getPosition();
            if (!validHexMapPoint(from) || !validHexMapPoint(to)) {
                continue;
            }
            Point a = getHexCenter(from);
            Point b = getHexCenter(to);
            g.setColor(guide.getColor());
            g.drawLine(a.x,a.y,b.x,b.y);
            if (guide.isShowName() && guide.getLabel()!=null) {
                drawOutlined(g,guide.getLabel(),b.x+hexWidth/4,b.y-hexHeight/4,guide.getColor());
            }
            if (guide.isShowDistance()) {
                String dist = String.valueOf(from.getDistanceFrom(to));
                drawOutlined(g,dist,(a.x+b.x)/2,(a.y+b.y)/2,guide.getColor());
            }
        }
    }

    /**
     * The move left and where it came from, on each selected hex that has a move rule.
     */
    private void paintMoveCalculation(Graphics2D g, ArrayList visible, Hashtable sel) {
        g.setFont(MOVE_FONT);
        for (int i=0;i<visible.size();i++) {
            HexMapPoint pos = (HexMapPoint)visible.get(i);
            Object rule = sel.get(pos);
            if (rule instanceof MoveRule) {
                MoveRule moveRule = (MoveRule)rule;
                float left = moveRule.getMoveLeft();
                String text = (left==(int)left) ? String.valueOf((int)left) : String.valueOf(left);
                Point c = getHexCenter(pos);
                drawOutlined(g,text,c.x-hexWidth/4,c.y+4,Color.yellow);
                g.setColor(Color.white);
                drawCentered(g,String.valueOf(moveRule.getUserData()),c.x,c.y+hexHeight/2-14);
            }
        }
    }

    private void drawCentered(Graphics g, String text, int x, int y) {
        g.drawString(text,x-g.getFontMetrics().stringWidth(text)/2,y);
    }

    private void drawOutlined(Graphics g, String text, int x, int y, Color color) {
        g.setColor(Color.black);
        g.drawString(text,x+1,y+1);
        g.setColor(color);
        g.drawString(text,x,y);
    }
}
