/*
 * Resolves a visit to an elven dwelling from the higher of two dice. A 1–2 gives double one die in
 * points, a 3–4 gives one die, and a 5–6 gives nothing. Points are given only when the player can
 * receive them.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.general.util.RandomNumber;

public class ElvenDwellingEncounter extends DieRollEncounter
{
	// Data Members.
	private String iconName;


	// Constructors.
	public ElvenDwellingEncounter(String iconName)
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
		return "Elven Dwelling Encounter";
	}

	public int encounterOrder()
	{
		return Encounter.SPECIFIC_PLACE_ENCOUNTER;
	}

	public void affectPlayer(Player player,int num)
	{
		int r;

		switch (num)
		{
			case 1:
			case 2:
				if (player.canGetPoints())
				{
					r = RandomNumber.getDieRoll();
					displayResult("Gain ONE die doubled in points of any type.");
					// With a die of 4, addPoints gets 4 and 8 here, against 4 and 4 for results
					// 3–4.
					player.addPoints(r,r*2);
				}
				else displayResult("The Elves cannot help you at this time.");
				break;
			case 3:
			case 4:
				if (player.canGetPoints())
				{
					r = RandomNumber.getDieRoll();
					displayResult("Gain ONE die in points of any type.");
					player.addPoints(r,r);
				}
				else displayResult("The Elves cannot help you at this time.");
				break;
			case 5:
			case 6:
				displayResult("The Elves are not encountered.");
				break;
		}
	}
}
