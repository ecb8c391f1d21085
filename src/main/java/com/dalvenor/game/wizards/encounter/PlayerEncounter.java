/*
 * Resolves a die-roll encounter between the active player and the players gathered through
 * addEncounteredPlayer. affectPlayer first scans the gathered players. The first one who is dragon
 * bound becomes a demon encounter for the active player, and the first one who is stranded is
 * rescued, moved off their island and earns the rescuer points; either case ends the call.
 * Otherwise the lowest guild level among everyone picks the rank 1-3 or rank 4 table, and the roll
 * picks the entry, which is applied to the active player and the gathered players alike.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Demon;
import com.dalvenor.game.wizards.HexFinder;
import com.dalvenor.game.wizards.HexPointFilter;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.TaskCard;
import com.dalvenor.game.wizards.TaskChooser;
import com.dalvenor.game.wizards.Wizard;
import com.dalvenor.game.wizards.WizardCard;
import com.dalvenor.game.wizards.animal.Unicorn;
import com.dalvenor.game.wizards.animal.WingedHorse;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PlayerEncounter extends DieRollEncounter {
  /**
   * Set to the active player's icon each time affectPlayer runs, so getIconName reflects the
   * latest call; it is empty before the first call.
   */
  protected String iconName="";
  /**
   * The other players in this encounter, with duplicates kept out by addEncounteredPlayer as
   * judged by Player.equals; the active player is not stored here.
   */
  protected Collection encounteredPlayers=new ArrayList();
  
  public String getIconName() {
    return iconName;
  }

  public String getEncounterName() {
    return "Player Encounter";
  }
  
  public int encounterOrder() {
    return Encounter.OTHER_PLAYER_ENCOUNTER;
  }
  
  public void addEncounteredPlayer(Player encPlayer) {
    if (!encounteredPlayers.contains(encPlayer)) {
      encounteredPlayers.add(encPlayer);
    }
  }

  public void affectPlayer(Player player,int num) {
    iconName=player.getIconName();
    {
      // Only the first gathered player who is dragon bound or stranded is handled, and handling
      // either one returns at once, so the rank tables below never run in that call.
      Iterator encounterIt=encounteredPlayers.iterator();
      while (encounterIt.hasNext()) {
        Player encounteredPlayer=(Player)encounterIt.next();
        if (encounteredPlayer.isDragonBound()) {
          // The demon is placed at the possessed player's position and linked to that player, then
          // encounters the active player rather than the possessed one; unlike the demons in case
          // 1, it is not added to the map here.
          Demon demon=new Demon(encounteredPlayer.getPosition());
          demon.setPossessedPlayer(encounteredPlayer);
          demon.getEncounter().encounterPlayer(player);
          return;
        } else if (encounteredPlayer.isStranded()) {
          player.displayMessage("You rescued "+encounteredPlayer.getPlayerName()+"!");
          player.getController().addToLog(player.getPlayerName()+" rescued "+encounteredPlayer.getPlayerName());
          // The filter excludes the stranded island before the player's island is cleared, so the
          // unavoidable teleport cannot land back on it.
          HexPointFilter filter=new HexPointFilter();
          filter.setExclude(encounteredPlayer.getStrandedIsland());
          encounteredPlayer.setStrandedIsland(null);
          TeleportTrapEncounter tt=new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_UNAVOIDABLE,"RANDOM",filter,"a RANDOM space on another island");
          tt.encounterPlayer(encounteredPlayer);
          // The base reward is 15. A null hex, a hex with a MAGIC_V_ keyword or the hex named
          // HAMDRELSCOTTAGE gives 20; otherwise a MAGIC_VI_ keyword or the DRAGONSLAIR hex gives
          // 25. Name checks ignore case, so a hex named DragonsLair with no MAGIC_V_ keyword pays
          // 25.
          int pointsEarned=15;
          Hex rescueHex=player.getCurrentHex();
          if (rescueHex!=null && !rescueHex.hasKeywordStartWith("MAGIC_V_") && !rescueHex.getName().toUpperCase().equals("HAMDRELSCOTTAGE")) {
            if (rescueHex.hasKeywordStartWith("MAGIC_VI_") || rescueHex.getName().toUpperCase().equals("DRAGONSLAIR")) {
              pointsEarned=25;
            }
          } else {
            pointsEarned=20;
          }
          player.addPoints(0,pointsEarned);
          return;
        }
      } //end iterator for stranded player search
    }
    // The lowest guild level among all players picks the table. Ranks 4, 2 and 3 give 2, which
    // selects the rank 1-3 table. A single rank 0 anywhere cancels every effect, and a level
    // outside 0 to 4 matches no branch, so nothing happens.
    int minRank=player.getGuildLevel();
    {
      Iterator rankIt=encounteredPlayers.iterator();
      while (rankIt.hasNext()) {
        Player encounteredPlayer=(Player)rankIt.next();
        if (encounteredPlayer.getGuildLevel()<minRank) {
          minRank=encounteredPlayer.getGuildLevel();
        }
      }
    }
    // The active player comes first, followed by the gathered players in insertion order; every
    // shared effect below walks this list in that order.
    ArrayList allPlayers=new ArrayList();
    allPlayers.add(player);
    allPlayers.addAll(encounteredPlayers);
    if (minRank==0) {
      displayResult("All players in the encounter must be rank 1-4 for there to be any effect.");
    } else if (minRank>=1 && minRank<=3) {
      switch(num) {
        case 1: {
          displayResult("Demons attack each player.");
          Iterator playerIt=allPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            // Each player gets a separate demon, which is added to the map at that player's
            // position before it engages them.
            Demon demon=new Demon(encounteredPlayer.getPosition());
            encounteredPlayer.getController().getMap().addToken(demon);
            demon.getEncounter().encounterPlayer(encounteredPlayer);
          }
        } break;
        case 2: {
          displayResult("Each player transports to a RANDOM space.");
          // Teleporting also takes away each player's animal.
          TeleportTrapEncounter tt=new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_TRAP,"RANDOM","a RANDOM space");
          Iterator playerIt=allPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            tt.encounterPlayer(encounteredPlayer);
          }
        } break;
        case 3: {
          displayResult("Each player in the encounter receives a Winged Horse.");
          Iterator playerIt=allPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            
            WingedHorse wingedHorse=new WingedHorse();
            // Only the active player's horse is marked with dontAgeNextTurn; the gathered players'
            // horses are not.
            if (encounteredPlayer.equals(player)) {
              wingedHorse.dontAgeNextTurn();
            }
            // The break leaves the player loop, so when one player stands on a hex the horse
            // fears, that player and everyone after them in the list get no horse.
            if (wingedHorse.fearsHex(encounteredPlayer.getCurrentHex())) {
              displayResult("Cannot receive a Winged Horse in the Dragon's Lair");
              break;
            } else {
              encounteredPlayer.setAnimal(wingedHorse);
            }
          }
        } break;
        case 4: {
          displayResult("Each player encounters a High Wizard...");
          // One card is drawn and each player in turn encounters that same card; afterwards it is
          // discarded and the deck is reshuffled. If the draw returns null, nobody encounters
          // anything.
          WizardCard wizardCard=(WizardCard)player.getController().getWizardDeck().drawCard();
          if (wizardCard!=null) {
            
            Iterator playerIt=allPlayers.iterator();
            while (playerIt.hasNext()) {
              Player encounteredPlayer=(Player)playerIt.next();
              wizardCard.encounterPlayer(encounteredPlayer,encounteredPlayer.getPlayerName());
              player.getController().getWizardDeck().stealCard(wizardCard);
            }
            player.getController().getWizardDeck().discard(wizardCard);
            player.getController().getWizardDeck().shuffle();
          } else {
            displayResult("There are no wizards available to encounter.");
          }
        } break;
        case 5: {
          // Picks the trader. The highest guild level wins; at equal level the player with more
          // tradable tasks wins, and on a further tie a die roll of 3 or less hands it to the
          // later player. Example: A at rank 3 with 2 tasks, then B at rank 3 with 4 tasks, gives
          // B. Because minRank is at least 1 here, the first player always sets maxRankPlayer.
          int maxRank=0;
          Player maxRankPlayer=null;
          Iterator playerIt=allPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            if (encounteredPlayer.getGuildLevel()>maxRank) {
              maxRank=encounteredPlayer.getGuildLevel();
              maxRankPlayer=encounteredPlayer;
            } else if (encounteredPlayer.getGuildLevel()==maxRank) {
              int currentMaxTasks=maxRankPlayer.getTradableTasks().size();
              int contenderMaxTasks=encounteredPlayer.getTradableTasks().size();
              if (contenderMaxTasks>currentMaxTasks) {
                maxRankPlayer=encounteredPlayer;
              } else if (contenderMaxTasks==currentMaxTasks) {
                if (RandomNumber.getDieRoll()<=3) {
                  maxRankPlayer=encounteredPlayer;
                }
              }
            }
          }
          // The task list is read once, and each given task is also removed from this local list,
          // so the size check stops trading when it runs out.
          ArrayList tradableTasks=maxRankPlayer.getTradableTasks();
          if (tradableTasks.size()>0) {
            displayResult("Highest ranking player gives optional tasks to each player.");
            Iterator tradeIt=allPlayers.iterator();
            while (tradeIt.hasNext()) {
              Player encounteredPlayer=(Player)tradeIt.next();
              if (encounteredPlayer!=maxRankPlayer) {
                // A player ranked below the trader receives two tasks, and an equal-ranked player
                // receives one. Example: a rank 4 trader and a rank 2 receiver give 2 tasks, or
                // fewer if the list empties first.
                int tasksToTrade=1;
                if (encounteredPlayer.getGuildLevel()<maxRankPlayer.getGuildLevel()) {
                  tasksToTrade=2;
                }
                while (tasksToTrade>0 && tradableTasks.size()>0) {
                  // The chooser opens on the trader's tasks and its selection is read after
                  // setVisible returns. The picked task leaves the trader, is reassigned and is
                  // added to the receiver, and only then is the count lowered.
                  TaskChooser chooser=new TaskChooser("Select task to be traded",maxRankPlayer,false);
                  if (chooser.areTasksToChoose()) {
                    chooser.setVisible(true);
                    TaskCard task=chooser.getSelectedTask();
                    tradableTasks.remove(task);
                    maxRankPlayer.loseTask(task);
                    task.reassign(encounteredPlayer);
                    encounteredPlayer.addTask(task);
                    tasksToTrade--;
                  }
                }
              }
            }
          } else {
            displayResult("There are no tasks to trade.");
          }
        } break;
        case 6: {
          displayResult("Each player rolls ONE die and gains the number of points rolled.");
          Iterator playerIt=allPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            // Each eligible player rolls separately; players who cannot get points are skipped
            // without a roll.
            if (encounteredPlayer.canGetPoints()) {
              int roll=RandomNumber.getDieRoll();
              encounteredPlayer.addPoints(roll,roll);
            }
          }
        }
      }
    } else if (minRank==4) {
      switch(num) {
        case 1: {
          displayResult("Demons attack each player.");
          Iterator playerIt=allPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            Demon demon=new Demon(encounteredPlayer.getPosition());
            encounteredPlayer.getController().getMap().addToken(demon);
            demon.getEncounter().encounterPlayer(encounteredPlayer);
          }
        } break;
        case 2: {
          displayResult("All players are transported to Star Crest.");
          // Rank 4 sends everyone to the fixed STARCREST location instead of a random space.
          TeleportTrapEncounter tt=new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_TRAP,"STARCREST","Star Crest");
          Iterator playerIt=allPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            tt.encounterPlayer(encounteredPlayer);
          }
        } break;
        case 3: {
          displayResult("A Unicorn is summoned for each player.");
          Iterator playerIt=allPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            encounteredPlayer.setAnimal(new Unicorn());
          }
        } break;
        case 4: {
          displayResult("Each player encounters a High Wizard.");
          // One wizard found at the active player's position serves every player. It is flagged to
          // stay while each player encounters it, and makeWizardLeave runs once after the loop
          // with the active player.
          Wizard wizard=player.getController().findWizard(player.getPosition());
          if (wizard!=null) {
            wizard.setWizardStays(true);
            Iterator playerIt=allPlayers.iterator();
            while (playerIt.hasNext()) {
              Player encounteredPlayer=(Player)playerIt.next();
              wizard.encounterPlayer(encounteredPlayer,encounteredPlayer.getPlayerName());
            }
            wizard.makeWizardLeave(player);
          } else {
            displayResult("There are no wizards available to encounter.");
          }
        } break;
        case 5: {
          // Only the gathered players' secret wizards are checked. The active player learns at
          // most one new wizard per gathered player, because the inner break stops at the first
          // wizard the active player cannot yet see.
          boolean identitiesRevealed=false;
          Iterator playerIt=encounteredPlayers.iterator();
          while (playerIt.hasNext()) {
            Player encounteredPlayer=(Player)playerIt.next();
            Collection secretWizards=encounteredPlayer.getSecretWizards();
            if (secretWizards.size()>0) {
              Iterator wizardIt=secretWizards.iterator();
              while (wizardIt.hasNext()) {
                Wizard wizard=(Wizard)wizardIt.next();
                if (!wizard.canBeSeen(player)) {
                  wizard.addSecretPlayer(player);
                  displayResult("You have learned the identity of a new secret wizard.");
                  identitiesRevealed=true;
                  break;
                }
              }
            }
          }
          if (!identitiesRevealed) {
            displayResult("You learn nothing new.");
          }
        } break;
        case 6: {
          // A random hex is chosen, and the wizard found there is revealed to every player, placed
          // on the map and centered on; if none is found, no message is shown.
          HexMapPoint pos=HexFinder.getChosenHexPosition(player.getController().getMap(),"RANDOM");
          Wizard hiddenWizard=player.getController().findWizard(pos);
          if (hiddenWizard!=null) {
            Iterator playerIt=allPlayers.iterator();
            while (playerIt.hasNext()) {
              Player encounteredPlayer=(Player)playerIt.next();
              hiddenWizard.addSecretPlayer(encounteredPlayer);
            }
            player.getController().getMap().addToken(hiddenWizard);
            player.getController().getMap().centerOnPosition(pos);
            player.updateMapGuides();
            player.updateWizardButtons();
            displayResult("A High Wizard's secret location is identified to each player in the encounter.");
          }
        }
      }
    }
  }

}
