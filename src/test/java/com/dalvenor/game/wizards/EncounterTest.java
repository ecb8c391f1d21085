package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.wizards.animal.EvilSpirit;
import com.dalvenor.game.wizards.encounter.DemonEncounter;
import com.dalvenor.game.wizards.encounter.TrapEncounter;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.MoveRule;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Test;

/**
 * What a move ends in: the place, the tokens on it or a chance encounter, and the rules of the
 * steps that lead there. The game is played through its keys and its cheat codes.
 */
public class EncounterTest {

    /** The keys for directions 0 to 5. */
    private static final String KEYS = "IOLKJU";
    static final String LAND = ".*(Plains|Woods|Mountains)";
    private static final float END = GameMap.END_TURN_HERE;

    private DialogRobot robot;
    private GameController controller;
    private Player ann;

    private void start(String[] names) throws Exception {
        settle();
        robot = DialogRobot.start();
        controller = CheatTest.startGame(robot,14,false,names);
        ann = controller.getCurrentPlayer();
    }

    @After
    public void tearDown() throws Exception {
        CheatTest.close(robot);
        settle();
    }

    /**
     * A stopped robot still looks at the dialogs once more, and would answer the next game's
     * setup dialog; this waits until it has.
     */
    static void settle() throws Exception {
        Thread.sleep(300);
    }

    @Test
    public void movesEndInThePlaceTheTokensThereOrAChanceEncounter() throws Exception {
        start(new String[] {"Ann"});
        HexMapPoint town = spot(controller,"COMMONTOWN");
        HexMapPoint near = neighbour(controller,town,LAND);
        put(ann,near);
        // the folk of the town roll 6 and 6
        move(controller,new int[] {4,3,6,6},town);
        assertTrue(robot.saw("Lodging - No effect"));
        move(controller,new int[] {4,3},null);
        assertTrue(robot.saw("There is no new encounter.  Leave this space and return to have a new encounter."));

        final Demon demon = new Demon(near);
        run(new Runnable() {
            public void run() {
                controller.getMap().addToken(demon);
            }
        });
        move(controller,new int[] {4,3,6,6},near);
        assertTrue(robot.saw("Demon Killed!"));
        assertFalse(controller.getMap().isOnMap(demon));

        // a red die of 1 to 3 brings a chance encounter; 4 and 4 draw an event card, the second
        move(controller,new int[] {1,3,4,4,2},null);
        assertTrue(robot.saw("Event Card 2"));
        assertEquals(1,ann.getEventTableModel().getRowCount());
        assertTrue(((JTabbedPane)DialogRobot.find(ann.getPlayerPanel(),JTabbedPane.class)).isEnabledAt(Player.EVENT_TAB));
    }

    @Test
    public void woodsAndMountainsCostTwoAndSpecialPlacesLetInOnlyTheirFirstStep() throws Exception {
        start(new String[] {"Ann"});
        CheatTest.cheat(robot,controller,"_random_off");
        HexMapPoint woods = spot(controller,"COMMONWOODS");
        HexMapPoint mountains = spot(controller,"COMMONMOUNTAINS");
        HexMapPoint town = spot(controller,"COMMONTOWN");
        put(ann,neighbour(controller,woods,LAND));
        move(controller,new int[] {4,3},null);
        assertEquals(2f,cost(ann.getPosition(),woods),0);
        ann.setWoodsSwiftness(true);
        assertEquals(1f,cost(ann.getPosition(),woods),0);
        put(ann,neighbour(controller,mountains,LAND));
        assertEquals(2f,cost(ann.getPosition(),mountains),0);
        put(ann,neighbour(controller,town,LAND));
        assertEquals(END+1,cost(ann.getPosition(),town),0);

        // ruktal is entered from its ring of stones with a roll of 3 or less, as the first step
        HexMapPoint ruktal = spot(controller,"RUKTAL");
        HexMapPoint stone = spot(controller,"STONE1");
        HexMapPoint outside = neighbour(controller,stone,LAND);
        put(ann,stone);
        move(controller,new int[] {4,3},null);
        assertEquals(END+1,cost(stone,ruktal),0);
        assertEquals(-1f,cost(spot(controller,"STONE2"),ruktal),0);
        move(controller,new int[] {4,4},null);
        assertEquals(-1f,cost(stone,ruktal),0);
        // Stone1 takes a first step with a roll of exactly 1
        put(ann,outside);
        move(controller,new int[] {4,2},null);
        assertEquals(-1f,cost(outside,stone),0);
        move(controller,new int[] {4,1},null);
        assertEquals(END+1,cost(outside,stone),0);

        // the Star Crest is closed without a reason to enter, such as a card
        HexMapPoint star = spot(controller,"STARCREST");
        put(ann,neighbour(controller,star,LAND));
        assertEquals(-1f,cost(ann.getPosition(),star),0);
        CheatTest.cheat(robot,controller,"_event","8");
        assertEquals(1f,cost(ann.getPosition(),star),0);
    }

