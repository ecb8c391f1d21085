/*
 * Models one task card whose attributes give a card number, three earnings values and a text in
 * which each "[]" stands for a group of task markers. setupMarkers reads one numbered attribute
 * block per "[]". Through createTaskMarkers it picks map positions for that block, filtered by
 * references to markers made earlier. It then gives the markers the player's free labels and
 * places them on the map. Markers are keyed by label in taskMarkerHash, and picked-up ones also go
 * into retrievedMarkers. Completion follows from comparing those two sizes, while a lost marker
 * can make the task impossible. createHtmlText renders taskDisplay, the mix of text chunks and
 * markers, as HTML whose links carry marker labels for handleHyperlinkEvent.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.general.util.StringUtilities;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.HexTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.event.HyperlinkEvent;

/**
 * Static card data is read from gameObject once, in the constructor. The markers, taskDisplay and
 * completionState change as setupMarkers, pickUpMarker, loseMarker and makeImpossible run.
 */
public class TaskCard extends Card
{
    /**
     * Name given to the objects written by captureState.
     */
    public static final String PLAYER_TASK = "PlayerTask";
    
    /**
     * Attribute keys read from the numbered blocks "1", "2", ... of the card object, one block for
     * each "[]" in the text.
     */
    public static final String NAME = "name";
    public static final String QUEST_ORDER = "quest_order";
    public static final String LOCATION = "location";
    public static final String INCLUDE = "include";
    public static final String EXCLUDE = "exclude";
    public static final String FARTHEST = "farthest";
    public static final String MAGIC = "magic";
    public static final String TRANSPORT = "transport";
    public static final String REFERENCE_ONLY = "reference_only";
        
    /**
     * Saved by captureState only as the presence of the MANDATORY attribute, and restored the same
     * way.
     */
    private boolean mandatory = false;

  /**
   * captureState writes completionState as this int and restoreState reads it back, so these
   * values are what persisted state holds.
   */
  private static final int NOT_STARTED = 0;
  private static final int STARTED = 1;
  private static final int COMPLETED = 2;
  private static final int IMPOSSIBLE = 3;
  
  private int completionState = NOT_STARTED;
  private int cardNumber;
  private int knowledgeEarnings;
  private int perceptionEarnings;
  private int powerEarnings;
  
  private String text;
  private String htmlText;
  private GameObject gameObject;
  
  /**
   * Holds String text chunks and TaskMarker objects in display order. setupMarkers or
   * updateTaskDisplay must build it before createHtmlText iterates it.
   */
  private Collection taskDisplay;
  
  /**
   * Keyed by marker label. When the player lacks labels, setupMarkers keys markers by Integer
   * counters instead.
   */
  private Hashtable taskMarkerHash = new Hashtable();
  /**
   * Markers picked up or restored as carried. Completion is reached when its size equals the size
   * of taskMarkerHash.
   */
  private Collection retrievedMarkers = new ArrayList();
  
  /**
   * One list per block whose location contains EVERY. loseMarker lets the task survive while the
   * lost marker's group still has members.
   */
  private Collection taskMarkerEveryGroups = new ArrayList();
  
  private static final String COMPLETION_STATE = "COMPLETION_STATE";
  private static final String MANDATORY = "MANDATORY";
  
  public static final String TASK_CARD_KEY = "taskCardKey";
  
    /**
     * Carried markers count as retrieved at once. The display is rebuilt on every call, so markers
     * may be added in any order.
     */
    public void addMarker(TaskMarker marker)
    {
        taskMarkerHash.put(marker.getLabel(),marker);
        if (marker.isCarried()) {
            retrievedMarkers.add(marker);
        }
        updateTaskDisplay();
    }
  
  /**
   * Missing integer attributes become 0 through getInt. The text is wrapped here, so every later
   * "[]" search runs on the wrapped text.
   */
  public TaskCard(GameObject obj) {
    gameObject = obj;
    
    cardNumber = getInt("taskcard");
    knowledgeEarnings = getInt("knowledge");
    perceptionEarnings = getInt("perception");
    powerEarnings = getInt("power");
    
    text = getString("text");
    
    wrapText();
  }
  
