package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.wizards.encounter.AvoidableEncounter;
import com.dalvenor.game.wizards.encounter.DemonEncounter;
import com.dalvenor.game.wizards.encounter.TeleportTrapEncounter;
import com.dalvenor.game.wizards.encounter.TrapEncounter;
import com.dalvenor.game.wizards.guild.Guild;
import com.dalvenor.game.wizards.spell.AnimalSummoning;
import com.dalvenor.game.wizards.spell.GemSummoning;
import com.dalvenor.game.wizards.spell.Spell;
import com.dalvenor.game.wizards.spell.StoneEnergy;
import com.dalvenor.game.wizards.spell.Swiftness;
import com.dalvenor.game.wizards.spell.Telepathy;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The three orders, their levels and their spells, played through the keys, the encounters and
 * the spell buttons of the player's panel.
 */
public class GuildTest {

    /** The keys for directions 0 to 5, as GameController binds them. */
    private static final String KEYS = "IOLKJU";

    private DialogRobot robot;
    private GameController controller;
    private Player ann;

    @Before
    public void setUp() throws Exception {
        robot = DialogRobot.start();
        controller = CheatTest.startGame(robot,14,false,new String[] {"Ann"});
        ann = controller.getCurrentPlayer();
        CheatTest.cheat(robot,controller,"_random_off");
    }

    @After
    public void tearDown() throws Exception {
        CheatTest.close(robot);
    }

    @Test
    public void playerJoinsEachOrderWhereItsMasterIsMetAndRisesByTelepathy() throws Exception {
        vowNoTasks();
        // ruktal is reached from a stone of the circle with a roll of 3 or less
        walkOnto(spot("RUKTAL"),3);
        assertTrue(robot.saw("Do you wish to join the Order of Druids?"));
        assertTrue(robot.saw("Welcome to the Order of Druids.  You will start as Apprentice"));
        assertEquals(1,ann.getGuildLevel());

        // a member of another order joins through the button of the master's message
        joinOrder();
        walkOnto(spot("MELEKOK"),1);
        assertEquals("Order of Sorcerors",ann.getGuild().getGuildName());
        assertEquals("Melekok",ann.getMentor());

        HexMapPoint next = neighbour(ann.getPosition());
        String wizard = wizardAt(next);
        joinOrder();
        walkOnto(next,2);
        assertEquals("Order of Wizards",ann.getGuild().getGuildName());
        assertEquals(wizard,ann.getMentor());

        // three days after joining, Telepathy at an Elven Dwelling finds a wizard who promotes
        CheatTest.cheat(robot,controller,"_points");
        endTurns(controller,3);
        put(ann,spot("ELVENDWELLING"));
        int day = controller.getToday();
        CheatTest.fixRolls(new int[] {2});
        click(spellButton("Telepathy"));
        assertTrue(robot.saw("Congratulations Apprentice!  You have been promoted to Scholar"));
        assertEquals("Boat Summoning, Range 10",
                ((JLabel)DialogRobot.find(spellButton("Boat"),JLabel.class)).getText());
        // and the turn is over
        assertEquals(day+1,controller.getToday());
    }

    @Test
    public void promotionNeedsTheNextLevelsPointsAndThreeDaysSinceTheLast() throws Exception {
        CheatTest.cheat(robot,controller,"_guild_druid");
        put(ann,spot("COMMONPLAINS"));
        Guild guild = ann.getGuild();
        PlayerStats stats = (PlayerStats)DialogRobot.find(ann.getPlayerPanel(),PlayerStats.class);
        // Priest needs 5 knowledge, 15 perception and 10 power
        points(5,15,9);
        assertFalse(stats.achievedGoals());
        assertFalse(guild.advancement(ann));
        assertTrue(robot.saw("You are not ready to advance, Apprentice.\nYou still need points in Power!"));
        points(0,0,1);
        assertTrue(stats.achievedGoals());
        assertTrue(guild.advancement(ann));
        // the goals are now Mystic's: 20, 40 and 30
        assertFalse(stats.achievedGoals());
        points(15,25,20);
        assertTrue(stats.achievedGoals());
        assertFalse(guild.advancement(ann));
        assertTrue(robot.saw("You must wait 3 more days before you can be promoted again."));
        endTurns(controller,2);
        assertFalse(guild.advancement(ann));
        assertTrue(robot.saw("You must wait 1 more day before you can be promoted again."));
        endTurns(controller,1);
        assertTrue(guild.advancement(ann));
        assertEquals(3,ann.getGuildLevel());
    }

