/*
 * Holds three optional point collections that HexPositionHolder.add checks before keeping a point.
 * A null collection means that check is skipped, and each setter stores the reference it is given.
 */
package com.dalvenor.game.wizards;

import java.util.Collection;

/**
 * Filter of restrictions that should apply to HexFinder searches
 */
public class HexPointFilter {
  private Collection include = null;
  private Collection exclude = null;
  private Collection farthest = null;

  public HexPointFilter() {
  }

  public void setInclude(Collection val) {
    include = val;
  }

  public void setExclude(Collection val) {
    exclude = val;
  }

  public void setFarthest(Collection val) {
    farthest = val;
  }

  public Collection getInclude() {
    return include;
  }

  public Collection getExclude() {
    return exclude;
  }

  public Collection getFarthest() {
    return farthest;
  }

  public String toString() {
    return "HexPointFilter:  include: "+include+" exclude: "+exclude+" farthest: "+farthest;
  }
}
