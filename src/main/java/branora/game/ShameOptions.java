/*
 * Options screen that edits copies of ShameMain's level, block mode and PNSound.isSound, and
 * writes them back only when a soft key is pressed, then switches to the menu state. paint draws
 * three rows at y 55, 90 and 125, coloring the row indexed by sel red and framing it with arrow
 * marks. Up and down move sel through 0..2 with wraparound. Left and right cycle the focused row's
 * value, with the level limited to 0..maxLevel, where maxLevel is copied from ShameMain.levelMAX.
 */
package branora.game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ShameOptions extends PNStage
{
	private final String[] levelStr = 
	{
		"Level 1",
		"Level 2",
		"Level 3",
		"Level 4",
		"Level 5"
	};
	
	private final String[] blockStr = 
	{
		"Big Blocks",
		"Small Blocks"
	};
	
	private final String[] soundStr = 
	{
		"Sound ON",
		"Sound OFF"
	};
	private int selBlock;
	private int selLevel;
	/**
	 * Highest selectable level index. paint indexes levelStr with selLevel, so this must stay
	 * below levelStr.length (5).
	 */
	private int maxLevel;
	private int selSound;
	/**
	 * Focused row: 0 is level, 1 is block size, 2 is sound.
	 */
	private int sel;
	private Image imgBG;
	
	public ShameOptions (PNCanvas canvas)
	{
		super(canvas);
		selBlock = 0;
		selLevel = 0;
		maxLevel = 0;
		selSound = 0;
		sel = 0;
		imgBG = ShameMain.imgBG;

		selBlock = ShameMain.mode;
		selLevel = ShameMain.level;
		// Index 0 means sound on, matching the order of soundStr.
		selSound = (PNSound.isSound)?0:1;
		maxLevel = ShameMain.levelMAX;
	}
	
	private void drawShString(Graphics g,String s,int x, int y, int anchor, int color)
	{
		g.setColor(0);
		g.drawString(s, x+1, y+1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
	
	protected void paint(Graphics g)
	{
		int x1,x2,y;
		g.drawImage(imgBG,0,0,Graphics.LEFT | Graphics.TOP);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 
						   	   Font.STYLE_BOLD, 
						   	   Font.SIZE_LARGE));
		drawShString(g, 
					 "Options", 
					 centerX, 5, 
					 Graphics.HCENTER | Graphics.TOP, 
					 0xFDC501);

		// draw list
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 
						   	   Font.STYLE_BOLD, 
						   	   Font.SIZE_SMALL));		
		drawShString(g, 
					 levelStr[selLevel], 
					 centerX, 55, 
					 Graphics.HCENTER | Graphics.TOP, 
					 (sel==0)?0xFF0000:0xFDC501);

		drawShString(g, 
					 blockStr[selBlock], 
					 centerX, 90, 
					 Graphics.HCENTER | Graphics.TOP, 
					 (sel==1)?0xFF0000:0xFDC501);

		drawShString(g, 
					 soundStr[selSound], 
					 centerX, 125, 
					 Graphics.HCENTER | Graphics.TOP, 
					 (sel==2)?0xFF0000:0xFDC501);

		// The focused row's text width sets the bracket spacing, and 35 is the row pitch, so sel 2
		// gives y = 125.
		int w = g.getFont().stringWidth((sel==0)?levelStr[selLevel]:(sel==1)?blockStr[selBlock]:soundStr[selSound]);
		y = 55 + 35*sel;
		x1 = centerX - w/2 - 5;
		x2 = centerX + w/2 + 5;
		// first pass draws the shadow one pixel lower right
		x1++;
		x2++;
		y++;
		g.setColor(0);
		// Two passes: the first draws black marks at the offset point, then the coordinates step
		// back one pixel and the second draws red marks on top.
		for (int i=0;i<2;i++)
		{
			// Each mark is a 10-pixel vertical line plus two lines meeting 5 pixels outward,
			// forming an arrowhead that points away from the text.
			g.drawLine (x1,y,x1,y+10);
			g.drawLine (x1-5,y+5,x1,y+10);
			g.drawLine (x1-5,y+5,x1,y);
			g.drawLine (x2,y,x2,y+10);
			g.drawLine (x2+5,y+5,x2,y+10);
			g.drawLine (x2+5,y+5,x2,y);
			x1--;
			x2--;
			y--;
			g.setColor(0xFF0000);
		}

	}

	protected void keyPressed(int key) 
	{
		switch (key)
		{
		// soft keys and fire: apply and leave
		case FullCanvas.KEY_SOFTKEY1:
		case FullCanvas.KEY_SOFTKEY2:
		case FullCanvas.KEY_SOFTKEY3:
			// Only these three keys copy the selections back to the shared state, and they return
			// before repaint.
			synchronized(this)
			{
				ShameMain.mode = (byte)selBlock;
				ShameMain.level = (byte)selLevel;
				PNSound.isSound = (selSound == 0);
				PNMidlet.MIDLET.setNewState(PNMidlet.MS_MENU);
			}
			return;
		case FullCanvas.KEY_LEFT_ARROW:
			synchronized(this)
			{
				if (sel==0)
				{
					selLevel--;
					// Wrapping to maxLevel keeps choices within the unlocked levels, e.g. with
					// maxLevel 2, left from 0 gives 2.
					if (selLevel<0) selLevel = maxLevel;
				}
				else if (sel==1) 
				{
					selBlock--;
					if (selBlock<0) selBlock = blockStr.length-1;
				}
				else
				{
					selSound--;
					if (selSound<0) selSound = soundStr.length-1;
				}
			}
			break;
		case FullCanvas.KEY_RIGHT_ARROW:
			synchronized(this)
			{
				if (sel==0)
				{
					selLevel++;
					if (selLevel>maxLevel) selLevel = 0;
				}
				else if (sel==1) 
				{
					selBlock++;
					if (selBlock>blockStr.length-1) selBlock = 0;
				}
				else 
				{
					selSound++;
					if (selSound>soundStr.length-1) selSound = 0;
				}
			}
			break;
			
		case FullCanvas.KEY_UP_ARROW:
			synchronized(this)
			{
				sel--;
				if (sel<0) sel = 2;
			}
			break;
			
		case FullCanvas.KEY_DOWN_ARROW:
			synchronized(this)
			{
				sel++;
				if (sel>2) sel = 0;
			}
			break;
		}
		
		// Keys not handled above change nothing but still repaint the screen.
		repaint();
	}

}
