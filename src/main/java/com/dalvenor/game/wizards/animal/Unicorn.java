/*
 * A one-turn companion that teleports, keeps movement unchanged and fears Boat tokens.
 */
package com.dalvenor.game.wizards.animal;

import com.dalvenor.game.wizards.Boat;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.Token;

public class Unicorn extends Animal {
    public String animalName() {
        return "Unicorn";
    }
    public String getIconName() {
        return "animals/unicorn";
    }
    public int turnDuration() {
        return 1;
    }
    public int modifyMove(int val) {
        return val;
    }
    public boolean teleports() {
        return true;
    }
    public boolean fearsToken(Token token) {
        return (token instanceof Boat);
    }
    /**
     * Unlike Horse and Hound, a null hex counts as feared, as do inactive and RUKTAL hexes.
     */
    public boolean fearsHex(Hex hex) {
        return (hex==null || !hex.isActive() || hex.hasKeyword("RUKTAL"));
    }
}
