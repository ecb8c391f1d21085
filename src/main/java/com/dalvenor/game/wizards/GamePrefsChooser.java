/*
 * Shows a modal dialog whose radio buttons and check boxes start from a GamePrefs object and are
 * copied back into it only when Okay is pressed. Clicking a look-and-feel radio button switches
 * the global Swing look and feel at once, and Cancel restores the one recorded in GamePrefs before
 * closing. Each task-line check box gates two indented sub-options: updateControls enables the
 * name and distance boxes only while their parent box is ticked. updateControls runs once after
 * the dialog is built and again on every parent click. The constructor only builds the dialog, so
 * the caller must make it visible.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.general.swing.UniformLabelGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class GamePrefsChooser extends JDialog {

    private ButtonGroup lookAndFeelGroup;
    private JRadioButton metalLookAndFeel;
    private JRadioButton systemLookAndFeel;
    private JCheckBox showHexNumbers;
    private JCheckBox showTileLabels;
    private JCheckBox showRotatedImages;
    private JCheckBox showColorTaskLines;
    private JCheckBox showColorTaskLineName;
    private JCheckBox showColorTaskLineDist;
    private JCheckBox showGrayTaskLines;
    private JCheckBox showGrayTaskLineName;
    private JCheckBox showGrayTaskLineDist;
    private JCheckBox showWizardGuides;
    private JCheckBox showDieRolls;
    private JCheckBox showMoveCalculation;

    private JButton cancelButton;
    private JButton okayButton;

    /**
     * The object being edited; only updateGamePrefs changes it, so Cancel leaves it untouched.
     */
    private GamePrefs gamePrefs;

    public GamePrefsChooser(GamePrefs prefs) {
        gamePrefs = prefs;
        initComponents();
    }

    /**
     * Builds a bold 18-point heading row; the 1000 by 20 maximum size keeps the label from growing
     * taller in the vertical box, and the trailing glue pushes it to the left edge.
     */
    static Box getTitleLine(String title) {
        Box line = Box.createHorizontalBox();

        JLabel label = new JLabel(title);
        label.setFont(new Font("dialog", Font.BOLD, 18));
        label.setMaximumSize(new Dimension(1000, 20));
        line.add(label);
        line.add(Box.createHorizontalGlue());

        return line;
    }

    private void initComponents() {
        // Because the dialog is modal, setVisible(true) blocks the caller until close hides it.
        setModal(true);
        setTitle("Wizards Game Options");
        setSize(400, 400);
        getContentPane().setLayout(new BorderLayout());
        // Centering with a null parent uses the size set just above, so setSize must come first.
        setLocationRelativeTo(null);


        // Every option line, labelled or not, is made from this single group.
        UniformLabelGroup group = new UniformLabelGroup();


        Box mainBox = Box.createVerticalBox();
        mainBox.add(getTitleLine("Map Display"));

        lookAndFeelGroup = new ButtonGroup();
        Box line = group.createLabelLine("Look and Feel");
        // Each control starts from the current GamePrefs value; the ButtonGroup below makes
        // selecting one radio button clear the other.
        metalLookAndFeel = new JRadioButton("Metal", gamePrefs.isMetalLookAndFeel());
        metalLookAndFeel.addActionListener(new ActionListener() {

            // This changes the global UIManager look and feel as soon as the button is clicked,
            // before Okay or Cancel; Cancel puts it back. Only this dialog's component tree is
            // refreshed here.
            public void actionPerformed(ActionEvent ev) {
                try {
                    UIManager.setLookAndFeel(
                            UIManager.getCrossPlatformLookAndFeelClassName());
                    SwingUtilities.updateComponentTreeUI(GamePrefsChooser.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
        lookAndFeelGroup.add(metalLookAndFeel);
        line.add(metalLookAndFeel);
        line.add(Box.createHorizontalGlue());
        systemLookAndFeel = new JRadioButton("System", gamePrefs.isSystemLookAndFeel());
        systemLookAndFeel.addActionListener(new ActionListener() {

            // Works like the Metal listener but switches to the platform's own look and feel.
            public void actionPerformed(ActionEvent ev) {
                try {
                    UIManager.setLookAndFeel(
                            UIManager.getSystemLookAndFeelClassName());
                    SwingUtilities.updateComponentTreeUI(GamePrefsChooser.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
        lookAndFeelGroup.add(systemLookAndFeel);
        line.add(systemLookAndFeel);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show Hex Numbers");
        showHexNumbers = new JCheckBox("", gamePrefs.getShowHexNumbers());
        line.add(showHexNumbers);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show Tile Names");
        showTileLabels = new JCheckBox("", gamePrefs.getShowTileLabels());
        line.add(showTileLabels);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show Rotated Images");
        showRotatedImages = new JCheckBox("", gamePrefs.getShowRotatedImages());
        line.add(showRotatedImages);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show Color Task Lines");
        showColorTaskLines = new JCheckBox("(markers to pick up)", gamePrefs.getShowColorTaskLines());
        // Ticking or clearing the parent box re-runs updateControls, so its two sub-options follow
        // it at once.
        showColorTaskLines.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                updateControls();
            }
        });
        line.add(showColorTaskLines);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLine();
        // The 20-pixel strut indents the sub-option under its parent line.
        line.add(Box.createHorizontalStrut(20));
        showColorTaskLineName = new JCheckBox("Show Name", gamePrefs.getShowColorTaskLineName());
        line.add(showColorTaskLineName);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLine();
        line.add(Box.createHorizontalStrut(20));
        showColorTaskLineDist = new JCheckBox("Show Distance", gamePrefs.getShowColorTaskLineDist());
        line.add(showColorTaskLineDist);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show Gray Task Lines");
        showGrayTaskLines = new JCheckBox("(other markers)", gamePrefs.getShowGrayTaskLines());
        showGrayTaskLines.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                updateControls();
            }
        });
        line.add(showGrayTaskLines);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLine();
        line.add(Box.createHorizontalStrut(20));
        showGrayTaskLineName = new JCheckBox("Show Name", gamePrefs.getShowGrayTaskLineName());
        line.add(showGrayTaskLineName);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLine();
        line.add(Box.createHorizontalStrut(20));
        showGrayTaskLineDist = new JCheckBox("Show Distance", gamePrefs.getShowGrayTaskLineDist());
        line.add(showGrayTaskLineDist);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show Wizard Guides");
        showWizardGuides = new JCheckBox("", gamePrefs.getShowWizardGuides());
        line.add(showWizardGuides);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show Die Rolls");
        showDieRolls = new JCheckBox("", gamePrefs.getShowDieRolls());
        line.add(showDieRolls);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show Move Calculations");
        showMoveCalculation = new JCheckBox("", gamePrefs.getShowMoveCalculation());
        line.add(showMoveCalculation);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        // The glue takes the spare height, so the button row sits below it at the bottom of the
        // box.
        mainBox.add(Box.createVerticalGlue());

        line = Box.createHorizontalBox();
        line.add(Box.createHorizontalGlue());
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // A look and feel clicked in the dialog is put back to the one in the prefs.
                try {
                    UIManager.setLookAndFeel(gamePrefs.isMetalLookAndFeel()?UIManager.getCrossPlatformLookAndFeelClassName():UIManager.getSystemLookAndFeelClassName());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                close();
            }
        });
        line.add(cancelButton);
        line.add(Box.createHorizontalGlue());
        okayButton = new JButton("Okay");
        okayButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
                // validEntries always returns true, so Okay always writes the controls back and
                // closes.
                if (validEntries()) {
                    updateGamePrefs();
                    close();
                }
            }
        });
        // Pressing Enter in the dialog triggers Okay.
        getRootPane().setDefaultButton(okayButton);
        okayButton.grabFocus();
        line.add(okayButton);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        getContentPane().add(mainBox);

        // Runs once after all boxes exist, so the sub-options start enabled or disabled to match
        // the loaded parent values; the listeners only cover later clicks.
        updateControls();
    }

    private boolean validEntries() {
        return true;
    }

    private void updateGamePrefs() {
        // setMetalLookAndFeel also sets the system flag to the opposite, so the system radio
        // button needs no call of its own. Okay does not touch UIManager, because a click on a
        // radio button has already applied that look and feel.
        gamePrefs.setMetalLookAndFeel(metalLookAndFeel.isSelected());
        gamePrefs.setShowHexNumbers(showHexNumbers.isSelected());
        gamePrefs.setShowTileLabels(showTileLabels.isSelected());
        gamePrefs.setShowRotatedImages(showRotatedImages.isSelected());
        gamePrefs.setShowColorTaskLines(showColorTaskLines.isSelected());
        // Sub-option values are copied even while disabled, so a ticked name box under a cleared
        // parent is kept for when the parent is ticked again.
        gamePrefs.setShowColorTaskLineName(showColorTaskLineName.isSelected());
        gamePrefs.setShowColorTaskLineDist(showColorTaskLineDist.isSelected());
        gamePrefs.setShowGrayTaskLines(showGrayTaskLines.isSelected());
        gamePrefs.setShowGrayTaskLineName(showGrayTaskLineName.isSelected());
        gamePrefs.setShowGrayTaskLineDist(showGrayTaskLineDist.isSelected());
        gamePrefs.setShowWizardGuides(showWizardGuides.isSelected());
        gamePrefs.setShowDieRolls(showDieRolls.isSelected());
        gamePrefs.setShowMoveCalculation(showMoveCalculation.isSelected());
        updateControls();
    }

    /**
     * Disabling a sub-option keeps its ticked state; only whether it can be clicked follows the
     * parent.
     */
    private void updateControls() {
        showColorTaskLineName.setEnabled(showColorTaskLines.isSelected());
        showColorTaskLineDist.setEnabled(showColorTaskLines.isSelected());

        showGrayTaskLineName.setEnabled(showGrayTaskLines.isSelected());
        showGrayTaskLineDist.setEnabled(showGrayTaskLines.isSelected());
    }

    private void close() {
        // Hiding first ends the modal wait in the caller, then dispose releases the window's
        // resources.
        setVisible(false);
        dispose();
    }
}
