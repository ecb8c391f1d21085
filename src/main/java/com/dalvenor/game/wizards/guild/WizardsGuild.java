/*
 * Defines the wizards' order as a Guild whose master is a Wizard object, which also supplies the
 * gem handed out at full rank and the task markers this guild settles. encounterPlayer sends
 * players at level 4 to a gem award and everyone else through the normal Guild flow. A gem for a
 * player whose guild's isTrusted returns false requires a listed hex or suitable company on the
 * same position. Its encounter order is HIGH_WIZARD_ENCOUNTER, so Guild.canEncounter's visit limit
 * does not apply.
 */
package com.dalvenor.game.wizards.guild;

import com.dalvenor.game.wizards.GameController;
import com.dalvenor.game.wizards.HighWizardPoint;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.TaskMarker;
import com.dalvenor.game.wizards.Wizard;
import com.dalvenor.game.wizards.spell.AnimalSummoning;
import com.dalvenor.game.wizards.spell.BoatSummoning;
import com.dalvenor.game.wizards.spell.DemonDispelling;
import com.dalvenor.game.wizards.spell.DragonTaming;
import com.dalvenor.game.wizards.spell.Escaping;
import com.dalvenor.game.wizards.spell.Spell;
import com.dalvenor.game.wizards.spell.Swiftness;
import com.dalvenor.game.wizards.spell.Telepathy;
import com.dalvenor.game.wizards.spell.Transporting;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.Token;

import java.util.Collection;
import java.util.Iterator;

/**
 * Order of Wizards
 *          Kn    Per.   Pow.
 * Apprentice        0      0      0
 *   spells:
 *      Telepathy
 * Scholar          15     10      5
 *   spells:
 *      Telepathy
 *      Boat Summoning
 *      Swiftness
 *      Animal Summoning
 * Sage             40     30     20
 *   spells:
 *      Telepathy
 *      Boat Summoning
 *      Swiftness
 *      Transporting
 *      Animal Summoning
 *      Demon Dispelling
 * Wizard           75     60     45
 *   spells:
 *      Telepathy
 *      Boat Summoning
 *      Swiftness
 *      Transporting
 *      Animal Summoning
 *      Demon Dispelling
 *      Dragon taming
 *      Escaping
 *
 */
public class WizardsGuild extends Guild {

   public static final String GUILD_NAME = "Order of Wizards";

   public static final int[][] wizardRequirements = { {0,0,0}, {15,10,5}, {40,30,20}, {75,60,45} };
   /**
    * Unlike the other orders, level 1 already has Telepathy, and only level 4 gets
    * Telepathy(true).
    */
   public static final Spell[][] wizardSpells = {
      { new Telepathy(false) },
      { new Telepathy(false),
        new BoatSummoning(10),
        new Swiftness(true,false),
        new AnimalSummoning() },
      { new Telepathy(false),
        new BoatSummoning(15),
        new Swiftness(true,true),
        new Transporting(2,1),
        new AnimalSummoning(),
        new DemonDispelling() },
      { new Telepathy(true),
        new BoatSummoning(),
        new Swiftness(true,true),
        new Transporting(2,3),
        new AnimalSummoning(),
        new DemonDispelling(),
        new DragonTaming(),
        new Escaping(true,true) }
   };
   public static final String[] wizardLevels = { "Apprentice","Scholar","Sage","Wizard" };

   /**
    * The master wizard, used both for the gem in giveGems and to find task markers in
    * fulfillOffBoardTasks.
    */
   private Wizard wizard;
   private String masterName;

   public WizardsGuild(Wizard wizard) {
      this.wizard = wizard;
      this.masterName = wizard.getName();
   }

   public String getCurrentMasterName() {
      return masterName;
   }

   public String getGuildName() {
      return GUILD_NAME;
   }

   public String getMasterTitle() {
      return "High Wizard";
   }

   public String getMasterSearchString() {
      return "HIGHWIZARD";
   }

   public String getLevelName(int level) {
      return wizardLevels[level-1];
   }

   public Spell[] getSpells(GameController controller,int level) {
      return wizardSpells[level-1];
   }

   public int getMaxLevel() {
      return wizardRequirements.length;
   }

   public int getKnowledgeRequirement(int level) {
      return wizardRequirements[level-1][0];
   }

   public int getPerceptionRequirement(int level) {
      return wizardRequirements[level-1][1];
   }

   public int getPowerRequirement(int level) {
      return wizardRequirements[level-1][2];
   }

   public int encounterOrder() {
      return HIGH_WIZARD_ENCOUNTER;
   }

   public boolean isTrusted() {
      return true;
   }

   public boolean encounterPlayer(Player player) {
      return encounterPlayer(player,null);
   }

