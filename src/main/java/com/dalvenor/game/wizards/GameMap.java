/*
 * Builds and runs the hex board for the game. setup sorts the tile definitions into a shuffled
 * placement pool and marks the map edge, and finishMap places every remaining tile at random,
 * clears the edge barrier, adds a ring of water, places boats and computes distances and water
 * bodies. captureState and restoreState write tiles and tokens to GameData and rebuild them,
 * restoring players before the wizards and task markers that refer to them. addToken and
 * removeToken keep task markers that sit on a HighWizardPoint in their own list and let demons
 * possess boats; getNextTilesToFall ranks active tiles by evil count and tile type.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.objects.GamePool;
import com.dalvenor.game.wizards.animal.Animal;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMap;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.Rotation;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GameMap extends HexMap {

	/**
	 * Id of the barrier hexes put on edge positions under strict placement; isGameHex rejects them
	 * and removeMapEdgeBarrier clears hexes by this id.
	 */
	private static final String MAP_EDGE_BARRIER = "MAP_EDGE_BARRIER";

	/**
	 * True from setup until finishMap ends; while true and a label is set, paint draws only the
	 * placement label.
	 */
	private boolean				loadingTiles		= false;
	private GameController		controller;
	private int					continentPercent;
	private String				currentTile			= null;
	/**
	 * Task markers positioned on a HighWizardPoint, kept here instead of in the base token list
	 * and saved after the ordinary tokens.
	 */
	private ArrayList			wizardTasks			= new ArrayList();
	private ArrayList			tilesToPlace		= new ArrayList();
	/**
	 * Every tile created in setup, including the ones dropped from the pool; restoreState looks up
	 * saved tiles through this list.
	 */
	private ArrayList			allTiles			= new ArrayList();
	/**
	 * Copy of allHexPositions made in setup and handed to each addSet call during random
	 * placement.
	 */
	private Vector				positionChoices;
	/**
	 * Positions with fewer than six in-map neighbours, filled in setup.
	 */
	private ArrayList			mapEdge				= new ArrayList();
	/**
	 * One-shot override that the next call to getNextTilesToFall returns and then clears.
	 */
	private Tile				nextTileToFall		= null;
	/**
	 * Stays true until finishMap has run.
	 */
	private boolean				build				= true;

	public static final float	END_TURN_HERE		= 1000f;
	/**
	 * Returned by movementCost when the two points are not adjacent or the connection is blocked.
	 */
	public static final float	NO_MOVE				= -1f;

	public GameMap( GameController controller ) {
		super( ImageCache.getIcon( "Water" ), 45, 27 );
		setMapBackground( new Color( 66, 129, 255 ) );
		this.controller = controller;
	}

	public boolean needsBuild() {
		return build;
	}

	/**
	 * Tiles are always saved; tokens only on request. The reset call comes after the ordinary
	 * tokens and before the wizard task markers, matching the reset in restoreState before markers
	 * are rebuilt.
	 */
	public void captureState( GameData data, boolean includeTokens ) {
		Tile[] t = getAllTileSets();
		for ( int i = 0; i < t.length; i++ ) {
			t[i].captureState( data.createNewObject() );
		}
		if ( includeTokens ) {
			Iterator i = tokens.iterator();
			while ( i.hasNext() ) {
				WizardsToken token = (WizardsToken)i.next();
				token.captureState( data.createNewObject() );
			}
			HighWizardPoint.resetTempSaved();
			Iterator taskIt = wizardTasks.iterator();
			while ( taskIt.hasNext() ) {
				WizardsToken token = (WizardsToken)taskIt.next();
				token.captureState( data.createNewObject() );
			}
		}
	}

	/**
	 * Only tiles that have a saved object are put back, at their restored centre. Clearing
	 * tilesToPlace means the later finishMap(false) places no random tiles. The restore order
	 * matters: players must exist before wizards (which take the player list) and before task
	 * markers (looked up by icon name). Without tokens, finishMap is not called here.
	 */
	public void restoreState( GameData data, boolean includeTokens ) {
		Iterator i = allTiles.iterator();
		while ( i.hasNext() ) {
			Tile tile = (Tile)i.next();
			GameObject obj = data.getGameObjectByName( tile.getTileNameKey() );
			if ( obj != null ) {
				tile.restoreState( obj );
				addSet( tile, tile.getCenter() );
			}
		}
		tilesToPlace.clear();
		if ( includeTokens ) {
			GameObject dragonInfo = data.getGameObjectByName( "Dragon" );
			Dragon dragon = new Dragon( null );
			dragon.restoreState( dragonInfo );
			controller.setDragon( dragon );
			addToken( dragon );
			ArrayList boatsInfo = data.getGameObjectsByName( "Boat" );
			Iterator boatIt = boatsInfo.iterator();
			while ( boatIt.hasNext() ) {
				GameObject boatInfo = (GameObject)boatIt.next();
				Boat boat = new Boat( null );
				boat.restoreState( boatInfo );
				addToken( boat );
			}
			ArrayList demonsInfo = data.getGameObjectsByName( "Demon" );
			Iterator demonIt = demonsInfo.iterator();
			while ( demonIt.hasNext() ) {
				GameObject demonInfo = (GameObject)demonIt.next();
				Demon demon = new Demon( null );
				demon.restoreState( demonInfo );
				addToken( demon );
			}
			// Maps each player's icon name to the player, so a marker's "iconName" attribute finds
			// its owner.
			Hashtable playerHash = new Hashtable();
			ArrayList playersInfo = data.getGameObjectsByName( "Player" );
			Iterator playerIt = playersInfo.iterator();
			while ( playerIt.hasNext() ) {
				GameObject playerInfo = (GameObject)playerIt.next();
				Player player = new Player( controller, null, null );
				player.restoreState( playerInfo );
				controller.addPlayer( player );
				playerHash.put( player.getIconName(), player );
			}
			ArrayList wizardsInfo = data.getGameObjectsByName( "Wizard" );
			Iterator wizardIt = wizardsInfo.iterator();
			while ( wizardIt.hasNext() ) {
				GameObject wizardInfo = (GameObject)wizardIt.next();
				Wizard wizard = new Wizard( null, null );
				wizard.restoreState( wizardInfo, controller.getWizardDeck(), controller.getPlayers() );
				addToken( wizard );
			}
			HighWizardPoint.resetTempSaved();
			Deck taskDeck = controller.getTaskDeck();
			ArrayList markersInfo = data.getGameObjectsByName( "TaskMarker" );
			Iterator markerIt = markersInfo.iterator();
			while ( markerIt.hasNext() ) {
				GameObject markerInfo = (GameObject)markerIt.next();
				String iconName = markerInfo.getThisAttribute( "iconName" );
				Player player = (Player)playerHash.get( iconName );
				TaskCard card = (TaskCard)taskDeck.fetchCardByUniqueKey( markerInfo.getThisAttribute( "taskCardKey" ) );
				TaskMarker marker = new TaskMarker( player );
				marker.restoreState( controller, markerInfo, taskDeck );
				card.addMarker( marker );
				// A magic marker is held only once found, and completing its task gives it up.
				if ( marker.isMagic() && marker.isCarried() && card.isStarted() ) {
					player.addMagicItem( marker );
				}
				// A carried marker stays off the map; any other marker goes through addToken,
				// which may file it under wizardTasks.
				if ( !marker.isCarried() ) {
					addToken( marker );
				}
			}
			// Finishes with newMap false, so tiles are not all set active and no new boats are
			// added, since both come from the saved state.
			finishMap( false );
		}
	}

	/**
	 * Makes one Tile with a default Rotation for each "gametile" object in the data.
	 */
	private Tile[] createAllTiles( GameData gameData ) {
		GamePool pool = new GamePool( gameData.getGameObjects() );
		ArrayList tileObjects = new ArrayList( pool.extract( "gametile" ) );

		Tile[] newTile = new Tile[tileObjects.size()];
		for ( int i = 0; i < newTile.length; i++ ) {
			GameObject tileObject = (GameObject)tileObjects.get( i );
			newTile[i] = new Tile( new Rotation(), tileObject );
		}

		return newTile;
	}

	/**
	 * The sorceror test comes first, so a tile flagged both ways counts as sorceror. One sorceror
	 * tile is chosen at random and made mandatory, and the rest join the pool. The pool then loses
	 * tilesRemoved random tiles, and the mandatory tiles are added only afterwards, so they are
	 * never dropped. Example: 20 ordinary, 3 sorceror and 2 mandatory tiles with tilesRemoved 4
	 * give a pool of 22, then 18, then 21 tiles. At least one sorceror tile is needed, since
	 * remove on an empty list throws.
	 */
	public void setup( GameData gameData, int tilesRemoved ) {
		loadingTiles = true;

		Tile[] tile = createAllTiles( gameData );

		tilesToPlace = new ArrayList();
		ArrayList mandatoryTiles = new ArrayList();
		ArrayList sorcerorTiles = new ArrayList();
		for ( int i = 0; i < tile.length; i++ ) {
			if ( tile[i].isSorcerorTile() ) {
				sorcerorTiles.add( tile[i] );
			}
			else if ( tile[i].isMandatoryTile() ) {
				mandatoryTiles.add( tile[i] );
			}
			else {
				tilesToPlace.add( tile[i] );
			}
			allTiles.add( tile[i] );
		}

		int sorcerorIndex = RandomNumber.getRandom( sorcerorTiles.size() );
		mandatoryTiles.add( sorcerorTiles.remove( sorcerorIndex ) );

		tilesToPlace.addAll( sorcerorTiles );

		for ( int i = 0; i < tilesRemoved; i++ ) {
			int rem = RandomNumber.getRandom( tilesToPlace.size() );
			tilesToPlace.remove( rem );
		}

		tilesToPlace.addAll( mandatoryTiles );
		positionChoices = new Vector( allHexPositions );

		// Counts how many adjacent points are map positions; fewer than six marks an edge
		// position.
		Iterator i = allHexPositions.iterator();
		while ( i.hasNext() ) {
			HexMapPoint pos = (HexMapPoint)i.next();
			int neighbors = 0;
			HexMapPoint[] adj = pos.getAdjacentPoints();
			for ( int n = 0; n < adj.length; n++ ) {
				if ( allHexPositions.contains( adj[n] ) ) {
					neighbors++;
				}
			}
			if ( neighbors < 6 ) {
				mapEdge.add( pos );
			}
		}

		// Under strict placement, edge positions hold barrier hexes while tiles are placed;
		// finishMap clears them through removeMapEdgeBarrier.
		if ( controller.getGameRule( "GameSetupChooser.strictTilePlacement" ) ) {
			Iterator edgeIt = mapEdge.iterator();
			while ( edgeIt.hasNext() ) {
				HexMapPoint pos = (HexMapPoint)edgeIt.next();
				setHex( pos, new Hex( MAP_EDGE_BARRIER, "WaterBarrier" ) );
			}
		}

	}

	public ArrayList getTilesToPlace() {
		return tilesToPlace;
	}

	public void setContinentPercent( int val ) {
		continentPercent = val;
	}

	/**
	 * Picks a random tile from the pool; does nothing when the pool is empty.
	 */
	public void autoAddTile() {
		if ( tilesToPlace.size() > 0 ) {
			int r = RandomNumber.getRandom( tilesToPlace.size() );
			Tile pick = (Tile)tilesToPlace.get( r );
			autoAddTile( pick );
		}
	}

	public void autoAddTile( Tile pick ) {
		// Label is the pool size before removal plus the tile name, e.g. "5: Ridge" when five
		// tiles remain.
		currentTile = tilesToPlace.size() + ": " + pick.getName();
		tilesToPlace.remove( pick );
		pick.setRotation( new Rotation( RandomNumber.getRandom( 6 ) ) );
		repaint();
		// A roll under continentPercent makes the first attempt pass 2, otherwise 3; if addSet
		// returns false, the tile is tried again with 1.
		if ( !addSet( positionChoices, pick, ( RandomNumber.getRandom( 100 ) < continentPercent ) ? 2 : 3 ) ) {
			addSet( positionChoices, pick, 1 );
		}
	}

	public boolean isGameHex( Hex hex ) {
		if ( super.isGameHex( hex ) && !MAP_EDGE_BARRIER.equals( hex.getId() ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Order matters: tiles are placed while the barrier still stands, the barrier is cleared
	 * before water is added around land, boats are placed after the water ring exists, and
	 * distances and water bodies are computed on the final layout. Only then is build cleared and
	 * the controller told the map is done.
	 */
	public void finishMap( boolean newMap ) {
		while ( tilesToPlace.size() > 0 ) {
			autoAddTile();
		}
		if ( newMap ) {
			makeAllTilesActive();
		}
		loadingTiles = false;
		removeMapEdgeBarrier();
		repaint();
		addWaterAroundLand();
		if ( newMap ) {
			addBoats();
		}
		calculateDistances();
		findWaterBodies();
		build = false;
		controller.mapDone();
	}

	private void removeMapEdgeBarrier() {
		Iterator i = mapEdge.iterator();
		while ( i.hasNext() ) {
			HexMapPoint pos = (HexMapPoint)i.next();
			Hex hex = getHex( pos );
			if ( hex != null ) {
				if ( MAP_EDGE_BARRIER.equals( hex.getId() ) ) {
					clearHex( pos );
				}
			}
		}
	}

	public void autoBuild() {
		// finishMap(true), and so controller.mapDone, runs on a new thread, not on the caller's.
		Thread thread = new Thread( new Runnable() {
			public void run() {
				finishMap( true );
			}
		} );
		thread.start();
	}

	/**
	 * Every adjacent point of an occupied hex that is not yet a map position is added, giving one
	 * extra ring of positions around the land.
	 */
	private void addWaterAroundLand() {
		Iterator i = hexes.keySet().iterator();
		while ( i.hasNext() ) {
			HexMapPoint pos = (HexMapPoint)i.next();
			HexMapPoint[] adj = pos.getAdjacentPoints();
			for ( int n = 0; n < adj.length; n++ ) {
				if ( !allHexPositions.contains( adj[n] ) ) {
					addHexPosition( adj[n] );
				}
			}
		}
	}

	public Tile getTileAt( HexMapPoint pos ) {
		return (Tile)getSetAt( pos );
	}

	/**
	 * Collects the tokens on every position the tile currently covers.
	 */
	public WizardsToken[] getAllTileTokens( Tile tile ) {
		Collection allTokens = new ArrayList();
		Collection tilePos = tile.getCurrentPositions();
		Iterator i = tilePos.iterator();
		while ( i.hasNext() ) {
			HexMapPoint pos = (HexMapPoint)i.next();
			allTokens.addAll( getTokens( pos ) );
		}
		return (WizardsToken[])allTokens.toArray( new WizardsToken[0] );
	}

	public boolean getTokenInTile( Tile tile, WizardsToken token ) {
		HexMapPoint pos = token.getPosition();
		return tile.getCurrentPositions().contains( pos );
	}

	public Tile[] getAllTileSets() {
		return (Tile[])sets.values().toArray( new Tile[0] );
	}

	/**
	 * Sum of the evil counts of all tokens on the tile.
	 */
	public int getEvilCount( Tile tile ) {
		int evilCount = 0;
		WizardsToken[] token = getAllTileTokens( tile );
		for ( int i = 0; i < token.length; i++ ) {
			evilCount += token[i].getEvilCount( controller );
		}
		return evilCount;
	}

	public void makeAllTilesActive() {
		Iterator i = sets.values().iterator();
		while ( i.hasNext() ) {
			Tile tile = (Tile)i.next();
			tile.setActive( true );
		}
	}

	/**
	 * Tiles marked exempt from evil are left out, as in the overload below.
	 */
	public Tile[] getAllActiveTiles( String tileType ) {
		ArrayList activeTiles = new ArrayList();
		Iterator i = sets.values().iterator();
		while ( i.hasNext() ) {
			Tile tile = (Tile)i.next();
			if ( tile.getTileType().equals( tileType ) && tile.isActive() && !tile.exemptFromEvil() ) {
				activeTiles.add( tile );
			}
		}
		return (Tile[])activeTiles.toArray( new Tile[0] );
	}

	public Tile[] getAllActiveTiles() {
		ArrayList activeTiles = new ArrayList();
		Iterator i = sets.values().iterator();
		while ( i.hasNext() ) {
			Tile tile = (Tile)i.next();
			if ( tile.isActive() && !tile.exemptFromEvil() ) {
				activeTiles.add( tile );
			}
		}
		return (Tile[])activeTiles.toArray( new Tile[0] );
	}

	/**
	 * A set override is returned alone and then cleared. Otherwise each active tile scores its
	 * evil count, plus 1000 for ELVEN or 2000 for COMMON unless the ignore rule is on, and every
	 * tile tied at the top score is returned. Example: a COMMON tile with evil 1 scores 2001 and
	 * beats an ELVEN tile with evil 5 at 1005. With no active tiles the result is empty.
	 */
	public Tile[] getNextTilesToFall() {
		if ( nextTileToFall == null ) {
			int maxEvil = -10000;
			ArrayList fallTiles = new ArrayList();

			Tile[] left = getAllActiveTiles();
			if ( left.length > 0 ) {
				for ( int n = 0; n < left.length; n++ ) {
					int leftEvil = getEvilCount( left[n] );
					if ( !controller.getGameRule( "GameSetupChooser.ignoreTileTypeWhenFlip" ) ) {
						if ( left[n].getTileType().equals( "ELVEN" ) ) {
							leftEvil += 1000;
						}
						else if ( left[n].getTileType().equals( "COMMON" ) ) {
							leftEvil += 2000;
						}
					}
					if ( leftEvil > maxEvil ) {
						fallTiles = new ArrayList();
						fallTiles.add( left[n] );
						maxEvil = leftEvil;
					}
					else if ( leftEvil == maxEvil ) {
						fallTiles.add( left[n] );
					}
				}
			}
			return (Tile[])fallTiles.toArray( new Tile[0] );
		}
		Tile[] nextTiles = new Tile[1];
		nextTiles[0] = nextTileToFall;
		nextTileToFall = null;
		return nextTiles;
	}

	public void setNextTileToFall( Tile tile ) {
		nextTileToFall = tile;
	}

	/**
	 * A negative direction means the points are not adjacent. A blocked connection still counts as
	 * passable for a flying animal; passable moves are priced by the player.
	 */
	public float movementCost( Player player, HexMapPoint from, HexMapPoint to, Animal moveAnimal, boolean crossedLand, boolean boatTravel ) {
		if ( from.directionOf( to ) >= 0 ) {
			boolean traversable = accessibleConnection( from, to );
			if ( !traversable ) {
				if ( moveAnimal != null ) {
					if ( moveAnimal.flies() ) {
						traversable = true;
					}
				}
			}
			if ( traversable ) {
				return player.moveCost( from, to, moveAnimal, crossedLand, boatTravel );
			}
			else {
				return NO_MOVE;
			}
		}
		return NO_MOVE;
	}

	/**
	 * For each hex whose name starts with one of the three prefixes, the neighbours are scanned in
	 * order for a position with no hex whose next neighbour (wrapping from the last back to the
	 * first) has a hex. The first such position without tokens wins; if all are occupied, one is
	 * picked at random; with none, no boat is added.
	 */
	private void addBoats() {
		Iterator i = hexes.keySet().iterator();
		while ( i.hasNext() ) {
			HexMapPoint pos = (HexMapPoint)i.next();
			Hex hex = (Hex)hexes.get( pos );
			String hexName = hex.getName();
			if ( hexName.startsWith( "CommonTown" ) ||
					hexName.startsWith( "ElvenDwelling" ) ||
					hexName.startsWith( "ShrineheartAbbey" ) ) {
				HexMapPoint[] adj = pos.getAdjacentPoints();
				HexMapPoint best = null;
				ArrayList allPossibilities = new ArrayList();
				for ( int n = 0; n < adj.length; n++ ) {
					int next_n = ( n + 1 ) % adj.length;
					if ( ( hexes.get( adj[n] ) == null ) && ( hexes.get( adj[next_n] ) != null ) ) {
						allPossibilities.add( adj[n] );
						if ( !hasTokens( adj[n] ) ) {
							best = adj[n];
							break;
						}
					}
				}
				if ( ( best == null ) && ( !allPossibilities.isEmpty() ) ) {
					int r = RandomNumber.getRandom( allPossibilities.size() );
					best = (HexMapPoint)allPossibilities.get( r );
				}
				if ( best != null ) {
					addToken( new Boat( best ) );
				}
			}
		}
	}

	/**
	 * First Boat token at the position, or null.
	 */
	public Boat getBoat( HexMapPoint pos ) {
		Collection posTokens = getTokens( pos );
		Iterator i = posTokens.iterator();
		while ( i.hasNext() ) {
			WizardsToken token = (WizardsToken)i.next();
			if ( token instanceof Boat ) {
				return (Boat)token;
			}
		}
		return null;
	}

	public Collection getAllBoats() {
		ArrayList boats = new ArrayList();
		Iterator i = tokens.iterator();
		while ( i.hasNext() ) {
			WizardsToken token = (WizardsToken)i.next();
			if ( token instanceof Boat ) {
				boats.add( token );
			}
		}
		return boats;
	}

	/**
	 * Positions whose hex has a keyword starting with "MAGIC_VI_".
	 */
	public Collection getDragonsLairPoints() {
		ArrayList dlp = new ArrayList();

		Iterator i = hexes.keySet().iterator();
		while ( i.hasNext() ) {
			HexMapPoint pos = (HexMapPoint)i.next();
			Hex hex = (Hex)hexes.get( pos );
			if ( hex.hasKeywordStartWith( "MAGIC_VI_" ) ) {
				dlp.add( pos );
			}
		}

		return dlp;
	}

	/**
	 * A null player returns every wizard; otherwise only the wizards that player can see.
	 */
	public Collection getWizards( Player player ) {
		ArrayList wizards = new ArrayList();
		Collection tokens = getAllTokens();
		Iterator i = tokens.iterator();
		while ( i.hasNext() ) {
			WizardsToken token = (WizardsToken)i.next();
			if ( token instanceof Wizard ) {
				Wizard wizard = (Wizard)token;
				if ( player == null || wizard.canBeSeen( player ) ) {
					wizards.add( wizard );
				}
			}
		}
		return wizards;
	}

	/**
	 * Matches names ignoring case; returns null when no wizard matches.
	 */
	public HexMapPoint findWizardPosition( String wizardName ) {
		Collection wizards = getWizards( null );
		Iterator i = wizards.iterator();
		while ( i.hasNext() ) {
			Wizard wizard = (Wizard)i.next();
			if ( wizard.getName().equalsIgnoreCase( wizardName ) ) {
				return wizard.getPosition();
			}
		}

		return null;
	}

	/**
	 * While loading with a label set, only the label is drawn, not the map.
	 */
	public void paint( Graphics g ) {
		if ( loadingTiles ) {
			if ( currentTile != null ) {
				g.setColor( Color.black );
				g.drawString( currentTile, 10, 50 );
			}
			else {
				super.paint( g );
			}
		}
		else {
			super.paint( g );
		}
	}

	/**
	 * A demon is dropped if a demon or a possessed boat is already at its position. Under the
	 * possessed-boats rule, the first boat there, loose or held by a player, is possessed instead
	 * and the demon itself never enters the token list.
	 */
	public void addToken( WizardsToken token ) {
		if ( ( token instanceof TaskMarker ) && ( token.getPosition() instanceof HighWizardPoint ) ) {
			wizardTasks.add( token );
		}
		else {
			if ( token instanceof Demon ) {
				Collection tokensHere = getTokens( token.getPosition() );
				Iterator i = tokensHere.iterator();
				while ( i.hasNext() ) {
					WizardsToken thisToken = (WizardsToken)i.next();
					if ( ( thisToken instanceof Demon ) ||
							( ( thisToken instanceof Boat ) && ( (Boat)thisToken ).isPossessed() ) ) {
						return;
					}
				}
				if ( controller.getGameRule( "GameSetupChooser.demonPossessedBoats" ) ) {
					Demon demon = (Demon)token;
					//check for Boat
					Iterator i1 = tokensHere.iterator();
					while ( i1.hasNext() ) {
						WizardsToken thisToken = (WizardsToken)i1.next();
						if ( thisToken instanceof Player ) {
							Player aPlayer = (Player)thisToken;
							if ( aPlayer.hasBoat() ) {
								thisToken = aPlayer.getBoat();
							}
						}
						if ( thisToken instanceof Boat ) {
							Boat boat = (Boat)thisToken;
							boat.setPossessed( demon );
							return;
						}
					}
				}
			}
			super.addToken( token );
		}
	}

	/**
	 * A demon that possesses any boat is released from that boat and, since it was never added as
	 * a token, is not removed through the base class.
	 */
	public void removeToken( WizardsToken token ) {
		if ( ( token instanceof TaskMarker ) && ( token.getPosition() instanceof HighWizardPoint ) ) {
			wizardTasks.remove( token );
		}
		else {
			if ( token instanceof Demon ) {
				Demon demon = (Demon)token;
				//check for Boat
				Iterator i = tokens.iterator();
				while ( i.hasNext() ) {
					WizardsToken testToken = (WizardsToken)i.next();
					if ( testToken instanceof Player ) {
						Player aPlayer = (Player)testToken;
						if ( aPlayer.hasBoat() ) {
							testToken = aPlayer.getBoat();
						}
					}
					if ( testToken instanceof Boat ) {
						Boat boat = (Boat)testToken;
						if ( boat.isPossessedBy( demon ) ) {
							boat.setPossessed( null );
							return;
						}
					}
				}
			}
			super.removeToken( token );
		}
	}

	/**
	 * Returns the wizard task markers whose HighWizardPoint requires this wizard.
	 */
	public Collection getWizardTaskMarkers( Wizard wizard ) {
		ArrayList found = new ArrayList();
		Iterator i = wizardTasks.iterator();
		while ( i.hasNext() ) {
			TaskMarker marker = (TaskMarker)i.next();
			HighWizardPoint pos = (HighWizardPoint)marker.getPosition();
			if ( pos.isRequiredWizard( wizard ) ) {
				found.add( marker );
			}
		}
		return found;
	}

}
