/*
 * Button-cast spell, usable at an Elven Dwelling when the player has no wizards on the board, that
 * contacts the wizard at the player's position. Depending on forGems it runs that wizard's gem
 * encounter or a guild advancement, and returns the wizard in both cases. Success needs a roll
 * below 3 whether or not the player is dazed, and any cast attempt ends the turn.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Wizard;
import com.dalvenor.game.wizards.guild.WizardsGuild;
import com.dalvenor.hexmap.Hex;

public class Telepathy extends Spell
{
  /**
   * Chooses between the gem encounter and guild advancement; only the gem variant is blocked by
   * mandatory tasks.
   */
  private boolean forGems;

  public Telepathy( boolean forGems )
  {
    this.forGems = forGems;
  }

  public String getSpellName()
  {
    return "Telepathy";
  }

  public String getIconName()
  {
    return "telepathy";
  }

  public boolean isButtonCast()
  {
    return true;
  }

  public boolean canAutoCast()
  {
    return false;
  }

  public boolean isTurnSpell()
  {
    return false;
  }

  public boolean meetsPrerequisites( Player player )
  {
    if( player.isDemonDazed() )
    {
      displayMessage("You cannot cast this spell while you are demon dazed.");
      return false;
    }
    Hex hex = player.getController().getMap().getHex( player.getPosition() );
    // Any keyword starting with "ELVENDWELLING" qualifies; a null hex fails.
    if( !( hex!=null && hex.hasKeywordStartWith( "ELVENDWELLING" ) ) )
    {
      displayMessage("You must be at an Elven Dwelling to cast this spell!");
      return false;
    }
    if( player.getController().getMap().getWizards( player ).size()>0 )
    {
      displayMessage("You cannot cast this spell while there are Wizards on the map!");
      return false;
    }
    if( forGems && player.hasMandatoryTasks() )
    {
      displayMessage("You cannot cast this spell while you have mandatory tasks to complete!");
      return false;
    }
    return true;
  }

  public boolean goodRoll( Player player, int roll )
  {
    // This replaces the base rule with a fixed threshold that ignores demon daze.
    return roll<3;
  }

  public void successfulCast( Player player )
  {
    Wizard wizard = player.getController().findWizard( player.getPosition() );
    if( wizard!=null )
    {
      displayMessage("Telepathy was successful:  Contacting "+wizard.getName()+"...");
      if( forGems )
      {
        wizard.getWizardCard().getGem().encounterPlayer( wizard.getName(), player );
        // The wizard is returned to the controller after either outcome.
        player.getController().returnWizard( wizard );
      }
      else
      {
        WizardsGuild guild = new WizardsGuild(wizard);
        guild.advancement( player );
        player.getController().returnWizard( wizard );
      }
    }
    else
    {
      displayMessage("No wizards to contact?  This is likely an error in the program!");
    }
  }

  public void finishSpell( Player player )
  {
    // castSpell calls this after both success and failure, so the turn ends in both cases.
    player.endPlayerTurn();
  }


}
