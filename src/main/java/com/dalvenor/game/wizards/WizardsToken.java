/*
 * Token type for map pieces that can be encountered, add to an evil count and save their state.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.wizards.encounter.Encounter;
import com.dalvenor.hexmap.Token;

public interface WizardsToken extends Token {
    public Encounter getEncounter();
    public int getEvilCount(GameController controller);
    public void captureState(GameObject go);
}
