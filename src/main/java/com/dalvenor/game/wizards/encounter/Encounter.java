/*
 * Contract for all encounters: encounterPlayer runs one against a player, and encounterOrder
 * returns one of the kind constants. The shown encounters use those constants to decide whether
 * the place visit limits apply.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Player;

public interface Encounter
{
	public static final int TASK_MARKER_ENCOUNTER			= 1;
	public static final int HIGH_WIZARD_ENCOUNTER			= 2;
	public static final int SPECIFIC_PLACE_ENCOUNTER		= 3;
	public static final int OTHER_PLAYER_ENCOUNTER			= 4;
	public static final int DEMON_ENCOUNTER					= 5;
	public static final int DRAGON_ENCOUNTER				= 6;
	public static final int NONSPECIFIC_ENCOUNTER			= 99;

	public static final int EMPTY_ENCOUNTER					= 1000;


	public int encounterOrder();
	public boolean encounterPlayer(Player player);
}
