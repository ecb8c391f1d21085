/*
 * Runs the program through MainFrame.main with user.home pointed at a temporary folder, so
 * preferences start empty and anything Exit saves is read back by a later start in the same test.
 * Each modal dialog is answered by DialogRobot in the order answers were queued, so a test queues
 * its answers before the menu item, key or start that opens those dialogs. Helpers such as type,
 * choose and untick build those answers; menu, key, click and dispatch send their work through
 * invokeAndWait, and waitForBuild polls until map building and player creation have finished.
 * tearDown stops the robot, disposes every window, clears the frame singleton and restores
 * user.home, so the next test starts from nothing.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plays the program as MainFrame joins it, from a home folder with no preferences yet: the
 * start, a new game made each way, players joining, a turn, the overview map, and the options,
 * About and Exit. Clicks and keys go through the event thread; the start runs on the test thread,
 * as main does.
 */
public class MainFrameTest {

    /** The keys for directions 0 to 5, as GameController binds them. */
    private static final String KEYS = "IOLKJU";

    /**
     * A fresh folder per test; it becomes user.home in setUp.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private DialogRobot robot;
    private String oldHome;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can put the real home back.
        oldHome = System.getProperty("user.home");
        // Set before the robot and MainFrame.main run, so the first preference read finds an empty
        // folder.
        System.setProperty("user.home",home.getRoot().getPath());
        robot = DialogRobot.start();
    }

    @After
    public void tearDown() throws Exception {
        robot.stop();
        // Waits for the robot's thread, found by its name, to end, so a pending answer cannot
        // press buttons in the next test's dialogs.
        Iterator i = Thread.getAllStackTraces().keySet().iterator();
        while (i.hasNext()) {
            Thread thread = (Thread)i.next();
            if (thread.getName().equals("DialogRobot")) {
                thread.join();
            }
        }
        Window[] windows = Window.getWindows();
        for (int n=0;n<windows.length;n++) {
            windows[n].dispose();
        }
        // Without this, the next start() would return the disposed frame.
        MainFrame.singletonFrame = null;
        System.setProperty("user.home",oldHome);
    }

    @Test
    public void startOpensTheSetupDialogOnAnEmptyWindow() throws Exception {
        // Queued before start, because main opens the setup dialog modally on this thread; Cancel
        // leaves the default 1000 by 710 window with no map and Add Player disabled.
        robot.queuePress("Cancel");
        MainFrame frame = start();
        assertTrue(robot.saw("Wizards Game Setup"));
        assertTrue(frame.isShowing());
        assertEquals(1000,frame.getWidth());
        assertEquals(710,frame.getHeight());
        assertEquals("Help",frame.getJMenuBar().getMenu(2).getText());
        assertFalse(item(frame,"Add Player...").isEnabled());
        assertTrue(frame.getPrefs().getShowHexNumbers());
        assertNull(map(frame));
    }

    @Test
    public void newGameMakesTheMapEachWay() throws Exception {
        MainFrame frame = startGame("Ann");
        GameMap auto = map(frame);
        // An automatic build places every tile, puts the dragon on a MAGIC_VI_ hex and sets at
        // least one boat, each next to a port as nextToPort defines one.
        assertTrue(auto.getTilesToPlace().isEmpty());
        assertTrue(auto.getHex(controller(frame).getDragon().getPosition()).hasKeywordStartWith("MAGIC_VI_"));
        Iterator i = auto.getAllBoats().iterator();
        assertTrue(i.hasNext());
        while (i.hasNext()) {
            assertTrue(nextToPort(auto,((Boat)i.next()).getPosition()));
        }
        // Cancelling a new game keeps the very same map object.
        robot.queuePress("Cancel");
        menu(frame,"Start New Game");
        assertSame(auto,map(frame));

        // the map saved, then loaded in the setup dialog
        File file = new File(home.getRoot(),"t1.wmap");
        robot.queue(choose(file,null));
        menu(frame,"Save current map...");
        // The setup dialog is kept here so choose can press its Okay once the load chooser has
        // closed.
        final Dialog[] setup = new Dialog[1];
        robot.queue(new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                setup[0] = dialog;
                // Through later, because Choose Map opens a modal chooser that the robot must be
                // free to answer.
                later(dialog,"Choose Map...");
            }
        });
        // Queued in the order the dialogs appear: the load chooser, then the New Player name.
        robot.queue(choose(file,setup));
        robot.queue(type("Bob"));
        menu(frame,"Start New Game");
        waitForBuild(frame);
        assertFalse(map(frame)==auto);
        // The loaded map is a new object, but every saved hex position holds a hex of the same
        // name.
        i = auto.getHexes().keySet().iterator();
        while (i.hasNext()) {
            HexMapPoint pos = (HexMapPoint)i.next();
            assertEquals(auto.getHex(pos).getName(),map(frame).getHex(pos).getName());
        }
        assertEquals("Bob",controller(frame).getCurrentPlayer().getPlayerName());

        // built by hand
        final MainFrame main = frame;
        // Filled by buildByHand inside the robot's answer, then checked here once the build is
        // over.
        final int[] pool = new int[5];
        final Object[] seen = new Object[2];
        robot.queue(new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                DialogRobot.press(dialog,"Build by Hand");
                DialogRobot.press(dialog,"Okay");
            }
        });
        robot.queue(new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                buildByHand(dialog,map(main),pool,seen);
            }
        });
        robot.queue(type("Cy"));
        menu(frame,"Start New Game");
        waitForBuild(frame);
        assertNotNull("tile shown under the mouse",seen[0]);
        int n = pool[0];
        // Worked through: with n tiles at the start, turning keeps n, placing leaves n-1, Auto
        // Tile n-2, and removing the first gives one back, n-1; for n=20 that is [20, 20, 19, 18,
        // 19].
        assertEquals(Arrays.toString(new int[] {n,n,n-1,n-2,n-1}),Arrays.toString(pool));
        assertEquals("the builder shows the map after Auto Tile",Boolean.TRUE,seen[1]);
        assertTrue(map(frame).getTilesToPlace().isEmpty());
        assertEquals("Cy",controller(frame).getCurrentPlayer().getPlayerName());
    }

    /**
     * A random tile turned, shown under the mouse and placed with a click; one more by Auto Tile;
     * the first removed again; then Auto Finish. pool gets the tiles left after each step.
     */
    private static void buildByHand(Dialog builder,GameMap map,int[] pool,Object[] seen) {
        JScrollPane pane = (JScrollPane)DialogRobot.find(builder,JScrollPane.class);
        // The same point is used for hovering, placing and removing, so the removal hits the tile
        // placed first.
        Point p = new Point(100,100);
        pool[0] = map.getTilesToPlace().size();
        DialogRobot.press(builder,"Random Tile");
        DialogRobot.press(builder,">");
        pane.dispatchEvent(mouse(pane,MouseEvent.MOUSE_MOVED,p));
        // Read after the mouse move at scale 0.18; the test only needs it to be non-null.
        seen[0] = map.getSetAt(map.getHexMapPointForPoint(p,0.18));
        pool[1] = map.getTilesToPlace().size();
        pane.dispatchEvent(mouse(pane,MouseEvent.MOUSE_PRESSED,p));
        pool[2] = map.getTilesToPlace().size();
        DialogRobot.press(builder,"Auto Tile");
        pool[3] = map.getTilesToPlace().size();
        BufferedImage image = new BufferedImage(50,50,BufferedImage.TYPE_INT_ARGB);
        pane.getViewport().getView().paint(image.getGraphics());
        // The image starts fully transparent, so a non-zero alpha at (5,5) means the view drew
        // something there.
        seen[1] = Boolean.valueOf((image.getRGB(5,5)>>>24)!=0);
        DialogRobot.press(builder,"Removing Tiles");
        pane.dispatchEvent(mouse(pane,MouseEvent.MOUSE_PRESSED,p));
        pool[4] = map.getTilesToPlace().size();
        // Through later, so this answer returns first and the robot can answer the New Player
        // name.
        later(builder,"Auto Finish");
    }

