/*
 * Turn spell that sets the caster's stone-energized state. It is allowed only beside a hex whose
 * name starts with "Stone", and it has no demon-daze check.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.GameMap;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMapPoint;

public class StoneEnergy extends Spell
{
  public String getSpellName()
  {
    return "Stone Energy";
  }

  public String getIconName()
  {
    return "stoneenergy";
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
    return true;
  }

  public void successfulCast( Player player )
  {
    player.setStoneEnergized( true );
  }

  public boolean meetsPrerequisites( Player player )
  {
    GameMap map = player.getController().getMap();
    HexMapPoint[] adj = player.getPosition().getAdjacentPoints();
    for( int i=0; i<adj.length; i++ )
    {
      Hex hex = map.getHex( adj[ i ] );
      // Adjacent points with no hex are skipped, and the first matching neighbour is enough.
      if( hex!=null && hex.getName().startsWith( "Stone" ) )
      {
        return true;
      }
    }
    displayMessage("You must be adjacent to a Sacred Circle Stone to cast this spell.");
    return false;
  }
}