  /**
   * Only retrieved markers are written, each into its own new object from the same game data.
   * Markers still on the map are not saved here.
   */
  public void captureState(GameObject go)
  {
      go.setName(PLAYER_TASK);
      go.setThisAttribute(TASK_CARD_KEY,getUniqueKey());
      go.setThisAttribute(COMPLETION_STATE,completionState);
      if (mandatory) go.setThisAttribute(MANDATORY);
      for (Iterator i=retrievedMarkers.iterator();i.hasNext();) {
          TaskMarker tm = (TaskMarker)i.next();
          tm.captureState(go.getGameData().createNewObject());
      }
  }
  
  /**
   * Only the state and the mandatory flag come back here; markers are restored separately through
   * addMarker.
   */
  public void restoreState(GameObject go)
  {
      completionState = go.getThisInt(COMPLETION_STATE);
      mandatory = go.hasThisAttribute(MANDATORY);
  }
  
  public String getCardType() {
    return "Task Card";
  }
  
  /**
   * Two cards are equal when their numbers match, whatever their marker or completion state.
   */
  public boolean equals(Object obj) {
      if (obj instanceof TaskCard) {
          TaskCard card = (TaskCard)obj;
          if (card.getNumber() == cardNumber) {
              return true;
          }
      }
      return false;
  }
  
    /**
     * Picks up every marker not yet retrieved. Each pickUpMarker call rechecks completion, so the
     * last pickup marks the task completed.
     */
    public void autoFinishTask(Player player)
    {
        for (Iterator i=taskMarkerHash.values().iterator();i.hasNext();) {
            TaskMarker marker = (TaskMarker)i.next();
            if (!retrievedMarkers.contains(marker)) {
                pickUpMarker(player,marker);
            }
        }
    }
  
    /**
     * Hash keys are read from getLabel after marker.reassign runs, so the new hash follows
     * whatever label each marker then carries. htmlText is cleared so the next getHtmlText
     * rebuilds it.
     */
    public void  reassign(Player newPlayer)
    {
        ArrayList allMarkers = new ArrayList(taskMarkerHash.values());
        Collections.sort(allMarkers);
        Hashtable newHash = new Hashtable();
        for (Iterator i=allMarkers.iterator();i.hasNext();) {
            TaskMarker marker = (TaskMarker)i.next();
            marker.reassign(newPlayer);
            newHash.put(marker.getLabel(),marker);
        }
        taskMarkerHash=newHash;
        htmlText = null;
    }
  
    public int getNumber() { return cardNumber; }
    /**
     * For example, card 12 gives "T12", which captureState stores under TASK_CARD_KEY.
     */
    public String getUniqueKey() { return "T"+cardNumber; }
  
  /**
   * Returns a new sorted list. updateTaskDisplay and getMarkerString rely on markers of equal
   * quest order lying next to each other in it.
   */
  public ArrayList getTaskMarkers() {
    ArrayList markers = new ArrayList(taskMarkerHash.values());
    Collections.sort(markers);
    return markers;
  }
  
  /**
   * Groups unretrieved labels by quest order, with brackets around groups of two or more. For
   * example, A and B at order 1, C at order 2 and a retrieved D give "(A,B),C [Found: D]". Once
   * every marker is retrieved, the loop adds nothing and the result is "Completed".
   */
  public String getMarkerString() {
    if (!isImpossible()) {
      Collection markers = getTaskMarkers();
      int last_order = -1;
      int group_count = 0;
      StringBuffer group = new StringBuffer();
      StringBuffer sb = new StringBuffer();
      StringBuffer found = new StringBuffer();
      for (Iterator i=markers.iterator();i.hasNext();) {
        TaskMarker marker = (TaskMarker)i.next();
        if (retrievedMarkers.contains(marker)) {
            if (found.length() == 0) {
                found.append(" [Found: ");
            } else {
                found.append(",");
            }
            found.append(marker.getLabel());
        } else {
            // A change of order flushes the previous group. The first flush appends an empty group
            // because sb and group both start empty, so no leading comma appears.
            if (last_order != marker.getQuestOrder()) {
              last_order = marker.getQuestOrder();
              if (sb.length() > 0) { sb.append(","); }
              if (group_count > 1) {
                sb.append("("+group.toString()+")");
              } else {
                sb.append(group.toString());
              }
              group = new StringBuffer();
              group_count = 0;
            }
            if (group.length() > 0) { group.append(","); }
            group.append(marker.getLabel());
            group_count++;
        }
      }
      // Flushes the last group, which the loop never closes.
      if (sb.length() > 0) { sb.append(","); }
      if (group_count > 1) {
        sb.append("("+group.toString()+")");
      } else {
        sb.append(group.toString());
      }
      if (found.length() > 0) {
          found.append("]");
          if (retrievedMarkers.size() == taskMarkerHash.size()) {
              sb.append("Completed");
          } else {
              sb.append(found);
          }
      }
      return sb.toString();
    } else {
      return "Impossible";
    }
  }
  
