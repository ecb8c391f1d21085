/*
 * Shows a card's HTML text in a modal dialog placed over the player's main frame. Links the player
 * activates in the text go to the card's own handler. The Okay button, which is also the default
 * button for Enter, hides and disposes the dialog.
 */
package com.dalvenor.game.wizards;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows a card's text in a modal dialog, so the player reads it before anything on it happens.
 * Clicked links are handed to the card.
 */
public class CardViewer {

    public static void showCard(Player player,final Card card) {
        MainFrame frame = player.getController().getMainFrame();
        // The dialog is modal, so setVisible(true) at the end blocks until it is closed, and the
        // caller goes on only after the player has dismissed the card.
        final JDialog dialog = new JDialog(frame,card.getTitle(),true);
        dialog.setSize(450,400);
        dialog.setLocationRelativeTo(frame);
        dialog.getContentPane().setLayout(new BorderLayout());

        JEditorPane pane = new JEditorPane("text/html",card.getHtmlText());
        pane.setEditable(false);
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent ev) {
                // Only ACTIVATED events reach the card; the ENTERED and EXITED events that
                // hovering produces are dropped.
                if (ev.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
                    card.handleHyperlinkEvent(ev);
                }
            }
        });
        dialog.getContentPane().add(new JScrollPane(pane),BorderLayout.CENTER);

        Box box = Box.createHorizontalBox();
        // Glue on both sides centres the single button.
        box.add(Box.createHorizontalGlue());
        JButton okayButton = new JButton("Okay");
        okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        box.add(okayButton);
        box.add(Box.createHorizontalGlue());
        dialog.getContentPane().add(box,BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okayButton);

        dialog.setVisible(true);
    }
}
