package com.dalvenor.game.wizards;

import com.dalvenor.game.wizards.encounter.DragonEncounter;
import com.dalvenor.game.wizards.encounter.Encounter;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * The dragon. There is one on the map, kept in its lair; a move has to stop when it reaches it.
 * As an evil creature it adds one to the evil of the tile it is on.
 */
public class Dragon extends AbstractToken {

    public Dragon(HexMapPoint pos) {
        super(pos);
    }

    /**
     * Meeting the dragon on the map; the lair itself makes its own encounter.
     */
    public Encounter getEncounter() {
        return new DragonEncounter(this);
    }

    public int getEvilCount(GameController controller) {
        return 1;
    }

    public int sortOrder() {
        return 3;
    }

    public void drawToken(Graphics g,int x,int y,int w,int h) {
        ImageIcon icon = ImageCache.getIcon("dragon");
        int offx = (w-icon.getIconWidth())>>1;
        int offy = (h-icon.getIconHeight())>>1;
        g.drawImage(icon.getImage(),x+offx,y+offy,null);
    }

    public boolean blocksMove() {
        return true;
    }
}
