/*
 * Resolves a visit to the Star Crest by die roll. Rolls 1-2 reward Order members, and a game rule
 * lets rank 4 members summon wizards of their choice. Rolls 3-4 bring up to two wizards found at
 * the player's position, and rolls 5-6 grant a die of extra turns. canEncounter refuses an
 * encounter when exceededCurrentVisit reports true for the current hex.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Tile;
import com.dalvenor.game.wizards.Wizard;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.Hex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class StarCrestEncounter extends DieRollEncounter {

  public String getIconName() {
    return "StarCrest";
  }

  public String getEncounterName() {
    return "Star Crest Encounter";
  }

  public int encounterOrder() {
    return Encounter.SPECIFIC_PLACE_ENCOUNTER;
  }

  public void affectPlayer(Player player,int num) {
    switch(num) {
      case 1: case 2: {
        if (player.getGuild()!=null) {
          // The rank 4 wizard choice applies only when the starCrestRank4LowRoll rule is on.
          // Otherwise, Order members who can get points gain 10 each of knowledge, perception and
          // power.
          if (player.getController().getGameRule("GameSetupChooser.starCrestRank4LowRoll") && player.getGuildLevel()==4) {
            // A trusted guild lets the player pick two wizards, otherwise one, and the text
            // follows the count; for example, a count of 2 shows TWO High Wizards.
            int count=(player.getGuild().isTrusted()?2:1);
            displayResult("Encounter "+(count==1?"ONE":"TWO")+" High Wizard"+(count==1?"":"s")+" of your CHOICE.");
            // The names are copied, so removing each choice leaves the controller's list untouched
            // and the second pick cannot repeat the first.
            Collection wizardNames=new ArrayList(player.getController().getWizardNames());
            ArrayList encounterWiz=new ArrayList();
            for (int index=0;index<count;index++) {
              String name=null;
              // Cancelling the dialog returns null, so it reopens until a name is picked; the
              // first remaining name is the default selection.
              while (name==null) {
                name=(String)JOptionPane.showInputDialog(null,"Select a wizard to summon:","Star Crest",
                                                         JOptionPane.QUESTION_MESSAGE,null,wizardNames.toArray(), 
                                                         wizardNames.iterator().next());
                if (name==null) {
                  displayResult("You MUST select a High Wizard from the list");
                }
              }
              encounterWiz.add(name);
              wizardNames.remove(name);
            }
            ArrayList wizards=new ArrayList();
            { //phase to actually summon the wizard
              Iterator encounterIt=encounterWiz.iterator();
              while (encounterIt.hasNext()) {
                String name=(String)encounterIt.next();
                Wizard wizard=player.getController().summonWizardByName(name,player.getPosition());
                wizards.add(wizard);
              }
            }
            { //phase to have the player encounter the wizard
              Iterator wizardIt=wizards.iterator();
              while (wizardIt.hasNext()) {
                Wizard wizard=(Wizard)wizardIt.next();
                wizard.encounterPlayer(player);
              }
            }
          } else if (player.canGetPoints()) {
            displayResult("Gain 10 knowledge, 10 perception, and 10 power.");
            player.addKnowledge(0,10);
            player.addPerception(0,10);
            player.addPower(0,10);
          } else {
            displayResult("Nothing happens.");
          }
        } else {
          displayResult("The Star Crest cannot help those who have not yet joined an Order.");
        }
      } break;
      case 3: case 4: {
        displayResult("Encounter TWO High Wizards.");
        // Two separate lookups are made at the same position. Each wizard found is put on the map
        // before either encounter runs, and a null result is skipped.
        Wizard firstWizard=player.getController().findWizard(player.getPosition());
        if (firstWizard!=null) {
          player.getController().getMap().addToken(firstWizard);
        }
        Wizard secondWizard=player.getController().findWizard(player.getPosition());
        if (secondWizard!=null) {
          player.getController().getMap().addToken(secondWizard);
        }
        if (firstWizard!=null) {
          firstWizard.encounterPlayer(player);
        }
        if (secondWizard!=null) {
          secondWizard.encounterPlayer(player);
        }
      } break;
      case 5: case 6: {
        // The same roll is passed as both arguments of addTurns.
        int roll=RandomNumber.getDieRoll();
        displayResult("Take ONE die in extra turns.");
        player.addTurns(roll,roll);
      } break;
    }
  }

  /**
   * A player with no current hex or tile can always encounter. Otherwise exceededCurrentVisit,
   * called with the hex name and 1, decides, and the warning shows only when the player has
   * warnings on.
   */
  public boolean canEncounter(Player player) {
    Hex hex=player.getCurrentHex();
    Tile tile=player.getCurrentTile();
    if (hex!=null && tile!=null && player.exceededCurrentVisit(hex.getName(),1)) {
      if (player.getWarningsOn()) {
        displayResult("You cannot have a new encounter at the Star Crest until you have left for ONE turn.");
      }
      return false;
    }
    return true;
  }

}
