/*
 * A four-turn companion that adds 1 to movement and fears Dragon and Demon tokens but not Boats.
 */
package com.dalvenor.game.wizards.animal;

import com.dalvenor.game.wizards.Demon;
import com.dalvenor.game.wizards.Dragon;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.Token;

public class Hound extends Animal {
    public String animalName() {
        return "Hound";
    }
    public String getIconName() {
        return "animals/hound";
    }
    public int turnDuration() {
        return 4;
    }
    public int modifyMove(int val) {
        return val+1;
    }
    public boolean fearsToken(Token token) {
        return (token instanceof Dragon
                || token instanceof Demon);
    }
    /**
     * Same hex rule as Horse: null is not feared, while inactive hexes, DRAGONSLAIR and the
     * MAGIC_VI_, RUKTAL, STONE and STARCREST keywords are.
     */
    public boolean fearsHex(Hex hex) {
        return (hex!=null && (!hex.isActive() 
                || hex.getName().toUpperCase().equals("DRAGONSLAIR")
                || hex.hasKeywordStartWith("MAGIC_VI_")
                || hex.hasKeyword("RUKTAL")
                || hex.hasKeywordStartWith("STONE")
                || hex.hasKeyword("STARCREST")
                ));
    }
}
