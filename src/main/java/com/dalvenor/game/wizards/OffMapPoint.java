/*
 * A hex map point fixed at an off-map coordinate that carries only a map position name, which is
 * null until set.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.hexmap.HexMapPoint;

public class OffMapPoint extends HexMapPoint
{
  private static final int OFF_COORD = -9999;
  private String mapPositionName;

  public OffMapPoint()
  {
    super(OFF_COORD,OFF_COORD);
  }

  public void setMapPositionName( String name )
  {
    mapPositionName = name;
  }

  public String getMapPositionName()
  {
    return mapPositionName;
  }

}
