/*
 * Plays short tone melodies and drives vibration and the backlight, as a single shared instance
 * kept in SOUND, which createSound must fill first. Playback is skipped while isSound is off or
 * the engine is paused, and resume only unpauses while isSound is on. playSound lets a
 * higher-priority tone cut into one still playing; otherwise it releases the previous Sound and
 * starts a new one. The public play methods each pick a tone table and a priority, and the
 * explosion also vibrates.
 */
package branora.game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class PNSound {
	public static PNSound SOUND = null;
	public static boolean isSound = true;
	
//begin priv
	private volatile boolean isPaused = true;
	/**
	 * Priority of the tone started last; it is reset to 0 when a playback call throws.
	 */
	private volatile int currentPriority = 0;
	
    private Sound sound = null;

    /**
     * Мелодии в формате Nokia tone
     */
	private static final byte[] SOUND_EXPLODE = new byte[] {
            2,74,58,
            -128,64,1,82,72,45,2,113,73,24,32,-44,18,114,
            0,0
        };
    private static final byte[] SOUND_OVER = new byte[] {
            2,74,58,
            64,4,0,37,28,102,38,88,98,4,32,97,-123,-104,65,4,24,98,38,88,65,-124,-48,-125,20,45,66,-108,39,0,0
        };
    private static final byte[] SOUND_SPLASH = new byte[] {
            2,74,58,
            64,4,0,31,26,-126,-44,33,2,20,45,66,-12,47,67,20,51,67,84,73,58,40,-92,0,0
        };
    private static final byte[] SOUND_RING = new byte[] {
            2,74,58,
            64,4,0,11,30,-126,-112,33,2,-112,0
        };

//end priv
//begin functions
	private PNSound(){
	 
	}
	/**
	 * Создать звуковой движок и запомнить его в SOUND
	 */
	public static PNSound createSound(){
			SOUND = new PNSound();
		return SOUND;
	}
	
    boolean hasSoundCapability() {
    	return true;
    }
	
    boolean hasVibrationCapability() {
    	return true;
    }

    private synchronized void setIsPaused(boolean i) {
        isPaused = i;
    }
    
    void pause() {
        setIsPaused(true);
        if(sound!=null) {
        	sound.stop();
        }
        // Vibration is stopped together with the tone.
        DeviceControl.stopVibra();
    }

    void resume() {
    	if(!isSound) return;
        setIsPaused(false);
    }

    private void playSound(int priority, byte[] tone) {
    	if(!isSound) return;
        if (!isPaused && hasSoundCapability()) {
			try {
				// A tone that is still playing is replaced only by a strictly higher priority.
				// E.g. an explosion (2) cuts into the splash tune (1), but a ring (1) during the
				// splash is dropped.
				if (sound!=null&&sound.getState()==Sound.SOUND_PLAYING) {
					if(priority>currentPriority){
						sound.stop();
			            sound.init(tone, Sound.FORMAT_TONE);
			            sound.play(2);
			            currentPriority = priority;
					}
				}else{					
		            // The old Sound is released before a new one is made, so only one is held at a
		            // time.
		            if(sound!=null) sound.release();
		            sound = new Sound(tone, Sound.FORMAT_TONE);
		            sound.play(2);
		            currentPriority = priority;
				}
			} catch (Exception e) {
				// Any failure clears the priority, so the next call may start a tone.
				currentPriority = 0;
				return;
			}
        }
    }
    
	/**
	 * Проиграть веселенькую мелодию
	 */
    public void playSplash(){
    	playSound(1, SOUND_SPLASH);
    } 
    
	/**
	 * Треньканье
	 */
    public void playRing(){
    	playSound(1, SOUND_RING);
    }  
    
    /**
     * Кончилось
     */
    public void playOver(){
    	playSound(1, SOUND_OVER);
    }
        
    /**
     * Включить подсветку экрана
     */
    public void backlight(){
        // Sets light 0 to level 100.
        DeviceControl.setLights(0,100);
    }
    
    /**
     * Взрыв с вибрацией
     */
    public void playExplode(){
        playSound(2, SOUND_EXPLODE);
        vibrate();
    }
    
    /**
     * Только вибрация продолжительная
     */
    public void vibrate(){
        try{
              // Vibrates at frequency 100 for 500 ms.
              DeviceControl.startVibra(100, 500);
        }catch (Exception e){
          // вибрация недоступна
        }
    }
}
