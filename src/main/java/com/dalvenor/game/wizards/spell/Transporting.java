package com.dalvenor.game.wizards.spell;

import com.dalvenor.game.wizards.GameMap;
import com.dalvenor.game.wizards.HexFinder;
import com.dalvenor.game.wizards.HexPointFilter;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.Tile;
import com.dalvenor.game.wizards.animal.Animal;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Carries the player to a space of their choice in a nearby territory, in place of the move
 * roll. It is cast before rolling, and the turn ends after the cast whether it worked or not.
 * The arguments, as the guild tables give them:
 * <pre>
 *    successRoll  the highest die roll that casts the spell: 2 for the common kind, 4 for the
 *                 druids' kind.  Fixed for each kind, as Telepathy (below 3) and Gem Summoning
 *                 (below 5) are, and demon daze does not change it.
 *    range        how many territories besides their own the player may reach: the ones whose
 *                 centres are nearest to the centre of the player's territory, counting only
 *                 territories that have not fallen.  Water between them does not matter.  Grows
 *                 with rank, as the Boat Summoning range does.
 *    woods        the druids' kind: the player may only land in woods.
 * </pre>
 * The guild tables are shared by all players, so nothing about a cast is kept between calls.
 */
public class Transporting extends Spell
{
  private int successRoll;
  private int range;
  private boolean woods;

  public Transporting( int successRoll, int range )
  {
    this( successRoll, range, false );
  }

  public Transporting( int successRoll, int range, boolean woods )
  {
    this.successRoll = successRoll;
    this.range = range;
    this.woods = woods;
  }

  public String getSpellName()
  {
    return ( woods ? "Woods " : "" )+"Transporting, Range "+range;
  }

  public String getIconName()
  {
    return "transporting";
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
    if( player.getCurrentHex()==null )
    {
      displayMessage("You cannot cast this spell on the water.");
      return false;
    }
    HexMapPoint[] destinations = HexFinder.getChosenHexPositions( player.getController().getMap(), getDescription(), getFilter( player ) );
    if( destinations.length==0 )
    {
      displayMessage("There is nowhere within range to transport to!");
      return false;
    }
    return true;
  }

  public boolean goodRoll( Player player, int roll )
  {
    return roll<=successRoll;
  }

  public void successfulCast( Player player )
  {
    GameMap map = player.getController().getMap();
    HexMapPoint pos = HexFinder.getChosenHexPosition( "Where do you want to be transported?", map, "ANY "+getDescription(), getFilter( player ) );
    player.recordCurrentPosition();
    player.setCurrentPosition( pos );
    map.centerOnPosition( pos );
    displayMessage("You have been transported!");
    // as with every other teleport, the animal is lost and any trap is left behind
    Animal animal = player.getAnimal();
    if( animal!=null )
    {
      player.setAnimal( null );
      displayMessage("You have lost your "+animal.animalName()+".");
    }
    player.cancelTraps();
    player.encounterCurrentPosition( false, true );
  }

  /**
   * The turn ends after every cast attempt, whether it succeeded or failed.
   */
  public void finishSpell( Player player )
  {
    player.endPlayerTurn();
  }

  private String getDescription()
  {
    return woods ? "WOODS" : "LAND";
  }

  /**
   * Allows every space of the territories in range, except the player's own space.
   */
  private HexPointFilter getFilter( Player player )
  {
    GameMap map = player.getController().getMap();
    Tile own = map.getTileAt( player.getPosition() );
    Tile[] all = map.getAllTileSets();
    ArrayList tiles = new ArrayList();
    tiles.add( own );
    for( int step=0; step<range; step++ )
    {
      Tile nearest = null;
      int nearestDistance = Integer.MAX_VALUE;
      for( int t=0; t<all.length; t++ )
      {
        if( all[ t ].isActive() && !tiles.contains( all[ t ] ) )
        {
          int distance = all[ t ].getCenter().getDistanceFrom( own.getCenter() );
          if( distance<nearestDistance )
          {
            nearest = all[ t ];
            nearestDistance = distance;
          }
        }
      }
      if( nearest!=null )
      {
        tiles.add( nearest );
      }
    }
    ArrayList include = new ArrayList();
    for( Iterator i=tiles.iterator(); i.hasNext(); )
    {
      include.addAll( ((Tile)i.next()).getCurrentPositions() );
    }
    ArrayList exclude = new ArrayList();
    exclude.add( player.getPosition() );
    HexPointFilter filter = new HexPointFilter();
    filter.setInclude( include );
    filter.setExclude( exclude );
    return filter;
  }
}