    @Test
    public void addPlayerPutsATokenOnCommonLandUpToSixPlayers() throws Exception {
        robot.queuePress("Okay");
        robot.queue(new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                JToggleButton first = (JToggleButton)DialogRobot.find(dialog,JToggleButton.class);
                ((AbstractButton)first.getParent().getComponent(1)).doClick();
                type("Ann").answer(dialog);
            }
        });
        MainFrame frame = start();
        waitForBuild(frame);
        GameController game = controller(frame);
        Player ann = game.getCurrentPlayer();
        assertEquals("players/green",ann.getIconName());
        assertEquals("COMMON",game.getMap().getTileAt(ann.getPosition()).getTileType());
        assertSame(ann.getPlayerPanel(),split(frame).getLeftComponent());
        assertTrue(DialogRobot.findButton(frame,"Ann")!=null);

        // An empty name adds no player, so the count stays at one.
        robot.queue(type(""));
        menu(frame,"Add Player...");
        assertEquals(1,game.getPlayers().size());
        // Players P2 to P6 bring the game to six, each getting a button on the frame.
        for (int n=2;n<=6;n++) {
            robot.queue(type("P"+n));
            menu(frame,"Add Player...");
            assertTrue(DialogRobot.findButton(frame,"P"+n)!=null);
        }
        // A seventh is refused with a message, and the current player does not change.
        menu(frame,"Add Player...");
        assertTrue(robot.saw("The maximum number of players (6) is already in play!"));
        assertEquals(6,game.getPlayers().size());
        assertSame(ann,game.getCurrentPlayer());
    }

    @Test
    public void aTurnRollsMovesEndsAndARoundMakesADay() throws Exception {
        MainFrame frame = startGame("Ann");
        robot.queue(type("Bob"));
        menu(frame,"Add Player...");
        GameController game = controller(frame);
        GameMap map = game.getMap();
        Player ann = game.getCurrentPlayer();
        Player bob = (Player)new ArrayList(game.getPlayers()).get(1);
        // The C key's prompt takes the cheat text, which fixes the rolls the move needs.
        robot.queue(type("_random_off"));
        key(map,KeyEvent.VK_C);
        HexMapPoint[] spot = plainsSpot(map);
        // Ann is put on the plains spot so that spot[1] and spot[2] are her free neighbours.
        ann.setCurrentPosition(spot[0]);

        // Before rolling, Enter does not pass the turn.
        key(map,KeyEvent.VK_ENTER);
        assertSame(ann,game.getCurrentPlayer());
        key(map,KeyEvent.VK_R);
        assertEquals(GameController.DOING_MOVE,ann.getCurrentAction());
        assertTrue(map.isSelected(spot[1]) && map.isSelected(spot[2]));
        // directionOf gives 0 to 5, used as an index into KEYS; the letter's char value is also
        // its key code, so direction 2 sends 'L'.
        key(map,KEYS.charAt(spot[0].directionOf(spot[1])));
        assertEquals(spot[1],ann.getPosition());
        // Clicking a selected hex moves the player there, as the direction key did.
        click(map,spot[2]);
        assertEquals(spot[2],ann.getPosition());
        // The day only advances once every player has ended a turn.
        assertEquals(1,game.getToday());
        key(map,KeyEvent.VK_ENTER);
        assertSame(bob,game.getCurrentPlayer());
        assertSame(bob.getPlayerPanel(),split(frame).getLeftComponent());

        bob.setCurrentPosition(spot[1]);
        key(map,KeyEvent.VK_R);
        key(map,KeyEvent.VK_ENTER);
        assertSame(ann,game.getCurrentPlayer());
        // Bob ending his turn closes the round, so the day becomes 2 and Ann is current again at
        // spot[2].
        assertEquals(2,game.getToday());
        assertEquals(spot[2],ann.getPosition());
    }

    @Test
    public void overviewMapScalesAndCentresTheMainMap() throws Exception {
        MainFrame frame = startGame("Ann");
        GameMap map = map(frame);
        Frame overview = openMap(frame);
        JSlider slider = (JSlider)DialogRobot.find(overview,JSlider.class);
        JScrollPane pane = (JScrollPane)DialogRobot.find(overview,JScrollPane.class);
        // The overview starts at slider 14; a value of 20 gives scale 0.2, the slider value over
        // 100.
        assertEquals(14,slider.getValue());
        slider.setValue(20);
        assertEquals(0.2,((HexMapView)pane.getViewport().getView()).getScale(),1e-9);

        Point p = new Point(200,140);
        Point offset = pane.getViewport().getViewPosition();
        // The click point plus the viewport offset, at scale 0.2, gives the hex the press should
        // centre on.
        HexMapPoint target = map.getHexMapPointForPoint(new Point(p.x+offset.x,p.y+offset.y),0.2);
        dispatch(pane,mouse(pane,MouseEvent.MOUSE_PRESSED,p));
        JViewport port = (JViewport)map.getParent();
        Point c = port.getViewPosition();
        // The centre of the main map's visible area must fall on the hex clicked in the overview.
        Point middle = new Point(c.x+port.getExtentSize().width/2,c.y+port.getExtentSize().height/2);
        assertEquals(target,map.getHexMapPointForPoint(middle));

        // a new game closes this window; the one the button opens next takes clicks
        robot.queuePress("Okay");
        robot.queue(type("Bob"));
        menu(frame,"Start New Game");
        waitForBuild(frame);
        assertFalse(overview.isShowing());
        overview = openMap(frame);
        // The new overview is activated and clicked; the test passes here if no exception is
        // thrown.
        dispatch(overview,new WindowEvent(overview,WindowEvent.WINDOW_ACTIVATED));
        pane = (JScrollPane)DialogRobot.find(overview,JScrollPane.class);
        dispatch(pane,mouse(pane,MouseEvent.MOUSE_PRESSED,p));

        // the end of the game closes it too
        CheatTest.cheat(robot,controller(frame),"_flip_all");
        assertTrue(robot.saw("Evil wins."));
        assertFalse(overview.isShowing());
    }

    @Test
    public void optionsAboutAndExitCarryOverToTheNextStart() throws Exception {
        // The setup dialog's own option is unticked, so a later start shows no setup dialog.
        robot.queue(untick("Show at Start-up"));
        robot.queue(type("Ann"));
        MainFrame frame = start();
        waitForBuild(frame);
        // The top-left pixels are compared before and after the hex numbers are turned off.
        int[] before = pixels(map(frame));
        robot.queue(untick("Show Hex Numbers"));
        menu(frame,"Game Options...");
        assertFalse(frame.getPrefs().getShowHexNumbers());
        assertFalse("numbers gone from the map",Arrays.equals(before,pixels(map(frame))));
        menu(frame,"About");
        assertTrue(robot.saw("About Wizards"));

        ((JSlider)DialogRobot.find(openMap(frame),JSlider.class)).setValue(40);
        frame.setBounds(100,120,900,650);
        // Grants every permission but turns exit into a SecurityException, which invokeAndWait
        // hands back wrapped in InvocationTargetException.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            menu(frame,"Exit");
            fail("Exit did not end the program");
        } catch (InvocationTargetException ex) {
            // Exit got as far as System.exit, which is kept from ending the test
            assertTrue(ex.getCause() instanceof SecurityException);
        } finally {
            // Removed in finally so the runner can still exit normally.
            System.setSecurityManager(null);
        }

        // If the start opened a setup dialog, the robot would record one more text.
        int dialogs = robot.getTexts().size();
        MainFrame next = start();
        assertEquals("no setup dialog",dialogs,robot.getTexts().size());
        // Bounds and the hex-number setting come back from the preferences saved in this test's
        // home.
        assertEquals(frame.getBounds(),next.getBounds());
        assertEquals(900,next.getWidth());
        assertFalse(next.getPrefs().getShowHexNumbers());
        // Okay answers the setup dialog and Cancel answers the New Player name.
        robot.queuePress("Okay");
        robot.queuePress("Cancel");
        menu(next,"Start New Game");
        waitForBuild(next);
        assertEquals(40,((JSlider)DialogRobot.find(openMap(next),JSlider.class)).getValue());
    }

    private static MainFrame start() {
        // main runs on the test thread, as it does at a real start, and returns when the startup
        // dialogs have been answered.
        MainFrame.main(new String[0]);
        return MainFrame.getSingletonFrame();
    }

    private MainFrame startGame(String name) throws Exception {
        robot.queuePress("Okay");
        robot.queue(type(name));
        MainFrame frame = start();
        waitForBuild(frame);
        return frame;
    }

    /** Waits until the map is built, its thread has ended and no New Player dialog is open. */
    private static void waitForBuild(MainFrame frame) throws Exception {
        // Polls every 50 ms for at most 600 rounds, about 30 seconds.
        for (int n=0;n<600;n++) {
            // No map yet, or one still needing its build, counts as busy before any stack is
            // checked.
            boolean busy = map(frame)==null || map(frame).needsBuild();
            Iterator i = Thread.getAllStackTraces().values().iterator();
            while (i.hasNext() && !busy) {
                // Each thread's stack is flattened to a string; a frame in a GameMap inner class
                // or in createNewPlayer means building or player creation is still running, and
                // (?s) lets the match span lines.
                busy = Arrays.asList((Object[])i.next()).toString().matches("(?s).*(GameMap\\$|createNewPlayer).*");
            }
            if (!busy) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the game did not start");
    }

    private static GameMap map(MainFrame frame) {
        // Returns null when no game map is in the content pane, as after a cancelled start.
        return (GameMap)DialogRobot.find(frame.getContentPane(),GameMap.class);
    }

    private static GameController controller(MainFrame frame) {
        // The controller is reached through the first player token on the map, so this returns
        // null before any player joins.
        Iterator i = map(frame).getAllTokens().iterator();
        while (i.hasNext()) {
            Object token = i.next();
            if (token instanceof Player) {
                return ((Player)token).getController();
            }
        }
        return null;
    }

    private static JSplitPane split(MainFrame frame) {
        return (JSplitPane)DialogRobot.find(frame.getContentPane(),JSplitPane.class);
    }

    /** Presses the map button at the bottom left and returns the window it shows. */
    private static Frame openMap(MainFrame frame) throws Exception {
        // The map button is the first child of the component in the SOUTH slot of the split pane's
        // right side.
        JPanel game = (JPanel)split(frame).getRightComponent();
        Container controls = (Container)((BorderLayout)game.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        final AbstractButton button = (AbstractButton)controls.getComponent(0);
        onEdt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // Only a showing window titled Game Map counts, so a window closed earlier with that title
        // is skipped.
        Frame[] frames = Frame.getFrames();
        for (int i=0;i<frames.length;i++) {
            if ("Game Map".equals(frames[i].getTitle()) && frames[i].isShowing()) {
                return frames[i];
            }
        }
        fail("no map window");
        return null;
    }

    private static JMenuItem item(MainFrame frame,String text) {
        JMenuBar bar = frame.getJMenuBar();
        for (int m=0;m<bar.getMenuCount();m++) {
            JMenu menu = bar.getMenu(m);
            for (int i=0;i<menu.getItemCount();i++) {
                // getItem gives null for separators, hence the check.
                if (menu.getItem(i)!=null && text.equals(menu.getItem(i).getText())) {
                    return menu.getItem(i);
                }
            }
        }
        fail(text);
        return null;
    }

    private static void onEdt(Runnable r) throws Exception {
        // Blocks until the work ends, so a modal dialog it opens must be answered by the robot
        // first, and exceptions come back wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    private static void menu(final MainFrame frame,final String text) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                item(frame,text).doClick();
            }
        });
    }

    private static void dispatch(final Component c,final AWTEvent event) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                c.dispatchEvent(event);
            }
        });
    }

    /** For buttons that open a modal dialog: pressed once the robot's answer returns. */
    private static void later(final Container c,final String text) {
        // Runs after the current event ends, so the caller's answer returns before the press.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DialogRobot.press(c,text);
            }
        });
    }

    /**
     * Types text in the first text field and presses OK. The press waits for the dialog's shown
     * event, which resets a JOptionPane's value and would lose an earlier answer.
     */
    private static DialogRobot.Answer type(final String text) {
        return new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                ((JTextField)DialogRobot.find(dialog,JTextField.class)).setText(text);
                later(dialog,"OK");
            }
        };
    }

    /** Picks the file in a file chooser, then presses Okay in the dialog held in then, if any. */
    private static DialogRobot.Answer choose(final File file,final Dialog[] then) {
        return new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                // approveSelection closes the chooser with the file chosen.
                JFileChooser chooser = (JFileChooser)DialogRobot.find(dialog,JFileChooser.class);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                if (then!=null) {
                    // The setup dialog's Okay waits, through later, until this chooser answer has
                    // returned.
                    later(then[0],"Okay");
                }
            }
        };
    }

    /** Clicks the check box on the line labelled label, then presses Okay. */
    private static DialogRobot.Answer untick(final String label) {
        return new DialogRobot.Answer() {
            public void answer(Dialog dialog) {
                tick(dialog,label);
                DialogRobot.press(dialog,"Okay");
            }
        };
    }

    private static void tick(Container c,String label) {
        Component[] parts = c.getComponents();
        for (int i=0;i<parts.length;i++) {
            // When a label matches, the first check box in the same container is clicked, so a
            // label must share its container with its box.
            if (parts[i] instanceof JLabel && label.equals(((JLabel)parts[i]).getText())) {
                ((JCheckBox)DialogRobot.find(c,JCheckBox.class)).doClick();
            } else if (parts[i] instanceof Container) {
                // Searches nested containers depth first.
                tick((Container)parts[i],label);
            }
        }
    }

    private static void key(Component c,int code) throws Exception {
        // A bare key press with no modifiers and no character.
        dispatch(c,new KeyEvent(c,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),0,code,KeyEvent.CHAR_UNDEFINED));
    }

    private static MouseEvent mouse(Component c,int id,Point p) {
        // A single left-button event with no modifiers.
        return new MouseEvent(c,id,System.currentTimeMillis(),0,p.x,p.y,1,false,MouseEvent.BUTTON1);
    }

    /** Clicks the map on a point of the hex. */
    private static void click(GameMap map,HexMapPoint pos) throws Exception {
        // Scans the map on a 4-pixel grid and presses at the first point inside the hex, failing
        // if none is found.
        for (int y=0;y<map.getHeight();y+=4) {
            for (int x=0;x<map.getWidth();x+=4) {
                if (pos.equals(map.getHexMapPointForPoint(new Point(x,y)))) {
                    dispatch(map,mouse(map,MouseEvent.MOUSE_PRESSED,new Point(x,y)));
                    return;
                }
            }
        }
        fail("no point for "+pos);
    }

    /** A plains space with two plains neighbours it can step to, none holding a token. */
    private static HexMapPoint[] plainsSpot(GameMap map) {
        Iterator i = map.getHexes().keySet().iterator();
        while (i.hasNext()) {
            HexMapPoint pos = (HexMapPoint)i.next();
            ArrayList next = new ArrayList();
            HexMapPoint[] adj = pos.getAdjacentPoints();
            // The loop does not run unless pos itself is plains, so a non-plains pos gets no
            // neighbours.
            for (int d=0;d<6 && plains(map,pos);d++) {
                if (plains(map,adj[d]) && map.accessibleConnection(pos,adj[d])) {
                    next.add(adj[d]);
                }
            }
            // The first hex with at least two such neighbours wins, and the first two found are
            // returned after it.
            if (next.size()>=2) {
                return new HexMapPoint[] {pos,(HexMapPoint)next.get(0),(HexMapPoint)next.get(1)};
            }
        }
        fail("no plains");
        return null;
    }

    private static boolean plains(GameMap map,HexMapPoint pos) {
        Hex hex = map.getHex(pos);
        // A plains hex here must be on the map, not on a MAGIC_VI_ hex and free of tokens.
        return hex!=null && hex.getName().endsWith("Plains") && !hex.hasKeywordStartWith("MAGIC_VI_")
            && !map.hasTokens(pos);
    }

    private static boolean nextToPort(GameMap map,HexMapPoint pos) {
        HexMapPoint[] adj = pos.getAdjacentPoints();
        for (int d=0;d<6;d++) {
            Hex hex = map.getHex(adj[d]);
            // A town, an elven dwelling or the abbey counts as a port.
            if (hex!=null && hex.getName().matches("CommonTown.*|ElvenDwelling.*|ShrineheartAbbey")) {
                return true;
            }
        }
        return false;
    }

    /** The top left of the map as drawn. */
    private static int[] pixels(GameMap map) {
        BufferedImage image = new BufferedImage(300,200,BufferedImage.TYPE_INT_RGB);
        map.paint(image.getGraphics());
        // The 300 by 200 corner as a flat array of RGB ints, for comparison with Arrays.equals.
        return image.getRGB(0,0,300,200,null,0,300);
    }
}
