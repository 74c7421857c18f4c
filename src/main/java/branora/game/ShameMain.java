package branora.game;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * main application object
 */
public class ShameMain extends PNMidlet {
	public static byte mode;					/** indicate level mode: 0-big blocks, 1-small */
	public static byte level;					/** indicate level */
	public static byte levelMAX;				/** max user level */
	public static int  scores;					/** last game scores */
	public static Image imgBG;					/** background image */
	/**
	 * Holds one record of three bytes: mode, levelMAX, and a sound flag where 0 means on.
	 */
	private final String recStr = "ShOptns";	/** record store name */

	
	/**
	 * Ctor.
	 */
	public ShameMain(MIDlet m)
	{
		super(m);
		mode = 0;
		level = 0;

		// create sound
		PNSound.createSound ();
		
		scores = 0;
		imgBG = null;
	}
	
	
	/**
	 * Splash screen
	 */
	public PNStage createSplash() {
		return new PNSplash(PNMidlet.canvas,"/title.png",null,false);
	}

   /**
	* Game over screen
	*/
	public PNStage createGameOver(){
		return new PNSplash(PNMidlet.canvas,"/gameover.png",null,true);
	}

	/**
	 * main menu
	 */
	public PNMenu createMenu(){ 
		return new PNMenu(PNMidlet.canvas,"Menu");
	}
	
	/**
	 * override this to return Help information
	 */
	public PNStage createHelp()
	{
		String[] info=
		{
			"",
			"WHEN YOU HIT",
			"THREE OR MORE",
			"CONNECTED",
			"BLOCKS OF THE SAME",
			"COLOUR THEY",
			"FALL DOWN",
			"",
			"REMOVE AS",
			"MUCH LINES",
			"AS NECESSARY",
			"TO COMPLETE",
			"THE LEVEL",
			"BUT WATCH OUT",
			"DONT LET THE",
			"BLOCKS REACH",
			"THE TOP OF",
			"THE SCREEN",
			"",
			"THE IMAGE UNLOCKS",
			"WHEN YOU",
			"FINISH A LEVEL",
			"***"
		};

		return new PNInfo(PNMidlet.canvas,"Help",info);
	}

	/**
	 * override this to return About information
	 */
	public PNStage createAbout()
	{
		String[] info=
		{
			"",
			"Shame Game",
			"",
			"* Published by *",
			"Sample Studio",
			"",
			"http://www.sample-studio.example",
			"",
			"Copyright(c) 2004.",
			"Sample Studio",
			"All Rights reserved",
			"***",
			""
		};
		return new PNInfo(PNMidlet.canvas,"About",info);
	}

	/**
	 * game options
	 */
	public PNStage createOptions(){
		return new ShameOptions(PNMidlet.canvas);
	}
	
	/**
	 * high score screen
	 */
	public PNStage createHighScores(){ 
		// No high score screen is provided. Callers receive null.
		return null; 
	}

	/**
	 * game score screen
	 */
	public PNStage createGameScores(){ 
		// No game score screen is provided. Callers receive null.
		return null; 
	}

	/**
	 * game
	 */
	public PNStage createGame() {
		return new GameShame(PNMidlet.canvas, level, mode);
	}

	/**
	 * load game parameters
	 */
	public void  loadParams() {
		byte[] data;
		
		RecordData Srec = new RecordData(recStr);
		// On the first run one zeroed record is added. It becomes id 1, so saveParams can always
		// overwrite id 1.
		if (Srec.getNumRecords()<1)
		{		
			byte[] b = new byte[3];
			Srec.addRecord(b,0,b.length);
			b = null;

			mode = 0;
			levelMAX = 0;
			PNSound.isSound = true;
		}
		else
		{
			// Assumes record 1 holds at least 3 bytes, as written by saveParams or the first-run
			// branch.
			data = Srec.getRecord(1);
			mode = data[0];
			levelMAX = data[1];
			// The stored flag is inverted: 0 means sound on, which matches a zeroed new record.
			PNSound.isSound = (data[2] == 0);
		}
		
		Srec = null;
	}

	/**
	 * event : save options
	 */
	public void  saveParams() {
		RecordData Srec = new RecordData(recStr);
				
		// save
		byte[] b = new byte[3];
		b[0] = mode;
		b[1] = levelMAX;
		b[2] = (PNSound.isSound) ? (byte)0 : (byte)1;
		// save result
		Srec.setRecord(1,b,0,b.length);
		b = null;
		
		Srec = null;
	}
	
}
