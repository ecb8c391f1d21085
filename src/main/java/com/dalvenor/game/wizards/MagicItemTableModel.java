/*
 * Swing table model with one row per magic task marker. Only markers whose isMagic is true are
 * added or removed, and each change fires a full data-changed event so attached tables redraw.
 * stealAllMagicItems makes every listed task impossible and then empties the list.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.general.swing.ImageCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class MagicItemTableModel extends AbstractTableModel
{
  /**
   * Five columns: task number, type icon, state icon, marker label and marker name; columnClasses
   * is parallel by index.
   */
  private static final String columnNames[] = { "#"," "," "," ","Name" };
  private static final Class columnClasses[] = { Integer.class,ImageIcon.class,ImageIcon.class,String.class,
                                                 String.class };
  private ArrayList magicItems = new ArrayList();

  public MagicItemTableModel()
  {
  }

  /**
   * Tasks that are already impossible are not made impossible again; the list is cleared after the
   * loop, since removing inside the iterator loop would throw ConcurrentModificationException.
   */
  public void stealAllMagicItems( GameController controller )
  {
    Iterator i = magicItems.iterator();
    while( i.hasNext() )
    {
      TaskMarker marker = (TaskMarker)i.next();
      if ( !marker.getTask().isImpossible() )
      {
        marker.getTask().makeImpossible(controller);
      }
    }
    magicItems.clear();
    fireTableDataChanged();
  }

  /**
   * Duplicates are allowed: adding the same marker twice gives two rows, and each remove call
   * drops only the first match.
   */
  public void addMagicItem( TaskMarker marker )
  {
    if ( marker.isMagic() )
    {
      magicItems.add( marker );
      fireTableDataChanged();
    }
  }

  public void removeMagicItem( TaskMarker marker )
  {
    if ( marker.isMagic() )
    {
      magicItems.remove( marker );
      fireTableDataChanged();
    }
  }

  /**
   * Non-magic markers are skipped, and only one change event is fired for the whole batch.
   */
  public void removeMagicItems( Collection markers )
  {
    Iterator i = markers.iterator();
    while( i.hasNext() )
    {
      TaskMarker marker = (TaskMarker)i.next();
      if ( marker.isMagic() )
      {
        magicItems.remove( marker );
      }
    }
    fireTableDataChanged();
  }

  public int getRowCount()
  {
    return magicItems.size();
  }

  public int getColumnCount()
  {
    return columnNames.length;
  }

  public String getColumnName( int index )
  {
    return columnNames[index];
  }

  public Class getColumnClass( int index )
  {
    return columnClasses[index];
  }

  /**
   * Rows past the end and columns outside 0 to 4 yield null.
   */
  public Object getValueAt( int row , int col )
  {
    if ( row < magicItems.size() )
    {
      TaskMarker marker = (TaskMarker)magicItems.get(row);
      switch ( col )
      {
        case 0:
          return new Integer(marker.getTask().getNumber());
        case 1:
          return ImageCache.getIcon(marker.getTask().getTypeIconName());
        case 2:
          return ImageCache.getIcon(marker.getTask().getStateIconName());
        case 3:
          return marker.getLabel();
        case 4:
          return marker.getName();
      }
    }

    return null;
  }

  /**
   * Caps the first four columns and leaves Name to take the rest; this assumes the table shows
   * columns in this model's order.
   */
  public static void formatColumnWidths( JTable table )
  {
    table.getColumnModel().getColumn(0).setMaxWidth(20);
    table.getColumnModel().getColumn(1).setMaxWidth(20);
    table.getColumnModel().getColumn(2).setMaxWidth(20);
    table.getColumnModel().getColumn(3).setMaxWidth(40);
  }

}
