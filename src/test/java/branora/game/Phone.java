package branora.game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs ShameGame in MicroEmulator with no window and record stores in memory, as
 * org.microemu.app.Headless does, with the canvas loop stopped so that time passes only through
 * the update calls a test makes.
 */
class Phone {
	static final int SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT1 = -6, SOFT2 = -7;

	/** A new emulator with an empty record store, and the MIDlet started in it. */
	static void boot() {
		Headless.main(new String[] {"--usesystemclassloader", "branora.game.ShameGame"});
		stopLoop();
	}

	/** The MIDlet started again in the same emulator, so it reads the saved record store. */
	static void restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		stopLoop();
	}

	static void stopLoop() {
		// Joining the thread means no canvas loop is still running while a test steps update
		// itself.
		PNMidlet.canvas.destroyed = true;
		try {
			((Thread) get(PNMidlet.MIDLET, "threadCanvas")).join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The canvas loop running again on its own thread, as startApp starts it. */
	static Thread runLoop() {
		PNMidlet.canvas.destroyed = false;
		Thread loop = new Thread(PNMidlet.canvas);
		loop.start();
		return loop;
	}

	static PNStage stage() {
		return PNMidlet.canvas.stage;
	}

	static void key(int code) {
		// A 1 ms update lets the stage act on the key before the test checks anything.
		PNMidlet.canvas.keyPressed(code);
		PNMidlet.canvas.update(1);
	}

	static void update(long ms) {
		PNMidlet.canvas.update(ms);
	}

	/** Steps 20 ms at a time while the stage stays and the named flag is true, 30 s at most. */
	static void runWhile(String flag) {
		PNStage s = stage();
		// The loop also stops when the stage changes, since the flag belongs to the stage that was
		// open at the start.
		for (int i = 0; i < 1500 && stage() == s && ((Boolean) get(s, flag)).booleanValue(); i++) update(20);
	}

	/** Splash shown and a key pressed: the menu, its slide-in done. */
	static PNMenu menu() {
		boot();
		update(2000);
		key(SELECT);
		runWhile("animating");
		return (PNMenu) stage();
	}

	/** Moves down to the menu item and chooses it; returns the stage it opens. */
	static PNStage choose(int item) {
		runWhile("animating");
		for (int i = 0; i < item; i++) key(DOWN);
		key(SELECT);
		runWhile("animating");
		update(1);
		return stage();
	}

	/** Start from a new menu: the game in play, past Loading and Wait Ready. */
	static GameShame play() {
		menu();
		GameShame game = (GameShame) choose(0);
		update(1);
		update(1001);
		return game;
	}

	/** Sets the field from rows of colours, the top row first, '.' for no block. */
	static void field(GameShame game, String... rows) {
		Block[][] area = (Block[][]) get(game, "area");
		for (int r = 0; r < area.length; r++) {
			for (int c = 0; c < area[r].length; c++) {
				// rows[0] is the top row, so rows are indexed from the bottom; missing rows and
				// missing characters count as empty.
				int i = rows.length - 1 - r;
				char ch = (i >= 0 && c < rows[i].length()) ? rows[i].charAt(c) : '.';
				// The colour is the value of the digit.
				area[r][c] = (ch == '.') ? null : Block.newBlock((byte) r, (byte) c, (byte) (ch - '0'));
			}
		}
	}

	/** Puts the cursor on the block and selects it; returns when every move has ended. */
	static void select(GameShame game, int row, int col) {
		set(game, "cursorRow", new Integer(row));
		set(game, "cursorCol", new Integer(col));
		key(SELECT);
		runWhile("cursorSelect");
	}

	static Block block(GameShame game, int row, int col) {
		return ((Block[][]) get(game, "area"))[row][col];
	}

	/** A full preview row, so that the next period raises the field. */
	static void fillPreview(GameShame game) {
		set(game, "countNext", new Byte((byte) ((Block[][]) get(game, "area"))[0].length));
		// Running 1 ms past the period makes the rise happen.
		update(((Integer) get(game, "TIME_NEXT_BLOCK")).intValue() + 1);
	}

	static Image paint() {
		Image img = Image.createImage(176, 220);
		PNMidlet.canvas.paint(img.getGraphics());
		return img;
	}

	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is dropped so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object o, String name) {
		// The search walks superclasses to reach inherited fields; an unknown name throws
		// IllegalArgumentException.
		for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException(name);
	}
}
