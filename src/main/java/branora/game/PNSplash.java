/*
 * Shows one or two full-screen images at startup, each revealed by a clip rectangle growing from
 * the centre, then waits for a key before going to the menu. When both images load, the loading
 * image shows first and frame counts down from 2; update switches to the main image after the
 * first 2000 ms period. Once frame is below 1, a key press builds the darkened menu background in
 * ShameMain.imgBG, pauses sound and enters the menu state. The constructor starts the splash tune,
 * so PNSound.SOUND must exist before it runs.
 */
package branora.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class PNSplash extends PNStage {
	private final long time_show = 2000;
	private long cur_time = time_show;
    private boolean fatal=false;
    /**
     * Number of images still to show; 0 or less means the sequence is over and keys are accepted.
     */
    private long frame=0;
    private Image img;
    private Image img_pr;
    private Image cur_img;
    private int x0, y0, sx, sy;
    
    PNSound sound;

	public PNSplash(PNCanvas canvas, String imgPath, String downloadImg, boolean fatal) {
		super(canvas);
    	this.fatal=fatal;
		try{
    		if(imgPath!=null){
    			img=Image.createImage(imgPath);
    			cur_img = img;
    			frame=1;
    		}
    		if(downloadImg!=null){
    			img_pr=Image.createImage(downloadImg);
    			cur_img = img_pr;
    			frame=2;
    		}

    	}catch (IOException e){
    		System.out.println(this.getClass().getName());
    	}
    	sound = PNSound.SOUND;
    	// Sound is resumed first so that playSplash is not skipped while the engine is still
    	// paused.
    	sound.resume(); // TODO: убрать экзотику
    	sound.playSplash();
	}
	
    protected void update(long elapsedTime) {
    	cur_time -= elapsedTime;
    	if(cur_time<=0){
    		cur_time = time_show;
    		frame--;
    		// Once frame reaches 0, update returns early and leaves the last clip and image in
    		// place.
    		if(frame<=0)return;
    		cur_img = img;
    	}
    	long t_hide = 1000;
    	// Time since the current image began, from 0 to 2000 ms.
    	long t_show = time_show - cur_time;// за сколько скрылось
    	
    	if(t_show>=t_hide){
    		y0 = x0 = 0;
    		sx = sizeX;
        	sy = sizeY;
    	} else{
        	// The clip grows linearly over the first second. E.g. 250 ms in on a 176-pixel-wide
        	// screen gives sx = 176 - 750*176/1000 = 44 and x0 = 66.
        	sx = (int)(sizeX - (t_hide-t_show)*sizeX/t_hide);
        	sy = (int)(sizeY - (t_hide-t_show)*sizeY/t_hide);
    		x0 = (sizeX - sx)/2;
    		y0 = (sizeY - sy)/2;
    	}
    }
    
    protected void paint(Graphics g) {
        g.setClip(x0, y0, sx, sy );
    	// The image is centred on the screen whatever its size, and the clip limits what is shown.
    	g.drawImage(cur_img, (sizeX - cur_img.getWidth())/2, (sizeY - cur_img.getHeight())/2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, sizeX, sizeY );
    }

    protected void keyPressed(int keyCode){
    	// Keys are ignored until every image has had its full period.
    	if (frame<1){
    		saveBG_Image();
    		sound.pause();
    		PNMidlet.MIDLET.setNewState(PNMidlet.MS_MENU);
    	}
    }
    
    private void saveBG_Image(){
    	// фон меню: картинка заставки, затемнённая полупрозрачным прямоугольником
    	int x[] = {0,sizeX,sizeX,0}; int y[] = {0,0,sizeY,sizeY};
    	Image tmpImg = Image.createImage(sizeX, sizeY);
    	DirectGraphics tmpG = DirectUtils.getDirectGraphics(tmpImg.getGraphics());
    	// TODO: провиряеть на экзотику
    	tmpG.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
    	// The four points span the whole screen, so the fill covers the whole copied image.
    	tmpG.fillPolygon(x, 0, y, 0, 4, 0x6f000000);
    	// createImage(Image) makes an immutable copy, which the menu and info screens then share.
    	ShameMain.imgBG = Image.createImage(tmpImg);
    }
    
    protected void afterRun(){
    	//освободить картинки заставки
		img = null;
		img_pr = null;
		cur_img = null;
		// fatal decides between ending the application and going to the menu.
		if (fatal)
			PNMidlet.MIDLET.notifyDestroyed();
        else PNMidlet.MIDLET.setNewState(PNMidlet.MS_MENU);
    }
}