    @Test
    public void spellsWorkOnlyBelowTheirRollAndWhereTheyMayBeCast() throws Exception {
        CheatTest.cheat(robot,controller,"_full_wizard");
        // most spells fail on a 6, and from a 4 up while demon dazed
        Spell swiftness = new Swiftness(true,true);
        Spell telepathy = new Telepathy(false);
        Spell gems = new GemSummoning();
        assertTrue(swiftness.goodRoll(ann,5) && !swiftness.goodRoll(ann,6));
        assertTrue(telepathy.goodRoll(ann,2) && !telepathy.goodRoll(ann,3));
        assertTrue(gems.goodRoll(ann,2) && !gems.goodRoll(ann,3));
        ann.setDemonDazed(true);
        assertTrue(swiftness.goodRoll(ann,3) && !swiftness.goodRoll(ann,4));
        assertTrue(telepathy.goodRoll(ann,2));
        ann.setDemonDazed(false);
        // a wizard on the board makes Gem Summoning easier and Telepathy impossible
        wizardAt(neighbour(ann.getPosition()));
        assertTrue(gems.goodRoll(ann,4) && !gems.goodRoll(ann,5));
        put(ann,spot("ELVENDWELLING"));
        assertFalse(telepathy.meetsPrerequisites(ann));
        assertTrue(robot.saw("You cannot cast this spell while there are Wizards on the map!"));
        // each refusal says why
        put(ann,spot("COMMONTOWN"));
        assertFalse(telepathy.meetsPrerequisites(ann));
        assertFalse(new AnimalSummoning().meetsPrerequisites(ann));
        assertFalse(new StoneEnergy().meetsPrerequisites(ann));
        assertTrue(robot.saw("You must be at an Elven Dwelling to cast this spell!"));
        assertTrue(robot.saw("You cannot cast this spell here!"));

        // Auto Cast casts at the roll, and unmet prerequisites untick it
        JCheckBox auto = (JCheckBox)DialogRobot.find(spellButton("Swiftness"),JCheckBox.class);
        auto.setSelected(true);
        ann.setDemonDazed(true);
        CheatTest.key(controller,KeyEvent.VK_R);
        assertTrue(robot.saw("You cannot cast this spell while you are demon dazed."));
        assertFalse(auto.isSelected());
        // after the roll the button casts a turn spell once; a failure marks the label
        ann.setDemonDazed(false);
        CheatTest.fixRolls(new int[] {6});
        click(spellButton("Swiftness"));
        assertTrue(robot.saw("Swiftness failed!"));
        SpellButton failed = spellButton("Swiftness Failed");
        assertFalse(((JButton)DialogRobot.find(failed,JButton.class)).isEnabled());
    }

    @Test
    public void spellsCastWhenNeededAvoidTheirEncounters() throws Exception {
        CheatTest.cheat(robot,controller,"_full_wizard");
        Demon demon = new Demon(ann.getPosition());
        // the button only tells when the spell is cast
        click(spellButton("Demon Dispelling"));
        assertTrue(robot.saw("This spell is cast when needed."));
        // asked first, unless Auto Cast is ticked
        CheatTest.fixRolls(new int[] {6});
        assertEquals(AvoidableEncounter.SPELL_FAILURE,ann.avoidsEncounter(new DemonEncounter(demon)));
        assertTrue(robot.saw("Do you wish to cast Demon Dispelling?"));
        ((JCheckBox)DialogRobot.find(spellButton("Demon Dispelling"),JCheckBox.class)).setSelected(true);
        int asked = robot.getTexts().size();
        controller.getMap().addToken(demon);
        CheatTest.fixRolls(new int[] {1});
        assertEquals(AvoidableEncounter.AVOIDS_ENCOUNTER,ann.avoidsEncounter(new DemonEncounter(demon)));
        assertFalse(controller.getMap().getAllTokens().contains(demon));
        String next = (String)robot.getTexts().get(asked);
        assertTrue(next.indexOf("You successfully cast Demon Dispelling!")>0);

        // Escaping takes traps and transports, never an unavoidable teleport
        robot.queuePress("No");
        assertEquals(0,ann.avoidsEncounter(new TeleportTrapEncounter(1,"STARCREST")));
        assertTrue(robot.saw("Do you wish to cast Escaping to avoid the transport?"));
        CheatTest.fixRolls(new int[] {1});
        assertEquals(AvoidableEncounter.AVOIDS_ENCOUNTER,ann.avoidsEncounter(new TrapEncounter("random")));
        assertEquals(0,ann.avoidsEncounter(new TeleportTrapEncounter(2,"STARCREST")));

        // Dragon Taming cast in the lair adds three to the lair time, as its message says
        put(ann,spot("MAGIC_VI_"));
        CheatTest.cheat(robot,controller,"_secret");
        assertTrue(robot.saw("your lair time will be increased by 3!"));
        assertEquals(3,ann.getLairTime());
    }

