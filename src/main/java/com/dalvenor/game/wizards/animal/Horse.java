/*
 * A three-turn companion that adds 4 to movement, swims with a swimDistance of 1, and is scared
 * off by Dragon, Demon and Boat tokens.
 */
package com.dalvenor.game.wizards.animal;

import com.dalvenor.game.wizards.Boat;
import com.dalvenor.game.wizards.Demon;
import com.dalvenor.game.wizards.Dragon;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.Token;

public class Horse extends Animal {
    public String animalName() {
        return "Horse";
    }
    public String getIconName() {
        return "animals/horse";
    }
    public int turnDuration() {
        return 3;
    }
    public int modifyMove(int val) {
        return val+4;
    }
    public boolean swims() {
        return true;
    }
    public int swimDistance() {
        return 1;
    }
    public boolean fearsToken(Token token) {
        return (token instanceof Dragon
                || token instanceof Demon
                || token instanceof Boat);
    }
    /**
     * A null hex is never feared; inactive hexes, the hex named DRAGONSLAIR in any letter case,
     * and hexes with MAGIC_VI_, RUKTAL, STONE or STARCREST keywords are.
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
