/*
 * Shows a modal dialog with a scaled hex map, highlights a set of candidate positions, and lets
 * the user pick one of them by clicking. When the window opens, it saves the map's current
 * selection and then selects the candidates. A click that lands on a selected hex restores the
 * saved selection, records that hex as the choice and disposes the dialog. Because the dialog is
 * modal, the caller reads getChoice once setVisible returns, and it stays null until such a click
 * happens.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.hexmap.HexMap;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HexMapPointChooser extends JDialog {
  private Collection possPicks;
  private HexMap map;
  private HexMapPoint choice;
  private JScrollPane scrollPane;
  private HexMapView mapView;

  public HexMapPointChooser(String htmlText,HexMap inMap,Collection inPossPicks) {
    setTitle("Please Select a Highlighted Hex");
    setSize(800,700);
    map = inMap;
    possPicks = inPossPicks;
    mapView = new HexMapView(map,.26);
    scrollPane = new JScrollPane(mapView);
    // Mouse points arrive relative to the visible viewport, so the scroll offset is added to turn
    // them into map view coordinates; for example, a click at (10,20) with the view scrolled to
    // (300,400) becomes (310,420).
    scrollPane.getViewport().addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent ev) {
        Point click = ev.getPoint();
        Point offset = scrollPane.getViewport().getViewPosition();
        Point actual = new Point(offset.x+click.x,offset.y+click.y);
        clickChoose(actual);
      }
    });
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent ev) {
        map.saveSelectionState();
        map.setSelectedPositions(possPicks);
        mapView.repaint();
      }
    });
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(scrollPane);
    // The slider runs from 100 to 1000 and is divided by 1000, so it covers scales 0.1 to 1.0; its
    // start value of 260 matches the view's initial scale of 0.26.
    JSlider scaleSetting = new JSlider(100,1000,260);
    scaleSetting.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent ev) {
        JSlider source = (JSlider) ev.getSource();
        int val = source.getValue();
        double s = val/1000.0;
        mapView.setScale(s);
      }
    });
    Box box = Box.createHorizontalBox();
    box.add(new JLabel("Map Scale:"));
    box.add(Box.createHorizontalStrut(10));
    box.add(scaleSetting);
    getContentPane().add(box,BorderLayout.SOUTH);
    if (htmlText!=null) {
      JEditorPane pane = new JEditorPane("text/html",htmlText);
      pane.setEditable(false);
      JScrollPane sp = new JScrollPane(pane);
      sp.setMinimumSize(new Dimension(100,100));
      sp.setMaximumSize(new Dimension(2000,100));
      sp.setPreferredSize(new Dimension(2000,100));
      getContentPane().add(sp,BorderLayout.NORTH);
    }
    // The close button does nothing, so the dialog is left by clicking a highlighted hex.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // The superclass method is called because this class's own setModal throws.
    super.setModal(true);
  }

  /**
   * Blocks any caller from changing the modality set in the constructor.
   */
  public void setModal(boolean val) {
    throw new IllegalArgumentException("Cannot access this method");
  }

  public void clickChoose(Point p) {
    HexMapPoint pos = map.getHexMapPointForPoint(p,mapView.getScale());
    // Clicks outside the map (null) or on hexes that are not highlighted are ignored. The earlier
    // selection is put back before the dialog goes away.
    if (pos != null && map.isSelected(pos)) {
      map.restoreSelectionState();
      choice = pos;
      setVisible(false);
      dispose();
    }
  }

  public HexMapPoint getChoice() {
    return choice;
  }

}
