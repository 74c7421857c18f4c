/*
 * Drives GameShame through the Phone helpers. Each test starts from a fresh boot and menu, and
 * time passes only through explicit update and key calls. Fields are written straight into the
 * area array with row 0 at the bottom. Private counters are read or forced by reflection, so the
 * tests depend on those field names. The tests cover group removal, falling, column closing,
 * scoring, the rising field, cursor wrap, game over, level completion and the in-game menu.
 */
package branora.game;

import static branora.game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class GameShameTest {
	@Test
	public void selectRemovesGroupOfThreeAndBlocksAboveDrop() {
		GameShame game = play();
		// Row 0 is the last string: a lone 2 at column 2, and a group of three 1s at (0,5), (0,6)
		// and (1,5) under a 3.
		field(game,
				".....3.....",
				".....1.....",
				"..2..11....");
		// A single block is not a group, so it stays and scores nothing.
		select(game, 0, 2);
		assertNotNull(block(game, 0, 2));
		assertEquals(0, get(game, "scores"));
		select(game, 0, 5);
		assertEquals(8, get(game, "scores"));
		// Column 6 is emptied and the 3 falls to row 0; the empty columns left of the centre
		// column 5 close in, so the 2 moves from column 2 to column 4 and its x follows.
		assertEquals(3, block(game, 0, 5).color);
		assertEquals(0, block(game, 0, 5).row);
		assertNull(block(game, 1, 5));
		assertEquals(2, block(game, 0, 4).color);
		assertEquals(64, block(game, 0, 4).x);
		// SOFT2 during play leaves for the menu.
		key(SOFT2);
		assertTrue(stage() instanceof PNMenu);
	}

	@Test
	public void laterStartReloadsWithCurrentOptions() {
		menu();
		// In the options, DOWN then RIGHT changes the mode so the next start uses 11-pixel blocks;
		// LEFT later sets it back to 16, and the same game object reloads with it.
		choose(1);
		key(DOWN);
		key(RIGHT);
		key(SELECT);
		GameShame game = (GameShame) choose(0);
		update(1);
		assertEquals(11, get(game, "BLOCK_SIZE"));
		update(1001);
		set(game, "countNext", new Byte((byte) 14));
		key(SOFT1);
		choose(2);
		key(DOWN);
		key(LEFT);
		key(SELECT);
		assertSame(game, choose(0));
		update(1);
		assertEquals(16, get(game, "BLOCK_SIZE"));
		update(1001);
		paint();
	}

	@Test
	public void emptiedColumnsCloseTowardsTheCentre() {
		GameShame game = play();
		field(game,
				"...1...1...",
				"...1...1...",
				"..21003132.");
		// Removes the vertical three 1s in column 7; columns 8 and 9, right of centre, each shift
		// one to the left.
		select(game, 0, 7);
		assertEquals(3, block(game, 0, 7).color);
		assertEquals(2, block(game, 0, 8).color);
		assertNull(block(game, 0, 9));
		// Column 3 empties the same way on the left side, so the 2 moves right from column 2 and
		// its col field is updated too.
		select(game, 0, 3);
		assertEquals(2, block(game, 0, 3).color);
		assertEquals(3, block(game, 0, 3).col);
		assertNull(block(game, 0, 2));
	}

	@Test
	public void groupOfElevenScoresBonus() {
		GameShame game = play();
		field(game, "11111111111");
		select(game, 0, 0);
		assertEquals(2048 + 88, get(game, "scores"));
	}

	@Test
	public void previewFillsOneBlockAPeriodThenFieldRisesWithItsColours() {
		GameShame game = play();
		// 499 ms adds no preview block yet, while 1599 ms in all has added three.
		update(499);
		assertEquals((byte) 0, get(game, "countNext"));
		update(1100);
		assertEquals((byte) 3, get(game, "countNext"));
		Block bottom = block(game, 0, 4);
		byte[] next = (byte[]) get(game, "colorNext");
		byte[] colours = (byte[]) next.clone();
		// A full preview row makes the field rise one row: the old bottom block moves to row 1, 16
		// pixels higher, the preview colours become row 0, and restLines drops from 10 to 9.
		fillPreview(game);
		assertSame(bottom, block(game, 1, 4));
		assertEquals(1, bottom.row);
		assertEquals(172 - 16, bottom.y);
		for (int c = 0; c < 11; c++) assertEquals(colours[c], block(game, 0, c).color);
		assertEquals(9, get(game, "restLines"));
		assertEquals(496, get(game, "TIME_NEXT_BLOCK"));
		assertEquals((byte) 0, get(game, "countNext"));
	}

	@Test
	public void cursorWrapsAtTheEdges() {
		GameShame game = play();
		set(game, "cursorCol", new Integer(0));
		set(game, "cursorRow", new Integer(0));
		// Row 0 is the bottom, so DOWN lowers the row: from (0,0), LEFT wraps to column 10 and
		// DOWN to row 9, and the opposite keys wrap back.
		key(LEFT);
		key(DOWN);
		assertEquals(10, get(game, "cursorCol"));
		assertEquals(9, get(game, "cursorRow"));
		key(RIGHT);
		key(UP);
		assertEquals(0, get(game, "cursorCol"));
		assertEquals(0, get(game, "cursorRow"));
	}

	@Test
	public void gameOverWhenFieldMustRiseWithTopRowFilledThenMenu() {
		GameShame game = play();
		// Ten rows with a block in the top row mean the field cannot rise, so restLines stays 10
		// and the ring sound starts.
		field(game, "1..........", ".2.........", "", "", "", "", "", "", "", "3");
		fillPreview(game);
		assertEquals(10, get(game, "restLines"));
		Sound ring = (Sound) get(PNSound.SOUND, "sound");
		assertEquals(Sound.SOUND_PLAYING, ring.getState());
		// The game-over screen is still shown after 4001 ms, and the next update opens the menu.
		update(1);
		assertEquals(game, stage());
		update(4000);
		assertEquals(game, stage());
		update(1);
		assertTrue(stage() instanceof PNMenu);
	}

	@Test
	public void levelCompleteLoadsNextLevelAndAfterTheLastReturnsToMenu() {
		GameShame game = play();
		completeLevel(game);
		assertNull(block(game, 0, 0));
		update(5000);
		update(1);
		// The level-complete screen waits for SELECT before the level advances; the first
		// completion also sets levelMAX and ShameMain.level to 1.
		assertEquals((byte) 0, get(game, "level"));
		key(SELECT);
		assertEquals((byte) 1, get(game, "level"));
		assertEquals(1, ShameMain.levelMAX);
		assertEquals(1, ShameMain.level);
		update(1);
		field(game, "0000");
		set(game, "cursorRow", new Integer(0));
		set(game, "cursorCol", new Integer(0));
		update(1001);
		update(1);
		assertNotNull(block(game, 0, 0));
		assertEquals(0, get(game, "scores"));

		set(game, "level", new Byte((byte) 4));
		completeLevel(game);
		update(5001);
		key(SELECT);
		assertTrue(stage() instanceof PNMenu);
	}

	/**
	 * Leaves one line to go and fills the preview, so the next rise completes the level.
	 */
	private static void completeLevel(GameShame game) {
		set(game, "restLines", new Integer(1));
		fillPreview(game);
		update(1);
	}

	@Test
	public void continueReturnsToTheGameAsItWas() {
		GameShame game = play();
		set(game, "scores", new Integer(40));
		key(SOFT1);
		// Item 1 of the in-game menu resumes the same game with its score and state unchanged.
		assertSame(game, choose(1));
		update(1);
		assertEquals(40, get(game, "scores"));
		assertEquals((byte) 1, get(game, "state"));
	}
}
