/*
 * Shows a title and a block of text lines over the shared background, with the lines scrolling
 * upward over time. paint draws the title, then clips to the area below it and draws only the
 * lines between that area's top and the screen bottom; it recomputes scrollMax on every frame.
 * update advances scroll by one pixel per 200 ms until it reaches scrollMax. The arrow keys shift
 * it by 20, and either soft key returns to the menu state.
 */
package branora.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class PNInfo extends PNStage {
	private Image img;
	private String[] text;
	private String title;
	
	private volatile int scroll = 0;
	private volatile int scrollMax = 0;
	private int scrollY0 = 0;
	
	private long t = 0;

	public PNInfo(PNCanvas canvas, String title, String[] text) {
		super(canvas);
		this.text = text;
		this.title = title;
		scroll = 0;
		img = ShameMain.imgBG;
		t = 0;
	}

    public final void paint(Graphics g) {
    	g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
    	g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
    	drawShString(g, title, centerX, 5, Graphics.TOP | Graphics.HCENTER, 0xfdc501);
    	// Top of the scrolling area is the title margin plus the title font height plus a gap.
    	// update depends on paint having set scrollMax from it.
    	scrollY0 = 5 + g.getFont().getHeight()+5;

    	g.setClip(0, scrollY0, sizeX, sizeY-scrollY0);
    	g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

    	int y = scrollY0 - scroll;
    	int i=0;
    	int ih = g.getFont().getHeight()+2;
    	// This is how far the text block runs past the visible area. E.g. 10 lines of height 14 on
    	// a 208-pixel screen with scrollY0 40 give 140-208+40 = -28, so nothing scrolls.
    	scrollMax = text.length*ih-sizeY+scrollY0;
    	while(i<text.length&&y<=sizeY){
    		// Lines whose top is at or above 0 are skipped, and the clip hides any part that
    		// reaches over the title.
    		if(y>0) drawShString(g, text[i], centerX, y, Graphics.TOP | Graphics.HCENTER, 0xffffff);
    		y+=ih;
    		i++;
    	}
    	
    	g.setClip(0, 0, sizeX, sizeY);
    }

    /**
     * Draws a black copy one pixel down and right as a shadow, then the coloured text on top of
     * it.
     */
    private void drawShString(Graphics g, String text, int x, int y, int anchors, int color){
    	g.setColor(0x000000);
    	g.drawString(text, x+1 , y+1 , anchors);
    	g.setColor(color);
    	g.drawString(text, x , y , anchors);
    }
    
    protected synchronized void update(long elapsedTime) {
    	t += elapsedTime;
    	if(t>=200){
    		// t/200 counts whole 200 ms periods. A 450 ms frame scrolls 2 pixels and carries 50 ms
    		// over to the next update.
    		if(scroll<scrollMax) scroll += t/200;
    		t = t%200;
    	}
    }
    

    protected void keyPressed(int keyCode){
        switch (keyCode){

	    case FullCanvas.KEY_SOFTKEY2:
			{
				// Drops the reference to the background image before leaving the screen.
				img = null;
				PNMidlet.MIDLET.setNewState(PNMidlet.MS_MENU);
			}break;
	    case FullCanvas.KEY_SOFTKEY1:
		{
				img = null;
				PNMidlet.MIDLET.setNewState(PNMidlet.MS_MENU);
		}break;

	    case FullCanvas.KEY_UP_ARROW:
		{
			synchronized(this){
				if(scroll>0) scroll -= 20;
			}
		}break;	
	    case FullCanvas.KEY_DOWN_ARROW:
		{
				synchronized(this){
					if(scroll<scrollMax) scroll += 20;
				}		    	
		}break;	
        }
    }
}
