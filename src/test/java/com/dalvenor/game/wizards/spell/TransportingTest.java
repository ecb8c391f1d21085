/*
 * Tests the Transporting spell on a real map cut down to three active spaces: the player's start,
 * another space in the player's territory, and a woods space in another territory. setUp builds
 * the map and places the player. spell makes a spell whose messages go into a list rather than a
 * dialog, so tests can count and read them. Tests switch spaces on and off, or move the player,
 * between calls to meetsPrerequisites, then check the cast itself.
 */
package com.dalvenor.game.wizards.spell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.game.wizards.GameController;
import com.dalvenor.game.wizards.GameMap;
import com.dalvenor.game.wizards.GameSetupChooser;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Tile;
import com.dalvenor.game.wizards.animal.Horse;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;

public class TransportingTest {

    private GameMap map;
    private Player player;
    /**
     * The first woods found while enumerating the Hashtable, so which woods it is depends on that
     * order.
     */
    private HexMapPoint woods;      // a woods space in another territory
    private HexMapPoint start;      // where the player stands
    private HexMapPoint plains;     // in the player's territory, not woods
    /**
     * Every message the spell shows, in order; each test starts with an empty list on a new
     * instance.
     */
    private ArrayList messages = new ArrayList();

    /**
     * Builds a whole map, then leaves only three spaces active: the player's, one more in the
     * player's territory, and a woods space in another territory.
     */
    @Before
    public void setUp() {
        // mapDone would add the first player through the main frame
        GameController controller = new GameController(null,new GameSetupChooser(null)) {
            public void mapDone() {
            }
        };
        // The map data loads straight from the file, not through the controller's own game data.
        GameData data = new GameData();
        data.loadFromPath("data/wizards.xml");
        map = controller.getMap();
        map.setup(data,0);
        map.finishMap(true);

        Hashtable hexes = map.getHexes();
        for (Enumeration e=hexes.keys();e.hasMoreElements() && woods==null;) {
            HexMapPoint pos = (HexMapPoint)e.nextElement();
            if (((Hex)hexes.get(pos)).getName().endsWith("Woods")) {
                woods = pos;
            }
        }
        Tile[] tiles = map.getAllTileSets();
        // Takes whichever of the first two tile sets does not hold the woods, so the start lies in
        // another territory.
        Tile own = tiles[0]==map.getTileAt(woods) ? tiles[1] : tiles[0];
        start = own.getCenter();
        // The loop keeps overwriting plains, so it ends as the last non-woods space found other
        // than the centre.
        for (Iterator i=own.getCurrentPositions().iterator();i.hasNext();) {
            HexMapPoint pos = (HexMapPoint)i.next();
            if (!pos.equals(start) && !map.getHex(pos).getName().endsWith("Woods")) {
                plains = pos;
            }
        }
        // Every other hex goes inactive, leaving only three spaces that the spell can consider.
        for (Enumeration e=hexes.keys();e.hasMoreElements();) {
            HexMapPoint pos = (HexMapPoint)e.nextElement();
            ((Hex)hexes.get(pos)).setActive(pos.equals(woods) || pos.equals(start) || pos.equals(plains));
        }
        player = new Player(controller,"Ann","players/blue");
        player.setCurrentPosition(start);
    }

    /** A water space: there is always water around the land. */
    private HexMapPoint water() {
        // Returns the first neighbour of a map hex that has no hex of its own, which the game
        // treats as water; null only if every neighbour is land.
        for (Iterator i=map.getHexes().keySet().iterator();i.hasNext();) {
            HexMapPoint[] adj = ((HexMapPoint)i.next()).getAdjacentPoints();
            for (int n=0;n<adj.length;n++) {
                if (map.getHex(adj[n])==null) {
                    return adj[n];
                }
            }
        }
        return null;
    }

    private Transporting spell(int successRoll,int range,boolean inWoods) {
        // The message hook is overridden so refusals and results are recorded instead of shown.
        return new Transporting(successRoll,range,inWoods) {
            public void displayMessage(String message) {
                messages.add(message);
            }
        };
    }

    @Test
    public void prerequisitesNeedLandAndAnotherSpaceInRange() {
        // The five false results below are the five refusals the final count expects; the true
        // results add no message.
        assertFalse(spell(4,0,true).meetsPrerequisites(player));
        assertTrue(spell(4,20,true).meetsPrerequisites(player));
        map.getHex(woods).setActive(false);
        // With the woods off, a spell that does not require woods still finds the plains space.
        assertTrue(spell(2,0,false).meetsPrerequisites(player));
        assertFalse(spell(4,20,true).meetsPrerequisites(player));
        // the player's own space is never a destination
        map.getHex(plains).setActive(false);
        assertFalse(spell(2,20,false).meetsPrerequisites(player));

        map.getHex(plains).setActive(true);
        // A demon-dazed player is refused even with a valid destination in range.
        player.setDemonDazed(true);
        assertFalse(spell(2,20,false).meetsPrerequisites(player));
        player.setDemonDazed(false);
        player.setCurrentPosition(water());
        assertFalse(spell(2,20,false).meetsPrerequisites(player));
        // every refusal tells the player why
        assertEquals(5,messages.size());
    }

    @Test
    public void castMovesThePlayerAndTheAnimalIsLost() {
        Transporting transporting = spell(4,20,true);
        // With a success roll of 4, a roll of 4 passes and 5 fails.
        assertTrue(transporting.goodRoll(player,4));
        assertFalse(transporting.goodRoll(player,5));
        player.setAnimal(new Horse());
        transporting.successfulCast(player);
        // The woods is the only active woods space, so a spell that requires woods must land
        // there.
        assertEquals(woods,player.getPosition());
        assertNull(player.getAnimal());
        assertTrue(messages.contains("You have been transported!"));
    }
}
