/*
 * A one-turn companion that leaves movement unchanged, fears no tokens, has woods and mountain
 * swiftness, ignores end-of-turn results and may cross one river.
 */
package com.dalvenor.game.wizards.animal;

import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.Token;

public class EvilSpirit extends Animal {
    public String animalName() {
        return "EvilSpirit";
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
    /**
     * A null hex is not feared here, unlike in Unicorn and WingedHorse; inactive, RUKTAL,
     * STONE-prefixed and STARCREST hexes are.
     */
    public boolean fearsHex(Hex hex) {
        return (hex!=null && (!hex.isActive() 
                || hex.hasKeyword("RUKTAL")
                || hex.hasKeywordStartWith("STONE")
                || hex.hasKeyword("STARCREST")
                ));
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
        return 1;
    }
}
