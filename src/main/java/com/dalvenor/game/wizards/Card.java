package com.dalvenor.game.wizards;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Base of every card kept in a Deck. The unique key is what the deck files a card under, and
 * what a saved game uses to find the card again.
 */
public abstract class Card {

    public abstract String getUniqueKey();
    public abstract String getTitle();
    public abstract String getCardType();
    public abstract String getHtmlText();
    public abstract int getNumber();

    public void displayMessage(String message) {
        JOptionPane.showMessageDialog(null,message,getTitle(),JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Called by CardViewer when a link in the card text is clicked. Cards without links do
     * nothing.
     */
    public void handleHyperlinkEvent(HyperlinkEvent ev) {
    }
}
