/*
 * Exercises tasks in a running game through DialogRobot, CheatTest and the static EncounterTest
 * helpers. Each test calls start, which builds a game for the given names, issues the _random_off
 * and _guild_wizard cheats and puts Ann on a COMMONPLAINS spot. Dialog answers and dice rolls are
 * queued before the move, key press or cheat that triggers them. The tests then assert on task
 * state, marker labels and positions, controller counters and the texts the robot saw.
 * EncounterTest.settle runs before each start and after each teardown. Small helpers run a town
 * encounter, drop the tile under a marker and look up tasks and markers by index.
 */
package com.dalvenor.game.wizards;

import static com.dalvenor.game.wizards.EncounterTest.LAND;
import static com.dalvenor.game.wizards.EncounterTest.move;
import static com.dalvenor.game.wizards.EncounterTest.neighbour;
import static com.dalvenor.game.wizards.EncounterTest.play;
import static com.dalvenor.game.wizards.EncounterTest.put;
import static com.dalvenor.game.wizards.EncounterTest.run;
import static com.dalvenor.game.wizards.EncounterTest.spot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvenor.game.wizards.encounter.CommonTownEncounter;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Test;

/**
 * Tasks: given, marked on the map, picked up at the end of a move, completed, finished or traded
 * through the task chooser, and failed.
 */
public class TaskTest {

    private DialogRobot robot;
    private GameController controller;
    private GameMap map;
    private Player ann;

    private void start(String[] names) throws Exception {
        // Settles before the robot starts and again after it closes, so no leftover activity
        // reaches the next test.
        EncounterTest.settle();
        robot = DialogRobot.start();
        controller = CheatTest.startGame(robot,14,false,names);
        map = controller.getMap();
        ann = controller.getCurrentPlayer();
        CheatTest.cheat(robot,controller,"_random_off");
        CheatTest.cheat(robot,controller,"_guild_wizard");
        // Every test starts from a COMMONPLAINS spot; later moves and neighbour lookups depend on
        // her position.
        put(ann,spot(controller,"COMMONPLAINS"));
    }

    @After
    public void tearDown() throws Exception {
        CheatTest.close(robot);
        EncounterTest.settle();
    }

    @Test
    public void markersAreLabelledOnTheMapAndPickedUpAtTheEndOfAMove() throws Exception {
        start(new String[] {"Ann"});
        CheatTest.cheat(robot,controller,"_task","9");
        assertTrue(robot.saw("Task Card 9"));
        TaskCard task = task(ann,0);
        TaskMarker axe = marker(task,0);
        TaskMarker woods = marker(task,1);
        assertEquals("A1",axe.getLabel());
        assertEquals("A2",woods.getLabel());
        assertTrue(map.isOnMap(axe) && map.isOnMap(woods));
        assertEquals("A1,A2",task.getMarkerString());

        // She is placed on a land hex next to the axe marker and moved onto it with rolls 4 and 3.
        put(ann,neighbour(controller,axe.getPosition(),LAND));
        move(controller,new int[] {4,3},axe.getPosition());
        assertTrue(robot.saw("Do you want to pick up A1(Axe) now?"));
        assertTrue(task.isStarted());
        assertFalse(map.isOnMap(axe));
        put(ann,woods.getPosition());
        // Standing on the second marker, the move picks it up as well, completing the task for 1
        // knowledge, 1 power and 1 on the controller's task marker.
        move(controller,new int[] {4,3},null);
        assertTrue(task.isCompleted());
        assertEquals("Completed",task.getMarkerString());
        assertEquals(1,ann.getKnowledge());
        assertEquals(1,ann.getPower());
        assertEquals(1,controller.taskMarker.getValue());
    }

    @Test
    public void markersArePickedUpInTheirOrderAndOnlyWhenTheAnswerIsYes() throws Exception {
        start(new String[] {"Ann"});
        CheatTest.cheat(robot,controller,"_task","9");
        TaskCard task = task(ann,0);
        put(ann,marker(task,1).getPosition());
        // Ending a move on A2 first does not offer it, because A1 has not been picked up.
        move(controller,new int[] {4,3},null);
        assertFalse(robot.saw("pick up A2"));
        // The No is queued before she reaches A1, so the pick-up question is declined and both
        // markers stay on the map.
        robot.queuePress("No");
        put(ann,marker(task,0).getPosition());
        // the town's folk then roll 6 and 6
        move(controller,new int[] {4,3,6,6},null);
        assertTrue(robot.saw("Do you want to pick up A1(Axe) now?"));
        assertTrue(robot.saw("Lodging - No effect"));
        assertTrue(task.isNotStarted());
        assertTrue(map.isOnMap(marker(task,0)) && map.isOnMap(marker(task,1)));
    }

    @Test
    public void aCardFinishesTheChosenTaskAndEveryThirdTaskThwartsEvil() throws Exception {
        start(new String[] {"Ann"});
        CheatTest.cheat(robot,controller,"_task","5");
        TaskCard task = task(ann,0);
        HexMapPoint[] chosen = new HexMapPoint[1];
        // Answers are queued before the C key is sent: the two typed texts and six play answers,
        // where chosen[0] receives the hex that is picked.
        robot.queueType("_event");
        robot.queueType("12");
        for (int n=0;n<6;n++) {
            robot.queue(play(controller,".*",chosen));
        }
        CheatTest.key(controller,KeyEvent.VK_C);
        assertTrue(robot.saw("Select task to be completed"));
        assertTrue(task.isCompleted());
        assertSame(map.getTileAt(chosen[0]),map.getNextTilesToFall()[0]);
        // The count is 1 after this card. Two more increments make 3, which brings the thwart
        // message, resets the count to 0 and sets thwart to 1.
        assertEquals(1,controller.taskMarker.getValue());
        run(new Runnable() {
            public void run() {
                controller.incrementTaskCompleteCount();
                controller.incrementTaskCompleteCount();
            }
        });
        assertTrue(robot.saw("Evil has been thwarted!"));
        assertEquals(0,controller.taskMarker.getValue());
        assertEquals(1,controller.thwart);
    }

