package com.dalvenor.game.wizards;

import com.dalvenor.hexmap.HexMap;

import java.util.ArrayList;

/**
 * Gives back every candidate. This is the holder for phrases with neither RANDOM nor ANY.
 */
public class AllHexPositionHolder extends HexPositionHolder
{

  public AllHexPositionHolder( HexPointFilter filter )
  {
    super(filter);
  }

  public ArrayList chosenHexPositions( String htmlText , HexMap map )
  {
    return new ArrayList(list);
  }

  public HexPositionHolder getNewHolder()
  {
    return new AllHexPositionHolder(filter);
  }

}