    @Test
    public void playersMeetAndEncountersThatEndAMoveEndItsTurnOnce() throws Exception {
        start(new String[] {"Ann","Bob"});
        Player bob = controller.getNextPlayer();
        HexMapPoint plains = spot(controller,"COMMONPLAINS");
        put(bob,plains);
        put(ann,plains);
        move(controller,new int[] {4,3},null);
        assertTrue(robot.saw("All players in the encounter must be rank 1-4 for there to be any effect."));
        assertSame(bob,controller.getCurrentPlayer());
        put(bob,neighbour(controller,plains,LAND));
        move(controller,new int[] {4,3},null);

        // card 14 met by chance: Bob moves Ann, and she keeps the turn it gives her
        for (int n=0;n<6;n++) {
            robot.queue(play(controller,".*Plains",new HexMapPoint[1]));
        }
        move(controller,new int[] {1,3,4,4,14},null);
        assertTrue(robot.saw("Bob will move Ann to a new location."));
        assertFalse(plains.equals(ann.getPosition()));
        assertSame(ann,controller.getCurrentPlayer());
        assertEquals(Player.ROLL_DICE,ann.getCurrentAction());
        assertEquals(2,controller.getToday());
        // an animal roll of 1 brings the dragon onto her, and then Bob plays
        move(controller,new int[] {1,3,3,3,1,1,6,6},null);
        assertTrue(robot.saw("Unaffected by the Dragon."));
        assertEquals(ann.getPosition(),controller.getDragon().getPosition());
        assertSame(bob,controller.getCurrentPlayer());
        assertEquals(2,controller.getToday());
    }

    @Test
    public void trapsAndDemonsSendToARandomSpaceOfTheLair() throws Exception {
        start(new String[] {"Ann"});
        final HexMapPoint[] lair = HexFinder.getChosenHexPositions(controller.getMap(),"MAGIC_VI_");
        controller.getDragon().setPosition(lair[0]);
        // after the two dice of the trap, a number picks the space and the next one where the
        // dragon flies
        CheatTest.fixRolls(new int[] {6,6,2,1});
        run(new Runnable() {
            public void run() {
                new TrapEncounter("random").affectPlayer(ann,4);
            }
        });
        assertEquals(lair[1],ann.getPosition());
        put(ann,spot(controller,"COMMONPLAINS"));
        // the new demon's space comes first
        CheatTest.fixRolls(new int[] {1,6,6,3,1});
        run(new Runnable() {
            public void run() {
                new DemonEncounter(new Demon(ann.getPosition())).affectPlayer(ann,5);
            }
        });
        assertEquals(lair[2],ann.getPosition());
    }

    @Test
    public void eventCardsGivePointsAndKeepersLastTheirDays() throws Exception {
        start(new String[] {"Ann"});
        CheatTest.cheat(robot,controller,"_random_off");
        CheatTest.cheat(robot,controller,"_guild_wizard");
        put(ann,spot(controller,"COMMONPLAINS"));
        // a die of knowledge, a die doubled of power, perception for each day left in the fortnight
        CheatTest.fixRolls(new int[] {3,2});
        CheatTest.cheat(robot,controller,"_event","1");
        assertEquals(3,ann.getKnowledge());
        assertEquals(4,ann.getPower());
        assertEquals(13,ann.getPerception());
        assertEquals(0,ann.getEventTableModel().getRowCount());

        // a keeper of 3 days is gone on the fourth day after it came
        CheatTest.cheat(robot,controller,"_event","2");
        for (int n=0;n<4;n++) {
            assertEquals(1,ann.getEventTableModel().getRowCount());
            move(controller,new int[] {4,3},null);
        }
        assertEquals(0,ann.getEventTableModel().getRowCount());
        assertTrue(robot.saw("Event Card 2 has expired."));

        // alone, a player moved by an event lands at the full distance, from a place that has one
        HexMapPoint[] places = HexFinder.getChosenHexPositions(controller.getMap(),"EVERY COMMON");
        int p = 0;
        while (leastOnLand(ann.getFindHash(places[p],2,new EvilSpirit()))>0) p++;
        put(ann,places[p]);
        assertEquals(0f,movedByEvent("15",2),0);
        // where no land lies that far, any land in reach will do: at the centre of the one tile
        // left, from which other land is in reach but none at the full distance (not the one
        // whose places send her off the tile)
        Tile[] tiles = controller.getMap().getAllTileSets();
        for (int t=0;t<tiles.length;t++) tiles[t].setActive(false);
        Tile home = null;
        for (int t=0;home==null;t++) {
            tiles[t].setActive(true);
            float least = leastOnLand(ann.getFindHash(tiles[t].getCenter(),3,new EvilSpirit()));
            if (least>0 && least<3 && !tiles[t].isTypeNumber("MAGIC","V")) home = tiles[t];
            else tiles[t].setActive(false);
        }
        put(ann,home.getCenter());
        assertTrue(movedByEvent("14",3)>=0);
    }

