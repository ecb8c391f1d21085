package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.util.OrderedHashtable;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table of wizards in the order they were added. Each wizard maps to either a GemCard or the empty
 * NO_GEM marker, and a row is one wizard.
 */
public class GemTableModel extends AbstractTableModel {
  public static final String PLAYER_GEM_TABLE = "PlayerGemTable";
  private static final String NO_GEM = "";

  private static final String[] columnNames = new String[] { " ", "Wizard", " ", "Gem" };
  private static final Class[] columnClasses = new Class[] { ImageIcon.class, String.class, ImageIcon.class, String.class};

  /**
   * Keys are wizard names in insertion order, which is also the row order. Values are a GemCard or
   * NO_GEM, so callers test with instanceof rather than for null.
   */
  private OrderedHashtable wizardGems = new OrderedHashtable();

  /**
   * Saves the state details of this table to the GameObject
   * @param go The GameObject to save to
   */
  public void captureState(GameObject go) {
    // Only wizards holding a GemCard get an attribute. A wizard with NO_GEM writes nothing, so
    // restoreState leaves that wizard as it already is.
    go.setName(PLAYER_GEM_TABLE);
    Iterator i = wizardGems.keySet().iterator();
    while (i.hasNext()) {
      String name = (String) i.next();
      Object res = wizardGems.get(name);
      if (res instanceof GemCard) {
        GemCard gem = (GemCard) res;
        go.setThisAttribute( name, gem.getUniqueKey());
      }
    }
  }

  /**
   * Restores state details of this table from the GameObject
   * @param controller The GameController that will produce GameObjects to look up
   * @param go The GameObject to restore from
   */
  public void restoreState(GameController controller,GameObject go) {
    // Works on a copy of the keys while put() replaces values. Only wizards already added through
    // addWizard are restored, and attributes for any other name are ignored.
    ArrayList names = new ArrayList(wizardGems.keySet());
    Iterator i = names.iterator();
    while (i.hasNext()) {
      String name = (String) i.next();
      if (go.hasThisAttribute(name)) {
        String key = go.getThisAttribute( name );
        GemCard gem = (GemCard) controller.getGemDeck().fetchCardByUniqueKey(key);
        wizardGems.put(name,gem);
      }
    }
    fireTableDataChanged();
  }

  /**
   * Adds a wizard to this table.
   */
  public void addWizard(String name) {
    // Adding a wizard that is already present resets its gem to NO_GEM.
    wizardGems.put(name,NO_GEM);
    fireTableDataChanged();
  }

  public int getRowCount() {
    return wizardGems.size();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int index) {
    return columnNames[index];
  }

  public Class getColumnClass(int index) {
    return columnClasses[index];
  }

  public Object getValueAt(int row, int col) {
    // Out-of-range rows and unknown columns yield null.
    if (row < wizardGems.size()) {
      String wizard = (String) wizardGems.getKey(row);
      GemCard gem = null;
      if (wizardGems.get(wizard) instanceof GemCard) {
        gem = (GemCard) wizardGems.get(wizard);
      }
      switch (col) {
        case 0:return ImageCache.getIcon(wizard.toLowerCase(),60);
        case 1:return wizard;
        case 2:return gem==null?null:ImageCache.getIcon(gem.getIconName());
        case 3:return (gem==null?NO_GEM:gem.getGemName());
      }
    }
    return null;
  }

  /**
   * Adds a gem to the player's collection of gems.
   * @param wizardName The name of the wizard this gem belongs to
   * @param gem The GemCard
   */
  public void addGem(String wizardName,GemCard gem) {
    // Only a wizard already added can take a gem. The new card replaces any earlier one, false
    // wizard or not.
    if (wizardGems.containsKey(wizardName)) {
      wizardGems.put(wizardName,gem);
    } else {
      throw new IllegalArgumentException("Invalid wizard name when adding gem:  "+wizardName);
    }
    fireTableDataChanged();
  }
  
  /**
   * Checks if a particular wizard has a gem that is not a false wizard
   * @param wizardName The wizard to check
   * @return true if the wizard has a gem
   */
  public boolean hasGem(String wizardName) {
    if (wizardGems.get(wizardName) instanceof GemCard) {
      GemCard gem = (GemCard)wizardGems.get(wizardName);
      return !gem.isFalseWizard();
    }
    return false;
  }

  /**
   * Real gems are reset to NO_GEM, but a false wizard card stays with its wizard. Only existing
   * keys are rewritten, so the set of rows is unchanged.
   */
  public void stealAllGems() {
    Iterator i = wizardGems.keySet().iterator();
    while (i.hasNext()) {
      String wizardName = (String) i.next();
      GemCard gem = null;
      if (wizardGems.get(wizardName) instanceof GemCard) {
        gem = (GemCard) wizardGems.get(wizardName);
      }
      if (gem != null && !gem.isFalseWizard()) {
        wizardGems.put(wizardName,NO_GEM);
      }
    }
    fireTableDataChanged();
  }
  
  /**
   * Counts the number of gems in the player's collection.
   * Note that a false wizard is not included in this count.
   * @return int
   */
  public int gemCount() {
    int count = 0;
    Iterator i = wizardGems.values().iterator();
    while (i.hasNext()) {
      Object o = i.next();
      if (o instanceof GemCard) {
        GemCard gem = (GemCard)o;
        if (!gem.isFalseWizard()) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * If there are any gems in the table, returns true.
   * @return false if no gems are in the table.
   */
  public boolean hasGems() {
    return gemCount()>0;
  }

  /**
   * If all six gems are in the table, returns true.
   * @return false if an individual gem is missing
   */
  public boolean hasAllGems() {
    // Six real gems count as a full set, and false wizards are not counted.
    return gemCount()==6;
  }

  public static void formatColumnWidths(JTable table) {
    // Caps the two icon columns at 40 pixels.
    table.getColumnModel().getColumn(0).setMaxWidth(40);
    table.getColumnModel().getColumn(2).setMaxWidth(40);
  }

}
