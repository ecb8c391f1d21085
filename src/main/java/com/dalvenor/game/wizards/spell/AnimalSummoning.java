/*
 * Button-cast spell that gives the caster an animal encounter, then recomputes moves and repaints
 * the map. meetsPrerequisites rejects in a fixed order: an encounter last turn, demon daze, an
 * animal already with the player, standing on water, and then the wrong terrain. Each rejection
 * shows its own message before returning false.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.encounter.AnimalEncounter;
import com.dalvenor.hexmap.Hex;

public class AnimalSummoning extends Spell
{
  public String getSpellName()
  {
    return "Animal Summoning";
  }

  public String getIconName()
  {
    return "animalsummon";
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
    if( player.isHadEncounter() )
    {
      displayMessage("You cannot cast this spell because you had an encounter last turn.");
      return false;
    }
    if( player.isDemonDazed() )
    {
      displayMessage("You cannot cast this spell while you are demon dazed.");
      return false;
    }
    if( player.getAnimal() != null )
    {
      displayMessage("You cannot cast this spell while an animal is with you.");
      return false;
    }
    Hex hex = player.getCurrentHex();
    // A null current hex is taken to mean the player is on water.
    if( hex==null )
    {
      displayMessage("You cannot cast this spell on the water.");
      return false;
    }
    String hexName = hex.getName();
    // Four names must match exactly, while any hex name ending in "Plains" passes whatever comes
    // before it.
    if( hexName.equals( "CommonWoods") ||
        hexName.equals( "ElvenWoods") ||
        hexName.equals( "CommonMountains") ||
        hexName.equals( "ElvenMountains") ||
        hexName.endsWith( "Plains" ) )
    {
      return true;
    }
    displayMessage("You cannot cast this spell here!  You must be in a plains space,\n" +
                               "non-magic woods, or non-magic mountains.");
    return false;
  }

  public void successfulCast( Player player )
  {
    (new AnimalEncounter( true )).encounterPlayer( player );
    // Moves are recomputed from the player's position after the encounter has run, and the map is
    // repainted so it shows the result.
    player.reEvaluateMoveFromCurrentPosition( true );
    player.getController().getMap().repaint();
  }
}
