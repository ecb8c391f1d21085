/*
 * Represents one gem card built from a game object's attributes and numbered from a shared static
 * counter. encounterPlayer decides what happens when the named wizard meets a player. It rolls
 * once and uses that roll both to decide whether a gem is given and, for a false wizard card, in
 * the guild's test of whether the player's gems are stolen.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.util.RandomNumber;

public class GemCard extends Card {
    /**
     * Shared by every GemCard; reset sets it to 0, so the next card built gets number 0 and key
     * "G0", and the third card after a reset gets "G2".
     */
    private static int totalGems = 0;
    
    public static void reset() {
        totalGems = 0;
    }
    
    private int gemNumber;
    private String gemName; 
    private boolean falseWizard=false;
    
    public GemCard(GameObject obj) {
        gemName = obj.getAttribute("this","gemcard");
        // The card counts as a false wizard card when the object has the "false" attribute at all,
        // whatever its value.
        falseWizard = obj.hasAttribute("this","false");
        gemNumber = totalGems;
        totalGems++;
    }

    public String getUniqueKey() {
        return "G"+gemNumber;
    }

    public String getTitle() {
        return gemName;
    }

    public String getCardType() {
        return "Gem Card";
    }

    public String getHtmlText() {
        return null;
    }

    public int getNumber() {
        return gemNumber;
    }

    public String getGemName() {
        return gemName;
    }
    public String getIconName() {
        if ( !isFalseWizard() ) {
            return gemName.toLowerCase();
        }
        else {
            return null;
        }
    }

    public String toString() {
        return gemName;
    }

    public boolean isFalseWizard() {
        return falseWizard;
    }

    public void encounterPlayer(String wizardName, Player player) {
        int r = RandomNumber.getDieRoll();
        GemTableModel gemTableModel = player.getGemTableModel();
        
        // A roll below 6 gives the card. With r = 3, a normal card is added unless the player
        // already holds a gem from this wizard, while r = 6 or more gives nothing.
        if ( r<6 ) {
            if ( isFalseWizard() ) {
                MainFrame.getSingletonFrame().displayMessage("False Wizard!",wizardName+" is the false wizard!!",ImageCache.getIcon(wizardName.toLowerCase()),0);
                if ( player.getGemTableModel().hasGems() ) {
                    MainFrame.getSingletonFrame().displayMessage("False Wizard!",wizardName+" is attempting to steal your gems...",ImageCache.getIcon(wizardName.toLowerCase()),0);
                    // The theft needs both the guild's test on the same roll and no no-steal event
                    // on the player.
                    if ( player.getGuild().losesGemsToFalseWizard(r) && !player.getEventTableModel().hasNoSteal() ) {
                        // LOSES ALL THEIR GEMS!!!!!
                        player.getController().addToLog(wizardName+" is the false wizard and steals all "+player.getPlayerName()+"'s gems!!");
                        gemTableModel.stealAllGems();
                        MainFrame.getSingletonFrame().displayMessage("False Wizard!",wizardName+" steals all your gems!!",ImageCache.getIcon(wizardName.toLowerCase()),r);
                    }
                    else {
                        player.getController().addToLog(wizardName+" is the false wizard, but is unsuccessful stealing "+player.getPlayerName()+"'s gems!");
                        MainFrame.getSingletonFrame().displayMessage("False Wizard!",wizardName+" is unsuccessful stealing your gems!",ImageCache.getIcon(wizardName.toLowerCase()),r);
                    }
                }
                // The false wizard card is added to the table whether or not a theft was tried or
                // succeeded.
                gemTableModel.addGem(wizardName,this);
            }
            else {
                if ( gemTableModel.hasGem(wizardName) ) {
                    MainFrame.getSingletonFrame().displayMessage("Gem Given","You already have this gem.",ImageCache.getIcon(gemName.toLowerCase()),r);
                }
                else {
                    player.getController().addToLog(wizardName+" gives "+player.getPlayerName()+" the "+gemName+"!");
                    gemTableModel.addGem(wizardName,this);
                    MainFrame.getSingletonFrame().displayMessage("Gem Given",wizardName+" gives you the "+gemName+"!",ImageCache.getIcon(gemName.toLowerCase()),r);
                }
            }
        }
        else {
            if ( gemTableModel.hasGem(wizardName) ) {
                MainFrame.getSingletonFrame().displayMessage("No Gem Given","You already have this gem.",ImageCache.getIcon(wizardName.toLowerCase()),r);
            }
            else {
                MainFrame.getSingletonFrame().displayMessage("No Gem Given",wizardName+" does not give you a gem.",ImageCache.getIcon(wizardName.toLowerCase()),r);
            }
        }
    }

}
