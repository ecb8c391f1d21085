package com.dalvenor.general.swing;

import com.dalvenor.general.util.RandomNumber;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * A row of dice with a Roll button.  Dice are numbered in the order they are added, starting at 0.
 *
 * Rolling (from the button or rollDice) gives every die a new value, then tells the action
 * listeners once, and the button stays disabled until reset is called.  reset blanks the faces and
 * enables the button again.
 */
public class DieRoller extends Box {
    private static final int DIE_SIZE = 25;
    private static final int DIE_ARC = 7;

    private ArrayList faceColors = new ArrayList();
    private ArrayList pipColors = new ArrayList();
    private ArrayList values = new ArrayList();
    private ArrayList labels = new ArrayList();
    private ArrayList listeners = new ArrayList();

    private Box diceBox;
    private JButton rollButton;

    public DieRoller() {
        super(BoxLayout.X_AXIS);
        diceBox = Box.createHorizontalBox();
        add(diceBox);
        add(Box.createHorizontalStrut(5));
        rollButton = new JButton("Roll");
        rollButton.setFocusable(false);
        rollButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                rollDice();
            }
        });
        add(rollButton);
    }

    /**
     * Adds a red die with white pips.
     */
    public void addRedDie() {
        addDie(Color.red,Color.white);
    }

    /**
     * Adds a white die with black pips.
     */
    public void addWhiteDie() {
        addDie(Color.white,Color.black);
    }

    private void addDie(Color faceColor,Color pipColor) {
        if (labels.size()>0) {
            diceBox.add(Box.createHorizontalStrut(5));
        }
        faceColors.add(faceColor);
        pipColors.add(pipColor);
        values.add(new Integer(0));
        JLabel label = new JLabel();
        labels.add(label);
        diceBox.add(label);
        updateFace(labels.size()-1);
    }

    private void updateFace(int index) {
        JLabel label = (JLabel)labels.get(index);
        label.setIcon(new Die(DIE_SIZE,DIE_ARC,(Color)faceColors.get(index),(Color)pipColors.get(index),getValue(index)));
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    /**
     * Rolls every die, then tells the listeners.
     */
    public void rollDice() {
        for (int i=0;i<values.size();i++) {
            values.set(i,new Integer(RandomNumber.getDieRoll()));
            updateFace(i);
        }
        rollButton.setEnabled(false);
        ActionEvent ev = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"roll");
        Iterator i = new ArrayList(listeners).iterator();
        while (i.hasNext()) {
            ((ActionListener)i.next()).actionPerformed(ev);
        }
    }

    /**
     * Blanks all the dice and lets them be rolled again.
     */
    public void reset() {
        for (int i=0;i<values.size();i++) {
            values.set(i,new Integer(0));
            updateFace(i);
        }
        rollButton.setEnabled(true);
    }

    public int getValue(int index) {
        return ((Integer)values.get(index)).intValue();
    }

    /**
     * Shows a value on one die without telling the listeners, as if the dice had been rolled.
     * Any number is allowed.
     */
    public void setValue(int index,int val) {
        values.set(index,new Integer(val));
        updateFace(index);
        rollButton.setEnabled(false);
    }
}
