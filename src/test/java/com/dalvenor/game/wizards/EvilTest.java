/*
 * Tests the evil that strikes at the end of each fortnight and the order in which tiles fall. The
 * first test plays a one-player game through cheat codes, with DialogRobot answering every dialog.
 * It ends turns at RUKTAL and checks the dialog texts, the active COMMON tile count and the day,
 * until _flip_all ends in an evil win that leaves no map. The second test builds maps straight
 * from a GameSetupChooser without playing. It records the fall order by type, then turns on the
 * ignore-type rule so that a demon's magic tile falls first.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvenor.hexmap.HexMapPoint;

import java.awt.Component;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Days, fortnights and the evil that strikes at the end of each one.
 */
public class EvilTest {

    private DialogRobot robot;

    @Before
    public void setUp() {
        // A fresh robot per test, started before the game so that the setup dialogs are answered.
        robot = DialogRobot.start();
    }

    @After
    public void tearDown() throws Exception {
        CheatTest.close(robot);
    }

    @Test
    public void evilStrikesAtTheEndOfEachFortnightNotThwarted() throws Exception {
        GameController controller = CheatTest.startGame(robot,2,false,new String[] {"Ann"});
        GameMap map = controller.getMap();
        CheatTest.cheat(robot,controller,"_random_off");
        // a rank 4 player at ruktal gets no task, and no demon is put on a tile's centre
        CheatTest.cheat(robot,controller,"_full_wizard");

        CheatTest.endTurnAt(controller,"RUKTAL");
        assertTrue(robot.saw("Evil was not thwarted, and evil attacks the land."));
        assertTrue(robot.saw("has fallen to evil."));
        assertTrue(robot.saw("A demon was placed in your tile."));
        // The fallen tile leaves two COMMON tiles active.
        assertEquals(2,map.getAllActiveTiles("COMMON").length);
        // the lost turn of the evil day
        assertEquals(1,controller.getToday());

        // With evil thwarted, this fortnight's end only costs a turn and no tile falls, so the
        // count stays at two.
        CheatTest.cheat(robot,controller,"_thwart");
        CheatTest.cheat(robot,controller,"_turns","-1");
        CheatTest.endTurnAt(controller,"RUKTAL");
        assertTrue(robot.saw("You have lost a turn."));
        assertEquals(2,map.getAllActiveTiles("COMMON").length);

        // day 6 ends the third fortnight, whose evil also transports the players
        CheatTest.endTurnAt(controller,"RUKTAL");
        assertTrue(robot.saw("You have been transported."));
        assertEquals(1,map.getAllActiveTiles("COMMON").length);

        CheatTest.cheat(robot,controller,"_flip_all");
        assertTrue(robot.saw("Evil wins."));
        assertNull(controller.getMap());
    }

    @Test
    public void commonTilesFallFirstThenElvenThenMagicUnlessTypeIsIgnored() throws Exception {
        GameSetupChooser setup = new GameSetupChooser(null);
        GameMap map = buildMap(setup);
        // without the rule a demon does not put a magic tile first
        addDemonToMagicTile(map);
        StringBuffer order = new StringBuffer();
        // Each round deactivates just one of the offered tiles and records the first letter of its
        // type, so the string gives the whole fall order, three common, three elven, then five
        // magic.
        while (map.getAllActiveTiles().length>0) {
            Tile[] next = map.getNextTilesToFall();
            // Every tile offered in one round must share the first one's type.
            for (int n=1;n<next.length;n++) {
                assertEquals(next[0].getTileType(),next[n].getTileType());
            }
            order.append(next[0].getTileType().charAt(0));
            next[0].setActive(false);
        }
        assertEquals("CCCEEEMMMMM",order.toString());
        // with only the lair left there is nothing more to fall
        assertEquals(0,map.getNextTilesToFall().length);

        Component[] rules = setup.getGameOptionPane().getComponents();
        // Each component of the option pane is cast to JCheckBox, and the rule is found by its
        // label.
        for (int n=0;n<rules.length;n++) {
            if ("Ignore Tile Type on Fall".equals(((JCheckBox)rules[n]).getText())) {
                ((JCheckBox)rules[n]).setSelected(true);
            }
        }
        map = buildMap(setup);
        Tile magic = addDemonToMagicTile(map);
        Tile[] next = map.getNextTilesToFall();
        // With the rule on, the demon's magic tile alone is next to fall, ahead of the common
        // tiles.
        assertEquals(1,next.length);
        assertSame(magic,next[0]);
    }

    private GameMap buildMap(GameSetupChooser setup) {
        // mapDone is made empty; the test only wants the controller's map, set up and finished by
        // hand below.
        GameController controller = new GameController(null,setup) {
            public void mapDone() {
            }
        };
        GameMap map = controller.getMap();
        map.setup(controller.gameData,0);
        map.finishMap(true);
        return map;
    }

    private Tile addDemonToMagicTile(GameMap map) {
        Tile magic = map.getAllActiveTiles("MAGIC")[0];
        // The demon stands on the first position of the first active magic tile.
        map.addToken(new Demon((HexMapPoint)magic.getCurrentPositions(false).get(0)));
        return magic;
    }
}
