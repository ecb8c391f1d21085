/*
 * Checks GameSetupChooser from two sides: evil-event rows restored from a game object's
 * attributes, and a DialogRobot answer that drives the dialog's buttons while setVisible blocks.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.game.objects.GameObject;

import java.awt.Dialog;

import org.junit.Test;

public class GameSetupChooserTest {

    @Test
    public void evilEventsHoldTheLastRowAndSkipEmptyRows() {
        // Stored as attributes evilEvent1 to evilEvent4 in this order; only the fourth, "3:1:F",
        // is expected back, at index 9.
        String[] evil = { "1:0:F", "0:0:F", "0:2:T", "3:1:F" };
        GameObject go = new GameData().createNewObject();
        for (int n=0;n<evil.length;n++) {
            go.setThisAttribute("GameSetupChooser.evilEvent"+(n+1),evil[n]);
        }
        GameSetupChooser chooser = new GameSetupChooser(null);
        chooser.restoreState(go);
        assertEquals("3:1:F",chooser.getEvilEvent(9).getKey());
        assertNull(chooser.getEvilEvent(2));
    }

    @Test
    public void okayNeedsALoadedMapWhenLoadingOne() throws Exception {
        // A one-slot array so the anonymous answer can report to the test thread.
        final boolean[] open = new boolean[1];
        DialogRobot robot = DialogRobot.start();
        robot.queue(new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                DialogRobot.press(dialog,"Load Map");
                DialogRobot.press(dialog,"Okay");
                // Read between the two Okay presses: with Load Map chosen and nothing loaded, Okay
                // must leave the dialog up.
                open[0] = dialog.isShowing();
                DialogRobot.press(dialog,"Auto Build");
                DialogRobot.press(dialog,"Okay");
            }
        });
        GameSetupChooser chooser = new GameSetupChooser(null);
        // Returns only after the queued answer's final Okay closes the dialog.
        chooser.setVisible(true);
        robot.stop();
        assertTrue("Okay with no map loaded keeps the dialog open",open[0]);
        assertTrue(chooser.validEntry());
    }
}
