/*
 * Wraps one game-data object as an event card: init reads its attributes once into fields, and the
 * rest of the class answers queries from those fields. affectPlayer applies the card to a player.
 * It can change points and turns, hand over an animal, set a visit requirement, transport the
 * player, force task completion, have another player move them, and let them pick the next tile to
 * fall. The card's lifetime rests on three counters: remaining days, remaining uses and an
 * outstanding visit list. ageOneDay, ageOneUse, visited and forceExpire change them, and
 * hasExpired tests all three together. Only duration and uses pass through captureState and
 * restoreState; the visit list is rebuilt only by affectPlayer.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.wizards.animal.Animal;
import com.dalvenor.game.wizards.animal.EvilSpirit;
import com.dalvenor.game.wizards.animal.WingedHorse;
import com.dalvenor.game.wizards.encounter.TeleportTrapEncounter;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.MoveRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class EventCard extends Card {
    /**
     * These are codes, not amounts; MOVE_PLUS_4 is 3, and EventTableModel.modifyMove turns each
     * code into arithmetic. MOVE_NOT marks a card with no movement attribute at all.
     */
    public static final int MOVE_NOT = -1;
    public static final int MOVE_ZERO = 0;
    public static final int MOVE_PLUS_1 = 1;
    public static final int MOVE_PLUS_2 = 2;
    public static final int MOVE_PLUS_4 = 3;
    public static final int MOVE_MINUS_2 = 4;
    public static final int MOVE_TIMES_2 = 5;
    public static final int MOVE_WATER = 6;
    public static final int MOVE_LIKE_UNICORN = 7;

    /**
     * Which neighbouring player picks the new position in affectPlayer; init maps "left" to NEXT
     * and any other value to PREV.
     */
    public static final int PLAYER_MOVE_NONE = 0;
    public static final int PLAYER_MOVE_PREV = 1;
    public static final int PLAYER_MOVE_NEXT = 2;

    /**
     * Attribute keys read from the "this" block; the "keep" value is the type icon, and its
     * presence alone makes the card a keeper.
     */
    public static final String TYPE_ICON = "keep";
    public static final String SUMMARY = "summary";
    public static final String TEXT = "text";
    public static final String DURATION = "duration";
    public static final String USES = "uses";
    public static final String MOVEMENT = "movement";
    public static final String WOODS_SWIFTNESS = "woods_swiftness";
    public static final String MOUNTAIN_SWIFTNESS = "mountain_swiftness";
    

    private GameObject gameObject;
    private String typeIcon;
    private String summary;
    private String text;
    private int cardNumber;

    /**
     * -1 means the attribute was absent.
     */
    private int uses = -1;
    /**
     * Same absent marker as uses; when present, init stores the attribute plus one, so a duration
     * of 3 is kept as 4 and reaches 0 after four ageOneDay calls.
     */
    private int duration = -1;
    /**
     * Stays MOVE_NOT unless the movement attribute exists, which is what isMovement tests.
     */
    private int movementMod = MOVE_NOT;

    private int playerMover = PLAYER_MOVE_NONE;
    private int playerMoveAmount = 0;

    private boolean woodsSwiftness = false;
    private boolean mountainSwiftness = false;

    private Animal animal = null;

    /**
     * Positions the player must still visit before the card can expire; null means no outstanding
     * requirement. affectPlayer fills it, and visited or forceExpire clear it.
     */
    private Collection visit = null;

    private boolean noSteal = false;
    private boolean escapeTraps = false;

    private boolean optional = false;
    private boolean noTasks = false;
    private boolean starcrestEntry = false;
    
    private boolean transports = false;

    private boolean goodCommonTowns = false;
    private boolean normalWater = false;
    
    private boolean chooseEvilTile = false;
    
    /**
     * How many tasks affectPlayer makes the player finish automatically; 0 when the attribute is
     * missing, because getInt returns 0 then.
     */
    private int tasksToFinish;

    public EventCard( GameObject obj ) {
        gameObject = obj;
        init();
    }

    /**
     * Saves only the two counters that change during play; everything else is read again from the
     * card's own object by init.
     */
    public void captureState( GameObject obj ) {
        obj.setThisAttribute("duration",duration);
        obj.setThisAttribute("uses",uses);
    }

    public void restoreState( GameObject obj ) {
        duration = obj.getThisInt("duration");
        uses = obj.getThisInt("uses");
    }

    @Override
    public String getUniqueKey() {
        // For card 12 the key is "E12"; EventTableModel saves this key and restores the card by
        // fetching it from the event deck.
        return "E"+cardNumber;
    }

    @Override
    public String getCardType() {
        return "Event Card";
    }

    /**
     * Runs once from the constructor, so later changes to the game object are not seen, apart from
     * duration and uses through restoreState.
     */
    private void init() {
        typeIcon = gameObject.getAttribute("this",TYPE_ICON);
        summary = gameObject.getAttribute("this",SUMMARY);
        text = gameObject.getAttribute("this",TEXT);
        cardNumber = getInt("eventcard");
        tasksToFinish = getInt("finish_tasks");

        String val = gameObject.getAttribute("this", DURATION);
        if (val != null) {
            // Integer.valueOf throws NumberFormatException if the attribute is not a plain
            // integer.
            duration = Integer.valueOf(val).intValue() + 1;
        }

        val = gameObject.getAttribute("this", USES);
        if (val != null) {
            uses = Integer.valueOf(val).intValue();
        }

        // Both swiftness flags and the animal are read only inside this branch, so on a card
        // without a movement attribute they stay false and null.
        if (gameObject.hasAttribute("this", MOVEMENT)) {
            String movement = gameObject.getAttribute("this",MOVEMENT);
            if (movement.equals("1")) {
                movementMod = MOVE_PLUS_1;
            } else if (movement.equals("2")) {
                movementMod = MOVE_PLUS_2;
            } else if (movement.equals("4")) {
                movementMod = MOVE_PLUS_4;
            } else if (movement.equals("-2")) {
                movementMod = MOVE_MINUS_2;
            } else if (movement.equals("x2")) {
                movementMod = MOVE_TIMES_2;
            } else if (movement.equals("water")) {
                movementMod = MOVE_WATER;
            } else if (movement.equals("unicorn")) {
                movementMod = MOVE_LIKE_UNICORN;
            } else {
                // Any other value becomes MOVE_ZERO. It still counts as a movement card.
                movementMod = MOVE_ZERO;
            }

            woodsSwiftness = gameObject.hasAttribute("this", WOODS_SWIFTNESS);
            mountainSwiftness = gameObject.hasAttribute("this", MOUNTAIN_SWIFTNESS);

            String animalID = gameObject.getAttribute("this", "animal");
            // Only the WINGEDHORSE id yields an animal. It receives the already adjusted duration,
            // which is -1 when the card has none.
            if ((animalID != null)&&(animalID.equals("WINGEDHORSE"))) {
                animal = new WingedHorse();
                animal.setTurnsLeft(duration);
            }
        }

        if (gameObject.hasAttribute("this","player_move") ) {
            String pm = gameObject.getAttribute("this","player_move");
            if ( pm.equals("left") ) {
                playerMover = EventCard.PLAYER_MOVE_NEXT;
            } else {
                playerMover = EventCard.PLAYER_MOVE_PREV;
            }
            // Distance handed to getFindHash when the player is moved; 0 when the attribute is
            // missing.
            playerMoveAmount = getInt("player_move_amount");
        }

        // Each flag is set by the attribute's presence; its value is ignored.
        noSteal = gameObject.hasAttribute("this", "no_steal");
        escapeTraps = gameObject.hasAttribute("this", "escape_traps");
        optional = gameObject.hasAttribute("this", "optional");
        noTasks = gameObject.hasAttribute("this", "no_tasks");
        starcrestEntry = gameObject.hasAttribute("this", "starcrest_entry");
        transports = gameObject.hasAttribute("this", "transport");
        goodCommonTowns = gameObject.hasAttribute("this", "good_common_towns");
        normalWater = gameObject.hasAttribute("this", "normal_water");
        chooseEvilTile = gameObject.hasAttribute("this", "choose_evil_tile");
    }

    /**
     * Returns the title of this event card
     */
    @Override
    public String getTitle() {
        return "Event Card "+cardNumber;
    }

    /**
     * Returns this card's number
     */
    @Override
    public int getNumber() {
        return cardNumber;
    }

    /**
     * Is this card a keeper?
     */
    public boolean isKeeper() {
        return typeIcon != null;
    }

    /**
     * Is this card a movement card?
     */
    public boolean isMovement() {
        return movementMod != MOVE_NOT;
    }

    /**
     * What is the amount for movement for this card?
     */
    public int getMovementMod() {
        // Callers must check isMovement first; EventTableModel only calls this on a card that
        // getMovementCard found, so it never reaches the throw.
        if (movementMod == MOVE_NOT) {
            throw new IllegalStateException("This is not a movement event!");
        }

        return movementMod;
    }

    /**
     * Does this card have Woods Swiftness
     */
    public boolean hasWoodsSwiftness() {
        return woodsSwiftness;
    }

    /**
     * Does this card have Mountain Swiftness
     */
    public boolean hasMountainSwiftness() {
        return mountainSwiftness;
    }

    /**
     * Dose this card have No Steal?
     */
    public boolean hasNoSteal() {
        return noSteal;
    }

    /**
     * Does this card let the player escape trap encounters
     */
    public boolean hasEscapeTraps() {
        return escapeTraps;
    }

   public boolean cannotGetTasks() {
        return noTasks;
   }

   public boolean hasStarcrestEntry() {
       return starcrestEntry;
   }

   public boolean hasGoodCommonTowns() {
       return goodCommonTowns;
   }
   public boolean hasNormalWater() {
       return normalWater;
   }

   public boolean isOptional() {
       return optional;
   }

    /**
     * Get the number of uses left on this card
     */
    public int getUses() {
        return uses;
    }

    /**
     * Event family has visited the position, so could expire
     */
    public void visited( HexMapPoint pos ) {
        // A match clears the requirement and sets visit to null, so the message appears once and
        // hasExpired can now succeed.
        if (visit != null) {
            if (visit.contains(pos)) {
                displayMessage("You have satisfied the requirement for "+this.getTitle());
                visit = null;
            }
        }
    }

    public void ageOneDay() {
        // No floor: a card without a duration starts at -1 and only grows more negative, which
        // hasExpired treats the same as 0.
        duration--;
    }

    public void ageOneUse() {
        // Stops at 0, and the absent marker -1 is left as is.
        if (uses > 0) {
            uses--;
        }
    }

    public int getDaysLeft() {
        return duration;
    }

    /**
     * Zeroing all three counters makes hasExpired true, so the call shows the expiry message; its
     * result is not used here.
     */
    public void forceExpire() {
        duration = 0;
        uses = 0;
        visit = null;
        hasExpired();
    }

    public boolean hasExpired() {
        // All three must hold: duration 0 with 2 uses left is not expired. A card with neither
        // attribute (both -1) and no visit list expires on its first check, and the message
        // appears on every call that returns true.
        boolean expired = ((duration <= 0)&&(uses <= 0)&&(visit == null));
        if (expired) {
            displayMessage(getTitle()+" has expired.");
        }
        return expired;
    }

    public String getTypeIconName() {
        return typeIcon;
    }

    public String getSummary() {
        return summary;
    }

    private String createHtmlText() {
        StringBuffer sb = new StringBuffer();
        sb.append("<html><body><table width=\"100%\">");
        sb.append("<tr><td align=\"center\" bgcolor=\"#ff99ff\">");
        sb.append("EVENT CARD");
        sb.append("</td></tr>");
        sb.append("<tr><td>");
        sb.append(text);
        sb.append("</td></tr>");

        // The note appears only for an optional transport that still has uses, the case
        // affectPlayer skips.
        if (hasOptionalTransport() && (uses > 0)) {
            sb.append("<tr><td align=\"center\"><font color=\"#ff0000\">");
            sb.append("NOTE:  You can access the transport later by double-clicking this card in the Event table.");
            sb.append("</td></tr>");
        }

        sb.append("</table></body></html>");

        return sb.toString();
    }

    @Override
    public String getHtmlText() {
        return createHtmlText();
    }

    /**
     * A missing attribute and a stored 0 both give 0.
     */
    public int getInt( String key ) {
        return getInt("this",key);
    }
    public int getInt( String blockName,String key ) {
        int n = 0;
        Integer i = gameObject.getInteger(blockName,key);
        if (i != null) {
            n = i.intValue();
        }
        return n;
    }
    public String getString( String key ) {
        return gameObject.getAttribute("this",key);
    }
    public boolean getBoolean( String key ) {
        // True whenever the attribute exists, whatever its value.
        return (gameObject.getAttribute("this",key) != null);
    }

    public void affectPlayer( Player player ) {
        // Point changes need canGetPoints, but the turn changes below always apply. Each pair is
        // [die roll, amount]: "Dx2" with a roll of 4 gives [4,8], and a fixed "3" gives [0,3].
        if (player.canGetPoints()) {
            int[] r = playerAttributeChange(player,"knowledge");
            if (r != null) player.addKnowledge(r[0],r[1]);
            r = playerAttributeChange(player,"power");
            if (r != null) player.addPower(r[0],r[1]);
            r = playerAttributeChange(player,"perception");
            if (r != null) player.addPerception(r[0],r[1]);

            r = playerAttributeChange(player,"any_points");
            if (r != null) player.addPoints(r[0],r[1]);
        }
        int[] r = playerAttributeChange(player,"extra_turns");
        if (r != null) player.addTurns(r[0],r[1]);
        r = playerAttributeChange(player,"lose_turns");
        // The amount is negated, so "2" becomes addTurns(roll,-2).
        if (r != null) player.addTurns(r[0],-r[1]);

        if (animal != null) {
            player.setAnimal(animal);
        }

        String val = gameObject.getAttribute("this","visit");
        if (val != null) {
            // Replaces any earlier list with the positions the "visit" attribute selects on the
            // map.
            visit = new ArrayList(Arrays.asList(HexFinder.getChosenHexPositions(player.getController().getMap(),val)));
        }
        
        // Only cards with no uses (0 or absent) transport at once; a card with uses left is
        // reached through doTransport from the Event table, as the HTML note says.
        if (transports && uses <= 0) {
            doTransport(player);
        }
        
        if (tasksToFinish > 0) {
            // Each pass shows the chooser only if a task is available, so fewer than tasksToFinish
            // tasks may be finished.
            for (int i=0;i<tasksToFinish;i++) {
                TaskChooser chooser = new TaskChooser("Select task to be completed",player,true);
                if (chooser.areTasksToChoose()) {
                    chooser.setVisible(true);
                    TaskCard task = chooser.getSelectedTask();
                    task.autoFinishTask(player);
                }
            }

        }

        if (playerMover != PLAYER_MOVE_NONE) {
            // Maps each position reachable from the player's position within playerMoveAmount to
            // its MoveRule.
            Hashtable findHash = player.getFindHash(player.getPosition(),playerMoveAmount,new EvilSpirit());
            HexMapPoint movedPos = null;
            // With one player there is no other player to choose, so a random position at the full
            // distance is used, or any reachable one when no land lies that far.
            if (player.getController().getNumberOfPlayers() == 1) {
                ArrayList found = new ArrayList();
                Iterator i = findHash.keySet().iterator();
                while (i.hasNext()) {
                    HexMapPoint pos = (HexMapPoint)i.next();
                    MoveRule rule = (MoveRule)findHash.get(pos);
                    // Zero move left means the position uses the whole move amount.
                    if (rule.getMoveLeft() == 0.0f) {
                        found.add(pos);
                    }
                }
                HexPointFilter filter = new HexPointFilter();
                filter.setInclude(found);

                movedPos = HexFinder.getChosenHexPosition(player.getController().getMap(),"RANDOM",filter);
                if (movedPos == null) {
                    filter.setInclude(findHash.keySet());
                    movedPos = HexFinder.getChosenHexPosition(player.getController().getMap(),"RANDOM",filter);
                }
            } else {
                // In a multi-player game the neighbour chooses freely among every reachable
                // position.
                Player mover = playerMover==PLAYER_MOVE_NEXT?player.getController().getNextPlayer():player.getController().getPrevPlayer();
                mover.displayMessage(mover.getPlayerName()+" will move "+player.getPlayerName()+" to a new location.");
                HexMapPointChooser chooser = new HexMapPointChooser(mover.getPlayerName()+" will move "+player.getPlayerName()+" to a new location.",player.getController().getMap(),findHash.keySet());
                chooser.setVisible(true);
                movedPos = chooser.getChoice();

            }
            // After being moved, the player meets whatever is at the new position, and their turn
            // ends. A card met at the end of a move finds the turn already ending, and doEndTurn
            // passes it on.
            boolean turnEnding = player.getCurrentAction() == Player.TURN_FINISHED;
            player.setCurrentPosition(movedPos);
            player.getController().getMap().centerOnPosition(movedPos);
            player.displayMessage("You have been moved!");
            player.encounterCurrentPosition(false,true);
            if (!turnEnding) player.endPlayerTurn();
        }

        if (chooseEvilTile) {
            // Searches tiles in order: with the ignore-type game rule set, every active tile;
            // otherwise, or if that finds none, the first non-empty group of COMMON, then ELVEN,
            // then MAGIC tiles.
            Tile[] chooseTiles = new Tile[0];
            if (player.getController().getGameRule("GameSetupChooser.ignoreTileTypeWhenFlip")) {
                 chooseTiles = player.getController().getMap().getAllActiveTiles();
            }
            if (chooseTiles.length == 0) {
                chooseTiles = player.getController().getMap().getAllActiveTiles("COMMON");
            }
            if (chooseTiles.length == 0) {
                chooseTiles = player.getController().getMap().getAllActiveTiles("ELVEN");
            }
            if (chooseTiles.length == 0) {
                chooseTiles = player.getController().getMap().getAllActiveTiles("MAGIC");
            }
            if (chooseTiles.length > 0) {
                ArrayList tileChoicePos = new ArrayList();
                for (int i=0;i<chooseTiles.length;i++) {
                    tileChoicePos.addAll(chooseTiles[i].getCurrentPositions());
                }
                HexPointFilter filter = new HexPointFilter();
                filter.setInclude(tileChoicePos);
                HexMapPoint pos = HexFinder.getChosenHexPosition("Select a tile to be the next to fall to Evil",player.getController().getMap(),
                                                             "ANY LAND",filter);
                // The chosen hex is mapped back to its tile, which the map marks as the next to
                // fall.
                Tile tile = player.getController().getMap().getTileAt(pos);
                player.getController().getMap().setNextTileToFall(tile);
            } else {
                player.displayMessage("This should be impossible.  If there are no active tiles, the game should be over...\nIf you see this message, let me know at support@games.example, as this is likely a bug.\nReference \"chooseEvilTile\"");
            }
        }
    }
    
    public boolean hasOptionalTransport() {
        // Both flags are needed; a transport card without optional is not offered through the
        // table.
        return transports && optional;
    }
    
    public void doTransport(Player player) {
        String transportName = gameObject.getAttribute("this","transport_name");
        // Closing the dialog returns -1 and counts as no.
        int ret = JOptionPane.YES_OPTION;
        // Without uses left and without optional, ret stays YES and the transport happens with no
        // prompt.
        if ((uses > 0)||(optional)) {
            ret = JOptionPane.showConfirmDialog(null,
                                                "Do you wish to be transported to "+transportName+"?",
                                                "Event Transport",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE);
        }
        if (ret == JOptionPane.YES_OPTION) {
            HexPointFilter filter = new HexPointFilter();
            String transportExclude = gameObject.getAttribute("this","transport_exclude");
            if (transportExclude != null) {
                // Positions the transport_exclude attribute selects are barred from the teleport
                // destination.
                HexMapPoint[] exclude = HexFinder.getChosenHexPositions(player.getController().getMap(),transportExclude);
                filter.setExclude(Arrays.asList(exclude));
            }

            String transport = gameObject.getAttribute("this","transport");
            TeleportTrapEncounter tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_TRAP,transport,filter,transportName,getHtmlText());
            tt.encounterPlayer(player);
            // Uses are spent only on a yes; this does nothing when uses is already 0 or absent.
            ageOneUse();
        }
    }

    /**
     * Returns null when the attribute is missing, and every caller in affectPlayer then skips that
     * change.
     */
    private int[] playerAttributeChange(Player player,String key) {
        int[] res = new int[2];
        String att = gameObject.getAttribute("this",key);
        if (att != null) {
            res[0] = getDieRoll(att);
            res[1] = convertCode(res[0],player,att);

            return res;
        }
        return null;
    }

    private int getDieRoll( String code ) {
        // A roll is made only for codes containing "D"; a number or "F" gives 0.
        if (code.indexOf("D") >= 0) {
            return RandomNumber.getDieRoll();
        }
        return 0;
    }

    // Try and convert the code to an int (which may be an actual number, or "D", "Dx2", or "F")
    private int convertCode( int dieRoll,Player player,String code ) {
        if (code.equals("D")) {
            return dieRoll;
        } else if (code.equals("Dx2")) {
            return dieRoll * 2;
        } else if (code.equals("F")) {
            return player.getController().getDaysUntilFortnightEnds();
        } else {
            // Any other text is taken as a plain integer, and Integer.valueOf throws
            // NumberFormatException if it is not one.
            return Integer.valueOf(code).intValue();
        }
    }

}
