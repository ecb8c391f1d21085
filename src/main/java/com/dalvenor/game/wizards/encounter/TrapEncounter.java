/*
 * Applies one of six trap outcomes to a player, chosen by the number passed to affectPlayer. The
 * outcomes are losing turns, being held until a high roll, or a forced teleport, which is
 * delegated to a new unavoidable TeleportTrapEncounter built with its own destination key.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.general.util.RandomNumber;

public class TrapEncounter extends AvoidableEncounter {

   protected String iconName;

   public TrapEncounter(String iconName) {
      this.iconName = iconName;
   }

   public String getIconName() {
      return iconName;
   }

   public String getEncounterName() {
      return "Trap!";
   }

   public int encounterOrder() {
      return Encounter.NONSPECIFIC_ENCOUNTER;
   }

   public void affectPlayer(Player player, int num) {

      // Only values 1 through 6 have an effect; any other number leaves the player unchanged.
      switch(num) {
         case 1:
            // Days left in the fortnight: with 14 fortnight days and today at 10, d is 4, so four
            // turns are removed; on the last day d is 0 and nothing happens.
            int d = player.getController().getFortnightDays()-player.getController().getToday();
            if (d>0) {
               displayResult("Lose all turns ("+d+") until the end of the present fortnight");
               player.addTurns(0,-d);
            }
            break;
         case 2:
            TeleportTrapEncounter tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_UNAVOIDABLE,"DRAGONSLAIR","the CENTER of the dragon's lair");
            tt.encounterPlayer(player);
            break;
         case 3:
            int r = RandomNumber.getDieRoll();
            displayResult("Roll ONE die, and lose the number of turns rolled.");
            player.addTurns(r,-r);
            break;

         case 4:
            tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_UNAVOIDABLE,"RANDOM MAGIC_VI_","a RANDOM dragon's lair space");
            tt.encounterPlayer(player);
            break;

         case 5:
            displayResult("Remain here until a 5 or 6 is rolled.  Move on NEXT turn afterwards");
            // The minimum of 5 matches the displayed rule of rolling a 5 or 6; releasing the
            // player is not done in this method.
            player.setTrapMinimum(5);
            break;

         case 6:
            tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_UNAVOIDABLE,"RANDOM","a RANDOM space");
            tt.encounterPlayer(player);
            break;
      }
   }
}
