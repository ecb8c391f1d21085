/*
 * Auto-castable spell that answers a dragon encounter. handlesEncounter accepts any
 * DragonEncounter after a yes-or-no prompt, which is skipped when the cast is automatic. On
 * success a caster in the lair gets three more turns of lair time. Then a random roll may reveal a
 * secret wizard: its token is added to the map, the map is centred on it, and the player's guides
 * and buttons are refreshed.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.HexFinder;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Wizard;
import com.dalvenor.game.wizards.encounter.AvoidableEncounter;
import com.dalvenor.game.wizards.encounter.DragonEncounter;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMapPoint;

import javax.swing.JOptionPane;

public class DragonTaming extends Spell
{
  public String getSpellName()
  {
    return "Dragon Taming";
  }

  public String getIconName()
  {
    return "taming";
  }

  public boolean isButtonCast()
  {
    return false;
  }

  public boolean canAutoCast()
  {
    return true;
  }

  public boolean handlesEncounter( AvoidableEncounter encounter, boolean autoCast )
  {
    if( encounter instanceof DragonEncounter )
    {
      // An automatic cast skips the dialog and counts as yes.
      int ret = JOptionPane.YES_OPTION;
      if( !autoCast )
      {
        ret = JOptionPane.showConfirmDialog( null, "Do you wish to cast "+getSpellName()+"?", getSpellName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
      }
      if( ret==JOptionPane.YES_OPTION )
      {
        return true;
      }
    }
    return false;
  }

  public boolean isTurnSpell()
  {
    return false;
  }


  public void successfulCast( Player player )
  {
    if( player.inTheLair() )
    {
      displayMessage("You successfully cast DragonTaming!  However, because\n" +
                                 "you are in the lair, your lair time will be increased by 3!");
      // Lair time is increased by 3, so for example 5 becomes 8.
      player.setLairTime( player.getLairTime()+3 );
    }
    else
    {
      displayMessage("You successfully cast DragonTaming!");
    }

    // r is getRandom(5) plus one, and only values below 4 lead to the reveal.
    int r = RandomNumber.getRandom( 5 )+1;
    if( r<4 )
    {
      // A position is picked through HexFinder with "RANDOM"; the reveal happens only if a wizard
      // is found there.
      HexMapPoint pos = HexFinder.getChosenHexPosition( player.getController().getMap(),"RANDOM" );
      Wizard wizard = player.getController().findWizard( pos );
      if( wizard!=null )
      {
        // The player is added to the wizard's secret players before the token is shown, and then
        // the guides and wizard buttons are refreshed.
        wizard.addSecretPlayer( player );
        player.getController().getMap().addToken( wizard );
        player.getController().getMap().centerOnPosition( pos );
        player.updateMapGuides();
        player.updateWizardButtons();
        displayMessage("The dragon revealed the secret location of "+wizard.getName()+".");
      }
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