    /** Draws the event card that bars tasks, with the cheat. */
    private void vowNoTasks() throws Exception {
        Iterator i = controller.getEventDeck().getAllCards().iterator();
        EventCard card = (EventCard)i.next();
        while (!card.cannotGetTasks()) {
            card = (EventCard)i.next();
        }
        CheatTest.cheat(robot,controller,"_event",String.valueOf(card.getNumber()));
        assertFalse(ann.canFullfillTasks());
    }

    /** Answers the next master's message with its Join Order button. */
    private void joinOrder() {
        robot.queue(new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                DialogRobot.press(dialog,"Join Order");
                DialogRobot.press(dialog,"OK");
            }
        });
    }

    /** The first space the description finds. */
    private HexMapPoint spot(String where) {
        return HexFinder.getChosenHexPositions(controller.getMap(),where)[0];
    }

    static void put(final Player player,final HexMapPoint pos) throws Exception {
        run(new Runnable() {
            public void run() {
                player.setCurrentPosition(pos);
            }
        });
    }

    /** Presses the direction key toward the next space target. */
    static void step(GameController controller,HexMapPoint target) throws Exception {
        HexMapPoint[] adj = controller.getCurrentPlayer().getPosition().getAdjacentPoints();
        int d = 0;
        while (!adj[d].equals(target)) {
            d++;
        }
        CheatTest.key(controller,KeyEvent.getExtendedKeyCodeForChar(KEYS.charAt(d)));
        assertEquals(target,controller.getCurrentPlayer().getPosition());
    }

    /** A land space next to pos that a step can cross to. */
    private HexMapPoint neighbour(HexMapPoint pos) {
        HexMapPoint[] adj = pos.getAdjacentPoints();
        for (int d=0;d<adj.length;d++) {
            GameMap map = controller.getMap();
            if (map.getHex(adj[d])!=null && map.accessibleConnection(adj[d],pos) && !map.hasTokens(adj[d])) {
                return adj[d];
            }
        }
        return null;
    }

    /** From a space next to target, a move of the given roll onto it. */
    private void walkOnto(HexMapPoint target,int roll) throws Exception {
        put(ann,neighbour(target));
        move(controller,roll,new HexMapPoint[] {target});
    }

    /** One turn: roll, step along the spaces and end the move. */
    static void move(GameController controller,int roll,HexMapPoint[] spaces) throws Exception {
        CheatTest.fixRolls(new int[] {4,roll});
        CheatTest.key(controller,KeyEvent.VK_R);
        for (int i=0;i<spaces.length;i++) {
            step(controller,spaces[i]);
        }
        CheatTest.key(controller,KeyEvent.VK_ENTER);
    }

    /** Draws a wizard from the deck onto the space, and returns its name. */
    private String wizardAt(final HexMapPoint pos) throws Exception {
        run(new Runnable() {
            public void run() {
                controller.getMap().addToken(controller.findWizard(pos));
            }
        });
        return ((Wizard)controller.getMap().getTokens(pos).iterator().next()).getName();
    }

    /** The button of the first spell whose label starts with name, in the Spells tab. */
    private SpellButton spellButton(String name) {
        Container tab = DialogRobot.find(ann.getPlayerPanel(),SpellButton.class).getParent();
        Component[] spells = tab.getComponents();
        int i = 0;
        while (!(spells[i] instanceof SpellButton)
                || !((JLabel)DialogRobot.find((Container)spells[i],JLabel.class)).getText().startsWith(name)) {
            i++;
        }
        return (SpellButton)spells[i];
    }

    private static void click(SpellButton spell) throws Exception {
        press((JButton)DialogRobot.find(spell,JButton.class));
    }

    static void press(final AbstractButton button) throws Exception {
        run(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private void points(int knowledge,int perception,int power) {
        ann.addKnowledge(0,knowledge);
        ann.addPerception(0,perception);
        ann.addPower(0,power);
    }

    /** Rolls and ends the move in place, n times. */
    static void endTurns(GameController controller,int n) throws Exception {
        for (int i=0;i<n;i++) {
            move(controller,1,new HexMapPoint[0]);
        }
    }

    static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
