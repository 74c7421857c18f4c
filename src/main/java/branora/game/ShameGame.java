/*
 * Bridges the MIDlet lifecycle to a ShameMain core created in the constructor, forwarding start,
 * pause and destroy to it and dropping the reference after destroy.
 */
package branora.game;

import javax.microedition.midlet.MIDlet;

/**
 * Midlet main class
 */
public class ShameGame extends MIDlet 
{
	PNMidlet game_core = null;

	/**
	 * Ctor.
	 */
	public ShameGame()
	{
		super();
		game_core = new ShameMain(this);
	}
	
	
	/**
	 * App interfaces
	 */
	protected void startApp() {
		game_core.startApp();
	}
	
    protected void pauseApp() {
		game_core.pauseApp();
	}
    	
    protected void destroyApp(boolean unconditional) {
		game_core.destroyApp(unconditional);
		game_core = null;
	}

	
}
