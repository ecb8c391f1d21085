/*
 * A wizard-deck card that carries a Wizard, a teleport trap name or a phantasm flag, depending on
 * the GameObject attributes it was built from, and may have a gem attached. Encountering the card
 * forwards to the Wizard, runs a TeleportTrapEncounter, or only shows a dialog, checked in that
 * order.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.wizards.encounter.TeleportTrapEncounter;

import javax.swing.JOptionPane;

public class WizardCard extends Card {
    /**
     * Shared counter that numbers cards in creation order. reset sets it back to zero, so the same
     * keys come out only when cards are created in the same order after a reset.
     */
    private static int totalWizardCards = 0;
    public static void reset() { totalWizardCards = 0; };
    private int number = 0;
    private Wizard wizard = null;
    private GemCard gem = null;
    private boolean phantasm = false;
    private String teleportTrap = null;

    public WizardCard(GameObject obj) {
        teleportTrap = obj.getAttribute("this","trap");
        phantasm = (obj.getAttribute("this","phantasm")!=null);
        String wizardName = obj.getAttribute("this","wizard");
        if (wizardName!=null) {
            // The Wizard keeps a reference back to this card.
            wizard = new Wizard(wizardName,this);
        }
        number = totalWizardCards;
        totalWizardCards++;
    }
    public String getUniqueKey() {
        return "W"+number;
    }
    public void setGem(GemCard gem) {
        this.gem = gem;
    }
    public GemCard getGem() {
        return gem;
    }

    public String getCardType() {
        return "Wizard Card";
    }
    public boolean isWizard() {
        return (wizard!=null);
    }
    public Wizard getWizard() {
        return wizard;
    }
    public String getWizardName() {
        return (wizard==null?"":wizard.getName());
    }
    public boolean isPhantasm() {
        return phantasm;
    }
    public boolean isTrap() {
        return (teleportTrap!=null);
    }
    public String getTeleportTrap() {
        return teleportTrap;
    }


    public void encounterPlayer(Player player)
    {
        encounterPlayer(player,null);
    }
    /**
     * A card that is none of wizard, trap or phantasm does nothing; a phantasm only shows a
     * message.
     */
    public void encounterPlayer(Player player,String playerName) {
        if (isWizard()) {
            wizard.encounterPlayer(player,playerName);
        } else if (isTrap()) {
            displayResult("...No, its a trap!");
            TeleportTrapEncounter tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_TRAP,getTeleportTrap());
            tt.encounterPlayer(player);
        } else if (isPhantasm()) {
            displayResult("...No, its a Phantasm.");
        }
    }
    /**
     * Shows a modal dialog with no parent window and blocks until it is dismissed.
     */
    public void displayResult(String resultDescription) {
        JOptionPane.showMessageDialog(null,resultDescription,"Wizard Encounter",JOptionPane.INFORMATION_MESSAGE);
    }

    public String getTitle() {
        return (isWizard()?getWizardName() : (isTrap()?getTeleportTrap() : "phantasm"));
    }
    public String getHtmlText() {
        return null;
    }
    public int getNumber() {
        return 0;
    }

}
