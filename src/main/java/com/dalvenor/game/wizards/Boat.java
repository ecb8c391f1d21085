package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.wizards.encounter.Encounter;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * A boat on the water, or carried by a player. Players may move onto it. A demon may possess
 * it: the demon is then kept here instead of on the map, anyone meeting the boat meets the
 * demon, and the boat counts one toward the evil of its tile.
 */
public class Boat extends AbstractToken {

    private static final String POSSESSED = "possessed";

    private Demon possessor = null;

    public Boat(HexMapPoint pos) {
        super(pos);
    }

    /**
     * Null frees the boat.
     */
    public void setPossessed(Demon demon) {
        possessor = demon;
    }

    public boolean isPossessed() {
        return possessor!=null;
    }

    public boolean isPossessedBy(Demon demon) {
        return possessor==demon;
    }

    public Encounter getEncounter() {
        return isPossessed() ? possessor.getEncounter() : null;
    }

    public int getEvilCount(GameController controller) {
        return isPossessed() ? 1 : 0;
    }

    public int sortOrder() {
        return 0;
    }

    /**
     * A possessed boat has the demon drawn at half size on top of it.
     */
    public void drawToken(Graphics g,int x,int y,int w,int h) {
        drawIcon(g,ImageCache.getIcon("boat"),x,y,w,h);
        if (isPossessed()) {
            drawIcon(g,ImageCache.getIcon("demon",50),x,y,w,h);
        }
    }

    private void drawIcon(Graphics g,ImageIcon icon,int x,int y,int w,int h) {
        int offx = (w-icon.getIconWidth())>>1;
        int offy = (h-icon.getIconHeight())>>1;
        g.drawImage(icon.getImage(),x+offx,y+offy,null);
    }

    public boolean blocksMove() {
        return false;
    }

    /**
     * Only the fact of possession is kept; the demon is made new on restore.
     */
    public void captureState(GameObject go) {
        super.captureState(go);
        go.setThisAttributeBoolean(POSSESSED,isPossessed());
    }

    public void restoreState(GameObject go) {
        super.restoreState(go);
        if (go.hasThisAttribute(POSSESSED)) {
            setPossessed(new Demon(getPosition()));
        }
    }
}
