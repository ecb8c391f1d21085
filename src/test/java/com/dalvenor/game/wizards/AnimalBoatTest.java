package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.wizards.animal.Animal;
import com.dalvenor.game.wizards.animal.Horse;
import com.dalvenor.game.wizards.animal.Unicorn;
import com.dalvenor.game.wizards.animal.WingedHorse;
import com.dalvenor.game.wizards.encounter.AnimalEncounter;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Animals to ride, boats to take and leave, calling for help and drowning, played through the
 * keys and the player's panel.
 */
public class AnimalBoatTest {

    private DialogRobot robot;
    private GameController controller;
    private GameMap map;
    private Player ann;

    @Before
    public void setUp() throws Exception {
        robot = DialogRobot.start();
    }

    @After
    public void tearDown() throws Exception {
        CheatTest.close(robot);
    }

    private void start(String[] names) throws Exception {
        controller = CheatTest.startGame(robot,14,false,names);
        map = controller.getMap();
        ann = controller.getCurrentPlayer();
        CheatTest.cheat(robot,controller,"_random_off");
    }

    @Test
    public void playerSailsRidesCallsForHelpAndDrownsAlone() throws Exception {
        start(new String[] {"Ann"});
        // ending the move on a boat takes it; a roll of 1 then sails two water spaces
        Boat boat = port();
        HexMapPoint port = boat.getPosition();
        HexMapPoint shore = next(port,"Plains");
        HexMapPoint[] route = {next(port,null),null};
        route[1] = next(route[0],null);
        GuildTest.put(ann,shore);
        GuildTest.move(controller,1,new HexMapPoint[] {port});
        assertTrue(ann.hasBoat());
        assertFalse(map.getAllBoats().contains(boat));
        GuildTest.move(controller,1,route);
        assertEquals(route[1],ann.getBoat().getPosition());
        GuildTest.move(controller,1,new HexMapPoint[] {route[0],port});
        // landing leaves the boat where the move began
        GuildTest.move(controller,1,new HexMapPoint[] {shore});
        assertFalse(ann.hasBoat());
        assertEquals(boat,map.getBoat(port));

        // a horse adds 4 to the roll for three turns
        CheatTest.cheat(robot,controller,"_horse");
        CheatTest.fixRolls(new int[] {4,1});
        CheatTest.key(controller,KeyEvent.VK_R);
        assertEquals(5,ann.getTotalMove(ann.getAnimal(),true,false));
        CheatTest.key(controller,KeyEvent.VK_ENTER);
        assertEquals(2,ann.getAnimal().getTurnsLeft());

        // alone, the player may call for help only under the callForHelp rule, seen from the
        // next turn on; cut off, the call is answered by the dice
        JButton help = (JButton)DialogRobot.findButton(ann.getPlayerPanel(),"Call for help");
        assertFalse(help.isEnabled());
        option("Call for Help").setSelected(true);
        cutOff(map.getTileAt(ann.getPosition()),2);
        GuildTest.endTurns(controller,1);
        CheatTest.cheat(robot,controller,"_demon_dazed");
        int day = controller.getToday();
        CheatTest.fixRolls(new int[] {2,1});
        GuildTest.press(help);
        assertTrue(robot.saw("Do you wish to call for help?"));
        assertTrue(robot.saw("You are healed."));
        assertFalse(ann.isDemonDazed());
        assertEquals(day+1,controller.getToday());

        // alone in open water at the end of the fortnight
        GuildTest.put(ann,HexFinder.getChosenHexPositions(map,"WATER[2]")[0]);
        CheatTest.cheat(robot,controller,"_thwart");
        GuildTest.endTurns(controller,14-controller.getToday());
        assertTrue(robot.saw("You have drowned."));
        assertEquals(0,controller.getNumberOfPlayers());
    }

    @Test
    public void inAGameOfThreeTheOneInOpenWaterDrownsAndTheTurnStaysInOrder() throws Exception {
        controller = CheatTest.startGame(robot,2,false,new String[] {"Ann","Bob","Cid"});
        ann = controller.getCurrentPlayer();
        CheatTest.cheat(robot,controller,"_random_off");
        CheatTest.cheat(robot,controller,"_thwart");
        Player bob = (Player)controller.getPlayers().toArray()[1];
        GuildTest.put(bob,HexFinder.getChosenHexPositions(controller.getMap(),"WATER[2]")[0]);
        // the round ends the fortnight; Ann, first in order, still starts the next one
        GuildTest.endTurns(controller,3);
        assertTrue(robot.saw("You have drowned."));
        assertFalse(controller.getPlayers().contains(bob));
        assertSame(ann,controller.getCurrentPlayer());
    }

    @Test
    public void animalsLeaveWhereTheyAreAfraidAndFoundOnesStayLonger() throws Exception {
        start(new String[] {"Ann"});
        Animal[] animals = {new Horse(),new WingedHorse(),new Unicorn()};
        Hex lair = map.getHex(HexFinder.getChosenHexPositions(map,"MAGIC_VI_")[0]);
        Hex ruktal = map.getHex(HexFinder.getChosenHexPositions(map,"RUKTAL")[0]);
        boolean[][] fears = {{true,true,false},{true,true,true},{false,true,true}};
        for (int a=0;a<animals.length;a++) {
            assertEquals(fears[a][0],animals[a].fearsHex(lair));
            assertEquals(fears[a][1],animals[a].fearsHex(ruktal));
            assertEquals(fears[a][2],animals[a].fearsHex(null));
        }
        // an animal met by chance stays a turn longer than a summoned one
        new AnimalEncounter(false).affectPlayer(ann,5);
        assertEquals(5,ann.getAnimal().getTurnsLeft());
        new AnimalEncounter(true).affectPlayer(ann,5);
        assertEquals(4,ann.getAnimal().getTurnsLeft());

        // an animal leaves a demon dazed player, and a winged horse one who ends on the water
        CheatTest.cheat(robot,controller,"_demon_dazed");
        assertNull(ann.getAnimal());
        CheatTest.cheat(robot,controller,"_heal");
        GuildTest.put(ann,next(port().getPosition(),"Plains"));
        CheatTest.cheat(robot,controller,"_winged_horse");
        GuildTest.move(controller,1,new HexMapPoint[] {next(ann.getPosition(),null)});
        assertTrue(robot.saw("Your Winged Horse has left you."));
        assertNull(ann.getAnimal());
    }

