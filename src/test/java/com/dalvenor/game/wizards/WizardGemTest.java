/*
 * Plays one player, Ann, through wizard encounters and the move onto ruktal, driving the real game
 * through cheat commands, fixed dice and key presses. Each test gets a fresh game from setUp,
 * which applies its cheats in order, and tearDown closes it. wizardCard picks a real or a false
 * wizard from the deck. meet brings that wizard to the player and ends the move on it. The
 * assertions then read the dialog text the robot saw and the player's gem table.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvenor.hexmap.HexMapPoint;

import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Wizards on the map, the gems they give or the false wizard steals, and the win at ruktal.
 */
public class WizardGemTest {

    /**
     * Watches the dialogs the game shows, so tests can check their text with saw, and drives the
     * cheat commands.
     */
    private DialogRobot robot;
    private GameController controller;
    private Player player;

    @Before
    public void setUp() throws Exception {
        robot = DialogRobot.start();
        controller = CheatTest.startGame(robot,14,false,new String[] {"Ann"});
        // Ann is the only player, so she is the current player for the whole test.
        player = controller.getCurrentPlayer();
        CheatTest.cheat(robot,controller,"_random_off");
        // only a rank 4 player is given gems
        CheatTest.cheat(robot,controller,"_full_wizard");
    }

    @After
    public void tearDown() throws Exception {
        // Closing the robot ends this game, so the next test starts from its own new one.
        CheatTest.close(robot);
    }

    @Test
    public void wizardsGiveTheirGemsAndTheFalseWizardStealsThem() throws Exception {
        WizardCard real = wizardCard(false);
        WizardCard fake = wizardCard(true);
        GemTableModel gems = player.getGemTableModel();

        // A real wizard adds its gem to the table under the wizard's name, which is why hasGem is
        // keyed by the wizard name.
        meet(real);
        assertTrue(robot.saw(real.getWizardName()+" gives you the "+real.getGem().getGemName()+"!"));
        assertTrue(gems.hasGem(real.getWizardName()));

        // The false wizard empties the table, so hasGems is false even though a real gem was held
        // just before.
        meet(fake);
        assertTrue(robot.saw(fake.getWizardName()+" steals all your gems!!"));
        assertFalse(gems.hasGems());

        // a card that guards from theft
        CheatTest.cheat(robot,controller,"_event","13");
        CheatTest.cheat(robot,controller,"_gems");
        // After the cheat the table holds six gems; the false wizard's failed theft must leave all
        // six.
        meet(fake);
        assertTrue(robot.saw(fake.getWizardName()+" is unsuccessful stealing your gems!"));
        assertEquals(6,gems.gemCount());
    }

    @Test
    public void sixRealGemsWinTheGameOnRuktal() throws Exception {
        // Fills the table with six gems before the false wizard's gem overwrites one entry.
        CheatTest.cheat(robot,controller,"_gems");
        // the false wizard's card in place of one gem leaves five
        player.getGemTableModel().addGem(wizardCard(false).getWizardName(),wizardCard(true).getGem());
        final HexMapPoint ruktal = HexFinder.getChosenHexPosition(controller.getMap(),"RUKTAL");
        // The position is changed on the Swing event thread, and the call waits, so the key
        // presses below see the new place.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                player.setCurrentPosition(ruktal.getAdjacentPoints()[0]);
            }
        });
        // ruktal is entered only as the first step of a roll of 3 or less
        CheatTest.fixRolls(new int[] {6,2});
        CheatTest.key(controller,KeyEvent.VK_R);
        CheatTest.key(controller,KeyEvent.VK_K);
        CheatTest.key(controller,KeyEvent.VK_ENTER);
        // The player stands on ruktal, but with only five real gems no win may follow and the map
        // stays loaded.
        assertEquals(ruktal,player.getPosition());
        assertFalse(robot.saw("You have won the game!"));
        assertNotNull(controller.getMap());

        CheatTest.cheat(robot,controller,"_gems");
        // With six real gems restored, ending the turn on ruktal wins the game, and the controller
        // then drops its map.
        CheatTest.endTurnAt(controller,"RUKTAL");
        assertTrue(robot.saw("Congratulations!  You have won the game!"));
        assertNull(controller.getMap());
    }

    /**
     * Returns the first wizard card in deck order whose gem is false or real as asked; non-wizard
     * cards are skipped, and null comes back when none matches.
     */
    private WizardCard wizardCard(boolean falseWizard) {
        Iterator i = controller.getWizardDeck().getAllCards().iterator();
        while (i.hasNext()) {
            WizardCard card = (WizardCard)i.next();
            if (card.isWizard() && card.getGem().isFalseWizard()==falseWizard) {
                return card;
            }
        }
        return null;
    }

    /** The wizard comes to the player, who ends the move there; the wizard's die shows 1. */
    private void meet(final WizardCard card) throws Exception {
        // invokeAndWait runs the summoning on the event thread and returns only after it is done,
        // so the move below finds the wizard already on the player's space.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                controller.summonWizardByName(card.getWizardName(),player.getPosition());
            }
        });
        // Three fixed rolls are queued before the move key, so the movement and the wizard's die
        // come from them and not from chance.
        CheatTest.fixRolls(new int[] {6,1,1});
        CheatTest.key(controller,KeyEvent.VK_R);
        CheatTest.key(controller,KeyEvent.VK_ENTER);
    }
}
