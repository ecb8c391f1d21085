/*
 * A one-turn companion with unchanged movement, woods and mountain swiftness and no end-of-turn
 * results, whose only fears are terrain. Inactive hexes are always feared; under the
 * strandedByLair rule, MAGIC_VI_ hexes are also feared when the search started outside one.
 */
package com.dalvenor.game.wizards.animal;

import com.dalvenor.game.wizards.GameController;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.Token;

public class LandSearcher extends Animal {

    private Hex startHex;
    private GameController controller;
    
    public LandSearcher(GameController controller,HexMapPoint startSearch) {
        super();
        this.controller = controller;
        // The start hex is looked up once, at construction, from the given map point.
        this.startHex = controller.getMap().getHex(startSearch);
    }
    
    public String animalName() {
        return "LandSearcher";
    }
    public String getIconName() {
        return "";
    }
    public int turnDuration() {
        return 1;
    }
    public int modifyMove(int val) {
        return val;
    }
    public boolean fearsToken(Token token) {
        return false;
    }
    public boolean fearsHex(Hex hex) {
        boolean ret = hex!=null && !hex.isActive();
        if (!ret && controller.getGameRule("GameSetupChooser.strandedByLair")) {
            ret = hex!=null && !startHex.hasKeywordStartWith("MAGIC_VI_") && hex.hasKeywordStartWith("MAGIC_VI_");
        }
        return ret;
    }
    public boolean hasWoodsSwiftness() {
        return true;
    }
    public boolean hasMountainSwiftness() {
        return true;
    }
    public boolean ignoresEndTurnResult() {
        return true;
    }
    public int crossableRivers() {
        // Returning 1000 instead of 0 means the normal crossing rules do not apply.
        return 1000;
    }
}
