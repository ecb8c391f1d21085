/*
 * Common Folk met away from a town. Setting wanderingFolk removes the good-town protection in
 * CommonTownEncounter, and canEncounter always returns true, so the place visit limits are
 * skipped.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;

public class CommonFolkEncounter extends CommonTownEncounter
{
	// Constructors.
	public CommonFolkEncounter(String iconName)
	{
		super(iconName);

		wanderingFolk = true;
	}


	// Methods.
	public int encounterOrder()
	{
		return Encounter.NONSPECIFIC_ENCOUNTER;
	}


	public String getEncounterName()
	{
		return "Common Folk Encounter";
	}


	public boolean canEncounter(Player player)
	{
		return true;
	}
}
