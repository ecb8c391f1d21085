/*
 * Resolves a visit to Hamdrel's cottage. A player who needs healing is healed instead of receiving
 * a gift. Otherwise the higher die picks a gift from one of two tables: one for guild levels 1–3,
 * and one for guildless players or level 4. Results 5–6 in either table reveal a random High
 * Wizard's position. canEncounter replaces the general place checks with limits of its own.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.HexFinder;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Wizard;
import com.dalvenor.game.wizards.WizardCard;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMapPoint;

public class HamdrelEncounter extends DieRollEncounter
{
	// Getters.
	public String getIconName()
	{
		return "HamdrelsCottage";
	}

	public String getEncounterName()
	{
		return "Hamdrels Gifts";
	}


	public int encounterOrder()
	{
		return Encounter.SPECIFIC_PLACE_ENCOUNTER;
	}


	public void affectPlayer(Player player, int num)
	{
		int r;
		if (player.needsHealing())
		{
			displayResult("Hamdrel heals you of your afflictions.");
			player.heal();
		}
		else if ((player.getGuildLevel() > 0) && (player.getGuildLevel() < 4)) switch (num)
		{
			case 1:
			case 2:
				if (player.canGetPoints())
				{
					r = RandomNumber.getDieRoll();
					displayResult("Receive the roll of ONE die doubled in any type of points.");
					player.addPoints(r,r*2);
				}
				else displayResult("Hamdrel cannot help you at this time.");
				break;
			case 3:
			case 4:
				if (player.canGetTasks())
				{
					displayResult("Hamdrel has given you an optional task.");
					player.getController().assignTask(player,false);
				}
				else displayResult("Hamdrel cannot assign you a task at this time.");
				break;
			case 5:
			case 6:
				identifyWizardPosition(player);
				break;
		}
		else if ((player.getGuild() == null) || (player.getGuildLevel() == 4)) switch (num)
		{
			case 1:
			case 2:
				// Only a level-4 guild member, with this game rule on, summons the wizard at their
				// position; a guildless player gets no gift.
				if ((player.getGuild() != null) && player.getController().getGameRule("GameSetupChooser.hamdrelRank4LowRoll"))
				{
					displayResult("A High Wizard is summoned.");
					Wizard wizard = player.getController().findWizard(player.getPosition());
					if (wizard != null)
					{
						player.getController().getMap().addToken(wizard);
						wizard.encounterPlayer(player);
					}
					else displayResult("There are no wizards available to be summoned.");
				}
				else displayResult("No gift is given.");

				break;
			case 3:
			case 4:
				// Draws from the wizard deck. A card that is not a wizard acts first, then is
				// discarded, and the deck is shuffled.
				WizardCard card = (WizardCard)player.getController().getWizardDeck().drawCard();
				if (card != null)
				{
					displayResult("A High Wizard is summoned.");
					card.encounterPlayer(player);
					if (!card.isWizard())
					{
						player.getController().getWizardDeck().discard(card);
						player.getController().getWizardDeck().shuffle();
					}
				}
				else displayResult("There are no wizards available to be summoned.");
				break;
			case 5:
			case 6:
				identifyWizardPosition(player);
				break;
		}
	}

	public boolean identifyWizardPosition(Player player)
	{
		// Picks a random hex and places the wizard found there. When none is found it returns
		// false and reports that all wizards are already on the board.
		HexMapPoint pos = HexFinder.getChosenHexPosition(player.getController().getMap(),"RANDOM");
		Wizard wizard = player.getController().findWizard(pos);
		if (wizard != null)
		{
			player.getController().getMap().addToken(wizard);
			player.getController().getMap().centerOnPosition(pos);
			player.updateMapGuides();
			player.updateWizardButtons();
			displayResult("A High Wizard's location is identified.");
			return true;
		}
		else
		{
			displayResult("All the High Wizards are already on the board.");
			return false;
		}
	}


	/**
	 * Overrides the base check, so these cottage limits are used instead of the general place
	 * limits.
	 */
	public boolean canEncounter(Player player)
	{
		// Visits are counted for the cottage on tile MAGIC_V_. The player is allowed up to 2
		// visits, and 3 is passed as the current-visit limit, against 1 in the base check.
		int visitCount = player.getVisitCount("MAGIC_V_","HamdrelsCottage");
		if (!player.exceededCurrentVisit("HamdrelsCottage",3) && (visitCount <= 2)) return true;
		else
		{
			if (player.getWarningsOn())
			{
				if (visitCount < 2) displayResult("Hamdrel does not meet with you.  You need to leave her cottage, and return next turn.");
				else displayResult("Hamdrel does not meet with you.  You need to leave her tile before she will meet with you again.");
			}
			return false;
		}
	}
}
