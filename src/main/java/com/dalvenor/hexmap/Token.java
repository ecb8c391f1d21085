package com.dalvenor.hexmap;

import java.awt.Graphics;

/**
 * Something that sits on a HexMap. The map does not track moves: it asks each token for its
 * position whenever it needs it.
 */
public interface Token {
    public HexMapPoint getPosition();
    /**
     * Draws the token in the hex cell (x,y,w,h), given in map coordinates.
     */
    public void drawToken(Graphics g, int x, int y, int w, int h);
    /**
     * True when other tokens may not move into this token's hex.
     */
    public boolean blocksMove();
    /**
     * Tokens in one hex are drawn lowest sort order first, so higher ones end up on top.
     */
    public int sortOrder();
}