    @Test
    public void waterStepsOfACarriedBoatCostHalfAPointOrOneWhenPossessed() throws Exception {
        start(new String[] {"Ann"});
        HexMapPoint port = port().getPosition();
        HexMapPoint on = next(port,null);
        HexMapPoint off = next(on,null);
        assertEquals(-1f,ann.moveCost(on,off,null,false,true),0);
        GuildTest.put(ann,port);
        GuildTest.endTurns(controller,1);
        assertTrue(ann.hasBoat());
        assertEquals(.5f,ann.moveCost(on,off,null,false,true),0);
        // walking allows one such step, which ends the move
        assertEquals(1000.5f,ann.moveCost(on,off,null,false,false),0);

        ann.setDemonDazed(true);
        assertEquals(2f,ann.moveCost(on,off,null,false,true),0);
        option("Dazed Water Movement").setSelected(true);
        assertEquals(1f,ann.moveCost(on,off,null,false,true),0);
        ann.setDemonDazed(false);

        // under the demonPossessedBoats rule a demon on the player's space takes the boat instead
        option("Demons Possess Boats").setSelected(true);
        Demon demon = new Demon(port);
        map.addToken(demon);
        assertTrue(ann.getBoat().isPossessedBy(demon));
        assertEquals(1f,ann.moveCost(on,off,null,false,true),0);
    }

    @Test
    public void callForHelpWithoutTheRuleLeavesTheCutOffPlayerStranded() throws Exception {
        start(new String[] {"Ann","Bob"});
        // the button counts the players at the end of a turn
        CheatTest.endTurnAt(controller,"RANDOM WILDPLAINS");
        CheatTest.endTurnAt(controller,"RANDOM WILDPLAINS");
        JButton help = (JButton)DialogRobot.findButton(ann.getPlayerPanel(),"Call for help");
        assertTrue(help.isEnabled());
        Tile tile = map.getTileAt(ann.getPosition());
        cutOff(tile,100);
        GuildTest.press(help);
        assertTrue(robot.saw("You can reach every point on the map, so you are not stranded."));
        cutOff(tile,2);
        GuildTest.press(help);
        assertTrue(ann.isStranded());
        assertFalse(help.isEnabled());
        assertTrue(ann.getStrandedIsland().contains(ann.getPosition()));
    }

    /** The next space of pos, outside the lair, of the terrain, or water without a boat for null. */
    private HexMapPoint next(HexMapPoint pos,String terrain) {
        HexMapPoint[] adj = pos.getAdjacentPoints();
        for (int d=0;d<adj.length;d++) {
            Hex hex = map.getHex(adj[d]);
            if (terrain==null ? map.validHexMapPoint(adj[d]) && hex==null && map.getBoat(adj[d])==null
                    : hex!=null && hex.isActive() && hex.getName().endsWith(terrain)
                      && !hex.hasKeywordStartWith("MAGIC_VI_") && map.accessibleConnection(pos,adj[d])) {
                return adj[d];
            }
        }
        return null;
    }

    /** A boat alone on its space, with plains outside the lair next to it. */
    private Boat port() {
        Iterator boats = map.getAllBoats().iterator();
        Boat boat = (Boat)boats.next();
        while (next(boat.getPosition(),"Plains")==null || map.getTokens(boat.getPosition()).size()>1) {
            boat = (Boat)boats.next();
        }
        return boat;
    }

    /**
     * Only the land near the tile falls, and the boats near it are gone. At a distance of 2 no
     * step, nor a first step into the water, leads off the tile.
     */
    private void cutOff(final Tile tile,final int distance) throws Exception {
        GuildTest.run(new Runnable() {
            public void run() {
                Iterator i = map.getHexes().keySet().iterator();
                while (i.hasNext()) {
                    HexMapPoint pos = (HexMapPoint)i.next();
                    map.getHex(pos).setActive(tile.contains(pos) || !near(tile,pos,distance));
                }
                i = map.getAllBoats().iterator();
                while (i.hasNext()) {
                    Boat boat = (Boat)i.next();
                    if (near(tile,boat.getPosition(),2)) {
                        map.removeToken(boat);
                    }
                }
            }
        });
    }

    private static boolean near(Tile tile,HexMapPoint pos,int distance) {
        Iterator i = tile.getCurrentPositions().iterator();
        while (i.hasNext()) {
            if (pos.getDistanceFrom((HexMapPoint)i.next())<=distance) {
                return true;
            }
        }
        return false;
    }

    /** The check box of a rule, as the setup dialog showed it. */
    private JCheckBox option(String label) {
        Component[] boxes = controller.gameSetup.getGameOptionPane().getComponents();
        int i = 0;
        while (!label.equals(((JCheckBox)boxes[i]).getText())) {
            i++;
        }
        return (JCheckBox)boxes[i];
    }
}
