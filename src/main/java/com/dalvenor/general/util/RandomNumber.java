package com.dalvenor.general.util;

import java.util.Random;

/**
 * The one source of random numbers for the game, so every roll comes from the same generator.
 */
public final class RandomNumber {
    private static Random random = new Random();

    private RandomNumber() {
    }

    /**
     * A number from 0 to n-1, so it can be used as an index into a list of size n.
     */
    public static int getRandom(int n) {
        return random.nextInt(n);
    }

    /**
     * A roll of one six-sided die: 1 to 6.
     */
    public static int getDieRoll() {
        return random.nextInt(6) + 1;
    }
}
