/*
 * Runs one game: it loads the card and map data, builds the decks and the info panel, sets up the
 * hex map, handles keyboard and mouse input, and drives the cycle of turns, days and fortnights.
 * The constructor loads the data and cards. buildMap must then set up the map, and mapDone
 * finishes it by adding the mouse listener, the dragon, the key bindings and the first player.
 * startNextPlayerTurn moves activePlayerIndex and calls nextDay once per full round; at each
 * fortnight's end either a banked thwart is spent or performEvil flips tiles and places demons.
 * Winning, losing or endGame sets map and currentPlayer to null, which later steps check before
 * going on, and captureState/restoreState keep the controller, deck and gem state as named objects
 * in a GameData.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.objects.GamePool;
import com.dalvenor.game.wizards.animal.EvilSpirit;
import com.dalvenor.game.wizards.animal.Horse;
import com.dalvenor.game.wizards.animal.Hound;
import com.dalvenor.game.wizards.animal.Unicorn;
import com.dalvenor.game.wizards.animal.WingedHorse;
import com.dalvenor.game.wizards.encounter.HamdrelEncounter;
import com.dalvenor.game.wizards.encounter.RandomEncounter;
import com.dalvenor.game.wizards.encounter.StarCrestEncounter;
import com.dalvenor.game.wizards.encounter.TeleportTrapEncounter;
import com.dalvenor.game.wizards.encounter.TrapEncounter;
import com.dalvenor.game.wizards.guild.DruidsGuild;
import com.dalvenor.game.wizards.guild.SorcerorsGuild;
import com.dalvenor.game.wizards.guild.WizardsGuild;
import com.dalvenor.game.wizards.spell.DragonTaming;
import com.dalvenor.general.swing.ComponentTools;
import com.dalvenor.general.swing.IconCounter;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.swing.RangeMarker;
import com.dalvenor.general.swing.UniformLabelGroup;
import com.dalvenor.general.util.RandomNumber;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.MoveRule;
import com.dalvenor.hexmap.Token;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

/**
 * Collector class for major elements of the game
 */
public class GameController {

    /**
     * Used only by getAttentionFrame for the large label shown while data and cards load.
     */
    private static final Font BIG_FONT = new Font("Ariel",Font.BOLD,22);

    /**
     * Frame that owns the game view; the controller asks it to show player panels, refresh the
     * status line, add the first player and close the game.
     */
    protected MainFrame mainFrame;
    /**
     * Replaced by initMap and set to null by endGame; performEvil, nextDay and
     * centerOnCurrentPlayer check for null to detect that the game has ended part way through a
     * step.
     */
    protected GameMap map=null;
    protected JPanel infoPanel;
    /**
     * Created in mapDone only while still null, so a dragon supplied earlier through setDragon is
     * kept rather than replaced.
     */
    protected Dragon dragon=null;
    protected GameSetupChooser gameSetup;
    /**
     * Filled by loadData and read by initCards to build the decks and by map.setup whenever the
     * map is rebuilt, so it must be loaded before either runs.
     */
    protected GameData gameData=null;
    /**
     * Only stored and returned here, through getSaveFile and setSaveFile.
     */
    protected File saveFile = null;

    // game thread
    public static final int TURN_START=0;
    /**
     * These values are compared with the current player's getCurrentAction() in the key bindings:
     * rolling is allowed only at TURN_START, and moving or ending the turn only during DOING_MOVE.
     */
    public static final int DOING_MOVE=1;
    public static final int DOING_ENCOUNTER=2;
    public static final int SELECT_TASK_MARKER=3;
    /**
     * Opened with FileOutputStream, so a relative name is resolved against the process's working
     * directory and each new game with logging on overwrites the previous log.
     */
    private static final String WIZARDS_GAME_LOG = "wizards_game.log";

    // stats
    protected boolean timeProgresses = true;
    /**
     * Returned by isRandomEvents for other classes to read. Like timeProgresses just above, which
     * nextDay checks before advancing the day marker, it starts true and is switched in this class
     * only by cheat codes.
     */
    protected boolean randomEvents = true;

    // player select panel
    protected static final String[] playerImageName = {"players/blue","players/green","players/orange","players/purple","players/pink","players/yellow"};
    /**
     * Parallel to playerImageName: the same index picks a player's token image and color, so both
     * arrays must stay the same length and in the same order.
     */
    protected static final Color[] playerColor = {
        new Color(11,122,168),
        new Color(90,139,1),
        new Color(219,69,0),
        new Color(115,42,91),
        new Color(224,16,84),
        new Color(255,219,0),
    };
    /**
     * One flag per color index, true while a player holds that color; reset sizes it from
     * playerImageName, createNewPlayer sets it, removePlayer clears it, and captureState saves it
     * as a Y/N list.
     */
    protected boolean[] picked;
    /**
     * The next five fields are the state of the new-player dialog, shared between createNewPlayer
     * and the action listener it attaches to each color button.
     */
    private JOptionPane playerPickPane=null;
    private Collection colorButtons;
    /**
     * Maps each button icon's toString() back to its image name, because the button listener can
     * only recover the icon from the clicked button.
     */
    private Hashtable iconNameHash;
    /**
     * Set by the color button listener; createNewPlayer clicks the first button before showing the
     * dialog, so this holds a name by the time OK is pressed.
     */
    private String selectedIconName;
    private JTextField playerNameField;

    // player stats
    protected ArrayList players;
    /**
     * Index into players of whoever has the turn; incrementPlayer wraps it to 0 at the end of the
     * list and removePlayer shifts it when an earlier player leaves.
     */
    protected int activePlayerIndex;
    /**
     * Cached players.get(activePlayerIndex), refreshed by incrementPlayer; it is null when no
     * players remain or after endGame.
     */
    protected Player currentPlayer=null;

    /**
     * Days elapsed over the whole game, counted by incrementDayMarker; dividing by the fortnight
     * length gives the fortnight number, e.g. 30 days with 14-day fortnights gives 2.
     */
    protected int totalDays=0;
    /**
     * Both are created in buildInfoPanel: dayMarker spans 1 to the fortnight length, and
     * taskMarker spans 0 to one less than the tasks needed to thwart evil.
     */
    protected RangeMarker dayMarker,taskMarker;
    /**
     * Number of banked thwarts; incrementTaskCompleteCount adds one, and nextDay spends one at a
     * fortnight's end instead of running performEvil.
     */
    protected int thwart=0;
    protected IconCounter thwartCounter;

    // object counts
    protected int tasksComplete = 0;
    /**
     * Built from the card data in initCards. captureState saves the task, wizard and event decks;
     * gemDeck itself is not saved, only which gem each wizard holds, by the gem's unique key.
     */
    protected Deck taskDeck,wizardDeck,eventDeck,gemDeck;
    /**
     * Names of the wizard cards that are real wizards, in deck order, collected while the wizard
     * deck is built.
     */
    protected Collection wizardNames;

    // debug logging
    protected PrintStream gameLog = null;

    /**
     * The order matters: the map object exists before loading but is set up later by buildMap; the
     * log is opened before loading so the setup lines head it; and buildInfoPanel runs after the
     * setup is known because the marker ranges come from it.
     */
    public GameController(MainFrame mainFrame,GameSetupChooser gameSetup) {
        this.mainFrame = mainFrame;
        this.gameSetup = gameSetup;

        players = new ArrayList();
        activePlayerIndex = 0;

        initMap();

        // When opening the log fails, gameLog stays null and every later addToLog call writes
        // nothing, so the game carries on without a log.
        if (gameSetup.getGenerateGameLog()) {
            try {
                gameLog = new PrintStream( new FileOutputStream( WIZARDS_GAME_LOG ) );
            }
            catch (Exception ioe) {
                gameLog = null;
            }
            // The setup details are written without indent, between two separator lines, ahead of
            // any per-turn entries.
            String[] s = gameSetup.getSetupDetailStrings();
            addToLog("========== GAME SETUP ============",false);
            for (int i=0;i<s.length;i++) {
                addToLog(s[i],false);
            }
            addToLog("==================================",false);
        }

        // usually need to load, may take a second, so display a window
        JWindow attnWindow = getAttentionFrame("Loading Data...");
        attnWindow.setVisible(true);
        loadData();
        attnWindow.setVisible(false);
        attnWindow.dispose();

        attnWindow = getAttentionFrame("Init Cards...");
        attnWindow.setVisible(true);
        initCards();
        attnWindow.setVisible(false);
        attnWindow.dispose();

        // Clears the color flags so that every color is free for the first player.
        reset();
        buildInfoPanel();
    }

