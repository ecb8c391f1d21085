/*
 * Holds everything about one player's wizard: the map token, the player's own Swing panel, and the
 * turn logic that moves the token and resolves what it meets. A turn starts in newTurn, a die roll
 * reaches doPlayerMove through the roller's listener, and markMovePossibilities searches reachable
 * points through findMovePossibilities and findMoves. The player then steps with moveDirection or
 * movePlayerToPoint, and End Move runs doEndTurn, encounterCurrentPosition and endPlayerTurn. The
 * currentAction field (ROLL_DICE, MOVE_TOKEN, TURN_FINISHED) gates which of these calls act.
 * captureState and restoreState copy all of this state to and from GameObject attributes, and
 * restore rebuilds the panel before refilling its widgets.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameObject;
import com.dalvenor.game.wizards.animal.Animal;
import com.dalvenor.game.wizards.animal.EventUnicorn;
import com.dalvenor.game.wizards.animal.LandSearcher;
import com.dalvenor.game.wizards.encounter.AvoidableEncounter;
import com.dalvenor.game.wizards.encounter.CallForHelpEncounter;
import com.dalvenor.game.wizards.encounter.CommonTownEncounter;
import com.dalvenor.game.wizards.encounter.DragonEncounter;
import com.dalvenor.game.wizards.encounter.ElvenDwellingEncounter;
import com.dalvenor.game.wizards.encounter.Encounter;
import com.dalvenor.game.wizards.encounter.HamdrelEncounter;
import com.dalvenor.game.wizards.encounter.HighHollowEncounter;
import com.dalvenor.game.wizards.encounter.PlayerEncounter;
import com.dalvenor.game.wizards.encounter.RandomEncounter;
import com.dalvenor.game.wizards.encounter.ShrineheartAbbeyEncounter;
import com.dalvenor.game.wizards.encounter.StarCrestEncounter;
import com.dalvenor.game.wizards.encounter.TrapEncounter;
import com.dalvenor.game.wizards.guild.DruidsGuild;
import com.dalvenor.game.wizards.guild.Guild;
import com.dalvenor.game.wizards.guild.SorcerorsGuild;
import com.dalvenor.game.wizards.spell.Spell;
import com.dalvenor.general.swing.AttributeBar;
import com.dalvenor.general.swing.ButtonOptionDialog;
import com.dalvenor.general.swing.ComponentTools;
import com.dalvenor.general.swing.DieRoller;
import com.dalvenor.general.swing.IconCounter;
import com.dalvenor.general.swing.IconToggleButton;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.general.swing.PieProgressBar;
import com.dalvenor.general.swing.UniformLabelGroup;
import com.dalvenor.general.util.StringUtilities;
import com.dalvenor.hexmap.Hex;
import com.dalvenor.hexmap.HexGuide;
import com.dalvenor.hexmap.HexMapPoint;
import com.dalvenor.hexmap.MoveRule;
import com.dalvenor.hexmap.Token;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Player extends AbstractToken
{

    /**
     * Tag added to a MoveRule when the path to that point touched a land hex.
     * encounterCurrentPosition and drawToken check for it to decide whether a carried boat stays
     * with the player or is left behind.
     */
    public static final String MOVE_RULE_CROSSED_LAND = "CROSSED_LAND";

    /**
     * Shared by every Player and filled by the first constructor call: 26 letters times
     * MAX_MARKER_NUMBER digits gives 234 labels, ordered "A1".."A9","B1".. so each letter's
     * numbers come before the next letter.
     */
    private static ArrayList allTaskLabelList = null;

    /**
     * Tab indexes used with setEnabledAt. They must match the order in which createPlayerPanel
     * adds the tabs: Tasks, Spells, Events, Magic, Wizards.
     */
    public static final int TASK_TAB = 0;
    public static final int SPELL_TAB = 1;
    public static final int EVENT_TAB = 2;
    public static final int MAGIC_TAB = 3;
    public static final int WIZARD_TAB = 4;

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int MAX_MARKER_NUMBER = 9;

    /**
     * Values of currentAction. MOVE_TOKEN means dice are rolled and the map holds selectable
     * destinations. Several setters re-run the move search only in that state.
     */
    public static final int ROLL_DICE = 0;
    public static final int MOVE_TOKEN = 1;
    public static final int TURN_FINISHED = 2;

    private JPanel mainPanel = null;
    private JTabbedPane gamePanel = null;
    private JPanel spellPanel = null;
    private DieRoller roller;
    private JButton callForHelpButton = null;
    private Box quickSpellButtons;
    /**
     * One SpellButton per spell of the current guild level. It stays null until buildSpellPanel
     * runs with a guild, so every loop over it checks for null first.
     */
    private SpellButton spellButton[];

    /**
     * Holds the knowledge, perception and power bars and the guild goals. It is also added to the
     * info panel as a component.
     */
    private PlayerStats stats = null;

    private JButton endMoveButton = null;

    private JLabel imageLabel = null;
    private JLabel nameLabel = null;
    private JLabel guildLabel = null;
    private JLabel mentorLabel = null;
    private JLabel guildLevelLabel = null;
    private PieProgressBar lairTimeWidget = null;
    private IconCounter extraTurnCounter = null;
    private IconCounter lostTurnCounter = null;

    private IconToggleButton includeMandatory;
    private IconToggleButton includeOptional;

    private IconToggleButton includeNotStarted;
    private IconToggleButton includeStarted;
    private IconToggleButton includeCompleted;
    private IconToggleButton includeImpossible;

    private JTable taskTable;
    private PlayerTaskTableModel playerTaskTableModel;

    private JTable eventTable;
    private EventTableModel eventTableModel;

    private JTable magicItemTable;
    private MagicItemTableModel magicItemTableModel;

    private JTable gemTable;
    private GemTableModel gemTableModel;

    private JPanel animalPanel = null;
    private JLabel animalIcon = null;
    private JProgressBar animalDuration = null;

    private JLabel levelUpIcon = null;

    /**
     * Maps each wizard name, in the case returned by controller.getWizardNames, to its
     * WizardButton. updateWizardButtons looks buttons up by Wizard.getName(), so those names must
     * match these keys.
     */
    private Hashtable wizardButtonHash;

    private JLabel woodIcon = null;
    private JLabel mountainIcon = null;
    private JLabel stoneEnergyIcon = null;
    private JLabel demonDazedIcon = null;
    private JLabel dragonBoundIcon = null;
    private JLabel specialTravelIcon = null;
    private JLabel eventMoveIcon = null;
    private JLabel animalMoveModIcon = null;

    private GameController controller;

    private String name = "unnamed";
    private String iconName = null;
    private Color color;

    private int totalTasksComplete = 0;

    /**
     * Per-turn move bonuses. newTurn clears all three, then sets the swiftness flags again from
     * event cards. moveCost reads them when pricing woods, mountains and stone hexes.
     */
    private boolean woodsSwiftness = false;
    private boolean mountainSwiftness = false;
    private boolean stoneEnergized = false;
    private boolean dragonBound = false;
    private boolean demonDazed = false;
    private int guildLevel;
    /**
     * Days spent in the lair, kept between 0 and controller.getFortnightDays(). setLairTime makes
     * the player dragon bound when it reaches that cap.
     */
    private int lairTime = 0;

    private String mentor = null;
    private Guild guild = null;
    /**
     * Point where the current move started. The move search starts from here. It is set at the
     * roll, by reEvaluateMoveFromCurrentPosition and by finishMove, and the first
     * setCurrentPosition sets it once. captureState calls getKey on it, so it must be set before
     * saving.
     */
    private HexMapPoint unmovedPosition = null;

    private int currentAction = TURN_FINISHED;
    /**
     * The white die's value, which is the move allowance. A trap can force it to 0, and
     * reEvaluateMoveFromCurrentPosition replaces it with the move left.
     */
    private int currentMoveRoll;
    /**
     * The red die's value. encounterCurrentPosition allows a random encounter only when it is 3 or
     * less.
     */
    private int currentEventRoll;
    /**
     * One signed counter for two displays: positive values are extra turns and negative values are
     * lost turns. For example, -2 shows 0 on the plus counter and 2 on the minus counter.
     */
    private int extraTurns = 0;
    /**
     * Boat the player is carrying. While held it is off the map's token list, and dropping it adds
     * the same Boat token back to the map.
     */
    private Boat currentBoat = null;
    /**
     * Labels not yet used by task markers. It starts as a full copy of allTaskLabelList, is sorted
     * again whenever labels come back, and getFreeLabel hands out the first entry.
     */
    private ArrayList freeTaskLabels;
    private Animal currentAnimal = null;

    private boolean taskMarkerThisTurn;

    /**
     * Set to 3 by setAdvancementTimer and lowered by one per agePlayer call until it reaches 0.
     */
    private int advancementTimer = 0;

    public boolean jumpingOutOfBoat = false;
    public boolean warningsOn = true;

    /**
     * Non-null means the player is stranded. It holds the points reachable without a boat, and the
     * token icon gains the "S" suffix while it is set.
     */
    private Collection strandedIsland = null;
    /**
     * Move roll needed to leave a trap. 0 means not trapped. doPlayerMove checks it against the
     * white die.
     */
    private int trapMinimum = 0;
    /**
     * Encounter to run again at the start of the next turn. newTurn runs it in place of the normal
     * turn, then clears it.
     */
    private Encounter trapReencounter = null;

    private static final int STARCREST_PROHIBITED = 0;
    private static final int STARCREST_QUEST = 1;
    private static final int STARCREST_EVENTCARD = 2;
    private static final int STARCREST_REVISIT = 3;
    /**
     * Why a StarCrest hex was last allowed as a move target. moveCost writes it while costing that
     * hex, and encounterCurrentPosition reads it when the player ends on StarCrest, then puts it
     * back to STARCREST_PROHIBITED.
     */
    private int starCrestReason = STARCREST_PROHIBITED;
    /**
     * Lets moveCost admit StarCrest again without a quest or event card. encounterCurrentPosition
     * grants it on entry and drops it once StarCrest is not among the two newest history points.
     */
    private boolean canRevisitStarCrest = false;
    private boolean hadEncounter = false;

    /**
     * Points where moves ended, newest at index 0, because recordCurrentPosition inserts at the
     * front. visitedRecently, recentWaterStretch, exceededCurrentVisit and getVisitCount all walk
     * it from the newest entry.
     */
    private ArrayList moveHistory;
    /**
     * Dragon and Demon tokens found at the previous encounter resolution. Any of them still on the
     * player's point is skipped, so each is met only on arrival, not again while it stays.
     */
    private ArrayList lastEvilEncounters;
    private ArrayList tasks;

    private static final String PLAYER_NAME = "NAME";
    /**
     * Saved as "r:g:b" text. For example, pure red is stored as "255:0:0" and split on ':' again
     * by restoreState.
     */
    private static final String PLAYER_COLOR = "COLOR";
    public static final String ICON_NAME = "ICON_NAME";
    private static final String TOTAL_TASKS_COMPLETE = "TOTAL_TASKS_COMPLETE";

    private static final String WOODS_SWIFTNESS = "WOODS_SWIFTNESS";
    private static final String MOUNTAIN_SWIFTNESS = "MOUNTAIN_SWIFTNESS";
    private static final String STONE_ENERGIZED = "STONE_ENERGIZED";
    private static final String DRAGON_BOUND = "DRAGON_BOUND";
    private static final String DEMON_DAZED = "DEMON_DAZED";
    private static final String GUILD = "GUILD";
    private static final String GUILD_LEVEL = "GUILD_LEVEL";
    private static final String MENTOR = "MENTOR";
    private static final String LAIR_TIME = "LAIR_TIME";
    private static final String UNMOVED_POSITION = "UNMOVED_POSITION";
    private static final String CURRENT_ACTION = "CURRENT_ACTION";
    private static final String CURRENT_MOVE_ROLL = "CURRENT_MOVE_ROLL";
    private static final String CURRENT_EVENT_ROLL = "CURRENT_EVENT_ROLL";
    private static final String EXTRA_TURNS = "EXTRA_TURNS";
    private static final String TASK_MARKER_THIS_TURN = "TASK_MARKER_THIS_TURN";
    private static final String ADVANCEMENT_TIMER = "ADVANCEMENT_TIMER";
    private static final String JUMPING_OUT_OF_BOAT = "JUMPING_OUT_OF_BOAT";
    private static final String WARNINGS_ON = "WARNINGS_ON";
    private static final String TRAP_MINIMUM = "TRAP_MINIMUM";
    private static final String STARCREST_REASON = "STARCREST_REASON";
    private static final String CAN_REVISIT_STARCREST = "CAN_REVISIT_STARCREST";
    private static final String USED_TASK_LABELS = "USED_TASK_LABELS";
    private static final String STRANDED_ISLAND = "STRANDED_ISLAND";
    private static final String CURRENT_ANIMAL = "CURRENT_ANIMAL";
    private static final String HAS_BOAT = "HAS_BOAT";
    private static final String BOAT_POSSESSED = "BOAT_POSSESSED";
    private static final String MOVE_HISTORY = "MOVE_HISTORY";

    /**
     * The static label list must be built before the free list is copied from it. stats must exist
     * before getPlayerPanel, because createPlayerPanel adds it to the info panel. color is not set
     * here, and captureState reads it, so setColor has to be called before a save.
     */
    public Player( GameController controller, String name, String iconName )
    {
        this.controller = controller;
        stats = new PlayerStats(this);
        tasks = new ArrayList();
        this.name = name;
        this.iconName = iconName;
        moveHistory = new ArrayList();
        freeTaskLabels = new ArrayList();
        if (allTaskLabelList == null)
        {
            allTaskLabelList = new ArrayList();
            char markerLetters[] = ALPHABET.toCharArray();
            for (int i=0;i<markerLetters.length;i++)
            {
                for (int n=1;n<=MAX_MARKER_NUMBER;n++)
                {
                    // For example, letter 'C' with n=7 gives the label "C7".
                    allTaskLabelList.add(""+markerLetters[i]+n);
                }
            }
        }
        freeTaskLabels.addAll(allTaskLabelList);
        lastEvilEncounters = new ArrayList();
        // Builds the whole Swing panel now, so all widget fields are non-null from the end of
        // construction.
        getPlayerPanel();
    }

    /**
     * Writes this player's scalar state onto go. Tasks and the gem table go into separate new
     * GameObjects tagged with ICON_NAME, because restoreState finds them by that icon name. Event
     * cards are saved by the event table model.
     */
    public void captureState( GameObject go )
    {
        super.captureState(go);
        go.setThisAttribute(PLAYER_NAME,name);
        // Throws if setColor was never called, since color starts out null.
        go.setThisAttribute(PLAYER_COLOR,color.getRed()+":"+color.getGreen()+":"+color.getBlue());
        go.setThisAttribute(ICON_NAME,iconName);
        go.setThisAttribute(TOTAL_TASKS_COMPLETE,totalTasksComplete);
        stats.captureState(go);

        // restoreState treats the presence of each of these attributes as true.
        go.setThisAttributeBoolean(WOODS_SWIFTNESS,woodsSwiftness);
        go.setThisAttributeBoolean(MOUNTAIN_SWIFTNESS,mountainSwiftness);
        go.setThisAttributeBoolean(STONE_ENERGIZED,stoneEnergized);
        go.setThisAttributeBoolean(DRAGON_BOUND,dragonBound);
        go.setThisAttributeBoolean(DEMON_DAZED,demonDazed);
        go.setThisAttribute(LAIR_TIME,lairTime);
        // Guild level and mentor are written only with a guild. restoreState reads them only when
        // GUILD is present.
        if (guild != null)
        {
            go.setThisAttribute(GUILD,guild.getGuildName());
            go.setThisAttribute(GUILD_LEVEL,guildLevel);
            go.setThisAttribute(MENTOR,mentor);
        }
        if (currentAnimal != null)
        {
            go.setThisAttribute(CURRENT_ANIMAL,currentAnimal.getKey());
        }
        // The boat itself is not saved. restoreState builds a new Boat, and a new Demon when
        // possessed, at the unmoved position.
        go.setThisAttributeBoolean(HAS_BOAT,currentBoat != null);
        go.setThisAttributeBoolean(BOAT_POSSESSED,currentBoat != null && currentBoat.isPossessed());
        go.setThisAttribute(UNMOVED_POSITION,unmovedPosition.getKey());
        go.setThisAttribute(CURRENT_ACTION,currentAction);
        go.setThisAttribute(CURRENT_MOVE_ROLL,currentMoveRoll);
        go.setThisAttribute(CURRENT_EVENT_ROLL,currentEventRoll);
        go.setThisAttribute(EXTRA_TURNS,extraTurns);
        go.setThisAttributeBoolean(TASK_MARKER_THIS_TURN,taskMarkerThisTurn);
        go.setThisAttribute(ADVANCEMENT_TIMER,advancementTimer);
        go.setThisAttributeBoolean(JUMPING_OUT_OF_BOAT,jumpingOutOfBoat);
        go.setThisAttributeBoolean(WARNINGS_ON,warningsOn);
        go.setThisAttribute(TRAP_MINIMUM,trapMinimum);
        go.setThisAttribute(STARCREST_REASON,starCrestReason);
        go.setThisAttributeBoolean(CAN_REVISIT_STARCREST,canRevisitStarCrest);

        // Only the used labels are stored. restoreState removes them from the full free list built
        // by the constructor.
        go.setThisAttributeList(USED_TASK_LABELS,getUsedTaskLabels());
        if (strandedIsland != null)
        {
            go.setThisAttributeList(STRANDED_ISLAND,HexMapPoint.getKeyCollection(strandedIsland));
        }
        go.setThisAttributeList(MOVE_HISTORY,HexMapPoint.getKeyCollection(moveHistory));

        // Save all tasks
        Iterator i = tasks.iterator();
        while (i.hasNext())
        {
            TaskCard task = (TaskCard)i.next();
            GameObject taskGo = go.getGameData().createNewObject();
            taskGo.setThisAttribute(ICON_NAME,iconName);
            task.captureState(taskGo);
        }

        // save player gem table status
        GameObject gemGo = go.getGameData().createNewObject();
        gemGo.setThisAttribute(ICON_NAME,iconName);
        gemTableModel.captureState(gemGo);

        eventTableModel.captureState(go,iconName);


        // The task filter toggles are saved as "T" or "F" so restoreState can set them back.
        go.setThisAttribute("includeMandatory",includeMandatory.isSelected()  ? "T" : "F" );
        go.setThisAttribute("includeOptional", includeOptional.isSelected()   ? "T" : "F" );
        go.setThisAttribute("includeNotStarted",includeNotStarted.isSelected()   ? "T" : "F" );
        go.setThisAttribute("includeStarted",includeStarted.isSelected()    ? "T" : "F" );
        go.setThisAttribute("includeCompleted",includeCompleted.isSelected()  ? "T" : "F" );
        go.setThisAttribute("includeImpossible", includeImpossible.isSelected() ? "T" : "F" );

    }

    /**
     * Reads the state written by captureState. createPlayerPanel is called part way through
     * because it builds new widgets and new event and gem models. Widget values, the animal, the
     * gem table and the event cards are therefore restored only after it.
     */
    public void restoreState( GameObject go )
    {
        super.restoreState(go);
        name = go.getThisAttribute(PLAYER_NAME);
        String colorString = go.getThisAttribute(PLAYER_COLOR);
        // Expects the "r:g:b" form from captureState. Fewer than three parts throws
        // NoSuchElementException, and non-numeric parts throw NumberFormatException.
        StringTokenizer st = new StringTokenizer(colorString,":");
        int r = Integer.valueOf(st.nextToken());
        int g = Integer.valueOf(st.nextToken());
        int b = Integer.valueOf(st.nextToken());
        color = new Color(r,g,b);
        iconName = go.getThisAttribute(ICON_NAME);
        totalTasksComplete = go.getThisInt(TOTAL_TASKS_COMPLETE);
        stats.restoreState(go);

        woodsSwiftness = go.hasThisAttribute(WOODS_SWIFTNESS);
        mountainSwiftness = go.hasThisAttribute(MOUNTAIN_SWIFTNESS);
        stoneEnergized = go.hasThisAttribute(STONE_ENERGIZED);
        dragonBound = go.hasThisAttribute(DRAGON_BOUND);
        demonDazed = go.hasThisAttribute(DEMON_DAZED);
        lairTime = go.getThisInt(LAIR_TIME);
        if (go.hasThisAttribute(GUILD))
        {
            String guildName = go.getThisAttribute(GUILD);
            mentor = go.getThisAttribute(MENTOR);
            guildLevel = go.getThisInt(GUILD_LEVEL);
            // The guild object comes from Guild.getGuild, keyed by name and the capitalized
            // mentor, not from saved guild state.
            guild = Guild.getGuild(controller,guildName,StringUtilities.capitalize(mentor));
        }
        unmovedPosition = HexMapPoint.readKey(go.getThisAttribute(UNMOVED_POSITION));
        if (go.hasThisAttribute(HAS_BOAT))
        {
            // The boat is placed at the unmoved position, the point where the last move started or
            // ended.
            currentBoat = new Boat(unmovedPosition);
            if (go.hasThisAttribute(BOAT_POSSESSED))
            {
                currentBoat.setPossessed(new Demon(unmovedPosition));
            }
        }
        currentAction = go.getThisInt(CURRENT_ACTION);
        currentMoveRoll = go.getThisInt(CURRENT_MOVE_ROLL);
        currentEventRoll = go.getThisInt(CURRENT_EVENT_ROLL);
        extraTurns = go.getThisInt(EXTRA_TURNS);
        taskMarkerThisTurn = go.hasThisAttribute(TASK_MARKER_THIS_TURN);
        advancementTimer = go.getThisInt(ADVANCEMENT_TIMER);
        jumpingOutOfBoat = go.hasThisAttribute(JUMPING_OUT_OF_BOAT);
        warningsOn = go.hasThisAttribute(WARNINGS_ON);
        trapMinimum = go.getThisInt(TRAP_MINIMUM);
        starCrestReason = go.getThisInt(STARCREST_REASON);
        canRevisitStarCrest = go.hasThisAttribute(CAN_REVISIT_STARCREST);

        // freeTaskLabels is still the full list here, since the constructor filled it, so removing
        // the used labels leaves the free ones.
        freeTaskLabels.removeAll(go.getThisAttributeList(USED_TASK_LABELS));
        if (go.hasThisAttribute(STRANDED_ISLAND))
        {
            strandedIsland = new ArrayList(HexMapPoint.getHexMapPoints(go.getThisAttributeList(STRANDED_ISLAND)));
        }

        moveHistory.clear();
        // Cleared first so the restored history replaces, rather than adds to, whatever the list
        // held.
        moveHistory.addAll(HexMapPoint.getHexMapPoints(go.getThisAttributeList(MOVE_HISTORY)));

        // Load all tasks
        ArrayList playerTaskInfo = go.getGameData().getGameObjectsByName("PlayerTask");
        Iterator i = playerTaskInfo.iterator();
        while (i.hasNext())
        {
            GameObject playerTask = (GameObject)i.next();
            String playerIconName = playerTask.getThisAttribute(ICON_NAME);
            // Records belonging to other players are skipped by comparing icon names, so icon
            // names must differ between players.
            if (playerIconName.equals(iconName))
            {
                String taskCardKey = playerTask.getThisAttribute("taskCardKey");
                // The card object comes from the controller's task deck by its unique key, then
                // takes its per-player state from the record.
                TaskCard card = (TaskCard)controller.getTaskDeck().fetchCardByUniqueKey(taskCardKey);
                card.restoreState(playerTask);
                tasks.add(card);
            }
        }

        // Replaces every widget and the event, gem and task table models. The setters below must
        // come after this line or they would update discarded widgets.
        createPlayerPanel();
        lairTimeWidget.setValue(lairTime);
        // Splits the signed counter: extraTurns of 2 shows plus 2 and minus 0, and -1 shows plus 0
        // and minus 1.
        extraTurnCounter.setValue(Math.max(extraTurns,0));
        lostTurnCounter.setValue(Math.max(-extraTurns,0));

        if (go.hasThisAttribute(CURRENT_ANIMAL))
        {
            // setAnimal also logs that the player got the animal and refreshes the animal panel
            // and move icons.
            setAnimal(Animal.createPlayerAnimalByKey(go.getThisAttribute(CURRENT_ANIMAL)));
        }

        // load player gem table status
        ArrayList playerGemInfo = go.getGameData().getGameObjectsByName("PlayerGemTable");
        Iterator gemIterator = playerGemInfo.iterator();
        while (gemIterator.hasNext())
        {
            GameObject playerGemTable = (GameObject)gemIterator.next();
            String playerIconName = playerGemTable.getThisAttribute(ICON_NAME);
            // Only the first gem record with this player's icon name is used. The break stops the
            // search.
            if (playerIconName.equals(iconName))
            {
                gemTableModel.restoreState(controller,playerGemTable);
                break;
            }
        }

        // load all events from PlayerEventCard GameObjects
        ArrayList loadedEventObjects = new ArrayList();
        ArrayList playerEventInfo = go.getGameData().getGameObjectsByName("PlayerEventCard");
        Iterator eventIterator = playerEventInfo.iterator();
        while (eventIterator.hasNext())
        {
            GameObject playerEventCard = (GameObject)eventIterator.next();
            String playerIconName = playerEventCard.getThisAttribute(ICON_NAME);
            if (playerIconName.equals(iconName))
            {
                loadedEventObjects.add(playerEventCard);
            }
        }
        // All of this player's event records are handed over together so the model can rebuild its
        // rows at once.
        eventTableModel.restoreState(controller,loadedEventObjects);

        if (guild != null)
        {
            guildLabel.setText(guild.getGuildName());
            mentorLabel.setText(StringUtilities.capitalize(mentor));
            // setGuildLevel rebuilds the spell panel and goals. At level 0 it only stores the
            // value and repaints.
            setGuildLevel(guildLevel);
        }
        // Saves without these attributes leave the toggles as createPlayerPanel built them. Saves
        // with them also push each value into the task table model, because setSelected alone does
        // not reach the model.
        if (go.hasThisAttribute("includeMandatory"))
        {
            includeMandatory.setSelected(  "T".equals(go.getThisAttribute("includeMandatory"))  );
            includeOptional.setSelected(   "T".equals(go.getThisAttribute("includeOptional"))   );
            includeNotStarted.setSelected(   "T".equals(go.getThisAttribute("includeNotStarted"))   );
            includeStarted.setSelected(    "T".equals(go.getThisAttribute("includeStarted"))    );
            includeCompleted.setSelected(  "T".equals(go.getThisAttribute("includeCompleted"))  );
            includeImpossible.setSelected( "T".equals(go.getThisAttribute("includeImpossible")) );
            playerTaskTableModel.setIncludeMandatory(includeMandatory.isSelected());
            playerTaskTableModel.setIncludeOptional(includeOptional.isSelected());
            playerTaskTableModel.setIncludeNotStarted(includeNotStarted.isSelected());
            playerTaskTableModel.setIncludeStarted(includeStarted.isSelected());
            playerTaskTableModel.setIncludeCompleted(includeCompleted.isSelected());
            playerTaskTableModel.setIncludeImpossible(includeImpossible.isSelected());
        }

        
        // Refreshes tab enabling, buttons, the task table and all status icons from the restored
        // state.
        updateControls();
        updateMoveIcons();
    }

    /**
     * Runs separately from restoreState. It asks each owned task card to refresh its own display
     * once loading has finished.
     */
    public void updateTasksAfterLoad()
    {
        Iterator i = tasks.iterator();
        while (i.hasNext())
        {
            TaskCard task = (TaskCard) i.next();
            task.updateTaskDisplay();
        }
    }

    /**
     * After a load made in the middle of a move, this marks the destinations again and puts the
     * saved dice back on the roller. Index 0 is red and index 1 is white, matching the order the
     * dice were added.
     */
    public void updateCurrentAction()
    {
        if (currentAction == MOVE_TOKEN)
        {
            markMovePossibilities(true);
            roller.setValue(0,currentEventRoll);
            roller.setValue(1,currentMoveRoll);
        }
        updateControls();
    }

    /**
     * Two players are equal when both icon name and player name match. The ArrayList contains and
     * remove calls that handle players use this test.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof Player)
        {
            Player p = (Player)obj;
            if (iconName.equals(p.getIconName()) && name.equals(p.getPlayerName()))
            {
                return true;
            }
        }
        return false;
    }

    public GameController getController()
    {
        return controller;
    }

    public Collection getTokensFromCurrentPosition()
    {
        return controller.getMap().getTokens(getPosition());
    }

    public Hex getCurrentHex()
    {
        return controller.getMap().getHex(getPosition());
    }

    public Tile getCurrentTile()
    {
        return controller.getMap().getTileAt(getPosition());
    }

    public EventTableModel getEventTableModel()
    {
        return eventTableModel;
    }

    public boolean getWarningsOn()
    {
        return warningsOn;
    }

    /**
     * For example, with 3 free labels, hasEnoughLabels(4) is false and hasEnoughLabels(3) is true.
     */
    public boolean hasEnoughLabels( int count )
    {
        return (freeTaskLabels.size() >= count);
    }

    /**
     * Hands out the lowest free label, for example "A1" on a fresh list. Because each label is one
     * letter and one digit from 1 to 9, the string sort matches letter-then-number order. An empty
     * list throws NoSuchElementException from next().
     */
    public String getFreeLabel()
    {
        String label = (String)freeTaskLabels.iterator().next();
        freeTaskLabels.remove(label);
        updateControls();
        return label;
    }

    /**
     * Puts a label back and sorts the list again so getFreeLabel keeps returning the lowest label.
     * A null label throws instead of being stored.
     */
    public void returnFreeLabel( String label )
    {
        if (label != null)
        {
            freeTaskLabels.add(label);
            Collections.sort(freeTaskLabels);
            updateControls();
        }
        else
        {
            throw new IllegalArgumentException("null label given to returnFreeLabel!");
        }
    }

    /**
     * Returns many labels at once, with the same sort as returnFreeLabel, so the next getFreeLabel
     * call gets the lowest one.
     */
    public void returnFreeLabels( Collection labels )
    {
        freeTaskLabels.addAll(labels);
        Collections.sort(freeTaskLabels);
        updateControls();
    }

    /**
     * Builds the used list in allTaskLabelList order by keeping each label not in the free list.
     * Each lookup scans the free list.
     */
    public ArrayList getUsedTaskLabels()
    {
        ArrayList used = new ArrayList();
        Iterator i = allTaskLabelList.iterator();
        while (i.hasNext())
        {
            String val = (String)i.next();
            if (freeTaskLabels.contains(val) == false)
            {
                used.add(val);
            }
        }
        return used;
    }

    /**
     * Asks each task in order for a marker with that chit name and returns the first non-null
     * match, or null when no task has one.
     */
    public TaskMarker findMarker( String chitName )
    {
        Iterator i = tasks.iterator();
        while (i.hasNext())
        {
            TaskCard task = (TaskCard)i.next();
            TaskMarker marker = task.getMarker(chitName);
            if (marker != null)
            {
                return marker;
            }
        }
        return null;
    }

    public void setColor( Color col )
    {
        color = col;
    }

    public Color getColor()
    {
        return color;
    }

    public String getMentor()
    {
        return mentor;
    }

    /**
     * Passing null removes the animal without a log entry. Either way the animal panel is reset
     * and the move icons redrawn.
     */
    public void setAnimal( Animal animal )
    {
        currentAnimal = animal;
        if (animal != null)
        {
            controller.addToLog(getPlayerName()+" got a "+animal.animalName());
        }
        updateAnimalDetails(true);
        mainPanel.repaint();
        updateMoveIcons();
    }

    public Animal getAnimal()
    {
        return currentAnimal;
    }

    public void setTaskMarkerThisTurn( boolean val )
    {
        taskMarkerThisTurn = val;
    }

    public boolean getTaskMarkerThisTurn()
    {
        return taskMarkerThisTurn;
    }

    /**
     * Clears both trap effects: the roll needed to escape and the encounter waiting for next turn.
     */
    public void cancelTraps()
    {
        setTrapMinimum(0);
        setTrapReencounter(null);
    }

    public void setTrapMinimum( int val )
    {
        trapMinimum = val;
    }

    public void setTrapReencounter( Encounter encounter )
    {
        trapReencounter = encounter;
    }

    public GemTableModel getGemTableModel()
    {
        return gemTableModel;
    }

    /**
     * A no-steal event card protects both magic items and gems together. Otherwise both are taken
     * and the tabs are refreshed.
     */
    public void loseMagicAndGems()
    {
        if (eventTableModel.hasNoSteal())
        {
            displayMessage("You avoided losing gems or magic items!");
        }
        else
        {
            magicItemTableModel.stealAllMagicItems(controller);
            gemTableModel.stealAllGems();
            updateControls();
        }
    }

    /**
     * Either condition means the player needs healing. heal clears both and resets lair time.
     */
    public boolean needsHealing()
    {
        return (dragonBound || demonDazed);
    }

    /**
     * Clamps to getFortnightDays(). For example, if that returned 10, a value of 12 would store
     * 10, show the dragon-bound message and call setDragonBound(true), which also drops all event
     * cards and the animal.
     */
    public void setLairTime( int val )
    {
        if (val > controller.getFortnightDays())
        {
            val = controller.getFortnightDays();
        }
        lairTime = val;
        lairTimeWidget.setValue(val);
        if (lairTime == controller.getFortnightDays())
        {
            displayMessage("You are DRAGONBOUND");
            setDragonBound(true);
        }
    }

    public int getLairTime()
    {
        return lairTime;
    }

    /**
     * Clears dragon bound before the lair time is set to 0, then sets the lair time through
     * setLairTime so the widget updates too.
     */
    public void heal()
    {
        controller.addToLog(getPlayerName()+" was healed");
        setDemonDazed(false);
        setDragonBound(false);
        setLairTime(0);
    }

    /**
     * Upper-cases the whole text, then replaces each "MENTOR" with the guild's master search
     * string. It needs a guild, since guild is dereferenced without a check.
     */
    public String updateMentor( String string )
    {
        return StringUtilities.findAndReplace(string.toUpperCase(),"MENTOR",guild.getMasterSearchString());
    }

    /**
     * Each call makes a new button in the player's color that centers the map on the token.
     */
    public JButton getLocateButton()
    {
        JButton locate = new JButton(name);
        locate.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                controller.getMap().centerOnPosition(getPosition());
            }
        });
        locate.setBackground(color);
        return locate;
    }

    /**
     * A carried boat is left at the position held before this call and added back to the map, so
     * placing the player elsewhere drops the boat. unmovedPosition is filled only when still null.
     */
    public void setCurrentPosition( HexMapPoint pos )
    {
        if (pos == null)
        {
            throw new IllegalArgumentException("Cannot set current position to null!");
        }
        if (currentBoat != null)
        {
            currentBoat.setPosition(getPosition());
            controller.getMap().addToken(currentBoat);
            currentBoat = null;
        }
        setPosition(pos);
        if (unmovedPosition == null)
        {
            unmovedPosition = getPosition();
        }
    }

    /**
     * Moves a negative counter one step toward zero and logs the lost turn. The turn counters are
     * not refreshed here.
     */
    public void doLostTurn()
    {
        if (extraTurns < 0)
        {
            extraTurns++;
        }
        controller.addToLog(getPlayerName()+" lost a turn");
    }

    /**
     * A val of 0 does nothing. Otherwise the signed counter moves and the message is built from
     * the sign and size. For example, extraTurns 1 with val -3 gives -2, shows plus 0 and minus 2,
     * and reports "lost 3 turns.".
     */
    public void addTurns( int rollResult, int val )
    {
        if (val != 0)
        {
            extraTurns += val;
            if (extraTurns >= 0)
            {
                extraTurnCounter.setValue(extraTurns);
                lostTurnCounter.setValue(0);
            }
            else
            {
                extraTurnCounter.setValue(0);
                lostTurnCounter.setValue(-extraTurns);
            }
            StringBuffer sb = new StringBuffer();
            sb.append(val > 0 ? "gained" : "lost");
            sb.append(" "+Math.abs(val));
            sb.append(" turn");
            sb.append(Math.abs(val)>1 ? "s" : "");
            sb.append(".");
            controller.addToLog(getPlayerName()+" "+sb.toString());
            MainFrame.getSingletonFrame().displayMessage(name,"You have "+sb.toString(),ImageCache.getIcon(getIconName()),rollResult);


        }
    }

    public boolean hasExtraTurns()
    {
        return extraTurns > 0;
    }

    public boolean hasLostTurns()
    {
        return extraTurns < 0;
    }

    /**
     * A pending trap encounter replaces the whole turn: it runs, is cleared, and the turn ends.
     * Otherwise dice and bonuses are reset and bonuses are reapplied from event cards. One extra
     * turn is consumed, or one lost turn is served at once, in which case finishMove records the
     * position and the turn ends without a roll.
     */
    public void newTurn()
    {
        if (trapReencounter != null)
        {
            trapReencounter.encounterPlayer(this);
            trapReencounter = null;
            endPlayerTurn();
        }
        else
        {
            currentAction = ROLL_DICE;
            roller.reset();
            updateMapGuides();
            updateWizardButtons();
            // All three bonuses are cleared before the event-card checks below, so only permanent
            // event effects carry into the new turn.
            setWoodsSwiftness(false);
            setMountainSwiftness(false);
            setStoneEnergized(false);
            if (spellButton != null)
            {
                for (int i=0;i<spellButton.length;i++)
                {
                    spellButton[i].reset();
                }
            }
            if (eventTableModel.hasMountainSwiftness())
            {
                setMountainSwiftness(true);
            }
            if (eventTableModel.hasWoodsSwiftness())
            {
                setWoodsSwiftness(true);
            }
            if (extraTurns > 0)
            {
                extraTurns--;
                extraTurnCounter.setValue(extraTurns);
            }
            else if (extraTurns < 0)
            {
                controller.addToLog(getPlayerName()+" lost a turn");
                displayMessage("You have lost a turn.");
                extraTurns++;
                lostTurnCounter.setValue(-extraTurns);
                finishMove();
                // Under this game rule the lair is updated during a lost turn as well. If the
                // dragon now shares the player's point, its encounter runs.
                if (controller.getGameRule("GameSetupChooser.dragonMovesOnLostTurns"))
                {
                    updateLair();
                    if (controller.getDragon().getPosition().equals(getPosition()))
                    {
                        controller.getDragon().getEncounter().encounterPlayer(this);
                    }
                }
                endPlayerTurn();
            }
        }
    }

    /**
     * Builds the panel on first use only. restoreState calls createPlayerPanel directly to replace
     * it.
     */
    public JPanel getPlayerPanel()
    {
        if (mainPanel == null)
        {
            createPlayerPanel();
        }
        return mainPanel;
    }

    /**
     * Shared UI refresh called by most state changes. Events and Magic tabs are enabled only when
     * their tables have rows. Call for help needs the player not stranded and either more than one
     * player or the callForHelp rule. End Move works only while moving.
     */
    public void updateControls()
    {
        gamePanel.setEnabledAt(EVENT_TAB,eventTable.getRowCount() > 0);
        gamePanel.setEnabledAt(MAGIC_TAB,magicItemTable.getRowCount() > 0);
        callForHelpButton.setEnabled(isStranded() == false && (controller.getNumberOfPlayers() > 1 || controller.getGameRule("GameSetupChooser.callForHelp")));

        updateWizardButtons();
        updateTaskTable();
        updateLevelUpIcon();
        endMoveButton.setEnabled(currentAction == MOVE_TOKEN);
    }

    /**
     * Filters the wizards the map reports for this player down to those marked secret.
     */
    public Collection getSecretWizards()
    {
        Collection secretWizards = new ArrayList();
        Collection wizards = controller.getMap().getWizards(this);
        Iterator i = wizards.iterator();
        while (i.hasNext())
        {
            Wizard wizard = (Wizard)i.next();
            if (wizard.isSecretWizard())
            {
                secretWizards.add(wizard);
            }
        }
        return secretWizards;
    }

    /**
     * Hides every wizard button first, then shows those for wizards the map reports for this
     * player, so wizards no longer reported lose their buttons.
     */
    public void updateWizardButtons()
    {
        // clear
        Iterator i = wizardButtonHash.keySet().iterator();
        while (i.hasNext())
        {
            String wizardName = (String)i.next();
            JButton button = (JButton)wizardButtonHash.get(wizardName);
            button.setVisible(false);
        }
        // display found
        Collection wizards = controller.getMap().getWizards(this);
        Iterator wizardIterator = wizards.iterator();
        while (wizardIterator.hasNext())
        {
            Wizard wizard = (Wizard)wizardIterator.next();
            JButton button = (JButton)wizardButtonHash.get(wizard.getName());
            button.setVisible(true);
        }
    }

    /**
     * Rebuilds both spell views from the spells the guild grants at the current level. Each
     * SpellButton also supplies a quick-cast button for the side column. With no guild both views
     * are emptied and spellButton is left as it was.
     */
    private void buildSpellPanel()
    {
        quickSpellButtons.removeAll();
        spellPanel.removeAll();
        spellPanel.setLayout(new BorderLayout());
        if (guild != null)
        {
            Box box = Box.createVerticalBox();
            Spell spell[] = guild.getSpells(getController(),guildLevel);
            spellButton = new SpellButton[spell.length];
            for (int i=0;i<spell.length;i++)
            {
                spellButton[i] = new SpellButton(this,spell[i]);
                JButton quickSpell = spellButton[i].createSpellCastButton();
                quickSpellButtons.add(quickSpell);
                box.add(spellButton[i]);
            }
            box.add(Box.createVerticalGlue());
            spellPanel.add(new JScrollPane(box),BorderLayout.CENTER);
        }
        quickSpellButtons.add(Box.createHorizontalStrut(38));
        quickSpellButtons.add(Box.createVerticalGlue());

        // The spell tab is enabled only when there are spells.
        gamePanel.setEnabledAt(SPELL_TAB,spellButton != null && spellButton.length > 0);
    }

    /**
     * A trap is escaped first by an escape-traps event card. Otherwise the first spell button that
     * handles the encounter decides: a successful cast avoids it, a failed cast reports spell
     * failure, and no later spell is tried.
     */
    public int avoidsEncounter(  AvoidableEncounter encounter )
    {
        if (encounter instanceof TrapEncounter && eventTableModel.hasEscapeTraps())
        {
            displayMessage("You escaped the trap!");
            return AvoidableEncounter.AVOIDS_ENCOUNTER;
        }
        if (spellButton != null)
        {
            for (int i=0;i<spellButton.length;i++)
            {
                if (spellButton[i].handlesEncounter(encounter))
                {
                    if (spellButton[i].castSpell())
                    {
                        return AvoidableEncounter.AVOIDS_ENCOUNTER;
                    }
                    else
                    {
                        return AvoidableEncounter.SPELL_FAILURE;
                    }
                }
            }
        }
        return AvoidableEncounter.DOES_NOT_AVOID_ENCOUNTER;
    }

    public String getIconName()
    {
        return iconName;
    }

    /**
     * Builds the player's whole panel: the info block with turn counters, guild, movement icons,
     * lair time, animal and dice, the quick-spell column, and the five tabs. The tab order must
     * match the *_TAB constants. buildSpellPanel and updateControls run last because they use
     * gamePanel and the tables made here.
     */
    private void createPlayerPanel()
    {
        mainPanel = new JPanel(new BorderLayout(5,5));
        JPanel infoQuickSpellPanel = new JPanel(new BorderLayout());

        JPanel infoPanel = new JPanel(new BorderLayout());
        UniformLabelGroup group = new UniformLabelGroup();
        Box detail = Box.createVerticalBox();
        Box line = group.createLabelLine("Name");
        nameLabel = new JLabel(name);
        nameLabel.setForeground(Color.black);
        line.add(nameLabel);
        extraTurnCounter = new IconCounter(ImageCache.getIcon("plus"));
        line.add(extraTurnCounter);
        lostTurnCounter = new IconCounter(ImageCache.getIcon("minus"));
        line.add(lostTurnCounter);
        line.add(Box.createHorizontalGlue());
        detail.add(line);
        line = group.createLabelLine("Order");
        guildLabel = new JLabel();
        guildLabel.setForeground(Color.black);
        line.add(guildLabel);
        line.add(Box.createHorizontalGlue());
        detail.add(line);
        line = group.createLabelLine("Mentor");
        mentorLabel = new JLabel();
        mentorLabel.setForeground(Color.black);
        line.add(mentorLabel);
        line.add(Box.createHorizontalGlue());
        detail.add(line);
        line = group.createLabelLine("Level");
        guildLevelLabel = new JLabel();
        guildLevelLabel.setForeground(Color.black);
        line.add(guildLevelLabel);
        line.add(Box.createHorizontalStrut(10));
        levelUpIcon = new JLabel();
        line.add(levelUpIcon);
        line.add(Box.createHorizontalGlue());
        detail.add(line);
        line = group.createLabelLine("Movement");
        woodIcon = new JLabel();
        line.add(woodIcon);
        line.add(Box.createHorizontalStrut(5));
        mountainIcon = new JLabel();
        line.add(mountainIcon);
        line.add(Box.createHorizontalStrut(5));
        stoneEnergyIcon = new JLabel();
        line.add(stoneEnergyIcon);
        line.add(Box.createHorizontalStrut(5));
        demonDazedIcon = new JLabel();
        line.add(demonDazedIcon);
        line.add(Box.createHorizontalStrut(5));
        dragonBoundIcon = new JLabel();
        line.add(dragonBoundIcon);
        line.add(Box.createHorizontalStrut(5));
        animalMoveModIcon = new JLabel();
        line.add(animalMoveModIcon);
        line.add(Box.createHorizontalStrut(5));
        specialTravelIcon = new JLabel();
        line.add(specialTravelIcon);
        line.add(Box.createHorizontalStrut(5));
        eventMoveIcon = new JLabel();
        line.add(eventMoveIcon);
        line.add(Box.createHorizontalGlue());
        detail.add(line);
        line = group.createLabelLine("Lair Time");
        lairTimeWidget = new PieProgressBar(9,14,false);
        lairTimeWidget.assignDefaultColors();
        line.add(lairTimeWidget);
        line.add(Box.createHorizontalGlue());
        detail.add(line);

        Box box = Box.createHorizontalBox();
        animalPanel = new JPanel(new BorderLayout());
        animalIcon = new JLabel();
        animalPanel.add(animalIcon,BorderLayout.CENTER);
        animalDuration = new JProgressBar();
        animalDuration.setVisible(false);
        animalPanel.add(animalDuration,BorderLayout.SOUTH);
        box.add(animalPanel);
        box.add(Box.createHorizontalGlue());
        Box vbox = Box.createVerticalBox();
        Box hbox = Box.createHorizontalBox();
        hbox.add(Box.createHorizontalGlue());
        // Die 0 is red and die 1 is white. The roller's action event starts the move with those
        // values: red becomes the event roll, white the move roll.
        roller = new DieRoller();
        roller.addRedDie();
        roller.addWhiteDie();
        roller.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                doPlayerMove(roller.getValue(0),roller.getValue(1));
            }
        });
        hbox.add(roller);
        hbox.add(Box.createHorizontalGlue());
        vbox.add(hbox);
        hbox = Box.createHorizontalBox();
        hbox.add(Box.createHorizontalGlue());
        endMoveButton = new JButton("End Move");
        endMoveButton.setEnabled(false);
        endMoveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                doEndTurn();
            }
        });
        hbox.add(endMoveButton);
        hbox.add(Box.createHorizontalGlue());
        vbox.add(hbox);
        box.add(vbox);
        detail.add(box);
        box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(Box.createHorizontalGlue());
        detail.add(box);


        detail.add(Box.createVerticalGlue());

        infoPanel.add(detail,BorderLayout.CENTER);
        box = Box.createVerticalBox();
        imageLabel = new JLabel();
        imageLabel.setIcon(ImageCache.getIcon(iconName,80));
        // Clicking the portrait centers the map on the player's token.
        imageLabel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed( MouseEvent ev )
            {
                controller.getMap().centerOnPosition(getPosition());
            }
        });
        box.add(imageLabel);
        callForHelpButton = new JButton("Call for help");
        callForHelpButton.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                // couldBeStranded returns null, after explaining why, when the player is not
                // stranded, so the dialog appears only for a real island.
                Collection strandedPoints = couldBeStranded();
                if (strandedPoints != null)
                {
                    int ret = JOptionPane.showConfirmDialog(controller.getMap().getParent(),"Do you wish to call for help?",name,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,ImageCache.getIcon(getIconName()));
                    if (ret == JOptionPane.YES_OPTION)
                    {
                        // With the callForHelp rule a CallForHelpEncounter runs. Without it the
                        // player is simply marked stranded on the reachable points.
                        if (controller.getGameRule("GameSetupChooser.callForHelp"))
                        {
                            new CallForHelpEncounter().encounterPlayer(Player.this);
                        }
                        else
                        {
                            setStrandedIsland(strandedPoints);
                        }
                    }
                }
            }
        });
        box.add(callForHelpButton);

        infoPanel.add(box,BorderLayout.WEST);
        infoPanel.add(stats,BorderLayout.SOUTH);

        infoQuickSpellPanel.add(infoPanel,BorderLayout.CENTER);
        quickSpellButtons = Box.createVerticalBox();
        quickSpellButtons.add(Box.createHorizontalStrut(38));
        infoQuickSpellPanel.add(quickSpellButtons,BorderLayout.EAST);
        mainPanel.add(infoQuickSpellPanel,BorderLayout.NORTH);

        gamePanel = new JTabbedPane();
        JPanel taskPanel = new JPanel(new BorderLayout());
        playerTaskTableModel = new PlayerTaskTableModel(this);
        taskTable = new JTable(playerTaskTableModel);
        PlayerTaskTableModel.formatColumnWidths(taskTable);

        // Any change of selected tasks redraws the map guides and projected values for the new
        // selection.
        taskTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent ev )
            {
                updateMapGuides();
            }
        });

        playerTaskTableModel.setMouseListenerOnTable(taskTable);
        taskPanel.add(new JScrollPane(taskTable),BorderLayout.CENTER);
        JPanel viewOptionPanel = new JPanel(new BorderLayout());
        box = Box.createVerticalBox();
        box.add(Box.createVerticalGlue());
        // Each filter toggle pushes its state into the task table model and refreshes the table.
        // The other five work the same way.
        includeMandatory = new IconToggleButton(ImageCache.getIcon("mandatory"),true);
        includeMandatory.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                playerTaskTableModel.setIncludeMandatory(includeMandatory.isSelected());
                updateTaskTable();
            }
        });
        box.add(includeMandatory);
        includeOptional = new IconToggleButton(ImageCache.getIcon("optional"),true);
        includeOptional.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                playerTaskTableModel.setIncludeOptional(includeOptional.isSelected());
                updateTaskTable();
            }
        });
        box.add(includeOptional);
        box.add(Box.createVerticalGlue());
        
        includeNotStarted = new IconToggleButton(ImageCache.getIcon("notstarted"),true);
        includeNotStarted.addActionListener(new ActionListener(){
            public void actionPerformed( ActionEvent ev )
            {
                playerTaskTableModel.setIncludeNotStarted(includeNotStarted.isSelected());
                updateTaskTable();
            }
        });
        box.add(includeNotStarted);
        includeStarted = new IconToggleButton(ImageCache.getIcon("started"),true);
        includeStarted.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                playerTaskTableModel.setIncludeStarted(includeStarted.isSelected());
                updateTaskTable();
            }
        });
        box.add(includeStarted);
        includeCompleted = new IconToggleButton(ImageCache.getIcon("completed"),true);
        includeCompleted.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                playerTaskTableModel.setIncludeCompleted(includeCompleted.isSelected());
                updateTaskTable();
            }
        });
        box.add(includeCompleted);
        includeImpossible = new IconToggleButton(ImageCache.getIcon("impossible"),true);
        includeImpossible.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent ev )
            {
                playerTaskTableModel.setIncludeImpossible(includeImpossible.isSelected());
                updateTaskTable();
            }
        });
        box.add(includeImpossible);
        box.add(Box.createVerticalGlue());
        viewOptionPanel.add(box);
        taskPanel.add(viewOptionPanel,BorderLayout.WEST);
        gamePanel.addTab("Tasks",taskPanel);
        spellPanel = new JPanel();
        gamePanel.addTab("Spells",spellPanel);
        JPanel eventPanel = new JPanel(new BorderLayout());
        eventTableModel = new EventTableModel(this);
        eventTable = new JTable(eventTableModel);
        EventTableModel.formatColumnWidths(eventTable);
        // A double click opens the event card in that row. showEvent ignores rows outside the
        // table, such as the -1 rowAtPoint gives below the last row.
        eventTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked( MouseEvent ev )
            {
                if (ev.getClickCount() == 2)
                {
                    int row = eventTable.rowAtPoint(ev.getPoint());
                    showEvent(row);
                }
            }
        });
        eventPanel.add(new JScrollPane(eventTable),BorderLayout.CENTER);
        gamePanel.addTab("Events",eventPanel);
        JPanel magicItemPanel = new JPanel(new BorderLayout());
        magicItemTableModel = new MagicItemTableModel();
        magicItemTable = new JTable(magicItemTableModel);
        MagicItemTableModel.formatColumnWidths(magicItemTable);
        magicItemPanel.add(new JScrollPane(magicItemTable),BorderLayout.CENTER);
        gamePanel.addTab("Magic",magicItemPanel);

        JPanel wizardPanel = new JPanel(new BorderLayout());
        box = Box.createHorizontalBox();
        // The first button's height is added once as a vertical strut, so the row keeps its height
        // when updateWizardButtons hides every button.
        int bh = -1;
        wizardButtonHash = new Hashtable();
        Iterator i = controller.getWizardNames().iterator();
        while (i.hasNext())
        {
            String wizardName = (String)i.next();
            // Buttons get the lower-cased name, but the hash keeps the name as the controller gave
            // it.
            WizardButton button = new WizardButton(controller.getMap(),wizardName.toLowerCase());
            if (bh == -1)
            {
                bh = button.getButtonHeight();
                box.add(Box.createVerticalStrut(bh));
            }
            box.add(button);
            wizardButtonHash.put(wizardName,button);
        }
        box.add(Box.createHorizontalGlue());
        wizardPanel.add(box,BorderLayout.NORTH);
        // The gem table gets one row per wizard, in controller order.
        gemTableModel = new GemTableModel();
        Iterator nameIterator = controller.getWizardNames().iterator();
        while (nameIterator.hasNext())
        {
            String wizardName = (String)nameIterator.next();
            gemTableModel.addWizard(wizardName);
        }
        gemTable = new JTable(gemTableModel);
        gemTable.setRowHeight(34);
        GemTableModel.formatColumnWidths(gemTable);
        wizardPanel.add(new JScrollPane(gemTable),BorderLayout.CENTER);
        gamePanel.addTab("Wizards",wizardPanel);

        mainPanel.add(gamePanel,BorderLayout.CENTER);
        mainPanel.setMinimumSize(new Dimension(370,20));
        buildSpellPanel();
        updateControls();
    }

    /**
     * With resetAnimal the bar is set up for a new animal, with maximum turnsLeft-1 and value 0.
     * Each call then fills it as turns pass: an animal with 4 turns has maximum 3, shows 0 at 4
     * left, 2 at 2 left, and 3 with "Last turn" at 1 left.
     */
    public void updateAnimalDetails( boolean resetAnimal )
    {
        if (currentAnimal != null)
        {
            if (resetAnimal)
            {
                ImageIcon icon = ImageCache.getIcon(currentAnimal.getIconName(),50);
                animalIcon.setIcon(icon);
                animalDuration.setMinimum(0);
                animalDuration.setMaximum(currentAnimal.getTurnsLeft()-1);
                animalDuration.setValue(0);
                animalDuration.setStringPainted(true);
                animalDuration.setFont(new Font("Dialog",Font.PLAIN,10));
                ComponentTools.lockComponentSize(animalPanel,icon.getIconWidth(),icon.getIconHeight()+20);
                animalDuration.setVisible(true);
            }
            animalDuration.setValue(animalDuration.getMaximum()-(currentAnimal.getTurnsLeft()-1));
            if (currentAnimal.getTurnsLeft() == 1)
            {
                animalDuration.setString("Last turn");
            }
            else
            {
                animalDuration.setString(currentAnimal.getTurnsLeft()+" turns left");
            }
        }
        else
        {
            animalIcon.setIcon(null);
            animalDuration.setVisible(false);
        }
    }

    /**
     * Redraws every movement status icon from the flags, the event move card and the animal.
     * Flying takes precedence over teleporting for the travel icon.
     */
    public void updateMoveIcons()
    {
        updateAnimalDetails(false);
        woodIcon.setIcon(woodsSwiftness ? ImageCache.getIcon("wood") : null);
        mountainIcon.setIcon(mountainSwiftness ? ImageCache.getIcon("mountain") : null);
        stoneEnergyIcon.setIcon(stoneEnergized ? ImageCache.getIcon("stoneenergy") : null);
        demonDazedIcon.setIcon(demonDazed ? ImageCache.getIcon("demon",50) : null);
        dragonBoundIcon.setIcon(dragonBound ? ImageCache.getIcon("dragon",33) : null);

        if (currentAnimal != null)
        {
            if (currentAnimal.flies())
            {
                specialTravelIcon.setIcon(ImageCache.getIcon("fly"));
            }
            else if (currentAnimal.teleports())
            {
                specialTravelIcon.setIcon(ImageCache.getIcon("teleport"));
            }
            else
            {
                specialTravelIcon.setIcon(null);
            }
        }
        else
        {
            specialTravelIcon.setIcon(null);
        }
        switch ( eventTableModel.getEventMove() )
        {
            case EventCard.MOVE_ZERO: eventMoveIcon.setIcon(null); break;
            case EventCard.MOVE_PLUS_1: eventMoveIcon.setIcon(ImageCache.getIcon("plus1")); break;
            case EventCard.MOVE_PLUS_2: eventMoveIcon.setIcon(ImageCache.getIcon("plus2")); break;
            case EventCard.MOVE_PLUS_4: eventMoveIcon.setIcon(ImageCache.getIcon("plus4")); break;
            case EventCard.MOVE_MINUS_2: eventMoveIcon.setIcon(ImageCache.getIcon("minus2")); break;
            case EventCard.MOVE_TIMES_2: eventMoveIcon.setIcon(ImageCache.getIcon("times2")); break;
            case EventCard.MOVE_WATER: eventMoveIcon.setIcon(ImageCache.getIcon("watermove")); break;
            case EventCard.MOVE_LIKE_UNICORN: eventMoveIcon.setIcon(ImageCache.getIcon("teleport")); break;
        }
        if (currentAnimal != null)
        {
            // modifyMove(0) probes the animal's move change. A result of 1 or 4 gets the matching
            // plus icon, and any other result shows none.
            switch ( currentAnimal.modifyMove(0) )
            {
                case 1: animalMoveModIcon.setIcon(ImageCache.getIcon("plus1")); break;
                case 4: animalMoveModIcon.setIcon(ImageCache.getIcon("plus4")); break;
                default: animalMoveModIcon.setIcon(null);
            }
        }
        else
        {
            animalMoveModIcon.setIcon(null);
        }
        mainPanel.repaint();
    }

    /**
     * Same test as canGetPoints: the player needs a guild and a level below 4.
     */
    public boolean canGetTasks()
    {
        return canGetPoints();
    }

    public boolean canGetPoints()
    {
        return (guild != null && guildLevel < 4);
    }

    public boolean canFullfillTasks()
    {
        return (eventTableModel.cannotGetTasks() == false);
    }

    /**
     * Uses the guild passed in, not the player's own guild, and asks it whether this player is
     * already a member.
     */
    public boolean canJoinGuild( Guild guild )
    {
        return (guild.isMember(this) == false);
    }

    /**
     * On joining, every held task becomes optional, the advancement timer resets and the level
     * becomes 0. At level 0 setGuildLevel skips the level label and spell rebuild, so those keep
     * their previous content.
     */
    public void joinGuild( String mentor, Guild guild )
    {
        Iterator i = tasks.iterator();
        while (i.hasNext())
        {
            TaskCard task = (TaskCard)i.next();
            task.setMandatory(false);
        }
        this.mentor = mentor;
        this.guild = guild;
        advancementTimer = 0;
        guildLabel.setText(guild.getGuildName());
        mentorLabel.setText(StringUtilities.capitalize(mentor));
        setGuildLevel(0);
        controller.addToLog(getPlayerName()+" joined the "+guild.getGuildName());
        updateControls();
    }

    public Guild getGuild()
    {
        return guild;
    }

    /**
     * Levels above 0 need a guild. They relabel the level, rebuild spells and load goals: below
     * the guild's maximum, the goals of that level; at the maximum, those of the level below. With
     * a maximum of 4, level 2 loads goals 2 and level 4 loads goals 3.
     */
    public void setGuildLevel( int level )
    {
        guildLevel = level;
        if (guildLevel > 0)
        {
            guildLevelLabel.setText(guildLevel+"  ("+guild.getLevelName(guildLevel)+")");
            buildSpellPanel();
            if (guildLevel < guild.getMaxLevel())
            {
                guild.setGoals(level,stats);
            }
            else
            {
                // at the top level, keep the goals of the level below
                guild.setGoals(guild.getMaxLevel()-1,stats);
            }
        }
        mainPanel.repaint();
    }

    public int getGuildLevel()
    {
        return guildLevel;
    }

    public void addTask( TaskCard task )
    {
        controller.addToLog(getPlayerName()+" received Task Card "+task.getNumber());
        tasks.add(task);
        updateControls();
    }

    /**
     * Removes the card by equals. updateControls then refreshes the task table.
     */
    public void loseTask( TaskCard task )
    {
        tasks.remove(task);
        updateControls();
    }

    public ArrayList getTasks()
    {
        return tasks;
    }

    /**
     * Only tasks that are still open and optional can be traded: not impossible, not completed and
     * not mandatory.
     */
    public ArrayList getTradableTasks()
    {
        ArrayList unfinishedTasks = new ArrayList();
        Iterator i = tasks.iterator();
        while (i.hasNext())
        {
            TaskCard task = (TaskCard)i.next();
            if (task.isImpossible() == false && task.isCompleted() == false && task.isMandatory() == false)
            {
                unfinishedTasks.add(task);
            }
        }
        return unfinishedTasks;
    }

    /**
     * Returns the first task that reports the marker as its own, or null.
     */
    public TaskCard getTaskForMarker( TaskMarker marker )
    {
        Iterator i = tasks.iterator();
        while (i.hasNext())
        {
            TaskCard task = (TaskCard)i.next();
            if (task.isFromTask(marker))
            {
                return task;
            }
        }
        return null;
    }

    /**
     * Adds the task's value to the stats, counts the completion for both the player and the game,
     * and checks whether goals are now met.
     */
    public void completedTask( TaskCard task )
    {
        stats.addRealValue(task);
        totalTasksComplete++;
        controller.incrementTaskCompleteCount();
        updateLevelUpIcon();
    }

    /**
     * Counts only mandatory tasks still open. Completed or impossible ones do not block.
     */
    public boolean hasMandatoryTasks()
    {
        for (int i=0;i<tasks.size();i++)
        {
            TaskCard task = (TaskCard)tasks.get(i);
            if (task.isMandatory() && !task.isCompleted() && !task.isImpossible())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Row indexes can change when rebuildView filters or reorders rows, so the selection is kept
     * as TaskCard objects and reselected by card. Cards now hidden by the filters are left
     * unselected.
     */
    public void updateTaskTable()
    {
        int[] selRow = taskTable.getSelectedRows();
        ArrayList selectedTasks = new ArrayList();
        for (int i=0;i<selRow.length;i++)
        {
            selectedTasks.add(playerTaskTableModel.getTaskCardAt(selRow[i]));
        }

        playerTaskTableModel.rebuildView();

        taskTable.clearSelection();
        Iterator i = selectedTasks.iterator();
        while (i.hasNext())
        {
            TaskCard task = (TaskCard)i.next();
            int row = playerTaskTableModel.getTaskCardRow(task);
            if (row >= 0)
            {
                taskTable.addRowSelectionInterval(row,row);
            }
        }
    }

    /**
     * Starts from cleared guides and projected values. Each selected open task adds its projected
     * value and a guide to each marker not yet picked up: in the player's color when it can be
     * picked up now, gray otherwise, each kind only if the preferences allow. Wizard guides are
     * white and show distance only.
     */
    public void updateMapGuides()
    {
        controller.getMap().clearGuides();
        stats.resetProjectedValue();
        int[] selRow = taskTable.getSelectedRows();
        if (selRow.length > 0)
        {
            for (int n=0;n<selRow.length;n++)
            {
                if (selRow[n] >= 0)
                {
                    TaskCard selectedTask = playerTaskTableModel.getTaskCardAt(selRow[n]);
                    if (selectedTask.isImpossible() == false && selectedTask.isCompleted() == false)
                    {
                        stats.addProjectedValue(selectedTask);
                        TaskMarker marker[] = (TaskMarker [])selectedTask.getTaskMarkers().toArray(new TaskMarker[0]);
                        GamePrefs prefs = controller.getMainFrame().getPrefs();
                        for (int i=marker.length-1;i>=0;i--)
                        {
                            if (selectedTask.isPickedUp(marker[i]) == false)
                            {
                                boolean avail = selectedTask.canPickUp(marker[i]);
                                if ((avail && prefs.getShowColorTaskLines()) || (!avail && prefs.getShowGrayTaskLines()))
                                {
                                    boolean showName = avail ? prefs.getShowColorTaskLineName() : prefs.getShowGrayTaskLineName();
                                    boolean showDist = avail ? prefs.getShowColorTaskLineDist() : prefs.getShowGrayTaskLineDist();
                                    Color c = avail ? color : Color.gray;
                                    controller.getMap().addGuide(new HexGuide(marker[i].getLabel(), this,marker[i],c,showName,showDist));
                                }
                            }
                        }
                    }
                }
            }
        }
        if (controller.getMainFrame().getPrefs().getShowWizardGuides())
        {
            Collection wizards = controller.getMap().getWizards(this);
            Iterator i = wizards.iterator();
            while (i.hasNext())
            {
                Wizard wizard = (Wizard)i.next();
                controller.getMap().addGuide(new HexGuide("",this,wizard,Color.white,false,true));
            }
        }
    }

    /**
     * Shows the card. An event with optional transport applies it at once, and expireEvents then
     * drops any card the transport used up.
     */
    public void showEvent( int row )
    {
        if (row >= 0 && row < eventTableModel.getRowCount())
        {
            EventCard selectedEvent = eventTableModel.getEventCardAt(row);
            CardViewer.showCard(this,selectedEvent);
            if (selectedEvent.hasOptionalTransport())
            {
                selectedEvent.doTransport(this);
                expireEvents();
            }
        }
    }

    public void addMagicItem( TaskMarker marker )
    {
        magicItemTableModel.addMagicItem(marker);
        updateControls();
    }

    public void removeMagicItem( TaskMarker marker )
    {
        magicItemTableModel.removeMagicItem(marker);
        updateControls();
    }

    public void removeMagicItems( Collection markers )
    {
        magicItemTableModel.removeMagicItems(markers);
        updateControls();
    }

    /**
     * The model returns a card pushed out by the new one, and that card goes to the event deck's
     * discard pile.
     */
    public void addEvent( EventCard event )
    {
        EventCard oldMove = eventTableModel.addEvent(event);
        if (oldMove != null)
        {
            controller.getEventDeck().discard(oldMove);
        }
        updateControls();
    }

    /**
     * A single-bar collection makes addPoints skip the attribute dialog.
     */
    public void addKnowledge( int rollResult, int val )
    {
        Collection bars = new ArrayList();
        bars.add(stats.getKnowledgeBar());
        addPoints(rollResult,bars,val);
    }

    public void addPerception( int rollResult, int val )
    {
        Collection bars = new ArrayList();
        bars.add(stats.getPerceptionBar());
        addPoints(rollResult,bars,val);
    }

    public void addPower( int rollResult, int val )
    {
        Collection bars = new ArrayList();
        bars.add(stats.getPowerBar());
        addPoints(rollResult,bars,val);
    }

    /**
     * All three bars are offered, so the player chooses which attribute gains or loses.
     */
    public void addPoints( int rollResult, int val )
    {
        ArrayList bars = new ArrayList();
        bars.add(stats.getKnowledgeBar());
        bars.add(stats.getPerceptionBar());
        bars.add(stats.getPowerBar());
        addPoints(rollResult,bars,val);
    }

    /**
     * While dragon bound, gains are refused but losses still apply. Losses are offered only from
     * bars above 0, and when none are above 0 nothing happens. One candidate is used directly,
     * otherwise the dialog repeats until a bar is chosen. For example, losing 2 with knowledge 0,
     * perception 3 and power 1 offers only perception and power.
     */
    public void addPoints( int rollResult, Collection bars, int val )
    {
        if (isDragonBound() && val > 0)
        {
            displayMessage("You cannot gain points while you are dragon bound.");
        }
        else
        {
            if (val < 0)
            {
                ArrayList nonzeroBars = new ArrayList();
                Iterator i = bars.iterator();
                while (i.hasNext())
                {
                    AttributeBar bar = (AttributeBar)i.next();
                    if (bar.getRealValue() > 0)
                    {
                        nonzeroBars.add(bar);
                    }
                }
                bars = nonzeroBars;
            }
            if (val != 0 && bars != null && bars.size() > 0)
            {
                String plural = Math.abs(val) == 1 ? "" : "s";
                AttributeBar chosenBar = null;
                if (bars.size() == 1)
                {
                    chosenBar = (AttributeBar)bars.iterator().next();
                }
                else
                {
                    while (chosenBar == null)
                    {
                        ButtonOptionDialog chooser = new ButtonOptionDialog(controller.getMainFrame(),ImageCache.getIcon(getIconName()),(val<0 ? "Lose " : "Gain ")+Math.abs(val)+" point"+plural+" in which attribute?","Choose attribute");
                        chooser.addSelectionObjects(bars);
                        chooser.setVisible(true);
                        chosenBar = (AttributeBar)chooser.getSelectedObject();
                    }
                }
                chosenBar.adjustRealValue(val);
                StringBuffer message = new StringBuffer();
                controller.addToLog(getPlayerName()+" "+(val<0 ? "lost " : "gained ")+Math.abs(val)+" point"+plural+(val<0 ? " from " : " in ")+chosenBar.getName());
                message.append("You have "+(val<0 ? "lost " : "gained ")+Math.abs(val)+" point"+plural+(val<0 ? " from " : " in ")+chosenBar.getName());
                MainFrame.getSingletonFrame().displayMessage(name,message.toString(),ImageCache.getIcon(getIconName()),rollResult);

                updateLevelUpIcon();
            }
        }
    }

    /**
     * Shows the advance icon exactly while the stats report the guild goals as met.
     */
    public void updateLevelUpIcon()
    {
        levelUpIcon.setIcon(stats.achievedGoals() ? ImageCache.getIcon("advance") : null);
    }

    /**
     * Finds the smallest positive bar value and keeps every bar tied at it, then caps the loss at
     * that value. For example, with knowledge 3, perception 1, power 1 and val 2: min becomes 1,
     * least holds perception and power, and 1 point is lost from the chosen one. All-zero bars
     * leave least empty, so nothing is lost.
     */
    public void losePointsFromLeast( int rollResult, int val )
    {
        int min = Integer.MAX_VALUE;
        ArrayList bars = new ArrayList();
        bars.add(stats.getKnowledgeBar());
        bars.add(stats.getPerceptionBar());
        bars.add(stats.getPowerBar());

        ArrayList least = new ArrayList();
        Iterator i = bars.iterator();
        while (i.hasNext())
        {
            AttributeBar bar = (AttributeBar)i.next();
            int barVal = bar.getRealValue();
            if (barVal > 0 && barVal < min)
            {
                least = new ArrayList();
                min = barVal;
            }
            if (barVal == min)
            {
                least.add(bar);
            }
        }
        if (val > min)
        {
            val = min; // you can only go to 0.
        }

        addPoints(rollResult,least,-val);
    }

    public void setPlayerName(String name )
    {
        this.name = name;
    }

    /**
     * Each bonus setter redraws the icons and, in the middle of a move, recomputes the
     * destinations with modifiers, so a bonus gained while moving widens the current move.
     */
    public void setWoodsSwiftness( boolean val )
    {
        woodsSwiftness = val;
        updateMoveIcons();
        if (currentAction == MOVE_TOKEN)
        {
            markMovePossibilities(true);
        }
    }

    public void setMountainSwiftness( boolean val )
    {
        mountainSwiftness = val;
        updateMoveIcons();
        if (currentAction == MOVE_TOKEN)
        {
            markMovePossibilities(true);
        }
    }

    public void setStoneEnergized( boolean val )
    {
        stoneEnergized = val;
        updateMoveIcons();
        if (currentAction == MOVE_TOKEN)
        {
            markMovePossibilities(true);
        }
    }

    /**
     * A non-null value marks the player stranded. It refreshes controls, which disables call for
     * help, and repaints the map for the stranded token icon.
     */
    public void setStrandedIsland( Collection val )
    {
        strandedIsland = val;
        updateControls();
        controller.getMap().repaint();
    }

    /**
     * Without a boat this searches land reachable from here with an allowance of 1000 and a
     * LandSearcher. It counts active land points not reached, excluding lair points. Above 18 it
     * looks for the nearest boat on a reached point outside every lake. With none it returns the
     * reached points, otherwise it points to the boat. All other cases explain and return null.
     */
    public Collection couldBeStranded()
    {
        if (hasBoat() == false)
        {
            Hashtable hash = getFindHash(getPosition(),1000,new LandSearcher(controller,getPosition()));
            ArrayList foundPoints = new ArrayList(hash.keySet());
            ArrayList landPoints = new ArrayList(controller.getMap().getActiveLandPoints());
            landPoints.removeAll(controller.getMap().getDragonsLairPoints());
            landPoints.removeAll(foundPoints);

            if (landPoints.size() > 18)
            {
                Collection lakes = controller.getMap().getLakes();
                Boat nearestBoat = null;
                Collection boats = controller.getMap().getAllBoats();
                Iterator i = boats.iterator();
                while (i.hasNext())
                {
                    Boat boat = (Boat)i.next();
                    if (foundPoints.contains(boat.getPosition()))
                    {
                        Iterator l = lakes.iterator();
                        while (l.hasNext())
                        {
                            Collection lake = (Collection)l.next();
                            // Boats in any lake are dropped as candidates by nulling boat, which
                            // the distance test below then skips.
                            if (lake.contains(boat.getPosition()))
                            {
                                boat = null;
                                break;
                            }
                        }

                        if (boat != null && (nearestBoat == null || getPosition().getDistanceFrom(boat.getPosition()) < getPosition().getDistanceFrom(nearestBoat.getPosition())))
                        {
                            nearestBoat = boat;
                        }
                    }
                }
                if (nearestBoat == null)
                {
                    return foundPoints;
                }
                else
                {
                    controller.getMap().centerOnPosition(nearestBoat.getPosition());
                    displayMessage("There is a boat you could use.");
                }
            }
            else
            {
                displayMessage("You can reach every point on the map, so you are not stranded.");
            }
        }
        else
        {
            displayMessage("You can't be stranded if you are ON a boat!");
        }
        return null;
    }

    public boolean isStranded()
    {
        return (strandedIsland != null);
    }

    public Collection getStrandedIsland()
    {
        return strandedIsland;
    }

    /**
     * Being dazed costs the movement event card and the animal. The icons refresh, and
     * destinations are recomputed in the middle of a move.
     */
    public void setDemonDazed( boolean val )
    {
        demonDazed = val;
        if (demonDazed)
        {
            controller.addToLog(getPlayerName()+" is demon dazed");
            eventTableModel.loseMovementEventCard(controller);
            currentAnimal = null;
        }
        updateMoveIcons();
        if (currentAction == MOVE_TOKEN)
        {
            markMovePossibilities(true);
        }
    }

    public boolean isDemonDazed()
    {
        return demonDazed;
    }

    /**
     * Being bound fills lair time to the cap, drops all event cards and the animal. Clearing the
     * flag does not reset lair time, which heal does separately.
     */
    public void setDragonBound( boolean val )
    {
        dragonBound = val;
        if (dragonBound)
        {
            lairTime = controller.getFortnightDays();
            lairTimeWidget.setValue(controller.getFortnightDays());
            controller.addToLog(getPlayerName()+" is dragon bound");
            eventTableModel.loseAllEventCards(controller);
            currentAnimal = null;
        }
        updateMoveIcons();
        if (currentAction == MOVE_TOKEN)
        {
            markMovePossibilities(true);
        }
    }

    public boolean isDragonBound()
    {
        return dragonBound;
    }


    public int getKnowledge()
    {
        return stats.getKnowledgeBar().getRealValue();
    }

    public int getPerception()
    {
        return stats.getPerceptionBar().getRealValue();
    }

    public int getPower()
    {
        return stats.getPowerBar().getRealValue();
    }

    public String getPlayerName()
    {
        return name;
    }

    public void doAdvancement()
    {
        if (guild != null)
        {
            guild.advancement(this);
        }
    }

    public void setAdvancementTimer()
    {
        advancementTimer = 3;
    }

    public int getAdvancementTimer()
    {
        return advancementTimer;
    }

    public int getCurrentAction()
    {
        return currentAction;
    }

    public void rollDice()
    {
        roller.rollDice();
    }

    /**
     * Enters the move state with red as the event roll and white as the move roll. Spells are told
     * movement began and auto-cast ones fire. A trap then either frees the player when the roll
     * reaches trapMinimum or sets the move to 0. For example, trapMinimum 5 with a roll of 4
     * leaves no move.
     */
    private void doPlayerMove( int red, int white )
    {
        currentAction = MOVE_TOKEN;
        currentEventRoll = red;
        currentMoveRoll = white;
        endMoveButton.setEnabled(true);
        if (spellButton != null)
        {
            for (int i=0;i<spellButton.length;i++)
            {
                spellButton[i].setStartedMovement();
                if (spellButton[i].willAutoCast() && spellButton[i].isButtonCast())
                {
                    spellButton[i].castSpell();
                }
            }
        }
        if (trapMinimum > 0)
        {
            if (currentMoveRoll >= trapMinimum)
            {
                trapMinimum = 0;
                displayMessage("You have been freed from the trap.");
            }
            else
            {
                displayMessage("You are trapped - You need to roll a 5 or 6 to escape.");
                currentMoveRoll = 0;
            }
        }

        // The search starts from the current point, so it must be recorded before
        // markMovePossibilities.
        unmovedPosition = getPosition();
        markMovePossibilities(true);
        controller.getMap().centerOnPosition(getPosition());
    }

    /**
     * Outside a move, the player is stuck in water when the point has no hex, no boat is carried,
     * and none of the adjacent points has a hex.
     */
    public boolean strandedInWater()
    {
        if (currentAction != MOVE_TOKEN)
        {
            GameMap map = controller.getMap();
            if (map.getHex(getPosition()) == null && !hasBoat())
            {
                HexMapPoint [] adj = getPosition().getAdjacentPoints();
                for (int i=0;i<adj.length;i++)
                {
                    if (map.getHex(adj[i]) != null)
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void reEvaluateMoveFromCurrentPosition()
    {
        reEvaluateMoveFromCurrentPosition(false);
    }

    /**
     * Restarts the search from where the token now stands, using the move left recorded there,
     * optionally changed by the animal. The search runs without event modifiers because the
     * recorded move left already includes them. It throws when the current point has no selection
     * rule.
     */
    public void reEvaluateMoveFromCurrentPosition( boolean includeAnimal )
    {
        if (currentAction == MOVE_TOKEN)
        {
            MoveRule rule = controller.getMap().getSelectionRule(getPosition());
            if (rule == null)
            {
                throw new IllegalStateException("MoveRule was null for currentPosition "+getPosition());
            }
            currentMoveRoll = (int)rule.getMoveLeft();
            if (includeAnimal)
            {
                if (currentAnimal != null)
                {
                    currentMoveRoll = currentAnimal.modifyMove(currentMoveRoll);
                }
            }
            unmovedPosition = getPosition();
            markMovePossibilities(false);
        }
    }

    /**
     * Reads the move left at the token's point from the map's selection rule, or 0 when the point
     * has no rule. It can only be called while moving.
     */
    public int getCurrentMoveLeft()
    {
        if (currentAction == MOVE_TOKEN)
        {
            MoveRule rule = controller.getMap().getSelectionRule(getPosition());
            if (rule != null)
            {
                return (int)rule.getMoveLeft();
            }
            else
            {
                return 0;
            }
        }
        else
        {
            throw new IllegalStateException("Cannot call getCurrentMoveLeft, unless the player is moving.");
        }
    }

    /**
     * The animal changes the roll only for non-boat travel. Event modifiers apply, when requested,
     * to non-boat travel, and to boat travel only with a boat held and no normal-water event. For
     * example, a roll of 3 on a boat with a normal-water event stays 3.
     */
    public int getTotalMove( Animal moveAnimal, boolean applyMods, boolean boatTravel )
    {
        int totalMove = currentMoveRoll;
        if (moveAnimal != null && boatTravel == false)
        {
            totalMove = moveAnimal.modifyMove(totalMove);
        }
        if (applyMods && (boatTravel && hasBoat() && eventTableModel.hasNormalWater() == false || boatTravel == false))
        {
            totalMove = eventTableModel.modifyMove(totalMove);
        }
        return totalMove;
    }

    /**
     * Merges up to three searches into one table of destinations. Later putAll calls overwrite
     * earlier entries, so for a point reached several ways the plain search's rule replaces the
     * animal's, which replaces the unicorn event's.
     */
    public void markMovePossibilities( boolean applyMods )
    {
        Hashtable moveRules = new Hashtable();
        if (applyMods && eventTableModel.getEventMove() == EventCard.MOVE_LIKE_UNICORN)
        {
            // for search purposes to find out where we can go with the unicorn, use unicorn move.
            moveRules.putAll(findMovePossibilities(new EventUnicorn(),applyMods));
        }
        if (currentAnimal != null && (applyMods || currentAnimal.teleports() || currentAnimal.flies()))
        {
            moveRules.putAll(findMovePossibilities(currentAnimal,applyMods));
        }
        moveRules.putAll(findMovePossibilities(null,applyMods));
        controller.getMap().setSelectedPositions(moveRules);

    }

    /**
     * Runs the non-boat search, then, with a boat, the boat search. Boat rules replace non-boat
     * ones, and where a point was also reachable by the other means, except while dazed or bound,
     * the boat rule is relabeled "source/Boat" and allowed to be reached without the boat.
     */
    private Hashtable findMovePossibilities(Animal moveAnimal, boolean applyMods)
    {
        Hashtable findHash = new Hashtable();
        findHash.putAll(findMovePossibilities(moveAnimal,applyMods,false));
        if (hasBoat())
        {
            Hashtable test = findMovePossibilities(moveAnimal,applyMods,true);
            Iterator i = test.keySet().iterator();
            while (i.hasNext())
            {
                HexMapPoint pos = (HexMapPoint)i.next();
                MoveRule oldRule = (MoveRule)findHash.get(pos);
                MoveRule newRule = (MoveRule)test.get(pos);
                if (oldRule != null)
                {
                    String oldSource = oldRule.getUserData().toString();
                    if (!oldSource.equals("Dazed") && !oldSource.equals("Bound"))
                    {
                        newRule.setUserData(oldRule.getUserData()+"/Boat");
                        newRule.setCanMoveBoatless(true);
                    }
                }
                findHash.put(pos,newRule);
            }
        }
        return findHash;
    }

    /**
     * A teleporting animal can reach every hex on the map with 0 move left. Otherwise the
     * recursive search starts from unmovedPosition with the full allowance. Afterwards any point
     * whose hex the animal fears is removed. Water points have no hex, so fearsHex receives null
     * for them.
     */
    private Hashtable findMovePossibilities(Animal moveAnimal,boolean applyMods, boolean boatTravel)
    {
        Hashtable findHash = new Hashtable();
        int totalMove = getTotalMove(moveAnimal,applyMods,boatTravel);
        if (moveAnimal != null && moveAnimal.teleports())
        {
            Iterator i = controller.getMap().getHexes().keySet().iterator();
            while (i.hasNext())
            {
                HexMapPoint pos = (HexMapPoint)i.next();
                findHash.put(pos,new MoveRule(moveAnimal.animalName(),0f));
            }
        }
        else
        {
            if (findHash.contains(unmovedPosition) == false)
            {
                findHash.put(unmovedPosition,new MoveRule("Start",totalMove));
            }
            findMoves(findHash,0,unmovedPosition,totalMove,false,moveAnimal,false,boatTravel);
        }
        if (moveAnimal != null)
        {
            // strip out hexes the animal won't land on/travel thru
            ArrayList movesToRemove = new ArrayList();
            Iterator i = findHash.keySet().iterator();
            while (i.hasNext())
            {
                HexMapPoint pos = (HexMapPoint)i.next();
                Hex hex = (Hex)controller.getMap().getHexes().get(pos);
                if (moveAnimal.fearsHex(hex))
                {
                    movesToRemove.add(pos);
                }
            }
            Iterator removeIterator = movesToRemove.iterator();
            while (removeIterator.hasNext())
            {
                HexMapPoint pos = (HexMapPoint)removeIterator.next();
                findHash.remove(pos);
            }
        }
        return findHash;
    }

    /**
     * Directions 0 to 5 index getAdjacentPoints. The token moves only to a neighbour that the
     * search marked selectable, and other values are ignored.
     */
    public void moveDirection( int direction )
    {
        if (currentAction == MOVE_TOKEN)
        {
            if (direction < 0 || direction >= 6)
            {
                return;
            }
            HexMapPoint [] adj = getPosition().getAdjacentPoints();
            if (controller.getMap().isSelected(adj[direction]))
            {
                movePlayerToPoint(adj[direction]);
            }
        }
    }

    /**
     * Searches from any point rather than unmovedPosition. The boat pass writes into the same
     * table, replacing entries only where it leaves more move, unlike findMovePossibilities, which
     * always lets boat rules win.
     */
    public Hashtable getFindHash( HexMapPoint pos, int totalMove, Animal moveAnimal )
    {
        Hashtable findHash = new Hashtable();
        findHash.put(pos,new MoveRule("Start",totalMove));
        findMoves(findHash,0,pos,totalMove,false,moveAnimal,false,false);
        if (hasBoat())
        {
            findMoves(findHash,0,pos,totalMove,false,moveAnimal,false,true);
        }
        return findHash;
    }

    /**
     * Depth-first search. A neighbour is taken when unseen or when reaching it leaves strictly
     * more move than recorded, so points can be revisited by better paths. An END_TURN_HERE cost
     * stops the search beyond that point. For example, with 3 left, a plains step of cost 1
     * records "Walk" with 2 left and goes on, while cost 2 plus END_TURN_HERE records 0 left and
     * stops.
     */
    private void findMoves(Hashtable findCostHash,int waterSpaces,HexMapPoint pos, float moveLeft, boolean prevWaterToWater,Animal moveAnimal, boolean crossedLand,boolean boatTravel)
    {
        GameMap map = controller.getMap();
        if (moveAnimal != null && moveAnimal.flies())
        {
            prevWaterToWater = false;
        }
        // Once any point on the path, including the start, is land, crossedLand stays true for the
        // rest of this branch.
        if (crossedLand == false && map.getHex(pos) != null)
        {
            crossedLand = true;
        }
        HexMapPoint [] adj = pos.getAdjacentPoints();
        for (int i=0;i<adj.length;i++)
        {
            if (map.validHexMapPoint(adj[i]))
            {
                MoveRule lastTest = (MoveRule)findCostHash.get(adj[i]);
                float cost = map.movementCost(this,pos,adj[i],moveAnimal,crossedLand,boatTravel);
                if ((lastTest == null || (moveLeft-cost) > lastTest.getMoveLeft()))
                {
                    // A step is water-to-water when neither point has a hex or a boat. After such
                    // a step, a step touching land or a boat is refused.
                    boolean waterToWater = (map.getHex(pos) == null && map.getBoat(pos) == null && map.getHex(adj[i]) == null && map.getBoat(adj[i]) == null);
                    if (prevWaterToWater && !waterToWater )
                    {
                        cost = GameMap.NO_MOVE;
                    }
                    if (cost != GameMap.NO_MOVE)
                    {
                        boolean endTurn = false;
                        // The end-turn flag is stripped from the cost. Unless the animal ignores
                        // it, the cost is raised to the whole remaining move so the rule records 0
                        // left.
                        if (cost >= GameMap.END_TURN_HERE)
                        {
                            cost -= GameMap.END_TURN_HERE;
                            if (moveAnimal == null || moveAnimal.ignoresEndTurnResult() == false)
                            {
                                if (cost < moveLeft)
                                {
                                    cost = moveLeft;
                                }
                                endTurn = true;
                            }
                        }
                        if (cost > 0 && cost <= moveLeft)
                        {
                            int nextWaterSpaces = waterSpaces+(map.getHex(adj[i]) == null ? 1 : 0);
                            // nextWaterSpaces counts water points along the path. It limits only
                            // an animal that ignores end-turn results, to its crossableRivers
                            // count.
                            if (moveAnimal == null || nextWaterSpaces <= moveAnimal.crossableRivers() || moveAnimal.ignoresEndTurnResult() == false)
                            {
                                // The label records how the point was reached, checked in order:
                                // dragon bound, demon dazed, boat, animal name, swimming into
                                // water, otherwise walking. findMovePossibilities reads "Dazed"
                                // and "Bound" from it.
                                String source = "Walk";
                                if (dragonBound)
                                {
                                    source = "Bound";
                                }
                                else if (demonDazed)
                                {
                                    source = "Dazed";
                                }
                                else if (boatTravel)
                                {
                                    source = "Boat";
                                }
                                else if (moveAnimal != null)
                                {
                                    source = moveAnimal.animalName();
                                }
                                else if (map.getHex(adj[i]) == null)
                                {
                                    source = "Swim";
                                }
                                float left = moveLeft - cost;
                                MoveRule rule = new MoveRule(source,left);
                                findCostHash.put(adj[i],rule);
                                if (crossedLand)
                                {
                                    rule.addRule(MOVE_RULE_CROSSED_LAND);
                                }
                                if (endTurn == false && rule.getMoveLeft() > 0)
                                {
                                    findMoves(findCostHash,nextWaterSpaces,adj[i],moveLeft-cost,waterToWater,moveAnimal,crossedLand,boatTravel);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the cost of one step, GameMap.NO_MOVE when barred, or the cost plus END_TURN_HERE
     * when the move must stop at 'to'. A flying animal pays 1 for every step. For example, woods
     * without swiftness cost 2, and an ordinary special hex such as a town costs 1 plus
     * END_TURN_HERE.
     */
    public float moveCost( HexMapPoint from, HexMapPoint to, Animal moveAnimal, boolean crossedLand, boolean boatTravel )
    {
        float ret = GameMap.NO_MOVE;
        boolean moveMustEnd = false;
        Hex fromHex = controller.getMap().getHex(from);
        Hex toHex = controller.getMap().getHex(to);
        // A first step is one from the token's current point, which is not necessarily
        // unmovedPosition.
        boolean firstMove = from.equals(getPosition());
        if (moveAnimal != null && moveAnimal.flies())
        {
            return 1f;
        }
        if (toHex != null)
        {
            if (moveAnimal != null && moveAnimal.fearsHex(toHex))
            {
                ret = GameMap.NO_MOVE;
            }
            else if (toHex.isActive())
            {
                String hexName = toHex.getName();
                if (hexName.endsWith("Woods"))
                {
                    if (!woodsSwiftness && (moveAnimal == null || !moveAnimal.hasWoodsSwiftness()))
                    {
                        ret = 2f;
                    }
                    else
                    {
                        ret = 1f;
                    }
                }
                else if (hexName.endsWith("Mountains"))
                {
                    if (!mountainSwiftness && (moveAnimal == null || !moveAnimal.hasMountainSwiftness()))
                    {
                        ret = 2f;
                    }
                    else
                    {
                        ret = 1f;
                    }
                }
                else if (hexName.endsWith("Plains"))
                {
                    ret = 1f;
                }
                else if (hexName.startsWith("Stone"))
                {
                    // Stone hexes can only be entered as the first step. The character at index 5
                    // of the name is their digit, so "Stone4" gives 4. Entry costs 1 and ends the
                    // move when the roll equals that digit, or, when stone energized, when a
                    // neighbouring Stone hex's digit equals it.
                    if (firstMove)
                    {
                        ret = GameMap.NO_MOVE;
                        int stoneNumber = Integer.valueOf(hexName.substring(5,6)).intValue();
                        if (currentMoveRoll == stoneNumber)
                        {
                            ret = 1;
                            moveMustEnd = true;
                        }
                        else if (stoneEnergized)
                        {
                            HexMapPoint [] adj = to.getAdjacentPoints();
                            for (int t=0;t<adj.length;t++)
                            {
                                Hex test = controller.getMap().getHex(adj[t]);
                                if (test != null && test.getName().startsWith("Stone"))
                                {
                                    stoneNumber = Integer.valueOf(test.getName().substring(5,6)).intValue();
                                    if (currentMoveRoll == stoneNumber)
                                    {
                                        ret = 1;
                                        moveMustEnd = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        ret = GameMap.NO_MOVE;
                    }
                }
                else if (hexName.equals("ruktal"))
                {
                    // ruktal can be entered only as the first step, with a move roll of 3 or less,
                    // and the move ends there.
                    if (firstMove)
                    {
                        if (currentMoveRoll <= 3)
                        {
                            ret = 1;
                            moveMustEnd = true;
                        }
                        else
                        {
                            ret = GameMap.NO_MOVE;
                        }
                    }
                    else
                    {
                        ret = GameMap.NO_MOVE;
                    }
                }
                else if (hexName.equals("StarCrest"))
                {
                    // Entry needs the player not dragon bound and one of: a quest marker here, a
                    // revisit right, or an event card. The first reason that applies is stored for
                    // encounterCurrentPosition.
                    starCrestReason = STARCREST_PROHIBITED;
                    ret = GameMap.NO_MOVE;
                    if (isDragonBound() == false)
                    {
                        if (hasQuestHere(to))
                        {
                            starCrestReason = STARCREST_QUEST;
                            ret = 1;
                        }
                        else if (canRevisitStarCrest)
                        {
                            starCrestReason = STARCREST_REVISIT;
                            ret = 1;
                        }
                        else if (eventTableModel.hasStarcrestEntry())
                        {
                            starCrestReason = STARCREST_EVENTCARD;
                            ret = 1;
                        }
                    }
                }
                else if (hexName.equals("HighHollow"))
                {
                    if (isDragonBound())
                    {
                        ret = GameMap.NO_MOVE;
                    }
                    else
                    {
                        ret = 1;
                    }
                }
                else
                {
                    // Any other active hex costs 1 and ends the move.
                    ret = 1;
                    moveMustEnd = true;
                }
                if (ret != GameMap.NO_MOVE)
                {
                    // With the water-move event card, every allowed land step costs half.
                    if (eventTableModel.getEventMove() == EventCard.MOVE_WATER)
                    {
                        ret = .5f;
                    }
                }
            }
            else
            {
                ret = GameMap.NO_MOVE;
            }
        }
        else
        {
            // Water steps. From water: a held boat that has not touched land costs 0.5, a step
            // onto a boat costs 1, and leaving a boat's point is allowed only as a first step that
            // ends. Otherwise only a swimming current animal, within swimDistance+1 of the recent
            // water stretch, may swim one space and stop.
            boolean movingToBoat = controller.getMap().getBoat(to) != null;
            if (fromHex == null)
            {
                if (!crossedLand && hasBoat())
                {
                    ret = .5f;
                }
                else if (movingToBoat)
                {
                    ret = 1f;
                }
                else if (controller.getMap().getBoat(from) != null)
                {
                    if (firstMove)
                    {
                        ret = 1f;
                        moveMustEnd = true;
                    }
                    else
                    {
                        ret = GameMap.NO_MOVE;
                    }
                }
                else
                {
                    ret = GameMap.NO_MOVE;
                    if (currentAnimal != null && currentAnimal.swims())
                    {
                        if (recentWaterStretch() < currentAnimal.swimDistance()+1)
                        {
                            ret = 1f;
                            moveMustEnd = true;
                        }
                    }
                }
            }
            else
            {
                // From land into water costs 1 and ends the move as a first step. It is barred
                // after that unless the water point holds a boat.
                ret = 1f;
                if (!movingToBoat)
                {
                    if (firstMove)
                    {
                        moveMustEnd = true;
                    }
                    else
                    {
                        ret = GameMap.NO_MOVE;
                    }
                }
            }
        }
        // Half-cost open-water steps made without boat travel end the move.
        if (!boatTravel && ret == .5f && fromHex == null && toHex == null)
        {
            ret += GameMap.END_TURN_HERE;
        }
        // Boat travel only allows the half-cost water steps. Everything else is barred in that
        // pass.
        if (boatTravel && ret != .5f)
        {
            ret = GameMap.NO_MOVE;
        }
        // Dragon bound or demon dazed makes any allowed step cost 2. Under the revised water rule,
        // a dazed but not bound player pays 1 for a half-cost water step.
        if (ret != GameMap.NO_MOVE && (dragonBound || demonDazed))
        {
            if (!dragonBound && controller.getGameRule("GameSetupChooser.demonDazedRevisedWaterMovement") && ret == .5f)
            {
                ret = 1;
            }
            else
            {
                ret = 2;
            }
        }
        // A possessed boat moves at full cost 1 instead of 0.5.
        if (boatTravel && ret == .5f)
        {
            if (currentBoat != null && currentBoat.isPossessed())
            {
                ret = 1f;
            }
        }

        // A blocking token on the destination ends the move there.
        if (moveMustEnd == false && controller.getMap().isBlockedByToken(this,to))
        {
            moveMustEnd = true;
        }
        if (ret != GameMap.NO_MOVE && moveMustEnd)
        {
            ret += GameMap.END_TURN_HERE;
        }
        return ret;
    }

    /**
     * True when some marker on that point belongs to one of this player's tasks and that task can
     * pick it up now.
     */
    private boolean hasQuestHere( HexMapPoint pos )
    {
        Collection tokensHere = controller.getMap().getTokens(pos);
        Iterator i = tokensHere.iterator();
        while (i.hasNext())
        {
            Token token = (Token)i.next();
            if (token instanceof TaskMarker)
            {
                TaskMarker marker = (TaskMarker)token;
                TaskCard task = getTaskForMarker(marker);
                if (task != null && task.canPickUp(marker))
                {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Checks only the newest turnsAgo history entries, capped at the history length, for a hex
     * with that name. Water entries never match.
     */
    private boolean visitedRecently( String hexName, int turnsAgo )
    {
        if (turnsAgo > moveHistory.size())
        {
            turnsAgo = moveHistory.size();
        }
        for (int i=0;i<turnsAgo;i++)
        {
            HexMapPoint aPos = (HexMapPoint)moveHistory.get(i);
            Hex moveHex = controller.getMap().getHex(aPos);
            if (moveHex != null)
            {
                if (moveHex.getName().equals(hexName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts the run of water points at the newest end of the history. For example, water, water,
     * then land gives 2.
     */
    private int recentWaterStretch()
    {
        int count = 0;
        Iterator i = moveHistory.iterator();
        while (i.hasNext())
        {
            HexMapPoint aPos = (HexMapPoint)i.next();
            Hex moveHex = controller.getMap().getHex(aPos);
            if (moveHex != null)
            {
                return count;
            }
            count++;
        }
        return count;
    }

    /**
     * Checks only that a move is under way. moveDirection is the caller that checks the point is
     * selectable.
     */
    public void movePlayerToPoint( HexMapPoint pos )
    {
        if (currentAction == MOVE_TOKEN)
        {
            setPosition(pos);
            controller.getMap().centerOnPosition(getPosition());
        }
    }

    /**
     * The lair is any hex with a keyword starting "MAGIC_VI_" or the keyword "DRAGONSLAIR".
     */
    public boolean inTheLair()
    {
        Hex occupiedHex = controller.getMap().getHex(getPosition());
        return (occupiedHex != null && (occupiedHex.hasKeywordStartWith("MAGIC_VI_") || occupiedHex.hasKeyword("DRAGONSLAIR")));
    }

    public void doEndTurn()
    {
        encounterCurrentPosition();
        endPlayerTurn();
    }

    /**
     * The turn can end only on a point the current search marked selectable.
     */
    public boolean canEndTurn()
    {
        return controller.getMap().isSelected(getPosition());
    }

    /**
     * Inside the lair, lair time rises by one up to the cap. The dragon is moved to a random lair
     * point unless it is on the player's point and the player moved. Outside the lair, lair time
     * resets unless dragon bound.
     */
    public void updateLair()
    {
        if (inTheLair())
        {
            if (getLairTime() < controller.getFortnightDays())
            {
                setLairTime(getLairTime()+1);
            }
            Dragon dragon = controller.getDragon();
            if (dragon.getPosition().equals(getPosition()) == false || unmovedPosition.equals(getPosition()))
            {
                HexMapPoint dragonPos = HexFinder.getChosenHexPosition(controller.getMap(), "RANDOM MAGIC_VI_");
                dragon.setPosition(dragonPos);
            }
        }
        else if (dragonBound == false)
        {
            setLairTime(0);
        }
    }

    /**
     * Reports whether the token left its starting point, tells events about the visit, makes this
     * point the new start and pushes it onto the history. Each call adds one history entry.
     */
    public boolean finishMove()
    {
        boolean moved = (unmovedPosition.equals(getPosition()) == false);
        eventTableModel.visited(getPosition());
        unmovedPosition = getPosition();
        recordCurrentPosition();
        return moved;
    }

    public void recordCurrentPosition()
    {
        moveHistory.add(0,getPosition());
    }

    public void encounterCurrentPosition()
    {
        encounterCurrentPosition(true, true);
    }

    /**
     * Resolves the end of a move. updateLair runs before finishMove because it compares
     * unmovedPosition with the current point to see whether the player moved. The selection rule
     * is read before clearSelection erases it. Token encounters are gathered, then hex encounters,
     * sorted by order, and run. A random encounter is allowed only when nothing else happened.
     */
    public void encounterCurrentPosition( boolean allowRandom, boolean includeWarnings )
    {
        hadEncounter = false;
        warningsOn = includeWarnings;
        updateLair();
        boolean moved = finishMove();
        Hex occupiedHex = controller.getMap().getHex(getPosition());
        if (moved)
        {
            controller.addToLog(getPlayerName()+" moved to "+(occupiedHex == null ? "water" : occupiedHex.toString())+" at "+getPosition());
        }
        else
        {
            controller.addToLog(getPlayerName()+" did not move.");
        }
        boolean onTheWater = occupiedHex == null;
        if (hasBoat())
        {
            MoveRule rule = controller.getMap().getSelectionRule(getPosition());
            // The boat stays with the player only when ending on water by a path that never
            // touched land. Otherwise it is put back on the map at the boat's own position.
            if (onTheWater && (rule == null || rule.hasRule(MOVE_RULE_CROSSED_LAND) == false))
            {
                currentBoat.setPosition(getPosition());
            }
            else
            {
                controller.getMap().addToken(currentBoat);
                currentBoat = null;
            }
        }

        controller.getMap().clearSelection();
        currentAction = TURN_FINISHED;
        endMoveButton.setEnabled(false);
        ArrayList encounters = new ArrayList();
        ArrayList thisEvilEncounters = new ArrayList();
        boolean wizardHere = false;
        Collection tokens = controller.getMap().getTokens(getPosition());
        PlayerEncounter playerEncounter = null;
        Iterator i = tokens.iterator();
        while (i.hasNext())
        {
            WizardsToken token = (WizardsToken)i.next();
            if (token instanceof Wizard)
            {
                wizardHere = true;
            }
            // The player's own token is skipped. Other players are grouped into a single
            // PlayerEncounter.
            if (token == this)
            {
                // the player's own token
            }
            else if (token instanceof Player)
            {
                Player player = (Player)token;

                if (playerEncounter == null)
                {
                    playerEncounter = new PlayerEncounter();
                    encounters.add(playerEncounter);
                }
                playerEncounter.addEncounteredPlayer(player);

            }
            else
            {
                Encounter encounter = token.getEncounter();
                if (token instanceof Dragon || token instanceof Demon)
                {
                    if (lastEvilEncounters.contains(token))
                    {
                        encounter = null;
                    }
                    thisEvilEncounters.add(token);
                }
                if (encounter != null)
                {
                    encounters.add(encounter);
                }
            }
        }
        lastEvilEncounters = thisEvilEncounters;

        if (!onTheWater)
        {
            Hex hex = controller.getMap().getHex(getPosition());
            if (hex != null)
            {
                String hexName = hex.getName();

                // The revisit right lapses once the player is off StarCrest and StarCrest is not
                // among the two newest history points. finishMove has already pushed the current
                // point.
                if (canRevisitStarCrest)
                {
                    if (!hexName.equals("StarCrest"))
                    {
                        if (visitedRecently("StarCrest",2) == false)
                        {
                            canRevisitStarCrest = false;
                        }
                    }
                }
                if (hexName.equals("StarCrest"))
                {
                    // Entering without a recorded reason grants the revisit right unless the
                    // player stayed, meaning StarCrest is the newest history point more than once.
                    // A quest or an event card grants it, and the event card's entry is used up. A
                    // revisit spends the right.
                    switch (starCrestReason)
                    {
                        case STARCREST_PROHIBITED:
                            if (!exceededCurrentVisit(hexName,1))
                            {
                                canRevisitStarCrest = true;
                            }
                            break;
                        case STARCREST_QUEST:
                            canRevisitStarCrest = true;
                            break;
                        case STARCREST_EVENTCARD:
                            canRevisitStarCrest = true;
                            eventTableModel.useStarcrestEntry();
                            break;
                        case STARCREST_REVISIT:
                            canRevisitStarCrest = false;
                            break;
                    }
                    starCrestReason = STARCREST_PROHIBITED;
                }


                // A wizard on the hex, or plain woods, mountains or plains, adds no hex encounter,
                // which leaves room for a random encounter.
                if (wizardHere)
                {
                    ;
                }
                else if (hexName.equals("CommonWoods") || hexName.equals("ElvenWoods") || hexName.equals("CommonMountains")
                || hexName.equals("ElvenMountains") || hexName.endsWith("Plains"))
                {
                    ;
                }
                else if (hexName.startsWith("CommonTown"))
                {
                    encounters.add(new CommonTownEncounter(hexName));
                }
                else if (hexName.startsWith("ElvenDwelling"))
                {
                    encounters.add(new ElvenDwellingEncounter(hexName));
                }
                else if (hexName.equals("meligar") || hexName.equals("megmoran") || hexName.equals("melekok"))
                {
                    encounters.add(new SorcerorsGuild(hexName));
                }
                else if (hexName.equals("ShrineheartAbbey"))
                {
                    encounters.add(new ShrineheartAbbeyEncounter());
                }
                else if (hexName.equals("HighHollow"))
                {
                    encounters.add(new HighHollowEncounter());
                }
                else if (hexName.equals("HamdrelsCottage"))
                {
                    encounters.add(new HamdrelEncounter());
                }
                else if (hexName.equals("DragonsLair"))
                {
                    Dragon dragon = new Dragon(getPosition());
                    encounters.add(new DragonEncounter(dragon,true));
                }
                else if (hexName.equals("ruktal"))
                {
                    encounters.add(new DruidsGuild());
                }
                else if (hexName.equals("StarCrest"))
                {
                    encounters.add(new StarCrestEncounter());
                }
                else
                {
                    // Unlisted hexes get an empty encounter. It counts in encounterCount, which
                    // blocks a random encounter, but does not set hadEncounter.
                    encounters.add(new Encounter() {
                        public int encounterOrder()
                        {
                            return Encounter.EMPTY_ENCOUNTER;
                        }
                        public boolean encounterPlayer( Player player )
                        {
                            return true;
                        }
                    });
                }
            }
        }
        else
        {
            Boat boat = controller.getMap().getBoat(getPosition());
            // Ending on water with no boat picks up a boat found there, taking it off the map.
            if (hasBoat() == false && boat != null)
            {
                controller.getMap().removeToken(boat);
                currentBoat = boat;
            }
        }
        // Encounters run in ascending encounterOrder.
        Collections.sort(encounters,new Comparator() {
        public int compare( Object o1, Object o2 )
        {
            Encounter e1 = (Encounter)o1;
            Encounter e2 = (Encounter)o2;
            return e1.encounterOrder()-e2.encounterOrder();
        }
        });
        taskMarkerThisTurn = false;
        int encounterCount = 0;
        boolean ignoreNonTasks = false;
        Iterator encounterIterator = encounters.iterator();
        while (encounterIterator.hasNext())
        {
            Encounter encounter = (Encounter)encounterIterator.next();
            boolean task = (encounter instanceof TaskMarker);
            // After a task marker encounter succeeds, later non-task encounters are skipped. Only
            // encounters that report success count.
            if ((!task && ignoreNonTasks) == false && encounter.encounterPlayer(this))
            {
                if (encounter.encounterOrder() != Encounter.EMPTY_ENCOUNTER)
                {
                    hadEncounter = true;
                }
                encounterCount++;
                if (task)
                {
                    ignoreNonTasks = true;
                }
            }
        }

        // A random encounter needs allowRandom, the random-events setting, no successful
        // encounter, a land hex and an event roll of 3 or less.
        if (allowRandom && controller.isRandomEvents() && encounterCount == 0 && !onTheWater && currentEventRoll <= 3)
        {
            new RandomEncounter().encounterPlayer(this);
            hadEncounter = true;
        }
        // An animal that fears the hex where the move ended leaves.
        if (currentAnimal != null && currentAnimal.fearsHex(occupiedHex))
        {
            displayMessage("Your "+currentAnimal.animalName()+" has left you.");
            currentAnimal = null;
        }
        expireEvents();
    }

    public boolean isHadEncounter()
    {
        return hadEncounter;
    }

    /**
     * Ages the advancement timer and event cards. The animal is aged separately in endPlayerTurn.
     */
    public void agePlayer()
    {
        if (advancementTimer > 0)
        {
            advancementTimer--;
        }
        ageEvents();
    }

    /**
     * Counts one turn off the animal. A still-active animal updates its bar, and an expired one is
     * dropped and its icons cleared.
     */
    private void ageAnimal()
    {
        if (currentAnimal != null)
        {
            currentAnimal.ageOneTurn();
            if (currentAnimal.stillActive())
            {
                updateAnimalDetails(false);
            }
            else
            {
                currentAnimal = null;
                updateMoveIcons();
            }
        }
    }

    private void ageEvents()
    {
        if (eventTableModel != null)
        {
            eventTableModel.ageEvents();
            expireEvents();
        }
    }

    public void expireEvents()
    {
        if (eventTableModel != null)
        {
            eventTableModel.expireEvents(controller);
            updateControls();
        }
    }

    /**
     * Ages the animal, then hands play to the next player through the controller.
     */
    public void endPlayerTurn()
    {
        ageAnimal();
        controller.startNextPlayerTurn();
    }

    public boolean hasBoat()
    {
        return currentBoat != null;
    }

    public Boat getBoat()
    {
        return currentBoat;
    }

    /**
     * A player wins when standing on a hex with the "RUKTAL" keyword while holding every gem.
     */
    public boolean hasWonTheGame()
    {
        Hex hex = controller.getMap().getHex(getPosition());
        if (hex != null && hex.hasKeyword("RUKTAL") && gemTableModel.hasAllGems())
        {
            return true;
        }
        return false;
    }

    public int sortOrder()
    {
        return 10;
    }

    /**
     * The held boat is drawn with the player while on water, not jumping out, and not on a
     * crossed-land rule. Otherwise it is drawn at its own map position. The icon is centered
     * across the cell with its bottom at mid height. For example, w=40 and an icon 20 wide give x
     * += 11, and h=40 with an icon 30 high gives y += -10.
     */
    public void drawToken( Graphics g, int x, int y, int w, int h )
    {
        if (currentBoat != null)
        {
            if (!jumpingOutOfBoat && controller.getMap().getHex(getPosition()) == null
            && (controller.getMap().getSelectionRule(getPosition()) == null || controller.getMap().getSelectionRule(getPosition()).hasRule(MOVE_RULE_CROSSED_LAND) == false))
            {
                currentBoat.drawToken(g,x,y,w,h);
            }
            else
            {
                controller.getMap().drawTokenOnMap(g,currentBoat);
            }
        }
        ImageIcon icon = ImageCache.getIcon(iconName+"Token"+(isStranded() ? "S" : ""));
        int draw_w = icon.getIconWidth();
        int draw_h = icon.getIconHeight();
        x += (w>>1)-(draw_w>>1)+1;
        y += (h>>1)-draw_h;
        g.drawImage(icon.getImage(),x,y,null);

    }

    public boolean blocksMove()
    {
        return true;
    }

    public int getEvilCount( GameController controller )
    {
        return 0;
    }

    /**
     * Players give no encounter of their own. encounterCurrentPosition handles players met through
     * PlayerEncounter.
     */
    public Encounter getEncounter()
    {
        return null;
    }

    /**
     * Shows a modal message titled with the player's name and icon.
     */
    public void displayMessage( String message )
    {
        JOptionPane.showMessageDialog(controller.getMap().getParent(),message,name,JOptionPane.INFORMATION_MESSAGE,ImageCache.getIcon(getIconName()));
    }

    /**
     * Counts consecutive newest history points on the named hex. For example, StarCrest,
     * StarCrest, then another hex gives 2, which exceeds 1. Water stops the count.
     */
    public boolean exceededCurrentVisit( String hexName, int maxConsecutiveEncounters )
    {

        int count = 0;
        Iterator i = moveHistory.iterator();
        while (i.hasNext())
        {
            HexMapPoint aPos = (HexMapPoint)i.next();
            Hex moveHex = controller.getMap().getHex(aPos);
            if (moveHex != null && moveHex.getName().equals(hexName))
            {
                count++;
            }
            else
            {
                break;
            }
        }
        return (count > maxConsecutiveEncounters);
    }

    /**
     * Walks the history from the newest point while it stays on the tile, meaning the named hex or
     * hexes with a keyword starting with tilePrefix. It counts separate arrivals at the named hex.
     * For example, H, H, T, H, then an off-tile point gives 2: the repeated H counts once, and T
     * splits the visits.
     */
    public int getVisitCount( String tilePrefix, String hexName )
    {
        boolean visit = false;
        int count = 0;
        Iterator i = moveHistory.iterator();
        while (i.hasNext())
        {
            HexMapPoint aPos = (HexMapPoint)i.next();
            Hex moveHex = controller.getMap().getHex(aPos);
            boolean isHex = moveHex != null && moveHex.getName().equals(hexName);
            boolean isTile = moveHex != null && (moveHex.getName().equals(hexName) || moveHex.hasKeywordStartWith(tilePrefix));
            if (isHex)
            {
                if (visit == false)
                {
                    visit = true;
                    count++;
                }
            }
            else if (isTile)
            {
                visit = false;
            }
            else
            {
                break;
            }
        }
        return count;

    }

}
