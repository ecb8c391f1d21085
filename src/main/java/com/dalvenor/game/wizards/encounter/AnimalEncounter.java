package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.Dragon;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.animal.Animal;
import com.dalvenor.game.wizards.animal.Horse;
import com.dalvenor.game.wizards.animal.Hound;
import com.dalvenor.game.wizards.animal.Unicorn;
import com.dalvenor.game.wizards.animal.WingedHorse;

public class AnimalEncounter extends DieRollEncounter
{
	// Data Members.
	private String iconName;
	private boolean summoning;


	// Constructors.
	public AnimalEncounter(boolean summoning)
	{
		super();

		this.summoning = summoning;
	}


	// Getters.
	public String getIconName()
	{
		return iconName;
	}


	// Methods.
	public String getEncounterName()
	{
		return "Animal Encounter";
	}

	public int encounterOrder()
	{
		return Encounter.NONSPECIFIC_ENCOUNTER;
	}

	public void affectPlayer(Player player,int num)
	{
		// Make sure the player can possibly encounter an animal.
		if ((player.isDragonBound()) || (player.isDemonDazed()))
		{
			if (num > 1)
			{
				// Forcing num to 7 matches no case below, so a dragon bound or demon dazed player
				// meets no animal and no dove. A roll of 1 is left alone and still brings the
				// dragon.
				num = 7;
				iconName = (player.isDragonBound()?"dragon":"demon");
				displayResult("You cannot encounter an animal while you are dragon bound or demon " +
							  "dazed.");
			}
		}

		// Set up a default animal.
		Animal animal = null;

		switch (num)
		{
			case 1:
				// Cases 1 and 6 set iconName themselves because no Animal is made to supply one.
				iconName = "dragon";
				Dragon dragon = player.getController().getDragon();
				dragon.setPosition(player.getPosition());
				player.getController().getMap().centerOnPosition(player.getPosition());
				// The dragon is moved onto the player, and the turn ends here. Met at the end of a
				// move, the turn is already ending, so only the dragon is encountered.
				if (player.getCurrentAction() == Player.TURN_FINISHED) player.encounterCurrentPosition();
				else player.doEndTurn();
				break;
			case 2:
				animal = new Unicorn();
				break;
			case 3:
				animal = new WingedHorse();
				break;
			case 4:
				animal = new Horse();
				break;
			case 5:
				animal = new Hound();
				break;
			case 6:
				iconName = "animals/dove";
				displayResult("You encountered a Dove");
				if (player.canGetTasks())
				{
					displayResult("The Dove has delivered a task from Hamdrel.");
					player.getController().assignTask(player,false);
				}
				else displayResult("You cannot accept a task from Hamdrel at this time.");
				break;
		}
		if (animal != null)
		{
			// Only animals met by chance get wasFound; summoned ones skip it.
			if (!summoning) animal.wasFound();
			// iconName must be set before displayResult, which reads it for the message icon.
			iconName = animal.getIconName();
			displayResult(player.getPlayerName() + " encountered a " + animal.animalName());
			player.setAnimal(animal);
		}
	}
}
