package com.dalvenor.game.wizards;

import com.dalvenor.game.wizards.encounter.DemonEncounter;
import com.dalvenor.game.wizards.encounter.Encounter;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * A demon on the map. Each demon adds one to the evil of the tile it stands on, and a move has to
 * stop when it reaches one. A demon that possesses a player is never put on the map; it only
 * lives through that player's encounter, and is not saved.
 */
public class Demon extends AbstractToken {

    private Player possessedPlayer = null;

    public Demon(HexMapPoint pos) {
        super(pos);
    }

    public void setPossessedPlayer(Player player) {
        possessedPlayer = player;
    }

    public Player getPossessedPlayer() {
        return possessedPlayer;
    }

    /**
     * A new encounter every time, since an encounter remembers how it was avoided.
     */
    public Encounter getEncounter() {
        return new DemonEncounter(this);
    }

    public int getEvilCount(GameController controller) {
        return 1;
    }

    public int sortOrder() {
        return 2;
    }

    public void drawToken(Graphics g,int x,int y,int w,int h) {
        ImageIcon icon = ImageCache.getIcon("demon");
        int offx = (w-icon.getIconWidth())>>1;
        int offy = (h-icon.getIconHeight())>>1;
        g.drawImage(icon.getImage(),x+offx,y+offy,null);
    }

    public boolean blocksMove() {
        return true;
    }
}
