/*
 * Resolves a visit to the abbey. A player who needs healing is healed whatever the roll.
 * Otherwise, rolls 1-2, 3-4 and 5-6 give an extra turn, an encounter with the player's own guild,
 * or one die of points.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.guild.Guild;
import com.dalvenor.general.util.RandomNumber;

public class ShrineheartAbbeyEncounter extends DieRollEncounter {

  public String getIconName() {
    return "ShrineheartAbbey";
  }

  public String getEncounterName() {
    return "Shrineheart Abbey Encounter";
  }

  public int encounterOrder() {
    return Encounter.SPECIFIC_PLACE_ENCOUNTER;
  }

  public void affectPlayer(Player player,int num) {
    // Healing replaces the roll result entirely, so a player needing healing never reaches the
    // table below.
    if (player.needsHealing()) {
      displayResult("The monks heal you of your afflictions.");
      player.heal();
    } else {
      switch(num) {
        case 1: case 2: {
          displayResult("Take ONE extra turn.");
          player.addTurns(0,1);
        } break;
        case 3: case 4: {
          // A player without a guild gets only a message.
          if (player.getGuild()!=null) {
            displayResult("Contacting your mentor telepathically...");
            Guild guild=player.getGuild();
            guild.encounterPlayer(player);
          } else {
            displayResult("The monks cannot help you until you have joined an Order.");
          }
        } break;
        case 5: case 6: {
          if (player.canGetPoints()) {
            // The same roll value is passed as both arguments, as PlayerEncounter does for its die
            // of points.
            int roll=RandomNumber.getDieRoll();
            displayResult("Gain ONE die in points of any type.");
            player.addPoints(roll,roll);
          } else {
            displayResult("The monks cannot help you at this time.");
          }
        } break;
      }
    }
  }

}