    /**
     * Returns null once the task is completed or impossible, so links on a finished card do
     * nothing in handleHyperlinkEvent.
     */
    public TaskMarker getMarker(String label)
    {
        if (!isCompleted() && !isImpossible()) {
            return (TaskMarker)taskMarkerHash.get(label);
        } else {
            return null;
        }
    }
    
  public int getInt(String key) {
    return getInt("this",key);
  }
  /**
   * An absent attribute yields 0 rather than an error.
   */
  public int getInt(String blockName,String key) {
    int n = 0;
    Integer i = gameObject.getInteger(blockName,key);
    if (i != null) {
      n = i.intValue();
    }
    return n;
  }
  public String getString(String key) {
    return gameObject.getAttribute("this",key);
  }
  /**
   * True when the attribute is present, whatever its value.
   */
  public boolean getBoolean(String key) {
    return gameObject.getAttribute("this",key) != null;
  }
  
  public String getTitle() {
    return "Task Card " + cardNumber;
  }
  
  /**
   * Cached until reassign, loseMarker or pickUpMarker clears it, so retrieved markers drop out of
   * the next rendering.
   */
  public String getHtmlText() {
    if (htmlText == null) {
        htmlText = createHtmlText(null);
    }
    return htmlText;
  }
  
    /**
     * Retrieved markers are left out, and adjacent unretrieved markers are separated by a space.
     * Each link's href is the marker label, which handleHyperlinkEvent reads back through
     * getDescription. With appendedBoldText, which createTaskMarkers uses as the hex selection
     * prompt, the earnings row is omitted and nothing is cached.
     */
    private String createHtmlText(String appendedBoldText)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<html><body><table width=\"100%\">");
        
        sb.append("<tr><td align=\"center\" bgcolor=\"#66ff99\" colspan=\"3\">");
        sb.append("TASK CARD "+getNumber());
        sb.append("</td></tr>");

        if (isCompleted()) {
            sb.append("<tr><td align=\"center\" colspan=\"3\"><font color=\"#3366ff\">");
            sb.append("COMPLETED");
            sb.append("</font></td></tr>");
        } else if (isImpossible()) {
            sb.append("<tr><td align=\"center\" colspan=\"3\"><font color=\"#ff0000\">");
            sb.append("IMPOSSIBLE");
            sb.append("</font></td></tr>");
        }
        
        sb.append("<tr><td colspan=\"3\">");
        boolean lastWasTaskMarker = false;
        for (Iterator i=taskDisplay.iterator();i.hasNext();) {
            Object next = i.next();
            if (next instanceof TaskMarker) {
                TaskMarker tm = (TaskMarker)next;
                if (!retrievedMarkers.contains(tm)) {
                    if (lastWasTaskMarker) {
                        sb.append(" ");
                    }
                    sb.append("<a href=\"");
                    sb.append(tm.getLabel());
                    sb.append("\"><font color=\"#3366ff\"><u>");
                    sb.append("[");
                    String label = tm.getLabel();
                    // A marker with no label yet is shown as M#.
                    if (label == null) {
                        label = "M#";
                    }
                    sb.append(label);
                    sb.append("]");
                    sb.append("</u></font></a>");
                    lastWasTaskMarker = true;
                }
            } else {
                sb.append(next.toString());
                lastWasTaskMarker = false;
            }
        }
                
        if (appendedBoldText != null) {
            sb.append(" <font color=\"#ff1111\"><b>");
            sb.append(appendedBoldText);
            sb.append("</b></font>");
        }
        sb.append("</td></tr>");
        
        if (appendedBoldText == null) {
            sb.append("<tr><td>  </td></tr>");
            sb.append("<tr>");
            sb.append("<td>");
            sb.append(knowledgeEarnings>0?knowledgeEarnings+" Knowledge":" ");
            sb.append("</td>");
            sb.append("<td>");
            sb.append(perceptionEarnings>0?perceptionEarnings+" Perception":" ");
            sb.append("</td>");
            sb.append("<td>");
            sb.append(powerEarnings>0?powerEarnings+" Power":" ");
            sb.append("</td>");
            sb.append("</tr>");
        }
        sb.append("</table></body></html>");
        return sb.toString();
    }
    
    /**
     * Dry run with no player: markers are built but not labelled, tagged or placed. It returns
     * false if any block yields no positions.
     */
    public boolean canBeSetup(GameMap map)
    {
        return setupMarkers(null,map);
    }
    
    /**
     * Rebuilds taskDisplay from the current markers without choosing any positions, as after a
     * restore through addMarker.
     */
    public void updateTaskDisplay()
    {
        ArrayList taskMarkers = getTaskMarkers();
        int bracket = 0;
        int markerIndex = 0;
        int last_quest_order = taskMarkers.isEmpty() ? 0 : ((TaskMarker)taskMarkers.get(0)).getQuestOrder();

        taskDisplay = new ArrayList();
        int lastBracket = 0;
        // Each "[]" in the text takes the run of markers that share one quest order, relying on
        // the sorted order. For text "Go [] then []." with orders 1,1,2 this gives "Go ", m1, m2,
        // " then ", m3, ".". With no markers, as for an impossible task after a load, only the
        // text is kept.
        while ((bracket =  text.indexOf("[]",lastBracket)) >= 0) {
            taskDisplay.add(text.substring(lastBracket,bracket));
            while (markerIndex < taskMarkers.size()) {
                TaskMarker marker = (TaskMarker)taskMarkers.get(markerIndex++);
                if (marker.getQuestOrder() != last_quest_order) {
                    last_quest_order = marker.getQuestOrder();
                    markerIndex--; // fall out of this inner loop to process the next text chunk
                    break;
                } else {
                    taskDisplay.add(marker);
                }
            }
            lastBracket = bracket+2;
        }
        taskDisplay.add(text.substring(lastBracket));
    }
    
    /**
     * The first "[]" reads block "1", the second block "2", and so on. markersNeeded collects
     * markers in text order, so a later block can name an earlier one as MARKER<n>, a 1-based
     * index into that list. The method returns false as soon as a block yields no markers, before
     * any labels are assigned. With a player, it returns true only once every non-reference marker
     * is labelled, placed and shown.
     */
    public boolean setupMarkers(Player player,GameMap map)
    {
        if (map != null) { map.clearTags(); }
        ArrayList markersNeeded = new ArrayList();
        int bracket = 0;
        taskDisplay = new ArrayList();
        int lastBracket = 0;
        int blockCount = 0;
        // Transport strings are resolved only after all blocks are built, so they may refer to any
        // marker on the card.
        Hashtable transportHash = new Hashtable();
        while ((bracket =  text.indexOf("[]",lastBracket)) >= 0) {
            blockCount ++;
            String blockName = ""+blockCount;
            taskDisplay.add(text.substring(lastBracket,bracket));
            Collection newMarkers = createTaskMarkers(player,map,blockName,markersNeeded);
            if (newMarkers.size()==0) { return false; }
            markersNeeded.addAll(newMarkers);
            String transportString = gameObject.getAttribute(blockName,TRANSPORT);
            if (transportString != null) {
                for (Iterator i=newMarkers.iterator();i.hasNext();) {
                    TaskMarker tm = (TaskMarker)i.next();
                    transportHash.put(tm,transportString);
                }
            }
            lastBracket = bracket+2;
        }
        taskDisplay.add(text.substring(lastBracket));
        if (player != null) {
            // Check for transport string options
                map.clearTags();
            for (Iterator i=transportHash.keySet().iterator();i.hasNext();) {
                TaskMarker key = (TaskMarker)i.next();
                String transportString = (String)transportHash.get(key);
                Collection points = findReferencedPoints(map,transportString,markersNeeded);
                if (points.size() > 0) {
                    key.setTransport(points);
                }
            }
            // The count includes reference-only markers, although only the others receive labels
            // below.
            if (player.hasEnoughLabels(markersNeeded.size())) {
                for (Iterator i=markersNeeded.iterator();i.hasNext();) {
                    TaskMarker marker = (TaskMarker)i.next();
                    if (!marker.isReferenceOnly()) {
                        // Replaces the temporary "TAG n" label, and the marker is keyed in
                        // taskMarkerHash by this new label.
                        String label = player.getFreeLabel();
                        marker.setLabel(label);
                        map.addToken(marker);
                        taskMarkerHash.put(label,marker);
                    }
                }
                CardViewer.showCard(player,this);
                return true;
            } else {
                player.displayMessage("You do not have enough TaskMarkers available to take on this task.  Demons will be place instead.");
                // Without labels the markers are reset and still placed. They are keyed by
                // counters 0, 1, 2, ... and the method returns false.
                int placeholderKey = 0;
                for (Iterator i=markersNeeded.iterator();i.hasNext();) {
                    TaskMarker marker = (TaskMarker)i.next();
                    if (!marker.isReferenceOnly()) {
                        marker.reset();
                        map.addToken(marker);
                        taskMarkerHash.put(new Integer(placeholderKey++),marker);
                    }
               }
                return false;
            }
        } else {
            return true; //no exceptions, everything looks good, this is probably just a test pass
        }
    }
    /**
     * Padding lets ANY match at either end. For example, "near any tile" becomes " NEAR ANY TILE
     * ", front is " NEAR", back is "TILE ", and the trimmed result is "NEAR RANDOM TILE". The
     * whole string is also upper-cased.
     */
    private String randomizeANY(String string)
    {
        string = " "+string.toUpperCase()+" ";
        int found;
        while ((found = string.indexOf(" ANY ")) >= 0) {
            String front= string.substring(0,found);
            String back = "";
            if (front.length()+5<string.length()) {
                back = string.substring(found+5);
            }
            string = front+" RANDOM "+back;
        }
        return string.trim();
    }
    /**
     * Positions come from the player for "HERE", or otherwise from HexFinder, restricted by the
     * include, exclude and farthest filters. Tag numbers continue across blocks: with 2 earlier
     * markers and 3 positions, the tags are 3, 4 and 5. Reference-only markers are returned for
     * later references but are never tagged or added to taskDisplay.
     */
    private Collection createTaskMarkers(Player player,GameMap map, String blockName,Collection allMarkers) {
      String name = gameObject.getAttribute(blockName,NAME);
      String locationString = gameObject.getAttribute(blockName,LOCATION);
      // A null location is only logged here; the lines below still use it.
      if (locationString == null) {
          System.out.println("["+cardNumber+"] block "+blockName+", name="+name+" has a NULL Location!!!");
      }
      if (player != null) {
        locationString = player.updateMentor(locationString);
      } else {
          // Without a player, ANY is replaced and MENTOR is swapped for RUKTAL, instead of calling
          // player.updateMentor.
          locationString = randomizeANY(locationString);
          locationString = StringUtilities.findAndReplace(locationString.toUpperCase(),"MENTOR","RUKTAL");
      }
      boolean magic = gameObject.hasAttribute(blockName,MAGIC);
      int quest_order = getInt(blockName,QUEST_ORDER);
      boolean referenceOnly = gameObject.hasAttribute(blockName,REFERENCE_ONLY);
      int turns_lost = getInt(blockName,"lose_turns");
      HexMapPoint[] pos;
      if (locationString.trim().equals("HERE")) {
        pos = new HexMapPoint[1];
        if (player != null) {
            pos[0] = player.getPosition();
        } else {
            pos[0] = new HexMapPoint(0,0);
        }
      } else {
          String includeString = gameObject.getAttribute(blockName,INCLUDE);
          String excludeString = gameObject.getAttribute(blockName,EXCLUDE);
          String farthestString = gameObject.getAttribute(blockName,FARTHEST);
          
          HexPointFilter filter = new HexPointFilter();
          if (includeString != null) {
              filter.setInclude(findReferencedPoints(map,includeString,allMarkers));
          }
          if (excludeString != null) {
              filter.setExclude(findReferencedPoints(map,excludeString,allMarkers));
          }
          if (farthestString != null) {
              filter.setFarthest(findReferencedPoints(map,farthestString,allMarkers));
          }
            
          pos = HexFinder.getChosenHexPositions(createHtmlText("[SELECT HEX BELOW]"),map,locationString,filter);
      }
      
      Collection ret = new ArrayList();
      for (int i=0;i<pos.length;i++) {
        int tagNum = allMarkers.size() + i + 1;
        TaskMarker marker = new TaskMarker(player,this, quest_order,name,magic,pos[i],referenceOnly,turns_lost);
        if (!marker.isReferenceOnly()) {
            marker.setLabel("TAG "+tagNum);
            if (player != null) {
                map.addTag(marker.getPosition(),new HexTag(""+tagNum,player.getColor()));
            }
            taskDisplay.add(marker);
        }
        ret.add(marker);
      }
      
      // Any location containing EVERY records this block's markers as a group for loseMarker.
      if (locationString.indexOf("EVERY") >= 0) {
        ArrayList group = new ArrayList(ret);
        taskMarkerEveryGroups.add(group);
      }
      
      return ret;
    }
    
    /**
     * Reads comma-separated tokens, and those not starting with MARKER are skipped. "MARKER2"
     * gives the position of the second marker created, and "MARKER2_TILE" gives every current
     * position of the tile holding it. The number must lie between 1 and the count of markers
     * already in allMarkers. A marker with no position is logged and contributes nothing.
     */
    private Collection findReferencedPoints(GameMap map, String ref,Collection allMarkers)
    {
        TaskMarker marker[] = (TaskMarker[])allMarkers.toArray(new TaskMarker[allMarkers.size()]);
        Collection referencedPoints = new ArrayList();
        StringTokenizer tokens = new StringTokenizer(ref,",");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().toUpperCase().trim();
            if (token.startsWith("MARKER")) {
                int index = token.indexOf("_TILE");
                // Takes the digits after "MARKER", up to "_TILE" when present: "MARKER2_TILE"
                // gives substring(6,7), which is "2".
                int markerNum = Integer.valueOf(token.substring(6,index>=0?index:token.length())).intValue();
                HexMapPoint pos = marker[markerNum-1].getPosition();
                if (pos != null) {
                    if (index >= 0) {
                        Tile tile = map.getTileAt(pos);
                        referencedPoints.addAll(tile.getCurrentPositions());
                    } else {
                        referencedPoints.add(pos);
                    }
                } else {
                    System.err.println("Invalid forward reference found in TaskMarker");
                }
            }
        }
        return referencedPoints;
    }
  
  /**
   * Splits on spaces and newlines and rejoins with single spaces, starting a new line before a
   * token once the line passes 80 characters. For example, at length 78 a 5-letter token is added
   * after a space, making 84, so the next token goes on a new line. Original line breaks are not
   * kept.
   */
  private void wrapText() {
    StringBuffer sb = new StringBuffer();
    StringTokenizer st = new StringTokenizer(text,"\n ");
    int linelen = 0;
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (linelen > 80) {
        sb.append("\n");
        linelen = 0;
      } else if (linelen > 0) {
        sb.append(" ");
        linelen ++;
      }
      sb.append(token);
      linelen = linelen + token.length();
    }
    text = sb.toString();
  }
  
    /**
     * Compares by identity, so an equal but separate marker object is not from this task.
     */
    public boolean isFromTask(TaskMarker testMarker)
    {
        for (Iterator i=taskMarkerHash.values().iterator();i.hasNext();) {
            TaskMarker marker = (TaskMarker)i.next();
            if (marker == testMarker) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isPickedUp(TaskMarker testMarker)
    {
        if (isFromTask(testMarker)) {
            return retrievedMarkers.contains(testMarker);
        }
        return false;
    }
    
  /**
   * Only markers at the lowest quest order not yet retrieved may be picked up.
   */
  public boolean canPickUp(TaskMarker testMarker) {
    if (isFromTask(testMarker)) {
      if (testMarker.getQuestOrder() == getAllowedQuestOrder()) {
        return true;
      }
    }
    return false;
  }
  /**
   * Returns Integer.MAX_VALUE when no unretrieved marker remains, which matches no marker in
   * canPickUp.
   */
  public int getAllowedQuestOrder() {
      int min = Integer.MAX_VALUE;
      for (Iterator i=taskMarkerHash.values().iterator();i.hasNext();) {
          TaskMarker marker = (TaskMarker)i.next();
          if (!retrievedMarkers.contains(marker) && marker.getQuestOrder() < min) {
            min = marker.getQuestOrder();
          }
      }
      return min;
  }
  
  /**
   * The label is freed and the marker removed from the hash before the group check. So if the task
   * survives, the completion check compares against the smaller hash, and a task whose remaining
   * markers are all retrieved completes at once. Otherwise the task becomes impossible, and demons
   * placed on the flipped tile are removed again.
   */
  public void loseMarker(Tile flippedTile,TaskMarker marker) {
      Player player = marker.getOwningPlayer();
      GameMap map = player.getController().getMap();
      player.returnFreeLabel(marker.getLabel());
      taskMarkerHash.remove(marker.getLabel());
      map.removeToken(marker);
      htmlText = null;
      boolean killsTask = true;
      for (Iterator i=taskMarkerEveryGroups.iterator();i.hasNext();) {
          Collection group = (Collection)i.next();
          if (group.contains(marker)) {
              group.remove(marker);
              if (group.size() > 0) {
                  killsTask = false;
                  break;
              }
          }
      }
      if (killsTask) {
        Demon[] demons = makeImpossible(player.getController());
        for (int i=0;i<demons.length;i++) {
           if (map.getTokenInTile(flippedTile,demons[i])) {
              map.removeToken(demons[i]);
           }
        }
      } else {
          checkCompletionState(player);
      }
      player.updateControls();
  }
  
  /**
   * The state is set to STARTED before the completion check, so a one-marker task goes straight to
   * COMPLETED. Magic markers become the player's magic items until completion removes them.
   */
  public void pickUpMarker(Player player,TaskMarker marker) {
      completionState = STARTED;
      player.getController().getMap().removeToken(marker);
      retrievedMarkers.add(marker);
      htmlText = null;
      marker.setCarried(true);
      if (marker.isMagic()) player.addMagicItem(marker);
      checkCompletionState(player);
      player.updateControls();
  }
  
  /**
   * Compares sizes rather than contents. On completion it returns the labels of every hash key and
   * hands the card to player.completedTask.
   */
  private void checkCompletionState(Player player)
  {
      // See if task is complete
      if (retrievedMarkers.size() == taskMarkerHash.size()) {
          completionState = COMPLETED;
          player.removeMagicItems(retrievedMarkers);
          player.returnFreeLabels(taskMarkerHash.keySet());
          player.completedTask(this);
      }
  }
  
  public void setMandatory(boolean val) { mandatory = val; }
  public boolean isMandatory() { return mandatory; }
  public int getKnowledgeEarnings() {
    return knowledgeEarnings;
  }
  public int getPerceptionEarnings() {
    return perceptionEarnings;
  }
  public int getPowerEarnings() {
    return powerEarnings;
  }
    
  public boolean isNotStarted() { return completionState == NOT_STARTED; }
  public boolean isStarted() { return completionState == STARTED; }
  public boolean isCompleted() { return completionState == COMPLETED; }
  public boolean isImpossible() { return completionState == IMPOSSIBLE; }
  
  /**
   * Only the first call does any work; later calls return an empty array. A demon is placed at
   * each marker still on the map, and every marker is removed and returned to its player.
   */
  public Demon[] makeImpossible(GameController controller) {
      ArrayList demons = new ArrayList();
      if (completionState != IMPOSSIBLE) {
          completionState = IMPOSSIBLE;
          for (Iterator i=taskMarkerHash.values().iterator();i.hasNext();) {
              TaskMarker marker = (TaskMarker)i.next();
              if (controller.getMap().isOnMap(marker)) {
                  Demon demon = new Demon(marker.getPosition());
                  demons.add(demon);
                  controller.getMap().addToken(demon);
              }
              controller.getMap().removeToken(marker);
              marker.returnToPlayer();
          }
      }
      return (Demon[])demons.toArray(new Demon[0]);
  }
  
  public String getTypeIconName() {
    return isMandatory()?"mandatory":"optional";
  }
  
  /**
   * Returns null for any state value outside the four constants.
   */
  public String getStateIconName() {
    switch (completionState) {
        case NOT_STARTED: return "notstarted";
        case STARTED: return "started";
        case COMPLETED: return "completed";
        case IMPOSSIBLE: return "impossible";
    }
    return null;
  }

  /**
   * The description is the href written by createHtmlText, which is the marker label.
   */
  public void handleHyperlinkEvent(HyperlinkEvent ev) {
    String markerName = ev.getDescription();
    TaskMarker marker = getMarker(markerName);
    if (marker != null) {
        marker.centerOnMap();
    }
  }
  
}