    @Test
    public void theHighestRankingPlayerTradesOptionalTasksAtAMeeting() throws Exception {
        start(new String[] {"Ann","Bob"});
        // Ann is given guild level 2 and two tasks, then ends her move so that Bob becomes the
        // current player.
        CheatTest.cheat(robot,controller,"_guild_level","2");
        CheatTest.cheat(robot,controller,"_task","9");
        CheatTest.cheat(robot,controller,"_task","5");
        move(controller,new int[] {4,3},null);
        Player bob = controller.getCurrentPlayer();
        CheatTest.cheat(robot,controller,"_guild_wizard");
        // Bob is put on Ann's hex, so his move ends in a meeting with her.
        put(bob,ann.getPosition());
        for (int n=0;n<4;n++) {
            robot.queue(play(controller,".*",new HexMapPoint[1]));
        }
        // the meeting rolls 5 and 5; a lower rank takes two tasks
        move(controller,new int[] {4,3,5,5},null);
        assertTrue(robot.saw("Select task to be traded"));
        assertEquals(0,ann.getTasks().size());
        assertEquals(2,bob.getTasks().size());
        // The traded task's marker now belongs to Bob and keeps its label A1.
        assertSame(bob,marker(task(bob,0),0).getOwningPlayer());
        assertEquals("A1",marker(task(bob,0),0).getLabel());
    }

    @Test
    public void aChosenMarkerIsPlacedAndTasksFailWhenMagicIsStolenOrTheirLandFalls() throws Exception {
        start(new String[] {"Ann"});
        HexMapPoint[] chosen = new HexMapPoint[1];
        // Typed into the prompt that the C key opens, after which the play answer chooses where
        // marker 1 goes.
        robot.queueType("_task");
        robot.queueType("1");
        robot.queue(play(controller,".*",chosen));
        CheatTest.key(controller,KeyEvent.VK_C);
        TaskCard key = task(ann,0);
        assertEquals(chosen[0],marker(key,1).getPosition());
        put(ann,marker(key,0).getPosition());
        move(controller,new int[] {4,3},null);
        // Once marker 0 is picked up, the magic tab is enabled.
        assertTrue(((JTabbedPane)DialogRobot.find(ann.getPlayerPanel(),JTabbedPane.class)).isEnabledAt(Player.MAGIC_TAB));
        CheatTest.cheat(robot,controller,"_mugged");
        assertTrue(key.isImpossible());
        assertTrue(hasDemon(marker(key,1).getPosition()) && hasDemon(marker(key,2).getPosition()));

        // a marker lost with its land ends the task, unless it is one of EVERY kind
        put(ann,spot(controller,"STONE1"));
        // Added after the first task, so the new tasks are at indexes 1 and 2.
        CheatTest.cheat(robot,controller,"_task","5");
        CheatTest.cheat(robot,controller,"_task","9");
        TaskCard towers = task(ann,1);
        TaskCard axe = task(ann,2);
        // Losing the first towers marker leaves the task possible with two markers, while losing
        // the axe marker makes that task impossible.
        fall(marker(towers,0));
        assertFalse(towers.isImpossible());
        assertEquals(2,towers.getTaskMarkers().size());
        fall(marker(axe,0));
        assertTrue(axe.isImpossible());
    }

    @Test
    public void tasksAreGivenToOrderMembersWithoutACardAgainstThem() throws Exception {
        start(new String[] {"Ann","Bob"});
        move(controller,new int[] {4,3},null);
        final Player bob = controller.getCurrentPlayer();
        // Bob is refused a task in town before any cheat is applied to him.
        town(bob);
        assertTrue(robot.saw("You cannot accept a task from the Common Folk at this time."));
        // the ninth card of the deck is drawn
        CheatTest.fixRolls(new int[] {9});
        town(ann);
        assertTrue(robot.saw("The Common Folk have given you a task."));
        assertEquals(9,task(ann,0).getNumber());
        CheatTest.cheat(robot,controller,"_guild_wizard");
        CheatTest.cheat(robot,controller,"_event","9");
        // After the guild wizard cheat and event 9, Bob is refused again, this time because of the
        // event card.
        town(bob);
        assertTrue(robot.saw("An event card prevents you from receiving a task at this time."));
        assertEquals(0,bob.getTasks().size());
    }

    private void town(final Player player) throws Exception {
        run(new Runnable() {
            public void run() {
                // Runs through EncounterTest.run rather than directly on the test thread.
                new CommonTownEncounter("CommonTown1").affectPlayer(player,4);
            }
        });
    }

    private void fall(TaskMarker marker) throws Exception {
        // The tile under the marker is set to fall next, and the _flip cheat then makes it fall.
        map.setNextTileToFall(map.getTileAt(marker.getPosition()));
        CheatTest.cheat(robot,controller,"_flip");
    }

    private boolean hasDemon(HexMapPoint pos) {
        // True if any token at the position is a Demon.
        for (Iterator i=map.getTokens(pos).iterator();i.hasNext();) {
            if (i.next() instanceof Demon) {
                return true;
            }
        }
        return false;
    }

    private static TaskCard task(Player player,int n) {
        // Indexes into the player's task list as it stands; an index past the end throws.
        return (TaskCard)player.getTasks().get(n);
    }

    private static TaskMarker marker(TaskCard task,int n) {
        return (TaskMarker)task.getTaskMarkers().get(n);
    }
}
