/*
 * Shared base for the guild encounters: a player who reaches a guild master is offered membership,
 * then receives services such as healing, task handling, promotion and, at level 4, a
 * subclass-specific reward. Subclasses supply the names, requirement tables, spell lists and False
 * Wizard gem-loss rule. This class runs the flow encounterPlayer, then canEncounter, guildServices
 * and advancement. Advancement from level 0 is reported as a welcome rather than a promotion. The
 * static getGuild factory rebuilds a guild object from its name and mentor.
 */
package com.dalvenor.game.wizards.guild;

import com.dalvenor.game.wizards.GameController;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.PlayerStats;
import com.dalvenor.game.wizards.Tile;
import com.dalvenor.game.wizards.Wizard;
import com.dalvenor.game.wizards.encounter.Encounter;
import com.dalvenor.game.wizards.spell.Spell;
import com.dalvenor.general.swing.ComponentTools;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.hexmap.Hex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public abstract class Guild implements Encounter {

   /**
    * Set on each allowed encounter and read later by the Join Order button listener, so the button
    * joins whichever player encountered this guild most recently.
    */
   private Player currentPlayer;

   public abstract String getCurrentMasterName();
   public abstract String getMasterTitle();

   /**
    * Gets the uppercase search string used to find this guild's map square.
    */
   public abstract String getMasterSearchString();

   public abstract String getGuildName();
   public abstract String getLevelName(int level);

   public abstract int getMaxLevel();
   public abstract int getKnowledgeRequirement(int level);
   public abstract int getPerceptionRequirement(int level);
   public abstract int getPowerRequirement(int level);

   public abstract Spell[] getSpells(GameController controller,int level);

   public abstract boolean isTrusted();

   /**
    * Return whether or not this Guild will lose any owned gems to a
    * False Wizard who decides to steal at the present time.
    * @param dieRoll int
    * @return boolean
    */
   public abstract boolean losesGemsToFalseWizard(int dieRoll);


   public boolean encounterPlayer(Player player) {
      return encounterPlayer(player,null);
   }

   /**
    * Returns true on every path, including when canEncounter refuses; playerName only changes the
    * wording from "You have" to "<name> has".
    */
   public boolean encounterPlayer(Player player,String playerName) {
      if (canEncounter(player)) {
         currentPlayer = player;
         player.getController().addToLog(player.getPlayerName()+" encountered "+"the "+getMasterTitle()+" "+
                                         getCurrentMasterName()+" of the "+getGuildName());
         String message = (playerName==null ? "You have" : playerName+" has")+" encountered "+"the "+getMasterTitle()+" "+
                 getCurrentMasterName()+"\nof the "+getGuildName()+"!";
         // Membership is only offered when the player is eligible, has not taken a task marker
         // this turn and needs no healing; otherwise the greeting is shown alone.
         if (player.canJoinGuild(this) && !player.getTaskMarkerThisTurn() && !player.needsHealing()) {
            // A player without a guild gets a yes/no dialog; a player already in a guild instead
            // sees the greeting beside a Join Order button inside the message dialog.
            if (player.getGuild()==null) {
               message = message + "\n\n"+"Do you wish to join the "+getGuildName()+"?";
               int ret = JOptionPane.showConfirmDialog(null,message,getGuildName(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,
                       ImageCache.getIcon(getCurrentMasterName().toLowerCase()));
               if (ret==JOptionPane.YES_OPTION) {
                  currentPlayer.joinGuild(getCurrentMasterName(),this);
               }
            } else {
               Box box = Box.createHorizontalBox();
               // The text area is made read-only and non-focus-traversable so it acts as a label
               // and keyboard focus passes to the button.
               JTextArea area = new JTextArea(message) {
                  public boolean isFocusTraversable() {
                     return false;
                  }
               };
               area.setEditable(false);
               area.setLineWrap(true);
               area.setWrapStyleWord(true);
               area.setOpaque(false);
               area.setFont(UIManager.getFont("Label.font"));
               ComponentTools.lockComponentSize(area, 350, 40);
               box.add(area);
               JButton button = new JButton("Join Order");
               button.setDefaultCapable(false);
               button.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent ev) {
                     // Guild.this is needed because plain this would be the anonymous listener.
                     currentPlayer.joinGuild(getCurrentMasterName(),Guild.this);
                     JButton thisButton = (JButton)ev.getSource();
                     // Hiding the button after joining keeps a second click from joining again
                     // while the dialog stays open.
                     thisButton.setVisible(false);
                  }
               });
               box.add(button);
               displayMessage(box);
            }
         } else {
            displayMessage(message);
         }
         // Services run after the greeting whether or not the player joined.
         guildServices(player);
      }
      return true;
   }

   /**
    * Healing excludes every other service on the same visit. Otherwise off-board tasks are settled
    * first, then a member below level 4 tries to advance. Reaching 4 triggers fullRankHandling,
    * while a member still below 4, promoted or not, gets a mandatory task if allowed. A non-member
    * gets an optional task unless a task marker was already taken this turn.
    */
   public void guildServices(Player player) {
      if (player.needsHealing()) {
         displayMessage(getCurrentMasterName()+" heals you of your afflictions."); // give nice message
         player.heal();
      } else {
         fulfillOffBoardTasks(player);
         if (isMember(player)) {
            if (player.getGuildLevel()<4) {
               advancement(player);
               if (player.getGuildLevel()==4) {
                  fullRankHandling(player);
               } else {
                  if (player.canGetTasks()) {
                     displayMessage("Your Mentor has given you a mandatory task."); // give nice message
                     player.getController().assignTask(player,true);
                  }
               }
            }
         } else {
            if (!player.getTaskMarkerThisTurn()) {
               if (player.canGetTasks()) {
                  displayMessage(getCurrentMasterName()+" offers you an optional task.");
                  player.getController().assignTask(player,false);
               }
            }
         }
      }

   }

   public void displayMessage(Object message) {
      JOptionPane.showMessageDialog(null,message,getGuildName(),JOptionPane.INFORMATION_MESSAGE,
              ImageCache.getIcon(getCurrentMasterName().toLowerCase()));
   }

   public boolean isMember(Player player) {
      return (player.getGuild()!=null && player.getGuild().getGuildName().equals(getGuildName()));
   }

   /**
    * Returns true only when the level actually rises. The mandatory-task rule is checked before
    * stats, so an unfinished task hides any stat shortfall. Passing the stat check still requires
    * the advancement timer to be 0.
    */
   public boolean advancement(Player player) {
      int currentLevel = player.getGuildLevel();
      if (currentLevel<4) {
         boolean failed = false;
         int desiredLevel = currentLevel + 1;
         if (player.getController().getGameRule("GameSetupChooser.requireMandatoryToAdvance") && player.hasMandatoryTasks()) {
            displayMessage("You are not ready to advance, "+getLevelName(currentLevel)+".\nYou still have Mandatory tasks to complete!");
            failed = true;
         } else {
            // Collects each stat below the next level's requirement, joined by " and "; for the
            // druid Priest row (5, 15, 10), a player with 6 knowledge, 12 perception and 8 power
            // is told they need Perception and Power.
            StringBuffer shortReq = new StringBuffer();
            if (player.getKnowledge()<getKnowledgeRequirement(desiredLevel)) {
               shortReq.append("Knowledge");
            }
            if (player.getPerception()<getPerceptionRequirement(desiredLevel)) {
               if (shortReq.length() > 0) {
                  shortReq.append(" and ");
               }
               shortReq.append("Perception");
            }
            if (player.getPower()<getPowerRequirement(desiredLevel)) {
               if (shortReq.length() > 0) {
                  shortReq.append(" and ");
               }
               shortReq.append("Power");
            }
            if (shortReq.length() > 0) {
               displayMessage("You are not ready to advance, "+getLevelName(currentLevel)+".\nYou still need points in "+shortReq.toString()+"!");
               failed = true;
            }
         }

         if (!failed) {
            int timer = player.getAdvancementTimer();
            // A zero timer allows the promotion and restarts the timer, so promotions are spaced
            // out; a timer of 1 reads "1 more day", and 3 reads "3 more days".
            if (timer == 0) {
               player.setAdvancementTimer();
               String message;
               // Moving up from level 0 gives a welcome and is not written to the game log; later
               // promotions are logged.
               if (currentLevel==0) {
                  message = "Welcome to the "+getGuildName()+".  You will start as "+getLevelName(desiredLevel);
               } else {
                  player.getController().addToLog(player.getPlayerName()+" promoted to "+getLevelName(desiredLevel));
                  message = "Congratulations "+getLevelName(currentLevel)+"!  You have been promoted to "+getLevelName(desiredLevel)+
                          " and acquired new spells.";
               }
               displayMessage(message);
               player.setGuildLevel(desiredLevel);
               return true;
            } else {
               displayMessage("You must wait "+timer+" more day"+(timer==1 ? "" : "s")+" before you can be promoted again.");
            }
         }
      }
      return false;
   }

   /**
    * Points the three stat bars at the requirements of the level after currentLevel; for example,
    * currentLevel 1 shows the level 2 row.
    */
   public void setGoals(int currentLevel,PlayerStats stats) {
      int level = currentLevel+1;
      stats.getKnowledgeBar().setGoalValue(getKnowledgeRequirement(level));
      stats.getPerceptionBar().setGoalValue(getPerceptionRequirement(level));
      stats.getPowerBar().setGoalValue(getPowerRequirement(level));
   }

   /**
    * Empty hook; DruidsGuild overrides it to reveal the False Wizard when a member reaches level
    * 4.
    */
   public void fullRankHandling(Player player) {
      // nothing unless otherwise specified...
   }

   /**
    * Empty hook called from guildServices before advancement; WizardsGuild overrides it to settle
    * task markers tied to its wizard.
    */
   public void fulfillOffBoardTasks(Player player) {
      // nothing unless otherwise specified...
   }

   /**
    * Rebuilds a guild from its name. The mentor is ignored for druids, used as the master's name
    * for sorcerors, and looked up as a Wizard for the wizards' order; an unrecognised name returns
    * null.
    */
   public static Guild getGuild(GameController controller,String guildName,String mentor) {
      Guild guild = null;

      if (DruidsGuild.GUILD_NAME.equals(guildName)) {
         guild = new DruidsGuild();
      } else if (SorcerorsGuild.GUILD_NAME.equals(guildName)) {
         guild = new SorcerorsGuild(mentor);
      } else if (WizardsGuild.GUILD_NAME.equals(guildName)) {
         Wizard wizard = controller.findWizardByName(mentor);
         guild = new WizardsGuild(wizard);
      }
      return guild;
   }

   /**
    * Only specific-place encounters are limited. On a known hex and tile, the space is refused
    * when exceededCurrentVisit reports the hex past a limit of 1 or the tile visit count is above
    * 2. The warning says "leave this space" for counts below 2 and "leave the tile" otherwise.
    * With no hex or tile, the encounter is allowed.
    */
   public boolean canEncounter(Player player) {
      if (encounterOrder()==Encounter.SPECIFIC_PLACE_ENCOUNTER) { // tile specific, warn player...
         Hex hex = player.getCurrentHex();
         Tile tile = player.getCurrentTile();
         if (hex != null && tile != null) {
            int visitCount = player.getVisitCount(tile.getTileKey(),hex.getName());
            if (player.exceededCurrentVisit(hex.getName(),1) || visitCount > 2) {
               if (player.getWarningsOn()) {
                  if (visitCount<2) {
                     displayMessage("There is no new encounter.  Leave this space and return to have a new encounter.");
                  } else {
                     displayMessage("There is no new encounter.  You must leave the tile before this space can be reencountered.");
                  }
               }
               return false;
            }
         }
      }
      return true;
   }

}
