package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;

public abstract class AvoidableEncounter extends DieRollEncounter
{
	// Data Members.
	public static final int NO_ENCOUNTER_YET		= -2;
	public static final int SPELL_FAILURE			= -1;
	public static final int DOES_NOT_AVOID_ENCOUNTER= 0;
	public static final int AVOIDS_ENCOUNTER		= 1;


	/**
	 * This stays NO_ENCOUNTER_YET until encounterPlayer runs, and subclasses read it during
	 * affectPlayer.
	 */
	protected int avoidType = NO_ENCOUNTER_YET;


	// Getters.
	public int getAvoidType()
	{
		return avoidType;
	}


	// Methods.
	public boolean encounterPlayer(Player player)
	{
		// Check to see if the player can potentially avoid this encounter.
		avoidType = player.avoidsEncounter(this);
		// An avoided encounter counts as handled, with no dice rolled.
		if (avoidType == AVOIDS_ENCOUNTER) return true;

		// Otherwise, do the encounter normally.
		return super.encounterPlayer(player);
	}
}
