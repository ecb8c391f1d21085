/*
 * Implements a task marker token: a hex-map piece for one task card that is drawn as a square in
 * the owner's colour with a short label, and that acts as an Encounter offering the pick-up to a
 * player who reaches its hex. Labels come from the owning player's free-label pool; returnToPlayer
 * gives the current label back, and reassign moves the marker, and any carried magic item, to
 * another player with a fresh label. Equality uses a per-instance id taken from a static counter,
 * while sorting uses quest order and then label. captureState and restoreState write and read the
 * fields as GameObject attributes, and restoring needs the task deck to resolve the card key.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.wizards.animal.Animal;
import com.dalvenor.game.wizards.encounter.Encounter;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;

public class TaskMarker extends AbstractToken implements Encounter,Comparable {
  private static final String MARKER_LABEL = "markerLabel";
  private static final String QUEST_ORDER  = "questOrder";
  private static final String MARKER_NAME  = "markerName";
  private static final String IS_MAGIC     = "isMagic";
  public  static final String ICON_NAME    = "iconName";
  private static final String CARRIED      = "carried";
  private static final String TRANSPORT    = "transport";
  private static final String TURNS_LOST   = "turnsLost";

  /**
   * Shared by all instances and incremented by each constructor, so every marker created in this
   * JVM gets a distinct id.
   */
  public static long unique_task_marker_id_seq = 0;
  /**
   * Marks a marker that holds no label; returnToPlayer does not give it back, and drawToken draws
   * nothing for it.
   */
  public static final String NULL_LABEL = "__NA__";

  private long unique_task_marker_id;
  private Player      player;
  private TaskCard    task;
  private int         quest_order;
  private String      label;
  private String      name;
  private boolean     magic;
  private boolean     carried = false;
  /**
   * Hex points the player may be moved to on pick-up; one is chosen at random.
   */
  private ArrayList   transport = null;
  /**
   * A reference-only marker refuses any label in setLabel.
   */
  private boolean     referenceOnly = false;
  private int         turnsLost = 0;

  public TaskMarker( Player player ) {
    unique_task_marker_id = unique_task_marker_id_seq++;
    this.player = player;
  }
  public TaskMarker( Player player, TaskCard task, int quest_order, String name, boolean magic, HexMapPoint pos, boolean refOnly, int turnsLost ) {
    unique_task_marker_id = unique_task_marker_id_seq++;
    this.player     = player;
    this.task       = task;
    this.quest_order   = quest_order;
    this.name       = name;
    this.magic      = magic;
    this.setPosition( pos );
    this.referenceOnly = refOnly;
    this.turnsLost  = turnsLost;
    // New markers start without a label, so one must be set before the marker can be drawn.
    this.label      = NULL_LABEL;
  }

  public Player getOwningPlayer() {
    return player;
  }
  /**
   * The steps run in this order: the carried magic item moves while player is still the old owner,
   * and the label goes back to the old owner's pool before the new owner hands out a free label.
   * setLabel throws if this marker is reference-only or if the new owner returns a null or empty
   * label.
   */
  public void reassign( Player newPlayer ) {
    if ( isMagic() && carried ) {
      player.removeMagicItem( this );
      newPlayer.addMagicItem( this );
    }
    returnToPlayer();
    player = newPlayer;
    setLabel( player.getFreeLabel() );
  }
  public void centerOnMap() {
    player.getController().getMap().centerOnPosition( getPosition() );
  }

  public TaskCard getTask() {
    return task;
  }
  public String getName() {
    return name;
  }
  public Color getColor() {
    return player.getColor();
  }

  public void setTransport( Collection points ) {
    // Copies into a new list, so later changes to the caller's collection do not alter the
    // destinations.
    transport = new ArrayList( points );
  }

  public void returnToPlayer() {
    // Also checks for null because reset() clears the label to null, and a null label is never
    // returned to the pool.
    if ( label!=null && !label.equals(NULL_LABEL) ) {
      player.returnFreeLabel( label );
      label = NULL_LABEL;
    }
  }

  public boolean isReferenceOnly() {
    return referenceOnly;
  }

  public boolean equals( Object o ) {
    if ( o!=null && o instanceof TaskMarker ) {
      TaskMarker tm = (TaskMarker)o;
      // Compares only the instance id, so two markers with the same quest order and position are
      // still unequal.
      return unique_task_marker_id==tm.unique_task_marker_id;
    } else {
      return false;
    }
  }
  public int hashCode() {
    return quest_order + getPosition().hashCode();
  }
  public int compareTo( Object obj ) {
    int ret = 0;
    if ( obj instanceof TaskMarker ) {
      TaskMarker tm = (TaskMarker)obj;
      // Lower quest order sorts first, for example 2 against 5 gives -3; equal orders fall back to
      // the label's string order. A non-TaskMarker argument compares as 0.
      ret = this.quest_order - tm.getQuestOrder();
      if ( ret==0 ) {
        ret = getLabel().compareTo( tm.getLabel() );
      }
    }
    return ret;
  }
  public int getQuestOrder() {
    return quest_order;
  }

  public void reset() {
    this.label = null;
  }

  public void setLabel( String val ) {
    if ( referenceOnly ) throw new IllegalArgumentException( "This TaskMarker cannot be assigned a label, because it is referenceOnly!" );
    if ( val==null || val.length()==0 ) throw new IllegalArgumentException( "Cannot set TaskMarker label to null or an empty string!" );
    this.label = val;
  }
  public String getLabel() {
    return label;
  }

  public boolean isValid() {
    return true;
  }

  public boolean isMagic() {
    return magic;
  }

  public void setCarried( boolean val ) {
    carried = val;
  }

  public boolean isCarried() {
    return carried;
  }

  public String toString() {
    return "TaskMarker "+quest_order+"("+label+") "+name+", located at "+this.getPosition();
  }

  public int sortOrder() {
    return 5;
  }

  public static final int MARKER_SIZE = 40;
  public static final Font font = new Font( "Ariel", Font.BOLD, 16 );
  public void drawToken( Graphics g, int x, int y, int w, int h ) {
    if ( !label.equals( NULL_LABEL ) ) {
      g.setFont( font );
      g.setColor( getColor() );
      // Centres the 40-pixel square in the cell: with w = 60, offx = (60-40)>>1 = 10.
      int offx = (w-MARKER_SIZE)>>1;
      int offy = (h-MARKER_SIZE)>>1;
      g.fillRect( x+offx, y+offy, MARKER_SIZE, MARKER_SIZE );
      g.setColor( Color.black );
      g.drawRect( x+offx, y+offy, MARKER_SIZE, MARKER_SIZE );
      // Puts the text 8 pixels in from the left of the square, with its baseline 27 pixels down.
      g.drawString( label, x+offx+8, y+offy+20+7 );
    } else {
      System.out.println("attempting to draw a non-labeled task marker:  "+this);
    }
  }

  public boolean blocksMove() {
    return false;
  }
  public Encounter getEncounter() {
    return this;
  }

  public int getEvilCount( GameController controller ) {
    return 1;
  }
  public String getEncounterName() {
    return "TaskCard Marker Encounter";
  }
  public int encounterOrder() {
    return Encounter.TASK_MARKER_ENCOUNTER;
  }
  /**
   * Looks up the task held by the encountering player, who may differ from the owner, and offers
   * the pick-up only if that player has such a task, is not dragon-bound and the task allows
   * picking up this marker. Returns true only when the player confirms and the marker is picked
   * up.
   */
  public boolean encounterPlayer( Player player ) {
    TaskCard task = player.getTaskForMarker( this );
    if ( task!=null && !player.isDragonBound() && task.canPickUp( this ) ) {
      if ( player.canFullfillTasks() ) {
        // For label "A", name "Sword" and turnsLost 2, the prompt reads "Do you want to pick up
        // A(Sword) now?  (You will lose 2 turns)".
        String message = "Do you want to pick up "+label+(name==null?"":"("+name+")")+" now?";
        if ( turnsLost>0 ) {
          message += "  (You will lose "+turnsLost+" turn"+(turnsLost==1?"":"s")+")";
        }
        if ( transport!=null && transport.size()>0 ) {
          message += "  (You will be transported)";
        }
        int ret = JOptionPane.showConfirmDialog( null, message, getEncounterName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE );
        if ( ret==JOptionPane.YES_OPTION ) {
          player.getController().addToLog( player.getPlayerName()+" picked up a marker for task "+task.getNumber() );
          task.pickUpMarker( player, this );
          player.setTaskMarkerThisTurn( true );
          player.updateControls();
          player.updateMapGuides();
          player.addTurns( 0, -turnsLost );

          if ( transport!=null && transport.size()>0 ) {
            // Picks one destination at random from the transport points.
            HexMapPoint pos = (HexMapPoint)transport.get( RandomNumber.getRandom( transport.size() ) );
            player.setCurrentPosition( pos );
            player.getController().getMap().centerOnPosition(pos);
            StringBuffer sb = new StringBuffer( "You have been transported" );
            Animal animal = player.getAnimal();
            if ( animal!=null ) {
              // Being transported removes the player's animal, and the message names the animal
              // that was lost.
              player.setAnimal( null );
              sb.append( " and have lost your "+animal.animalName()+"." );
            }
            JOptionPane.showMessageDialog( null, sb.toString(), getEncounterName(), JOptionPane.INFORMATION_MESSAGE );
            // Runs the encounters of the new hex, since the player now stands there.
            player.encounterCurrentPosition( false, false );
          }

          return true;
        }
      } else {
        player.displayMessage( "You are prevented from picking up the Task Marker by an active Event Card." );
      }
    }
    return false;
  }

  public void captureState(GameObject go) {
    super.captureState( go );
    go.setThisAttribute( ICON_NAME, player.getIconName() );
    go.setThisAttribute( "taskCardKey", task.getUniqueKey() );
    go.setThisAttribute( MARKER_LABEL, label );
    // Name, turns lost and transport are written only when present; restoreState checks for name
    // and transport by attribute presence.
    go.setThisAttribute( QUEST_ORDER, quest_order );
    if ( name!=null ) {
      go.setThisAttribute( MARKER_NAME, name );
    }
    // restoreState treats the mere presence of these attributes as true, so a false value must be
    // stored as an absent attribute.
    go.setThisAttributeBoolean( IS_MAGIC, magic );
    go.setThisAttributeBoolean( CARRIED, carried );
    if ( turnsLost>0 ) {
      go.setThisAttribute( TURNS_LOST, turnsLost );
    }
    if ( transport!=null ) {
      go.setThisAttributeList( TRANSPORT, HexMapPoint.getKeyCollection( transport ) );
    }
    if ( this.getPosition() instanceof HighWizardPoint ) {
      HighWizardPoint wizTaskPos = (HighWizardPoint)this.getPosition();
      wizTaskPos.captureState( go );
    }
  }
  public void restoreState(GameController controller, GameObject go, Deck taskDeck) {
    super.restoreState( go );
    // The task card is found by its unique key in the given deck rather than being rebuilt.
    task = (TaskCard)taskDeck.fetchCardByUniqueKey( go.getThisAttribute( "taskCardKey" ) );
    label = go.getThisAttribute( MARKER_LABEL );
    quest_order = go.getThisInt( QUEST_ORDER );
    if ( go.hasThisAttribute( MARKER_NAME ) ) {
      name = go.getThisAttribute( MARKER_NAME );
    }
    magic = go.hasThisAttribute( IS_MAGIC );
    carried = go.hasThisAttribute( CARRIED );
    turnsLost = go.getThisInt( TURNS_LOST );
    if ( go.hasThisAttribute( TRANSPORT ) ) {
      transport = new ArrayList( HexMapPoint.getHexMapPoints( go.getThisAttributeList( TRANSPORT ) ) );
    }
    // A HighWizardPoint position is rebuilt from the same object and replaces the position
    // restored by the superclass.
    if ( go.hasThisAttribute( "HighWizardPoint" ) ) {
      HighWizardPoint pos = new HighWizardPoint( null, null );
      pos.restoreState( controller, go );
      this.setPosition( pos );
    }
  }

}
