/*
 * A Unicorn that differs only by reporting its name as Event.
 */
package com.dalvenor.game.wizards.animal;

public class EventUnicorn extends Unicorn {
    public String animalName() {
        return "Event";
    }
}
