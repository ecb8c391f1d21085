/*
 * Resolves a meeting with a demon token, and avoidType is set by AvoidableEncounter before
 * affectPlayer runs. On results 1–5 a new demon is placed and a penalty is applied. The new demon
 * goes on a random position of the player's current tile, or anywhere at random when there is no
 * tile. A 6 kills the demon that was met, unless it possesses a player.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Demon;
import com.dalvenor.game.wizards.GameMap;
import com.dalvenor.game.wizards.HexFinder;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Tile;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;

public class DemonEncounter extends AvoidableEncounter
{
	// Data Members.
	protected Demon demon;


	// Constructors.
	public DemonEncounter(Demon demon)
	{
		super();

		this.demon = demon;
	}


	// Getters.
	public Demon getDemon()
	{
		return demon;
	}

	public String getIconName()
	{
		return "demon";
	}


	// Methods.
	public String getEncounterName()
	{
		return "Demon Encounter";
	}

	public int encounterOrder()
	{
		return Encounter.DEMON_ENCOUNTER;
	}

	public void affectPlayer(Player player,int num)
	{
		int r;

		// Any animal with the player reacts to the demon before the result is applied.
		if (player.getAnimal() != null) player.getAnimal().encounterToken(demon);

		// A 6 is the winning result. When the avoiding spell failed, the 6 is replaced by a random
		// value from 1 to 5, so a failed spell can never kill the demon.
		if ((num == 6) && (getAvoidType() == AvoidableEncounter.SPELL_FAILURE)) num = RandomNumber.getRandom(5)+1;

		// At guild level 4 the point loss is replaced by the theft of magic and gems.
		if ((player.getGuildLevel() == 4) && (num == 2)) num = 3;

		// Every result except 6 spawns a new demon before its penalty is applied.
		if (num < 6)
		{
			GameMap map = player.getController().getMap();
			HexMapPoint pos = player.getPosition();
			Tile tile = map.getTileAt(pos);
			HexMapPoint newDemonPos = null;
			if (tile != null)
			{
				ArrayList<HexMapPoint> include = new ArrayList<HexMapPoint>();
				include.addAll(tile.getCurrentPositions(false));
				// Picks one of the tile's current positions at random for the new demon.
				newDemonPos = include.get(RandomNumber.getRandom(include.size()));
			}
			else
			{
				newDemonPos = HexFinder.getChosenHexPosition(player.getController().getMap(),"RANDOM");
			}
			Demon newDemon = new Demon(newDemonPos);
			map.addToken(newDemon);
			map.centerOnPosition(newDemonPos);
			displayResult("A new demon has been placed.");
		}
		TeleportTrapEncounter tt;
		switch (num)
		{
			case 1:
				r = RandomNumber.getDieRoll();
				displayResult("Roll ONE die.  Lose the number of turns rolled.");
				player.addTurns(r,-r);
				break;
			case 2:
				r = RandomNumber.getDieRoll();
				displayResult("Roll ONE die.  Lose the number of points, of the type " +
								"that you have the least of.");
				player.losePointsFromLeast(r,r*2);
				break;
			case 3:
				displayResult("All magical objects and sacred gems are stolen.");
				player.loseMagicAndGems();
				break;
			case 4:
				displayResult("Demon Dazed.");
				player.setDemonDazed(true);
				break;
			case 5:
				tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_UNAVOIDABLE,"RANDOM MAGIC_VI_",
											   "a RANDOM dragon's lair space");
				tt.encounterPlayer(player);
				break;
			case 6:
				// A demon that possesses a player cannot be killed. Otherwise the demon is removed
				// from the map before any points are given.
				if (demon.getPossessedPlayer() == null)
				{
					player.getController().getMap().removeToken(demon);
					if (player.canGetPoints())
					{
						r = RandomNumber.getDieRoll();
						displayResult("Demon Killed!  Receive the roll of ONE die in points of any type.");
						player.addPoints(r, r);
					}
					else displayResult("Demon Killed!");
				}
				else displayResult("Unaffected by the Demon Dazed player.");
				break;
		}

	}


}
