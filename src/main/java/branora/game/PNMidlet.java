/*
 * Holds the game's screens and moves between them as a state machine driven by setNewState, with
 * one canvas and one loop thread for the whole run. On its first call, startApp gets the display,
 * loads settings, shows the canvas and starts its thread, then enters the splash state. Each state
 * builds or reuses a stage through an abstract factory that a subclass supplies and hands it to
 * the canvas. The canvas then routes updates, painting and keys to that stage. The static MIDLET
 * lets stages call setNewState without holding a reference.
 */
package branora.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Главная фабрика игры
 * 
 */
public abstract class PNMidlet{
    /**
     * Исходный мидлет
     */
    private MIDlet midlet=null;
    /**
     * Set by the constructor, so the latest instance is the one stages reach.
     */
    public static PNMidlet MIDLET=null;
    /**
     * Пустое состояние
     */
    public static final byte MS_EMPTY=0;

    /**
     * Сплеш стартовый
     */
    public static final byte MS_SPLASH_SCREEN=1;
    /**
     * Собственно меню, первое/полное
     */
    public static final byte MS_MENU=2;
    /**
     * Короткое меню (основное)
     */
    public static final byte MS_SHORT_MENU=12;
    /**
     * Новая игра
     */
    public static final byte MS_GAME_NEW=3;
    /**
     * Игра
     */
    public static final byte MS_GAME=4;
    /**
     * Экран с набором для инструкций
     */
    public static final byte MS_INSTRUCTIONS_TEXT=5;
    /**
     * Опции
     */
    public static final byte MS_OPTIONS=6;
    /**
     * Highscores
     */
    public static final byte MS_HIGH_SCORES=7;
    /**
     * Результат игры (счет)
     */
    public static final byte MS_GAME_SCORES=11;
    public static final byte MS_ABOUT=8;
    public static final byte MS_QUIT=9;
    /**
     * Экран окончания игры
     */
    public static final byte MS_GAMEOVER_SCREEN=10;
    /**
     * Экраны
     */
    private PNMenu menu=null;
    private PNStage splash=null;
    private PNStage about=null;
    private PNStage help=null;
    private PNStage options=null;
    private PNStage highscore=null;
    private PNStage game=null;
    /**
     * Дисплей
     */
    private Display display=null;
    /**
     * Текущее состояние
     */
    private int state=MS_EMPTY;
	/**
	 * Холст для отрисовки
	 */
	public static PNCanvas canvas;
    private Thread threadCanvas;

    /**
     * Запоминает мидлет и регистрирует себя в MIDLET
     */
    public PNMidlet(MIDlet midlet){
    	MIDLET = this;
        this.midlet=midlet;
    }

    /**
     * Выйти из игры
     */
    public final void notifyDestroyed(){
        midlet.notifyDestroyed();
    }

    public void startApp(){
        // Only the first call sets up the display, canvas and thread; later calls reuse them.
        if(display==null){
            //приступить к играм
            display=Display.getDisplay(midlet);//взять Дисплей
            // Settings are loaded before the canvas and any stage are created.
            loadParams();
            canvas = new PNCanvas();
            setDisplayable(canvas);
            threadCanvas = new Thread(canvas);
            threadCanvas.start();
        }
        if (state==MS_EMPTY){
            setNewState(MS_SPLASH_SCREEN);
        }
    }

    protected void pauseApp(){
    }

    /**
     * The stages are dropped here and the canvas loop is ended.
     */
    public void destroyApp(boolean unconditional){
    	// Setting destroyed makes the canvas loop leave its while loop on its next pass.
    	canvas.destroyed = true;
    	menu = null;
    	game = null;
    	highscore = null;
    	options = null;
    	help = null;
    	about = null;
    	splash = null;
        display=null;
        // сбросить текущий экран
        Display.getDisplay(midlet).setCurrent(null);
    }

    /**
     * Показать экран
     */
    public void setDisplayable(Displayable d){
        display.setCurrent(d);
    }

    /**
     * Смена состояния программы
     */
    public void setNewState(int newState){
        switch(newState){
            /**
             * Сплеш загрузки
             */
            case MS_SPLASH_SCREEN:{
            	// A new splash stage is built each time this state is entered.
            	splash = createSplash();
            	canvas.setStage(splash);
            }break;
            /**
             * Короткое меню как таковое
             */
            case MS_SHORT_MENU:{
            	// There is no break, so after switching to the short list control falls through to
            	// MS_MENU.
            	if(menu!=null) menu.setShort();
            	// и попадаем в MS_MENU
            }
            case MS_MENU:{
                // The menu is kept for the whole run. Re-entering calls resume, which restarts the
                // slide-in animation.
                if(menu==null){
                	menu = createMenu();
                	canvas.setStage(menu);
                } else {
                	menu.resume();
                	canvas.setStage(menu);
                }
            	// The other screens are dropped so each is rebuilt when next entered. The game
            	// stage is kept so Continue can return to it.
            	highscore = null;
            	options = null;
            	help = null;
            	about = null;
            	splash = null;
            }break;
            /**
             * Переход в игру
             */
            case MS_GAME_NEW:{
            	// Switching to the full list adds Continue; the menu must already exist at this
            	// point.
            	menu.setFull();
            	if(game==null){
            		game = createGame();
                	canvas.setStage(game);
            	}else{
            		// An existing game stage is reset through reload instead of being rebuilt.
            		game.reload();
                	canvas.setStage(game);
            	}
            }break;
            case MS_GAME:{
                // With no game yet, the request is ignored and the current stage stays.
                if(game!=null){
                	canvas.setStage(game);
                }
            }break;
            /**
             * Сменить instructions
             */
            case MS_INSTRUCTIONS_TEXT:{
            	help = createHelp();
            	canvas.setStage(help);
            }break;
            case MS_OPTIONS:{
            	options = createOptions();
            	canvas.setStage(options);
            }break;
            case MS_HIGH_SCORES:{
            	highscore = createHighScores();
            	canvas.setStage(highscore);
            }break;
            case MS_ABOUT:{
            	about = createAbout();
            	canvas.setStage(about);
            }break;
            case MS_GAMEOVER_SCREEN:{
            	// Game over removes Continue. The new stage is stored in splash without being
            	// handed to the canvas here.
            	menu.setShort();
            	splash = createGameOver();
            }break;
            case MS_GAME_SCORES:{
            	highscore = createGameScores();
            	canvas.setStage(highscore);
            }break;
            case MS_QUIT:{
            	// Settings are saved, the canvas is cleared and its loop told to stop, and only
            	// then is the platform asked to end the app.
            	saveParams();
            	canvas.setStage(null);
            	canvas.destroyed = true;
            	threadCanvas = null;
                notifyDestroyed();
            }break;
        }
    }

	/**
	 * Factories supplied by a subclass; each is called when its state is entered.
	 */
	public abstract PNMenu createMenu();
	public abstract PNStage createSplash();
	public abstract PNStage createGameOver();
	public abstract PNStage createHelp();
	public abstract PNStage createAbout();
	public abstract PNStage createOptions();
	public abstract PNStage createHighScores();
	public abstract PNStage createGameScores();
	public abstract PNStage createGame();
	
	public abstract void saveParams();
	public abstract void loadParams();
    
}
