/*
 * Runs the whole MIDlet in the headless emulator to test the splash, the main menu, options, help
 * and about, quitting, saving and loading the ShOptns record, and sound priority. Each test boots
 * a new emulator. restart starts the MIDlet again in the same emulator, so it reads what the
 * previous run saved.
 */
package branora.game;

import static branora.game.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.FileRecordStoreManager;

import com.nokia.mid.sound.Sound;

public class ShameGameTest {
	@Test
	public void splashWaitsTwoSecondsThenOpensMenuOverDarkenedTitle() {
		boot();
		// A first boot writes one record of three zero bytes.
		assertArrayEquals(new byte[3], new RecordData("ShOptns").getRecord(1));
		assertEquals(1, new RecordData("ShOptns").getNumRecords());
		assertTrue(stage() instanceof PNSplash);
		// A key at 1900 ms is ignored, while one at 2000 ms opens the menu.
		update(1900);
		key(SELECT);
		assertTrue(stage() instanceof PNSplash);
		update(100);
		key(SELECT);
		assertTrue(stage() instanceof PNMenu);
		// The menu background's blue channel must be darker than the title colour's 0xC0 but not
		// zero.
		int title = 0x6080C0, bg = pixel(ShameMain.imgBG, 10, 10);
		assertTrue((bg & 0xFF) < (title & 0xFF) && (bg & 0xFF) > 0);
	}

	@Test
	public void menuMovesWrappingAndNumbersShortAndFullMenus() {
		PNMenu menu = menu();
		// The short menu has five items, so UP from 0 wraps to 4; once a game has started it has
		// six, and item 2 becomes the options instead of help.
		key(UP);
		assertEquals(4, get(menu, "elSelect"));
		key(DOWN);
		assertEquals(0, get(menu, "elSelect"));
		assertTrue(choose(2) instanceof PNInfo);
		key(SOFT1);
		choose(0);
		key(SOFT1);
		runWhile("animating");
		key(UP);
		assertEquals(5, get(menu, "elSelect"));
		key(DOWN);
		assertTrue(choose(2) instanceof ShameOptions);
	}

	@Test
	public void optionsWrapWithinUnlockedLevelsAndApplyToNextStart() {
		menu();
		// With levels up to 2 unlocked, the level choice wraps: RIGHT gives 0, and LEFT from 0
		// gives 2.
		ShameMain.levelMAX = 2;
		choose(1);
		key(LEFT);
		key(DOWN);
		key(RIGHT);
		key(UP);
		key(UP);
		key(RIGHT);
		Image screen = paint();
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// The red mark sits 5 pixels right of the Sound OFF label, which is centred at x 88.
		int x = 88 + font.stringWidth("Sound OFF") / 2 + 5;
		assertEquals(0xFF0000, pixel(screen, x, 130));
		key(DOWN);
		key(RIGHT);
		assertEquals(0, get(stage(), "selLevel"));
		key(LEFT);
		key(SOFT2);
		assertEquals(2, ShameMain.level);
		assertEquals(1, ShameMain.mode);
		assertFalse(PNSound.isSound);
		GameShame game = (GameShame) choose(0);
		// Mode 1 gives 11-pixel blocks, and level 2 shortens the 500 ms period by 2 times 32, to
		// 436.
		update(1);
		assertEquals(11, get(game, "BLOCK_SIZE"));
		assertEquals(500 - 2 * 32, get(game, "TIME_NEXT_BLOCK"));
	}

	@Test
	public void helpScrollsByItselfAndByArrowsAboutOpensToo() {
		menu();
		PNInfo help = (PNInfo) choose(2);
		paint();
		update(450);
		// 450 ms of automatic scrolling reaches 2, and each arrow key moves the text by 20.
		assertEquals(2, get(help, "scroll"));
		key(DOWN);
		assertEquals(22, get(help, "scroll"));
		key(UP);
		assertEquals(2, get(help, "scroll"));
		key(SOFT2);
		assertEquals("About", get(choose(3), "title"));
		key(SOFT1);
		assertTrue(stage() instanceof PNMenu);
	}

	@Test
	public void quitSavesSettingsEndsLoopAndNextStartLoadsThem() throws InterruptedException {
		menu();
		ShameMain.levelMAX = 3;
		choose(1);
		key(DOWN);
		key(RIGHT);
		key(DOWN);
		key(RIGHT);
		key(SELECT);
		runWhile("animating");
		for (int i = 0; i < 4; i++) key(DOWN);
		// The quit is only queued here; the restarted loop thread must act on it and end.
		PNMidlet.canvas.keyPressed(SELECT);
		Thread loop = runLoop();
		loop.join(10000);
		assertFalse(loop.isAlive());
		// The saved bytes 1, 3, 1 come back on restart as mode 1, levelMAX 3 and sound off.
		assertArrayEquals(new byte[] {1, 3, 1}, new RecordData("ShOptns").getRecord(1));
		restart();
		assertEquals(1, ShameMain.mode);
		assertEquals(3, ShameMain.levelMAX);
		assertFalse(PNSound.isSound);
	}

	@Test
	public void startsWithDefaultsAndQuitsWhenRecordStoreCannotOpen() throws IOException {
		boot();
		final File file = File.createTempFile("rms", null);
		file.deleteOnExit();
		// The suite folder lies under a plain file, so the store can't be made.
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new FileRecordStoreManager() {
			protected File getSuiteFolder() {
				return new File(file, "suite");
			}
		});
		ShameMain.levelMAX = 3;
		PNSound.isSound = false;
		// The values set just before are replaced by the defaults, levelMAX 0 and sound on, and
		// the splash still shows.
		restart();
		assertTrue(stage() instanceof PNSplash);
		assertEquals(0, ShameMain.levelMAX);
		assertTrue(PNSound.isSound);
		PNMidlet.MIDLET.setNewState(PNMidlet.MS_QUIT);
		assertTrue(PNMidlet.canvas.destroyed);
	}

	@Test
	public void hostDestroyEndsLoop() throws InterruptedException {
		boot();
		Thread loop = runLoop();
		// Restarting destroys the running MIDlet, which must stop the loop this test started.
		restart();
		loop.join(10000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void soundInterruptedOnlyByHigherPriorityAndSilentWhenOff() {
		boot();
		PNSound sound = PNSound.SOUND;
		Sound splash = (Sound) get(sound, "sound");
		assertEquals(Sound.SOUND_PLAYING, splash.getState());
		// Explode takes priority 2, and a ring of priority 1 cannot replace it; after pause and
		// resume the ring plays, and with sound off nothing starts.
		sound.playExplode();
		assertEquals(2, get(sound, "currentPriority"));
		sound.playRing();
		assertEquals(2, get(sound, "currentPriority"));
		sound.pause();
		assertEquals(Sound.SOUND_STOPPED, splash.getState());
		sound.resume();
		sound.playRing();
		assertEquals(1, get(sound, "currentPriority"));
		sound.pause();
		PNSound.isSound = false;
		sound.resume();
		sound.playExplode();
		assertEquals(Sound.SOUND_STOPPED, splash.getState());
	}
}
