/*
 * Drives the real program from MainFrame.main: dialogs are answered by a DialogRobot from a queue,
 * and play goes through key events on the map. Each answer or typed text must be queued before the
 * key or call that opens its dialog. startGame replaces user.home and close restores it, so every
 * startGame needs a matching close. fixRolls swaps the random source in RandomNumber for fixed die
 * results.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvenor.general.util.RandomNumber;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The cheat dialog on key C and the game log. The helpers here start the program as a user does
 * and play it through its keys; the other game tests use them too.
 */
public class CheatTest {

    /**
     * A relative path, so the log lands in the working directory; it is deleted before and after
     * each test so a leftover file cannot pass the exists check.
     */
    private static final String GAME_LOG = "wizards_game.log";

    private DialogRobot robot;

    @Before
    public void setUp() {
        new File(GAME_LOG).delete();
        robot = DialogRobot.start();
    }

    @After
    public void tearDown() throws Exception {
        close(robot);
        new File(GAME_LOG).delete();
    }

    @Test
    public void codesTypedAtTheCodeDialogChangeTheGame() throws Exception {
        GameController controller = startGame(robot,14,false,new String[] {"Ann"});
        Player player = controller.getCurrentPlayer();
        // typed in capitals and with the leading c
        cheat(robot,controller,"C_FULL_WIZARD");
        // The full wizard code sets guild level 4.
        assertEquals(4,player.getGuildLevel());
        cheat(robot,controller,"_guild_level","2");
        cheat(robot,controller,"_guild_level","7");
        // Level 2 was set and the later 7 left it unchanged.
        assertEquals(2,player.getGuildLevel());
        cheat(robot,controller,"_gems");
        assertEquals(6,player.getGemTableModel().gemCount());
        cheat(robot,controller,"_mugged");
        assertFalse(player.getGemTableModel().hasGems());
        cheat(robot,controller,"_help");
        assertTrue(robot.saw("_flip_all        - Flips all the tiles"));
        cheat(robot,controller,"xyz");
        assertTrue(robot.saw("Unrecognized Code"));
        // Counts the dialogs seen so far, so cancelling the code dialog must show exactly one more
        // and no result message.
        int dialogs = robot.getTexts().size();
        robot.queuePress("Cancel");
        key(controller,KeyEvent.VK_C);
        assertEquals(dialogs+1,robot.getTexts().size());
    }

    @Test
    public void gameLogIsWrittenOnlyWhenTheSetupAsksForIt() throws Exception {
        File log = new File(GAME_LOG);
        startGame(robot,14,false,new String[] {"Ann"});
        // A game set up with the log off writes no file.
        assertFalse(log.exists());

        GameController controller = newGame(robot,"Bea");
        cheat(robot,controller,"_random_off");
        endTurnAt(controller,"RANDOM WILDPLAINS");
        // Two ended turns move the day to 3, which the log must name.
        endTurnAt(controller,"RANDOM WILDPLAINS");
        String text = read(log);
        assertTrue(text.startsWith("========== GAME SETUP ============"));
        assertTrue(text.indexOf("    *** CHEAT *** _random_off")>0);
        assertTrue(text.indexOf("Day 3 (Day 3 of Fortnight 1)")>0);

        // a new game starts the log again
        controller = newGame(robot,"Cid");
        text = read(log);
        assertEquals(-1,text.indexOf("Bea"));
        assertEquals(-1,text.indexOf("GAME OVER"));
        // The rewritten log holds no NUL characters.
        assertEquals(-1,text.indexOf('\0'));
        cheat(robot,controller,"_flip_all");
        // Flipping all tiles ends the game: the map is gone and the log closes with evil winning.
        assertNull(controller.getMap());
        assertTrue(read(log).trim().endsWith("Evil wins.\n-- GAME OVER --"));
    }

