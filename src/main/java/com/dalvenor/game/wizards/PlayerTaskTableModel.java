/*
 * Swing table model over a player's task list that shows a filtered view. Six include flags, all
 * on at start, decide which tasks appear: a task must match an included state and an included
 * mandatory or optional kind. The setters change only the flags, so rebuildView must follow them
 * to refresh viewedTasks and notify the table. Every row index refers to the filtered view, and a
 * double-click on an attached table opens that row's card.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.general.swing.ImageCache;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class PlayerTaskTableModel extends AbstractTableModel
{
  /**
   * Columns: number, type icon, state icon, marker string, then knowledge, perception and power
   * earnings.
   */
  private static final String columnNames[] = { "#"," "," ","Markers","Kn","Pe","Po" };
  private static final Class columnClasses[] = { Integer.class,ImageIcon.class,ImageIcon.class,String.class,
                                                 Integer.class,Integer.class,Integer.class };

  private Player player;
  /**
   * Fetched once in the constructor; rebuildView filters whatever this reference holds at the
   * time.
   */
  private ArrayList allTasks;
  private ArrayList viewedTasks;
  private boolean includeMandatory = true;
  private boolean includeOptional = true;
  private boolean includeNotStarted = true;
  private boolean includeStarted = true;
  private boolean includeCompleted = true;
  private boolean includeImpossible = true;

  public PlayerTaskTableModel( Player player )
  {
    this.player = player;
    allTasks = player.getTasks();
    rebuildView();
  }

  /**
   * Example: with only includeCompleted and includeMandatory on, only completed mandatory tasks
   * show; a task for which no state check returns true is never shown.
   */
  public void rebuildView()
  {
    viewedTasks = new ArrayList();

    Iterator i = allTasks.iterator();
    while( i.hasNext() )
    {
      TaskCard task = (TaskCard)i.next();
      if ( ( ( includeNotStarted && task.isNotStarted() )
            || ( includeStarted && task.isStarted() )
            || ( includeCompleted && task.isCompleted() )
            || ( includeImpossible && task.isImpossible() ) )
          && ( ( includeMandatory && task.isMandatory() )
               || ( includeOptional && !task.isMandatory() ) ) )
      {
        viewedTasks.add(task);
      }
    }

    fireTableDataChanged();
  }

  /**
   * None of the setters refresh the view; call rebuildView afterwards.
   */
  public void setIncludeMandatory( boolean val )
  {
    includeMandatory = val;
  }

  public void setIncludeOptional( boolean val )
  {
    includeOptional = val;
  }

  public void setIncludeNotStarted( boolean val )
  {
    includeNotStarted = val;
  }

  public void setIncludeStarted( boolean val )
  {
    includeStarted = val;
  }

  public void setIncludeCompleted( boolean val )
  {
    includeCompleted = val;
  }

  public void setIncludeImpossible( boolean val )
  {
    includeImpossible = val;
  }

  public int getRowCount()
  {
    return viewedTasks.size();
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
   * Throws IndexOutOfBoundsException for a row outside the view.
   */
  public TaskCard getTaskCardAt( int row )
  {
    return (TaskCard)viewedTasks.get(row);
  }

  /**
   * Matches by identity, not equals; returns -1 when the task is filtered out or absent.
   */
  public int getTaskCardRow( TaskCard findTask )
  {
    for( int row = 0 ; row < viewedTasks.size() ; row ++ )
    {
      TaskCard task = (TaskCard)viewedTasks.get(row);
      if ( task == findTask )
      {
        return row;
      }
    }
    return -1;
  }

  /**
   * Rows past the end and unknown columns yield null.
   */
  public Object getValueAt( int row , int col )
  {
    if ( row < viewedTasks.size() )
    {
      TaskCard task = (TaskCard)viewedTasks.get(row);
      switch ( col )
      {
        case 0:
          return new Integer(task.getNumber());
        case 1:
          return ImageCache.getIcon(task.getTypeIconName());
        case 2:
          return ImageCache.getIcon(task.getStateIconName());
        case 3:
          return task.getMarkerString();
        case 4:
          return new Integer(task.getKnowledgeEarnings());
        case 5:
          return new Integer(task.getPerceptionEarnings());
        case 6:
          return new Integer(task.getPowerEarnings());
      }
    }

    return null;
  }

  /**
   * The range check absorbs the -1 that rowAtPoint returns for a click below the last row.
   */
  public void showTask( int row )
  {
    if ( row >= 0 && row < getRowCount() )
    {
      TaskCard selectedTask = getTaskCardAt( row );
      CardViewer.showCard(player,selectedTask);
    }
  }

  /**
   * The row from rowAtPoint is used directly as a model row in viewedTasks.
   */
  public void setMouseListenerOnTable( JTable table )
  {
    table.addMouseListener( new MouseAdapter() {
      public void mouseClicked( MouseEvent ev )
      {
        JTable aTable = (JTable)ev.getSource();
        if ( ev.getClickCount() == 2 )
        {
          // Double Clicked
          int row = aTable.rowAtPoint(ev.getPoint());
          showTask(row);
        }
      }
    });
  }

  /**
   * Column 3, Markers, is left unconstrained so it takes the spare width.
   */
  public static void formatColumnWidths( JTable table )
  {
    table.getColumnModel().getColumn(0).setMaxWidth(20);
    table.getColumnModel().getColumn(1).setMaxWidth(20);
    table.getColumnModel().getColumn(2).setMaxWidth(20);
    table.getColumnModel().getColumn(4).setMaxWidth(20);
    table.getColumnModel().getColumn(5).setMaxWidth(20);
    table.getColumnModel().getColumn(6).setMaxWidth(20);
  }

}
