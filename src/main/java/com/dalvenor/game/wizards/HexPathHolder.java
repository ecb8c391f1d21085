/*
 * Records, for a search spreading out from a center hex, the most movement left with which each
 * hex was reached and the hex it was reached from. Callers offer steps through addConnection, and
 * a step replaces the stored one only when it leaves strictly more movement. The center starts
 * with 0 and links to itself.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.hexmap.HexMap;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class HexPathHolder {
  private HexMap map;
  private HexMapPoint center;
  private Hashtable endpointCostHash;
  private Hashtable endpointPathHash;

  public HexPathHolder(HexMap map,HexMapPoint center) {
    this.map = map;
    this.center = center;
    endpointCostHash = new Hashtable();
    endpointPathHash = new Hashtable();
    endpointCostHash.put(center,new Float(0));
    endpointPathHash.put(center,center);
  }

  /**
   * Invalid hexes are always rejected, and an equal amount does not count as better, so the first
   * step found keeps a tie.
   */
  public boolean isBetter(HexMapPoint pos,float moveLeft) {
    Float lastTest = (Float) endpointCostHash.get(pos);
    return (map.validHexMapPoint(pos) && (lastTest == null || moveLeft > lastTest.floatValue()));
  }

  public boolean addConnection(HexMapPoint from,HexMapPoint to,float moveLeft) {
    if (isBetter(to,moveLeft)) {
      endpointCostHash.put(to,new Float(moveLeft));
      endpointPathHash.put(to,from);
      return true;
    }
    return false;
  }

  public Collection getAllEndpoints() {
    return endpointPathHash.keySet();
  }

  /**
   * Returns the hexes from pos back to the center, pos first. The center itself yields just
   * itself, and so does an unknown pos.
   */
  public Collection getPath(HexMapPoint pos) {
    Collection path = new ArrayList();
    path.add(pos);
    if (pos.equals(center)) {
      return path;
    }
    HexMapPoint next = pos;
    // The loop ends on an unknown hex (null link) or at the center; the break is needed because
    // the center links to itself and would loop forever.
    while ((next = (HexMapPoint) endpointPathHash.get(next))!=null) {
      path.add(next);
      if (next.equals(center)) {
        break;
      }
    }
    return path;
  }

  public Collection getPathHexes(HexMapPoint pos) {
    Collection pathHexes = new ArrayList();
    Collection path = getPath(pos);
    Iterator i = path.iterator();
    while (i.hasNext()) {
      HexMapPoint pathPos = (HexMapPoint) i.next();
      pathHexes.add(map.getHex(pathPos));
    }
    return pathHexes;
  }
}
