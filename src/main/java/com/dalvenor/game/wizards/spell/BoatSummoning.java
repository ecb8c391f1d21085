/*
 * Turn spell that moves the nearest reachable boat into a water space next to the caster.
 * meetsPrerequisites does the search and stores its result in nearestBoats, which maps each
 * adjacent water point to its closest boat within range. successfulCast reads only that map, so
 * the prerequisite check must run first for the same player and position. With one candidate space
 * it is used directly; otherwise the player picks one in a chooser dialog.
 */
package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.Boat;
import com.dalvenor.game.wizards.GameMap;
import com.dalvenor.game.wizards.HexMapPointChooser;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.Token;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class BoatSummoning extends Spell
{
  /**
   * Sentinel range of -1, which turns off the distance limit.
   */
  public static final int UNLIMITED = -1;

  private int range;
  /**
   * Maps a water HexMapPoint to the Boat that would move there; it is built by meetsPrerequisites
   * and read by successfulCast.
   */
  private Hashtable nearestBoats;

  public BoatSummoning()
  {
    this( UNLIMITED );
  }

  public BoatSummoning( int range )
  {
    this.range = range;
  }

  /**
   * An adjacent point counts as water when the map has no hex for it.
   */
  private Collection getAvailableWaterSpaces( Player player )
  {
    GameMap map = player.getController().getMap();
    Collection include = new ArrayList();
    HexMapPoint[] adj = player.getPosition().getAdjacentPoints();
    for( int i=0; i<adj.length; i++ )
    {
      if( map.getHex( adj[ i ] )==null ) include.add( adj[ i ] );
    }
    return include;
  }

  public String getSpellName()
  {
    return "Boat Summoning, Range "+(range==UNLIMITED ? "Unlimited" : String.valueOf( range ));
  }

  public String getIconName()
  {
    return "boatsummon";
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

  public boolean meetsPrerequisites( Player player )
  {
    if( player.getCurrentHex()==null )
    {
      displayMessage("You cannot cast this spell on the water.");
      return false;
    }
    // The caster needs at least one move point left.
    if( player.getCurrentMoveLeft()<1 )
    {
      displayMessage("You must have at least one move point left to summon a boat.");
      return false;
    }
    GameMap map = player.getController().getMap();
    Collection include = getAvailableWaterSpaces( player );
    if( include.size()>0 )
    {
      ArrayList boats = new ArrayList();
      Collection tokens = map.getAllTokens();
      for( Iterator i=tokens.iterator(); i.hasNext(); )
      {
        Token token = (Token)i.next();
        if( token instanceof Boat )
        {
          boats.add( token );
        }
      }
      // The map is rebuilt on every check so no entries remain from an earlier position.
      nearestBoats = new Hashtable();
      for( Iterator i=include.iterator(); i.hasNext(); )
      {
        HexMapPoint water = (HexMapPoint)i.next();

        Boat nearestBoat = null;
        int nearestDistance = Integer.MAX_VALUE;

        for( Iterator b=boats.iterator(); b.hasNext(); )
        {
          Boat boat = (Boat)b.next();

          // A null water range skips that boat, so only boats that can reach this space by water
          // are considered.
          Integer waterRange = map.getWaterRange( water, boat.getPosition() );
          if( waterRange!=null )
          {
            // Distance is the water range plus one. For example, a water range of 2 gives 3, which
            // a range-3 spell accepts and a range-2 spell rejects.
            int distance = waterRange.intValue()+1;
            // Because the comparison is strict, the first boat found wins a tie.
            if( distance<nearestDistance )
            {
              nearestDistance = distance;
              nearestBoat = boat;
            }
          }
        }
        if( nearestBoat!=null && ( this.range==UNLIMITED || nearestDistance<=this.range ) )
        {
          nearestBoats.put( water, nearestBoat );
        }
      }
      if( nearestBoats.size()>0 )
      {
        return true;
      }
      else
      {
        displayMessage("There are no boats in range!");
      }
    }
    else
    {
      displayMessage("You must be adjacent to water to cast this spell!");
    }
    return false;
  }

  public void successfulCast( Player player )
  {
    GameMap map = player.getController().getMap();
    HexMapPoint choice;
    Collection availableWaterSpaces = nearestBoats.keySet();

    // A single candidate skips the dialog.
    if( availableWaterSpaces.size()==1 )
    {
      choice = (HexMapPoint)availableWaterSpaces.iterator().next();
    }
    else
    {
      HexMapPointChooser chooser = new HexMapPointChooser("Where do you want a boat summoned?", map, nearestBoats.keySet());
      chooser.setVisible( true );
      choice = chooser.getChoice();
    }

    // Several spaces may share the same boat, but only the chosen one is used and only that boat
    // moves.
    Boat nearestBoat = (Boat)nearestBoats.get( choice );
    nearestBoat.setPosition( choice );
    // Moves are recomputed because a boat now sits next to the player.
    player.reEvaluateMoveFromCurrentPosition();
    map.repaint();
  }
}
