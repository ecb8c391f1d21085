package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.general.util.RandomNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A named deck of cards. Every card ever added stays in the deck's master list; at any time a
 * card is in the draw pile, the discard pile, tossed out of the game, or out in play (held by a
 * player or a wizard). Cards are drawn at random from the draw pile, and shuffle puts the discard
 * pile back into it. Cards are filed by unique key in a Hashtable, so a card can be found again
 * wherever it is.
 */
public class Deck {

    private static final String DRAW_PILE = "drawPile";
    private static final String DISCARD_PILE = "discardPile";
    private static final String TOSSED = "tossed";

    private String name;
    private ArrayList allCards = new ArrayList();
    private ArrayList drawPile = new ArrayList();
    private ArrayList discardPile = new ArrayList();
    private ArrayList tossed = new ArrayList();
    private Hashtable cardHash = new Hashtable();

    public Deck(String name) {
        this.name = name;
    }

    public void addCard(Card card) {
        allCards.add(card);
        drawPile.add(card);
        cardHash.put(card.getUniqueKey(),card);
    }

    /**
     * Every card of the deck, wherever it is.
     */
    public int size() {
        return allCards.size();
    }

    /**
     * Takes a random card off the draw pile, or returns null when the draw pile is empty. The
     * discard pile is not reused until shuffle is called.
     */
    public Card drawCard() {
        if (drawPile.isEmpty()) {
            return null;
        }
        return (Card)drawPile.remove(RandomNumber.getRandom(drawPile.size()));
    }

    /**
     * A card already on the discard pile, or tossed, is not added again.
     */
    public void discard(Card card) {
        if (!discardPile.contains(card) && !tossed.contains(card)) {
            discardPile.add(card);
        }
    }

    public void discard(Collection cards) {
        for (Iterator i=cards.iterator();i.hasNext();) {
            discard((Card)i.next());
        }
    }

    /**
     * Puts the discard pile back into the draw pile. No reordering is needed, since drawCard picks
     * at random.
     */
    public void shuffle() {
        drawPile.addAll(discardPile);
        discardPile.clear();
    }

    /**
     * Takes a particular card out of the draw and discard piles, so it is in play.
     */
    public void stealCard(Card card) {
        drawPile.remove(card);
        discardPile.remove(card);
    }

    /**
     * Takes the card out of the game for good. It can still be fetched by its key.
     */
    public void toss(Card card) {
        stealCard(card);
        if (!tossed.contains(card)) {
            tossed.add(card);
        }
    }

    /**
     * Finds the card wherever it is, or returns null if no card of this deck has the key.
     */
    public Card fetchCardByUniqueKey(String key) {
        return (Card)cardHash.get(key);
    }

    public Collection getAllCards() {
        return allCards;
    }

    /**
     * A copy of the draw pile, so the caller may steal cards while going through it.
     */
    public Collection getAvailableCards() {
        return new ArrayList(drawPile);
    }

    public String getSaveGOName() {
        return "Deck_"+name;
    }

    /**
     * Saves the keys of the draw pile, the discard pile and the tossed cards. Cards in none of
     * them are out in play, and the objects holding them save them.
     */
    public void captureState(GameObject go) {
        go.setName(getSaveGOName());
        go.setThisAttributeList(DRAW_PILE,getKeys(drawPile));
        go.setThisAttributeList(DISCARD_PILE,getKeys(discardPile));
        go.setThisAttributeList(TOSSED,getKeys(tossed));
    }

    public void restoreState(GameObject go) {
        drawPile = getCards(go.getThisAttributeList(DRAW_PILE));
        discardPile = getCards(go.getThisAttributeList(DISCARD_PILE));
        tossed = getCards(go.getThisAttributeList(TOSSED));
    }

    private static ArrayList getKeys(Collection cards) {
        ArrayList keys = new ArrayList();
        for (Iterator i=cards.iterator();i.hasNext();) {
            Card card = (Card)i.next();
            keys.add(card.getUniqueKey());
        }
        return keys;
    }

    private ArrayList getCards(Collection keys) {
        ArrayList cards = new ArrayList();
        for (Iterator i=keys.iterator();i.hasNext();) {
            cards.add(fetchCardByUniqueKey((String)i.next()));
        }
        return cards;
    }
}
