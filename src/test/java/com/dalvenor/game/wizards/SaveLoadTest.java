/*
 * Starts the whole program from MainFrame.main, with user.home set to a temporary directory, and
 * drives it through menu items and file choosers. Each dialog answer is queued on DialogRobot
 * before the menu click that opens the dialog. The first test saves a game, loads it and saves it
 * again, then compares the two files with object ids removed, along with the selected hexes, panel
 * counters, pie picture and task rows. The second saves a map and rebuilds it through the builder
 * dialogs, comparing tile names, rotations and centers. The third captures and restores map state
 * directly into GameData, without the frame, and counts the rows of the magic table.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.general.swing.IconCounter;
import com.dalvenor.general.swing.IconToggleButton;
import com.dalvenor.general.swing.PieProgressBar;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

public class SaveLoadTest {

    /**
     * Set only by startProgram; the third test never calls it, so robot stays null and stopProgram
     * skips the cleanup.
     */
    private File dir;
    private DialogRobot robot;
    private MainFrame frame;

    /** Starts the program as a user does, with the default setup and a first player, Ann. */
    private GameController startProgram() throws Exception {
        dir = Files.createTempDirectory("saveload").toFile();
        // Set before main runs, so anything the program resolves against the home directory lands
        // in the temporary folder.
        System.setProperty("user.home",dir.getPath());
        robot = DialogRobot.start();
        // Queued before main because the startup dialogs block until the robot answers them.
        robot.queuePress("Okay");
        robot.queueType("Ann");
        MainFrame.main(new String[0]);
        frame = MainFrame.getSingletonFrame();
        return waitForGame(null);
    }

    @After
    public void stopProgram() throws Exception {
        if (robot!=null) {
            robot.stop();
            frame.dispose();
        }
    }

    @Test
    public void savedGameLoadsBackAsItWas() throws Exception {
        GameController game = startProgram();
        // The name is queued before the menu click, because the Add Player item opens a dialog
        // that waits for typed input.
        robot.queueType("Bob");
        menu("Add Player...");
        Player ann = game.getCurrentPlayer();
        CheatTest.cheat(robot,game,"_guild_wizard");
        CheatTest.cheat(robot,game,"_task","9");
        CheatTest.cheat(robot,game,"_task","7");
        CheatTest.cheat(robot,game,"_event","8");
        CheatTest.cheat(robot,game,"_turns","2");
        ((TaskCard)game.getTaskDeck().fetchCardByUniqueKey("T7")).makeImpossible(game);
        ann.setLairTime(3);
        ((Player)game.getPlayers().toArray()[1]).addTurns(0,-1);
        GameMap map = game.getMap();
        map.addToken(new Demon(map.getAllTileSets()[0].getCenter()));
        Boat boat = (Boat)map.getAllBoats().iterator().next();
        boat.setPossessed(new Demon(boat.getPosition()));
        ((IconToggleButton)CheatTest.collect(ann.getPlayerPanel(),IconToggleButton.class,new ArrayList()).get(5)).doClick();
        ann.rollDice();

        // Answers are used in queue order: the save's file chooser, a Yes press, then the load's
        // chooser. Save is given a name without an extension, and the load expects the file to be
        // called game.wizards.
        chooseFile(new File(dir,"game"));
        menu("Save");
        robot.queuePress("Yes");
        chooseFile(new File(dir,"game.wizards"));
        menu("Load");
        // Passing the old controller makes the wait skip the game already on screen until the
        // loaded one replaces it.
        GameController loaded = waitForGame(game);
        chooseFile(new File(dir,"again.wizards"));
        // Saving the loaded game again gives a second file to compare byte content with the first.
        menu("Save As...");

        assertTrue(robot.saw("Game Saved") && robot.saw("Game Loaded"));
        // Ids are stripped and the pieces sorted, so different id numbering or object order does
        // not fail the comparison.
        assertEquals(objects(new File(dir,"game.wizards")),objects(new File(dir,"again.wizards")));
        Player player = loaded.getCurrentPlayer();
        assertEquals("Ann",player.getPlayerName());
        assertEquals(selected(map),selected(loaded.getMap()));
        // Checks that the selection is not empty, so the equality above cannot pass with two empty
        // lists.
        assertTrue(selected(map).size()>0);
        // the panels show the restored turn counters, lair time and task filter
        for (int p=0;p<2;p++) {
            Container before = ((Player)game.getPlayers().toArray()[p]).getPlayerPanel();
            Container after = ((Player)loaded.getPlayers().toArray()[p]).getPlayerPanel();
            ArrayList counters = CheatTest.collect(before,IconCounter.class,new ArrayList());
            ArrayList loadedCounters = CheatTest.collect(after,IconCounter.class,new ArrayList());
            for (int n=0;n<2;n++) {
                // The preferred size of the first two counters stands in for the value they
                // display.
                assertEquals(((Component)counters.get(n)).getPreferredSize(),
                        ((Component)loadedCounters.get(n)).getPreferredSize());
            }
            // Both pie bars are painted off screen, and their pixel arrays must match exactly.
            assertTrue(Arrays.equals(picture(DialogRobot.find(before,PieProgressBar.class)),
                    picture(DialogRobot.find(after,PieProgressBar.class))));
            assertEquals(((JTable)DialogRobot.find(before,JTable.class)).getRowCount(),
                    ((JTable)DialogRobot.find(after,JTable.class)).getRowCount());
        }
        // an impossible task has no markers left to show
        Iterator i = player.getTasks().iterator();
        while (i.hasNext()) {
            TaskCard task = (TaskCard)i.next();
            // A task counts as marked when "IMPOSSIBLE" appears after the first character of its
            // HTML text; this must match isImpossible for every task held.
            assertEquals(task.isImpossible(),task.getHtmlText().indexOf("IMPOSSIBLE")>0);
        }
    }

    @Test
    public void savedMapBuildsTheSameTilesInTheBuilder() throws Exception {
        GameController game = startProgram();
        // Recorded before saving, so the rebuilt map is compared with the map as it was first
        // generated.
        ArrayList saved = tiles(game.getMap());
        chooseFile(new File(dir,"map"));
        menu("Save current map...");
        // Both button sequences are queued now, each for the next dialog the robot meets, before
        // the map file chooser and the new-game answers.
        pressLater(new String[] { "Build by Hand", "Okay" });
        // a tile picked before the load is not kept to be turned or placed
        pressLater(new String[] { "Random Tile", "Load Map...", ">", "Done" });
        chooseFile(new File(dir,"map.wmap"));
        robot.queuePress("OK");
        robot.queueType("Cy");
        menu("Start New Game");
        // The game started for Cy must have the same sorted tile keys, rotations and centers as
        // the saved map.
        assertEquals(saved,tiles(waitForGame(game).getMap()));
        assertTrue(robot.saw("Map Loaded"));
    }

    /** A found magic marker of a running task is held again after a load, one not found is not. */
    @Test
    public void onlyFoundMagicMarkersAreHeldAfterLoad() {
        // Built without a frame; mapDone is overridden with an empty body, so nothing runs when
        // the map reports it is done.
        GameController controller = new GameController(null,new GameSetupChooser(null)) {
            public void mapDone() {
            }
        };
        GameMap map = controller.getMap();
        Player ann = new Player(controller,"Ann","players/blue");
        ann.setColor(Color.blue);
        ann.setCurrentPosition(new HexMapPoint(2,2));
        controller.addPlayer(ann);
        map.addToken(new Dragon(new HexMapPoint(1,1)));
        TaskCard task = (TaskCard)controller.getTaskDeck().fetchCardByUniqueKey("T1");
        TaskMarker[] markers = new TaskMarker[2];
        for (int n=0;n<markers.length;n++) {
            // Two markers of the same task are placed at (4,0) and (4,1), each labelled from Ann's
            // free labels.
            markers[n] = new TaskMarker(ann,task,1,"Key",true,new HexMapPoint(4,n),false,0);
            markers[n].setLabel(ann.getFreeLabel());
            task.addMarker(markers[n]);
            map.addToken(markers[n]);
        }
        ann.addTask(task);
        // Only the first marker is picked up, so exactly one of the two counts as found.
        task.pickUpMarker(ann,markers[0]);
        GameData data = new GameData();
        // Captures with the same flag that restoreState uses two lines below.
        map.captureState(data,true);

        new GameMap(controller).restoreState(data,true);
        // The restored player is expected at index 1 of the player collection, after the original
        // Ann.
        Player loaded = (Player)controller.getPlayers().toArray()[1];
        JTabbedPane tabs = (JTabbedPane)DialogRobot.find(loaded.getPlayerPanel(),JTabbedPane.class);
        JTable magic = (JTable)DialogRobot.find((Container)tabs.getComponentAt(Player.MAGIC_TAB),JTable.class);
        // Only the marker that was picked up appears as a row.
        assertEquals(1,magic.getRowCount());
    }

    private GameController waitForGame(GameController old) throws Exception {
        // Polls up to 600 times at 50 ms, about 30 seconds. It returns the controller of the first
        // Player token on the frame's map whose controller is not the old one and already has a
        // current player.
        for (int n=0;n<600;n++) {
            GameMap map = (GameMap)DialogRobot.find(frame.getContentPane(),GameMap.class);
            if (map!=null && map.getAllTokens().size()>0) {
                Iterator i = map.getAllTokens().iterator();
                while (i.hasNext()) {
                    Object token = i.next();
                    if (token instanceof Player && ((Player)token).getController()!=old
                            && ((Player)token).getController().getCurrentPlayer()!=null) {
                        return ((Player)token).getController();
                    }
                }
            }
            Thread.sleep(50);
        }
        // The texts the robot saw are included in the message to show where startup stopped.
        throw new AssertionError("no game started: "+robot.getTexts());
    }

    private void menu(String text) {
        JMenuBar bar = frame.getJMenuBar();
        for (int m=0;m<bar.getMenuCount();m++) {
            JMenu menu = bar.getMenu(m);
            for (int n=0;n<menu.getItemCount();n++) {
                // Only the top-level items of each menu are searched, and the first item with
                // matching text is clicked. getItem returns null for entries that are not menu
                // items, hence the check.
                if (menu.getItem(n)!=null && text.equals(menu.getItem(n).getText())) {
                    menu.getItem(n).doClick();
                    return;
                }
            }
        }
        throw new AssertionError(text);
    }

    private void chooseFile(final File file) {
        robot.queue(new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                // Selects the file and approves it programmatically, as if the user had confirmed
                // the chooser.
                JFileChooser chooser = (JFileChooser)DialogRobot.find(dialog,JFileChooser.class);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    /** Presses the buttons in turn from another thread, so dialogs they open can be answered. */
    private void pressLater(final String[] buttons) {
        robot.queue(new DialogRobot.Answer() {
            public void answer(final Dialog dialog) {
                new Thread() {
                    public void run() {
                        for (int n=0;n<buttons.length;n++) {
                            DialogRobot.press(dialog,buttons[n]);
                        }
                    }
                }.start();
            }
        });
    }

    private static int[] picture(Component c) {
        // Sized to its preferred size first, so the image has the component's real dimensions.
        c.setSize(c.getPreferredSize());
        BufferedImage image = new BufferedImage(c.getWidth(),c.getHeight(),BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        // The pixels come back row by row, width times height values, ready for Arrays.equals.
        return image.getRGB(0,0,c.getWidth(),c.getHeight(),null,0,c.getWidth());
    }

    private static ArrayList selected(GameMap map) {
        ArrayList points = new ArrayList();
        // Scans x from -10 to 69 and y from -50 to 49, 8000 points in all; a selected hex outside
        // this range is not seen.
        for (int x=-10;x<70;x++) {
            for (int y=-50;y<50;y++) {
                if (map.isSelected(new HexMapPoint(x,y))) points.add(x+","+y);
            }
        }
        return points;
    }

    private static ArrayList tiles(GameMap map) {
        ArrayList tiles = new ArrayList();
        Tile[] tile = map.getAllTileSets();
        for (int n=0;n<tile.length;n++) {
            // Each tile becomes "key turns center", and the list is sorted so the order returned
            // by the map does not matter.
            tiles.add(tile[n].getTileNameKey()+" "+tile[n].getRotation().getCWTurns()+" "+tile[n].getCenter());
        }
        Collections.sort(tiles);
        return tiles;
    }

    /** The saved objects without their ids, sorted. */
    private static ArrayList objects(File file) throws Exception {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
        // Only the first entry of the zip is read.
        zip.getNextEntry();
        // Splitting on the object tag with its numeric id drops every id, leaving the remaining
        // text of each object.
        String[] parts = new String(zip.readAllBytes(),"UTF-8").split("<object id=\"\\d+\"");
        zip.close();
        ArrayList objects = new ArrayList(Arrays.asList(parts));
        Collections.sort(objects);
        return objects;
    }
}
