package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.game.objects.GameObject;
import com.dalvenor.general.io.PreferenceManager;
import com.dalvenor.general.swing.UniformLabelGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog that sets up a new game: the length of a fortnight, how many tasks thwart evil,
 * how the map is made, the optional rules, and what evil does at the end of each fortnight. The
 * dialog itself holds the setup, and the GameController reads it for the whole game. It is built
 * in full by the constructor, because a saved game or the start-up check fill it without ever
 * showing it.
 */
public class GameSetupChooser extends JDialog {
    private static final String CLASS_HEADER = "GameSetupChooser.";

    private static final String FORTNIGHT_DAYS = CLASS_HEADER+"fortnightDays";
    private static final String TASKS_TO_THWART = CLASS_HEADER+"tasksToThwart";
    private static final String TILES_REMOVED = CLASS_HEADER+"tilesRemoved";
    private static final String CONTINENT_PERCENT = CLASS_HEADER+"continentPercent";
    private static final String MAP_MODE = CLASS_HEADER+"mapMode";
    private static final String GENERATE_GAME_LOG = CLASS_HEADER+"generateGameLog";
    private static final String START_ON_LAUNCH = CLASS_HEADER+"startOnLaunch";
    // One key per fortnight row, numbered from 1, e.g. "GameSetupChooser.evilEvent1".
    private static final String EVIL_EVENT = CLASS_HEADER+"evilEvent";

    private static final String MAP_AUTO = "auto";
    private static final String MAP_MANUAL = "manual";
    private static final String MAP_LOAD = "load";

    // Removing tiles takes them from the optional COMMON, ELVEN and sorceror tiles, so the limit
    // is kept well below what the data holds.
    private static final int MAX_TILES_REMOVED = 2;

    // One row per fortnight. The last row also holds for every later fortnight.
    private static final EvilEvent[] DEFAULT_EVIL_EVENTS = {
        new EvilEvent(1,1,false),
        new EvilEvent(1,1,false),
        new EvilEvent(2,1,true),
        new EvilEvent(2,2,true),
    };

    private JSpinner fortnightDays;
    private JSpinner tasksToThwart;
    private JSpinner tilesRemoved;
    private JSlider continentPercent;

    private ButtonGroup mapModeGroup;
    private JRadioButton autoBuildMap;
    private JRadioButton manualBuildMap;
    private JRadioButton loadMap;
    private JButton chooseMapButton;
    private JLabel mapFileLabel;

    private JSpinner[] evilDemons;
    private JSpinner[] evilTiles;
    private JCheckBox[] evilTeleport;

    private JCheckBox generateGameLog;
    private JCheckBox startOnLaunch;

    private GameOptionPane gameOptionPane;

    private JButton cancelButton;
    private JButton okayButton;

    private MainFrame mainFrame;
    private GameData mapData = null;
    private String mapFileName = null;
    private boolean validEntry = false;

    public GameSetupChooser(MainFrame owner) {
        super(owner);
        mainFrame = owner;
        initComponents();
    }

