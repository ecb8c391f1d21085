/*
 * Builds and runs the main window of a board game app: the menus, a split pane holding the current
 * game, and a map window created on first use. Only one game is live at a time, held in the
 * controller field, and each menu action and updateControls check it for null. A new or loaded
 * game passes through showGame, which ends any old game, installs the new controller and rebuilds
 * the game panel. Window sizes, positions, map scale and game prefs are read from the preference
 * manager at startup and written back only in exitProgram. The static singletonFrame is set only
 * by main.
 */
package com.dalvenor.game.wizards;

import com.dalvenor.game.objects.GameData;
import com.dalvenor.general.io.FileUtilities;
import com.dalvenor.general.io.PreferenceManager;
import com.dalvenor.general.swing.Die;
import com.dalvenor.general.swing.ImageCache;
import com.dalvenor.hexmap.HexMapPoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class MainFrame extends JFrame
{
	public static final String APP_VERSION="1.5";
	public static final String VERSION_RELEASE_DATE="January 4, 2008";
	
	/**
	 * Extensions are given without the dot; the filters and save code add it, so a game file ends
	 * in ".wizards" and a map file in ".wmap".
	 */
	public static final String WIZARDS_GAME_FILE_EXT="wizards";
	public static final String WIZARDS_MAP_FILE_EXT="wmap";
	
	private static final String DEFAULT_SAVE_GAME_NAME="Untitled";
	
	/**
	 * Assigned only in main, so it stays null when a MainFrame is built any other way.
	 */
	public static MainFrame singletonFrame=null;
	
	private static final String CLASS_HEADER="MainFrame.";
	
	/**
	 * Preference keys are built from the prefix, giving "MainFrame.width" here and
	 * "MainFrame.mapFrame.scale" for MAP_SCALE, which keeps the main and map window keys apart.
	 */
	public static final String WIDTH=CLASS_HEADER+"width";
	public static final String HEIGHT=CLASS_HEADER+"height";
	public static final String XPOS=CLASS_HEADER+"x";
	public static final String YPOS=CLASS_HEADER+"y";
	
	private static final String MAP_CLASS_HEADER=CLASS_HEADER+"mapFrame.";
	
	public static final String MAP_WIDTH=MAP_CLASS_HEADER+"width";
	public static final String MAP_HEIGHT=MAP_CLASS_HEADER+"height";
	public static final String MAP_XPOS=MAP_CLASS_HEADER+"x";
	public static final String MAP_YPOS=MAP_CLASS_HEADER+"y";
	public static final String MAP_SCALE=MAP_CLASS_HEADER+"scale";
	
	/**
	 * Non-null only while a game is open; menu enabling, saving and adding players all depend on
	 * this being cleared when a game ends.
	 */
	private GameController controller=null;
	
	private JSplitPane mainPane;
	private JPanel gamePanel;
	private Box mapControls;
	private JButton mapButton;
	
	/**
	 * Shared with the controller through updatePrefs and with the prefs dialog, which edits this
	 * same object.
	 */
	protected GamePrefs gamePrefs=null;
	
	/**
	 * A flag for loading a game to avoid situations
	 * where players cause updates to the status
	 * panels while the panels are still loading.
	 */
	private boolean loadingGame=false;

	//MapWindow Info
	private JFrame mapFrame=null;
	/**
	 * Built together with mapFrame in getMapFrame; the scale slider and the click handler both
	 * read it.
	 */
	private HexMapView mapView=null;
	private JSlider mapScaleSetting=null;
	private JScrollPane mapScrollPane=null;
	
	/** Menu Items **/
	
	private JMenuItem fileMenuNew;
	private JMenuItem fileAddPlayer;
	private JMenuItem fileMenuLoad;
	private JMenuItem fileMenuSave;
	private JMenuItem fileMenuSaveAs;
	private JMenuItem fileMenuExit;
	
	private JMenuItem gameGamePrefs;
	private JMenuItem gameSaveMap;
	
	private JMenuItem helpMenuAbout;
	
	private PreferenceManager prefMan;
	
	/**
	 * Directories are accepted so the user can still move between folders. The match ignores case,
	 * so "Quest.WIZARDS" passes as well as "quest.wizards".
	 */
	private FileFilter saveGameFileFilter=new FileFilter(){
		public boolean accept(File file) {
			return file.isDirectory() || file.getPath().toLowerCase().endsWith("."+WIZARDS_GAME_FILE_EXT);
		}
		public String getDescription() {
			return "Wizards Save Games (*."+WIZARDS_GAME_FILE_EXT+")";
		}
	};
	private FileFilter saveMapFileFilter=new FileFilter(){
		public boolean accept(File file) {
			return file.isDirectory() || file.getPath().toLowerCase().endsWith("."+WIZARDS_MAP_FILE_EXT);
		}
		public String getDescription() {
			return "Wizards Maps (*."+WIZARDS_MAP_FILE_EXT+")";
		}
	};
	
	private boolean debugmode=false;
	
	public MainFrame(boolean debugmode)
	{
		this.debugmode=debugmode;
		// The flag is stored but nothing here acts on it.
		if (this.debugmode) {}

		// Prefs load before anything else, since the look and feel, window geometry and setup
		// chooser all read them.
		prefMan=new PreferenceManager("wizardsJavaApp","wizards.cfg");
		prefMan.loadPreferences();
		gamePrefs=new GamePrefs();
		gamePrefs.usePrefs(prefMan);
		
		try
		{
			// The look and feel is set before initComponents, so the menus and panes are built in
			// the chosen style; a failure is only printed and the default style is kept.
			UIManager.setLookAndFeel(gamePrefs.isMetalLookAndFeel()?UIManager.getCrossPlatformLookAndFeelClassName():UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		initComponents();
		
		updateControls();
		
		// The chooser is built here only to read its start-on-launch setting from prefs; it is
		// never shown unless initNewGame runs.
		GameSetupChooser chooser=new GameSetupChooser(this);
		chooser.usePrefs(prefMan);
		if (chooser.getStartOnLaunch()) initNewGame();
	}
	
	public void updateControls()
	{
		// Add player, save, save as and save map need a live game, so they track the controller;
		// load stays enabled and asks before dropping a game.
		fileAddPlayer.setEnabled(controller!=null);
		fileMenuLoad.setEnabled(true);
		fileMenuSave.setEnabled(controller!=null);
		fileMenuSaveAs.setEnabled(controller!=null);
		gameSaveMap.setEnabled(controller!=null);
	}
	
	private void initComponents()
	{
		getContentPane().setLayout(new BorderLayout());
		
		// A stored width or height of 0 counts as unset and becomes 1000 by 710.
		int width=prefMan.getInt(WIDTH);
		if (width==0) width=1000; //Default width
		int height=prefMan.getInt(HEIGHT);
		if (height==0) height=710; //Default height
		setSize(width,height);
		
		// Only the x key is checked; the y key is read on the assumption that exitProgram wrote
		// both together.
		if (prefMan.get(XPOS)!=null)
		{
			int x=prefMan.getInt(XPOS);
			int y=prefMan.getInt(YPOS);
			setLocation(x,y);
		}
		else
			setLocationRelativeTo(null);
		setTitle("Wizards - Avalon Hill's Fantasy Wizard Exploration Game");
		
		JMenuBar bar=new JMenuBar();
		JMenu fileMenu=new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		
		fileMenuNew=new JMenuItem("Start New Game");
		fileMenuNew.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev) { initNewGame(); }
		});
		fileMenuNew.setMnemonic(KeyEvent.VK_N);
		fileMenuNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,Event.CTRL_MASK));

		fileAddPlayer=new JMenuItem("Add Player...");
		fileAddPlayer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev) { addPlayer(); }
		});
		fileAddPlayer.setMnemonic(KeyEvent.VK_P);
		fileAddPlayer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,Event.CTRL_MASK));

		fileMenuLoad=new JMenuItem("Load");
		fileMenuLoad.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev) { loadGame(); }
		});
		fileMenuLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,Event.CTRL_MASK));

		fileMenuSave=new JMenuItem("Save");
		fileMenuSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev) { saveGame(); }
		});
		fileMenuSave.setMnemonic(KeyEvent.VK_S);
		fileMenuSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,Event.CTRL_MASK));

		fileMenuSaveAs=new JMenuItem("Save As...");
		fileMenuSaveAs.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev) { saveGameAs(); }
		});
		fileMenuSaveAs.setMnemonic(KeyEvent.VK_A);

		fileMenuExit=new JMenuItem("Exit");
		fileMenuExit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev) { exitProgram(); }
		});
		fileMenuExit.setMnemonic(KeyEvent.VK_X);
		fileMenuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,Event.CTRL_MASK));
		
		fileMenu.add(fileMenuNew);
		fileMenu.add(new JSeparator());
		fileMenu.add(fileAddPlayer);
		fileMenu.add(new JSeparator());
		fileMenu.add(fileMenuLoad);
		fileMenu.add(fileMenuSave);
		fileMenu.add(fileMenuSaveAs);
		fileMenu.add(new JSeparator());
		fileMenu.add(fileMenuExit);
		bar.add(fileMenu);
		
		JMenu gameMenu=new JMenu("Game");
		gameMenu.setMnemonic(KeyEvent.VK_G);
		gameGamePrefs=new JMenuItem("Game Options...");
		gameGamePrefs.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){ editPrefs(); }
		});
		gameMenu.add(gameGamePrefs);
		gameSaveMap=new JMenuItem("Save current map...");
		gameSaveMap.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){ saveMap(); }
		});
		gameMenu.add(gameSaveMap);
		bar.add(gameMenu);
		
		JMenu helpMenu=new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		helpMenuAbout=new JMenuItem("About");
		helpMenuAbout.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev){ showAbout(); }
		});
		helpMenuAbout.setMnemonic(KeyEvent.VK_A);
		helpMenu.add(helpMenuAbout);
		bar.add(helpMenu);
		
		setJMenuBar(bar);
		
		mainPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		mainPane.setBackground(Color.gray);
		mainPane.setOpaque(true);
		mainPane.setContinuousLayout(true);
		mainPane.setOneTouchExpandable(true);
		getContentPane().add(mainPane,BorderLayout.CENTER);
		
		// Closing the window goes through exitProgram, so prefs are saved the same way as with the
		// Exit menu item.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent ev){ exitProgram(); }
		});
	}
	
	private void saveGameAs()
	{
		if (controller!=null)
		{
			// The chooser opens in the last used save folder and proposes the game's current file,
			// or "Untitled.wizards" for a game not yet saved.
			String filePath=gamePrefs.getSaveLoadDirectory();
			
			JFileChooser fileChooser=new JFileChooser(filePath);
			File saveFile=controller.getSaveFile();
			fileChooser.setSelectedFile(saveFile!=null?saveFile:new File(DEFAULT_SAVE_GAME_NAME+"."+WIZARDS_GAME_FILE_EXT));
			fileChooser.setFileFilter(saveGameFileFilter);
			int rval=fileChooser.showSaveDialog(MainFrame.this);
			if (rval==JFileChooser.APPROVE_OPTION)
			{
				File file=fileChooser.getSelectedFile();
				if (file!=null) 
				{
					file=FileUtilities.fixFileExtension(file,WIZARDS_GAME_FILE_EXT);
					// The chosen file becomes the game's save file before saveGame runs, so
					// saveGame finds it non-null and writes instead of coming back here.
					controller.setSaveFile(file);
					gamePrefs.setSaveLoadDirectory(fileChooser.getCurrentDirectory().getPath());
					saveGame();
				}
			}
		}
	}
	/**
	 * Without a save file this goes to saveGameAs; if the user cancels there, nothing is written
	 * and no loop follows.
	 */
	private void saveGame()
	{
		if (controller!=null)
		{
			File file=controller.getSaveFile();
			if (file!=null)
			{
				// The controller writes its state into the data object, which is then zipped to
				// the file.
				GameData data=new GameData("Wizards Save Game v1.2");
				controller.captureState(data);
				data.zipToFile(file);
				JOptionPane.showMessageDialog(this,"Game Saved");
			}
			else
				saveGameAs();
		}
	}
	private void loadGame()
	{
		if (controller!=null)
		{
			int ret=JOptionPane.showConfirmDialog(this,"Do you wish to exit the current game without saving?","Load Game",JOptionPane.YES_NO_CANCEL_OPTION);
			if (ret==JOptionPane.YES_OPTION)
			{
				controller.endGame();
			}
		}
		// Also reached after the prompt above ended the game, since endGame leaves the controller
		// null.
		if (controller==null)
		{
			String filePath=gamePrefs.getSaveLoadDirectory();
			
			JFileChooser fileChooser=new JFileChooser(filePath);
			fileChooser.setFileFilter(saveGameFileFilter);
			int rval=fileChooser.showOpenDialog(MainFrame.this);
			if (rval==JFileChooser.APPROVE_OPTION)
			{
				// The flag makes addPlayer do nothing while the game restores its players and
				// panels.
				loadingGame=true;
				File file=fileChooser.getSelectedFile();
				GameData data=new GameData();
				data.zipFromFile(file);
				
				// Setup is restored from the "GameSetup" object first, because the new controller
				// is built from that chooser before it restores the rest of the saved data.
				GameSetupChooser chooser=new GameSetupChooser(this);
				chooser.restoreState(data.getGameObjectByName("GameSetup"));
				
				GameController newController=new GameController(this,chooser);
				newController.restoreState(data);
				newController.updatePrefs(gamePrefs);
				// The loaded file becomes the save file, so a plain Save later writes back over
				// it.
				newController.setSaveFile(file);
				
				// After showGame the new controller is in the field, which the
				// centerOnCurrentPlayer call below relies on.
				showGame(chooser,newController);
				loadingGame=false;
				
				JOptionPane.showMessageDialog(this,"Game Loaded");
				controller.centerOnCurrentPlayer();
				
				// The folder is stored only after a successful load, so a cancelled dialog leaves
				// the last one in place.
				gamePrefs.setSaveLoadDirectory(fileChooser.getCurrentDirectory().getPath());
			}
		}
	}
	
	private void showAbout()
	{
		StringBuffer text=new StringBuffer();
		text.append("<html><body><font face=\"Helvetical, Arial, sans-serif\">");
		text.append("Wizards Java Application Version "+APP_VERSION+"<br>");
		text.append("Version released "+VERSION_RELEASE_DATE+"<br>");
		text.append("Compiled for Java 1.4.2 (http://java.sun.com/)<br>");
		text.append("Website:  http://wizards.example/<br>");
		text.append("Software Development - Alex Carter 2003-2004<br>");
		text.append("<br>");
		text.append("Based on Avalon Hill's Epic Adventure in the Enchanted Islands<br>");
		text.append("Boardgame Published in 1982<br>");
		text.append("Original Game Design by Dana and Lee Halvorsen<br>");
		text.append("All Original Game Artwork by Dana K. Halvorsen (1982)<br>");
		text.append("New Artwork by Dana K. Halvorsen (2003)<br>");
		text.append("<br>");
		text.append("Special thanks:<br>");
		text.append("Game Consultation - Dana and Lee Halvorsen<br>");
		text.append("Alpha Testing and Rule Consultation - Sam Ortega<br>");
		text.append("Beta Testing - Sam Ortega, Chris Bell, Jordan Pike, and Morgan Reed.<br>");
		text.append("</font></body></html>");
		// The focus override keeps the read-only pane from taking keyboard focus inside the
		// dialog.
		JEditorPane pane=new JEditorPane("text/html",text.toString())
		{
			public boolean isFocusTraversable()
			{
				return false;
			}
		};
		pane.setEditable(false);
		pane.setOpaque(false);
		
		JOptionPane.showMessageDialog(this,pane,"About Wizards",JOptionPane.INFORMATION_MESSAGE,ImageCache.getIcon("wizbox"));
	}
	
	private void editPrefs()
	{
		// The prefs object is read back as soon as setVisible returns and is then pushed to any
		// live game.
		GamePrefsChooser chooser=new GamePrefsChooser(gamePrefs);
		chooser.setVisible(true);
		
		if (controller!=null)
			controller.updatePrefs(gamePrefs);
		
		//These preferences might affect look and feel etc...
		SwingUtilities.updateComponentTreeUI(this);
	}
	
	public GamePrefs getPrefs(){ return gamePrefs; }
	
	private void saveMap()
	{
		if (controller!=null)
		{
			// Maps use their own remembered folder, separate from the save game folder.
			String filePath=gamePrefs.getMapDirectory();
				
			JFileChooser fileChooser=new JFileChooser(filePath);
			fileChooser.setSelectedFile(new File("Untitled."+WIZARDS_MAP_FILE_EXT));
			fileChooser.setFileFilter(saveMapFileFilter);

			int rval=fileChooser.showSaveDialog(MainFrame.this);
			if (rval==JFileChooser.APPROVE_OPTION)
			{
				File file=fileChooser.getSelectedFile();
				if (file!=null) 
				{
					file=FileUtilities.fixFileExtension(file,WIZARDS_MAP_FILE_EXT);
					gamePrefs.setMapDirectory(fileChooser.getCurrentDirectory().getPath());
						
					GameData data=new GameData("Wizards Map v1.2");
					// The second argument is false here; what it leaves out is decided by the
					// map's captureState.
					controller.getMap().captureState(data,false);
					data.zipToFile(file);
				}
			}
		}
	}
	
	private void initNewGame()
	{
		GameSetupChooser chooser=new GameSetupChooser(this);
		chooser.usePrefs(prefMan);
		chooser.setVisible(true);
		// Nothing changes unless the setup dialog reports a valid entry; the setup is then stored
		// in prefs as the default for next time.
		if (chooser.validEntry()) 
		{
			chooser.capturePrefs(prefMan);

			// The old game is ended first, so its log is closed before the new game opens the file.
			if (controller!=null) controller.endGame();
			GameController newController=new GameController(this,chooser);
			newController.updatePrefs(gamePrefs);
			
			showGame(chooser,newController);
		}
	}
	
	/**
	 * Sets up the game view: the map button sits at the left of the bottom bar, glue pushes each
	 * player's locate button to the right, the map scrolls in the centre and the controller's info
	 * panel sits on top. The old game is ended here as well, so both callers can hand over a new
	 * controller whatever state the frame is in.
	 */
	private void showGame(GameSetupChooser chooser,GameController newcontroller)
	{
		if (controller!=null) controller.endGame();
		controller=newcontroller;
		gamePanel=new JPanel(new BorderLayout());
		// Cleared so the map window is rebuilt against the new controller's map. closeGame has
		// already closed the old window.
		mapFrame=null; //set it to null so another is created

		mapControls=Box.createHorizontalBox();
		mapButton=new JButton(ImageCache.getIcon("map"));
		mapButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ev)
			{
				getMapFrame().setVisible(true);
			}
		});
		mapControls.add(mapButton);
		
		mapControls.add(Box.createHorizontalGlue());
		
		Iterator i=controller.getPlayers().iterator();
		while (i.hasNext())
		{
			Player player=(Player)i.next();
			addPlayerLocateButton(player);
		}

		gamePanel.add(mapControls,BorderLayout.SOUTH);
		gamePanel.add(new JScrollPane(controller.getMap()),BorderLayout.CENTER);
		
		gamePanel.add(controller.getInfoPanel(),BorderLayout.NORTH);
		mainPane.setRightComponent(gamePanel);
		mainPane.revalidate();
		mainPane.repaint();
		mainPane.setVisible(true);
		
		// Run after the controller is replaced, so the game menu items switch on.
		updateControls();
		
		// A map that does not report needing a build is used as it is; this is the case load
		// relies on after restoreState.
		if (controller.getMap().needsBuild()) controller.buildMap();
	}
	
	/**
	 * Empties both sides of the split pane and drops the controller, which turns the game menu
	 * items off the next time updateControls runs.
	 */
	public void closeGame()
	{
		mainPane.setLeftComponent(null);
		mainPane.setRightComponent(null);
		mainPane.revalidate();
		mainPane.repaint();
		mainPane.setVisible(true);
		// The map window goes with the game, so no click reaches it without a controller.
		if (mapFrame!=null) mapFrame.dispose();
		controller=null;
	}
	
	/**
	 * Builds the map window once per game and reuses it afterwards. Its view wraps the
	 * controller's map at scale 0.14, then any saved size, position and scale from prefs replace
	 * the 440 by 380 default.
	 */
	private JFrame getMapFrame()
	{
		if (mapFrame==null)
		{
			mapFrame=new JFrame("Game Map");

			mapFrame.setSize(440,380);
			mapFrame.setLocationRelativeTo(this);
			
			mapFrame.getContentPane().setLayout(new BorderLayout());
			mapView=new HexMapView(controller.getMap(),0.14);
			mapScrollPane=new JScrollPane(mapView);
			mapScrollPane.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent ev)
				{
					Point click=ev.getPoint();
					Point offset=mapScrollPane.getViewport().getViewPosition();
					// The viewport's scroll offset is added to the click point, so a click at
					// (20,30) with the view scrolled to (100,50) looks up the hex at (120,80) at
					// the view's current scale.
					Point actual=new Point(offset.x+click.x,offset.y+click.y);
					controller.getMap().requestFocus();
					HexMapPoint point=controller.getMap().getHexMapPointForPoint(actual,mapView.getScale());
					// A click outside any hex gives null and is ignored; a hit centres the main
					// map there and brings the main frame forward.
					if (point!=null) {
						controller.getMap().centerOnPosition(point);
						toFront();
					}
				}
			});
			mapFrame.getContentPane().add(mapScrollPane,BorderLayout.CENTER);
			Box box=Box.createHorizontalBox();
			box.add(new JLabel("Map Scale (%):"));
			box.add(Box.createHorizontalStrut(10));
			// The slider runs from 10 to 100 percent, starting at the view's scale times 100, so
			// the default 0.14 shows as 14.
			mapScaleSetting=new JSlider(10,100,(int)(mapView.getScale()*100.0));
			mapScaleSetting.setMajorTickSpacing(10);
			mapScaleSetting.setMinorTickSpacing(5);
			mapScaleSetting.setPaintTicks(true);
			mapScaleSetting.setPaintLabels(true);
			mapScaleSetting.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent ev) 
				{
					JSlider source=(JSlider)ev.getSource();
					int val=source.getValue();
					// Percent becomes a scale factor, so 35 sets 0.35; the scroll pane is then
					// revalidated so its scrollbars match the new view size.
					double s=val/100.0;
					mapView.setScale(s);
					mapScrollPane.revalidate();
					mapScrollPane.repaint();
				};
			});
			box.add(mapScaleSetting);
			mapFrame.getContentPane().add(box,BorderLayout.SOUTH);
			mapFrame.addWindowListener(new WindowAdapter(){
				public void windowActivated(WindowEvent ev)
				{
					mapFrame.repaint();
				}
			});
			
			// Only the width key is checked, since exitProgram writes all five map keys together.
			// Setting the slider value fires its listener, which applies the saved scale to the
			// view.
			if (prefMan.get(MAP_WIDTH)!=null)
			{
				int width=prefMan.getInt(MAP_WIDTH);
				int height=prefMan.getInt(MAP_HEIGHT);
				mapFrame.setSize(width,height);
				int x=prefMan.getInt(MAP_XPOS);
				int y=prefMan.getInt(MAP_YPOS);
				mapFrame.setLocation(x,y);
				
				int scale=prefMan.getInt(MAP_SCALE);
				mapScaleSetting.setValue(scale);
			}
		}
		return mapFrame;
	}
	
	public void addPlayer()
	{
		// Ignored with no game and while a load is in progress.
		if (controller!=null && !loadingGame)
		{
			// Checked before the new player exists, so adding the first player to a game that has
			// none starts the turn cycle.
			boolean noPlayer=controller.getCurrentPlayer()==null;
			Player player=controller.createNewPlayer();
			if (player!=null)
			{
				addPlayerLocateButton(player);
				if (noPlayer) controller.startNextPlayerTurn();
				gamePanel.revalidate();
				gamePanel.repaint();
			}
		}
	}
	
	public void addPlayerLocateButton(Player player)
	{
		// The button goes at the end of the bottom bar, after the glue, so it lines up with the
		// buttons showGame added.
		mapControls.add(player.getLocateButton());
		mapControls.repaint();
	}
	
	/**
	 * Rebuilds the map controls from the current list of players,
	 * and clears the player panel when there is no current player.
	 */
	public void refresh()
	{
		// The bar is refilled in the same order as showGame: map button, glue, then one locate
		// button per player.
		mapControls.removeAll();
		mapControls.add(mapButton);
		mapControls.add(Box.createHorizontalGlue());
		Iterator i=controller.getPlayers().iterator();
		while (i.hasNext())
		{
			Player player=(Player)i.next();
			mapControls.add(player.getLocateButton());
			mapControls.repaint();
		}
		// With no current player the left side of the split pane is cleared.
		if (controller.getCurrentPlayer()==null) setPlayerPanel(null);
	}
	
	/**
	 * The given panel replaces whatever is on the left of the split pane; null leaves it empty.
	 */
	public void setPlayerPanel(JPanel panel)
	{
		mainPane.setLeftComponent(panel);
		mainPane.revalidate();
		mainPane.repaint(); 
		mainPane.setVisible(true); 
	}
	
	private void exitProgram()
	{
		// Game prefs are copied into the manager first, so the single save below writes them along
		// with the window geometry.
		gamePrefs.capturePrefs(prefMan);
		prefMan.set(WIDTH,String.valueOf(getWidth()));
		prefMan.set(HEIGHT,String.valueOf(getHeight()));
		Point p=getLocation();
		prefMan.set(XPOS,String.valueOf(p.x));
		prefMan.set(YPOS,String.valueOf(p.y));
		
		// Map window geometry and scale are stored only when a map window was created in this run,
		// so earlier values are kept otherwise.
		if (mapFrame!=null)
		{
			prefMan.set(MAP_WIDTH,String.valueOf(mapFrame.getWidth()));
			prefMan.set(MAP_HEIGHT,String.valueOf(mapFrame.getHeight()));
			p=mapFrame.getLocation();
			prefMan.set(MAP_XPOS,String.valueOf(p.x));
			prefMan.set(MAP_YPOS,String.valueOf(p.y));
			prefMan.set(MAP_SCALE,String.valueOf(mapScaleSetting.getValue()));
		}

		prefMan.savePreferences();
		// The process ends right after prefs are written, whether or not a game is open.
		System.exit(0);
	}
	
	public void displayMessage(String title,String message,Icon icon,int dieRoll)
	{
		// A roll of 0 or less gives no array, so no dice row is shown; a positive roll becomes a
		// one-element array.
		int[] array=null;
		if (dieRoll>0) {
			array=new int[1];
			array[0]=dieRoll;
		}
		displayMessage(title,message,icon,array);
	}
	
	public void displayMessage(String title,String message,Icon icon,int[] dieRoll)
	{
		Box box=Box.createVerticalBox();
		
		// Dice show only when a roll was given and the show-die-rolls pref is on. The first die is
		// drawn white on black and the second red; any values after the second are not drawn.
		if (dieRoll!=null && gamePrefs.getShowDieRolls())
		{
			Box line=Box.createHorizontalBox();
			JLabel label=new JLabel("You rolled");
			label.setForeground(Color.black);
			line.add(label);
			line.add(Box.createHorizontalStrut(5));
			line.add(new JLabel(new Die(25,7,Color.white,Color.black,dieRoll[0])));
			if (dieRoll.length>1)
			{
				line.add(Box.createHorizontalStrut(5));
				line.add(new JLabel(new Die(25,7,Color.red,Color.white,dieRoll[1])));
			}
			line.add(Box.createHorizontalGlue());
			box.add(line);
			box.add(Box.createVerticalStrut(10));
		}

		Box line=Box.createHorizontalBox();
		// The message keeps its own line breaks, since wrapping is off, and the focus override
		// keeps the read-only area out of the focus order.
		JTextArea area=new JTextArea(message){
			public boolean isFocusTraversable()
			{
				return false;
			}
		};
		area.setFont(UIManager.getFont("Label.font"));
		area.setForeground(Color.black);
		area.setLineWrap(false);
		area.setEditable(false);
		area.setOpaque(false);
		
		line.add(area);
		line.add(Box.createHorizontalGlue());
		box.add(line);
		
		// The dialog has a null parent, so it is not tied to this frame; the custom icon is used
		// only when one is given.
		if (icon!=null)
			JOptionPane.showMessageDialog(null,box,title,JOptionPane.INFORMATION_MESSAGE,icon);
		else
			JOptionPane.showMessageDialog(null,box,title,JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static MainFrame getSingletonFrame(){ return singletonFrame; }

	public static void main(String[] args)
	{
		boolean debugmode=false;
		// Debug mode is on only for a single argument equal to "debug"; any other arguments leave
		// it off.
		if (args.length==1 && args[0].equals("debug")) debugmode=true;
		
		singletonFrame=new MainFrame(debugmode);
		singletonFrame.setVisible(true);
	}
	
	public FileFilter getSaveMapFileFilter()
	{
		return saveMapFileFilter;
	}
	
	/**
	 * Opens in the remembered map folder and returns the chosen file, or null if the dialog is
	 * cancelled; the folder is stored only when a file is approved.
	 */
	public File queryMapFile()
	{
		String filePath=gamePrefs.getMapDirectory();
		
		JFileChooser fileChooser=new JFileChooser(filePath);
		fileChooser.setFileFilter(saveMapFileFilter);

		int rval=fileChooser.showOpenDialog(MainFrame.this);
		if (rval==JFileChooser.APPROVE_OPTION)
		{
			File file=fileChooser.getSelectedFile();
			gamePrefs.setMapDirectory(fileChooser.getCurrentDirectory().getPath());
			return file;
		}
		return null;
	}
}
