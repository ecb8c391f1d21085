package com.dalvenor.game.wizards;

import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMapPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This class performs the searching for particular hexes with characteristics
 * or locations specified within a parameter String.
 * Recognized characteristics include:
 * <pre>
 *    RANDOM
 *    EVERY
 *    ANY
 *    INLAND
 *    COASTAL
 *    CONTINUOUS
 *    HIGHWIZARD...
 *    WATER[#] => number, MAX, LAKE [min distance from water]
 *    {plus any tile set type or hex keyword}
 *    </pre>
 *    Connections allowed are:
 *    <pre>
 *    AND
 *    OR
 *    </pre>
 *    <br>
 *    <b>AND</b> runs each phrase separately and combines all of their results.
 *    <br>
 *    <b>OR</b> builds all phrases into a single holder, so that hexes matching
 *    any of the phrases are candidates for the first phrase's selection mode.
 *    <br>
 *    Special phrases:
 *    <pre>
 *    RANDOM [without any other characteristics] -> RANDOM COMMON OR RANDOM ELVEN OR RANDOM MAGIC
 *    </pre>
 */
public class HexFinder {
  /**
   * Keywords are padded with spaces so indexOf matches whole words in a description that is also
   * space-padded. HIGHWIZARD and WATER are unpadded because a suffix or a bracket may follow them.
   */
  public static final String RANDOM = " RANDOM ";
  public static final String ANY = " ANY ";
  public static final String EVERY = " EVERY ";
  public static final String TRANSPORT = " TRANSPORT ";
  public static final String COASTAL = " COASTAL ";
  public static final String INLAND = " INLAND ";
  public static final String CONTINUOUS = " CONTINUOUS ";
  public static final String HIGHWIZARD = "HIGHWIZARD";
  public static final String WATER = "WATER";
  public static final String COMMON = " COMMON ";
  public static final String ELVEN = " ELVEN ";
  public static final String MAGIC = " MAGIC ";
  public static final String AND = " AND ";
  public static final String OR = " OR ";

  public HexFinder() {
  }

  public static HexMapPoint getChosenHexPosition(GameMap map,String fullDescription) {
    return getChosenHexPosition(null,map,fullDescription,new HexPointFilter());
  }
  public static HexMapPoint getChosenHexPosition(GameMap map,String fullDescription,HexPointFilter filter) {
    return getChosenHexPosition(null,map,fullDescription,filter);
  }
  public static HexMapPoint getChosenHexPosition(String htmlText,GameMap map,String fullDescription) {
    return getChosenHexPosition(htmlText,map,fullDescription,new HexPointFilter());
  }
  /**
   * Returns the first position found, or null when nothing matches.
   */
  public static HexMapPoint getChosenHexPosition(String htmlText,GameMap map,String fullDescription,HexPointFilter filter) {
    HexMapPoint[] pos = getChosenHexPositions(htmlText,map,fullDescription,filter);
    if (pos.length>0) {
      return pos[0];
    }
    return null;
  }

  /**
   * Handles selecting of the chosen hex positions by using a {@link com.dalvenor.game.wizards.HexPositionHolder HexPositionHolder}.
   * First looks for AND or OR operators to break up long descriptions, and
   * then morphs the holders as it goes, to continually fill and eliminate
   * these candidate positions until a final list is built.
   * @param map The map to check against
   * @param fullDescription The entire description.  See {@link com.dalvenor.game.wizards.HexFinder HexFinder} for details.
   * @return HexMapPoint[]
   */
  public static HexMapPoint[] getChosenHexPositions(GameMap map,String fullDescription) {
    return getChosenHexPositions(null,map,fullDescription,new HexPointFilter());
  }
  public static HexMapPoint[] getChosenHexPositions(String htmlText,GameMap map,String fullDescription) {
    return getChosenHexPositions(htmlText,map,fullDescription,new HexPointFilter());
  }
  public static HexMapPoint[] getChosenHexPositions(GameMap map,String fullDescription,HexPointFilter filter) {
    return getChosenHexPositions(null,map,fullDescription,filter);
  }
  /**
   * AND is checked first. With AND, each phrase gets its own holder and the results are
   * concatenated, so one hex can appear more than once. With OR, every phrase feeds the same
   * holder, so the first phrase's selection mode applies to all.
   */
  public static HexMapPoint[] getChosenHexPositions(String htmlText,GameMap map,String fullDescription,HexPointFilter filter) {
    ArrayList list = new ArrayList();
    fullDescription = fullDescription.toUpperCase().trim();
    // Only an exact plain RANDOM is expanded, and only after upper-casing and trimming.
    if (fullDescription.equals("RANDOM")) {
      // just a plain RANDOM, set it to the default magic/common/elven
      fullDescription = "RANDOM COMMON OR RANDOM ELVEN OR RANDOM MAGIC";
    }
    if (fullDescription.indexOf(AND)>=0) {
      // Check if multiple criteria must be ANDed together
      String[] tokens = tokenize(fullDescription,AND);
      for (int i=0;i<tokens.length;i++) {
        HexPositionHolder holder = getHexPositionHolder(map,tokens[i],null,filter);
        list.addAll(holder.getResultingHexPositions(htmlText, map));
      }
    } else if (fullDescription.indexOf(OR)>=0) {
      // Check if multiple criteria must be ORed
      String[] tokens = tokenize(fullDescription,OR);
      HexPositionHolder holder = null;
      for (int i=0;i<tokens.length;i++) {
        holder = getHexPositionHolder(map,tokens[i],holder,filter);
      }
      list.addAll(holder.getResultingHexPositions(htmlText, map));
    } else {
      // easy... just run the whole phrase
      list.addAll(getHexPositionHolder(map,fullDescription,null,filter).getResultingHexPositions(htmlText, map));
    }
    return (HexMapPoint[])list.toArray(new HexMapPoint[list.size()]);
  }

  /**
   * Rips a series of tokens out of a string when the delimeter is encountered.
   * It can't just handle a character delimeter, because we're using phrases as delimeters.
   * @param string The String to tokenize
   * @param delim The delimeter phrase
   * @return String[]
   */
  private static String[] tokenize(String string,String delim) {
    // Example: "A OR B OR C" with delimiter " OR " gives A, B and C. A trailing empty piece is
    // dropped, but an empty piece between two delimiters is kept as "".
    ArrayList tokens = new ArrayList();
    int nextDelim;
    while ((nextDelim = string.indexOf(delim))>=0) {
      tokens.add(string.substring(0,nextDelim).trim());
      string = string.substring(nextDelim+delim.length());
    }
    // all that's left at this point is one more bit to chop off
    string = string.trim();
    if (string.length()>0) {
      tokens.add(string);
    }
    return (String[])tokens.toArray(new String[0]);
  }

  /**
   * Returns a HexPositionHolder filled with a list of HexMapPoints described by the phrase.
   * Starts with the additional criteria specified as the last parameter
   * (which should be the previous phrase's result)
   * @param map The GameMap that should be searched
   * @param description A single phrase describing a location
   * @param starting A holder object to handle keeping track of the data
   * @return HexPositionHolder
   */
  private static HexPositionHolder getHexPositionHolder(GameMap map,String description,HexPositionHolder starting,HexPointFilter filter) {
    // The padding lets the first and last words match the space-padded keywords.
    description = " "+description.toUpperCase().trim()+" ";
    StringTokenizer st = new StringTokenizer(description, " ");
    ArrayList words = new ArrayList();
    while (st.hasMoreTokens()) {
      words.add(st.nextToken().trim());
    }
    HexPositionHolder holder = null;
    // Only the first phrase of a chain picks the holder type: RANDOM, then ANY, otherwise all
    // matches. Later OR phrases add to that same holder.
    if (starting == null) {
      if (description.indexOf(RANDOM)>=0) {
        holder = new RandomHexPositionHolder(filter);
        words.remove(RANDOM.trim());
      } else if (description.indexOf(ANY)>=0) {
        holder = new SelectHexPositionHolder(filter);
        words.remove(ANY.trim());
      } else {
        holder = new AllHexPositionHolder(filter);
        words.remove(EVERY.trim());
      }
    }
    else {
      // there is a holder from a previous phrase, so keep building based on this new phrase
      holder = starting;
    }
    // add the positions that could have any of the described words
    Tile[] set = map.getAllTileSets();
    if (set.length>0) {
      for (int i=0;i<set.length;i++) {
        if (set[i].isActive()) {
          for (int n=0;n<words.size();n++) {
            String word = (String) words.get(n);
            if (set[i].getTileType().equals(word)) {
              holder.addAll(set[i].getCurrentPositions(false));
            }
          }
        }
      }
    }
    // add all the remaining individual hexes
    Hashtable hexes = map.getHexes();
    Enumeration e = hexes.keys();
    while (e.hasMoreElements()) {
      HexMapPoint pos = (HexMapPoint) e.nextElement();
      Hex hex = (Hex) hexes.get(pos);
      if (hex.isActive()) {
        for (int n=0;n<words.size();n++) {
          String word = (String) words.get(n);
          // The break stops after the first matching word, so each active hex is offered to the
          // holder once per phrase.
          if (hex.hasKeywordContains(word)) {
            holder.add(pos);
            break;
          }
        }
      }
    }
    // just keep the ones that are coastal
    if (description.indexOf(COASTAL)>=0) {
      holder.setCoastal(map);
    }
    // just keep the ones that are inland
    if (description.indexOf(INLAND)>=0) {
      holder.setInland(map);
    }
    // split the positions into contiguous groups
    if (description.indexOf(CONTINUOUS)>=0) {
      holder.setContinuous(map);
    }
    // add HighWizard hexes
    for (int n=0;n<words.size();n++) {
      String word = (String) words.get(n);
      // The whole word, suffix included, is passed to the HighWizardPoint.
      if (word.startsWith(HIGHWIZARD)) {
        holder.add(new HighWizardPoint(word,filter));
      }
    }
    // add the water hexes, limited by an optional minimum distance given in brackets
    if (description.indexOf(WATER)>=0) {
      int windex = description.indexOf(WATER);
      // Brackets are searched only after the WATER keyword. Any other bracket text leaves the
      // distance at -1.
      int b1 = description.indexOf("[",windex);
      int b2 = description.indexOf("]",windex);
      int distance = -1;
      boolean skipDistanceSearch = false;
      Hashtable distances = map.getDistances();
      if (b1>=0) {
        String val = description.substring(b1+1,b2);
        try {
          distance = Integer.valueOf(val).intValue();
        }
        catch (NumberFormatException ex) {
          // not a number, so check for the named options
          if (val.equals("MAX")) {
            distance = 0;
            Iterator i = distances.values().iterator();
            while (i.hasNext()) {
              Integer dist = (Integer) i.next();
              if (dist.intValue()>distance) {
                distance = dist.intValue();
              }
            }
          } else if (val.equals("LAKE")) {
            Collection lakes = map.getLakes();
            if (lakes!=null && lakes.size()>0) {
              Iterator i = lakes.iterator();
              while (i.hasNext()) {
                Collection lake = (Collection) i.next();
                holder.addAll(lake);
              }
              skipDistanceSearch = true;
            } else {
              // no lakes in the map... fall back to water in general
              distance = 1;
            }
          }
        }
      }
      if (!skipDistanceSearch) {
        Iterator i = distances.keySet().iterator();
        while (i.hasNext()) {
          HexMapPoint pos = (HexMapPoint) i.next();
          Integer dist = (Integer) distances.get(pos);
          if (distance >= 0) {
            if (dist.intValue()>=distance) {
              holder.add(pos);
            }
          } else {
            if (dist.intValue()>0) {
              holder.add(pos);
            }
          }
        }
      }
    }
    return holder;
  }

}
