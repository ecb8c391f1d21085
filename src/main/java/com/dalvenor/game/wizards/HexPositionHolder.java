package com.dalvenor.game.wizards;

import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMap;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Holds HexMapPoint location for a particular phrase, and can generate a list of results as requested
 */
public abstract class HexPositionHolder {
  /**
   * Holds the second-level holders built by setContinuous. Their results follow this holder's own
   * results.
   */
  protected ArrayList holders;
  /**
   * Candidate points, with no duplicates, in the order they were accepted.
   */
  protected ArrayList list = new ArrayList();
  protected HexPointFilter filter;

  public HexPositionHolder(HexPointFilter filter) {
    holders = new ArrayList();
    this.filter = filter;
  }

  public String toString() {
    return list.size()+" "+holders+" where filter="+(filter==null?"---":filter.toString());
  }

  /**
   * Adds the point to the list kept by this holder, as long as it's not already in the list
   * and it passes the filter
   * @param p HexMapPoint
   */
  public void add(HexMapPoint p) {
    // The filter must not be null. The farthest check can clear the list before adding.
    if (!list.contains(p)) {
      Collection include = filter.getInclude();
      if (include == null || include.contains(p)) {
        Collection exclude = filter.getExclude();
        if (exclude==null || !exclude.contains(p)) {
          Collection farthest = filter.getFarthest();
          if (farthest==null || pointIsFarthest(p)) {
            list.add(p);
          }
        }
      }
    }
  }

  /**
   * Keeps the list at the points tied for the greatest distance from the reference. With points at
   * distance 3 in the list, a new point at 5 clears the list and is added, a point at 3 is added,
   * and a point at 2 is rejected.
   */
  private boolean pointIsFarthest(HexMapPoint p) {
    Collection farthest = filter.getFarthest();
    HexMapPoint reference = (HexMapPoint) farthest.iterator().next();
    // get the distance of the points already in the list
    int maxDist = 0;
    Iterator i = list.iterator();
    while (i.hasNext()) {
      HexMapPoint check = (HexMapPoint)i.next();
      int dist = check.getDistanceFrom(reference);
      if (dist>maxDist) {
        maxDist = dist;
        break;
      }
    }
    int pDist = p.getDistanceFrom(reference);
    if (pDist > maxDist) {
      // clear the list and just add this new longer distance item
      list.clear();
      return true;
    }
    if (pDist == maxDist) {
      return true;
    }
    return false;
  }

  public void addAll(HexMapPoint[] p) {
    addAll(Arrays.asList(p));
  }

  public void addAll(Collection c) {
    Iterator i = c.iterator();
    while (i.hasNext()) {
      HexMapPoint p = (HexMapPoint) i.next();
      add(p);
    }
  }

  /**
   * Affects only this holder's own list, not any second-level holders.
   */
  public void setCoastal(HexMap map) {
    ArrayList coastal = new ArrayList();
    for (int i=0;i<list.size();i++) {
      HexMapPoint pos = (HexMapPoint) list.get(i);
      if (map.isAdjacentToEmpty(pos)) {
        coastal.add(pos);
      }
    }
    this.list = coastal;
  }

  public void setInland(HexMap map) {
    ArrayList inland = new ArrayList();
    for (int i=0;i<list.size();i++) {
      HexMapPoint pos = (HexMapPoint) list.get(i);
      if (!map.isAdjacentToEmpty(pos)) {
        inland.add(pos);
      }
    }
    this.list = inland;
  }

  /**
   * Grows a group outward from start over adjacent points in the pool. Claimed points leave the
   * pool, so each point lands in exactly one group. The new holder applies the filter again
   * through addAll.
   */
  private HexPositionHolder buildHolder(ArrayList pool,HexMapPoint start) {
    ArrayList connected = new ArrayList();
    connected.add(start);
    pool.remove(start);
    for (int i=0;i<connected.size() && pool.size()>0;i++) {
      HexMapPoint pos = (HexMapPoint) connected.get(i);
      HexMapPoint[] check = pos.getAdjacentPoints();
      for (int n=0;n<check.length;n++) {
        if (pool.contains(check[n])) {
          connected.add(check[n]);
          pool.remove(check[n]);
        }
      }
    }
    // at this point, all the valid HexMapPoints are in connected
    HexPositionHolder holder = getNewHolder();
    holder.addAll(connected);
    return holder;
  }

  /**
   * Searches for sections of the current list where all elements are connected
   * to another hex of the same list.  Each of these separate "second-level"
   * HexPositionHolders are then kept in an internal arrayList in this holder
   * so their results are included when getResultingHexPositions() is called.
   */
  public void setContinuous(HexMap map) {
    ArrayList pool = new ArrayList(list);
    while (pool.size()>0) {
      // The random start decides the order in which groups are built, and therefore their order in
      // the results.
      int r = RandomNumber.getRandom(pool.size());
      HexMapPoint pos = (HexMapPoint) pool.get(r);
      holders.add(buildHolder(pool,pos));
    }
    // the positions now live in the second-level holders
    list = new ArrayList();
  }

  public ArrayList getHolders() {
    return holders;
  }

  /**
   * This holder's own chosen positions come first, then each sub-holder's results in order.
   */
  public ArrayList getResultingHexPositions(String htmlText,HexMap map) {
    ArrayList chosen = chosenHexPositions(htmlText,map);
    for (int i=0;i<holders.size();i++) {
      HexPositionHolder holder = (HexPositionHolder) holders.get(i);
      chosen.addAll(holder.getResultingHexPositions(htmlText,map));
    }
    return chosen;
  }

  public abstract ArrayList chosenHexPositions(String htmlText,HexMap map);
  public abstract HexPositionHolder getNewHolder();
}
