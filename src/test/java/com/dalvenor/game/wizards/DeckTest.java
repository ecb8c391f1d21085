/*
 * Tests Deck with five numbered test cards keyed X0 to X4. One card is stolen, the rest are drawn
 * until drawCard gives null, and then cards are discarded, stolen again, tossed and shuffled back.
 * drawAll and keys reduce draws and card collections to sets of unique keys, so the checks ignore
 * order and repeats. The end checks that fetchCardByUniqueKey and getAllCards still reach every
 * card.
 */
package com.dalvenor.game.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.junit.Test;

public class DeckTest {

    /**
     * A minimal Card whose unique key is "X" followed by its number, so makeDeck(5) yields keys X0
     * to X4.
     */
    private static class TestCard extends Card {
        private int number;
        TestCard(int number) { this.number = number; }
        public String getUniqueKey() { return "X"+number; }
        public String getTitle() { return "Card "+number; }
        public String getCardType() { return "Test Card"; }
        public String getHtmlText() { return null; }
        public int getNumber() { return number; }
    }

    private static Deck makeDeck(int count) {
        Deck deck = new Deck("Test");
        for (int i=0;i<count;i++) {
            deck.addCard(new TestCard(i));
        }
        return deck;
    }

    /** Draws until the deck gives null, returning the keys drawn. */
    private static HashSet drawAll(Deck deck) {
        HashSet keys = new HashSet();
        Card card;
        // Stops at the first null, so a deck with nothing left to draw gives an empty set.
        while ((card = deck.drawCard())!=null) {
            keys.add(card.getUniqueKey());
        }
        return keys;
    }

    private static HashSet keys(Collection cards) {
        HashSet keys = new HashSet();
        for (Iterator i=cards.iterator();i.hasNext();) {
            keys.add(((Card)i.next()).getUniqueKey());
        }
        return keys;
    }

    private static HashSet set(String[] keys) {
        return new HashSet(Arrays.asList(keys));
    }

    @Test
    public void discardsComeBackOnlyOnShuffleAndTossedOrStolenCardsStayOut() {
        Deck deck = makeDeck(5);
        Card c0 = deck.fetchCardByUniqueKey("X0");
        Card c1 = deck.fetchCardByUniqueKey("X1");
        Card c2 = deck.fetchCardByUniqueKey("X2");
        Card c3 = deck.fetchCardByUniqueKey("X3");
        deck.stealCard(c0);
        assertEquals(set(new String[] {"X1","X2","X3","X4"}),keys(deck.getAvailableCards()));
        assertEquals(set(new String[] {"X1","X2","X3","X4"}),drawAll(deck));

        ArrayList returned = new ArrayList();
        returned.add(c1);
        returned.add(c2);
        returned.add(c3);
        deck.discard(returned);
        // c1 is discarded a second time and is the only one of the three that the shuffle later
        // brings back.
        deck.discard(c1);
        deck.stealCard(c3);
        // c2 is tossed after its discard, and discarding it again does not bring it back.
        deck.toss(c2);
        deck.discard(c2);
        // Discards stay out of the draw pile until shuffle is called.
        assertNull(deck.drawCard());
        deck.shuffle();
        assertEquals(set(new String[] {"X1"}),drawAll(deck));

        // every card is still known, wherever it is
        assertSame(c2,deck.fetchCardByUniqueKey("X2"));
        // All five added cards are counted, stolen and tossed ones included.
        assertEquals(5,deck.getAllCards().size());
    }
}