    public MainFrame getMainFrame() {
        return mainFrame;
    }

    private static final String PICKED = "PICKED";
    private static final String ACTIVE_PLAYER_INDEX = "ACTIVE_PLAYER_INDEX";
    private static final String TOTAL_DAYS = "TOTAL_DAYS";
    private static final String THWART = "THWART";
    private static final String DAY_MARKER = "DAY_MARKER";
    private static final String TASK_MARKER = "TASK_MARKER";
    private static final String TASKS_COMPLETE = "TASKS_COMPLETE";
    private static final String GEM_ASSIGNMENTS = "GEM_ASSIGNMENTS";

    /**
     * Writes the map first, then one object named "GameController" holding the counters and
     * markers, then the setup, the three decks, and an object named GEM_ASSIGNMENTS. restoreState
     * finds these objects by name, not by position. The picked flags become a comma list, e.g.
     * [true,false,true,false,false,false] is stored as "Y,N,Y,N,N,N".
     */
    public void captureState(GameData data) {
        map.captureState(data,true);

        GameObject controllerObject = data.createNewObject();
        controllerObject.setName("GameController");

        StringBuffer pickedList = new StringBuffer();
        for (int i=0;i<picked.length;i++) {
            if (pickedList.length()>0) {
                pickedList.append(",");
            }
            pickedList.append(picked[i]?"Y":"N");
        }
        controllerObject.setThisAttribute(PICKED,pickedList.toString());
        controllerObject.setThisAttribute(ACTIVE_PLAYER_INDEX,activePlayerIndex);
        controllerObject.setThisAttribute(TOTAL_DAYS,totalDays);
        controllerObject.setThisAttribute(THWART,thwart);
        controllerObject.setThisAttribute(TASKS_COMPLETE,tasksComplete);
        controllerObject.setThisAttribute(DAY_MARKER,dayMarker.getValue());
        controllerObject.setThisAttribute(TASK_MARKER,taskMarker.getValue());

        // save the game setup
        gameSetup.captureState(data.createNewObject());

        // save decks
        taskDeck.captureState(data.createNewObject());
        wizardDeck.captureState(data.createNewObject());
        eventDeck.captureState(data.createNewObject());

        // wizard gems
        GameObject gemAssignments = data.createNewObject();
        gemAssignments.setName(GEM_ASSIGNMENTS);
        // Only cards that are real wizards carry a gem, so only those get an attribute, keyed by
        // wizard name, with the gem's unique key as the value.
        Iterator i = wizardDeck.getAllCards().iterator();
        while (i.hasNext()) {
            WizardCard card = (WizardCard)i.next();
            if (card.isWizard()) {
                String wizardName = card.getWizardName();
                String gemKey = card.getGem().getUniqueKey();
                gemAssignments.setThisAttribute(wizardName,gemKey);
            }
        }
    }

    /**
     * Needs gameData already loaded by the constructor, because the new map is set up from it with
     * no tiles removed before the saved map state is applied on top. reset clears picked before
     * the saved flags are read back into it.
     */
    public void restoreState(GameData data) {
        reset();
        initMap();
        map.setup(gameData,0);
        map.restoreState(data,true);

        // restore game state
        GameObject controllerObject = data.getGameObjectByName("GameController");
        String pickedList = controllerObject.getThisAttribute(PICKED);
        // The saved list must hold one token per color, since nextToken throws once the tokens run
        // out.
        StringTokenizer st = new StringTokenizer(pickedList,",");
        for (int i=0;i<picked.length;i++) {
            String token = st.nextToken();
            picked[i] = "Y".equals(token);
        }

        activePlayerIndex = controllerObject.getThisInt(ACTIVE_PLAYER_INDEX);
        totalDays = controllerObject.getThisInt(TOTAL_DAYS);
        thwart = controllerObject.getThisInt(THWART);
        // The counter display is set separately from the field so the icon count matches the
        // restored value.
        thwartCounter.setValue(thwart);
        tasksComplete = controllerObject.getThisInt(TASKS_COMPLETE);
        dayMarker.setValue(controllerObject.getThisInt(DAY_MARKER));
        // buildInfoPanel hides the day value for a new game; a restored game shows it straight
        // away.
        dayMarker.setHideValue(false);
        taskMarker.setValue(controllerObject.getThisInt(TASK_MARKER));

        // restore decks
        taskDeck.restoreState(data.getGameObjectByName(taskDeck.getSaveGOName()));
        wizardDeck.restoreState(data.getGameObjectByName(wizardDeck.getSaveGOName()));
        eventDeck.restoreState(data.getGameObjectByName(eventDeck.getSaveGOName()));

        // restore wizard gems
        GameObject gemAssignments = data.getGameObjectByName(GEM_ASSIGNMENTS);
        // Each wizard's gem is looked up in gemDeck by the saved unique key, so gemDeck must hold
        // the same gem cards that initCards built.
        Iterator i = wizardDeck.getAllCards().iterator();
        while (i.hasNext()) {
            WizardCard card = (WizardCard)i.next();
            if (card.isWizard()) {
                String wizardName = card.getWizardName();
                String gemKey = gemAssignments.getThisAttribute(wizardName);
                GemCard gemCard = (GemCard)gemDeck.fetchCardByUniqueKey(gemKey);
                card.setGem(gemCard);
            }
        }

        // Markers are joined to their tasks by now. A task left with none, such as an impossible
        // one, gets its text here.
        i = players.iterator();
        while (i.hasNext()) {
            ((Player)i.next()).updateTasksAfterLoad();
        }

        // fix up the current player
        currentPlayer = getPlayer(0);
        mainFrame.setPlayerPanel(getCurrentPlayer().getPlayerPanel());
        getCurrentPlayer().updateCurrentAction();
    }

    /**
     * Does nothing once endGame has cleared the map or current player.
     */
    public void centerOnCurrentPlayer() {
        if (getMap()!=null && getCurrentPlayer()!=null) {
            getMap().centerOnPosition(getCurrentPlayer().getPosition());
        }
    }

    /**
     * Passes the display preferences to the map, then redraws the current player's map guides and
     * wizard buttons so they reflect the new settings at once.
     */
    public void updatePrefs(GamePrefs prefs) {
        map.setShowNumbering(prefs.getShowHexNumbers());
        map.setShowLabels(prefs.getShowTileLabels());
        map.setShowRotatedHexes(prefs.getShowRotatedImages());
        map.setShowMoveCalculation(prefs.getShowMoveCalculation());
        if (getCurrentPlayer()!=null) {
            getCurrentPlayer().updateMapGuides();
            getCurrentPlayer().updateWizardButtons();
        }
    }

    public int getFortnightDays() {
        return gameSetup.getFortnightDays();
    }
    public int getTasksToThwart() {
        return gameSetup.getTasksToThwart();
    }
    /**
     * Reads one named on/off option from the setup's option pane.
     */
    public boolean getGameRule(String optionKey) {
        return gameSetup.getGameOptionPane().getOption(optionKey);
    }

    /**
     * Sized from playerImageName so that there is one flag per color; a new boolean array already
     * holds false, and the loop sets it again explicitly.
     */
    public void reset() {
        picked = new boolean[playerImageName.length];
        for (int i=0;i<picked.length;i++) {
            picked[i] = false;
        }
    }

    /**
     * Creates an empty map bound to this controller; map.setup is called later by buildMap or
     * restoreState, and nothing is placed until then.
     */
    public void initMap() {
        map = new GameMap(this);
        map.setContinentPercent(gameSetup.getContinentPercent());
    }

    /**
     * Exactly one of three paths runs. Auto build sets up the map with the configured tiles
     * removed and builds it at once; manual build sets it up the same way and opens the builder
     * dialog; otherwise a saved map is loaded with no tiles removed, restored from the setup's map
     * data, and auto built.
     */
    public void buildMap() {
        // decide what to do
        if (gameSetup.getAutoBuildMap()) {
            map.setup(gameData,gameSetup.getTilesRemoved());
            map.autoBuild();
        } else if (gameSetup.getManualBuildMap()) {
            map.setup(gameData,gameSetup.getTilesRemoved());
            GameMapBuilder builder = new GameMapBuilder(mainFrame,map);
            builder.setVisible(true);
        } else {    // Loading a Map
            map.setup(gameData,0);
            map.restoreState(gameSetup.getMapData(),false);
            map.autoBuild();
        }
    }

