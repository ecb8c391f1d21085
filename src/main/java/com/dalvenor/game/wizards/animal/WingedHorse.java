/*
 * A two-turn flying companion that fears Dragon and Boat tokens.
 */
package com.dalvenor.game.wizards.animal;

import com.dalvenor.game.wizards.Boat;
import com.dalvenor.game.wizards.Dragon;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.Token;

public class WingedHorse extends Animal {
    public String animalName() {
        return "Winged Horse";
    }
    public String getIconName() {
        return "animals/wingedhorse";
    }
    public int turnDuration() {
        return 2;
    }
    /**
     * Ignores the incoming value and always returns 10.
     */
    public int modifyMove(int val) {
        return 10;
    }
    public boolean flies() {
        return true;
    }
    public boolean fearsToken(Token token) {
        return (token instanceof Dragon
                || token instanceof Boat);
    }
    /**
     * A null hex is feared, as are inactive hexes, DRAGONSLAIR in any letter case and MAGIC_VI_ or
     * RUKTAL hexes; STONE and STARCREST are not checked.
     */
    public boolean fearsHex(Hex hex) {
        return (hex==null || !hex.isActive() 
                    || hex.getName().toUpperCase().equals("DRAGONSLAIR")
                    || hex.hasKeywordStartWith("MAGIC_VI_")
                    || hex.hasKeyword("RUKTAL")
                    );
    }
}