   public boolean encounterPlayer(Player player,String playerName) {

      // Under this rule, meeting the wizard in the lair resets the player's lair time to 0, before
      // any rank check.
      if (player.getController().getGameRule("GameSetupChooser.wizardAidInLair")) {
         if (player.inTheLair()) {
            player.setLairTime(0);
         }
      }

      // At level 4 the base Guild flow is skipped entirely, so no healing, task fulfilment or join
      // offer happens on this path.
      if (player.getGuildLevel()==4) {
         if (player.hasMandatoryTasks()) {
            displayMessage((playerName==null ? "You have" : playerName+" has")+" not completed all the mandatory tasks.  The wizard does not give the gem,");
            return false;
         } else {

            boolean refuseGem = false;
            // Only a member of a guild whose isTrusted returns false needs the extra check; for
            // druids and wizards it is skipped.
            if (!player.getGuild().isTrusted()) {
               // outside the masters' spaces, a second wizard or another
               // trusted rank 4 player must be present
               Hex hex = player.getCurrentHex();
               String hexName = hex.getName();
               if (!(hexName.equals("HamdrelsCottage") ||
                     hexName.equals("meligar") ||
                     hexName.equals("megmoran") ||
                     hexName.equals("melekok"))) {
                  Collection tokens = player.getTokensFromCurrentPosition();

                  int wiz = 0;
                  // With extendedTrust on, two Wizard tokens on the position are enough and any
                  // other rank 4 player counts. Without it, Wizard tokens are not counted, and
                  // only another rank 4 player whose guild's isTrusted returns true qualifies. The
                  // loop stops at the second wizard or the first qualifying player.
                  boolean extendedTrust = player.getController().getGameRule("GameSetupChooser.extendedSorcerorTrust");

                  int otherRank4 = 0;
                  Iterator i = tokens.iterator();
                  while (i.hasNext()) {
                     Token token = (Token) i.next();
                     if (extendedTrust && token instanceof Wizard) {
                        ++wiz;
                        if (wiz > 1) {
                           break;
                        }
                     } else if (token instanceof Player && token!=player && ((Player)token).getGuildLevel()==4) {
                        if (extendedTrust || ((Player)token).getGuild().isTrusted()) {
                           ++otherRank4;
                           break;
                        }
                     }
                  }
                  // For example, with extendedTrust on and a single Wizard token present, wiz is
                  // 1, so the gem is refused unless another qualifying player is there.
                  if (wiz<2 && otherRank4==0) {
                     refuseGem = true;
                     if (extendedTrust) {
                        displayMessage("The "+player.getGuild().getGuildName()+" is not fully trusted by the "+getGuildName()+
                                       " and\nthus you need to be in the presence of another High Wizard, Sorceror,\n"+
                                       "any Rank 4 player or Hamdrel to receive a gem.");
                     } else {
                        displayMessage("The "+player.getGuild().getGuildName()+" is not fully trusted by the "+getGuildName()+
                                       " and\nthus you need to be in the presence of a Sorceror,\n"+
                                       "Rank 4 player (Druid or Wizard only) or Hamdrel to receive a gem.");
                     }
                  }

               }
            }
            if (refuseGem) {
               return false;
            }
            // give him a gem
            giveGems(player);
         }
      } else {
         return super.encounterPlayer(player,playerName);
      }
      // Reached after a gem is given; the refusal paths above return false.
      return true;
   }

   private void giveGems(Player player) {
      // The gem comes from the master wizard's card and is given the wizard's name.
      wizard.getWizardCard().getGem().encounterPlayer(wizard.getName(),player);
   }

   /**
    * Gems are lost to the False Wizard on a roll below 5.
    *
    * @param dieRoll int
    * @return boolean
    */
   public boolean losesGemsToFalseWizard(int dieRoll) {
      // Rolls 1 to 4 lose the gems, the same threshold as the sorcerors.
      return (dieRoll<5);
   }

   /**
    * Settles this wizard's task markers on the map: each marker whose encounterPlayer returns true
    * has its position tied to this wizard. A non-member stops after the first success, while a
    * member settles all of them. It runs only through Guild.guildServices, so it does not run on
    * the level 4 gem path or when the player needs healing.
    */
   public void fulfillOffBoardTasks(Player player) {
      Collection taskMarkers = player.getController().getMap().getWizardTaskMarkers(wizard);
      Iterator i = taskMarkers.iterator();
      while (i.hasNext()) {
         TaskMarker marker = (TaskMarker) i.next();
         if (marker.encounterPlayer(player)) {
            // tie the marker's position to this wizard
            HighWizardPoint pos = (HighWizardPoint) marker.getPosition();
            pos.specifyWizard(wizard);
            if (!isMember(player)) {
               break;
            }
         }
      }
   }

}
