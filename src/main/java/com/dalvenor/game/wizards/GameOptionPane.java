/*
 * Builds a two-column panel of checkboxes for the optional rules and moves their on/off state
 * between the boxes and two stores, a PreferenceManager and a saved-game GameObject. The
 * constructor registers each rule through addOption, which records its prefixed key in keys and
 * maps that key to its box in options. Every later method walks keys, so the order in which rules
 * were added sets the order of reading, writing and detail lines. GameSetupChooser holds one pane
 * and passes its own preference, state and detail calls on to it.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.general.io.PreferenceManager;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The optional game rules of the setup dialog, one checkbox per rule. A rule is looked up by its
 * full key, for example "GameSetupChooser.strictTilePlacement", and the same key is used in the
 * preferences and in saved games. Every rule is off until it is chosen.
 */
public class GameOptionPane extends JPanel {

    private static final String HEADER = "GameSetupChooser.";

    /**
     * Kept alongside the Hashtable because a Hashtable gives no fixed iteration order, while this
     * list holds the keys in the order they were added.
     */
    private ArrayList keys = new ArrayList();
    private Hashtable options = new Hashtable();

    public GameOptionPane() {
        // Zero rows lets the grid grow as boxes are added: the fourteen rules fill seven rows of
        // two.
        setLayout(new GridLayout(0,2));
        addOption("callForHelp","Call for Help",
                "Call for help also in a one player game, and answering it runs the encounter");
        addOption("demonDazedRevisedWaterMovement","Dazed Water Movement",
                "A demon dazed player pays 1 instead of 2 for a half point water step");
        addOption("demonPossessedBoats","Demons Possess Boats",
                "A demon placed on a boat possesses it");
        addOption("dragonMovesOnLostTurns","Dragon Moves on Lost Turns",
                "A lost turn also moves the dragon and can meet it");
        addOption("druidStoneEnergySpell","Druid Stone Energy",
                "Druids of level 2 and up also get Stone Energy");
        addOption("extendedSorcerorTrust","Extended Sorceror Trust",
                "Two Wizard tokens can stand witness for an untrusted rank 4 player");
        addOption("hamdrelRank4LowRoll","Hamdrel Rank 4 Low Roll",
                "A rank 4 guild member rolling 1 or 2 at Hamdrel's summons a High Wizard");
        addOption("ignoreTileTypeWhenFlip","Ignore Tile Type on Fall",
                "Tile type does not change which tile falls next");
        addOption("requireMandatoryToAdvance","Mandatory Tasks to Advance",
                "Open mandatory tasks block guild advancement");
        addOption("starCrestRank4LowRoll","Star Crest Rank 4 Low Roll",
                "A rank 4 player rolling 1 or 2 at Star Crest chooses High Wizards");
        addOption("strandedByLair","Stranded by the Lair",
                "The dragon's lair counts as a barrier when testing for a stranded player");
        addOption("strictTilePlacement","Strict Tile Placement",
                "The map edge is blocked while tiles are placed");
        addOption("wizardAidInLair","Wizard Aid in the Lair",
                "Meeting a High Wizard in the lair resets lair time");
        addOption("wizardsCounteractEvil","Wizards Counteract Evil",
                "Each Wizard token lowers its tile's evil by one");
    }

    /**
     * Names must be unique. A repeat would add a second box to the panel and a second entry to
     * keys, while options keeps only the newer box, so getDetailStrings would list that box twice.
     */
    private void addOption(String name,String label,String tip) {
        String key = HEADER+name;
        JCheckBox box = new JCheckBox(label,false);
        box.setToolTipText(tip);
        keys.add(key);
        options.put(key,box);
        add(box);
    }

    public boolean getOption(String key) {
        // The key must be a full prefixed key made by addOption. Any other key gets null from the
        // Hashtable, and the call on it throws NullPointerException.
        return ((JCheckBox)options.get(key)).isSelected();
    }

    public void usePrefs(PreferenceManager prefMan) {
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            // A rule missing from the preferences reads false here, so its box is cleared rather
            // than left as it was.
            String key = (String)i.next();
            ((JCheckBox)options.get(key)).setSelected(prefMan.getBoolean(key));
        }
    }

    public void capturePrefs(PreferenceManager prefMan) {
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            // Writes "true" or "false" for every rule, so rules that are off are stored as well.
            prefMan.set(key,getOption(key));
        }
    }

    /**
     * A rule that is off is left out, so restoreState reads each rule by presence.
     */
    public void captureState(GameObject go) {
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            go.setThisAttributeBoolean(key,getOption(key));
        }
    }

    public void restoreState(GameObject go) {
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            // Every box is set, so a rule chosen before the load is cleared when the save lacks
            // it.
            String key = (String)i.next();
            ((JCheckBox)options.get(key)).setSelected(go.hasThisAttribute(key));
        }
    }

    /**
     * One line per rule, for example "Strict Tile Placement: ON".
     */
    public String[] getDetailStrings() {
        String[] s = new String[keys.size()];
        for (int n=0;n<s.length;n++) {
            // keys.get(n) follows the order of addition, so line n describes the n-th box on
            // screen.
            JCheckBox box = (JCheckBox)options.get(keys.get(n));
            s[n] = box.getText()+": "+(box.isSelected()?"ON":"OFF");
        }
        return s;
    }
}
