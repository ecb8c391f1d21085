/*
 * Auto-castable spell that avoids trap encounters, configured by two flags: traps and
 * transporting. A plain TrapEncounter is handled exactly when traps is set, with no prompt. A
 * TeleportTrapEncounter is handled when a set flag matches it, after a prompt unless the cast is
 * automatic. A successful cast only shows a message.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.encounter.AvoidableEncounter;
import com.dalvenor.game.wizards.encounter.TeleportTrapEncounter;
import com.dalvenor.game.wizards.encounter.TrapEncounter;

import javax.swing.JOptionPane;

public class Escaping extends Spell
{
  /**
   * Set when the spell covers traps.
   */
  private boolean traps;
  /**
   * Set when the spell covers transports.
   */
  private boolean transporting;

  public Escaping( boolean traps, boolean transporting )
  {
    this.traps = traps;
    this.transporting = transporting;
  }

  public String getSpellName()
  {
    // Both flags set, or neither, give plain "Escaping"; only traps gives "Escaping Traps only";
    // only transporting gives "Escaping Transporting".
    String name = "Escaping";
    if( traps && !transporting )
    {
      name += " Traps only";
    }
    else if( !traps && transporting )
    {
      name += " Transporting";
    }
    return name;
  }
  public String getIconName()
  {
    return "escaping";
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
    if( encounter instanceof TrapEncounter )
    {
      if( !( encounter instanceof TeleportTrapEncounter ) )
      {
        // A non-teleport trap returns the traps flag directly, without a dialog, even when the
        // cast is not automatic.
        return traps;
      }
      TeleportTrapEncounter tte = (TeleportTrapEncounter)encounter;
      // A teleport trap matches by its trap side or its transport side, and each side is checked
      // against its own flag.
      if( ( traps && tte.isTrap() ) || ( transporting && tte.isTransport() ) )
      {
        int ret = JOptionPane.YES_OPTION;
        if( !autoCast )
        {
          ret = JOptionPane.showConfirmDialog( null, "Do you wish to cast Escaping to avoid the transport?", getSpellName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
        }
        // An autocast counts as yes.
        if( ret==JOptionPane.YES_OPTION )
        {
          return true;
        }
      }
    }
    return false;
  }


  public void successfulCast( Player player )
  {
    // Shows a message and changes no player state.
    displayMessage("You successfully cast Escaping!");
  }
}
