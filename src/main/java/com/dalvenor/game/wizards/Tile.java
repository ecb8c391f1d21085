/*
 * Models a 19-hex map tile (a centre hex plus eighteen named placements) that can be rotated,
 * saved and placed on a HexMap around a centre point. readLayout fills the layout table, which
 * maps placement names such as "CENTER" or "A1" to Hex objects built from the GameObject's
 * attribute blocks. getPlacementArray applies the current number of clockwise turns to the fixed
 * placement table through clockwiseRotatePos, and the position, selection, map loading and
 * unloading, and labelling methods all work from its result. The tile's name label goes on
 * whichever hex ends up at slot 1, so updateLabels runs again after the layout, rotation or saved
 * state changes. The tile type and Roman numeral drive sorting and the MAGIC-tile checks.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMap;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.HexSet;
import com.dalvenor.hexmap.Placement;
import com.dalvenor.hexmap.Rotation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Tile extends HexSet implements Comparable {
  private boolean active = true;

  private String      tileName;
  private String      tileNumber;
  private String      tileType;

  private Hashtable   layout;

  private static final int LABEL_HEX_INDEX  = 1;
  private static final Placement[] placementArray = {
    new Placement("CENTER", 0, 0, false),
    new Placement("A1", 0,-2, true),
    new Placement("A2", 1,-2, true),
    new Placement("A3", 2,-2, true),
    new Placement("A4",                   0,-1, false),
    new Placement("A5",             1,-1, false),
    new Placement("A6",2,-1, true),
    new Placement("B1",2, 0, true),
    new Placement("B2",   1, 1, true),
    new Placement("B3",       0, 2, true),
    new Placement("B4",          1, 0, false),
    new Placement("B5",    0, 1, false),
    new Placement("B6",  -1, 2, true),
    new Placement("C1", -2, 2, true),
    new Placement("C2", -2, 1, true),
    new Placement("C3", -2, 0, true),
    new Placement("C4",   -1, 1, false),
    new Placement("C5",-1, 0, false),
    new Placement("C6",-1, -1, true)
  };
  // index each placement moves to after one clockwise turn
  private static final int[] clockwiseRotatePos = {
    0,
    3,
    6,7,5,
    10,8,9,
    12,13,11,
    16,14,15,
    18,1,17,4,2
  };

  /**
   * With a null tileObject, layout is left unset; getCopy fills it in directly.
   */
  public Tile( Rotation rotation, GameObject tileObject ) {
    this.rotation = rotation;
    active = true;
    if ( tileObject!=null ) {
      readLayout( tileObject );
      updateLabels();
    }
  }

  public Tile getCopy() {
    // A null object skips readLayout; the copy gets its own table, but both tables hold the same
    // Hex instances.
    Tile copy = new Tile( rotation, null );
    copy.tileName = tileName;
    copy.tileNumber = tileNumber;
    copy.tileType = tileType;
    copy.active = active;
    copy.layout = new Hashtable();
    Iterator i = layout.keySet().iterator();
    while ( i.hasNext() ) {
      Object key = i.next();
      copy.layout.put( key,layout.get( key ) );
    }
    copy.updateLabels();
    return copy;
  }

  public int compareTo( Object in ) {
    if ( in instanceof Tile ) {
      Tile inTile = (Tile)in;
      // Sorts by type first, then by numeral position, using the strings built by
      // getTileNumericKey.
      return this.getTileNumericKey().compareTo( inTile.getTileNumericKey() );
    }
    return 0;
  }

  public void setActive( boolean val ) {
    active = val;
    Iterator i = layout.values().iterator();
    while ( i.hasNext() ) {
      Hex hex = (Hex)i.next();
      hex.setActive( val );
    }
  }
  public boolean isActive() {
    return active;
  }

  public String getName() {
    return tileName;
  }
  public String getNumber() {
    return tileNumber;
  }
  public String getTileType() {
    return tileType;
  }

  public String toString() {
    return tileName;
  }

  public String getTileKey() {
    return tileType + "_" + tileNumber + "_";
  }
  /**
   * Slot 0 is a placeholder so "I" maps to 1; for type "MAGIC" and number "IV" the key is
   * "MAGIC_4_", and an unlisted numeral gives -1.
   */
  private static final String[] ROMAN_2_NUM = new String[]{ "_____","I","II","III","IV","V","VI" };
  public String getTileNumericKey() {
    ArrayList roman2num = new ArrayList( Arrays.asList( ROMAN_2_NUM ) );
    int index = roman2num.indexOf( tileNumber );
    return tileType + "_" + index + "_";
  }
  public String getTileNameKey() {
    return "TILE " + tileType + " " + tileNumber;
  }
  public void captureState( GameObject obj ) {
    obj.setName( getTileNameKey() );
    // Active is saved as the attribute's presence alone, and restoreState reads it back the same
    // way.
    if ( active ) obj.setThisAttribute( "active" );
    obj.setThisAttribute( "rotation", String.valueOf(rotation.getCWTurns()) );
    obj.setThisAttribute( "centerx", String.valueOf(center.getX()) );
    obj.setThisAttribute( "centery", String.valueOf(center.getY()) );
  }
  public void restoreState( GameObject obj ) {
    // setActive passes the flag to every hex, so the layout must already be read.
    this.setActive( obj.hasThisAttribute( "active" ) );
    rotation = new Rotation( obj.getThisInt("rotation") );
    int x = obj.getThisInt( "centerx" );
    int y = obj.getThisInt( "centery" );
    this.setCenter( new HexMapPoint( x, y ) );
    updateLabels();
  }

  public void readLayout(GameObject tileObject) {
    layout = new Hashtable();

    tileName = tileObject.getThisAttribute("name");
    tileNumber = tileObject.getThisAttribute("number");
    tileType = tileObject.getThisAttribute("type");
    // A saved rotation means the object also carries centerx, centery and the active flag;
    // otherwise the constructor's rotation stays and the centre is not set here.
    if ( tileObject.getThisAttribute("rotation")!=null ) {
      rotation = new Rotation( Integer.valueOf( tileObject.getThisAttribute("rotation") ).intValue() );
      int x = Integer.valueOf( tileObject.getThisAttribute("centerx") ).intValue();
      int y = Integer.valueOf( tileObject.getThisAttribute( "centery" ) ).intValue();
      center = new HexMapPoint(x, y);
      active = tileObject.hasThisAttribute("active");
    }

    Collection blockNames = tileObject.getAttributeBlockNames();

    Iterator i = blockNames.iterator();
    while (i.hasNext()) {
      String blockName = (String) i.next();
      // The "this" block holds the tile's own attributes, and every other block describes one hex.
      if (!blockName.equals("this")) {
        String key = blockName;
        String imageName = tileObject.getAttribute(blockName, "imageName");
        boolean isCenterHex = key.equals("CENTER");
        Hex hex = new Hex( key, imageName, isCenterHex );
        // Adds a keyword made of the tile key and placement, such as "MAGIC_IV_A3", to every hex
        // except the centre.
        if ( !isCenterHex ) hex.addKeyword( getTileKey()+key );
        hex.addKeyword( imageName );
        hex.addKeyword( "LAND" );
        layout.put(key, hex);

        String wallList = tileObject.getAttribute( blockName, "wallList" );
        if ( wallList!=null ) {
          // Each comma-separated number marks a wall; a token that is not a number is printed and
          // skipped.
          StringTokenizer st = new StringTokenizer( wallList, "," );
          while ( st.hasMoreTokens() ) {
            String token = st.nextToken();
            try {
              hex.setWall( Integer.valueOf( token ).intValue() );
            } catch (NumberFormatException ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }
  }
  public void setRotation( Rotation val ) {
    // The labels are redone because the hex that sits at slot 1 depends on the rotation.
    super.setRotation( val );
    updateLabels();
  }
  public void updateLabels() {
    Placement rotArray[] = getPlacementArray();

    String labelHexName = rotArray[LABEL_HEX_INDEX].getName();
    Iterator i = layout.values().iterator();
    while ( i.hasNext() ) {
      Hex hex = (Hex)i.next();
      if ( hex.getId().equals( labelHexName ) ) {
        hex.setLabel( tileNumber+" - "+tileName );
      } else {
        hex.setLabel( null );
      }
    }
  }

  public Placement[] getPlacementArray() {
    int cwTurns = rotation.getCWTurns();
    Placement rotArray[] = new Placement[placementArray.length];
    for (int i=0;i<rotArray.length;i++) {
      int index = i;
      // Applies the one-turn permutation once per clockwise turn; with 0 turns each placement
      // keeps its slot.
      for ( int t=0;t<cwTurns;t++ ) {
        index = clockwiseRotatePos[index];
      }
      // The hex name moves to the new slot, while that slot keeps its own offsets and border flag.
      // With one turn, A1 (index 1) moves to index 3, taking A3's offset (2,-2), and C3 (index 15)
      // moves into slot 1, so C3 receives the label.
      rotArray[index] = new Placement(placementArray[i].getName(), placementArray[index].getOffsetX(), placementArray[index].getOffsetY(),placementArray[index].isBorderHex());
    }
    return rotArray;
  }

  /** get all 19 positions, including the center
   */
  public ArrayList getCurrentPositions() {
    return getCurrentPositions( true );
  }
  /** will include additional boolean indicating whether or not to include the center hex position
   */
  public ArrayList getCurrentPositions( boolean includeCenter ) {
    Placement array[] = getPlacementArray();
    ArrayList positions = new ArrayList();
    for (int i=0;i<array.length;i++) {
      boolean include = true;
      if ( !includeCenter && array[i].getName().equals("CENTER") ) {
        include = false;
      }
      if ( include ) {
        // The centre must already be set; each placement offset is turned into a map point from
        // it.
        positions.add( center.getPositionFromPlacement(array[i]) );
      }
    }
    return positions;
  }

  public void selectMap(HexMap map) {
    ArrayList list = new ArrayList();
    Placement[] array = getPlacementArray();
    for (int i = 0; i < array.length; i++) {
      HexMapPoint pos = center.getPositionFromPlacement(array[i]);
      list.add(pos);
    }
    map.setSelectedPositions(list);
  }
  public void loadMap(HexMap map) {
    Placement[] array = getPlacementArray();
    for ( int i = 0; i < array.length; i++) {
      HexMapPoint pos = center.getPositionFromPlacement(array[i]);
      Hex hex = (Hex)layout.get( array[i].getName() );
      // Each hex is turned by the tile's clockwise turns before it is put on the map.
      hex.rotate( rotation.getCWTurns() );
      map.setHex(pos, hex);
    }
  }
  public void unloadMap( HexMap map ) {
    Placement[] array = getPlacementArray();
    for (int i = 0; i < array.length; i++) {
      HexMapPoint pos = center.getPositionFromPlacement(array[i]);
      map.clearHex( pos );
    }
  }

  public boolean contains( HexMapPoint pos ) {
    // Builds the full 19-point list on every call.
    return getCurrentPositions().contains( pos );
  }

  public boolean exemptFromEvil() {
    return tileType.equals("MAGIC") && tileNumber.equals("VI");
  }

  public boolean isSacredCircle() {
    return tileType.equals("MAGIC") && tileNumber.equals("I");
  }
  public boolean isMandatoryTile() {
    // MAGIC I, V and VI count as mandatory; isSorcerorTile covers any other MAGIC numeral, such as
    // II.
    return tileType.equals("MAGIC") && (tileNumber.equals("I") || tileNumber.equals("V") || tileNumber.equals("VI") );
  }
  public boolean isSorcerorTile() {
    return tileType.equals("MAGIC") && !isMandatoryTile();
  }

  /** Returns true if this tile has the given type and roman numeral */
  public boolean isTypeNumber( String type, String rn ) {
    return tileType.equals(type) && tileNumber.equals(rn);
  }
}
