package com.dalvenor.general.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Test;

public class DieRollerTest {
    private int calls;

    @Test
    public void eachRollTellsTheListenersOnceWithEveryDieIn1To6() {
        final DieRoller roller = new DieRoller();
        roller.addRedDie();
        roller.addWhiteDie();
        roller.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                calls++;
                for (int d=0;d<2;d++) {
                    int v = roller.getValue(d);
                    assertTrue("die "+d+" gave "+v,v>=1 && v<=6);
                }
            }
        });
        for (int i=0;i<200;i++) {
            roller.rollDice();
            assertEquals(i+1,calls);
            roller.reset();
        }
    }
}
