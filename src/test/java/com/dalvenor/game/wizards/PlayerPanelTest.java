/*
 * Drives a running two-player game through DialogRobot and the CheatTest helpers, then checks the
 * current player's panel by finding its Swing components by type. The test collects the panel's
 * tables and IconToggleButton filters once, before any cheats, and reuses them by index for every
 * later check. It then checks task rows under each filter, map guides, which tabs are enabled, the
 * dialogs opened by double-clicks, the wizard buttons and the gem rows. Each click runs on the
 * event dispatch thread through invokeAndWait, so an assertion sees the finished Swing state. The
 * guides helper reads a private HexMap field by reflection.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvenor.general.swing.IconToggleButton;
import com.dalvenor.hexmap.HexMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The current player's panel: the task table, its filters and map guides, and the other tabs.
 */
public class PlayerPanelTest {

    /**
     * Started before each test and closed after it through CheatTest.close, so no queued answer or
     * open dialog carries over into the next test.
     */
    private DialogRobot robot;

    @Before
    public void setUp() {
        robot = DialogRobot.start();
    }

    @After
    public void tearDown() throws Exception {
        CheatTest.close(robot);
    }

    @Test
    public void panelShowsTheTasksEventsWizardsAndGemsOfThePlayer() throws Exception {
        GameController controller = CheatTest.startGame(robot,14,false,new String[] {"Ann","Bob"});
        Container panel = controller.getCurrentPlayer().getPlayerPanel();
        // The test relies on the collection order: index 0 is used as the task table, 1 as the
        // table whose rows open dialogs, and 3 as the gem table.
        ArrayList tables = CheatTest.collect(panel,JTable.class,new ArrayList());
        ArrayList filters = CheatTest.collect(panel,IconToggleButton.class,new ArrayList());
        CheatTest.cheat(robot,controller,"_random_off");
        CheatTest.cheat(robot,controller,"_guild_wizard");
        CheatTest.cheat(robot,controller,"_task","2");
        // its first marker is where she stands, and is picked up at once
        CheatTest.cheat(robot,controller,"_task","3");

        // mandatory, optional, not started, started, completed, impossible
        final JTable tasks = (JTable)tables.get(0);
        assertEquals(2,tasks.getRowCount());
        // Each filter toggle is undone before the next check. Filter 1 empties the two-row table,
        // filter 2 leaves only task 3, filter 3 on top of that empties it, and clearing 2 and 3
        // brings back both rows.
        click(filters,1);
        assertEquals(0,tasks.getRowCount());
        click(filters,1);
        click(filters,2);
        assertEquals(1,tasks.getRowCount());
        assertEquals(new Integer(3),tasks.getValueAt(0,0));
        click(filters,3);
        assertEquals(0,tasks.getRowCount());
        click(filters,2);
        click(filters,3);
        assertEquals(2,tasks.getRowCount());
        // Selecting every task row should add guides to the map, which the next line counts
        // through the private field.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tasks.selectAll();
            }
        });
        assertTrue(guides(controller.getMap())>0);

        JTabbedPane tabs = (JTabbedPane)DialogRobot.find(panel,JTabbedPane.class);
        assertFalse(tabs.isEnabledAt(Player.EVENT_TAB));
        CheatTest.cheat(robot,controller,"_event","3");
        assertTrue(tabs.isEnabledAt(Player.EVENT_TAB));
        assertFalse(tabs.isEnabledAt(Player.MAGIC_TAB));
        // The dialog count is taken first: row 0 opens one dialog and row 3, below the last row,
        // opens none, so exactly one new text is expected.
        int dialogs = robot.getTexts().size();
        doubleClick((JTable)tables.get(1),0);
        doubleClick((JTable)tables.get(1),3);     // below the last row
        assertEquals(dialogs+1,robot.getTexts().size());

        CheatTest.cheat(robot,controller,"_all_wizards");
        ArrayList buttons = CheatTest.collect(panel,WizardButton.class,new ArrayList());
        // One visible WizardButton is expected for each wizard name the controller knows.
        assertEquals(controller.getWizardNames().size(),buttons.size());
        for (int n=0;n<buttons.size();n++) {
            assertTrue(((Component)buttons.get(n)).isVisible());
        }
        CheatTest.cheat(robot,controller,"_gems");
        JTable gems = (JTable)tables.get(3);
        int shown = 0;
        for (int n=0;n<gems.getRowCount();n++) {
            // A gem row counts as shown when column 3 is not the empty string, and the cheat is
            // expected to fill six of them.
            shown += "".equals(gems.getValueAt(n,3)) ? 0 : 1;
        }
        assertEquals(6,shown);
    }

    private static void click(final ArrayList buttons,final int index) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((IconToggleButton)buttons.get(index)).doClick();
            }
        });
    }

    /**
     * Dispatches a single MOUSE_CLICKED with a click count of 2, with no press or release events.
     */
    private static void doubleClick(final JTable table,final int row) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The point sits 2 pixels into the row's band; with a row height of 16, row 3
                // gives y = 50, which lies between 48 and 64.
                int y = row*table.getRowHeight()+2;
                table.dispatchEvent(new MouseEvent(table,MouseEvent.MOUSE_CLICKED,0,0,40,y,2,false));
            }
        });
    }

    private static int guides(HexMap map) throws Exception {
        // The lookup fails with NoSuchFieldException if the field is renamed, and the cast fails
        // if it stops being a Collection.
        Field field = HexMap.class.getDeclaredField("guides");
        field.setAccessible(true);
        return ((Collection)field.get(map)).size();
    }
}