    /**
     * Starts the program from its main method, with a fresh home for its preferences, answers the
     * setup dialog with the given fortnight and log option, and adds the named players.
     */
    static GameController startGame(DialogRobot robot,int fortnightDays,boolean gameLog,String[] names) throws Exception {
        // Kept so close can restore it once the test ends.
        userHome = System.getProperty("user.home");
        // A fresh home under the temp directory keeps the program's saved preferences out of the
        // real home.
        System.setProperty("user.home",new File(System.getProperty("java.io.tmpdir"),"wizards-test-home").getPath());
        // Queued before main, which opens the setup dialog and then asks for the first player's
        // name.
        queueSetup(robot,fortnightDays,gameLog);
        robot.queueType(names[0]);
        MainFrame.main(new String[0]);
        // Polls until the controller exists with the named player current.
        GameController controller = waitForPlayer(names[0]);
        for (int n=1;n<names.length;n++) {
            robot.queueType(names[n]);
            // addPlayer runs on the event thread, and invokeAndWait holds the test until it
            // returns, so each name is used before the next is queued.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    MainFrame.getSingletonFrame().addPlayer();
                }
            });
        }
        return controller;
    }

    /** File > Start New Game, with the game log on. */
    static GameController newGame(DialogRobot robot,String name) throws Exception {
        queueSetup(robot,14,true);
        robot.queueType(name);
        // The first item of the first menu, which starts a new game.
        final JMenuItem item = MainFrame.getSingletonFrame().getJMenuBar().getMenu(0).getItem(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                item.doClick();
            }
        });
        return waitForPlayer(name);
    }

    private static void queueSetup(DialogRobot robot,final int fortnightDays,final boolean gameLog) {
        robot.queue(new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                ((JSpinner)DialogRobot.find(dialog,JSpinner.class)).setValue(new Integer(fortnightDays));
                ((JCheckBox)DialogRobot.findButton(dialog,"(wizards_game.log)")).setSelected(gameLog);
                // The spinner and check box are set before Okay so the setup reads them.
                DialogRobot.press(dialog,"Okay");
            }
        });
    }

    private static GameController waitForPlayer(String name) throws Exception {
        // The frame's controller field is private, so it is read by reflection.
        Field field = MainFrame.class.getDeclaredField("controller");
        field.setAccessible(true);
        // Up to 300 tries 100 ms apart, about 30 seconds, before giving up with an exception.
        for (int n=0;n<300;n++) {
            GameController controller = (GameController)field.get(MainFrame.getSingletonFrame());
            if (controller!=null && controller.getCurrentPlayer()!=null
                    && name.equals(controller.getCurrentPlayer().getPlayerName())) {
                return controller;
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("no game for "+name);
    }

    /** Presses a key on the map, as the player does. */
    static void key(final GameController controller,final int keyCode) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                GameMap map = controller.getMap();
                // A key press with no modifiers and no character, so the map reacts to the key
                // code alone.
                map.dispatchEvent(new KeyEvent(map,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),0,keyCode,KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    /** Key C, then the code and any number it asks for. */
    static void cheat(DialogRobot robot,GameController controller,String code) throws Exception {
        cheat(robot,controller,code,null);
    }

    static void cheat(DialogRobot robot,GameController controller,String code,String number) throws Exception {
        // The code and then the number are queued before key C opens the dialogs that take them.
        robot.queueType(code);
        if (number!=null) {
            robot.queueType(number);
        }
        key(controller,KeyEvent.VK_C);
    }

    /** Puts the current player on the described hex, rolls and ends the move there. */
    static void endTurnAt(final GameController controller,final String where) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            // The position is set on the event thread, before the keys that read it.
            public void run() {
                controller.getCurrentPlayer().setCurrentPosition(HexFinder.getChosenHexPosition(controller.getMap(),where));
            }
        });
        // R rolls and Enter ends the move at the new position.
        key(controller,KeyEvent.VK_R);
        key(controller,KeyEvent.VK_ENTER);
    }

    /**
     * The user.home in force before startGame replaced it.
     */
    private static String userHome;

    /** The next die rolls of the game come out as given, and later ones at random. */
    static void fixRolls(final int[] rolls) throws Exception {
        // The static random field is replaced through reflection, so every later roll in the run
        // goes through it until it is replaced again.
        Field field = RandomNumber.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(null,new Random() {
            private int next = 0;
            public int nextInt(int bound) {
                // Rolls are given from 1 but nextInt is 0-based, so each is stored minus one:
                // fixRolls({4,1}) makes nextInt return 3, then 0, then random values.
                return next<rolls.length ? rolls[next++]-1 : super.nextInt(bound);
            }
        });
    }

    static void close(DialogRobot robot) throws Exception {
        // Stops the robot answering, disposes any open frame and puts user.home back.
        robot.stop();
        if (MainFrame.getSingletonFrame()!=null) {
            MainFrame.getSingletonFrame().dispose();
        }
        System.setProperty("user.home",userHome);
    }

    /** Every component of the given class inside c, in order. */
    static ArrayList collect(Container c,Class type,ArrayList found) {
        // Depth first: a matching component is added before its children are searched, so the list
        // follows the component tree order.
        Component[] children = c.getComponents();
        for (int n=0;n<children.length;n++) {
            if (type.isInstance(children[n])) {
                found.add(children[n]);
            }
            if (children[n] instanceof Container) {
                collect((Container)children[n],type,found);
            }
        }
        return found;
    }

    private static String read(File file) throws Exception {
        // Decoded as UTF-8.
        return new String(Files.readAllBytes(file.toPath()),"UTF-8");
    }
}
