/*
 * Button-cast spell, usable at a tower hex, that runs a wizard's gem encounter for the caster and
 * then ends the turn. Success is easier when the player has wizards on the board. The wizard comes
 * either from a dialog listing those board wizards or from the wizard found at the player's
 * position. That wizard is then returned to the controller and its token is removed from the map.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Wizard;
import com.dalvenor.hexmap.Hex;

import java.util.Collection;

import javax.swing.JOptionPane;

public class GemSummoning extends Spell
{
  public String getSpellName()
  {
    return "Gem Summoning";
  }

  public String getIconName()
  {
    return "gemsummon";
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
    // The hex must carry at least one of three keywords; a null hex fails the check.
    if( !( hex!=null && ( hex.hasKeyword( "MELIGAR" ) || hex.hasKeyword( "MELEKOK" ) || hex.hasKeyword( "MEGMORAN" ) ) ) )
    {
      displayMessage("You must be at a Sorceror's Tower to cast this spell!");
      return false;
    }
    if( player.hasMandatoryTasks() )
    {
      displayMessage("You cannot cast this spell while you have mandatory tasks to complete!");
      return false;
    }
    return true;
  }

  /**
   * With board wizards a roll below 5 succeeds, otherwise only below 3, so a roll of 4 works only
   * when a wizard is on the board.
   */
  public boolean goodRoll( Player player, int roll )
  {
    if( player.getController().getMap().getWizards( player ).size()>0 )
    {
      return roll<5;
    }
    return roll<3;
  }

  public void successfulCast( Player player )
  {
    displayMessage("Gem Summoning was successful.");

    Collection boardWizards = player.getController().getMap().getWizards( player );

    Wizard wizard;
    if( boardWizards.size()>0 )
    {
      // The dialog lists the board wizards with the first one as the default; cancelling returns
      // null and stops the spell.
      wizard = (Wizard)JOptionPane.showInputDialog( null, "Select a wizard (from the board):", "Gem Summoning", JOptionPane.QUESTION_MESSAGE, null, boardWizards.toArray(), boardWizards.iterator().next() );
      if( wizard==null )
      {
        displayMessage("Spell was cancelled");
        return;
      }
    }
    else
    {
      // With no board wizards, the wizard is looked up at the player's position instead.
      wizard = player.getController().findWizard( player.getPosition() );
    }
    if( wizard!=null )
    {
      // The gem encounter runs before the wizard is returned and its token removed.
      wizard.getWizardCard().getGem().encounterPlayer( wizard.getName(), player );
      player.getController().returnWizard( wizard );
      player.getController().getMap().removeToken( wizard );
    }
    else
    {
      displayMessage("No wizards to contact?  This is likely an error in the program!");
    }
  }

  /**
   * castSpell calls this after both success and failure, so any cast attempt ends the player's
   * turn.
   */
  public void finishSpell( Player player )
  {
    player.endPlayerTurn();
  }
}
