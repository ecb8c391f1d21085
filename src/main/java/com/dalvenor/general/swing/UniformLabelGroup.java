package com.dalvenor.general.swing;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JLabel;

/**
 * Makes horizontal lines that start with a label, where every label made by the same group has the
 * same width.  That way the components that follow the labels all line up in one column.  When a
 * wider label comes along, all the earlier labels are widened to match it.
 */
public class UniformLabelGroup {
    /** Space left between the label text and whatever follows it */
    private static final int GAP = 5;

    private ArrayList labels = new ArrayList();
    private int labelWidth = 0;

    /**
     * @return a horizontal Box holding just the label, ready for more components to be added
     */
    public Box createLabelLine(String text) {
        return createLine(new JLabel(text));
    }

    /**
     * @return a horizontal Box starting with an empty space as wide as the labels, so a line
     *          without a label still lines up with the others
     */
    public Box createLine() {
        return createLine(new JLabel());
    }

    private Box createLine(JLabel label) {
        labels.add(label);
        int width = label.getPreferredSize().width+GAP;
        if (width>labelWidth) {
            labelWidth = width;
            Iterator i = labels.iterator();
            while (i.hasNext()) {
                JLabel aLabel = (JLabel)i.next();
                ComponentTools.lockComponentSize(aLabel,labelWidth,aLabel.getPreferredSize().height);
                aLabel.revalidate();
            }
        }
        else {
            ComponentTools.lockComponentSize(label,labelWidth,label.getPreferredSize().height);
        }
        Box line = Box.createHorizontalBox();
        line.add(label);
        return line;
    }
}
