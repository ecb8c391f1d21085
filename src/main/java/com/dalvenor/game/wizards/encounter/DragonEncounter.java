/*
 * Resolves a meeting with the dragon token, either roaming or in its lair. When inLair is set, the
 * encounter counts as a place encounter, so the place visit limits apply. The higher die picks a
 * result, from binding the player to teleporting them to the centre of the lair, and a 6 leaves
 * the player unaffected. Afterwards a turn is added to the player's lair time if the player is in
 * the lair.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Dragon;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.general.util.RandomNumber;

public class DragonEncounter extends AvoidableEncounter
{
	// Data Members.
	private Dragon dragon;
	private boolean inLair;


	// Constructors.
	public DragonEncounter(Dragon dragon)
	{
		this(dragon,false);
	}

	public DragonEncounter(Dragon dragon,boolean inLair)
	{
		super();

		this.dragon  = dragon;
		this.inLair = inLair;
	}


	// Getters.
	public String getIconName()
	{
		return "dragon";
	}


	// Methods.
	public String getEncounterName()
	{
		return "Dragon Encounter";
	}

	public int encounterOrder()
	{
		// In the lair the visit checks in canEncounter apply; otherwise the encounter sorts as a
		// dragon encounter.
		return (inLair?Encounter.SPECIFIC_PLACE_ENCOUNTER:Encounter.DRAGON_ENCOUNTER);
	}

	public void affectPlayer(Player player,int num)
	{
		int r;

		if (player.getAnimal() != null) player.getAnimal().encounterToken(dragon);

		// At guild level 4 the point loss is replaced by the theft of magic and gems.
		if ((player.getGuildLevel() == 4) && (num == 4)) num = 3;

		// This message is shown without the dice, so the roll is kept for the result message that
		// follows.
		displayResult("You have encountered the DRAGON",false);
		TeleportTrapEncounter tt;
		switch (num)
		{
			case 1:
				displayResult("Dragon Bound");
				player.setDragonBound(true);
				break;
			case 2:
				r = RandomNumber.getDieRoll();
				displayResult("Roll ONE die.  Lose the number of turns rolled.");
				player.addTurns(r,-r);
				break;
			case 3:
				displayResult("All magical objects and sacred gems are stolen.");
				player.loseMagicAndGems();
				break;
			case 4:
				if (player.canGetPoints())
				{
					r = RandomNumber.getDieRoll();
					displayResult("Roll ONE die.  Lose double the number of points, of the type that you have " +
								  "the least of.");
					player.losePointsFromLeast(r,r*2);
				}
				else displayResult("The Dragon is unable to harm you this turn.");
				break;
			case 5:
				tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_TRANSPORT,"DRAGONSLAIR",
											   "the CENTER of the dragon's lair");
				tt.encounterPlayer(player);
				break;
			case 6:
				displayResult("Unaffected by the Dragon.");
				break;
		}
		// This is checked after the result, so a case-5 teleport into the lair is counted in the
		// same encounter if inTheLair then holds.
		if (player.inTheLair()) player.setLairTime(player.getLairTime()+1);
	}
}
