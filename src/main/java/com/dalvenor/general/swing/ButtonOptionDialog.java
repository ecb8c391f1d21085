package com.dalvenor.general.swing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal dialog that asks the user to pick one of several objects, with one button for each.
 * The buttons are labelled with the objects' toString.  Clicking one closes the dialog, and
 * getSelectedObject returns that object.  If the dialog is closed any other way, getSelectedObject
 * returns null.
 */
public class ButtonOptionDialog extends JDialog {
    private Object selectedObject = null;
    private Box buttonBox;

    public ButtonOptionDialog(Frame owner,Icon icon,String message,String title) {
        super(owner,title,true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(10,10));
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        panel.add(new JLabel(icon),BorderLayout.WEST);
        panel.add(new JLabel(message),BorderLayout.CENTER);
        buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        panel.add(buttonBox,BorderLayout.SOUTH);
        getContentPane().add(panel);
    }

    /**
     * Adds a button for each object in the collection.
     */
    public void addSelectionObjects(Collection objects) {
        Iterator i = objects.iterator();
        while (i.hasNext()) {
            final Object object = i.next();
            JButton button = new JButton(String.valueOf(object));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    selectedObject = object;
                    dispose();
                }
            });
            buttonBox.add(button);
            buttonBox.add(Box.createHorizontalStrut(5));
        }
        buttonBox.add(Box.createHorizontalGlue());
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * @return the object whose button was clicked, or null if none was
     */
    public Object getSelectedObject() {
        return selectedObject;
    }
}
