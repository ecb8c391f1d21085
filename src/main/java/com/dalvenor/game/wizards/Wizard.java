/*
 * Runs a wizard piece on the hex map that is tied to one wizard card, can hold further wizard
 * cards, and may be visible only to chosen players. When a player meets it, encounterPlayer clears
 * that player's task marker and hands the meeting to a new WizardsGuild. Unless wizardStays was
 * set, it then returns the wizard to the controller and removes it from the map. captureState and
 * restoreState save and load its name, card keys and secret players as GameObject attributes.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.wizards.encounter.Encounter;
import com.dalvenor.game.wizards.guild.WizardsGuild;
import com.dalvenor.general.swing.ImageCache;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class Wizard extends AbstractToken implements Encounter {
    public static final Font font = new Font("Ariel",Font.BOLD,10);
    private String name;
    private WizardCard card;
    private boolean wizardStays;
    /**
     * Cards handed over by holdWizardCards; emptied by returnWizardCards and replaced on
     * restoreState.
     */
    private Collection wizardCards;
    /**
     * Players allowed to see this wizard; an empty list means every player can see it.
     */
    private Collection secretPlayers;

    public Wizard(String name,WizardCard card) {
        this.wizardStays = false;
        this.name = name;
        this.card = card;
        this.wizardCards = new ArrayList();	// want these to always maintain a list
        this.secretPlayers = new ArrayList();
    }

    /**
     * Wizards are equal when their names match; the card and held cards are not compared.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Wizard)) {
            return false;
        }
        Wizard wiz = (Wizard)obj;
        return wiz.getName().equals(name);
    }

    public void setWizardStays(boolean val) {
        wizardStays = val;
    }
    public String getName() {
        return name;
    }
    public String toString() {
        return name;
    }

    public WizardCard getWizardCard() {
        return card;
    }
    public void holdWizardCards(Collection cards) {
        wizardCards.addAll(cards);
    }
    /**
     * Hands back every held card plus the wizard's own card and empties the held list, so a wizard
     * holding two cards returns three, and a second call returns only its own card.
     */
    public Collection returnWizardCards() {
        Collection ret = new ArrayList();
        ret.addAll(wizardCards);
        wizardCards.clear();
        ret.add(card);
        return ret;
    }
    public void addSecretPlayer(Player player) {
        secretPlayers.add(player);
    }
    public boolean isSecretWizard() {
        return (secretPlayers.size()>0);
    }
    /**
     * Matching is by object identity, not equals, so the same Player instance that was added must
     * be passed.
     */
    public boolean canBeSeen(Player player) {
        if (isSecretWizard()) {
            Iterator iterator = secretPlayers.iterator();
            while (iterator.hasNext()) {
                Player test = (Player)iterator.next();
                if (test==player) {
                    return true;
                }
            }
            return false;	// didnt find it in the list
        } else {
            // not a secret wizard...
            return true;
        }
    }

    // Encounter interface
    public Encounter getEncounter() {
        return this;
    }
    public int encounterOrder() {
        return Encounter.HIGH_WIZARD_ENCOUNTER;
    }
    public boolean encounterPlayer(Player player) {
        return encounterPlayer(player,null);
    }
    /**
     * Always returns true. The guild encounter runs first and the wizard leaves only afterwards,
     * and only if setWizardStays(true) was not called before.
     */
    public boolean encounterPlayer(Player player,String playerName) {
        player.setTaskMarkerThisTurn(false);
        WizardsGuild guild = new WizardsGuild(this);
        guild.encounterPlayer(player,playerName);
        if (!wizardStays) {
            makeWizardLeave(player);
        }
        return true;
    }
    public void makeWizardLeave(Player player)
    {
        // hand the wizard back to the controller
        player.getController().returnWizard(this);
        // and take its token off the map
        player.getController().getMap().removeToken(this);
    }

    public int sortOrder() {
        return 1;
    }

    public void drawToken(Graphics graphics,int x,int y,int w,int h) {
        Graphics2D g = (Graphics2D)graphics;
        // Secret wizards draw the shared secret icon whoever is viewing; others use the card's
        // wizard name in lower case as the icon key.
        ImageIcon icon = ImageCache.getIcon(isSecretWizard()?"secretwiz":card.getWizardName().toLowerCase());

        // Centres the icon in the w by h cell: shifting right by one halves the gap, so a 50-wide
        // cell and a 40-wide icon give an offset of 5, and an icon wider than the cell gets a
        // negative offset.
        int offx = (w-icon.getIconWidth())>>1;
        int offy = (h-icon.getIconHeight())>>1;

        g.drawImage(icon.getImage(),x+offx,y+offy,null);
    }

    public boolean blocksMove() {
        return true;
    }
    public int getEvilCount(GameController controller) {
        if (controller.getGameRule("GameSetupChooser.wizardsCounteractEvil")) {
            return -1;
        } else {
            return 0;
        }
    }
    /**
     * Cards are stored by unique key and secret players by icon name; the secret_players attribute
     * is left out when the list is empty, which restoreState reads back as a wizard every player
     * can see.
     */
    public void captureState(GameObject go) {
        super.captureState(go);
        go.setThisAttribute("wizard_name",name);
        go.setThisAttribute("wizard_card",card.getUniqueKey());
        ArrayList heldCards = new ArrayList();
        for (Iterator i=wizardCards.iterator();i.hasNext();) {
            WizardCard wc = (WizardCard)i.next();
            heldCards.add(wc.getUniqueKey());
        }
        go.setThisAttributeList("held_cards",heldCards);
        if (!secretPlayers.isEmpty()) {
            ArrayList playerIds = new ArrayList();
            for (Iterator i=secretPlayers.iterator();i.hasNext();) {
                Player player = (Player)i.next();
                playerIds.add(player.getIconName());
            }
            go.setThisAttributeList("secret_players", playerIds );
        }
    }
    /**
     * Needs the deck the keys came from and the full player list. Held cards and secret players
     * are cleared first, so the saved state replaces the current one rather than adding to it.
     */
    public void restoreState(GameObject go,Deck wizardDeck,Collection players) {
        super.restoreState(go);
        this.name = go.getThisAttribute("wizard_name");
        this.card = (WizardCard)wizardDeck.fetchCardByUniqueKey(go.getThisAttribute("wizard_card"));
        Collection heldCards = go.getThisAttributeList("held_cards");
        wizardCards.clear();
        for (Iterator i= heldCards.iterator();i.hasNext();) {
            String key = (String)i.next();
            wizardCards.add( wizardDeck.fetchCardByUniqueKey(key) );
        }
        secretPlayers.clear();
        if (go.hasThisAttribute("secret_players")) {
            Hashtable playerHash = new Hashtable();
            for (Iterator i=players.iterator();i.hasNext();) {
                Player player = (Player)i.next();
                playerHash.put(player.getIconName(),player);
            }
            Collection playerIds = go.getThisAttributeList("secret_players");
            for (Iterator i=playerIds.iterator();i.hasNext();) {
                String id = (String)i.next();
                Player player = (Player)playerHash.get(id);
                // Fails when a saved icon name matches none of the given players, instead of
                // restoring a wizard visible to fewer players.
                if (player==null) { throw new IllegalStateException("player not found for Wizard token?"); }
                secretPlayers.add(player);
            }
        }
    }

}
