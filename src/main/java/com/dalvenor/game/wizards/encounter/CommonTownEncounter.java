/*
 * Resolves a town encounter from the higher of two dice, and each result from 1 to 6 applies one
 * effect to the player. Subclasses set wanderingFolk to turn off the protection that good common
 * towns give against the harmful results 1–3.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.general.util.RandomNumber;

public class CommonTownEncounter extends DieRollEncounter
{
	// Data Members.
	protected boolean wanderingFolk = false;
	private String iconName;


	// Constructors.
	public CommonTownEncounter(String iconName)
	{
		super();

		this.iconName = iconName;
	}


	// Getters.
	public String getIconName()
	{
		return iconName;
	};



	// Methods.
	public String getEncounterName()
	{
		return "Common Folk Encounter";
	}

	public int encounterOrder()
	{
		return Encounter.SPECIFIC_PLACE_ENCOUNTER;
	}

	public void affectPlayer(Player player,int num)
	{
		// Results 1–3 are the harmful ones. When the player has good common towns they are
		// replaced by a protection message, unless the folk are wandering.
		if (!wanderingFolk && (num < 4) && (player.getEventTableModel().hasGoodCommonTowns()))
			displayResult("You were protected from being harmed by the town.");
		else switch (num)
		{
			case 1:
				displayResult("All magical objects and sacred gems are stolen.");
				player.loseMagicAndGems();
				break;
			case 2:
				if (player.canGetPoints())
				{
					int r = RandomNumber.getDieRoll();
					displayResult("Roll ONE die.  Lose the number of points, of any type, rolled.");
					player.addPoints(r,-r);
				}
				else displayResult("You are unaffected by the Common Folk.");
				break;
			case 3:
				displayResult("Remain in this space during your next turn and encounter the " +
							  "Common Folk again.");
				// Registers this same instance on the player, so the same encounter is run again
				// on the next turn.
				player.setTrapReencounter(this);
				break;
			case 4:
				if (player.canGetTasks())
				{
					displayResult("The Common Folk have given you a task.");
					player.getController().assignTask(player,false);
				}
				else displayResult("You cannot accept a task from the Common Folk at this time.");
				break;
			case 5:
				displayResult("Take ONE extra turn.");
				player.addTurns(0,1);
				break;
			case 6:
				displayResult("Lodging - No effect");
				break;
		}
	}
}
