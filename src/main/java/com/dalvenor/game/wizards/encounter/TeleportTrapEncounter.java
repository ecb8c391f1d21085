/*
 * Moves a player to a hex that HexFinder picks from a location string, a filter and optional HTML
 * text, then strips their animal, cancels traps and starts an encounter at the new spot. The type
 * constant only drives the isTrap, isTransport and isUnavoidable queries; affectPlayer behaves the
 * same for every type.
 */
package com.dalvenor.game.wizards.encounter;

import com.dalvenor.game.wizards.HexFinder;
import com.dalvenor.game.wizards.HexPointFilter;
import com.dalvenor.game.wizards.Player;
import com.dalvenor.game.wizards.animal.Animal;
import com.dalvenor.hexmap.HexMapPoint;

public class TeleportTrapEncounter extends TrapEncounter {
  public static final int TYPE_TRAP=0;
  public static final int TYPE_TRANSPORT=1;
  public static final int TYPE_UNAVOIDABLE=2;
  
  private int type;
  private String location;
  private HexPointFilter filter;
  private String locationDesc;
  private String htmlText;
  
  /**
   * The shorter constructors fill in a new HexPointFilter and a null description and HTML text
   * before chaining to the full constructor.
   */
  public TeleportTrapEncounter(int type, String location) {
    this(type,location,new HexPointFilter(),null);
  }
  
  public TeleportTrapEncounter(int type, String location,HexPointFilter filter) {
    this(type,location,filter,null);
  }
  
  public TeleportTrapEncounter(int type, String location,String locationDesc) {
    this(type,location,new HexPointFilter(),locationDesc);
  }
  
  public TeleportTrapEncounter(int type, String location,HexPointFilter filter,String locationDesc) {
    this(type,location,filter,locationDesc,null);
  }
  
  public TeleportTrapEncounter(int type, String location,HexPointFilter filter,String locationDesc,String htmlText) {
    // No icon name is passed to the parent, because affectPlayer sets iconName from the player. A
    // null filter throws after the fields are assigned, so no instance is returned.
    super(null);
    this.type=type;
    this.location=location;
    this.filter=filter;
    this.locationDesc=locationDesc;
    this.htmlText=htmlText;
    if (filter==null) {
      throw new IllegalArgumentException("HexPointFilter cannot be null");
    }
  }
  
  public boolean isTrap() {
    return type==TYPE_TRAP;
  }
  
  public boolean isTransport() {
    return type==TYPE_TRANSPORT;
  }
  
  public boolean isUnavoidable() {
    return type==TYPE_UNAVOIDABLE;
  }
  
  public String getEncounterName() {
    return "Teleport Trap!";
  }

  public void affectPlayer(Player player,int num) {
      // The old position is recorded before moving, and the last roll is cleared.
      player.recordCurrentPosition();
      iconName=player.getIconName();
      lastRoll=null;
      HexMapPoint pos=HexFinder.getChosenHexPosition(htmlText,player.getController().getMap(),location,filter);
      // If no hex matches the location and filter, the choice falls back to a random MAGIC_VI_
      // hex.
      if (pos==null) { //prevent from falling through
        pos=HexFinder.getChosenHexPosition(player.getController().getMap(),"RANDOM MAGIC_VI_");
      }
      player.setCurrentPosition(pos);
      player.getController().getMap().centerOnPosition(pos);
      if (locationDesc!=null) {
        displayResult("You have been transported to "+locationDesc+"!");
      } else {
        displayResult("You have been transported!");
      }
      
      // Any animal is lost on every teleport, after the transport message is shown.
      Animal animal=player.getAnimal();
      if (animal!=null) {
        player.setAnimal(null);
        displayResult("You have lost your "+animal.animalName()+".");
      }
      // Pending traps are cancelled before the player encounters the new position.
      player.cancelTraps();
      player.encounterCurrentPosition(false,true);
  }
  
}
