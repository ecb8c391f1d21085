/*
 * Abstract base for spells, whose castSpell drives every cast. A dragon-bound player cannot cast
 * at all. Otherwise castSpell rolls a die, checks the roll with goodRoll, and logs the outcome. On
 * success it calls successfulCast, and in every cast it calls finishSpell. Subclasses supply names
 * and icons, the cast flags, and the effect, and may override the prerequisites, the roll rule,
 * finishSpell and encounter handling.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.MainFrame;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.encounter.AvoidableEncounter;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.util.RandomNumber;

public abstract class Spell
{
  /**
   * Latest die roll, shown with the next message and then cleared to 0.
   */
  protected int lastRoll = 0;

  public abstract String getSpellName();

  public abstract boolean isButtonCast();
  public abstract boolean canAutoCast();
  public abstract boolean isTurnSpell();

  public abstract void successfulCast( Player player );

  public boolean meetsPrerequisites( Player player )
  {
    return true;
  }
  public boolean goodRoll( Player player, int roll )
  {
    // Read as (not dazed and roll below 6) or roll below 4, so a roll of 5 succeeds only when the
    // player is not demon dazed.
    if( !player.isDemonDazed() && roll<6 || roll<4 )
    {
      return true;
    }
    return false;
  }

  public void resetSpell()
  {
    lastRoll = 0;
  }

  /**
   * Returns true only on success; meetsPrerequisites is not checked here.
   */
  public boolean castSpell( Player player )
  {
    if( !player.isDragonBound() )
    {
      // The roll is stored so that the next displayMessage can show it.
      lastRoll = RandomNumber.getDieRoll();
      if( goodRoll( player, lastRoll ) )
      {
        player.getController().addToLog( player.getPlayerName()+" successfully cast "+getSpellName() );
        successfulCast( player );
        finishSpell( player );
        return true;
      }
      else
      {
        player.getController().addToLog( player.getPlayerName()+" was unsuccessful casting "+getSpellName() );
        displayMessage( getSpellName()+" failed!" );
        finishSpell( player );
      }
    }
    else
    {
      displayMessage("You cannot cast spells while you are dragon bound.");
    }
    return false;
  }
  public void finishSpell( Player player )
  {
  }
  public boolean handlesEncounter( AvoidableEncounter encounter, boolean autoCast )
  {
    return false;
  }

  public abstract String getIconName();

  public void displayMessage( String message )
  {
    // Clearing lastRoll after showing it means only the first message after a roll carries that
    // roll.
    MainFrame.getSingletonFrame().displayMessage( getSpellName(), message, ImageCache.getIcon( getIconName() ), lastRoll );
    lastRoll = 0;
  }
}
