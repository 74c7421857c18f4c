/*
 * Runs a block-clearing puzzle on a grid of coloured blocks, where row 0 is the bottom row and new
 * rows are pushed in from below on a timer. update() drives a state machine (prepare, wait-ready,
 * play, game over, complete), and paint() draws whichever state is current. Key handlers only set
 * flags, and updateGame() reads and clears them on the next tick. A fire press starts a chain that
 * always runs in order: explode() finds the group, startFall() animates and scores it, startDown()
 * compacts the columns, and startFlip() closes empty columns. While any of these animations runs,
 * cursorSelect stays true and the line timer is paused.
 */
package branora.game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameShame extends PNStage {

    /**
     * Used only to build the background image paths in sLevel.
     */
    private final String girl = "alyson";

    /**
     * Holds one background image path per level, indexed by the zero-based level; it must have
     * LEVEL_COUNT entries.
     */
    private final String[] sLevel = new String[]{
            "/" + girl + "/" + girl + "_1.png",
            "/" + girl + "/" + girl + "_2.png",
            "/" + girl + "/" + girl + "_3.png",
            "/" + girl + "/" + girl + "_4.png",
            "/" + girl + "/" + girl + "_5.png",
    };
    /**
     * When level reaches this count after a completed level, the game returns to the menu instead
     * of loading another level.
     */
    private final int LEVEL_COUNT = 5;
    /**
     * Input flags set by keyPressed/keyRepeated and cleared once consumed, so several presses
     * between two ticks count as one move.
     */
    private boolean left;

    private boolean right;

    private boolean up;

    private boolean down;

    private boolean jump;
    private boolean isGameOver = false;
    private boolean isLevelComplete = false;

    private int scores;

    private int restLines;
    /**
     * Holds the blocks of the group being removed, or every block during the level-complete
     * explosion; updateFall moves them and paintFall draws them.
     */
    private VectorBlock listFall = new VectorBlock();
    /**
     * Work stack for the flood fill in explode(); a block can be pushed more than once, and
     * duplicates are skipped when popped.
     */
    private Stack stackFall = new Stack();
    private boolean isFall = false;

    /**
     * Holds the blocks that startDown moved to lower rows while their drop animation runs.
     */
    private Vector listDown = new Vector();
    /**
     * Bit i set means column i lost blocks in the last explosion and must be compacted by
     * startDown.
     */
    private int maskDown = 0;
    private boolean isDown = false;

    /**
     * Holds the blocks that startFlip moved sideways while their animation runs.
     */
    private VectorBlock listFlip = new VectorBlock();
    private boolean isFlip = false;

    /**
     * Grid indexed [row][col], with row 0 at the bottom; a null cell is empty.
     */
    private Block[][] area;

    /**
     * Colours of the row that addLine pushes in next, one per column.
     */
    private byte[] colorNext;

    /**
     * Number of colorNext entries already shown in the pane; the row is pushed once this exceeds
     * areaCols.
     */
    private byte countNext = 0;

    /**
     * Milliseconds accumulated toward revealing the next preview block.
     */
    private long timeNext = 0;

    private int areaRows;
    private int areaCols;

    private Image[] img = null;

    private Random rand;

    private int cursorCol;

    private int cursorRow;

    private boolean cursorVisible;

    private boolean cursorSelect;

    /**
     * Pixel size of one cell; prepareLevel sets it from the mode and copies it to
     * Block.BLOCK_SIZE.
     */
    private int BLOCK_SIZE = 11;

    private final int BLOCK_SIZE_SMALL = 11;
    private final int BLOCK_SIZE_BIG = 16;

    private final int BLOCK_TYPES = 4;

    /**
     * Image slots: 0 is the level background, 1 its darkened copy, 2 to 5 the four block colours
     * (IMG_BLOCKS + colour), 6 and 7 the cursor images.
     */
    private final int IMG_BG = 0;
    private final int IMG_BG_DARK = 1;
    private final int IMG_BLOCKS = 2;
    private final int IMG_CURSOR = 6;
    private final int IMG_CURSOR_SEL = 7;

    /**
     * Milliseconds per preview block; the value here is replaced by setStartTime and shortened by
     * addLine.
     */
    private int TIME_NEXT_BLOCK = 1000;

    /**
     * Mode 0 pairs the big 16-pixel blocks with a 48-pixel pane; any other mode pairs the small
     * 11-pixel blocks with a 54-pixel pane.
     */
    private final int PANE_HEIGHT_BIG = 48;
    private final int PANE_HEIGHT_SMALL = 54;
    private int PANE_HEIGHT = PANE_HEIGHT_BIG;


    /**
     * Level is zero-based; it is shown as level + 1.
     */
    private byte mode = 0;
    private byte level = 0;
    /**
     * Milliseconds spent in the current state; it is reset on every state change and drives the
     * timed transitions in update().
     */
    private long stateTime;
    private byte state = 0;
    private final byte G_PREPARE = 0;
    private final byte G_PLAY = 1;
    private final byte G_WAITREADY = 2;
    private final byte G_OVER = 3;
    private final byte G_COMPLETE = 4;


    private final int txtColor = 0xFDC501;

    /**
     * Counts milliseconds in the complete state so that backlight() fires about once per second.
     */
    private int backlightTime;

    PNSound sound;

    /**
     * Stores the level and mode and starts in G_PREPARE, so the first update() builds the grid and
     * loads the images.
     */
    public GameShame(PNCanvas c, byte level, byte mode) {
        super(c);
        this.level = level;
        this.mode = mode;
        setStartTime();
        rand = new Random();
        jump = false;
        down = false;
        up = false;
        right = false;
        left = false;
        state = G_PREPARE;
        stateTime = 0;
        scores = 0;
        isGameOver = false;
        isLevelComplete = false;
        sound=PNSound.SOUND;
    }

    /**
     * Sets the starting delay from the level: level 0 gives 500 ms and level 4 gives 500 - 128 =
     * 372 ms.
     */
    private void setStartTime() {
        TIME_NEXT_BLOCK = 500 - level * 32;
    }

    /**
     * Restarts with the level and mode currently held in ShameMain by going back to G_PREPARE, so
     * the next update() rebuilds everything.
     */
    public void reload() {
        state = G_PREPARE;
        stateTime = 0;
        this.level = ShameMain.level;
        this.mode = ShameMain.mode;
        setStartTime();
        scores = 0;
        isGameOver = false;
        isLevelComplete = false;
    }

    /**
     * Each state except G_PREPARE paints the board through paintGame, and the message states add
     * text on top of it.
     */
    protected void paint(Graphics g) {
        switch (state) {
            case G_PREPARE:
                paintPrepare(g);
                break;
            case G_PLAY:
                paintGame(g);
                break;
            case G_WAITREADY:
                paintWaitReady(g);
                break;
            case G_OVER:
                paintGameOver(g);
                break;
            case G_COMPLETE:
                paintComplete(g);

                break;
            default:
                break;
        }
    }

    private void paintPrepare(Graphics g) {
        g.drawImage(ShameMain.imgBG, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        drawShString(g, "Loading...", centerX + 1, centerY + 1, Graphics.TOP | Graphics.HCENTER, txtColor);
    }

    private void paintGameOver(Graphics g) {
        paintGame(g);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        drawShString(g, "Game Over", centerX, centerY + 1, Graphics.TOP | Graphics.HCENTER, txtColor);
    }

    private void paintComplete(Graphics g) {
        paintGame(g);
        if (stateTime < 2000) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            drawShString(g, "Complete", centerX + 1, centerY + 1, Graphics.TOP | Graphics.HCENTER, txtColor);
        }
    }

    private void paintWaitReady(Graphics g) {
        paintGame(g);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        drawShString(g, "Wait Ready", centerX, centerY, Graphics.TOP | Graphics.HCENTER, txtColor);
    }

    /**
     * Draws the play field first and then the pane, preview row and cursor over it.
     */
    private void paintGame(Graphics g) {
        // Clipping to the area above the pane keeps falling or shifted blocks from being drawn
        // over the pane.
        g.setClip(0, 0, sizeX, sizeY - PANE_HEIGHT);
        paintBG(g);
        paintArea(g);
        if (isFall) {
            paintFall(g);
        }
        // Removes the clip so the pane, which lies below the play field, can be drawn.
        g.setClip(0, 0, sizeX, sizeY);
        paintPane(g);
        paintNext(g);
        paintCursor(g);

    }


    // Draws the text with a black shadow offset by one pixel
    private void drawShString(Graphics g, String str, int x, int y, int anchor, int color) {
        g.setColor(0);
        g.drawString(str, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(str, x, y, anchor);
    }


    /**
     * In the complete state the undimmed background is shown with no level label; in every other
     * state the darkened copy is used.
     */
    private void paintBG(Graphics g) {

        if (state != G_COMPLETE) {
            if ((img != null) && (img[IMG_BG_DARK] != null)) {
                g.drawImage(img[IMG_BG_DARK], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            String str = "Level:" + (1 + level);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            drawShString(g, str, sizeX - 1, 1, Graphics.TOP | Graphics.RIGHT, txtColor);
        } else {
            if ((img != null) && (img[IMG_BG] != null)) {
                g.drawImage(img[IMG_BG], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void paintPane(Graphics g) {
        g.setColor(0x0000FF);
        g.fillRect(0, sizeY - PANE_HEIGHT, sizeX, PANE_HEIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        // Puts the text top so the text is vertically centred on a point half of (PANE_HEIGHT -
        // BLOCK_SIZE - 8) above the screen bottom; for a 54-pixel pane and 11-pixel blocks that
        // point is 17 pixels above the bottom.
        int a = sizeY - ((PANE_HEIGHT - BLOCK_SIZE - 8) >> 1) - (g.getFont().getHeight() >> 1);
        drawShString(g, "SCORES:", 5, a, Graphics.TOP | Graphics.LEFT, txtColor);
        drawShString(g, "LINES:", centerX + (centerX >> 2), a, Graphics.TOP | Graphics.LEFT, txtColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        drawShString(g, String.valueOf(scores), centerX + 5, a, Graphics.TOP | Graphics.RIGHT, txtColor);
        drawShString(g, String.valueOf(restLines), sizeX - 5, a, Graphics.TOP | Graphics.RIGHT, txtColor);
    }

    /**
     * Draws the preview strip at the top of the pane: two-tone border lines above and below, with
     * the revealed next-row blocks laid left to right between them.
     */
    private void paintNext(Graphics g) {
        g.setColor(0x000000);
        int yb = sizeY - PANE_HEIGHT;
        g.drawLine(0, yb, sizeX, yb);
        g.setColor(0xFFFFFF);
        yb++;
        g.drawLine(0, yb, sizeX, yb);
        for (byte i = 0; i < countNext; i++) {
            g.drawImage(img[IMG_BLOCKS + colorNext[i]], i * BLOCK_SIZE, sizeY - PANE_HEIGHT + 2, Graphics.TOP | Graphics.LEFT);
        }

        yb += BLOCK_SIZE + 2;
        g.drawLine(0, yb, sizeX, yb);
        g.setColor(0x000000);
        yb++;
        g.drawLine(0, yb, sizeX, yb);
    }

    /**
     * Each block is drawn at its own pixel x,y with a bottom anchor, not at its grid indices, so
     * blocks still moving are drawn where their animation has put them.
     */
    private void paintArea(Graphics g) {
        for (int _col = 0; _col < areaCols; _col++) {
            for (int _row = 0; _row < areaRows; _row++) {
                Block bl = area[_row][_col];
                if (bl != null) {
                    g.drawImage(img[IMG_BLOCKS + bl.color], bl.x, bl.y, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Converts the cursor's grid position to pixels from the pane edge upward, because row 0 is
     * the bottom row; the selected image shows while a removal is running.
     */
    private void paintCursor(Graphics g) {
        if ((cursorVisible) && (state == G_PLAY)) {
            g.drawImage(cursorSelect ? img[IMG_CURSOR_SEL] : img[IMG_CURSOR], cursorCol * BLOCK_SIZE, sizeY - PANE_HEIGHT - cursorRow * BLOCK_SIZE, Graphics.BOTTOM | Graphics.LEFT);
        }
    }


    /**
     * Adds the elapsed time before the switch, so stateTime already includes this tick when the
     * timeouts are checked.
     */
    protected void update(long elapsedTime) {
        stateTime += elapsedTime;
        switch (state) {
            // Loading runs synchronously inside this tick; the "Loading..." screen painted before
            // it is what stays visible meanwhile.
            case G_PREPARE:
                stopSound();
                prepareLevel();
                state = G_WAITREADY;
                stateTime = 0;
                break;

            // Game over and level complete are set by addLine during the previous updateGame call
            // and are acted on here one tick later.
            case G_PLAY:
                if (isGameOver) {
                    state = G_OVER;
                    stateTime = 0;
                    startSoundOver();
                } else if (isLevelComplete) {
                    isLevelComplete = false;
                    state = G_COMPLETE;
                    stateTime = 0;
                    backlightTime = 0;
                    // Sends every remaining block off the board so the undimmed background is
                    // revealed.
                    explodeAll();
                } else {
                    updateGame(elapsedTime);
                }
                break;

            case G_WAITREADY:
                if (stateTime > 1000) {
                    state = G_PLAY;
                    stateTime = 0;
                }
                break;

            // The "Game Over" screen stays for four seconds and then control returns to the menu.
            case G_OVER:
                if (stateTime > 4000) {
                    stateTime = 0;
                    stopSound();
                    PNMidlet.MIDLET.setNewState(PNMidlet.MS_MENU);
                }
                break;

            // The blocks from explodeAll keep animating here, because updateGame no longer runs in
            // this state.
            case G_COMPLETE:
                backlightTime += (int) elapsedTime;
                if (backlightTime > 1000) {
                    backlightTime = 0;
                    backlight();
                }
                if (isFall) {
                    updateFall((int) elapsedTime);
                }
                if (stateTime > 5000) {
                    // After the five-second celebration, the game waits for a fire key before
                    // loading the next level; after the last level it returns to the menu instead.
                    if (!jump) {
                        break;
                    }
                    jump = false;
                    level++;
                    if (level >= LEVEL_COUNT) {
                        level--;
                        stopSound();
                        PNMidlet.MIDLET.setNewState(PNMidlet.MS_MENU);
                    } else {
                        // Records the highest level reached and stores the next level, so reload
                        // or a new game can start there.
                        if (ShameMain.levelMAX < level) ShameMain.levelMAX = level;
                        ShameMain.level = level;
                        state = G_PREPARE;
                        stateTime = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the cursor, with wraparound at every edge, then either starts a removal or advances
     * the running animations; the line timer runs only while nothing is selected.
     */
    protected void updateGame(long elapsedTime) {

        if (left) {
            cursorCol--;
            if (cursorCol < 0) cursorCol = areaCols - 1;
            left = false;
        }
        if (right) {
            cursorCol++;
            if (cursorCol >= areaCols) cursorCol = 0;
            right = false;
        }

        if (down) {
            cursorRow--;
            if (cursorRow < 0) cursorRow = areaRows - 1;
            down = false;
        }
        if (up) {
            cursorRow++;
            if (cursorRow >= areaRows) cursorRow = 0;
            up = false;
        }
        // cursorSelect is released only once the fall, drop and shift animations have all ended,
        // and that happens on the tick after the last one stops.
        if (cursorSelect && !isFall && !isDown && !isFlip) {
            cursorSelect = false;
        }
        // A fire press made during an animation stays pending and is acted on as soon as the
        // selection is released.
        if ((jump) && (!cursorSelect)) {
            cursorSelect = true;
            jump = false;
            explode();
        }
        if (cursorSelect) {
            if (isFall) {
                updateFall((int) elapsedTime);
            }
            if (isDown) {
                updateDown((int) elapsedTime);
            }
            if (isFlip) {
                updateFlip((int) elapsedTime);
            }
        } else {
            updateNext((int) elapsedTime);
        }
    }

    /**
     * Pushes the preview row in at the bottom, unless the top row is occupied (game over) or this
     * was the last required line (level complete).
     */
    private void addLine() {
        for (int _col = 0; _col < areaCols; _col++) {
            // The warning sound is started once for each occupied cell in the second-highest row.
            if (area[areaRows - 2][_col] != null) startSoundRing();
        }
        for (int _col = 0; _col < areaCols; _col++) {
            if (area[areaRows - 1][_col] != null) {
                isGameOver = true;
                return;
            }
        }
        // Each pushed line counts toward completion, and the completing line itself is not
        // inserted.
        restLines--;
        if (restLines <= 0) {
            isLevelComplete = true;
            return;
        }
        // Speeds up the preview timer by 4 ms for each line pushed.
        TIME_NEXT_BLOCK -= 4;
        // Shifts each column up one row, working from the top down so no block is overwritten
        // before it is copied; the top row is known to be empty at this point.
        for (byte _col = 0; _col < areaCols; _col++) {
            byte last = (byte) (areaRows - 2);
            for (byte _row = last; _row >= 0; _row--) {
                area[_row + 1][_col] = area[_row][_col];
                if (area[_row + 1][_col] != null) {
                    area[_row + 1][_col].row++;
                    area[_row + 1][_col].y -= BLOCK_SIZE;
                }
            }
            // The new bottom block takes its colour from the preview, which updateNext regenerates
            // right after this call.
            area[0][_col] = Block.newBlock((byte) 0, _col, colorNext[_col]);
        }
    }

    /**
     * Reveals one preview block per TIME_NEXT_BLOCK milliseconds, and pushes a line once every
     * column has been revealed.
     */
    private void updateNext(int elapsedTime) {
        timeNext += elapsedTime;
        if (timeNext > TIME_NEXT_BLOCK) {
            // Several delays may have passed in one tick: with a 500 ms delay and 1100 ms
            // accumulated, countNext gains 2 and 100 ms carries over.
            countNext += timeNext / TIME_NEXT_BLOCK;
            timeNext %= TIME_NEXT_BLOCK;
            if (countNext > areaCols) {
                addLine();
                countNext = 0;
                for (int _col = 0; _col < areaCols; _col++) {
                    // rand.nextInt() % 4 lies between -3 and 3, and negating a negative result
                    // maps it into 0 to 3.
                    colorNext[_col] = (byte) (rand.nextInt() % BLOCK_TYPES);
                    if (colorNext[_col] < 0) colorNext[_col] = (byte) (-colorNext[_col]);
                }
            }
        }
    }

    /**
     * Steps every dropping block, and when none is still moving starts the sideways column
     * closing, so closing always follows dropping.
     */
    private void updateDown(int elapsedTime) {
        boolean stopped = true;
        int s = listDown.size();
        for (int i = 0; i < s; i++) {
            Block bl = (Block) listDown.elementAt(i);
            bl.update(elapsedTime);
            if (stopped && bl.movement) stopped = false;
        }
        if (stopped) {
            listDown.removeAllElements();
            isDown = false;
            startFlip();
        }
    }

    /**
     * Steps every shifting block and ends the shift phase once none reports movement.
     */
    private void updateFlip(int elapsedTime) {
        boolean stopped = true;
        int s = listFlip.size();
        for (int i = 0; i < s; i++) {
            Block bl = (Block) listFlip.elementAt(i);
            bl.update(elapsedTime);
            if (stopped && bl.movement) stopped = false;
        }
        if (stopped) {
            isFlip = false;
            listFlip.removeAllElements();
        }
    }

    /**
     * Steps every falling block and stops the sound once the whole group has finished.
     */
    private void updateFall(int elapsedTime) {
        boolean stopped = true;
        int s = listFall.size();
        for (int i = 0; i < s; i++) {
            Block bl = (Block) listFall.elementAt(i);
            bl.update(elapsedTime);
            if (stopped && bl.movement) stopped = false;
        }
        if (stopped) {
            isFall = false;
            listFall.deleteAll();

            stopSound();
        }
    }

    private void paintFall(Graphics g) {
        for (int i = 0; i < listFall.size(); i++) {
            Block bl = (Block) listFall.elementAt(i);
            g.drawImage(img[IMG_BLOCKS + bl.color], bl.x, bl.y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }


    private void startSoundOver() {
        sound.pause();
        sound.resume();
        sound.playOver();
    }

    private void startSound() {
        sound.resume();
        sound.playExplode();
    }

    private void startSoundRing() {
        sound.resume();
        sound.playRing();
    }

    private void stopSound() {
        sound.pause();
    }

    private void backlight() {
        sound.backlight();
    }

    /**
     * Starts the removal animation and adds the score for the group in listFall.
     */
    private void startFall() {
        startSound();
        int s = listFall.size();
        // Groups under 11 blocks score 2^s, so 3 blocks give 8 and 5 give 32; larger groups add
        // 8s, so 12 blocks give 4096 + 96 = 4192.
        scores += s < 11 ? (1 << s) : (1 << s) + (8 * s);
        for (int i = 0; i < s; i++) {
            Block bl = (Block) listFall.elementAt(i);
            bl.startFall(i);
        }
    }

    // Moves the blocks above emptied cells down in every column marked in maskDown
    private void startDown() {
        listDown.removeAllElements();
        for (int i = 0; i < areaCols; i++) {
            if ((maskDown & (1 << i)) != 0) {
                byte a = 0;
                // Walks the column bottom-up, with a holding minus the number of empty cells seen
                // so far; for example, with rows 1 and 2 emptied, the blocks at rows 3 and 4 move
                // to rows 1 and 2 with an offset of -2.
                for (int j = 0; j < areaRows; j++) {
                    Block bl = area[j][i];
                    if (bl == null) a--;
                    else if (a < 0) {
                        area[j][i] = null;
                        area[j + a][i] = bl;
                        bl.startDown(a);
                        listDown.addElement(bl);
                    }
                }
            }
        }
        // If nothing had to drop, column closing starts at once instead of waiting for updateDown.
        if (listDown.size() > 0) isDown = true;
        else startFlip();
    }

    // Closes empty columns by shifting the outer columns towards the centre
    private void startFlip() {
        // After compaction a column is empty exactly when its bottom cell is empty, so only row 0
        // is tested for emptiness.
        byte a = 0;
        listFlip.removeAllElements();
        Block bl;
        int s = 1 + areaCols;
        // Splits the columns at (areaCols + 1) / 2, so with 11 columns, columns 6 to 10 close
        // leftward and columns 0 to 5 close rightward.
        int endCol = s >> 1;
        for (int i = endCol; i < areaCols; i++) {
            if (area[0][i] == null) {
                a--;
            } else if (a != 0) {
                for (int j = 0; j < areaRows; j++) {
                    // Blocks in a column are contiguous from row 0, so the first empty cell marks
                    // the top of the stack being moved.
                    if (area[j][i] == null) break;
                    area[j][i + a] = bl = area[j][i];
                    area[j][i] = null;
                    bl.startFlip(a);
                    listFlip.addElement(bl);
                }
            }
        }
        a = 0;
        // Mirrors the loop above: going outward from the centre, a counts the empty columns passed
        // so far, and each later column moves right by that many.
        for (int i = endCol - 1; i >= 0; i--) {
            if (area[0][i] == null) {
                a++;
            } else if (a != 0) {
                for (int j = 0; j < areaRows; j++) {
                    if (area[j][i] == null) break;
                    area[j][i + a] = bl = area[j][i];
                    area[j][i] = null;
                    bl.startFlip(a);
                    listFlip.addElement(bl);
                }
            }
        }
        // With no column to close, isFlip stays false and the removal chain ends here.
        if (listFlip.size() > 0) isFlip = true;
    }

    /**
     * Soft keys 1 and 2 leave to the menu in any state; star, pound and soft key 3 act as fire;
     * the other keys set the matching direction flag.
     */
    protected void keyPressed(int keyCode) {

        // soft keys return to the menu
        if ((keyCode == FullCanvas.KEY_SOFTKEY1) || (keyCode == FullCanvas.KEY_SOFTKEY2)) {
            PNMidlet.MIDLET.setNewState(PNMidlet.MS_MENU);
            return;
        }

        if (keyCode == FullCanvas.KEY_LEFT_ARROW) {
            synchronized (this) {
                left = true;
            }
        } else if (keyCode == FullCanvas.KEY_RIGHT_ARROW) {
            synchronized (this) {
                right = true;
            }
        } else if (keyCode == FullCanvas.KEY_UP_ARROW) {
            synchronized (this) {
                up = true;
            }
        } else if (keyCode == FullCanvas.KEY_DOWN_ARROW) {
            synchronized (this) {
                down = true;
            }
        } else if ((keyCode == Canvas.KEY_STAR) || (keyCode == Canvas.KEY_POUND) || (keyCode == FullCanvas.KEY_SOFTKEY3)) {
            synchronized (this) {
                jump = true;
            }
        }
    }

    /**
     * Sets the same flags as keyPressed, so holding an arrow keeps moving the cursor; held soft
     * keys have no effect here.
     */
    protected void keyRepeated(int keyCode) {
        if (keyCode == FullCanvas.KEY_LEFT_ARROW) {
            synchronized (this) {
                left = true;
            }
        } else if (keyCode == FullCanvas.KEY_RIGHT_ARROW) {
            synchronized (this) {
                right = true;
            }
        } else if (keyCode == FullCanvas.KEY_UP_ARROW) {
            synchronized (this) {
                up = true;
            }
        } else if (keyCode == FullCanvas.KEY_DOWN_ARROW) {
            synchronized (this) {
                down = true;
            }
        } else if ((keyCode == Canvas.KEY_STAR) || (keyCode == Canvas.KEY_POUND) || (keyCode == FullCanvas.KEY_SOFTKEY3)) {
            synchronized (this) {
                jump = true;
            }
        }
    }

    /**
     * Releases the previous level's images, blocks and animation lists before the next level is
     * loaded, then asks the VM to collect garbage.
     */
    private void freeAllMemory() {

        if (img != null) {
            for (int i = 0; i < img.length; i++) {
                img[i] = null;
            }
        }
        if (area != null) {
            for (int y = 0; y < area.length; y++) {
                for (int x = 0; x < area[y].length; x++) {
                    if (area[y][x] != null) area[y][x].delBlock();
                    area[y][x] = null;
                }
                area[y] = null;
            }
        }
        area = null;
        colorNext = null;
        stackFall.removeAllElements();
        listDown.removeAllElements();
        listFlip.deleteAll();
        listFall.deleteAll();
        System.gc();
    }

    /**
     * Loads the level's images for the current mode, builds the dimmed background, sizes the grid
     * to the screen and fills its lower rows with random blocks.
     */
    private void prepareLevel() {
        freeAllMemory();
        if (mode == 0) {
            String imgNames[] = new String[]{

                    sLevel[level], sLevel[level],
                    "/bl01.png",
                    "/bl02.png",
                    "/bl03.png",
                    "/bl04.png",

                    "/cursor0.png",
                    "/cursor_sel0.png",
            };

            BLOCK_SIZE = BLOCK_SIZE_BIG;
            PANE_HEIGHT = PANE_HEIGHT_BIG;
            img = loadImageList(imgNames);
        } else {
            String imgNames[] = new String[]{

                    sLevel[level], sLevel[level],
                    "/bl1.png",
                    "/bl2.png",
                    "/bl3.png",
                    "/bl4.png",
                    "/cursor.png",
                    "/cursor_sel.png",
            };

            BLOCK_SIZE = BLOCK_SIZE_SMALL;
            PANE_HEIGHT = PANE_HEIGHT_SMALL;
            img = loadImageList(imgNames);
        }

        // darkened copy of the background above the pane
        int[] x = {0, sizeX, sizeX, 0};
        int[] y = {0, 0, sizeY - PANE_HEIGHT, sizeY - PANE_HEIGHT};
        Image tmpImg = Image.createImage(sizeX, sizeY);
        DirectGraphics dg = DirectUtils.getDirectGraphics(tmpImg.getGraphics());
        dg.drawImage(img[IMG_BG], 0, 0, Graphics.TOP | Graphics.LEFT, 0);
        // Fills the play-field rectangle with black at alpha 0x8F, about 56 percent opaque, over
        // the drawn background.
        dg.fillPolygon(x, 0, y, 0, 4, 0x8F000000);
        img[IMG_BG_DARK] = Image.createImage(tmpImg);

        // The grid fills the screen above the pane: a 176x208 screen in mode 0 gives 11 columns
        // and (208 - 48) / 16 = 10 rows.
        areaCols = sizeX / BLOCK_SIZE;

        areaRows = (sizeY - PANE_HEIGHT) / BLOCK_SIZE;
        Block.BLOCK_SIZE = BLOCK_SIZE;
        Block.BOTTOM_Y = sizeY - PANE_HEIGHT;
        area = new Block[areaRows][areaCols];
        byte _row;
        byte _col;
        colorNext = new byte[areaCols];
        countNext = 0;
        // Number of rows filled at the start: with 10 rows in mode 0 at level 0, this gives 5 + 0
        // + 1 - 2 = 4.
        int rest = (areaRows >> 1) + level + 1;
        // Lines to survive for completion: 10 at level 0, 17 at level 3 and 20 at level 4.
        restLines = 10 + 2 * level + level / 2;
        if (mode == 0) {
            rest -= 2;
        }
        for (_col = 0; _col < areaCols; _col++) {
            byte color = 0;
            for (_row = 0; _row < areaRows; _row++) {
                if (_row < rest) {
                    color = (byte) (rand.nextInt() % BLOCK_TYPES);
                    if (color < 0) color = (byte) (-color);

                    area[_row][_col] = Block.newBlock(_row, _col, color);
                } else {
                    area[_row][_col] = null;
                }
            }
            // The first preview row repeats each column's top starting colour, or 0 if rest is
            // zero or less and no block was placed.
            colorNext[_col] = color;
        }
        cursorCol = areaCols >> 1;
        cursorRow = areaRows >> 1;
        cursorVisible = true;
        cursorSelect = false;
    }

    /**
     * Loads images by resource path and reuses the previous Image when a path equals the one just
     * before it; the list must have at least one entry.
     */
    public static Image[] loadImageList(String[] list) {
        Image[] imgList = new Image[list.length];

        try {
            imgList[0] = Image.createImage(list[0]);

            Image lastImage = imgList[0];

            for (int i = 1; i < imgList.length; i++) {
                // Only adjacent duplicates are shared; the same path appearing again further on is
                // loaded again.
                if (list[i].equals(list[i - 1])) {
                    imgList[i] = lastImage;
                } else {
                    lastImage = Image.createImage(list[i]);
                    imgList[i] = lastImage;
                }
            }
        } catch (IOException e) {
        }

        // On IOException the loop stops, and every slot not yet filled stays null.
        return imgList;
    }

    /**
     * Removes every block from the grid and starts them all falling, with the delay index col +
     * row giving a diagonal wave from the bottom-left corner.
     */
    private void explodeAll() {

        startSound();
        listFall.deleteAll();

        for (byte _row = 0; _row < areaRows; _row++) {
            for (byte _col = 0; _col < areaCols; _col++) {
                Block bl = area[_row][_col];
                if (bl != null) {
                    listFall.addElement(bl);
                    area[_row][_col] = null;
                    bl.startFall(_col + _row);
                }
            }
        }
        isFall = true;
    }

    // Collects the connected group of same-coloured blocks under the cursor and removes it if it has at least 3 blocks
    private void explode() {
        // An empty cell under the cursor, like a group smaller than 3, just clears the selection
        // at the end of the method.
        Block bl = area[cursorRow][cursorCol];
        if (bl != null) {
            byte color = bl.color;
            listFall.deleteAll();
            stackFall.push(bl);

            while (!stackFall.empty()) {
                Block block = (Block) stackFall.pop();
                // A block can be pushed by two neighbours before it is popped, so it is checked
                // against the group again here.
                if (listFall.contain(block.row, block.col)) {
                    continue;
                }
                listFall.addElement(block);

                if (block.row > 0) {
                    if (area[block.row - 1][block.col] != null) {
                        if (area[block.row - 1][block.col].color == color) {
                            if (!listFall.contain((block.row - 1), block.col)) {
                                stackFall.push(area[block.row - 1][block.col]);
                            }
                        }
                    }
                }
                if (block.col > 0) {
                    if (area[block.row][block.col - 1] != null) {
                        if (area[block.row][block.col - 1].color == color) {
                            if (!listFall.contain(block.row, (block.col - 1))) {
                                stackFall.push(area[block.row][block.col - 1]);
                            }
                        }
                    }
                }

                if (block.row < areaRows - 1) {
                    if (area[block.row + 1][block.col] != null) {
                        if (area[block.row + 1][block.col].color == color) {
                            if (!listFall.contain((block.row + 1), block.col)) {
                                stackFall.push(area[block.row + 1][block.col]);
                            }
                        }
                    }
                }
                if (block.col < areaCols - 1) {
                    if (area[block.row][block.col + 1] != null) {
                        if (area[block.row][block.col + 1].color == color) {
                            if (!listFall.contain(block.row, (block.col + 1))) {
                                stackFall.push(area[block.row][block.col + 1]);
                            }
                        }
                    }
                }
            }
            // Only groups of three or more are removed; their cells are emptied and their columns
            // are marked in maskDown for startDown.
            if (listFall.size() >= 3) {
                maskDown = 0;
                for (int i = 0; i < listFall.size(); i++) {
                    Block bll = (Block) listFall.elementAt(i);
                    area[bll.row][bll.col] = null;
                    maskDown |= 1 << bll.col;
                }
                isFall = true;
                startFall();
                startDown();
                return;
            }
        }
        // No removal happened, so the selection is released and the partial group is discarded.
        cursorSelect = false;
        listFall.removeAllElements();

    }
}
