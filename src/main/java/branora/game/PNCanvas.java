/*
 * Runs the game loop on a full-screen canvas. run() measures the wall-clock time between passes,
 * passes the elapsed milliseconds to update and requests a repaint while the canvas is shown.
 * Painting and key presses go to the current PNStage, which setStage swaps under the canvas lock.
 * The loop calls doPause instead of updating while paused, and it ends once destroyed is set.
 */
package branora.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class PNCanvas extends FullCanvas implements Runnable {
	//begin interface
	PNStage stage;
	/**
	 * Mirrors stage != null, so the forwarding methods test a flag instead of the reference.
	 */
	boolean isStage;
	//end interface
	//begin priv
	protected boolean paused = false;
    protected boolean destroyed = false;
	//end priv

	public PNCanvas() {
		super();
		// Starts paused, so the loop only calls doPause until setStage or resume clears the flag.
		paused = true;
		isStage = false;
	}
	
	public void setStage(PNStage stage){
		// Raising paused first keeps the loop from updating during the swap. setStage always ends
		// unpaused, even when the new stage is null.
		paused = true;
		synchronized (this) {
			this.stage = stage;
			if (stage != null) {
				isStage = true;
			} else {
				isStage = false;
			}
		}
		paused = false;
	}
	public void resume(){
		paused = false;
	}
	
	public boolean isPaused(){
		return paused;
	}
	
    protected void update(long elapsedTime) {
        if(isStage) stage.update(elapsedTime);
    }
    
    protected void paint(Graphics g) {
        if(isStage) stage.paint(g);
    }

    protected void keyPressed(int keyCode){
    	if(isStage)stage.keyPressed(keyCode);
    }

    protected void keyRepeated(int keyCode){
    	if(isStage)stage.keyRepeated(keyCode);
    }
    
    protected void doPause(){
    }
    
    public void run() {
        long lastTick = 0;
        long currentTick;
        long elapsedTime;

        long tick = System.currentTimeMillis();

        while (!destroyed) {
            currentTick = System.currentTimeMillis();
            // The interval includes the previous pass's wait; e.g. passes at 1000 and 1017 ms give
            // 17.
            elapsedTime = currentTick - tick;
            tick = currentTick;

            try {
                if (paused) {
                    doPause();
                } else {
                    update(elapsedTime);

                    if (!destroyed && isShown()) {
                        repaint();
                    }
                }
					synchronized (this) {
						// wait needs the monitor to be held, hence the synchronized block; it
						// pauses each pass for roughly one millisecond.
						this.wait(1);
					}
            } catch (InterruptedException ie) {
			    // An interrupt only logs the class name, and the loop carries on.
			    System.out.println(this.getClass().getName());
            }
        } //while
    }
}
