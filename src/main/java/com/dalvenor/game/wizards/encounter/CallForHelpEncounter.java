/*
 * Charges the player for calling for help, then picks an outcome from the higher of two dice. On
 * 1–4 an afflicted player is healed, and otherwise the player is teleported; on 5–6 nothing
 * happens. The player's turn ends after every outcome.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.GameMap;
import com.dalvenor.game.wizards.HexFinder;
import com.dalvenor.game.wizards.HexPointFilter;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Tile;
import com.dalvenor.hexmap.HexMapPoint;

public class CallForHelpEncounter extends DieRollEncounter
{
	// Data Members.
	private String playerIcon;

	// Getters
	public String getIconName()
	{
		return playerIcon;
	};


	public String getEncounterName()
	{
		return "Call For Help Encounter";
	}


	public int encounterOrder()
	{
		return Encounter.NONSPECIFIC_ENCOUNTER;
	}


	public void affectPlayer(Player player, int num)
	{
		playerIcon = player.getIconName();
		int rank = player.getGuildLevel();
		// The cost grows with the square of the guild level: level 3 costs 9 points, and level 0
		// costs nothing.
		int pointsToLose = rank*rank;
		player.displayMessage("Calling for help cost you " + pointsToLose + " points of ANY type.");
		player.addPoints(0,-pointsToLose);
		TeleportTrapEncounter tt;

		switch (num)
		{
			case 1:
			case 2:
				// Heal if possible.
				if (player.needsHealing())
				{
					player.heal();
					player.displayMessage("You are healed.");
				}
				else
				{
					GameMap map = player.getController().getMap();
					// On 1 or 2 the player chooses a land territory. The filter limits the
					// teleport to that tile's current positions, so the player lands on a random
					// space inside the chosen territory.
					HexMapPoint pos = HexFinder.getChosenHexPosition("Select a territory to transport to",map,"ANY LAND");
					Tile tile = map.getTileAt(pos);
					HexPointFilter filter = new HexPointFilter();
					filter.setInclude(tile.getCurrentPositions(false));

					tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_UNAVOIDABLE,"RANDOM",filter,"a RANDOM space in ANY territory");
					tt.encounterPlayer(player);
				}
				break;
			case 3:
			case 4:
				// Heal if possible.
				if (player.needsHealing())
				{
					player.heal();
					player.displayMessage("You are healed.");
				}
				else
				{
					// On 3 or 4 there is no chosen territory or filter, so the destination is
					// fully random.
					tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_UNAVOIDABLE,"RANDOM","a RANDOM space");
					tt.encounterPlayer(player);
				}
				break;
			case 5:
			case 6:
				// Not called.  No Effect.
				displayResult("Your call goes unheard, and your turn ends.");
				break;
		}
		// This runs after every case, including the teleports.
		player.endPlayerTurn();
	}
}
