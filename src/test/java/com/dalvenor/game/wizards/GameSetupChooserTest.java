package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.game.objects.GameObject;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.AbstractButton;

import org.junit.Test;

public class GameSetupChooserTest {

    // Every rule key the game reads through GameController.getGameRule.
    private static final String[] RULES = {
        "callForHelp", "demonDazedRevisedWaterMovement", "demonPossessedBoats",
        "dragonMovesOnLostTurns", "druidStoneEnergySpell", "extendedSorcerorTrust",
        "hamdrelRank4LowRoll", "ignoreTileTypeWhenFlip", "requireMandatoryToAdvance",
        "starCrestRank4LowRoll", "strandedByLair", "strictTilePlacement",
        "wizardAidInLair", "wizardsCounteractEvil",
    };
    private static final String[] EVIL = { "1:0:F", "0:0:F", "0:2:T", "3:1:F" };

    /** A chooser set away from every default: odd rules on, even rules off. */
    private GameSetupChooser makeSetup() {
        GameObject go = new GameData().createNewObject();
        go.setThisAttribute("GameSetupChooser.fortnightDays",10);
        go.setThisAttribute("GameSetupChooser.tasksToThwart",5);
        go.setThisAttribute("GameSetupChooser.tilesRemoved",2);
        go.setThisAttribute("GameSetupChooser.continentPercent",35);
        go.setThisAttribute("GameSetupChooser.mapMode","manual");
        go.setThisAttributeBoolean("GameSetupChooser.generateGameLog",true);
        for (int n=0;n<EVIL.length;n++) {
            go.setThisAttribute("GameSetupChooser.evilEvent"+(n+1),EVIL[n]);
        }
        for (int n=0;n<RULES.length;n++) {
            go.setThisAttributeBoolean("GameSetupChooser."+RULES[n],n%2==1);
        }
        GameSetupChooser chooser = new GameSetupChooser(null);
        chooser.restoreState(go);
        return chooser;
    }

    @Test
    public void savedGameKeepsTheWholeSetup() throws Exception {
        GameData data = new GameData("test");
        makeSetup().captureState(data.createNewObject());
        File file = File.createTempFile("setup",".wizards");
        file.deleteOnExit();
        data.zipToFile(file);
        GameData loaded = new GameData();
        loaded.zipFromFile(file);

        GameSetupChooser chooser = new GameSetupChooser(null);
        chooser.restoreState(loaded.getGameObjectByName("GameSetup"));
        assertEquals(10,chooser.getFortnightDays());
        assertEquals(5,chooser.getTasksToThwart());
        assertEquals(2,chooser.getTilesRemoved());
        assertEquals(35,chooser.getContinentPercent());
        assertTrue(chooser.getManualBuildMap());
        assertFalse(chooser.getAutoBuildMap());
        assertTrue(chooser.getGenerateGameLog());
        for (int n=0;n<RULES.length;n++) {
            assertEquals(RULES[n],n%2==1,chooser.getGameOptionPane().getOption("GameSetupChooser."+RULES[n]));
        }
        assertEquals("1:0:F",chooser.getEvilEvent(1).getKey());
        assertEquals("0:2:T",chooser.getEvilEvent(3).getKey());
        assertEquals("3:1:F",chooser.getEvilEvent(4).getKey());
    }

    @Test
    public void evilEventsHoldTheLastRowAndSkipEmptyRows() {
        GameSetupChooser chooser = makeSetup();
        assertEquals("3:1:F",chooser.getEvilEvent(9).getKey());
        assertEquals("1:0:F",chooser.getEvilEvent(0).getKey());
        assertNull(chooser.getEvilEvent(2));
        assertFalse(chooser.getGameOptionPane().getOption("GameSetupChooser.noSuchRule"));
    }

    @Test
    public void okayNeedsALoadedMapWhenLoadingOne() {
        GameSetupChooser chooser = new GameSetupChooser(null);
        click(chooser,"Load Map");
        click(chooser,"Okay");
        assertFalse(chooser.validEntry());
        click(chooser,"Auto Build");
        click(chooser,"Okay");
        assertTrue(chooser.validEntry());
    }

    private static void click(Container c,String text) {
        assertTrue(text,press(c,text));
    }

    private static boolean press(Container c,String text) {
        Component[] parts = c.getComponents();
        for (int n=0;n<parts.length;n++) {
            if (parts[n] instanceof AbstractButton && text.equals(((AbstractButton)parts[n]).getText())) {
                ((AbstractButton)parts[n]).doClick();
                return true;
            }
            if (parts[n] instanceof Container && press((Container)parts[n],text)) {
                return true;
            }
        }
        return false;
    }
}
