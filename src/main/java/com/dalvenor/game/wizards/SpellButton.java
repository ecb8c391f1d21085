/*
 * Swing panel for one spell of a player: an icon button on the left, and a name label plus an
 * optional Auto Cast checkbox. A single Action runs castSpell, so enabling or disabling it affects
 * every button built on it. reset enables spells that are not turn spells, and setStartedMovement
 * enables turn spells, both only when the player is not dragon-bound. castSpell checks
 * prerequisites and disables the action before casting.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.wizards.encounter.AvoidableEncounter;
import com.dalvenor.game.wizards.spell.Spell;
import com.dalvenor.general.swing.ComponentTools;
import com.dalvenor.general.swing.ImageCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SpellButton extends JPanel
{
  private Action spellAction = null;
  private Player player;
  private Spell spell;
  private JLabel spellLabel = null;
  private JCheckBox autoCastCheck = null;

  public SpellButton( Player player , final Spell spell )
  {
    super(new BorderLayout(5,5));
    this.player = player;
    this.spell = spell;

    ImageIcon icon = ImageCache.getIcon(spell.getIconName());
    // Empty text makes the buttons show only the icon; every button created for a button-cast
    // spell shares this action and so its enabled state.
    spellAction = new AbstractAction("",icon)
    { public void actionPerformed( ActionEvent ev ) { castSpell(); }
    };

    // The panel's own button has no tooltip; createSpellCastButton() adds one for buttons used
    // elsewhere.
    JButton button = createSpellCastButton(false);
    ComponentTools.lockComponentSize(button,38,38);
    add( button , BorderLayout.WEST );

    Box line = Box.createHorizontalBox();
    spellLabel = new JLabel(spell.getSpellName());
    spellLabel.setForeground(Color.black);
    line.add(spellLabel);
    line.add(Box.createHorizontalGlue());
    if ( spell.canAutoCast() )
    {
      autoCastCheck = new JCheckBox("Auto Cast",false);
      line.add(autoCastCheck);
    }
    add( line , BorderLayout.CENTER );

    setBorder( BorderFactory.createEtchedBorder() );
    // Caps the height at 40 so that, in a vertical box, each spell stays one row high while it
    // stretches in width.
    setMaximumSize( new Dimension(2000,40) );
  }

  public JButton createSpellCastButton()
  {
    return createSpellCastButton(true);
  }

  /**
   * For spells that are not button-cast, the button gets only the icon, not the action, so a click
   * just shows a message and its enabled state does not follow the action.
   */
  public JButton createSpellCastButton( boolean useToolTips )
  {
    JButton button;
    if ( spell.isButtonCast() )
    {
      button = new JButton(spellAction);
    }
    else
    {
      // Don't allow it to be cast, using the action listener
      button = new JButton((Icon)spellAction.getValue("SmallIcon"));
      button.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent ev )
        {
          spell.displayMessage("This spell is cast when needed.");
        }
      });
    }
    ComponentTools.lockComponentSize(button,38,38);
    if ( useToolTips )
    {
      button.setToolTipText(spell.getSpellName());
    }
    return button;
  }

  public void reset()
  {
    spellAction.setEnabled( !player.isDragonBound() && !spell.isTurnSpell() );
    spellLabel.setText( spell.getSpellName() );
  }

  public void setStartedMovement()
  {
    spellAction.setEnabled( !player.isDragonBound() && spell.isTurnSpell() );
  }

  /**
   * Calling this throws; the enabled state is managed through reset and setStartedMovement
   * instead.
   */
  public void setEnabled( boolean val )
  {
    throw new IllegalArgumentException("Don't call this method!");
  }

  public boolean isButtonCast()
  {
    return spell.isButtonCast();
  }

  /**
   * False whenever the spell cannot auto cast, because the checkbox is then null.
   */
  public boolean willAutoCast()
  {
    return ( ( autoCastCheck != null ) && ( autoCastCheck.isSelected() ) );
  }

  public boolean handlesEncounter( AvoidableEncounter encounter )
  {
    return spell.handlesEncounter(encounter,willAutoCast());
  }

  /**
   * resetSpell runs first; once prerequisites are met, the action is disabled whether the cast
   * succeeds or fails, so the button stays off until reset or setStartedMovement. A failure
   * appends " Failed" to the label until reset restores the name. Unmet prerequisites clear Auto
   * Cast, so willAutoCast then returns false. Returns true only on a successful cast.
   */
  public boolean castSpell()
  {
    spell.resetSpell();
    if ( spell.meetsPrerequisites(player) )
    {
      spellAction.setEnabled(false);
      if ( spell.castSpell(player) )
      {
        return true;
      }
      else
      {
        spellLabel.setText( spell.getSpellName() + " Failed" );
      }
    }
    else if ( autoCastCheck != null )
    {
      autoCastCheck.setSelected(false);
    }
    return false;
  }

}
