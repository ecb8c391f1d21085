package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.hexmap.HexMapPoint;

/**
 * Base of every token on the game map. It holds the position and saves it; the saved object is
 * named by the simple class name, which is how GameMap.restoreState finds each kind of token.
 */
public abstract class AbstractToken implements WizardsToken {

    private static final String POSITION = "position";

    private HexMapPoint position;

    public AbstractToken() {
    }

    public AbstractToken(HexMapPoint pos) {
        position = pos;
    }

    public HexMapPoint getPosition() {
        return position;
    }

    public void setPosition(HexMapPoint pos) {
        position = pos;
    }

    public void captureState(GameObject go) {
        go.setName(getClass().getSimpleName());
        if (position!=null) {
            go.setThisAttribute(POSITION,position.getKey());
        }
    }

    public void restoreState(GameObject go) {
        String key = go.getThisAttribute(POSITION);
        position = (key==null) ? null : HexMapPoint.readKey(key);
    }
}
