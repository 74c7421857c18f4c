/*
 * Base screen for the canvas loop. It records the canvas size and centre at construction and
 * supplies empty update, paint, key and reload hooks for subclasses to override. repaint asks the
 * owning canvas to redraw.
 */
package branora.game;

import javax.microedition.lcdui.Graphics;

public class PNStage {
    protected PNCanvas canvas;
    protected int sizeX, sizeY, centerX, centerY;
    PNStage(PNCanvas canvas){
    	this.canvas=canvas;
    	this.sizeX=canvas.getWidth();
    	// The centre is half the size, taken by a shift; a 176-pixel width gives 88.
    	this.centerX=sizeX>>1;
    	this.sizeY=canvas.getHeight();
    	this.centerY=sizeY>>1;
    }
    protected void update(long elapsedTime){
    }
    protected void paint(Graphics g){
    }
    protected void keyPressed(int keyCode){
    }
    protected void keyRepeated(int keyCode){
    }
    protected void reload(){
    }
    public final void repaint() {
        canvas.repaint();
    }
}