    private JSpinner createSpinner(int value,int min,int max) {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(value,min,max,1));
        spinner.setMaximumSize(new Dimension(60, 24));
        return spinner;
    }

    private void initComponents() {
        setModal(true);
        setTitle("Wizards Game Setup");
        setSize(620, 660);
        getContentPane().setLayout(new BorderLayout());
        setLocationRelativeTo(null);

        UniformLabelGroup group = new UniformLabelGroup();

        ActionListener update = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                updateControls();
            }
        };

        Box mainBox = Box.createVerticalBox();
        mainBox.add(GamePrefsChooser.getTitleLine("Game"));

        Box line = group.createLabelLine("Days in a Fortnight");
        fortnightDays = createSpinner(14,1,28);
        line.add(fortnightDays);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Tasks to Thwart Evil");
        tasksToThwart = createSpinner(3,1,10);
        line.add(tasksToThwart);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Write Game Log");
        generateGameLog = new JCheckBox("(wizards_game.log)", false);
        line.add(generateGameLog);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Show at Start-up");
        startOnLaunch = new JCheckBox("", true);
        line.add(startOnLaunch);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        mainBox.add(GamePrefsChooser.getTitleLine("Map"));

        // The three ways of making the map share one group. With neither build button selected,
        // the GameController loads the map held in mapData.
        mapModeGroup = new ButtonGroup();
        line = group.createLabelLine("Map");
        autoBuildMap = new JRadioButton("Auto Build", true);
        autoBuildMap.addActionListener(update);
        mapModeGroup.add(autoBuildMap);
        line.add(autoBuildMap);
        manualBuildMap = new JRadioButton("Build by Hand", false);
        manualBuildMap.addActionListener(update);
        mapModeGroup.add(manualBuildMap);
        line.add(manualBuildMap);
        loadMap = new JRadioButton("Load Map", false);
        loadMap.addActionListener(update);
        mapModeGroup.add(loadMap);
        line.add(loadMap);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLine();
        line.add(Box.createRigidArea(new Dimension(20, 0)));
        chooseMapButton = new JButton("Choose Map...");
        chooseMapButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                chooseMap();
            }
        });
        line.add(chooseMapButton);
        line.add(Box.createRigidArea(new Dimension(10, 0)));
        mapFileLabel = new JLabel();
        line.add(mapFileLabel);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Tiles Removed");
        tilesRemoved = createSpinner(0,0,MAX_TILES_REMOVED);
        line.add(tilesRemoved);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        line = group.createLabelLine("Auto Build Land");
        continentPercent = GameMapBuilder.createContinentSlider();
        line.add(continentPercent);
        mainBox.add(line);

        mainBox.add(GamePrefsChooser.getTitleLine("Evil at the End of a Fortnight"));

        int rows = DEFAULT_EVIL_EVENTS.length;
        evilDemons = new JSpinner[rows];
        evilTiles = new JSpinner[rows];
        evilTeleport = new JCheckBox[rows];
        for (int n=0;n<rows;n++) {
            line = group.createLabelLine(getFortnightName(n));
            line.add(new JLabel("Demons "));
            evilDemons[n] = createSpinner(DEFAULT_EVIL_EVENTS[n].getDemons(),0,5);
            line.add(evilDemons[n]);
            line.add(Box.createRigidArea(new Dimension(10, 0)));
            line.add(new JLabel("Tiles Fall "));
            evilTiles[n] = createSpinner(DEFAULT_EVIL_EVENTS[n].getTilesFlipped(),0,5);
            line.add(evilTiles[n]);
            line.add(Box.createRigidArea(new Dimension(10, 0)));
            evilTeleport[n] = new JCheckBox("Players Transported", DEFAULT_EVIL_EVENTS[n].getTeleport());
            line.add(evilTeleport[n]);
            line.add(Box.createHorizontalGlue());
            mainBox.add(line);
        }

        mainBox.add(GamePrefsChooser.getTitleLine("Rules"));
        gameOptionPane = new GameOptionPane();
        mainBox.add(gameOptionPane);

        mainBox.add(Box.createVerticalGlue());

        line = Box.createHorizontalBox();
        line.add(Box.createHorizontalGlue());
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                validEntry = false;
                close();
            }
        });
        line.add(cancelButton);
        line.add(Box.createHorizontalGlue());
        okayButton = new JButton("Okay");
        okayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // The dialog stays open until the entries can start a game. The only entry that
                // can be wrong is Load Map with no map chosen.
                if (validEntries()) {
                    validEntry = true;
                    close();
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        });
        // Enter in the dialog triggers Okay.
        getRootPane().setDefaultButton(okayButton);
        line.add(okayButton);
        line.add(Box.createHorizontalGlue());
        mainBox.add(line);

        getContentPane().add(mainBox);

        updateControls();
    }

    /**
     * "Fortnight 1" and so on; the last row is "Fortnight 4+" because it also holds for every
     * later fortnight.
     */
    private String getFortnightName(int row) {
        String name = "Fortnight "+(row+1);
        if (row==DEFAULT_EVIL_EVENTS.length-1) {
            name = name+"+";
        }
        return name;
    }

    /**
     * A cancelled file query leaves any map loaded before. A chosen file selects Load Map.
     */
    private void chooseMap() {
        File file = mainFrame.queryMapFile();
        if (file != null) {
            GameData data = new GameData();
            data.zipFromFile(file);
            mapData = data;
            mapFileName = file.getName();
            loadMap.setSelected(true);
        }
        updateControls();
    }

    private boolean validEntries() {
        return !loadMap.isSelected() || mapData != null;
    }

    /**
     * Tiles are removed only from a map that is built, and the land slider is used only by the
     * auto build.
     */
    private void updateControls() {
        tilesRemoved.setEnabled(!loadMap.isSelected());
        continentPercent.setEnabled(autoBuildMap.isSelected());
        mapFileLabel.setText(mapFileName==null ? "No map loaded" : mapFileName);
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    private int getSpinnerValue(JSpinner spinner) {
        return ((Integer)spinner.getValue()).intValue();
    }

    private String getMapMode() {
        if (autoBuildMap.isSelected()) {
            return MAP_AUTO;
        } else if (manualBuildMap.isSelected()) {
            return MAP_MANUAL;
        }
        return MAP_LOAD;
    }

    /**
     * An unknown mode is taken as auto build.
     */
    private void setMapMode(String mode) {
        if (MAP_LOAD.equals(mode)) {
            loadMap.setSelected(true);
        } else if (MAP_MANUAL.equals(mode)) {
            manualBuildMap.setSelected(true);
        } else {
            autoBuildMap.setSelected(true);
        }
    }

    private EvilEvent getRowEvent(int row) {
        return new EvilEvent(getSpinnerValue(evilDemons[row]),getSpinnerValue(evilTiles[row]),evilTeleport[row].isSelected());
    }

    private void setRowEvent(int row,EvilEvent ee) {
        evilDemons[row].setValue(new Integer(ee.getDemons()));
        evilTiles[row].setValue(new Integer(ee.getTilesFlipped()));
        evilTeleport[row].setSelected(ee.getTeleport());
    }

    /**
     * FORTNIGHT_DAYS is the marker that capturePrefs ran before, because capturePrefs always
     * writes it. Without it every setting keeps its default. The map file is not kept, so a
     * stored Load Map asks for the file again.
     */
    public void usePrefs(PreferenceManager prefMan) {
        if (prefMan.get(FORTNIGHT_DAYS) != null) {
            fortnightDays.setValue(new Integer(prefMan.getInt(FORTNIGHT_DAYS)));
            tasksToThwart.setValue(new Integer(prefMan.getInt(TASKS_TO_THWART)));
            tilesRemoved.setValue(new Integer(prefMan.getInt(TILES_REMOVED)));
            continentPercent.setValue(prefMan.getInt(CONTINENT_PERCENT));
            setMapMode(prefMan.get(MAP_MODE));
            generateGameLog.setSelected(prefMan.getBoolean(GENERATE_GAME_LOG));
            startOnLaunch.setSelected(prefMan.getBoolean(START_ON_LAUNCH));
            for (int n=0;n<evilDemons.length;n++) {
                String key = prefMan.get(EVIL_EVENT+(n+1));
                if (key != null) {
                    setRowEvent(n,EvilEvent.createEvilEventByKey(key));
                }
            }
            gameOptionPane.usePrefs(prefMan);
            updateControls();
        }
    }

    public void capturePrefs(PreferenceManager prefMan) {
        // The rule keys share the prefix, so the clear removes old rules as well.
        prefMan.clearStartsWith(CLASS_HEADER);
        // This key is the marker that usePrefs checks.
        prefMan.set(FORTNIGHT_DAYS,String.valueOf(getFortnightDays()));
        prefMan.set(TASKS_TO_THWART,String.valueOf(getTasksToThwart()));
        prefMan.set(TILES_REMOVED,String.valueOf(getTilesRemoved()));
        prefMan.set(CONTINENT_PERCENT,String.valueOf(getContinentPercent()));
        prefMan.set(MAP_MODE,getMapMode());
        prefMan.set(GENERATE_GAME_LOG,getGenerateGameLog());
        prefMan.set(START_ON_LAUNCH,getStartOnLaunch());
        for (int n=0;n<evilDemons.length;n++) {
            prefMan.set(EVIL_EVENT+(n+1),getRowEvent(n).getKey());
        }
        gameOptionPane.capturePrefs(prefMan);
    }

    /**
     * Saved with a game under the name "GameSetup". The loaded map itself is not saved, because
     * the game saves its own map.
     */
    public void captureState(GameObject go) {
        go.setName("GameSetup");
        go.setThisAttribute(FORTNIGHT_DAYS,getFortnightDays());
        go.setThisAttribute(TASKS_TO_THWART,getTasksToThwart());
        go.setThisAttribute(TILES_REMOVED,getTilesRemoved());
        go.setThisAttribute(CONTINENT_PERCENT,getContinentPercent());
        go.setThisAttribute(MAP_MODE,getMapMode());
        go.setThisAttributeBoolean(GENERATE_GAME_LOG,getGenerateGameLog());
        for (int n=0;n<evilDemons.length;n++) {
            go.setThisAttribute(EVIL_EVENT+(n+1),getRowEvent(n).getKey());
        }
        gameOptionPane.captureState(go);
    }

    public void restoreState(GameObject go) {
        fortnightDays.setValue(new Integer(go.getThisInt(FORTNIGHT_DAYS)));
        tasksToThwart.setValue(new Integer(go.getThisInt(TASKS_TO_THWART)));
        tilesRemoved.setValue(new Integer(go.getThisInt(TILES_REMOVED)));
        continentPercent.setValue(go.getThisInt(CONTINENT_PERCENT));
        setMapMode(go.getThisAttribute(MAP_MODE));
        generateGameLog.setSelected(go.hasThisAttribute(GENERATE_GAME_LOG));
        for (int n=0;n<evilDemons.length;n++) {
            String key = go.getThisAttribute(EVIL_EVENT+(n+1));
            if (key != null) {
                setRowEvent(n,EvilEvent.createEvilEventByKey(key));
            }
        }
        gameOptionPane.restoreState(go);
        updateControls();
    }

    /**
     * True only after Okay was pressed with entries that can start a game.
     */
    public boolean validEntry() {
        return validEntry;
    }

    public boolean getStartOnLaunch() {
        return startOnLaunch.isSelected();
    }
    public int getFortnightDays() {
        return getSpinnerValue(fortnightDays);
    }
    public int getTasksToThwart() {
        return getSpinnerValue(tasksToThwart);
    }
    public int getTilesRemoved() {
        return getSpinnerValue(tilesRemoved);
    }
    public int getContinentPercent() {
        return continentPercent.getValue();
    }
    public boolean getAutoBuildMap() {
        return autoBuildMap.isSelected();
    }
    public boolean getManualBuildMap() {
        return manualBuildMap.isSelected();
    }

    /**
     * The map chosen with Load Map, or null when none was loaded in this dialog.
     */
    public GameData getMapData() {
        return mapData;
    }
    public boolean getGenerateGameLog() {
        return generateGameLog.isSelected();
    }
    public GameOptionPane getGameOptionPane() {
        return gameOptionPane;
    }

    /**
     * The event for a finished fortnight, counted from 1. A fortnight past the last row gets the
     * last row. Null when that row does nothing, so no attack is shown.
     */
    public EvilEvent getEvilEvent(int fortnight) {
        int row = fortnight-1;
        if (row >= evilDemons.length) {
            row = evilDemons.length-1;
        }
        EvilEvent ee = getRowEvent(row);
        return ee.isEmpty() ? null : ee;
    }

    /**
     * One line per setting, written at the top of the game log.
     */
    public String[] getSetupDetailStrings() {
        ArrayList list = new ArrayList();
        list.add("Days in a Fortnight: "+getFortnightDays());
        list.add("Tasks to Thwart Evil: "+getTasksToThwart());
        if (getAutoBuildMap()) {
            list.add("Map: Auto Build");
        } else if (getManualBuildMap()) {
            list.add("Map: Build by Hand");
        } else {
            list.add("Map: Loaded");
        }
        list.add("Tiles Removed: "+getTilesRemoved());
        list.add("Continent Percent: "+getContinentPercent());
        String[] rules = gameOptionPane.getDetailStrings();
        for (int n=0;n<rules.length;n++) {
            list.add(rules[n]);
        }
        for (int n=0;n<evilDemons.length;n++) {
            list.add(getFortnightName(n)+" Evil: "+getRowEvent(n));
        }
        return (String[])list.toArray(new String[list.size()]);
    }
}