    /** What is left of the card's move from where the player stood, where the event moves her. */
    private float movedByEvent(String card,int amount) throws Exception {
        final Hashtable reach = ann.getFindHash(ann.getPosition(),amount,new EvilSpirit());
        final float[] left = {-1};
        robot.queueType("_event");
        robot.queueType(card);
        for (int n=0;n<3;n++) {
            robot.queue(new DialogRobot.Answer() {
                public void answer(Dialog dialog) {
                    JOptionPane pane = (JOptionPane)DialogRobot.find(dialog,JOptionPane.class);
                    if (pane!=null && "You have been moved!".equals(pane.getMessage())) {
                        left[0] = ((MoveRule)reach.get(ann.getPosition())).getMoveLeft();
                    }
                    if (!DialogRobot.press(dialog,"OK")) DialogRobot.press(dialog,"Okay");
                }
            });
        }
        CheatTest.key(controller,KeyEvent.VK_C);
        return left[0];
    }

    /** The least move left on any land in a search's reach. */
    private float leastOnLand(Hashtable reach) {
        float least = Float.MAX_VALUE;
        Iterator i = reach.keySet().iterator();
        while (i.hasNext()) {
            HexMapPoint pos = (HexMapPoint)i.next();
            if (controller.getMap().getHex(pos)!=null) least = Math.min(least,((MoveRule)reach.get(pos)).getMoveLeft());
        }
        return least;
    }

    /** The first space the description finds. */
    static HexMapPoint spot(GameController controller,String where) {
        return HexFinder.getChosenHexPositions(controller.getMap(),where)[0];
    }

    /** A free land space next to pos, whose name matches, that a step can cross to. */
    static HexMapPoint neighbour(GameController controller,HexMapPoint pos,String name) {
        GameMap map = controller.getMap();
        HexMapPoint[] adj = pos.getAdjacentPoints();
        for (int d=0;d<adj.length;d++) {
            Hex hex = map.getHex(adj[d]);
            if (hex!=null && hex.getName().matches(name) && map.accessibleConnection(adj[d],pos) && !map.hasTokens(adj[d])) {
                return adj[d];
            }
        }
        throw new IllegalStateException("no "+name+" next to "+pos);
    }

    static void put(final Player player,final HexMapPoint pos) throws Exception {
        run(new Runnable() {
            public void run() {
                player.setCurrentPosition(pos);
            }
        });
    }

    /** Rolls with the given dice (and the rolls after them), steps onto target if any, ends the move. */
    static void move(GameController controller,int[] rolls,HexMapPoint target) throws Exception {
        CheatTest.fixRolls(rolls);
        CheatTest.key(controller,KeyEvent.VK_R);
        if (target!=null) {
            int d = controller.getCurrentPlayer().getPosition().directionOf(target);
            CheatTest.key(controller,KeyEvent.getExtendedKeyCodeForChar(KEYS.charAt(d)));
            assertEquals(target,controller.getCurrentPlayer().getPosition());
        }
        CheatTest.key(controller,KeyEvent.VK_ENTER);
    }

    private float cost(HexMapPoint from,HexMapPoint to) {
        return ann.moveCost(from,to,null,false,false);
    }

    /**
     * Answers as a player: the first task of a task chooser; in a hex chooser, as soon as it shows
     * its choices, the first highlighted space without tokens whose name matches, kept in
     * chosen[0]; otherwise OK, Okay or Knowledge.
     */
    static DialogRobot.Answer play(final GameController controller,final String name,final HexMapPoint[] chosen) {
        return new DialogRobot.Answer() {
            public void answer(final Dialog dialog) {
                if (dialog instanceof TaskChooser) {
                    ((JTable)DialogRobot.find(dialog,JTable.class)).setRowSelectionInterval(0,0);
                    DialogRobot.press(dialog,"Okay");
                } else if (!(dialog instanceof HexMapPointChooser)) {
                    if (!DialogRobot.press(dialog,"OK") && !DialogRobot.press(dialog,"Okay")) DialogRobot.press(dialog,"Knowledge");
                } else {
                    Timer timer = new Timer(300,new ActionListener() {
                        public void actionPerformed(ActionEvent ev) {
                            GameMap map = controller.getMap();
                            for (int y=0;y<800;y+=3) {
                                for (int x=0;x<800;x+=3) {
                                    HexMapPoint pos = map.getHexMapPointForPoint(new Point(x,y),0.26);
                                    if (pos!=null && map.isSelected(pos) && !map.hasTokens(pos)
                                            && map.getHex(pos)!=null && map.getHex(pos).getName().matches(name)) {
                                        chosen[0] = pos;
                                        ((HexMapPointChooser)dialog).clickChoose(new Point(x,y));
                                        return;
                                    }
                                }
                            }
                            ((Timer)ev.getSource()).restart();
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        };
    }

    static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }
}
