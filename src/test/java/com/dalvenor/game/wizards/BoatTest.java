package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.game.wizards.encounter.DemonEncounter;
import com.dalvenor.hexmap.HexMapPoint;

import org.junit.Test;

public class BoatTest {

    @Test
    public void possessedBoatIsSavedAndRestoredAndMeetsAsItsDemon() {
        // mapDone would add the first player through the main frame
        GameController controller = new GameController(null,new GameSetupChooser(null)) {
            public void mapDone() {
            }
        };
        HexMapPoint possessedPos = new HexMapPoint(3,4);
        HexMapPoint freePos = new HexMapPoint(6,2);
        GameMap map = controller.getMap();
        map.addToken(new Dragon(new HexMapPoint(1,1)));
        Boat possessed = new Boat(possessedPos);
        possessed.setPossessed(new Demon(possessedPos));
        map.addToken(possessed);
        map.addToken(new Boat(freePos));
        GameData data = new GameData();
        map.captureState(data,true);

        GameMap loaded = new GameMap(controller);
        loaded.restoreState(data,true);
        Boat boat = loaded.getBoat(possessedPos);
        Boat free = loaded.getBoat(freePos);
        assertTrue(boat.isPossessed());
        assertEquals(1,boat.getEvilCount(controller));
        assertFalse(free.isPossessed());
        assertEquals(0,free.getEvilCount(controller));
        assertNull(free.getEncounter());

        // killing the demon met on the boat frees the boat
        DemonEncounter encounter = (DemonEncounter)boat.getEncounter();
        assertTrue(boat.isPossessedBy(encounter.getDemon()));
        loaded.removeToken(encounter.getDemon());
        assertFalse(boat.isPossessed());
        assertNull(boat.getEncounter());
        assertEquals(2,loaded.getAllBoats().size());
    }
}