    /**
     * Called once the map is finished. A press on a hex the map reports as selected moves the
     * current player there, after clearing jumpingOutOfBoat, and presses elsewhere only take
     * focus.
     */
    public void mapDone() {
        map.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent ev) {
                map.requestFocus();
                HexMapPoint point = map.getHexMapPointForPoint(ev.getPoint());
                if (point!=null) {
                    if (map.isSelected(point)) {
                        // move the current player to the selected point
                        Player player = getCurrentPlayer();
                        if (player!=null) {
                            player.jumpingOutOfBoat = false;
                            player.movePlayerToPoint(point);
                        }
                    }
                }
            }
        });

        // place the dragon
        if (dragon==null) {
            // The first hex from this HexFinder query becomes the dragon's start.
            HexMapPoint pos = HexFinder.getChosenHexPositions(map,"RANDOM MAGIC_VI_")[0];
            dragon = new Dragon(pos);
            map.addToken(dragon);
        }

        // set interface controls
        setupBindings();
        // The key bindings are installed before the first player is added, so the keys work from
        // that player's first turn.
        mainFrame.updateControls();

        // add first player
        mainFrame.addPlayer();
    }

    /**
     * Action names that link the ActionMap entries below to the key strokes registered in the
     * InputMap.
     */
    private static final String ACTION_ROLL_DICE = "roll_dice";
    private static final String ACTION_END_TURN = "end_turn";
    private static final String ACTION_MOVE_UP = "move_up";
    private static final String ACTION_MOVE_UP_RIGHT = "move_up_right";
    private static final String ACTION_MOVE_DOWN_RIGHT = "move_down_right";
    private static final String ACTION_MOVE_DOWN = "move_down";
    private static final String ACTION_MOVE_DOWN_LEFT = "move_down_left";
    private static final String ACTION_MOVE_UP_LEFT = "move_up_left";
    private static final String ACTION_CHEAT = "cheat";

    /**
     * Each action first takes back focus for the map, then checks the current player's phase, so a
     * key pressed at the wrong time does nothing. The six move actions pass direction numbers 0 to
     * 5, going clockwise from up: up, up-right, down-right, down, down-left, up-left.
     */
    public void setupBindings() {

        // Action
        ActionMap actionMap = map.getActionMap();
        actionMap.put(ACTION_ROLL_DICE,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    if (currentPlayer.getCurrentAction()==TURN_START) {
                        currentPlayer.rollDice();
                    }
                }
            }
        });
        actionMap.put(ACTION_END_TURN,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    if (currentPlayer.getCurrentAction()==DOING_MOVE) {
                        currentPlayer.doEndTurn();
                    }
                }
            }
        });
        actionMap.put(ACTION_MOVE_UP,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    if (currentPlayer.getCurrentAction()==DOING_MOVE) {
                        currentPlayer.moveDirection(0);
                    }
                }
            }
        });
        actionMap.put(ACTION_MOVE_UP_RIGHT,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    if (currentPlayer.getCurrentAction()==DOING_MOVE) {
                        currentPlayer.moveDirection(1);
                    }
                }
            }
        });
        actionMap.put(ACTION_MOVE_DOWN_RIGHT,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    if (currentPlayer.getCurrentAction()==DOING_MOVE) {
                        currentPlayer.moveDirection(2);
                    }
                }
            }
        });
        actionMap.put(ACTION_MOVE_DOWN,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    if (currentPlayer.getCurrentAction()==DOING_MOVE) {
                        currentPlayer.moveDirection(3);
                    }
                }
            }
        });
        actionMap.put(ACTION_MOVE_DOWN_LEFT,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    if (currentPlayer.getCurrentAction()==DOING_MOVE) {
                        currentPlayer.moveDirection(4);
                    }
                }
            }
        });
        actionMap.put(ACTION_MOVE_UP_LEFT,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    if (currentPlayer.getCurrentAction()==DOING_MOVE) {
                        currentPlayer.moveDirection(5);
                    }
                }
            }
        });
        actionMap.put(ACTION_CHEAT,new AbstractAction() {
            public void actionPerformed(ActionEvent ev) {
                map.requestFocus();
                if (currentPlayer!=null) {
                    // A cancelled prompt returns null and is ignored; any other text is lowercased
                    // before it reaches cheat.
                    String cheatCode = JOptionPane.showInputDialog(mainFrame,"Code");
                    if (cheatCode!=null) {
                        GameController.this.cheat(cheatCode.toLowerCase());
                    }
                }
            }
        });

        // Input
        InputMap inputMap = map.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R,0),ACTION_ROLL_DICE);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),ACTION_END_TURN);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I,0),ACTION_MOVE_UP);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_O,0),ACTION_MOVE_UP_RIGHT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L,0),ACTION_MOVE_DOWN_RIGHT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_K,0),ACTION_MOVE_DOWN);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_J,0),ACTION_MOVE_DOWN_LEFT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U,0),ACTION_MOVE_UP_LEFT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,0),ACTION_CHEAT);
    }


    /** CHEAT **/
    private static final String CHEAT_HELP = "_help";

    /**
     * Cheat Codes go here
     */
    private void cheat(String cheatCode) {
        // The caller has already lowercased the code, and a single leading "c" is dropped here, so
        // "c_god" and "_god" act the same. Each recognized code except the help view is written to
        // the log before it takes effect, and anything unmatched shows "Unrecognized Code".
        if (cheatCode.startsWith("c")) {
            cheatCode = cheatCode.substring(1);
        }
    if (cheatCode.equals("_unicorn")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().setAnimal(new com.dalvenor.game.wizards.animal.Unicorn());
            // Move possibilities are marked again after each animal change, so the map shows moves
            // for the new animal.
            getCurrentPlayer().markMovePossibilities(true);
    } else if (cheatCode.equals("_trap_56")) {
            addToLog("*** CHEAT *** "+cheatCode);
            new TrapEncounter("random").affectPlayer(getCurrentPlayer(),5);
        } else if (cheatCode.equals("_mugged")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().loseMagicAndGems();
        } else if (cheatCode.equals("_dragon")) {
            addToLog("*** CHEAT *** "+cheatCode);
            // Moves the dragon onto the current player's hex and starts its encounter at once.
            Dragon dragon = getCurrentPlayer().getController().getDragon();
            dragon.setPosition(getCurrentPlayer().getPosition());
            dragon.getEncounter().encounterPlayer(getCurrentPlayer());
        } else if (cheatCode.equals("_test")) {
            addToLog("*** CHEAT *** "+cheatCode);
            String number = JOptionPane.showInputDialog(mainFrame,"number");
            if (number!=null) {
                try {
                    int num = Integer.valueOf(number);
                    // Finds every hex reachable from the player within the entered number of moves
                    // using EvilSpirit movement, and shows only those where no move is left over;
                    // input that is not a number is ignored.
                    Hashtable findHash = getCurrentPlayer().getFindHash(getCurrentPlayer().getPosition(),num,new EvilSpirit());
                    // collect the positions reached with no move left
                    ArrayList found = new ArrayList();
                    Iterator i = findHash.keySet().iterator();
                    while (i.hasNext()) {
                        HexMapPoint pos = (HexMapPoint)i.next();
                        MoveRule rule = (MoveRule)findHash.get(pos);
                        if (rule.getMoveLeft()==0.0f) {
                            found.add(pos);
                        }
                    }
                    HexMapPointChooser chooser = new HexMapPointChooser(null,getMap(),found);
                    chooser.setVisible(true);
                } catch (NumberFormatException nfe) {
                }
            }
        } else if (cheatCode.equals("_thwart")) {
            addToLog("*** CHEAT *** "+cheatCode);
            thwart++;
            thwartCounter.setValue(thwart);
        } else if (cheatCode.equals("_god")) {
            addToLog("*** CHEAT *** "+cheatCode);
            // guild level 4, unicorn for 9999, stop time, stop random
            getCurrentPlayer().joinGuild("Veldor",new WizardsGuild(new Wizard("Veldor",null)));
            getCurrentPlayer().setGuildLevel(4);
            com.dalvenor.game.wizards.animal.Unicorn unicorn = new com.dalvenor.game.wizards.animal.Unicorn();
            unicorn.setTurnsLeft(9999);
            getCurrentPlayer().setAnimal(unicorn);
            getCurrentPlayer().markMovePossibilities(true);
            timeProgresses = false;
            randomEvents = false;
        } else if (cheatCode.equals("_quick")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().joinGuild("Veldor",new WizardsGuild(new Wizard("Veldor",null)));
            getCurrentPlayer().setGuildLevel(1);
            getCurrentPlayer().setAnimal( new Unicorn() );
            getCurrentPlayer().markMovePossibilities(true);
            timeProgresses = false;
            randomEvents = false;
        } else if (cheatCode.equals("_points")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().addKnowledge(0,100);
            getCurrentPlayer().addPerception(0,100);
            getCurrentPlayer().addPower(0,100);
        } else if (cheatCode.equals("_hound")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().setAnimal( new Hound() );
            getCurrentPlayer().markMovePossibilities(true);
        } else if (cheatCode.equals("_horse")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().setAnimal( new Horse() );
            getCurrentPlayer().markMovePossibilities(true);
        } else if (cheatCode.equals("_winged_horse")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().setAnimal( new WingedHorse() );
            getCurrentPlayer().markMovePossibilities(true);
        } else if (cheatCode.equals("_boat")) {
            addToLog("*** CHEAT *** "+cheatCode);
            HexMapPoint pos = HexFinder.getChosenHexPosition(map,"ANY WATER");
            map.addToken(new Boat(pos));
        } else if (cheatCode.equals("_event")) {
            addToLog("*** CHEAT *** "+cheatCode);
            String number = JOptionPane.showInputDialog(mainFrame,"event card number");
            if (number!=null) {
                try {
                    int num = Integer.valueOf(number);
                    // Searches only cards still available in the event deck; a number with no
                    // matching card does nothing, and a match is removed from the deck with
                    // stealCard before it is handled.
                    Collection cards = eventDeck.getAvailableCards();
                    Iterator i = cards.iterator();
                    while (i.hasNext()) {
                        EventCard card = (EventCard)i.next();
                        if (card.getNumber()==num) {
                            eventDeck.stealCard(card);
                            RandomEncounter.handleEventCard(getCurrentPlayer(),card);
                            break;
                        }
                    }
                } catch (NumberFormatException nfe) {
                }
            }
        } else if (cheatCode.equals("_task")) {
            addToLog("*** CHEAT *** "+cheatCode);
            String number = JOptionPane.showInputDialog(mainFrame,"task card number");
            if (number!=null) {
                // Prompts for a number only when the player can take tasks; a false result from
                // the private assignTask means the card could not be set up and has been tossed.
                if (getCurrentPlayer().canGetTasks()) {
                    try {
                        int num = Integer.valueOf(number);
                        Collection cards = taskDeck.getAvailableCards();
                        Iterator i = cards.iterator();
                        while (i.hasNext()) {
                            TaskCard card = (TaskCard)i.next();
                            if (card.getNumber()==num) {
                                taskDeck.stealCard(card);
                                if (!assignTask(card,getCurrentPlayer(),false)) {
                                    JOptionPane.showMessageDialog(mainFrame,"this task cannot be setup, and is invalid.");
                                }
                                break;
                            }
                        }
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
        } else if (cheatCode.equals("_guild_wizard")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().joinGuild("Veldor",new WizardsGuild(new Wizard("Veldor",null)));
            getCurrentPlayer().setGuildLevel(1);
        } else if (cheatCode.equals("_guild_sorceror")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().joinGuild("Melekok",new SorcerorsGuild("Melekok"));
            getCurrentPlayer().setGuildLevel(1);
        } else if (cheatCode.equals("_guild_druid")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().joinGuild("Ruktal",new DruidsGuild());
            getCurrentPlayer().setGuildLevel(1);

        } else if (cheatCode.equals("_full_wizard")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().joinGuild("Veldor",new WizardsGuild(new Wizard("Veldor",null)));
            getCurrentPlayer().setGuildLevel(4);
        } else if (cheatCode.equals("_full_sorceror")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().joinGuild("melekok",new SorcerorsGuild("Melekok"));
            getCurrentPlayer().setGuildLevel(4);
        } else if (cheatCode.equals("_full_druid")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().joinGuild("ruktal",new DruidsGuild());
            getCurrentPlayer().setGuildLevel(4);

        } else if (cheatCode.equals("_time_off")) {
            addToLog("*** CHEAT *** "+cheatCode);
            timeProgresses = false;
            System.out.println("Time is OFF");
        } else if (cheatCode.equals("_time_on")) {
            addToLog("*** CHEAT *** "+cheatCode);
            timeProgresses = true;
            System.out.println("Time is ON");
        } else if (cheatCode.equals("_random_off")) {
            addToLog("*** CHEAT *** "+cheatCode);
            randomEvents = false;
            System.out.println("Random Events OFF");
        } else if (cheatCode.equals("_random_on")) {
            addToLog("*** CHEAT *** "+cheatCode);
            randomEvents = true;
            System.out.println("Random Events ON");
        } else if (cheatCode.equals("_guild_level")) {
            addToLog("*** CHEAT *** "+cheatCode);
            String number = JOptionPane.showInputDialog(mainFrame,"level");
            if (number!=null) {
                if (getCurrentPlayer().getGuild()!=null) {
                    try {
                        Integer num = Integer.valueOf(number);
                        int level = num.intValue();
                        // Only levels 1 to 4 are applied, and only when the player already belongs
                        // to a guild; other values are dropped without a message.
                        if (level>0 && level<5) {
                            getCurrentPlayer().setGuildLevel(num);
                        }
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
        } else if (cheatCode.equals("_flip")) {
            addToLog("*** CHEAT *** "+cheatCode);
            // flipTiles may end the game if the sacred circle falls, and twenty flips stop early
            // if that happens.
            flipTiles(1);
        } else if (cheatCode.equals("_flip_all")) {
            addToLog("*** CHEAT *** "+cheatCode);
            flipTiles(20);
        } else if (cheatCode.equals("_demon")) {
            addToLog("*** CHEAT *** "+cheatCode);
            // placeDemons places demons on every player's tile, not only the current player's.
            placeDemons(1);
        } else if (cheatCode.equals("_demons")) {
            addToLog("*** CHEAT *** "+cheatCode);
            placeDemons(20);
        } else if (cheatCode.equals("_gems")) {
            addToLog("*** CHEAT *** "+cheatCode);
            Collection c = wizardDeck.getAllCards();
            Iterator i = c.iterator();
            while (i.hasNext()) {
                WizardCard card = (WizardCard)i.next();
                // Every real wizard's gem goes into the player's gem table, except gems marked as
                // false-wizard gems.
                if (card.isWizard() && !card.getGem().isFalseWizard()) {
                    getCurrentPlayer().getGemTableModel().addGem(card.getWizardName(),card.getGem());
                }
            }
        } else if (cheatCode.equals("_wizard_enc")) {
            addToLog("*** CHEAT *** "+cheatCode);
            int tries = 0;
            // Draws until a real wizard appears, giving up after 102 draws (the check tries++<=100
            // first passes at 0 and last at 100) or when the deck is empty. If the encounter
            // leaves the card no longer a wizard, it goes back to the discards and the deck is
            // reshuffled.
            do {
                WizardCard card = (WizardCard)getCurrentPlayer().getController().getWizardDeck().drawCard();
                if (card==null) {
                    return;
                }
                if (card.isWizard()) {
                    card.encounterPlayer(getCurrentPlayer());
                    if (!card.isWizard()) {
                        getCurrentPlayer().getController().getWizardDeck().discard(card);
                        getCurrentPlayer().getController().getWizardDeck().shuffle();
                    }
                    return;
                }
            } while (tries++<=100);
        } else if (cheatCode.equals("_wizard")) {
            addToLog("*** CHEAT *** "+cheatCode);
            new HamdrelEncounter().affectPlayer(getCurrentPlayer(),6);
        } else if (cheatCode.equals("_hamdrel_low")) {
            addToLog("*** CHEAT *** "+cheatCode);
            new HamdrelEncounter().affectPlayer(getCurrentPlayer(),1);
        } else if (cheatCode.equals("_wizard_choice")) {
            addToLog("*** CHEAT *** "+cheatCode);
            new StarCrestEncounter().affectPlayer(getCurrentPlayer(),1);
        } else if (cheatCode.equals("_all_wizards")) {
            addToLog("*** CHEAT *** "+cheatCode);
            // identifyWizardPosition returns true while it reveals another wizard, so the empty
            // loop runs until none are left.
            while (new HamdrelEncounter().identifyWizardPosition(getCurrentPlayer())) {
                // keep looping until we cannot discover anymore
            }
        } else if (cheatCode.equals("_secret")) {
            addToLog("*** CHEAT *** "+cheatCode);
            new DragonTaming().successfulCast(getCurrentPlayer());
        } else if (cheatCode.equals("_turns")) {
            addToLog("*** CHEAT *** "+cheatCode);
            String number = JOptionPane.showInputDialog(mainFrame,"Number of turns to gain");
            if (number!=null) {
                try {
                    int num = Integer.valueOf(number);
                    getCurrentPlayer().addTurns(0,num);
                } catch (NumberFormatException nfe) {
                    // ignore invalid input
                }
            }
        } else if (cheatCode.equals("_demon_dazed")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().setDemonDazed(true);
        } else if (cheatCode.equals("_dragon_bound")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().setDragonBound(true);
        } else if (cheatCode.equals("_heal")) {
            addToLog("*** CHEAT *** "+cheatCode);
            getCurrentPlayer().heal();
        } else if (CHEAT_HELP.equals(cheatCode)) {
            // A fixed-size scroll pane with a monospaced font keeps the padded code column lined
            // up in the help view.
            StringBuffer sb = new StringBuffer();
            sb.append("_trap_56         - Activate the trap where you need a 5 or 6 to escape\n");
            sb.append("_mugged          - Gems and magic items are stolen\n");
            sb.append("_thwart          - Thwart evil\n");
            sb.append("_god             - Join the Wizard Guild at Level 4, aquire a unicorn for 9999 turns, stops time, and stops random events.\n");
            sb.append("_quick           - Join the Wizard Guild at Level 1 and acquire a unicorn\n");
            sb.append("_points          - Gain 100 points of each type\n");
            sb.append("_dragon          - Encounter the dragon\n");
            sb.append("_unicorn         - Immediately acquire a unicorn\n");
            sb.append("_winged_horse    - Immediately acquire a winged horse\n");
            sb.append("_horse           - Immediately acquire a horse\n");
            sb.append("_hound           - Immediately acquire a hound\n");
            sb.append("_boat            - Creates a boat anywhere on the board\n");
            sb.append("_event           - Encounter an event card of your choice (by #)\n");
            sb.append("_task            - Encounter a task card of your choice (by #)\n");
            sb.append("_guild_wizard    - Join the Wizard Guild at Level 1\n");
            sb.append("_guild_sorceror  - Join the Sorceror Guild at Level 1\n");
            sb.append("_guild_druid     - Join the Druid Guild at Level 1\n");
            sb.append("_full_wizard     - Join the Wizard Guild at Level 4\n");
            sb.append("_full_sorceror   - Join the Sorceror Guild at Level 4\n");
            sb.append("_full_druid      - Join the Druid Guild at Level 4\n");
            sb.append("_time_off        - Stop the progress of time\n");
            sb.append("_time_on         - Start the progress of time\n");
            sb.append("_random_off      - Turns off all random encounters\n");
            sb.append("_random_on       - Reactivates random encounters\n");
            sb.append("_guild_level     - Choose which level you are, from 1-4.  Must already have joined a guild.\n");
            sb.append("_flip            - Flips a random tile\n");
            sb.append("_flip_all        - Flips all the tiles\n");
            sb.append("_demon           - Adds a random demon to your tile\n");
            sb.append("_demons          - Adds 20 random demons to your tile\n");
            sb.append("_gems            - Acquire all gems\n");
            sb.append("_wizard_enc      - Encounter a Wizard\n");
            sb.append("_wizard          - Discover a Wizard location\n");
            sb.append("_hamdrel_low     - Receive the result of rolling a one on Hamdrel's Encounter\n");
            sb.append("_wizard_choice   - Receive the result of rolling a one on Star Crest\n");
            sb.append("_all_wizards     - Discover the location of all Wizards\n");
            sb.append("_secret          - Learn the location of a secret Wizard\n");
            sb.append("_turns           - Gain (or lose if negative) turns\n");
            sb.append("_demon_dazed     - Immediately become Demon Dazed\n");
            sb.append("_dragon_bound    - Immediately become Dragon Bound\n");
            sb.append("_heal            - Immediately healed of all afflictions\n");
            sb.append(CHEAT_HELP+"            - This view\n");
            JTextArea area = new JTextArea(sb.toString());
            area.setFont(new Font("monospaced",Font.PLAIN,12));
            area.setLineWrap(false);
            area.setEditable(false);
            JScrollPane pane = new JScrollPane(area);
            ComponentTools.lockComponentSize(pane,new Dimension(640,600));
            JOptionPane.showMessageDialog(mainFrame,pane);
        } else {
            JOptionPane.showMessageDialog(mainFrame,"Unrecognized Code");
        }
    }

    public boolean isRandomEvents() {
        return randomEvents;
    }

    public GameMap getMap() {
        return map;
    }

    /**
     * Builds two rows: the day row, whose marker runs from 1 to the fortnight length and starts at
     * its last day with the number hidden, and the thwart row, whose marker has one slot per task
     * needed plus an icon counter for banked thwarts.
     */
    private void buildInfoPanel() {
        UniformLabelGroup group = new UniformLabelGroup();
        infoPanel = new JPanel(new GridLayout(2,1));
        // day
        Box box = group.createLabelLine("Day");
        dayMarker = new RangeMarker(new Color(190,190,255),new Font("Ariel",Font.BOLD,10),20,1,getFortnightDays());
        dayMarker.setValue(getFortnightDays());
        dayMarker.setHideValue(true);
        box.add(dayMarker);
        box.add(Box.createHorizontalGlue());
        infoPanel.add(box);

        // tasks
        box = group.createLabelLine("Thwart");
        // With 3 tasks to thwart, this range is 0 to 2; incrementTaskCompleteCount counts a thwart
        // each time advancing leaves it at 0.
        taskMarker = new RangeMarker(new Color(255,190,190),new Font("Ariel",Font.BOLD,10),20,0,getTasksToThwart()-1);
        box.add(taskMarker);
        box.add(Box.createHorizontalStrut(10));
        thwartCounter = new IconCounter(ImageCache.getIcon("thwart"));
        box.add(thwartCounter);
        box.add(Box.createHorizontalGlue());
        infoPanel.add(box);
    }

    public JPanel getInfoPanel() {
        return infoPanel;
    }

    public Dragon getDragon() {
        return dragon;
    }

    public void setDragon(Dragon val) {
        dragon = val;
    }

    /**
     * Builds an undecorated 200x100 window centered on the screen with a raised border; the caller
     * shows it and must dispose of it.
     */
    private JWindow getAttentionFrame(String val) {
        JWindow window = new JWindow();
        window.getContentPane().setLayout(new BorderLayout());
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        JLabel loading = new JLabel(val);
        loading.setFont(BIG_FONT);
        loading.setForeground(Color.black);
        box.add(loading);
        box.add(Box.createHorizontalGlue());
        window.getContentPane().add(box,BorderLayout.CENTER);
        window.setSize( 200, 100 );
        window.getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
        window.setLocationRelativeTo(null);
        return window;
    }

    /**
     * Kicks off the data loader
     */
    public void loadData() {
        // Replaces any loaded data with a fresh GameData read from the data file.
        gameData = new GameData();
        gameData.loadFromPath("data/wizards.xml");
    }

    /**
     * Sorts the loaded objects by kind into the task, wizard, event and gem decks, printing each
     * deck's size to standard output. WizardCard.reset and GemCard.reset run before the cards of
     * that kind are built, and assignGems runs last because it needs both the wizard and gem
     * decks.
     */
    public void initCards() {
        GamePool pool = new GamePool(gameData.getGameObjects());

        Collection taskCardObjects = pool.extract("taskcard");
        taskDeck = new Deck("Tasks");
        Iterator i = taskCardObjects.iterator();
        while (i.hasNext()) {
            GameObject card = (GameObject)i.next();
            taskDeck.addCard(new TaskCard(card));
        }
        System.out.println( taskDeck.size()+" task cards");

        wizardNames = new ArrayList();
        Collection wizardCardObjects = pool.extract("wizardcard");
        wizardDeck = new Deck("Wizards");
        WizardCard.reset();
        i = wizardCardObjects.iterator();
        while (i.hasNext()) {
            GameObject card = (GameObject)i.next();
            WizardCard wCard = new WizardCard(card);
            // Only real wizard cards add a name, so wizardNames can be shorter than the wizard
            // deck, as the printed count shows.
            if (wCard.isWizard()) {
                wizardNames.add(wCard.getWizardName());
            }
            wizardDeck.addCard(wCard);
        }
        System.out.println( wizardDeck.size()+" wizard cards ("+wizardNames.size()+" wizards)");

        Collection eventCardObjects = pool.extract("eventcard");
        eventDeck = new Deck("Events");
        i = eventCardObjects.iterator();
        while (i.hasNext()) {
            GameObject card = (GameObject)i.next();
            eventDeck.addCard(new EventCard(card));
        }
        System.out.println( eventDeck.size()+" event cards");

        Collection gemCardObjects = pool.extract("gemcard");
        gemDeck = new Deck("Gems");
        GemCard.reset();
        i = gemCardObjects.iterator();
        while (i.hasNext()) {
            GameObject card = (GameObject)i.next();
            gemDeck.addCard(new GemCard(card));
        }
        System.out.println( gemDeck.size()+" gem cards");

        assignGems();

    }

    public Deck getTaskDeck() {
        return taskDeck;
    }
    public Deck getWizardDeck() {
        return wizardDeck;
    }
    public Deck getEventDeck() {
        return eventDeck;
    }
    public Deck getGemDeck() {
        return gemDeck;
    }
    public Collection getWizardNames() {
        return wizardNames;
    }

    /**
     * Each real wizard card, in deck order, takes the next gem drawn from gemDeck; cards that are
     * not wizards get none.
     */
    public void assignGems() {
        Iterator i = wizardDeck.getAllCards().iterator();
        while (i.hasNext()) {
            WizardCard card = (WizardCard)i.next();
            if (card.isWizard()) {
                GemCard gem = (GemCard)gemDeck.drawCard();
                card.setGem(gem);
            }
        }
    }

    /**
     * Looks for the wizard on the board first and only moves it there. Otherwise it takes the
     * matching card out of the wizard deck, places the wizard at pos and adds its token to the
     * map. A name found in neither place throws IllegalArgumentException.
     */
    public Wizard summonWizardByName(String name,HexMapPoint pos) {
        Collection boardWizards = getMap().getWizards(null);
        Iterator i = boardWizards.iterator();
        while (i.hasNext()) {
            Wizard wizard = (Wizard)i.next();
            if (name.equals(wizard.getName())) {
                // ...move him to this position
                wizard.setPosition(pos);
                return wizard;
            }
        }
        Iterator i1 = wizardDeck.getAllCards().iterator();
        while (i1.hasNext()) {
            WizardCard card = (WizardCard)i1.next();
            if (card.isWizard()) {
                Wizard wizard = card.getWizard();
                if (name.equals(wizard.getName())) {
                    wizardDeck.stealCard(card);
                    wizard.setPosition(pos);
                    getMap().addToken(wizard);
                    return wizard;
                }
            }
        }
        throw new IllegalArgumentException("Invalid Wizard Name");
    }

    /**
     * Draws task cards until one can be set up for the player.
     */
    public void assignTask(Player player,boolean mandatory) {
        // A player who cannot take tasks gets nothing and no message; one who can take tasks but
        // not fulfil them is told why.
        if (player.canGetTasks()) {
            if (player.canFullfillTasks()) {
                // find a task card that can actually be setup given the
                // current game board
                TaskCard task;
                // Keeps drawing until a card is set up or the deck returns null; cards that cannot
                // be set up are tossed by the private assignTask, so the same card is not drawn
                // again.
                do {
                    task = (TaskCard)taskDeck.drawCard();
                } while (task!=null && !assignTask(task,player,mandatory));
            } else {
                player.displayMessage("An event card prevents you from receiving a task at this time.");
            }
        }
    }

    /**
     * Returns false only when the card cannot be set up on the current map, after tossing it. A
     * card whose markers cannot all be placed is still given to the player as an impossible task,
     * and that also returns true.
     */
    private boolean assignTask(TaskCard task,Player player,boolean mandatory) {

        if (task.canBeSetup(getMap())) {
            // find another marker for this player
            if (task.setupMarkers(player,getMap())) {
                task.setMandatory(mandatory);
                player.addTask(task);
                // When a marker for the new task is already on the player's hex, it is encountered
                // at once; the search stops at the first marker whose encounter returns true, and
                // the result is true either way.
                Collection tokens = getMap().getTokens(player.getPosition());
                Iterator i = tokens.iterator();
                while (i.hasNext()) {
                    Token token = (Token)i.next();
                    if (token instanceof TaskMarker) {
                        TaskMarker marker = (TaskMarker)token;
                        if (task.canPickUp(marker)) {
                            if (marker.encounterPlayer(player)) {
                                // automatically pick up
                                return true;
                            }
                        }
                    }
                }
                return true;
            } else {
                // no other markers available, make it impossible
                task.makeImpossible(this);
                player.addTask(task);
                return true;
            }
        } else {
            System.out.println(task+" could not be setup with the current map.");
            taskDeck.toss(task);
            return false;
        }
    }

    /**
     * Searches every card the wizard deck knows, wherever the wizard now is, and throws
     * IllegalArgumentException when no real wizard has that name.
     */
    public Wizard findWizardByName(String name) {
        Collection wizardCards = wizardDeck.getAllCards();
        Iterator i = wizardCards.iterator();
        while (i.hasNext()) {
            WizardCard card = (WizardCard)i.next();
            if (card.isWizard()) {
                Wizard wizard = card.getWizard();
                if (wizard.getName().equals(name)) {
                    return wizard;
                }
            }
        }
        throw new IllegalArgumentException("Invalid wizard name: "+name);
    }

    /** Tries to get a wizard card from the stack.  If it is a wizard
     * this wizard is returned with a possition of 'pos', otherwise null.
     * False wizards are held by the wizard, or put back if no wizard card is discoverd
     */
    public Wizard findWizard(HexMapPoint pos) {
        // Example: drawing two false-wizard cards and then a wizard places the wizard at pos and
        // hands it those two cards. If the deck runs out first, every drawn card is discarded back
        // and the deck reshuffled before null is returned.
        ArrayList cardsToHold = new ArrayList();
        WizardCard card;
        while ((card = (WizardCard)wizardDeck.drawCard())!=null) {
            if (card.isWizard()) {
                Wizard wizard = card.getWizard();
                wizard.setPosition(pos);
                wizard.holdWizardCards(cardsToHold);
                return wizard;
            } else {
                cardsToHold.add(card);
            }
        }
        wizardDeck.discard(cardsToHold);
        wizardDeck.shuffle();
        return null;
    }
    /** Returns a wizard to the wizard deck
     */
    public void returnWizard(Wizard wizard) {
        // Only the cards go back; the caller removes the wizard's token from the map, as flipTiles
        // does before calling this.
        wizardDeck.discard(wizard.returnWizardCards());
        wizardDeck.shuffle();
    }

    public int getNumberOfPlayers() {
        return players.size();
    }

    /** removePlayer removes a given player for whatever reason
     */
    public void removePlayer(Player player) {
        // Frees this player's color for a new player. The players behind the removed one move up
        // a place, and the index moves back with them, so the turn stays with the current player,
        // or passes on if that is the one removed. If the list is now empty, currentPlayer becomes
        // null.
        for (int i=0;i<playerImageName.length;i++) {
            if (playerImageName[i].equals(player.getIconName())) {
                picked[i] = false;
                break;
            }
        }
        map.removeToken(player);
        // Example with players A, B, C and B active at index 1: removing A gives 0, then -1, then
        // incrementPlayer moves to 0, which is B; removing B gives 0, then incrementPlayer moves
        // to 1, which is C. The cycled result is ignored here, so no day passes.
        int index = players.indexOf(player);
        players.remove(player);
        if (index<activePlayerIndex) activePlayerIndex--;
        if (players.size()>0) activePlayerIndex--;
        incrementPlayer();
    }

    /**
     * createNewPlayer creates a new player using a dialog
     * Note: a player with a NON-NULL return means control was OK
     * (null is returned if there was an error or cancel)
     */
    public Player createNewPlayer() {
        // check to make sure we haven't maxed out on players
        ArrayList availableIconNames = new ArrayList();
        // A color is offered only while its picked flag is false, so at most six players can exist
        // at once.
        for (int i=0;i<picked.length;i++) {
            if (!picked[i]) {
                availableIconNames.add(playerImageName[i]);
            }
        }

        if (availableIconNames.size()>0) {
            iconNameHash = new Hashtable();
            colorButtons = new ArrayList();
            JPanel queryPanel = new JPanel( new GridLayout(3,1));
            Box colorChoices = Box.createHorizontalBox();
            Iterator i = availableIconNames.iterator();
            while (i.hasNext()) {
                String iconName = (String)i.next();
                final Icon icon = ImageCache.getIcon(iconName,40);
                iconNameHash.put(icon.toString(),iconName);
                JToggleButton button = new JToggleButton(icon);
                button.setFocusable(false);
                ComponentTools.lockComponentSize(button,60,120);
                // Acts like a radio group: every button is cleared, the clicked one is selected,
                // its image name is recorded, the dialog icon is set to that image, and focus goes
                // to the name field.
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        Iterator n = colorButtons.iterator();
                        while (n.hasNext()) {
                            JToggleButton aButton = (JToggleButton)n.next();
                            aButton.setSelected(false);
                        }
                        JToggleButton thisButton = (JToggleButton)ev.getSource();
                        thisButton.setSelected(true);
                        selectedIconName = (String)iconNameHash.get(thisButton.getIcon().toString());
                        playerPickPane.setIcon(ImageCache.getIcon(selectedIconName));
                        playerNameField.requestFocus();
                    }
                });
                colorButtons.add(button);
                colorChoices.add(button);
            }
            colorChoices.add(Box.createHorizontalGlue());
            queryPanel.add(colorChoices);

            Box line = (new UniformLabelGroup()).createLabelLine("Player Name");
            playerNameField = new JTextField();
            ComponentTools.lockComponentSize(playerNameField,200,25);
            line.add(playerNameField);
            queryPanel.add(line);

            playerPickPane = new JOptionPane(queryPanel,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
            // force the first button to visible
            JToggleButton firstButton = (JToggleButton)colorButtons.iterator().next();
            // Clicking the first available color presets selectedIconName and the dialog icon
            // before the dialog opens.
            firstButton.doClick();
            JDialog dialog = playerPickPane.createDialog(mainFrame,"New Player");
            dialog.setVisible(true);
            // closing the dialog leaves no Integer value
            Object value = playerPickPane.getValue();
            int ret = value instanceof Integer ? ((Integer)value).intValue() : JOptionPane.CLOSED_OPTION;
            // An empty name, a cancel or a closed dialog returns null without marking any color as
            // picked.
            if (ret==JOptionPane.OK_OPTION) {
                String name = playerNameField.getText();
                if (name!=null && name.length()>0) {

                    // determine an index from the Icon
                    int characterIndex = -1;
                    // The chosen image name is turned back into its index so that the picked flag
                    // and the player's color come from the same slot.
                    for (int i1=0;i1<playerImageName.length;i1++) {
                        if (selectedIconName.equals(playerImageName[i1])) {
                            characterIndex = i1;
                            break;
                        }
                    }

                    if (characterIndex>=0) {
                        picked[characterIndex] = true;

                        Player player = new Player(this,name,playerImageName[characterIndex]);
                        player.setColor(playerColor[characterIndex]);
                        // The new player starts on the first hex from this HexFinder query; a null
                        // result means no such hex remains, and the player is not added.
                        HexMapPoint pos = HexFinder.getChosenHexPosition(map,"RANDOM COMMON");
                        if (pos!=null) {
                            player.setCurrentPosition(pos);
                            addPlayer(player);
                            return player;
                        } else {
                            JOptionPane.showMessageDialog(
                                mainFrame,
                                "Cannot add a new player now - all COMMON territories are gone.",
                                "Add Player Error",JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    return null;
                }
            }
        } else {
            JOptionPane.showMessageDialog(
                mainFrame,
                "The maximum number of players (6) is already in play!",
                "Add Player Error",JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    public int getToday() {
        return dayMarker.getValue();
    }

    /**
     * Example: with a 14-day fortnight and today at day 10, 4 days remain.
     */
    public int getDaysUntilFortnightEnds() {
        return getFortnightDays() - getToday();
    }

    /** performEvil adds demons and/or flips tiles
     */
    private void performEvil() {
        int fortnightCount = totalDays / getFortnightDays();
        EvilEvent ee = gameSetup.getEvilEvent(fortnightCount);
        if (ee!=null) {
            addToLog("Evil Attacks!",false);
            JOptionPane.showMessageDialog(mainFrame,"Evil was not thwarted, and evil attacks the land.","Evil attacks the land",JOptionPane.ERROR_MESSAGE,ImageCache.getIcon("demon"));

            boolean playerTransport = ee.getTeleport();
            int demonsToPlace = ee.getDemons();
            int tilesToFlip = ee.getTilesFlipped();

            // When the event teleports, every player is moved to a random hex from the same query
            // and the map centers on each in turn.
            if (playerTransport) {
                Iterator i = players.iterator();
                while (i.hasNext()) {
                    Player player = (Player)i.next();
                    HexMapPoint pos = HexFinder.getChosenHexPosition(map,"RANDOM");
                    player.setCurrentPosition(pos);
                    map.centerOnPosition(pos);
                    addToLog(player.getPlayerName()+" was transported");
                    player.displayMessage("You have been transported.");
                }
            }

            flipTiles(tilesToFlip);

            // check for de-sync, i.e. game is over
            if (map!=null) {
                // Demons are placed only if flipping tiles did not end the game; the day marker
                // then advances once more, which also adds a day to totalDays and the log.
                placeDemons(demonsToPlace);
                map.repaint();
                incrementDayMarker();
            }
        }
    }

    /**
     * Each pass asks the map which tiles can fall now and drops one at random; when none can, that
     * pass does nothing. Tokens on the fallen tile are handled by type: players are teleported
     * unavoidably, task markers are lost from their task, the dragon is moved, wizards leave the
     * map with their cards returned, and anything else is simply removed.
     */
    private void flipTiles(int tilesToFlip) {
        // pick which tile(s) will fall
        for (int t=0;t<tilesToFlip;t++) {
            // determine all the available tiles that can still fall
            Tile[] fallTile = map.getNextTilesToFall();
            if (fallTile.length>0) {
                // choose a random one
                int r = RandomNumber.getRandom(fallTile.length);
                map.centerOnPosition(fallTile[r].getCenter());
                fallTile[r].setActive(false);               // flip the tile
                map.repaint();
                addToLog(fallTile[r].getName()+"("+fallTile[r].getTileType()+" "+fallTile[r].getNumber()+") was lost to Evil");
                JOptionPane.showMessageDialog(mainFrame,fallTile[r].getName()+" has fallen to evil.");

                WizardsToken[] token = map.getAllTileTokens(fallTile[r]);
                for (int n=0;n<token.length;n++) {
                    // send any players to the dragon
                    if (token[n] instanceof Player) {
                        Player player = (Player)token[n];
                        TeleportTrapEncounter tt = new TeleportTrapEncounter(TeleportTrapEncounter.TYPE_UNAVOIDABLE,"RANDOM MAGIC_VI_","the dragon's lair");
                        tt.encounterPlayer(player);
                    // lose all the marker info
                    } else if (token[n] instanceof TaskMarker) {
                        TaskMarker marker = (TaskMarker)token[n];
                        TaskCard task = marker.getTask();
                        task.loseMarker(fallTile[r],marker);
                    // make the dragon fly
                    } else if (token[n] instanceof Dragon) {
                        Dragon dragon = (Dragon)token[n];
                        HexMapPoint pos = HexFinder.getChosenHexPosition(map,"MAGIC_VI_");
                        dragon.setPosition(pos);
                    // all other wizards go back
                    } else if (token[n] instanceof Wizard) {
                        map.removeToken(token[n]);
                        returnWizard((Wizard)token[n]);
                    // just get of the map
                    } else {
                        map.removeToken( token[n] );
                    }
                }

                // check for center circle
                if (fallTile[r].isSacredCircle()) {
                    // game lost - return
                    lostGame();
                    return;
                }
            }
        }
    }

    /**
     * For each player, each demon is placed at a random hex of the tile the player stands on, or
     * on the player's own space when it is not on a tile; picks are independent, so several demons
     * can share a hex. Only demons that land on the player's exact position encounter the player,
     * in the order they were placed. Zero or fewer demons places nothing.
     */
    private void placeDemons(int demonsToPlace) {
        if (demonsToPlace>0) {
            // place N demons anywhere on each player's tile
            Iterator i = players.iterator();
            while (i.hasNext()) {
                Player player = (Player)i.next();
                HexMapPoint pos = player.getPosition();
                Tile tile = map.getTileAt(pos);
                ArrayList include = new ArrayList();
                if (tile!=null) {
                    //add all output points to include
                    include.addAll(tile.getCurrentPositions(false));
                } else {
                    include.add(pos);
                }
                ArrayList demons = new ArrayList();
                // add N demons
                for (int n=0;n<demonsToPlace;n++) {
                    HexMapPoint demonPos = (HexMapPoint)include.get( RandomNumber.getRandom(include.size()));
                    Demon demon = new Demon(demonPos);
                    demons.add(demon);
                    map.addToken(demon);
                }
                // display to user
                String happen = demonsToPlace==1 ? "A demon was " : "Demons have been ";
                map.centerOnPosition(player.getPosition());
                addToLog(happen+" placed in "+player.getPlayerName()+"'s "+(tile!=null?"tile":"space"));
                player.displayMessage(happen+"placed in your "+(tile!=null?"tile":"space")+".");
                Iterator d = demons.iterator();
                while (d.hasNext()) {
                    Demon demon = (Demon)d.next();
                    if (demon.getPosition().equals(pos)) {
                        // encounter
                        demon.getEncounter().encounterPlayer(player);
                    }
                }
            }
        }
    }

    /**
     * Advances to the next day, handling the end of a fortnight
     */
    private void nextDay() {
        // With time stopped the marker does not move, but the fortnight check below still runs
        // against its current value.
        if (timeProgresses) {
            // move the date forward one day
            incrementDayMarker();
        }
        // Example: with 14-day fortnights, the fortnight ends on the day the marker reads 14.
        if (dayMarker.getValue()==getFortnightDays()) {
            if (thwart>0) {
                // thwart evil
                thwart--;
                thwartCounter.setValue(thwart);
            } else {
                // automatically lose a turn all players
                Iterator i = players.iterator();
                while (i.hasNext()) {
                    Player player = (Player)i.next();
                    player.doLostTurn();
                }
                // perform the evil event
                performEvil();
                // performEvil can end the game, and then endGame has set map to null, so the rest
                // of the day is skipped.
                if (map==null) return;
            }
            // AFTER being evil, have the chance to...
            if (players.size()>0) {
                // Drowned players are gathered first and removed after the loop, because
                // removePlayer changes players and an ArrayList iterator fails when its list
                // changes during iteration.
                ArrayList drowned = new ArrayList();
                Iterator i = players.iterator();
                while (i.hasNext()) {
                    Player player = (Player)i.next();
                    // check for drowning, i.e. stranded in open water
                    if (player.strandedInWater()) {
                        player.getController().addToLog(player.getPlayerName()+" has drowned.");
                        player.displayMessage("You have drowned.");
                        drowned.add(player);
                    }
                }
                Iterator i1 = drowned.iterator();
                while (i1.hasNext()) {
                    Player player = (Player)i1.next();
                    removePlayer(player);
                }
            }

            // set the status line
            mainFrame.refresh();
        }

        // age the player, if they still around
        Iterator i = players.iterator();
        while (i.hasNext()) {
            Player player = (Player)i.next();
            player.agePlayer();
        }
    }

    /**
     * The fortnight number is computed before totalDays grows, so it labels the day being entered:
     * with 14-day fortnights, totalDays 13 gives fortnight 1 for day 14, and totalDays 14 gives
     * fortnight 2 for day 15.
     */
    private void incrementDayMarker() {
        dayMarker.advance();
        // game log info
        int fortnightCount = totalDays / getFortnightDays() + 1;
        totalDays++;
        addToLog("------------------",false);
        addToLog("Day "+totalDays+" (Day "+dayMarker.getValue()+" of Fortnight "+fortnightCount+")",false);
    }

    /** addPlayer actually does the work of adding a player to the board
     */
    public void addPlayer(Player player) {
        map.addToken(player);
        map.repaint();
        players.add(player);
    }

    /**
     * Move the active player index, returns true if cycled around
     */
    private boolean incrementPlayer() {
        boolean cycled = false;
        if (players.size()>0) {
            activePlayerIndex++;
            if (activePlayerIndex >= players.size()) {
                activePlayerIndex = 0;
                cycled = true;
            }
            currentPlayer = (Player)players.get(activePlayerIndex);
        } else {
            currentPlayer = null;
        }
        return cycled;
    }

    /** increment the number of tasks complete
     */
    public void incrementTaskCompleteCount() {
        // Each completed task advances the task marker; when it comes back to 0, one thwart is
        // banked and announced.
        tasksComplete++;
        addToLog("Tasks Complete: "+tasksComplete,false);
        taskMarker.advance();
        if (taskMarker.getValue()==0) {
            // evil was thwarted
            thwart++;
            thwartCounter.setValue(thwart);
            addToLog("THWARTED Evil",false);
            JOptionPane.showMessageDialog(mainFrame,"Evil has been thwarted!","Evil Thwarted",JOptionPane.INFORMATION_MESSAGE,ImageCache.getIcon("thwart"));
        }
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public Collection getPlayers() {
        return players;
    }

    /**
     * Get player at an offset (for example -1 gets the prev player, +1 the next).
     */
    public Player getPlayer(int mod) {
        int val = activePlayerIndex+mod;
        if (val<0) val = players.size()-1;
        if (val>=players.size()) val = 0;
        return (Player)players.get(val);
    }

    public Player getPrevPlayer() {
        return getPlayer(-1);
    }

    public Player getNextPlayer() {
        return getPlayer(1);
    }

    /**
     * Starts the next sequential player's turn
     */
    public void startNextPlayerTurn() {
        // The player who just moved is checked for victory before any turn change, and a win ends
        // the game at once.
        if (getCurrentPlayer()!=null && getCurrentPlayer().hasWonTheGame()) {
            wonGame(getCurrentPlayer());
            return;
        }
        // A player with extra turns keeps the turn and no day passes; otherwise the turn moves on,
        // and wrapping past the last player runs nextDay.
        if (getCurrentPlayer()==null || !getCurrentPlayer().hasExtraTurns()) {
            boolean cycled = incrementPlayer();
            if (cycled) {
                nextDay();
            }
        }
        // Skipped when nextDay ended the game, since endGame clears currentPlayer.
        if (getCurrentPlayer()!=null) {
            if (getCurrentPlayer().hasExtraTurns()) {
                addToLog(getCurrentPlayer().getPlayerName()+" uses an extra turn");
            }
            addToLog( getCurrentPlayer().getPlayerName()+"'s turn ("+getCurrentPlayer().getIconName()+" token).",false);
            mainFrame.setPlayerPanel(getCurrentPlayer().getPlayerPanel());
            getMap().centerOnPosition(getCurrentPlayer().getPosition());
            getCurrentPlayer().newTurn();
        }
    }

    /**
     * Ends the game with a victory for the winning player
     */
    private void wonGame(Player player) {
        // Logs the winner and shows the win message with the winner's token image before ending
        // the game.
        addToLog(player.getPlayerName()+" has WON the game!",false);
        JOptionPane.showMessageDialog(mainFrame,"Congratulations!  You have won the game!","Game Over",JOptionPane.INFORMATION_MESSAGE,ImageCache.getIcon(player.getIconName()));
        endGame();
    }

    /** Ends the game for all as evil wins
     */
    private void lostGame() {
        // Reached when the sacred circle tile falls; every player loses together.
        addToLog("Evil wins.",false);
        JOptionPane.showMessageDialog(mainFrame,"Evil wins.","Game Over",JOptionPane.INFORMATION_MESSAGE,ImageCache.getIcon("demon"));
        endGame();
    }

    /** This kills the game - can be invoked at any time
     */
    public void endGame() {
        // Closes the log once and clears it so later addToLog calls write nothing. Clearing map
        // and currentPlayer is what performEvil, nextDay and startNextPlayerTurn check to stop
        // after the game ends.
        if (gameLog!=null) {
            addToLog("-- GAME OVER --",false);
            gameLog.close();
            gameLog = null;
        }
        mainFrame.closeGame();
        map = null;
        currentPlayer = null;
    }

    /**
     * Log lines from other classes are indented four spaces so they sit under the unindented day
     * and turn headers written by the private overload.
     */
    public void addToLog(String text) {

        addToLog(text,true);
    }

    private void addToLog(String text,boolean indent) {
        // Lines are dropped when logging is off or the log failed to open.
        if (gameLog!=null) {
            if (indent) {
                gameLog.println("    "+text);
            } else {
                gameLog.println(text);
            }
        }
    }

    public File getSaveFile() {
        return saveFile;
    }

    public void setSaveFile(File saveFile) {
        this.saveFile = saveFile;
    }
}
