/*
 * Defines the druid order as a Guild with fixed per-level stat requirements and spell lists, a
 * fixed master, and an extra spell switched on by a game rule. Its full-rank reward reveals the
 * False Wizard from the wizard deck. Guild's encounter flow reads these tables through the level
 * accessors, each of which maps a 1-based level onto row level-1.
 */
package com.dalvenor.game.wizards.guild;

import com.dalvenor.game.wizards.GameController;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.WizardCard;
import com.dalvenor.game.wizards.spell.AnimalSummoning;
import com.dalvenor.game.wizards.spell.BoatSummoning;
import com.dalvenor.game.wizards.spell.DemonDispelling;
import com.dalvenor.game.wizards.spell.DragonTaming;
import com.dalvenor.game.wizards.spell.Escaping;
import com.dalvenor.game.wizards.spell.Spell;
import com.dalvenor.game.wizards.spell.StoneEnergy;
import com.dalvenor.game.wizards.spell.Swiftness;
import com.dalvenor.game.wizards.spell.Transporting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 *
 * min points:
 *
 *                  Kn.    Per.   Pow.
 * Apprentice        0      0      0
 * Priest            5     15     10
 *   spells:
 *      Boat Summoning
 *      Transporting
 *      Demon Dispelling
 * Mystic           20     40     30
 *   spells:
 *      Boat Summoning
 *      Swiftness
 *      Transporting
 *      Animal Summoning
 *      Demon Dispelling
 * Druid            45     75     60
 *   spells:
 *      Boat Summoning
 *      Swiftness
 *      Transporting (two kinds)
 *      Animal Summoning
 *      Demon Dispelling
 *      Dragon taming
 *      Escaping
 *
 * The High Priest is Ruktal.
 *
 */
public class DruidsGuild extends Guild {

   public static final String GUILD_NAME = "Order of Druids";

   /**
    * Rows are levels 1 to 4 (Apprentice to Druid), and the columns are knowledge, perception and
    * power in that order; Guild.advancement compares the player's stats against the next level's
    * row.
    */
   public static final int[][] druidRequirements = { {0,0,0}, {5,15,10}, {20,40,30}, {45,75,60} };
   /**
    * Static arrays, so the same Spell objects are shared by every DruidsGuild instance; the row
    * for level 1 is empty.
    */
   public static final Spell[][] druidSpells = {
      new Spell[] {},
      new Spell[] {
         new BoatSummoning(5),
         new Transporting(4,1,true),
         new DemonDispelling()
      },
      new Spell[] {
         new BoatSummoning(10),
         new Swiftness(true,false),
         new Transporting(4,3,true),
         new AnimalSummoning(),
         new DemonDispelling()
      },
      new Spell[] {
         new BoatSummoning(15),
         new Swiftness(true,true),
         new Transporting(2,5),
         new Transporting(4,3,true),
         new AnimalSummoning(),
         new DemonDispelling(),
         new DragonTaming(),
         new Escaping(true,true)
      }
   };
   public static final String[] druidLevels = { "Apprentice","Priest","Mystic","Druid" };

   public String getCurrentMasterName() {
      return "Ruktal";
   }

   public String getGuildName() {
      return GUILD_NAME;
   }

   public String getMasterTitle() {
      return "High Priest";
   }

   public String getMasterSearchString() {
      return getCurrentMasterName().toUpperCase();
   }

   public String getLevelName(int level) {
      return druidLevels[level-1];
   }

   public Spell[] getSpells(GameController controller,int level) {
      // Copying into an ArrayList is what makes the later add possible, because the list from
      // Arrays.asList is fixed-size; it also leaves the shared static row unchanged.
      ArrayList spells = new ArrayList(Arrays.asList(druidSpells[level-1]));

      // add Stone Energy spell when the game rule is on
      if (level>=2) {
         if (controller.getGameRule("GameSetupChooser.druidStoneEnergySpell")) {
            spells.add(new StoneEnergy());
         }
      }

      return (Spell[])spells.toArray(new Spell[spells.size()]);
   }

   public int getMaxLevel() {
      // Returns 4, the number of requirement rows, which counts Apprentice as level 1.
      return druidRequirements.length;
   }

   public int getKnowledgeRequirement(int level) {
      return druidRequirements[level-1][0];
   }

   public int getPerceptionRequirement(int level) {
      return druidRequirements[level-1][1];
   }

   public int getPowerRequirement(int level) {
      return druidRequirements[level-1][2];
   }

   public int encounterOrder() {
      return SPECIFIC_PLACE_ENCOUNTER;
   }

   public boolean isTrusted() {
      return true;
   }

   /**
    * Runs when a member reaches level 4. It scans every card in the wizard deck and stops at the
    * first wizard card whose gem is the False Wizard's, recording that gem under the wizard's name
    * in the player's gem table and announcing it. If no card matches, nothing is shown.
    */
   public void fullRankHandling(Player player) {
      Collection c = player.getController().getWizardDeck().getAllCards();
      Iterator i = c.iterator();
      while (i.hasNext()) {
         WizardCard card = (WizardCard) i.next();
         if (card.isWizard()) {
            if (card.getGem().isFalseWizard()) {
               // Ruktal reveals the False Wizard's identity
               player.getGemTableModel().addGem(card.getWizardName(),card.getGem());
               displayMessage("Ruktal reveals that "+card.getWizardName()+" is the False Wizard.");
               break;
            }
         }
      }
   }

   /**
    * Gems are lost to the False Wizard on a roll below 4.
    *
    * @param dieRoll int
    * @return boolean
    */
   public boolean losesGemsToFalseWizard(int dieRoll) {
      // A roll of 1, 2 or 3 loses the gems; 4 and above keeps them.
      return (dieRoll<4);
   }

}
