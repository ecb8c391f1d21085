/*
 * Base for a companion that lasts a number of turns and changes how its owner moves. Subclasses
 * supply the name, icon, duration, movement change and which tokens or hexes scare it off.
 * ageOneTurn lowers the turn count, and stillActive becomes false once it reaches zero. getKey and
 * createPlayerAnimalByKey turn an animal into a name:turns string and back.
 */
package com.dalvenor.game.wizards.animal;

import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.Token;

import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public abstract class Animal {

    private boolean protectTurnLoss;
    private int turnsLeft;

    public Animal() {
        protectTurnLoss = false;
        // turnDuration runs here, before subclass fields are set, so overrides must not rely on
        // them.
        turnsLeft = turnDuration();
    }
    public void wasFound() {
        turnsLeft++;
    }
    public void dontAgeNextTurn() {
        protectTurnLoss = true;
    }
    /**
     * A prior dontAgeNextTurn skips exactly one decrement: with 2 turns left, the next call keeps
     * 2 and the one after leaves 1.
     */
    public void ageOneTurn() {
        if (protectTurnLoss) {
            protectTurnLoss = false;
        } else {
            turnsLeft--;
        }
    }
    public void setTurnsLeft(int val) {
        turnsLeft = val;
    }
    public int getTurnsLeft() {
        return turnsLeft;
    }
    public boolean stillActive() {
        return (turnsLeft>0);
    }
    public abstract String animalName();
    public abstract String getIconName();
    public abstract int turnDuration();

    public abstract int modifyMove(int val);
    public boolean flies() {
        return false;
    }
    public boolean swims() {
        return false;
    }
    public int swimDistance() {
        return 0;
    }
    public boolean teleports() {
        return false;
    }

    public abstract boolean fearsToken(Token token);
    public abstract boolean fearsHex(Hex hex);
    /**
     * A feared token ends the animal at once: after the message, turns drop to zero and
     * stillActive becomes false.
     */
    public void encounterToken(Token token) {
        if (fearsToken(token)) {
            JOptionPane.showMessageDialog(null,
                    "Your "+animalName()+" has left you.");
            turnsLeft = 0;
        }
    }
    public String toString() {
        return animalName()+" with "+turnsLeft+" turns left";
    }
    
    public boolean hasWoodsSwiftness() {
        return false;
    }
    public boolean hasMountainSwiftness() {
        return false;
    }
    
    public boolean ignoresEndTurnResult() {
        return false;
    }
    public int crossableRivers() {
        return 0;       // meaning normal crossing rules apply
    }
    
    public String getKey() {
        return animalName()+":"+getTurnsLeft();
    }
    /**
     * Parses the name and turn count, so "Hound:3" gives a Hound with 3 turns. Only the Hound,
     * Horse, Winged Horse and Unicorn names are recognised and any other returns null; a key
     * without a numeric second part throws.
     */
    public static Animal createPlayerAnimalByKey( String key ) {
        Animal animal = null;
        StringTokenizer st = new StringTokenizer(key,":");
        String name = st.nextToken();
        int t = Integer.valueOf(st.nextToken()).intValue();
        if (name.equals((new Hound()).animalName())) {
            animal = new Hound();
        } else if (name.equals((new Horse()).animalName())) {
            animal = new Horse();
        } else if (name.equals((new WingedHorse()).animalName())) {
            animal = new WingedHorse();
        } else if (name.equals((new Unicorn()).animalName())) {
            animal = new Unicorn();
        }
        if (animal!=null) {
            animal.setTurnsLeft(t);
        }
        return animal;
    }


}
