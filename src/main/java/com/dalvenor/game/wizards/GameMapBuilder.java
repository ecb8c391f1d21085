/*
 * A modal dialog for building a hex map: tiles are placed from the map's pool of tiles still to
 * place, and placed tiles can be taken back into that pool. While adding, each mouse move over the
 * map shows a preview by adding the chosen tile at the hovered hex and selecting its coverage,
 * then takes it out again on the next move. A press commits the preview by dropping that tile from
 * the pool; in removing mode a press moves the clicked tile back into the pool. The side panel
 * chooses the tile (from a sorted list, at random, or placed automatically), rotates it and shows
 * a copy of it in a small separate hex map. All handlers share tileToAdd and tileIsAdded, and
 * updateControls enables buttons from the mode and whether the pool is empty.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMap;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.HexSet;
import com.dalvenor.hexmap.Rotation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

public class GameMapBuilder extends JDialog {
  
  /**
   * Name label text when no tile is chosen; set at creation and again by setTileToAdd(null).
   */
  private static final String EMPTY_TILENAME = " ";
  /**
   * Hex of the 7-by-6 preview map where the copy of the chosen tile is drawn; setTileToAdd removes
   * whatever set sits here before adding a new one.
   */
  private static final HexMapPoint TILE_DISPLAY_POS = new HexMapPoint(3,1);
  
  private MainFrame mainFrame;
  private GameMap map;
  private HexMapView mapView;
  private JScrollPane mapScrollPane;
  
  /**
   * Tile chosen from the pool, or null when none is chosen.
   */
  private Tile tileToAdd = null;
  /**
   * True only while the preview of tileToAdd is really in the map, because the last addSet call
   * returned true; a press commits a tile only when this is set.
   */
  private boolean tileIsAdded = false;
  
  
  private JRadioButton addingTiles;
  private JRadioButton removingTiles;
  private JButton loadMapButton;
  private JLabel tileDisplayName;
  private HexMap tileDisplayMap;
  private HexMapView tileView;
  private JButton rotateCCWButton;
  private JButton randomRotateButton;
  private JButton rotateCWButton;
  private JCheckBox anonymousTiles;
  private JButton autoTileButton;
  private JSlider continentPercent;
  private JButton pickTileButton;
  private JButton randomTileButton;
  private JButton finishedButton;

  public GameMapBuilder( MainFrame mainFrame, GameMap map) {
    this.mainFrame = mainFrame;
    this.map = map;
    // Selection shading stays off while building; the Done handler turns it back on.
    map.setShowSelectShading(false);
    initComponents();
  }
  
  /**
   * The listeners sit on the scroll pane, so event points are relative to the visible area; adding
   * the viewport's view position turns them into view coordinates, e.g. a press at (50,40) with
   * the view scrolled to (200,100) looks up (250,140) at the current scale. Callers treat a null
   * result as no hex under the cursor.
   */
  private HexMapPoint getHexMapPoint(Point mousePoint) {
    Point scrollOffset = mapScrollPane.getViewport().getViewPosition();
    Point actual = new Point(scrollOffset.x+mousePoint.x, scrollOffset.y+mousePoint.y);
    return map.getHexMapPointForPoint(actual, mapView.getScale());
  }
  
  private void initComponents() {
    setModal(true);
    setSize(800,600);
    setTitle("Map Builder");
    setLocationRelativeTo(null);
    
    getContentPane().setLayout( new BorderLayout() );
    
    mapView = new HexMapView( map, 0.18 );
    mapScrollPane = new JScrollPane(mapView);
    MouseInputAdapter mia = new MouseInputAdapter() {
      public void mousePressed( MouseEvent ev ) {
        // In adding mode the preview is already in the map from mouseMoved, so committing only
        // removes the tile from the pool and clears the choice; when the last addSet failed,
        // nothing is committed.
        if (addingTiles.isSelected()) {
          if (tileToAdd!=null && tileIsAdded) {
            map.getTilesToPlace().remove(tileToAdd);
            setTileToAdd(null);
          }
          map.clearSelection();
          mapScrollPane.revalidate();
          mapScrollPane.repaint();
        } else {
          HexMapPoint pos = getHexMapPoint(ev.getPoint());
          if (pos != null) {
            // The tile goes back into the pool before it leaves the map; updateControls then
            // re-enables the adding buttons and relabels Done, since the pool is no longer empty.
            Tile tile = (Tile)map.getSetAt(pos);
            if (tile != null) {
              map.getTilesToPlace().add(tile);
              map.removeSet(tile);
              map.clearSelection();
              mapScrollPane.revalidate();
              mapScrollPane.repaint();
              updateControls();
            }
          }
        }
      }
      // Every move first takes the preview out of the map, so it never stays at the previous hex,
      // and tileIsAdded stays false until addSet succeeds at the new hex.
      public void mouseMoved( MouseEvent ev ) {
        if (tileToAdd!=null) {
          tileIsAdded = false;
          map.removeSet(tileToAdd);
          if (addingTiles.isSelected()) {
            HexMapPoint pos = getHexMapPoint(ev.getPoint());
            if (pos != null) {
              if (map.addSet(tileToAdd, pos)) {
                tileIsAdded = true;
              }
              // Coverage is selected even when addSet fails, so the user still sees the footprint
              // at a spot where the tile does not fit.
              map.selectSetCoverage(tileToAdd, pos);
              mapScrollPane.revalidate();
              mapScrollPane.repaint();
            }
          }
        }
        // Highlights the whole tile under the cursor by selecting its coverage from its own
        // center, not from the hovered hex.
        if (removingTiles.isSelected()) {
          HexMapPoint pos = getHexMapPoint(ev.getPoint());
          if (pos != null) {
            Tile tile = (Tile)map.getSetAt(pos);
            if (tile != null) {
              map.selectSetCoverage(tile, tile.getCenter());
            } else {
              map.clearSelection();
            }
            mapScrollPane.revalidate();
            mapScrollPane.repaint();
          }
        }
      }
      // Leaving the pane takes the preview out, so no uncommitted tile stays on the map.
      public void mouseExited( MouseEvent ev ) {
        if (tileToAdd!=null) {
          tileIsAdded = false;
          map.removeSet(tileToAdd);
        }
        map.clearSelection();
        mapScrollPane.revalidate();
        mapScrollPane.repaint();
      }
    };
    mapScrollPane.addMouseListener(mia);
    mapScrollPane.addMouseMotionListener(mia);
    
    getContentPane().add(mapScrollPane,BorderLayout.CENTER);
    Box box;
    Box line;
    
    box = Box.createHorizontalBox();
    box.add(new JLabel("Map Scale (%):"));
    box.add(Box.createHorizontalStrut(10));
    // Percent range 10 to 100; the start value 18 matches the 0.18 scale the map view is created
    // with.
    JSlider scaleSetting = new JSlider( 10, 100, 18 );
    scaleSetting.setMajorTickSpacing(10);
    scaleSetting.setMinorTickSpacing(5);
    scaleSetting.setPaintTicks(true);
    scaleSetting.setPaintLabels(true);
    scaleSetting.addChangeListener( new ChangeListener() {
      public void stateChanged( ChangeEvent ev ) {
        JSlider source = (JSlider)ev.getSource();
        int val = source.getValue();
        // For example, 25 becomes a scale of 0.25.
        double s = (double)val/100.0;
        mapView.setScale(s);
        mapScrollPane.revalidate();
        mapScrollPane.repaint();
      }
    });
    box.add(scaleSetting);
    getContentPane().add(box,BorderLayout.SOUTH);
    
    box = Box.createVerticalBox();
    
    line = Box.createHorizontalBox();
    addingTiles = new JRadioButton("Adding Tiles",true);
    addingTiles.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        updateControls();
      }
    });
    line.add(addingTiles);
    line.add(Box.createHorizontalGlue());
    removingTiles = new JRadioButton("Removing Tiles");
    removingTiles.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        // Switching to removing takes the preview out of the map so it is not treated as a placed
        // tile; the chosen tile itself stays chosen.
        updateControls();
        if (tileToAdd != null) {
          tileIsAdded = false;
          map.removeSet(tileToAdd);
          mapScrollPane.revalidate();
          mapScrollPane.repaint();
        }
      }
    });
    line.add(removingTiles);
    box.add(line);
    ButtonGroup group = new ButtonGroup();
    group.add(addingTiles);
    group.add(removingTiles);
    
    box.add(Box.createVerticalGlue());
    
    line = Box.createHorizontalBox();
    line.add(Box.createHorizontalGlue());
    loadMapButton = new JButton("Load Map...");
    loadMapButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        loadMap();
      }
    });
    line.add(loadMapButton);
    line.add(Box.createHorizontalGlue());
    box.add(line);
    
    box.add(Box.createVerticalGlue());
    
    line = Box.createHorizontalBox();
    line.add(Box.createHorizontalGlue());
    tileDisplayName = new JLabel(EMPTY_TILENAME);
    tileDisplayName.setForeground(Color.black);
    tileDisplayName.setFont(new Font("Dialog",Font.BOLD,14));
    line.add(tileDisplayName);
    line.add(Box.createHorizontalGlue());
    box.add(line);
    
    // Separate water-filled 7-by-6 map used only to show the chosen tile.
    tileDisplayMap = new HexMap(ImageCache.getIcon("Water"),7,6);
    tileView = new HexMapView( tileDisplayMap, 0.3 );
    box.add(tileView);

    Box rotateControls = Box.createHorizontalBox();
    rotateControls.add( new JLabel("Rotate:"));
    rotateControls.add(Box.createHorizontalGlue());
    rotateCCWButton = new JButton("<");
    rotateCCWButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        // Rotation handlers dereference tileToAdd without a check; updateControls disables them
        // whenever it is null. The tile's rotation changes in place, then setTileToAdd redraws the
        // preview copy.
        Rotation rot = tileToAdd.getRotation();
        rot.rotate(-1);
        tileToAdd.updateLabels();
        setTileToAdd(tileToAdd);
      }
    });
    rotateControls.add(rotateCCWButton);
    rotateControls.add(Box.createHorizontalGlue());
    randomRotateButton = new JButton("R");
    randomRotateButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        // Replaces the rotation with a new one built from a random value below 6, unlike the arrow
        // buttons, which step the current one.
        Rotation rot = new Rotation(RandomNumber.getRandom(6));
        tileToAdd.setRotation(rot);
        tileToAdd.updateLabels();
        setTileToAdd(tileToAdd);
      }
    });
    rotateControls.add(randomRotateButton);
    rotateControls.add(Box.createHorizontalGlue());
    rotateCWButton = new JButton(">");
    rotateCWButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        Rotation rot = tileToAdd.getRotation();
        rot.rotate(1);
        tileToAdd.updateLabels();
        setTileToAdd(tileToAdd);
      }
    });
    rotateControls.add(rotateCWButton);
    rotateControls.add(Box.createHorizontalGlue());
    box.add(rotateControls );
    
    box.add(Box.createVerticalGlue());
    
    line = Box.createHorizontalBox();
    line.add(Box.createHorizontalGlue());
    pickTileButton = new JButton("Pick Tile");
    pickTileButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        ArrayList tiles = map.getTilesToPlace();
        // Sorts the map's own pool list in place by toString, so the picker lists tiles by name;
        // tileArray[0] exists because this button is disabled when the pool is empty.
        Collections.sort(tiles,new Comparator() {
          public int compare( Object o1, Object o2 ) {
            return o1.toString().compareTo(o2.toString());
          }
        });
        Tile tileArray[] = (Tile[])tiles.toArray(new Tile[tiles.size()]);
        Tile pick = (Tile)JOptionPane.showInputDialog(GameMapBuilder.this,
                                                      "Select a tile:",
                                                      "Tile Picker",
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      tileArray,
                                                      tileArray[0]);
        // Cancelling the dialog returns null and keeps the current choice.
        if (pick != null) {
          setTileToAdd(pick);
        }
      }
    });
    line.add(pickTileButton);
    line.add(Box.createHorizontalGlue());
    box.add(line);

    box.add(Box.createVerticalGlue());
    
    line = Box.createHorizontalBox();
    line.add(Box.createHorizontalGlue());
    anonymousTiles = new JCheckBox("Anonymous Tiles",false);
    anonymousTiles.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        if (tileToAdd != null) {
          // The active flag is the inverse of the checkbox; it is applied to the chosen tile here
          // and to each tile drawn by getRandomTile.
          tileToAdd.setActive(!anonymousTiles.isSelected());
          setTileToAdd(tileToAdd);
        }
        updateControls();
      }
    });
    line.add(anonymousTiles);
    line.add(Box.createHorizontalGlue());
    box.add(line);

    line = Box.createHorizontalBox();
    line.add(Box.createHorizontalGlue());
    randomTileButton = new JButton("Random Tile");
    randomTileButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        setTileToAdd(getRandomTile());
      }
    });
    line.add(randomTileButton);
    line.add(Box.createHorizontalGlue());
    box.add(line);
    
    line = Box.createHorizontalBox();
    line.add(Box.createHorizontalGlue());
    autoTileButton = new JButton("Auto Tile");
    autoTileButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        // The slider value is passed on before each automatic placement; autoAddTile receives a
        // random tile that is already rotated and flagged, and afterwards the choice is cleared,
        // which also refreshes the controls.
        map.setContinentPercent( continentPercent.getValue() );
        map.autoAddTile( getRandomTile() );
        setTileToAdd(null);
        mapScrollPane.revalidate();
        mapScrollPane.repaint();
      }
    });
    line.add(autoTileButton);
    line.add(Box.createHorizontalGlue());
    box.add(line);
    
    continentPercent = createContinentSlider();
    box.add(continentPercent);

    box.add(Box.createVerticalGlue());
    
    line = Box.createHorizontalBox();
    line.add(Box.createHorizontalGlue());
    finishedButton = new JButton("Done");
    finishedButton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent ev ) {
        // The button reads Auto Finish while the pool is not empty, but either way the dialog is
        // closed, shading restored and finishMap(true) called.
        setVisible(false);
        dispose();
        map.setShowSelectShading(true);
        map.finishMap(true);
      }
    });
    line.add(finishedButton);
    line.add(Box.createHorizontalGlue());
    box.add(line);
    
    getContentPane().add(box,BorderLayout.WEST);
    
    // The window's close box does nothing, so Done is the only way out and its restore and finish
    // steps always run.
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    
    // Sets the first enabled state: adding mode is selected and no tile is chosen yet.
    updateControls();
  }

  /**
   * The preview map gets a copy, so the chosen tile itself stays free to be placed in the main
   * map. Passing null clears the display. tileIsAdded is always reset, so the next mouse move must
   * place the preview again before a press can commit it.
   */
  private void setTileToAdd( Tile pick ) {
    HexSet old = tileDisplayMap.getSetAt(TILE_DISPLAY_POS);
    if (old != null) {
      tileDisplayMap.removeSet(old);
    }
    if (pick != null) {
      tileDisplayName.setText(pick.toString());
      tileDisplayMap.addSet(pick.getCopy(),TILE_DISPLAY_POS);
    } else {
      tileDisplayName.setText(EMPTY_TILENAME);
    }
    tileView.revalidate();
    tileView.repaint();
    tileToAdd = pick;
    tileIsAdded = false;
    updateControls();
  }
  
  private void updateControls() {
    boolean adding = addingTiles.isSelected();
    // The map counts as finished once the pool of tiles to place is empty; this gates every
    // tile-choosing control.
    boolean finished = (map.getTilesToPlace().size()==0);
    pickTileButton.setEnabled( adding && !finished);
    anonymousTiles.setEnabled( adding && !finished);
    randomTileButton.setEnabled( adding && !finished);
    autoTileButton.setEnabled( adding && !finished);
    continentPercent.setEnabled( adding && !finished);
    finishedButton.setText(finished?"Done":"Auto Finish");
    boolean isTileToAdd = (tileToAdd!=null);
    rotateCCWButton.setEnabled(isTileToAdd);
    randomRotateButton.setEnabled(isTileToAdd);
    rotateCWButton.setEnabled(isTileToAdd);
  }
  
  /**
   * Precondition: the pool is not empty, which holds because both callers' buttons are disabled
   * otherwise. With 5 tiles, RandomNumber.getRandom(5) gives the index. The pooled tile itself is
   * changed: it gets a fresh random rotation and the active flag from the checkbox.
   */
  private Tile getRandomTile() {
    ArrayList tiles = map.getTilesToPlace();
    int r = RandomNumber.getRandom(tiles.size());
    Tile tile = (Tile)tiles.get(r);
    tile.setRotation( new Rotation(RandomNumber.getRandom(6)) );
    tile.setActive(!anonymousTiles.isSelected());
    return tile;
  }
  
  /**
   * A null file means nothing was chosen and leaves the map untouched; otherwise the zipped data
   * is read, the map reset and then restored from it.
   */
  private void loadMap() {
    File file = mainFrame.queryMapFile();
    if (file != null) {
      GameData data = new GameData();
      data.zipFromFile(file);
      map.reset();
      map.restoreState(data, false);
      // The tile picked from the old pool is dropped with it.
      setTileToAdd(null);
      mapScrollPane.revalidate();
      mapScrollPane.repaint();
      JOptionPane.showMessageDialog(this, "Map Loaded");
    }    
  }
  
  /**
   * The Islands..Continent slider, also used by the game setup.
   */
  static JSlider createContinentSlider() {
    // Range 0 to 100 starting at 80; snapping to ticks with a minor spacing of 5 keeps values at
    // multiples of 5. The label table replaces the numeric labels, so only 0, 50 and 100 carry
    // text.
    JSlider continentPercent = new JSlider(0,100,80);
    continentPercent.setMajorTickSpacing(25);
    continentPercent.setMinorTickSpacing(5);
    continentPercent.setPaintTicks(true);
    continentPercent.setPaintLabels(true);
    continentPercent.setSnapToTicks(true);
    Hashtable labels = new Hashtable();
    labels.put( new Integer(0), new JLabel("Islands"));
    labels.put( new Integer(50), new JLabel("Random"));
    labels.put( new Integer(100), new JLabel("Continent"));
    continentPercent.setLabelTable(labels);
    return continentPercent;
  }
}
