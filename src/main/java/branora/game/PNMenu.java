/*
 * Main menu stage. Its items slide in from the right when shown and slide out after a selection,
 * and only then does the chosen item become a state change on PNMidlet. Key presses just set the
 * up, down and jump flags under the object lock; update consumes and clears them once per frame
 * while no animation runs. Offsets, speeds and accelerations are 16.16 fixed-point values from
 * PNFixed, integrated per frame by animate. The list is either the five-entry short menu or the
 * six-entry full menu with Continue.
 */
package branora.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class PNMenu extends PNStage {
	//begin interface
	boolean up;
	boolean down;
	boolean jump;
	//end interface
	
	//begin priv
	private Image[] img = null;
	private Image imgBG;
	
	private int elSelect = 0;	// текущее выделенное меню
	private int elPress  = -1;	// меню, куда нужно перейти (не -1)

	private int[] elX = {88,88,88,88,88,88};	// позиция текста меню
	private int[] elY = {25, 50, 75, 100, 125, 150};

	/**
	 * 52/40 in 16.16, about 1.3 pixels per millisecond, used as the initial leftward speed when
	 * sliding in.
	 */
	private final int speed = PNFixed.Div( PNFixed.getFixed(52),  PNFixed.getFixed(40)); // скорость выезда меню
	/**
	 * 1/512 pixel per ms squared, which is 128 in 16.16.
	 */
	private final int accel = PNFixed.Div( PNFixed.getFixed(1), PNFixed.getFixed(512)); // ускорение выезда меню
	/**
	 * Starting offset of 186 pixels, in 16.16, for items sliding in from off screen.
	 */
	private final int outX  = PNFixed.getFixed(200-2*7); // отступ для ухода за игровое поле
	
	private boolean directAnim = true;
	private int[] eldX = {0,0,0,0,0,0}; // смещение по координате Х пункта меню
	private int[] elVX = {0,0,0,0,0,0}; // скорость смещения по координате Х пункта меню
	private int[] elAX = {0,0,0,0,0,0}; // ускорение смещения по координате Х пункта меню
	private int[] phase = {0,0,0,0,0,0}; // фаза анимации пункта меню
	
	private String[] elShortMenu = {"Start", "Options", "Help", "About", "Quit"};
	private String[] elFullMenu  = {"Start", "Continue", "Options", "Help", "About", "Quit"};
	
	private final int MENU_SHORT = 0;
	private final int MENU_FULL = 1;
	
	private int menuSize = MENU_SHORT;
	/**
	 * elTxt points at one of the two arrays. Navigation and paint use its length, while the
	 * animation arrays always have six slots.
	 */
	private String[] elTxt = elShortMenu;
	
	private boolean animating = false;

	private final int txtColor = 0xfdc501;
	private final int txtSelColor = 0xff0000;

	public PNMenu(PNCanvas canvas, String sImgMenu) {
		super(canvas);
		 down = false;
		 up = false;
		 jump = false;
		imgBG = ShameMain.imgBG;
		startAnimate(true);
	}

    public void resume() {
    	startAnimate(true);
    }

    private void drawShString(Graphics g, String text, int x, int y, int anchors, int color){
    	g.setColor(0x000000);
    	g.drawString(text, x+1 , y+1 , anchors);
    	g.setColor(color);
    	g.drawString(text, x , y , anchors);
    }

    public void setFull(){
    	if(menuSize==MENU_SHORT){
    		elTxt = elFullMenu;
    		menuSize = MENU_FULL;
    	}
    }
    
    public void setShort(){
    	if(menuSize==MENU_FULL){
    		elTxt = elShortMenu;
    		menuSize = MENU_SHORT;
    	}
    }
    
    public void update(long elapsedTime) {
    	// While an animation runs, the input flags are neither read nor cleared, so presses made
    	// during it are handled once it ends.
    	if(animating){animate((int)elapsedTime);return;}
    	synchronized(this){
    	if(elPress<0){
    		// Up from item 0 wraps to the last item, and down from the last item wraps to 0.
    		if(up) elSelect = (elSelect>0)?elSelect-1:elTxt.length-1;
    		if(down) elSelect = (elSelect<elTxt.length-1)?elSelect+1:0;
    		if(jump) {
    			// The pick is stored and the slide-out starts. The state change then happens in
    			// the switch below on a later frame, after the items have left.
    			elPress = elSelect;
	    		startAnimate(false);
    		}
    	}
    	
    	// сбросить обработанные нажатия
    	this.jump = false;
    	this.down = false;
    	this.up = false;
    	}
    	
    	if(animating) return;
    	
    	PNMidlet midlet = PNMidlet.MIDLET;
    	// The short menu has no Continue, so every index after Start is shifted by one to line up
    	// with the full-menu cases. E.g. Help at short index 2 becomes case 3, the instructions
    	// state.
    	if(menuSize==MENU_SHORT&&elPress>0) elPress++;
    	// An elPress of -1 matches no case, so ordinary frames pass through untouched.
    	switch(elPress){
    		case 0:{
    			elSelect = 0;
    			elPress = -1;
    			midlet.setNewState(PNMidlet.MS_GAME_NEW);
    		}break;
    		case 1:{
    			elSelect = 0;
    			elPress = -1;
    			midlet.setNewState(PNMidlet.MS_GAME);
    		}break;
    		case 2:{
    			elSelect = 0;
    			elPress = -1;
    			midlet.setNewState(PNMidlet.MS_OPTIONS);
    		}break;
    		case 3:{
    			elSelect = 0;
    			elPress = -1;
    			midlet.setNewState(PNMidlet.MS_INSTRUCTIONS_TEXT);
    		}break;
    		case 4:{
    			elSelect = 0;
    			elPress = -1;
    			midlet.setNewState(PNMidlet.MS_ABOUT);
    		}break;
    		case 5:{
    			elSelect = 0;
    			elPress = -1;
    			midlet.setNewState(PNMidlet.MS_QUIT);
    		}break;
    	}
    		
    }

    protected void afterRun(){
    	PNMidlet.MIDLET.setNewState(PNMidlet.MS_QUIT); // TODO: запилить игровые сообщения
    }
    
    protected void paint(Graphics g) {
    	g.drawImage(imgBG, 0, 0, Graphics.TOP | Graphics.LEFT);
    	int txt_x = 0;
    	int txt_y = 15;
    	g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    	for(int i=0; i<elTxt.length; ++i){
    		// eldX is fixed-point, so its integer part is the pixel offset added to the item's
    		// column.
    		drawShString(g, elTxt[i], elX[i]+txt_x+PNFixed.getInt(eldX[i]), elY[i]+txt_y, Graphics.TOP | Graphics.HCENTER, i==elSelect?txtSelColor:txtColor);
    	}
    }

    /**
     * With dAnim true, every item is placed off to the right and moves left (slide in). With
     * false, each starts at rest with the same acceleration and drifts right (slide out).
     */
    private void startAnimate(boolean dAnim){
    	this.directAnim = dAnim;
    	for (int i=0; i<elVX.length; ++i){
    		if(this.directAnim){
    			elVX[i] = -speed;
    			elAX[i] = accel;
    			eldX[i] = outX;
    		} else{
    			elVX[i] = 0;
    			elAX[i] = accel;
    			eldX[i] = 0;
    		}

			phase[i] = 0;
    		
    	}
    	animating = true;
    }

    private void animate(int t){
    	// Elapsed milliseconds are turned into 16.16 so the products below stay in fixed point.
    	int tt = PNFixed.getFixed(t);
    	for (int i=0; i<elVX.length; ++i){
    		if(phase[i]==1) continue;
    		
    		if(directAnim){
    			elVX[i] += PNFixed.Mul(elAX[i], tt);
    			// The offset moves by half of velocity times time. With t = 20 ms, the speed
    			// -85196 grows by 2560 to -82636, and the offset drops by about 12.6 pixels.
    			eldX[i] += (PNFixed.Mul(elVX[i], tt) >> 1);
    			
    			// An item stops once it is moving right again and has crossed back past zero; it
    			// then snaps to offset 0.
    			if(elVX[i]>0&&eldX[i]>0) {
    				eldX[i] = 0;
    				phase[i] = 1;
    				// Completion is judged by the last item in the current list.
    				if(i==elTxt.length-1) {animating = false;}
    			}
    		} else{
    			// пункт трогается, когда предыдущий отъехал
    			if(i==0||PNFixed.getInt(eldX[i-1])>5){
    				// The threshold is more than 5 pixels, so items leave one after another from
    				// the top.
    				elVX[i] += PNFixed.Mul(elAX[i], tt);
    				eldX[i] += (PNFixed.Mul(elVX[i], tt) >> 1);
    			}
    			
    			// An item counts as gone once its offset exceeds the screen width.
    			if(PNFixed.getInt(eldX[i])>sizeX) {
    				phase[i] = 1;
    				if(i==elTxt.length-1) {animating = false;}
    			}
    		}
    	
    	}
    }
    
    protected void keyPressed(int keyCode){

        switch (keyCode){

	    case FullCanvas.KEY_UP_ARROW:
		{
			synchronized(this){
				// Flags are only set here; update reads and clears them under the same lock.
				up = true;
			}
		}break;	
	    case FullCanvas.KEY_DOWN_ARROW:
		{
				synchronized(this){
	  				down = true;
				}		    	
		}break;	
	    case FullCanvas.KEY_SOFTKEY3:
		{
				synchronized(this){
					// Soft key 3 confirms the highlighted item.
					jump = true;
				}
		}break;
        }
    }
}
