/*
 * Defines the sorceror order as a Guild whose master name is given at construction rather than
 * fixed, with its own requirement and spell tables. isTrusted returns false, which makes
 * WizardsGuild require a listed hex or extra company before a rank 4 sorceror receives a gem. It
 * keeps Guild's default full-rank and off-board task hooks.
 */
package com.dalvenor.game.wizards.guild;

import com.dalvenor.game.wizards.GameController;
import com.dalvenor.game.wizards.spell.AnimalSummoning;
import com.dalvenor.game.wizards.spell.BoatSummoning;
import com.dalvenor.game.wizards.spell.DemonDispelling;
import com.dalvenor.game.wizards.spell.DragonTaming;
import com.dalvenor.game.wizards.spell.Escaping;
import com.dalvenor.game.wizards.spell.GemSummoning;
import com.dalvenor.game.wizards.spell.Spell;
import com.dalvenor.game.wizards.spell.Swiftness;
import com.dalvenor.game.wizards.spell.Transporting;

/**
 * Order of the Sorcerors
 *          Kn    Per.   Pow.
 * Apprentice        0      0      0
 * Augur            10      5     15
 *   spells:
 *      Boat Summoning
 *      Swiftness
 *      Escaping
 * Magician         30     20     40
 *   spells:
 *      Boat Summoning
 *      Swiftness
 *      Animal Summoning
 *      Demon Dispelling
 *      Escaping
 * Sorceror         60     45     75
 *   spells:
 *      Boat Summoning
 *      Swiftness
 *      Transporting
 *      Animal Summoning
 *      Demon Dispelling
 *      Dragon taming
 *      Escaping
 *      Gem Summoning
 *
 */
public class SorcerorsGuild extends Guild {

   public static final String GUILD_NAME = "Order of Sorcerors";

   /**
    * Same layout as the other orders: the row is level-1 and the columns are knowledge, perception
    * and power; for example, level 3 (Magician) needs 30, 20 and 40.
    */
   public static final int[][] sorcerorRequirements = { {0,0,0}, {10,5,15}, {30,20,40}, {60,45,75} };
   /**
    * Static, so these Spell objects are shared by every instance.
    */
   public static final Spell[][] sorcerorSpells = {
      new Spell[] {},
      new Spell[] {
         new BoatSummoning(15),
         new Swiftness(false,true),
         new Escaping(true,false)
      },
      new Spell[] {
         new BoatSummoning(),
         new Swiftness(true,true),
         new AnimalSummoning(),
         new DemonDispelling(),
         new Escaping(true,false)
      },
      new Spell[] {
         new BoatSummoning(),
         new Swiftness(true,true),
         new Transporting(2,3),
         new AnimalSummoning(),
         new DemonDispelling(),
         new DragonTaming(),
         new Escaping(true,true),
         new GemSummoning()
      }
   };
   public static final String[] sorcerorLevels = { "Apprentice","Augur","Magician","Sorceror" };

   private String masterName;

   /**
    * Normalises case, so "meligar" or "MELIGAR" both become "Meligar".
    */
   public SorcerorsGuild(String masterName) {
      // capitalize the name
      this.masterName = masterName.substring(0,1).toUpperCase() +
                        masterName.substring(1).toLowerCase();
   }

   public String getCurrentMasterName() {
      return masterName;
   }

   public String getGuildName() {
      return GUILD_NAME;
   }

   public String getMasterTitle() {
      return "Master Sorceror";
   }

   public String getMasterSearchString() {
      // Unlike the other orders, this is a space-separated list of keys rather than the uppercased
      // master name.
      return "ANY MELIGAR MELEKOK MEGMORAN";
   }

   public String getLevelName(int level) {
      // Level 0 yields an empty name instead of indexing row -1, which lets Guild.advancement
      // build its messages for a player not yet ranked.
      if (level==0) {
         return "";
      }
      return sorcerorLevels[level-1];
   }

   public Spell[] getSpells(GameController controller,int level) {
      // Returns the shared static row itself, without the copy that DruidsGuild makes.
      return sorcerorSpells[level-1];
   }

   public int getMaxLevel() {
      return sorcerorRequirements.length;
   }

   public int getKnowledgeRequirement(int level) {
      return sorcerorRequirements[level-1][0];
   }

   public int getPerceptionRequirement(int level) {
      return sorcerorRequirements[level-1][1];
   }

   public int getPowerRequirement(int level) {
      return sorcerorRequirements[level-1][2];
   }

   public int encounterOrder() {
      return SPECIFIC_PLACE_ENCOUNTER;
   }

   public boolean isTrusted() {
      // False here triggers the presence check in WizardsGuild.encounterPlayer.
      return false;
   }

   /**
    * Gems are lost to the False Wizard on a roll below 5.
    *
    * @param dieRoll int
    * @return boolean
    */
   public boolean losesGemsToFalseWizard(int dieRoll) {
      // Rolls 1 to 4 lose the gems, one more losing value than the druids' threshold of 4.
      return (dieRoll<5);
   }

}
