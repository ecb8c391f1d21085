/*
 * Auto-castable spell that answers a demon encounter by removing the demon from the map.
 * handlesEncounter accepts only a DemonEncounter whose demon possesses no player; it asks the
 * player unless the cast is automatic, then records that demon as the target. successfulCast
 * removes the recorded target and, if the player can get points, awards a die roll in points. For
 * this reason handlesEncounter must set the target before the cast succeeds.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.Demon;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.encounter.AvoidableEncounter;
import com.dalvenor.game.wizards.encounter.DemonEncounter;
import com.dalvenor.general.util.RandomNumber;

import javax.swing.JOptionPane;

public class DemonDispelling extends Spell
{
  /**
   * Demon chosen by handlesEncounter and removed by successfulCast.
   */
  private Demon target;

  public String getSpellName()
  {
    return "Demon Dispelling";
  }

  public String getIconName()
  {
    return "dispelling";
  }

  public void setTarget( Demon demon )
  {
    target = demon;
  }

  public boolean isButtonCast()
  {
    return false;
  }

  public boolean canAutoCast()
  {
    return true;
  }

  public boolean isTurnSpell()
  {
    return false;
  }

  public boolean handlesEncounter( AvoidableEncounter encounter, boolean autoCast )
  {
    if( encounter instanceof DemonEncounter )
    {
      DemonEncounter de = (DemonEncounter)encounter;
      // A demon that is possessing a player is not handled here.
      if( de.getDemon().getPossessedPlayer()==null )
      {
        // An autocast skips the dialog and counts as yes.
        int ret = JOptionPane.YES_OPTION;
        if( !autoCast )
        {
          ret = JOptionPane.showConfirmDialog( null, "Do you wish to cast "+getSpellName()+"?", getSpellName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
        }
        if( ret==JOptionPane.YES_OPTION )
        {
          setTarget( de.getDemon() );
          return true;
        }
      }
    }
    return false;
  }

  public void successfulCast( Player player )
  {
    // Removes the demon recorded by the most recent accepted handlesEncounter.
    player.getController().getMap().removeToken( target );

    displayMessage("You successfully cast "+getSpellName()+"!");
    if( player.canGetPoints() )
    {
      int r = RandomNumber.getDieRoll();
      displayMessage("Remove demon marker and receive the roll of ONE die in points of any type.");
      // The same roll goes in as both arguments, so a roll of 4 calls addPoints(4, 4).
      player.addPoints( r, r );
    }
  }

  public boolean meetsPrerequisites( Player player )
  {
    if( player.isDemonDazed() )
    {
      displayMessage("You cannot cast this spell while you are demon dazed.");
      return false;
    }
    return true;
  }
}
