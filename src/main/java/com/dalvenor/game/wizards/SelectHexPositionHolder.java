/*
 * A position holder that lets the user choose. An empty list gives an empty result, a single entry
 * is returned without asking, and with more entries a chooser dialog is shown with the text, map
 * and candidates. getNewHolder makes a fresh holder with the same filter.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.hexmap.HexMap;

import java.util.ArrayList;

public class SelectHexPositionHolder extends HexPositionHolder {

  public SelectHexPositionHolder( HexPointFilter filter )
  {
    super(filter);
  }

  /**
   * The html text is shown only when there is more than one candidate.
   */
  public ArrayList chosenHexPositions( String htmlText , HexMap map )
  {
    ArrayList chosen = new ArrayList();
    if ( list.size() == 1 )
    {
      chosen.addAll(list);
    }
    if ( list.size() > 1 )
    {
      HexMapPointChooser chooser = new HexMapPointChooser(htmlText,map,list);
      chooser.setLocationRelativeTo(null);
      chooser.setVisible(true);
      chosen.add(chooser.getChoice());
    }
    return chosen;
  }

  public HexPositionHolder getNewHolder()
  {
    return new SelectHexPositionHolder(filter);
  }
}
