/*
 * Base class for encounters that roll two dice and pass the higher one to affectPlayer, so
 * subclasses only ever see values from 1 to 6. encounterPlayer checks canEncounter, logs both
 * dice, and then delegates to affectPlayer. displayResult shows a message with the encounter's
 * name and icon, and with the dice at most once per roll. Place encounters are refused when the
 * current space has been visited too often.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.MainFrame;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Tile;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.Hex;

public abstract class DieRollEncounter implements Encounter
{
	// Data Members.
	protected int[] lastRoll = null;


	// Methods.
	public boolean encounterPlayer(Player player)
	{
		if (this.canEncounter(player))
		{
			int max = 0;
			// The higher of the two dice is the result: rolls of 2 and 5 give 5. Low results are
			// therefore rarer than high ones, since a 1 needs both dice to show 1.
			lastRoll = new int[2];
			for (int d=0;d < 2;d++)
			{
				lastRoll[d] = RandomNumber.getDieRoll();
				if (lastRoll[d] > max) max = lastRoll[d];
			}
			player.getController().addToLog(player.getPlayerName() + " had a " + getEncounterName() + ": Rolled " + lastRoll[0] + " and " + lastRoll[1]);
			affectPlayer(player,max);
		}
		// Returns true even when canEncounter refused the encounter.
		return true;
	}


	public void displayResult(String resultDescription)
	{
		displayResult(resultDescription, true);
	}

	public void displayResult(String resultDescription, boolean includeRoll)
	{
		if (includeRoll)
		{
			MainFrame.getSingletonFrame().displayMessage(getEncounterName(),resultDescription, ImageCache.getIcon(getIconName()), lastRoll);
			// The roll is cleared after it is first shown, so later messages in the same encounter
			// show no dice.
			lastRoll = null;
		}
		else MainFrame.getSingletonFrame().displayMessage(getEncounterName(),resultDescription, ImageCache.getIcon(getIconName()), null);
	}


	public abstract String getEncounterName();

	public abstract String getIconName();

	public abstract void affectPlayer(Player player,int num);

	public boolean canEncounter(Player player)
	{
		// Only place encounters are limited. Other kinds pass straight through, and so does a
		// player with no current hex or tile.
		if (encounterOrder() == Encounter.SPECIFIC_PLACE_ENCOUNTER)
		{
			// Check if the player can actually have this encounter.
			Hex hex = player.getCurrentHex();
			Tile tile = player.getCurrentTile();
			if ((hex != null) && (tile != null))
			{
				int visitCount = player.getVisitCount(tile.getTileKey(),hex.getName());
				// The encounter is refused when the current visit is exceeded or the tile's visit
				// count is above 2. When the count is under 2 the warning tells the player to
				// leave the space; otherwise it says to leave the tile.
				if (player.exceededCurrentVisit(hex.getName(),1) || (visitCount > 2))
				{
					if (player.getWarningsOn())
					{
						if (visitCount < 2) displayResult("There is no new encounter.  Leave this space and return to have a new encounter.");
						else displayResult("There is no new encounter.  You must leave the tile before this space can be reencountered.");
					}
					return false;
				}
			}
		}
		return true;
	}
}
