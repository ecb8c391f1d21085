/*
 * Checks that a demon-possessed boat counts as one evil and meets the player as a DemonEncounter
 * for that demon, and that removing the demon token from the map frees the boat, clears its
 * encounter and leaves the boat itself on the map.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.wizards.encounter.DemonEncounter;
import com.dalvenor.hexmap.HexMapPoint;

import org.junit.Test;

public class BoatTest {

    @Test
    public void possessedBoatMeetsAsItsDemonUntilTheDemonIsKilled() {
        // mapDone would add the first player through the main frame
        GameController controller = new GameController(null,new GameSetupChooser(null)) {
            public void mapDone() {
            }
        };
        HexMapPoint pos = new HexMapPoint(3,4);
        GameMap map = controller.getMap();
        // The count later drops to 0 while this dragon stays on the map, so it is not part of the
        // boat's count.
        map.addToken(new Dragon(new HexMapPoint(1,1)));
        Boat boat = new Boat(pos);
        boat.setPossessed(new Demon(pos));
        map.addToken(boat);
        assertEquals(1,boat.getEvilCount(controller));

        // killing the demon met on the boat frees the boat
        DemonEncounter encounter = (DemonEncounter)boat.getEncounter();
        assertTrue(boat.isPossessedBy(encounter.getDemon()));
        // The boat is freed by removing its demon, not by touching the boat.
        map.removeToken(encounter.getDemon());
        assertFalse(boat.isPossessed());
        assertEquals(0,boat.getEvilCount(controller));
        assertNull(boat.getEncounter());
        assertEquals(1,map.getAllBoats().size());
    }
}
