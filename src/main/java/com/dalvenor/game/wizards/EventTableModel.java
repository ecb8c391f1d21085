/*
 * Swing table model that lists a player's held event cards, one row per card in insertion order.
 * It also answers the game's questions about which effects those cards grant. At most one movement
 * card is kept after addEvent, and the movement queries read it through getMovementCard. Ability
 * checks gather the matching cards and let useBest decide whether a use must be spent or the
 * player asked. ageEvents counts down days and expireEvents then removes expired cards and
 * discards them to the controller's event deck; captureState and restoreState save each card as
 * its own game object keyed by its unique key.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel {
    public static final String PLAYER_EVENT_CARD = "PlayerEventCard";
    public static final String CARD_KEY = "CardKey";
    private static final String[] columnNames = { "#"," ","Summary","D"};       // <number> <icon> [M-]<summary> <days left>
    /**
     * Column classes let JTable draw an icon in column 1 and right-aligned numbers in columns 0
     * and 3.
     */
    private static final Class[] columnClasses = { Integer.class,ImageIcon.class,String.class,Integer.class};

    private Player player;

    private ArrayList events = new ArrayList();

    public EventTableModel( Player player ) {
        this.player = player;
    }

    /**
     * One new object per card is created through go's game data, tagged with the owner's icon name
     * and the card key, then given the card's counters.
     */
    public void captureState( GameObject go,String ownerIconName ) {
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            GameObject eventGo = go.getGameData().createNewObject();
            eventGo.setName(PLAYER_EVENT_CARD);
            eventGo.setThisAttribute("ICON_NAME",ownerIconName);
            eventGo.setThisAttribute(CARD_KEY,event.getUniqueKey());
            event.captureState(eventGo);
        }
    }

    /**
     * Appends to the current list without clearing it, taking each card from the event deck by key
     * before restoring its counters.
     */
    public void restoreState( GameController controller,ArrayList eventCardObjects ) {
        Iterator i = eventCardObjects.iterator();
        while (i.hasNext()) {
            GameObject eventCardObject = (GameObject)i.next();
            String key = eventCardObject.getThisAttribute(CARD_KEY);
            EventCard event = (EventCard)controller.getEventDeck().fetchCardByUniqueKey(key);
            event.restoreState(eventCardObject);
            events.add(event);
        }
        fireTableDataChanged();
    }

    public EventCard addEvent( EventCard card ) {
        EventCard ret = null;

        // A new movement card replaces the old one, which is returned
        if (card.isMovement()) {
            Iterator i = events.iterator();
            while (i.hasNext()) {
                EventCard event = (EventCard)i.next();
                if (event.isMovement()) {
                    ret = event;
                }
            }
        }

        events.add(card);

        // The old card is removed after the new one is added, so the new card takes the last row.
        if (ret != null) events.remove(ret);

        fireTableDataChanged();

        // The replaced card, or null, is returned so the caller can dispose of it.
        return ret;
    }

    public EventCard getEventCardAt( int row ) {
        return (EventCard)events.get(row);
    }

    private EventCard getMovementCard() {
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            if (event.isMovement()) {
                return event;
            }
        }
        return null;
    }

    public void loseMovementEventCard( GameController controller ) {
        EventCard movementEvent = getMovementCard();

        if (movementEvent != null) {
            // Called for its expiry message before the card is removed and discarded.
            movementEvent.forceExpire();
            events.remove(movementEvent);
            fireTableDataChanged();
            controller.getEventDeck().discard(movementEvent);
        }
    }

    public void loseAllEventCards( GameController controller ) {
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            event.forceExpire();
            controller.getEventDeck().discard(event);
        }
        // Cards are discarded during the loop and the list is cleared once afterwards, so the
        // iterator is never disturbed.
        events.clear();
        fireTableDataChanged();
    }

    public int getEventMove() {
        EventCard movementEvent = getMovementCard();

        if (movementEvent != null) {
            return movementEvent.getMovementMod();
        }

        // With no movement card, MOVE_ZERO makes modifyMove return its argument unchanged.
        return EventCard.MOVE_ZERO;
    }

    /**
     * Base 3 becomes 4, 5 or 7 with the plus codes, 1 with MOVE_MINUS_2 and 6 with MOVE_TIMES_2;
     * base 1 minus 2 gives -1, since nothing floors the result. Water, unicorn and zero codes pass
     * the value through.
     */
    public int modifyMove( int val ) {
        int eventMove = getEventMove();
        switch(eventMove) {
            case EventCard.MOVE_PLUS_1 :        return val+1;
            case EventCard.MOVE_PLUS_2 :        return val+2;
            case EventCard.MOVE_PLUS_4 :        return val+4;
            case EventCard.MOVE_MINUS_2 :       return val-2;
            case EventCard.MOVE_TIMES_2:        return val*2;
            default:                            return val;
        }
    }

    /**
     * Only the single movement card's flags count here, and in the two water and mountain checks
     * below.
     */
    public boolean hasWoodsSwiftness() {
        EventCard movementEvent = getMovementCard();

        if (movementEvent != null) {
            return movementEvent.hasWoodsSwiftness();
        }

        return false;
    }

    public boolean hasMountainSwiftness() {
        EventCard movementEvent = getMovementCard();

        if (movementEvent != null) {
            return movementEvent.hasMountainSwiftness();
        }

        return false;
    }

    public boolean hasNormalWater() {
        EventCard movementEvent = getMovementCard();

        if (movementEvent != null) {
            return movementEvent.hasNormalWater();
        }

        return false;
    }


    /**
     * Every card with the flag is a candidate; useBest decides whether one is used.
     */
    public boolean hasGoodCommonTowns() {
        ArrayList possible = new ArrayList();
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            if (event.hasGoodCommonTowns()) {
                possible.add(event);
            }
        }

        return useBest(possible,"gain the Common Town's protection");
    }

    public boolean hasNoSteal() {
        ArrayList possible = new ArrayList();
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            if (event.hasNoSteal()) {
                possible.add(event);
            }
        }

        return useBest(possible,"avoid the theft");
    }

    public boolean hasEscapeTraps() {
        ArrayList possible = new ArrayList();
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            if (event.hasEscapeTraps()) {
                possible.add(event);
            }
        }
        return useBest(possible,"avoid the trap");
    }
    /**
     * Checks in order: any candidate without limited uses (0 or -1) grants the effect for free;
     * otherwise the first non-optional card spends a use; otherwise the player is asked. With
     * cards A (2 uses, optional) and B (uses -1), B grants the effect and nothing is spent.
     */
    private boolean useBest(Collection possible,String cardActionName) {
        if (possible.size() > 0) {
            // A card without limited uses applies freely
            Iterator i = possible.iterator();
            while (i.hasNext()) {
                EventCard event = (EventCard)i.next();
                if (event.getUses() <= 0) return true;
            }
            
            // Non-optional cards are used automatically.
            i = possible.iterator();
            while (i.hasNext()) {
                EventCard event = (EventCard)i.next();
                if (!event.isOptional()) {
                    event.ageOneUse();
                    return true;
                }
            }
            
            // Only Optional uses remain.  Ask player if they want to use one at all.
            int ret = JOptionPane.showConfirmDialog(null,
                                                "Do you want to use your event card to "+cardActionName+"?",
                                                "Optional Event Card",
                                                JOptionPane.YES_NO_OPTION);

            if (ret == JOptionPane.YES_OPTION) {
                // At this point every candidate is optional with uses left, so the first one
                // spends its use and is logged.
                EventCard event = (EventCard)possible.iterator().next();
                player.getController().addToLog(player.getPlayerName()+" uses Event Card #"+event.getNumber());
                event.ageOneUse();
                return true;
            }
        }
        return false;
    }

    public boolean cannotGetTasks() {
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            if (event.cannotGetTasks()) return true;
        }

        return false;
    }

    /**
     * Only reports the ability and spends nothing; useStarcrestEntry is the one that goes through
     * useBest.
     */
    public boolean hasStarcrestEntry() {
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            if (event.hasStarcrestEntry()) return true;
        }

        return false;
    }


    public boolean useStarcrestEntry() {
        ArrayList possible = new ArrayList();
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            if (event.hasStarcrestEntry()) {
                possible.add(event);
            }
        }

        return useBest(possible,"gain entry into StarCrest");
    }

    public void visited( HexMapPoint pos ) {
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            event.visited(pos);
        }
    }

    /**
     * Every card loses a day, even one without a duration; expireEvents must run afterwards to
     * remove cards that are done.
     */
    public void ageEvents() {
        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            event.ageOneDay();
        }
    }

    public void expireEvents( GameController controller ) {
        ArrayList expiredEvents = new ArrayList();

        Iterator i = events.iterator();
        while (i.hasNext()) {
            EventCard event = (EventCard)i.next();
            // Expired cards are collected first and removed together, so the list is not changed
            // while being iterated; hasExpired shows a message for each.
            if (event.hasExpired()) {
                expiredEvents.add(event);
            }
        }
        events.removeAll(expiredEvents);
        fireTableDataChanged();
        controller.getEventDeck().discard(expiredEvents);
    }

    public int getRowCount() { return events.size(); }
    public int getColumnCount() { return columnNames.length; }
    public String getColumnName(int index) { return columnNames[index]; }
    public Class getColumnClass(int index) { return columnClasses[index]; }

    public Object getValueAt(int row, int col) {
        // A row past the end returns null rather than throwing.
        if (row < events.size()) {
            EventCard event = (EventCard)events.get(row);

            switch (col) {
                case 0: return new Integer(event.getNumber());
                case 1: return ImageCache.getIcon(event.getTypeIconName());
                case 2: return (event.isMovement()?"M-":"") + event.getSummary();
                case 3: {
                    int daysLeft = event.getDaysLeft();
                    // Zero or negative days, including the -1 of a card with no duration, show an
                    // empty cell.
                    if (daysLeft > 0) {
                        return new Integer(daysLeft);
                    } else {
                        return null;
                    }
                 }
                default:
            }
        }

        return null;
    }

    /**
     * Narrows the number, icon and days columns to at most 20 pixels, leaving the rest of the
     * width to the summary.
     */
    public static void formatColumnWidths( JTable table ) {
        table.getColumnModel().getColumn(0).setMaxWidth(20);
        table.getColumnModel().getColumn(1).setMaxWidth(20);
        table.getColumnModel().getColumn(3).setMaxWidth(20);
    }
}
