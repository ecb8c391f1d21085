/*
 * Loads the shipped wizard data once into a controller that every test here shares and only reads.
 * The tests check the data's consistency: wizard names and gems, unique card numbers, images
 * present on the classpath, places on a fully built map, and the movement value of an event card.
 * everyTile... builds its own GameMap from the same loaded data. The last test makes its own card
 * data and does not use the controller.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.game.objects.GameObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Checks the shipped data/wizards.xml against what the game code needs from it. The controller
 * loads the file and builds every card the way a new game does.
 */
public class WizardsDataTest {
    private static GameController controller;

    @BeforeClass
    public static void loadData() {
        // Built once for the whole class, so the tests must not change it.
        controller = new GameController(null, new GameSetupChooser(null));
    }

    @Test
    public void cardsFitTogether() {
        ArrayList names = new ArrayList(controller.getWizardNames());
        // The data must name seven wizards, one of them Veldor.
        assertEquals(7, names.size());
        assertTrue(names.contains("Veldor"));
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.get(i);
            // HighWizardPoint matches wizards by a substring of its description.
            assertTrue(name, name.matches("[A-Z][a-z]+") && name.toUpperCase().indexOf("ALL") < 0);
            // No name may appear inside another: if one wizard were Mor and another Mormel, a
            // search for Mor would match both. The i == j case skips comparing a name with itself.
            for (int j = 0; j < names.size(); j++) {
                assertTrue(name, i == j || ((String)names.get(j)).indexOf(name) < 0);
            }
        }

        // Every wizard holds a gem, and exactly six of them are real ones, or the game cannot be won.
        HashSet gems = new HashSet();
        Iterator i = controller.getWizardDeck().getAllCards().iterator();
        while (i.hasNext()) {
            WizardCard card = (WizardCard)i.next();
            if (card.isWizard()) {
                assertNotNull(card.getWizardName(), card.getGem());
                if (!card.getGem().isFalseWizard()) gems.add(card.getGem().getGemName());
            }
        }
        // The set holds gem names, so two real wizards that give the same gem name count once; six
        // must still be distinct.
        assertEquals(6, gems.size());

        // The set removes repeats, so its size equals the deck size only when no two task cards
        // share a number.
        assertEquals("task numbers", controller.getTaskDeck().size(), numbers(controller.getTaskDeck()).size());
        assertEquals("event numbers", controller.getEventDeck().size(), numbers(controller.getEventDeck()).size());
    }

    @Test
    public void everyImageTheDataNamesIsShipped() {
        // Collects image names from four places, then checks each one.
        ArrayList images = new ArrayList();
        Iterator i = controller.gameData.getGameObjects().iterator();
        while (i.hasNext()) {
            GameObject obj = (GameObject)i.next();
            Iterator b = obj.getAttributeBlockNames().iterator();
            while (b.hasNext()) {
                // Any attribute block may name an image, not only the this block.
                String image = obj.getAttribute((String)b.next(), "imageName");
                if (image != null) images.add(image);
            }
        }
        i = controller.getWizardNames().iterator();
        while (i.hasNext()) images.add(((String)i.next()).toLowerCase());
        i = controller.getGemDeck().getAllCards().iterator();
        while (i.hasNext()) {
            String icon = ((GemCard)i.next()).getIconName();
            if (icon != null) images.add(icon);
        }
        i = controller.getEventDeck().getAllCards().iterator();
        while (i.hasNext()) {
            String icon = ((EventCard)i.next()).getTypeIconName();
            if (icon != null) images.add(icon);
        }
        // Each name must load as /images/<name>.png from the classpath; the failure message is the
        // missing name.
        for (int n = 0; n < images.size(); n++) {
            assertNotNull((String)images.get(n), getClass().getResource("/images/" + images.get(n) + ".png"));
        }
    }

    @Test
    public void everyTileIsPlacedAndEveryPlaceTheGameLooksForIsFound() {
        // A separate map, so building it leaves the shared controller as it was.
        GameMap map = new GameMap(controller);
        map.setup(controller.gameData, 0);
        int common = 0;
        Iterator i = map.getTilesToPlace().iterator();
        while (i.hasNext()) {
            if (((Tile)i.next()).getTileType().equals("COMMON")) common++;
        }
        assertTrue("two removed tiles may take every COMMON tile", common > 2);

        // Lays every tile; the loop ends only once each call has taken a tile off the list.
        while (!map.getTilesToPlace().isEmpty()) {
            map.autoAddTile();
        }
        // Runs the same finishing steps a built map gets before the task cards check whether they
        // can be set up on it.
        map.makeAllTilesActive();
        map.calculateDistances();
        map.findWaterBodies();

        // Each task card must be able to set itself up on the finished map; a failure names the
        // card's title.
        i = controller.getTaskDeck().getAllCards().iterator();
        while (i.hasNext()) {
            TaskCard task = (TaskCard)i.next();
            assertTrue(task.getTitle(), task.canBeSetup(map));
        }

        ArrayList places = new ArrayList();
        // Fixed place codes looked up directly, plus every trap, visit, transport and
        // transport_exclude value in the data.
        String[] code = { "RANDOM MAGIC_VI_", "RANDOM COMMON", "DRAGONSLAIR", "STARCREST", "HAMDRELSCOTTAGE", "MEGMORAN", "RUKTAL" };
        for (int n = 0; n < code.length; n++) places.add(code[n]);
        String[] keys = { "trap", "visit", "transport", "transport_exclude" };
        i = controller.gameData.getGameObjects().iterator();
        while (i.hasNext()) {
            GameObject obj = (GameObject)i.next();
            for (int n = 0; n < keys.length; n++) {
                String place = obj.getAttribute("this", keys[n]);
                // ANY would ask the player to choose.
                if (place != null) places.add(place.replaceAll("ANY ", "RANDOM "));
            }
        }
        // Each place code must match at least one hex on this map, or the card that names it could
        // never act.
        for (int n = 0; n < places.size(); n++) {
            String place = (String)places.get(n);
            assertFalse(place, HexFinder.getChosenHexPositions(map, place).length == 0);
        }
    }

    @Test
    public void movementOfOneOrFourAddsThatMuchToTheRoll() {
        // For movement 1 and 4 a roll of 3 must become 4 and 7.
        String[] movement = { "1", "4" };
        for (int n = 0; n < movement.length; n++) {
            // A bare card made here, not taken from the shipped data, so only the movement
            // attribute affects the roll.
            GameObject card = new GameData().createNewObject();
            card.setThisAttribute("eventcard", "99");
            card.setThisAttribute("movement", movement[n]);
            EventTableModel events = new EventTableModel(null);
            events.addEvent(new EventCard(card));
            assertEquals(movement[n], 3 + Integer.parseInt(movement[n]), events.modifyMove(3));
        }
    }

    /**
     * Boxes each card number into an Integer, so equal numbers collapse to one entry.
     */
    private HashSet numbers(Deck deck) {
        HashSet numbers = new HashSet();
        Iterator i = deck.getAllCards().iterator();
        while (i.hasNext()) {
            numbers.add(new Integer(((Card)i.next()).getNumber()));
        }
        return numbers;
    }
}
