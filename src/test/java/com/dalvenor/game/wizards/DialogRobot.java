package com.dalvenor.game.wizards;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper that answers the game's modal dialogs as a player would. Every dialog that opens
 * is recorded with its text. The next queued answer handles it; with none queued, its first
 * "OK", "Okay" or "Yes" button is pressed, or else its first button, as in a choice of options.
 */
public class DialogRobot implements Runnable {

    /** One answer to one dialog. */
    public interface Answer {
        void answer(Dialog dialog);
    }

    private final LinkedList answers = new LinkedList();
    private final ArrayList seen = new ArrayList();
    private final ArrayList opening = new ArrayList();
    private final ArrayList texts = new ArrayList();
    private volatile boolean running = true;
    private Thread thread;

    public static DialogRobot start() {
        DialogRobot robot = new DialogRobot();
        robot.thread = new Thread(robot,"DialogRobot");
        robot.thread.setDaemon(true);
        robot.thread.start();
        return robot;
    }

    /** Stops answering; returns once the robot has answered its last dialog. */
    public void stop() throws InterruptedException {
        running = false;
        thread.join();
    }

    public synchronized void queue(Answer answer) {
        answers.add(answer);
    }

    /** Queues a press of the button labelled text. */
    public void queuePress(final String text) {
        queue(new Answer() {
            public void answer(Dialog dialog) {
                press(dialog,text);
            }
        });
    }

    /** Queues typing text into the first text field, then pressing OK. */
    public void queueType(final String text) {
        queue(new Answer() {
            public void answer(Dialog dialog) {
                ((JTextField)find(dialog,JTextField.class)).setText(text);
                press(dialog,"OK");
            }
        });
    }

    /** The text of every dialog seen so far, one entry a dialog. */
    public synchronized ArrayList getTexts() {
        return new ArrayList(texts);
    }

    /** True once a dialog whose text contains part has been seen. */
    public synchronized boolean saw(String part) {
        for (int i=0;i<texts.size();i++) {
            if (((String)texts.get(i)).indexOf(part)>=0) return true;
        }
        return false;
    }

    public void run() {
        while (running) {
            try {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        Window[] windows = Window.getWindows();
                        for (int i=0;i<windows.length;i++) {
                            if (windows[i] instanceof Dialog && windows[i].isShowing()
                                    && ((Dialog)windows[i]).isModal() && !seen.contains(windows[i])) {
                                // A dialog is answered one poll after it shows, once it is ready
                                // to take the answer.
                                if (opening.remove(windows[i])) {
                                    handle((Dialog)windows[i]);
                                } else {
                                    opening.add(windows[i]);
                                }
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void handle(Dialog dialog) {
        seen.add(dialog);
        StringBuffer sb = new StringBuffer(String.valueOf(dialog.getTitle()));
        collectText(dialog,sb);
        Answer answer;
        synchronized (this) {
            texts.add(sb.toString());
            answer = answers.isEmpty() ? null : (Answer)answers.removeFirst();
        }
        if (answer!=null) {
            answer.answer(dialog);
        } else if (!press(dialog,"OK") && !press(dialog,"Okay") && !press(dialog,"Yes")) {
            ((AbstractButton)find(dialog,AbstractButton.class)).doClick();
        }
    }

    private static void collectText(Container c,StringBuffer sb) {
        if (c instanceof JOptionPane && ((JOptionPane)c).getMessage() instanceof String) {
            sb.append("|").append(((JOptionPane)c).getMessage());
        }
        if (c instanceof JLabel) sb.append("|").append(((JLabel)c).getText());
        if (c instanceof JTextComponent) sb.append("|").append(((JTextComponent)c).getText());
        Component[] children = c.getComponents();
        for (int i=0;i<children.length;i++) {
            if (children[i] instanceof Container) collectText((Container)children[i],sb);
        }
    }

    /** Presses the first showing button labelled text; false when there is none. */
    public static boolean press(Container c,String text) {
        AbstractButton button = findButton(c,text);
        if (button==null) return false;
        button.doClick();
        return true;
    }

    public static AbstractButton findButton(Container c,String text) {
        Component[] children = c.getComponents();
        for (int i=0;i<children.length;i++) {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton)children[i]).getText())
                    && children[i].isShowing()) {
                return (AbstractButton)children[i];
            }
            if (children[i] instanceof Container) {
                AbstractButton found = findButton((Container)children[i],text);
                if (found!=null) return found;
            }
        }
        return null;
    }

    /** The first component of the given class inside c, or null. */
    public static Component find(Container c,Class type) {
        Component[] children = c.getComponents();
        for (int i=0;i<children.length;i++) {
            if (type.isInstance(children[i])) return children[i];
            if (children[i] instanceof Container) {
                Component found = find((Container)children[i],type);
                if (found!=null) return found;
            }
        }
        return null;
    }
}
