/*
 * Applies the generic random encounter, where a die result from 1 to 6 picks a demon, trap,
 * animal, event card, common folk or wizard card for the player. Dragon-bound players get no
 * effect. handleEventCard is public and static, so it resolves a drawn event card without needing
 * an instance.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.CardViewer;
import com.dalvenor.game.wizards.Demon;
import com.dalvenor.game.wizards.EventCard;
import com.dalvenor.game.wizards.MainFrame;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.WizardCard;

public class RandomEncounter extends DieRollEncounter {

  public String getIconName() {
    return "random";
  }

  public String getEncounterName() {
    return "Random Encounter";
  }

  public int encounterOrder() {
    return Encounter.NONSPECIFIC_ENCOUNTER;
  }

  public void affectPlayer(Player player,int num) {
    if (player.isDragonBound()) {
      return;
    }
    switch (num) {
      case 1: {
        // The demon is added and the map is centered on the player before the encounter starts.
        Demon demon=new Demon(player.getPosition());
        player.getController().getMap().addToken(demon);
        player.getController().getMap().centerOnPosition(player.getPosition());
        displayResult("Encountered a Demon!");
        demon.getEncounter().encounterPlayer(player);
      } break;
      case 2: {
        displayResult("Trap!");
        TrapEncounter trap=new TrapEncounter(getIconName());
        trap.encounterPlayer(player);
      } break;
      case 3: {
        // The animal, event and common folk results show their heading only when the
        // show-die-rolls preference is on; the demon, trap and wizard results always show theirs.
        if (MainFrame.getSingletonFrame().getPrefs().getShowDieRolls()) {
          displayResult("Encountered an Animal");
        }
        AnimalEncounter anen=new AnimalEncounter(false);
        anen.encounterPlayer(player);
      } break;
      case 4: {
        if (MainFrame.getSingletonFrame().getPrefs().getShowDieRolls()) {
          displayResult("Encountered an Event");
        }
        EventCard eventCard=(EventCard)player.getController().getEventDeck().drawCard();
        // A null draw skips the event without any message.
        if (eventCard!=null) {
          handleEventCard(player,eventCard);
        }
      } break;
      case 5: {
        if (MainFrame.getSingletonFrame().getPrefs().getShowDieRolls()) {
          displayResult("Encountered Common Folk");
        }
        CommonFolkEncounter cf=new CommonFolkEncounter("CommonTown1");
        cf.encounterPlayer(player);
      } break;
      case 6: {
        displayResult("A High Wizard...");
        WizardCard wizardCard=(WizardCard)player.getController().getWizardDeck().drawCard();
        if (wizardCard!=null) {
          wizardCard.encounterPlayer(player);
          // Cards that are not wizards are discarded and the deck is reshuffled; a wizard card is
          // not discarded here.
          if (!wizardCard.isWizard()) {
            player.getController().getWizardDeck().discard(wizardCard);
            player.getController().getWizardDeck().shuffle();
          }
        } else {
          displayResult("No cards left in Wizard deck at this time!");
        }
      } break;
    }
  }

  /**
   * Logs the card, shows it and applies it. Only after that does it keep the card with the player
   * if it is a keeper, or put it on the event discard pile otherwise.
   */
  public static void handleEventCard(Player player, EventCard eventCard) {
    player.getController().addToLog(player.getPlayerName()+" gets Event Card "+eventCard.getNumber());
    CardViewer.showCard(player,eventCard);
    eventCard.affectPlayer(player);
    if (eventCard.isKeeper()) {
      player.addEvent(eventCard);
    } else {
      player.getController().getEventDeck().discard(eventCard);
    }
  }

}
