/*
 * Holds the game's display options and two directory paths, reading them from and writing them to
 * a PreferenceManager under keys that all begin with "GamePrefs.". usePrefs copies stored values
 * over the field defaults only when a stored value exists for the hex-numbers key. capturePrefs
 * clears the class's keys and then writes every field back. Both call synchronizeDirectories, so a
 * directory set on one side fills the other, and both leave the two look-and-feel flags opposite,
 * as the look-and-feel setters also do. Other code reads and changes the fields through the
 * getters and setters between those two calls.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.general.io.PreferenceManager;

public class GamePrefs {
    /**
     * Prefix shared by every key below; capturePrefs passes it to clearStartsWith before writing,
     * so a key added to this class must start with it to be cleared with the rest.
     */
    private static final String CLASS_HEADER = "GamePrefs.";

    private static final String SAVE_LOAD_DIRECTORY = CLASS_HEADER+"saveLoadDirectory";
    private static final String MAP_DIRECTORY = CLASS_HEADER+"mapDirectory";

    private static final String METAL_LOOK_AND_FEEL = CLASS_HEADER+"metalLookAndFeel";
    private static final String SYSTEM_LOOK_AND_FEEL = CLASS_HEADER+"systemLookAndFeel";
    private static final String SHOW_HEX_NUMBERS = CLASS_HEADER+"showHexNumbers";
    private static final String SHOW_TILE_LABELS = CLASS_HEADER+"showTileLabels";
    private static final String SHOW_ROTATED_IMAGES = CLASS_HEADER+"showRotatedImages";
    private static final String SHOW_COLOR_TASK_LINES = CLASS_HEADER+"showColorTaskLines";
    private static final String SHOW_COLOR_TASK_LINE_NAME = CLASS_HEADER+"showColorTaskLineName";
    private static final String SHOW_COLOR_TASK_LINE_DIST = CLASS_HEADER+"showColorTaskLineDist";
    private static final String SHOW_GRAY_TASK_LINES = CLASS_HEADER+"showGrayTaskLines";
    private static final String SHOW_GRAY_TASK_LINE_NAME = CLASS_HEADER+"showGrayTaskLineName";
    private static final String SHOW_GRAY_TASK_LINE_DIST = CLASS_HEADER+"showGrayTaskLineDist";
    private static final String SHOW_WIZARD_GUIDES = CLASS_HEADER+"showWizardGuides";
    private static final String SHOW_DIE_ROLLS = CLASS_HEADER+"showDieRolls";
    private static final String SHOW_MOVE_CALCULATION = CLASS_HEADER+"showMoveCalculation";


    /**
     * Both directories start null; capturePrefs skips writing a null directory, and
     * synchronizeDirectories fills one from the other when only one is set.
     */
    private String saveLoadDirectory=null;
    private String mapDirectory = null;

    /**
     * Defaults used until usePrefs finds stored values; metal and system start opposite, and the
     * setters and usePrefs keep them that way.
     */
    private boolean metalLookAndFeel = true;
    private boolean systemLookAndFeel = false;
    private boolean showHexNumbers = true;
    private boolean showTileLabels = true;
    private boolean showRotatedImages = false;
    private boolean showColorTaskLines = true;
    private boolean showColorTaskLineName = false;
    private boolean showColorTaskLineDist = true;
    private boolean showGrayTaskLines = true;
    private boolean showGrayTaskLineName = false;
    private boolean showGrayTaskLineDist = false;
    private boolean showWizardGuides = false;
    private boolean showDieRolls = true;
    private boolean showMoveCalculation = false;

    /**
     * Copies whichever directory is set into the one that is null. With saveLoadDirectory "/games"
     * and mapDirectory null, both end as "/games"; when both are null or both are set, nothing
     * changes.
     */
    private void synchronizeDirectories() {
        if ( mapDirectory == null && saveLoadDirectory != null ) {
            mapDirectory = saveLoadDirectory;
        }
        if ( saveLoadDirectory == null && mapDirectory != null) {
            saveLoadDirectory = mapDirectory;
        }
    }

    public void usePrefs( PreferenceManager prefMan ) {
        // The hex-numbers key acts as the marker that prefs were captured before: if get returns
        // null for it, no field is read and every default above stays as it is.
        if ( prefMan.get(SHOW_HEX_NUMBERS) != null ) {
            saveLoadDirectory = prefMan.get(SAVE_LOAD_DIRECTORY);
            mapDirectory = prefMan.get(MAP_DIRECTORY);
            // Runs after both reads, so a stored value for only one directory also sets the other.
            synchronizeDirectories();
            metalLookAndFeel = prefMan.getBoolean(METAL_LOOK_AND_FEEL);
            systemLookAndFeel = prefMan.getBoolean(SYSTEM_LOOK_AND_FEEL);
            // Stored flags that agree are made opposite, with the system flag winning: both false
            // gives metal true and system false, and both true gives metal false and system true.
            // Afterwards exactly one flag is true.
            if ( metalLookAndFeel == systemLookAndFeel ) {
                metalLookAndFeel = !systemLookAndFeel;
            }
            showHexNumbers = prefMan.getBoolean(SHOW_HEX_NUMBERS);
            showTileLabels = prefMan.getBoolean(SHOW_TILE_LABELS);
            showRotatedImages = prefMan.getBoolean(SHOW_ROTATED_IMAGES);
            showColorTaskLines = prefMan.getBoolean(SHOW_COLOR_TASK_LINES);
            showColorTaskLineName = prefMan.getBoolean(SHOW_COLOR_TASK_LINE_NAME);
            showColorTaskLineDist = prefMan.getBoolean(SHOW_COLOR_TASK_LINE_DIST);
            showGrayTaskLines = prefMan.getBoolean(SHOW_GRAY_TASK_LINES);
            showGrayTaskLineName = prefMan.getBoolean(SHOW_GRAY_TASK_LINE_NAME);
            showGrayTaskLineDist = prefMan.getBoolean(SHOW_GRAY_TASK_LINE_DIST);
            showWizardGuides = prefMan.getBoolean(SHOW_WIZARD_GUIDES);
            showDieRolls = prefMan.getBoolean(SHOW_DIE_ROLLS);
            showMoveCalculation = prefMan.getBoolean(SHOW_MOVE_CALCULATION);
        }
    }

    public void capturePrefs( PreferenceManager prefMan ) {
        // The class's old keys are cleared first, so a directory that is still null after
        // synchronizing leaves no earlier value behind.
        prefMan.clearStartsWith(CLASS_HEADER);
        // Synchronizing before writing means a directory set through only one setter is saved
        // under both keys.
        synchronizeDirectories();
        if ( saveLoadDirectory != null ) {
            prefMan.set(SAVE_LOAD_DIRECTORY,saveLoadDirectory);
        }
        if ( mapDirectory != null ) {
            prefMan.set(MAP_DIRECTORY,mapDirectory);
        }
        // Each boolean is written even when it equals its default, and writing SHOW_HEX_NUMBERS
        // here is what lets the next usePrefs call read stored values at all.
        prefMan.set(METAL_LOOK_AND_FEEL,metalLookAndFeel);
        prefMan.set(SYSTEM_LOOK_AND_FEEL,systemLookAndFeel);
        prefMan.set(SHOW_HEX_NUMBERS,showHexNumbers);
        prefMan.set(SHOW_TILE_LABELS,showTileLabels);
        prefMan.set(SHOW_ROTATED_IMAGES,showRotatedImages);
        prefMan.set(SHOW_COLOR_TASK_LINES,showColorTaskLines);
        prefMan.set(SHOW_COLOR_TASK_LINE_NAME,showColorTaskLineName);
        prefMan.set(SHOW_COLOR_TASK_LINE_DIST,showColorTaskLineDist);
        prefMan.set(SHOW_GRAY_TASK_LINES,showGrayTaskLines);
        prefMan.set(SHOW_GRAY_TASK_LINE_NAME,showGrayTaskLineName);
        prefMan.set(SHOW_GRAY_TASK_LINE_DIST,showGrayTaskLineDist);
        prefMan.set(SHOW_WIZARD_GUIDES,showWizardGuides);
        prefMan.set(SHOW_DIE_ROLLS,showDieRolls);
        prefMan.set(SHOW_MOVE_CALCULATION,showMoveCalculation);
    }

    /**
     * These setters only change the field; nothing reaches the PreferenceManager until
     * capturePrefs is called.
     */
    public void setShowHexNumbers(boolean val) {
        this.showHexNumbers = val;
    }
    public void setShowTileLabels(boolean val) {
        this.showTileLabels = val;
    }
    public void setShowColorTaskLines(boolean val) {
        this.showColorTaskLines = val;
    }
    public void setShowColorTaskLineName(boolean val) {
        this.showColorTaskLineName = val;
    }
    public void setShowColorTaskLineDist(boolean val) {
        this.showColorTaskLineDist = val;
    }
    public void setShowGrayTaskLines(boolean val) {
        this.showGrayTaskLines = val;
    }
    public void setShowGrayTaskLineName(boolean val) {
        this.showGrayTaskLineName = val;
    }
    public void setShowGrayTaskLineDist(boolean val) {
        this.showGrayTaskLineDist = val;
    }
    public void setShowWizardGuides(boolean val) {
        this.showWizardGuides = val;
    }
    public void setShowDieRolls(boolean val) {
        this.showDieRolls = val;
    }
    public void setShowMoveCalculation(boolean val) {
        this.showMoveCalculation = val;
    }

    public boolean getShowHexNumbers() {
        return showHexNumbers;
    }
    public boolean getShowTileLabels() {
        return showTileLabels;
    }
    public boolean getShowColorTaskLines() {
        return showColorTaskLines;
    }
    public boolean getShowColorTaskLineName() {
        return showColorTaskLineName;
    }
    public boolean getShowColorTaskLineDist() {
        return showColorTaskLineDist;
    }
    public boolean getShowGrayTaskLines() {
        return showGrayTaskLines;
    }
    public boolean getShowGrayTaskLineName() {
        return showGrayTaskLineName;
    }
    public boolean getShowGrayTaskLineDist() {
        return showGrayTaskLineDist;
    }
    public boolean getShowWizardGuides() {
        return showWizardGuides;
    }
    public boolean getShowDieRolls() {
        return showDieRolls;
    }
    public boolean getShowMoveCalculation() {
        return showMoveCalculation;
    }

    public boolean isMetalLookAndFeel() {
        return metalLookAndFeel;
    }

    /**
     * Setting either look-and-feel flag also sets the other to the opposite, so
     * setMetalLookAndFeel(false) leaves systemLookAndFeel true.
     */
    public void setMetalLookAndFeel(boolean metalLookAndFeel) {
        this.metalLookAndFeel = metalLookAndFeel;
        this.systemLookAndFeel = !metalLookAndFeel;
    }

    public boolean isSystemLookAndFeel() {
        return systemLookAndFeel;
    }

    public void setSystemLookAndFeel(boolean systemLookAndFeel) {
        this.systemLookAndFeel = systemLookAndFeel;
        this.metalLookAndFeel = !systemLookAndFeel;

    }

    public String getSaveLoadDirectory() {
        return saveLoadDirectory;
    }

    /**
     * Unlike usePrefs and capturePrefs, this does not copy the value into mapDirectory; that copy
     * happens at the next of those calls if mapDirectory is still null.
     */
    public void setSaveLoadDirectory(String saveLoadDirectory) {
        this.saveLoadDirectory = saveLoadDirectory;
    }

    public String getMapDirectory() {
        return mapDirectory;
    }

    public void setMapDirectory(String mapDirectory) {
        this.mapDirectory = mapDirectory;
    }

    public boolean getShowRotatedImages() {
        return showRotatedImages;
    }

    public void setShowRotatedImages(boolean showRotatedImages) {
        this.showRotatedImages = showRotatedImages;
    }

}
