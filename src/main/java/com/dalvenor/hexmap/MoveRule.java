package com.dalvenor.hexmap;

import java.util.ArrayList;

/**
 * What the map keeps for one selected hex during a move: the move left there, where the move came
 * from (the user data, a name like "Start" or "Swim") and a set of named flags. The boatless
 * flag is only recorded.
 */
public class MoveRule {
    private float moveLeft;
    private Object userData;
    private ArrayList rules = new ArrayList();
    private boolean canMoveBoatless = false;

    public MoveRule(String source, float moveLeft) {
        this.userData = source;
        this.moveLeft = moveLeft;
    }

    public float getMoveLeft() {
        return moveLeft;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object data) {
        userData = data;
    }

    public void addRule(String rule) {
        if (!rules.contains(rule)) {
            rules.add(rule);
        }
    }

    public boolean hasRule(String rule) {
        return rules.contains(rule);
    }

    public void setCanMoveBoatless(boolean val) {
        canMoveBoatless = val;
    }
}
