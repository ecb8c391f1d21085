/*
 * Sends the player to one of three places according to the higher of two dice. A 1–2 goes to Star
 * Crest, a 3–4 to Hamdrel's Cottage, and a 5–6 to Megmoran's Tower, each through a transport-type
 * TeleportTrapEncounter.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;

public class HighHollowEncounter extends DieRollEncounter
{
	// Getters.
	public String getIconName()
	{
		return "HighHollow";
	}

	public String getEncounterName()
	{
		return "High Hollow Encounter";
	}


	public int encounterOrder()
	{
		return Encounter.SPECIFIC_PLACE_ENCOUNTER;
	}


	public void affectPlayer(Player player, int num)
	{
		TeleportTrapEncounter tt;

		switch (num)
		{
			case 1:
			case 2:
				// Each case builds a new teleport and runs it at once against the same player.
				tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_TRANSPORT,"STARCREST","Star Crest");
				tt.encounterPlayer(player);
				break;
			case 3:
			case 4:
				tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_TRANSPORT,"HAMDRELSCOTTAGE","Hamdrel's Cottage");
				tt.encounterPlayer(player);
				break;
			case 5:
			case 6:
				tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_TRANSPORT,"MEGMORAN","Megmoran's Tower");
				tt.encounterPlayer(player);
				break;
		}
	}


}
