/*
 * Shows a modal dialog that lists the player's task cards in a single-selection table and records
 * the one picked when Okay is pressed. The table model is filtered before the table is built:
 * impossible and completed tasks are left out, and mandatory ones are shown only when requested.
 * Okay is enabled only while a row is selected, and the window's close control is ignored. After
 * the dialog closes, getSelectedTask returns the chosen card, or null if nothing was selected.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.general.swing.ImageCache;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TaskChooser extends JDialog {
  private Player      player;
  private boolean     includeMandatory;
  private JTable                table;
  private PlayerTaskTableModel  tableModel;
  private JButton               okayButton;
  private TaskCard              selectedTask;

  public TaskChooser( String title, Player player, boolean includeMandatory ) {
    setTitle( title );
    this.player = player;
    this.includeMandatory = includeMandatory;
    selectedTask = null;
    initComponents();
  }

  private void initComponents() {
    setSize( 500, 300 );
    setLocationRelativeTo( player.getController().getMainFrame() );
    // Being modal, showing the dialog blocks the caller until close() hides it.
    setModal( true );
    getContentPane().setLayout( new BorderLayout() );
    tableModel = new PlayerTaskTableModel( player );
    tableModel.setIncludeImpossible( false );
    tableModel.setIncludeCompleted( false );
    tableModel.setIncludeMandatory( includeMandatory );
    // The view is rebuilt after all three filter flags are set, so the table reads only the
    // filtered rows.
    tableModel.rebuildView();
    table = new JTable( tableModel );
    table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    table.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged( ListSelectionEvent ev ) {
            updateControls();
          }
        }
    );
    tableModel.setMouseListenerOnTable(table);
    PlayerTaskTableModel.formatColumnWidths(table);
    getContentPane().add( new JScrollPane(table), BorderLayout.CENTER );
    Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalGlue());
    okayButton = new JButton( "Okay" );
    okayButton.addActionListener(
        new ActionListener() {
          public void actionPerformed( ActionEvent ev ) {
            close();
          }
        }
    );
    box.add( okayButton );
    box.add(Box.createHorizontalGlue());
    getContentPane().add( box, BorderLayout.SOUTH );
    getContentPane().add( new JLabel( ImageCache.getIcon( player.getIconName() ) ), BorderLayout.WEST );
    // Ignoring the close control leaves Okay as the way to dismiss the dialog; with zero rows (see
    // areTasksToChoose) Okay can never be enabled.
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
    // Nothing is selected yet, so this starts Okay disabled.
    updateControls();
  }

  private void updateControls() {
    okayButton.setEnabled( table.getSelectedRowCount()>0 );
  }

  private void close() {
    int row = table.getSelectedRow();
    // getSelectedRow returns -1 with no selection, leaving selectedTask null.
    if ( row>=0 ) {
      selectedTask = tableModel.getTaskCardAt( row );
    }
    setVisible(false);
    dispose();
  }

  public boolean areTasksToChoose() {
    return tableModel.getRowCount()>0;
  }

  public TaskCard getSelectedTask() {
    return selectedTask;
  }

}
