/*
 * A fixed-size button showing a wizard's icon; clicking it asks the map for that wizard's position
 * and centres the view there, doing nothing when the map returns null.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.general.swing.ComponentTools;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class WizardButton extends JButton implements ActionListener {
    private GameMap map;
    private String wizardName;
    private ImageIcon icon;
    
    public WizardButton(GameMap map,String wizardName) {
        this.icon = ImageCache.getIcon(wizardName,75);
        
        setIcon(icon);
        
        this.map = map;
        this.wizardName = wizardName;
        addActionListener(this);
        // The 4 pixels added to the icon size here must match the height reported by
        // getButtonHeight.
        ComponentTools.lockComponentSize(this,icon.getIconWidth()+4,icon.getIconHeight()+4);
    }

    public void actionPerformed(ActionEvent ev) {
        HexMapPoint pos = map.findWizardPosition(wizardName);
        if (pos!=null) {
            map.centerOnPosition(pos);
        }
    }
    public int getButtonHeight() {
        return icon.getIconHeight()+4;
    }
}
