/*
 * A position holder that picks one entry from its inherited list by a random index, ignoring the
 * text and map; getNewHolder makes a fresh holder with the same filter.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMap;

import java.util.ArrayList;

public class RandomHexPositionHolder extends HexPositionHolder
{

  public RandomHexPositionHolder( HexPointFilter filter )
  {
    super(filter);
  }

  public ArrayList chosenHexPositions( String htmlText , HexMap map )
  {
    ArrayList ret = new ArrayList();
    // An empty list gives an empty result, so the random source is never called with zero.
    if ( list.size() > 0 )
    {
      int r = RandomNumber.getRandom(list.size());
      ret.add(list.get(r));
    }
    return ret;
  }

  public HexPositionHolder getNewHolder()
  {
    return new RandomHexPositionHolder(filter);
  }

}
