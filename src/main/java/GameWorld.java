/*
 * Runs one brick-breaking level on a 240-pixel-wide arena and, while none runs, passes painting,
 * keys and taps to MainCanvas's level grid. startLevel lays out the bricks from a level string and
 * puts a ball on the paddle. Each update then moves bullets, falling powers and balls, in that
 * order, and repaints. Every brick hit goes through hitBricks, which breaks bricks, drops powers
 * and ends the level when the last breakable one goes. The playing, gameOver and levelComplete
 * flags decide whether update moves anything, and the record store keeps one byte of progress.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game itself. While no level runs it shows MainCanvas's level grid (screen 3) and hands it
 * the keys and taps; FIRE or -6 there starts the selected level if it is open. GameLoop calls
 * update() every frameDelay ms and ObjectUpdater moves the paddle and fires the bullets.
 */
public final class GameWorld extends Canvas {
	/**
	 * Right wall for the balls and the width the paddle is centred in; ten bricks of BRICK_W fill
	 * it exactly.
	 */
	static int arenaWidth = 240;
	static int unlockedCount; // levels 0..unlockedCount are open
	// Each level is rows of ten bricks: '.' none, '1'..'3' the hits it takes, '#' unbreakable.
	static final String[] LEVELS = {"11111111111.1.1.1.1..2.1.1.1.12.2.2.2.2.", "1111111111111111111111211121112222222222",
			"1111111111111111111111211211212222222222", "111111.111111.111111.12121111.222222.222", "11111111.111111.111122.111111222222222.2",
			"11111.11111.1.1.1....2.1.1.1.12.2.2.2.2..2.2.2.2.2", "1.11.11.11.11.11.11.22.22.22.22.22.22.22#22.22.22#",
			"11111111.121111.121222.222222222222222.232222.2323", "1111111.111122.111112.222222222222222.222233.22222",
			".11112222.223.111222223333.222.22223333.#33.22233#", "22122122122.3.1.2.3..3.2.3.3.23.2.3.3.2..2.3.3.2.33.3.3.3.3.",
			"2.112211222231122.122233.223323.223322333332233.233333.33333", "212132.2122#2.3#323#.32323232.323233.323333.333333#33333333#",
			"2223.111222223333.223.222233333333.222333333333.333.33333333", "21221221222#223#232#3223223223323323323333333333333333333333",
			"122.122311..2.3.2.3..3.2.3.2.32.3.2.3.2..3.3.3.3..3.3.3...3..3...3.3.#", "12132.21213#.32#232#32323232.323233.323233.333333333333333.333333.3333",
			"11122223.133.222233323333.222222233333.233.333333333333.333333333333.3", ".32.32.32.3#.32#32.#2.32.32.32.33.33.33.33.33.33.33.33.33.33#33.33.33#",
			"32233.223333.223322323332233.233333.333333.333333333333333.333333.3333",
			"3232.323232.3.3.3.3..3.3.3...23.3...3.3....3.3.3.33.3.3.3.3..3.3.3.3.33.3.3.3.3.",
			"333.222233223333.222.22233333.333.333333333333.333.33333333.333.333333#33333.33#",
			"32332332332#323#233#332332332333333333333333333333333333333333333333333333333333",
			"2332233.222233.223323.233322333333333.333333.333333.333333333333333.333333.33333",
			"232.323232.#232#233#333333.333333.333333.33333333.333333.333333.333333#33333333#"};
	/**
	 * Ten columns of 24 and eight rows of 10 starting at BRICK_TOP cover y 30 to 110; hitBricks
	 * maps pixels to cells with these.
	 */
	static final int BRICK_W = 24;
	static final int BRICK_H = 10;
	static final int BRICK_TOP = 30;
	static final int POWER_TIME = 10000; // how long magnet, fire ball and bullets last, in ms
	/**
	 * Indexed by strength minus '1' for '1'..'3', and by 3 for '#'.
	 */
	private static final int[] BRICK_COLORS = {0xff4040, 0xffa020, 0x40c0ff, 0x909090};
	private CrazyBall midlet;
	Display display;
	boolean inGame;
	boolean paused;
	boolean resumePending;
	/**
	 * keyPressed adds the time since this moment to each power timer on resume.
	 */
	long pausedAt;
	boolean adjustTiming = true;
	int frameDelay = 25;
	boolean playing;
	boolean gameOver;
	boolean levelComplete;
	/**
	 * Follows whether FIRE is held down; keyHeld sets and clears it.
	 */
	boolean releaseAll;
	/**
	 * Only the first ballCount entries are live; a lost ball's slot is filled by the last live
	 * one.
	 */
	Ball[] balls = new Ball[12];
	int ballCount;
	boolean bulletsEnabled;
	/**
	 * Each new value plays the shot sound once in update, which remembers the last value heard in
	 * heardShot.
	 */
	long lastShotTime;
	private long heardShot;
	boolean leftGun;
	Projectile[] bullets = new Projectile[16];
	int bulletCount;
	int paddleX;
	/**
	 * Top of the paddle; balls rest at paddleY minus their height and are lost below y 320.
	 */
	int paddleY = 296;
	/**
	 * Offsets from paddleX, kept by setPaddleWidth at 2 and at width minus 4.
	 */
	int leftGunX;
	int rightGunX;
	boolean movingLeft;
	boolean movingRight;
	int paddleWidth;
	int paddleMargin = 4;
	int level;
	int lives;
	GridCell[] bricks = new GridCell[80]; // indexed by row * 10 + column, null where none stands
	int bricksLeft; // breakable bricks still standing
	/**
	 * End times in currentTimeMillis; 0 keeps a power off, since now is never below 0.
	 */
	long magnetUntil;
	long fireUntil;
	long bulletsUntil;
	// falling powers: position and type (0..9, the Info form's order)
	int[] powerX = new int[8];
	int[] powerY = new int[8];
	int[] powerType = new int[8];
	/**
	 * Only the first powerCount slots of the three arrays are live, and at most 8 fall at once.
	 */
	int powerCount;
	/**
	 * An icon that failed to load stays null and paint skips it.
	 */
	private Image[] powerIcons = new Image[10];
	private Random rnd = new Random();
	private RandomDirection direction = new RandomDirection();
	/**
	 * Counts every update, playing or not; it drives the grid's blink.
	 */
	private int frame;

	public GameWorld(CrazyBall midlet) {
		this.midlet = midlet;
		display = midlet.display;
		setFullScreenMode(true);
		// paddleWidth is still 0 here, so paddleX becomes -20; startLevel recentres the paddle.
		setPaddleWidth(40);
		try {
			// One failed load ends the loop, so that icon and every later one stay null.
			for (int i = 0; i < powerIcons.length; i++) {
				powerIcons[i] = Image.createImage("/icons/powup" + i + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the saved progress back from the record store. Nothing saved leaves unlockedCount as
	 * it is.
	 */
	static void refreshUnlocks() {
		// The store is created if absent. Record 1 holds the count as its first byte, read back as
		// a signed byte, which holds the values 0 to 24 that finishLevel saves.
		try {
			RecordStore store = RecordStore.openRecordStore("CrazyBall", true);
			if (store.getNumRecords() > 0) {
				unlockedCount = store.getRecord(1)[0];
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * The first save adds the record, which RMS numbers 1 in a new store, and later saves
	 * overwrite record 1.
	 */
	private static void saveUnlocks() {
		try {
			RecordStore store = RecordStore.openRecordStore("CrazyBall", true);
			byte[] data = {(byte) unlockedCount};
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, 1);
			} else {
				store.addRecord(data, 0, 1);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back to the level grid: no level runs and nothing is held.
	 */
	void reset() {
		// Clearing playing makes paint and keyPressed fall back to the grid.
		playing = false;
		gameOver = false;
		levelComplete = false;
		paused = false;
		resumePending = false;
		releaseAll = false;
		movingLeft = false;
		movingRight = false;
		// Also drops bullets and falling powers and puts the paddle back to 40 pixels.
		endPowers();
		repaint();
	}

	/**
	 * Cell i of the level string becomes the brick at column i % 10 and row i / 10; a string
	 * shorter than 80 leaves the rows past its end empty. Only '1'..'3' count toward bricksLeft,
	 * so '#' never blocks finishing.
	 */
	void startLevel(int n) {
		level = n;
		bricksLeft = 0;
		for (int i = 0; i < bricks.length; i++) {
			bricks[i] = null;
			if (i < LEVELS[n].length() && LEVELS[n].charAt(i) != '.') {
				bricks[i] = new GridCell(i % 10, i / 10);
				if (LEVELS[n].charAt(i) != '#') {
					bricksLeft++;
				}
			}
		}
		lives = 3;
		gameOver = false;
		levelComplete = false;
		// (240 - 40) / 2 = 100 for the usual width.
		paddleX = (arenaWidth - paddleWidth) / 2;
		// newBall also ends every power, so each level starts without any.
		newBall();
		playing = true;
		midlet.playSound(2);
	}

	// A single new ball waits on the paddle's centre; every power ends.
	private void newBall() {
		endPowers();
		// endPowers has already set the paddle back to 40 pixels, and the -3 is half of the ball's
		// 6-pixel width.
		Ball ball = new Ball(paddleX + paddleWidth / 2 - 3, 0, true, 6, 6, 0, 4, 6);
		// Speed 4 moves the ball 2 pixels per axis per frame in moveBalls.
		ball.speed = 4;
		stick(ball);
		balls[0] = ball;
		ballCount = 1;
	}

	/**
	 * Rests the ball on the paddle's top and records how far its x lies from the paddle's centred
	 * place, so that offset is kept while it rides the paddle; a ball from newBall gets offset 0.
	 * dy 1 means up, so a released ball leaves upward, and fixedY is y in 8-bit fixed point.
	 */
	private void stick(Ball ball) {
		ball.stuck = true;
		ball.dy = 1;
		ball.paddleOffset = ball.x - (paddleX + paddleWidth / 2 - ball.width / 2);
		ball.y = paddleY - ball.height;
		ball.fixedY = ball.y << 8;
	}

	private void endPowers() {
		magnetUntil = 0;
		fireUntil = 0;
		bulletsUntil = 0;
		bulletsEnabled = false;
		bulletCount = 0;
		powerCount = 0;
		setPaddleWidth(40);
	}

	// The paddle keeps its centre and its guns stay at its two ends.
	private void setPaddleWidth(int width) {
		// Half the change is taken off paddleX, so the centre stays: 40 to 56 moves it 8 left, and
		// 40 to 24 moves it 8 right.
		paddleX -= (width - paddleWidth) / 2;
		paddleWidth = width;
		leftGunX = 2;
		rightGunX = width - 4;
	}

	/**
	 * On the last life the balls and powers are dropped and the level waits for FIRE; otherwise a
	 * fresh ball sits on the paddle.
	 */
	private void loseLife() {
		lives--;
		midlet.playSound(5);
		if (lives <= 0) {
			ballCount = 0;
			endPowers();
			gameOver = true;
		} else {
			newBall();
		}
	}

	private void finishLevel() {
		levelComplete = true;
		endPowers();
		// Only finishing the highest open level opens one more, and never past index 24, the last
		// of the 25 levels: with unlockedCount 3, finishing level 3 makes it 4 and saves it, while
		// replaying level 1 changes nothing.
		if (level >= unlockedCount && level < 24) {
			unlockedCount = level + 1;
			saveUnlocks();
		}
		midlet.playSound(level == 24 ? 7 : 4);
	}

	public final void update() {
		frame++;
		// On the grid or after a level ends nothing moves; only the blink repaint runs.
		if (!playing || gameOver || levelComplete) {
			// the grid's selection blinks about every 300 ms, as MainCanvas repaints it
			if (frame % 12 == 0) {
				repaint();
			}
			return;
		}
		// One clock reading serves every timer check of this frame.
		long now = System.currentTimeMillis();
		// Recomputed each frame, so bullets turn off by themselves once bulletsUntil passes.
		bulletsEnabled = now < bulletsUntil;
		if (lastShotTime != heardShot) {
			heardShot = lastShotTime;
			midlet.playSound(6);
		}
		moveBullets();
		movePowers();
		moveBalls(now < fireUntil, now < magnetUntil);
		repaint();
	}

	private void moveBullets() {
		int kept = 0;
		for (int i = 0; i < bulletCount; i++) {
			Projectile bullet = bullets[i];
			bullet.y -= 4;
			// Bullets climb 4 pixels a frame and are kept while part of their 6-pixel height is
			// still on screen and they touched no brick; kept bullets are packed to the front in
			// order.
			if (bullet.y + 6 > 0 && !hitBricks(bullet.x, bullet.y, 2, 6, false)) {
				bullets[kept++] = bullet;
			}
		}
		bulletCount = kept;
	}

	private void movePowers() {
		int kept = 0;
		int caught = -1;
		for (int i = 0; i < powerCount; i++) {
			powerY[i] += 2;
			// Caught when the 12-pixel icon overlaps the paddle's 6-pixel band; caught powers and
			// those past y 320 are dropped.
			if (powerY[i] + 12 >= paddleY && powerY[i] <= paddleY + 6 && powerX[i] + 12 > paddleX && powerX[i] < paddleX + paddleWidth) {
				caught = powerType[i];
			} else if (powerY[i] < 320) {
				powerX[kept] = powerX[i];
				powerY[kept] = powerY[i];
				powerType[kept++] = powerType[i];
			}
		}
		powerCount = kept;
		// Runs after powerCount is stored, because the destroyer's loseLife resets powerCount to
		// 0, which the store would otherwise overwrite.
		if (caught >= 0) {
			catchPower(caught);
		}
	}

	/**
	 * Applies power type 0..9 at once. Types 6, 7 and 9 set their timer to now plus POWER_TIME,
	 * which replaces any time left rather than adding to it.
	 */
	void catchPower(int type) {
		long now = System.currentTimeMillis();
		switch (type) {
			case 0:
				// two extra balls leave from the first ball, each in a random diagonal
				Ball from = balls[0];
				// New balls start free at the first ball's place and speed, and none are added
				// past the 12 slots.
				for (int k = 0; k < 2 && ballCount < balls.length; k++) {
					Ball ball = new Ball(from.x, from.y, false, from.width, from.height, 0, k, from.size);
					int d = direction.nextDirection();
					ball.dx = d % 2 == 0 ? 1 : 0;
					ball.dy = d <= 2 ? 1 : 0;
					ball.speed = from.speed;
					balls[ballCount++] = ball;
				}
				break;
			case 1:
			case 2:
				for (int i = 0; i < ballCount; i++) {
					// Speed moves by 2 within 1..8: from 4, two speed-ups give 8, and more stay at
					// 8.
					balls[i].speed = Math.max(1, Math.min(8, balls[i].speed + (type == 1 ? 2 : -2)));
				}
				break;
			case 3:
			case 4:
				// Width moves by 16 within 24..72: 40, 56, then 72.
				setPaddleWidth(Math.max(24, Math.min(72, paddleWidth + (type == 3 ? 16 : -16))));
				break;
			case 5:
				lives++;
				break;
			case 6:
				magnetUntil = now + POWER_TIME;
				break;
			case 7:
				fireUntil = now + POWER_TIME;
				break;
			case 8:
				// With every ball gone, loseLife takes exactly one life and either starts one
				// stuck ball with all powers ended or ends the game.
				ballCount = 0;
				loseLife();
				break;
			case 9:
				bulletsUntil = now + POWER_TIME;
				// Set now as well, so bullets count as enabled before the next update recomputes
				// the flag.
				bulletsEnabled = true;
				break;
		}
	}

	/**
	 * Each free ball moves speed half pixels along each axis, one axis at a time: a wall or a
	 * brick in the way turns it back on that axis, unless it is a fire ball, which goes through.
	 */
	private void moveBalls(boolean fire, boolean magnet) {
		// Stuck balls are skipped here.
		for (int i = 0; i < ballCount; i++) {
			Ball ball = balls[i];
			if (ball.stuck) {
				continue;
			}
			// Speed 4 gives 512, that is 2 pixels on each axis.
			int step = ball.speed << 7;
			int stepX = ball.dx == 1 ? step : -step;
			ball.fixedX += stepX;
			ball.x = ball.fixedX >> 8;
			// A blocked step is undone, so the ball never stays inside a wall or brick, and only
			// that axis turns.
			if (blocked(ball, fire)) {
				ball.fixedX -= stepX;
				ball.x = ball.fixedX >> 8;
				ball.dx = 1 - ball.dx;
			}
			// dy 1 means up, so its step is negative.
			int stepY = ball.dy == 1 ? -step : step;
			ball.fixedY += stepY;
			ball.y = ball.fixedY >> 8;
			// If the ball is not blocked, a falling ball whose bottom crosses paddleY in this step
			// while overlapping the paddle bounces: at speed 4, y 289 goes to 291, a bottom of 297
			// against 295 before, so it meets the paddle's top.
			if (blocked(ball, fire)) {
				ball.fixedY -= stepY;
				ball.y = ball.fixedY >> 8;
				ball.dy = 1 - ball.dy;
			} else if (ball.dy == 0 && ball.y + ball.height >= paddleY && ((ball.fixedY - stepY) >> 8) + ball.height <= paddleY
					&& ball.x + ball.width > paddleX && ball.x < paddleX + paddleWidth) {
				// the paddle sends it back up, to the side of the paddle that it met
				ball.dy = 1;
				// With width 40, a ball at paddleX + 4 has its centre at paddleX + 7, left of
				// paddleX + 20, so it goes left (dx 0).
				ball.dx = ball.x + ball.width / 2 < paddleX + paddleWidth / 2 ? 0 : 1;
				ball.y = paddleY - ball.height;
				ball.fixedY = ball.y << 8;
				// The magnet keeps the ball where it met the paddle, through the offset that stick
				// records.
				if (magnet) {
					stick(ball);
				}
			} else if (ball.y > 320) {
				// The last live ball takes this slot and i steps back, so that ball is still moved
				// this frame.
				balls[i--] = balls[--ballCount];
			}
		}
		// Losing the last ball costs a life unless the game or the level is already over.
		if (ballCount == 0 && !gameOver && !levelComplete) {
			loseLife();
		}
	}

	private boolean blocked(Ball ball, boolean fire) {
		// The walls are the arena's sides and y 16, 14 above the bricks. hitBricks runs only when
		// no wall blocks, and a fire ball still hits bricks but is never stopped by them.
		return ball.x < 0 || ball.x + ball.width > arenaWidth || ball.y < BRICK_TOP - 14 || hitBricks(ball.x, ball.y, ball.width, ball.height, fire) && !fire;
	}

	// Hits every brick that the rectangle touches; tells whether there was one.
	boolean hitBricks(int x, int y, int w, int h, boolean fire) {
		boolean hit = false;
		// Rows and columns come from the rectangle's first and last pixel, clamped to the 8 by 10
		// grid, and a rectangle wholly above BRICK_TOP touches none. For x 33, y 52, 6 by 6: rows
		// (52 - 30) / 10 = 2 to (57 - 30) / 10 = 2 and columns 33 / 24 = 1 to 38 / 24 = 1, so only
		// brick 21; a ball on a seam hits both cells.
		for (int row = y < BRICK_TOP ? 0 : (y - BRICK_TOP) / BRICK_H; y + h > BRICK_TOP && row <= (y + h - 1 - BRICK_TOP) / BRICK_H && row < 8; row++) {
			for (int col = x < 0 ? 0 : x / BRICK_W; col <= (x + w - 1) / BRICK_W && col < 10; col++) {
				if (bricks[row * 10 + col] != null) {
					hit = true;
					hitBrick(bricks[row * 10 + col], fire);
				}
			}
		}
		return hit;
	}

	// A brick breaks when its hits reach its strength; a fire ball breaks any brick at once.
	private void hitBrick(GridCell brick, boolean fire) {
		// The cell's character in the level string is its strength, and strength - '0' hits break
		// it, so a '2' brick takes two calls. A '#' breaks only under fire, and then bricksLeft
		// stays as it is, since it never counted it.
		char strength = LEVELS[level].charAt(brick.y * 10 + brick.x);
		brick.hits++;
		if (fire || strength != '#' && brick.hits >= strength - '0') {
			bricks[brick.y * 10 + brick.x] = null;
			if (strength != '#') {
				bricksLeft--;
			}
			// One break in five drops a power of uniform type 0..9 at the brick's top, 6 pixels
			// in, while fewer than 8 fall.
			if (rnd.nextInt(5) == 0 && powerCount < powerX.length) {
				powerX[powerCount] = brick.x * BRICK_W + 6;
				powerY[powerCount] = BRICK_TOP + brick.y * BRICK_H;
				powerType[powerCount++] = rnd.nextInt(10);
			}
			// bricksLeft stays 0 after the level ends while fire can still break '#' bricks, so
			// this check keeps finishLevel from running twice.
			if (bricksLeft == 0 && !levelComplete) {
				finishLevel();
			}
		}
	}

	public final void paint(Graphics g) {
		// With no level running, MainCanvas paints the grid; an ended level stays drawn under its
		// message.
		if (!playing) {
			midlet.canvas.paint(g);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < bricks.length; i++) {
			if (bricks[i] != null) {
				char strength = LEVELS[level].charAt(i);
				g.setColor(BRICK_COLORS[strength == '#' ? 3 : strength - '1']);
				// Each brick is drawn one pixel in from every side, 22 by 8.
				g.fillRect(bricks[i].x * BRICK_W + 1, BRICK_TOP + bricks[i].y * BRICK_H + 1, BRICK_W - 2, BRICK_H - 2);
			}
		}
		g.setColor(bulletsEnabled ? 0xffff00 : 0xc0c0c0);
		g.fillRect(paddleX, paddleY, paddleWidth, 6);
		// Bullets take the paddle's colour.
		for (int i = 0; i < bulletCount; i++) {
			g.fillRect(bullets[i].x, bullets[i].y, 2, 6);
		}
		g.setColor(System.currentTimeMillis() < fireUntil ? 0xff6000 : 0xffffff);
		for (int i = 0; i < ballCount; i++) {
			g.fillArc(balls[i].x, balls[i].y, balls[i].width, balls[i].height, 0, 360);
		}
		for (int i = 0; i < powerCount; i++) {
			if (powerIcons[powerType[i]] != null) {
				g.drawImage(powerIcons[powerType[i]], powerX[i], powerY[i], 0);
			}
		}
		g.setColor(0xffffff);
		g.drawString("Level " + (level + 1), 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("Lives " + lives, arenaWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
		// A pending resume is shown before game over or a completed level.
		String message = resumePending ? "Paused: press a key" : gameOver ? "Game over: FIRE" : levelComplete ? "Level complete: FIRE" : null;
		if (message != null) {
			g.drawString(message, arenaWidth / 2, 200, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The first key after a pause only resumes, and the paused time is added to the timed powers.
	 */
	protected final void keyPressed(int code) {
		if (!inGame) {
			return;
		}
		// Moving each end time by the paused span keeps the time left: 4 s left and a 500 ms pause
		// still leave 4 s on resume. Timers at 0 move only by the pause and stay far in the past,
		// and the key does nothing else.
		if (resumePending) {
			long pausedFor = System.currentTimeMillis() - pausedAt;
			magnetUntil += pausedFor;
			fireUntil += pausedFor;
			bulletsUntil += pausedFor;
			paused = false;
			resumePending = false;
		} else if (!playing) {
			// -6, or FIRE from any key but -7, starts the selected level only if it is open: with
			// unlockedCount 1, that means levels 0 and 1.
			if (code == -6 || code != -7 && getGameAction(code) == FIRE) {
				if (midlet.canvas.selectedLevel < unlockedCount + 1) {
					startLevel(midlet.canvas.selectedLevel);
				}
			} else {
				// Any other key goes to the grid, and once it leaves screen 3 the display goes
				// back to MainCanvas.
				midlet.canvas.keyPressed(code);
				if (midlet.canvas.screen != 3) {
					inGame = false;
					display.setCurrent(midlet.canvas);
				}
			}
		} else if (code == -7 || (gameOver || levelComplete) && getGameAction(code) == FIRE) {
			midlet.stopAllSounds();
			reset();
		} else if (code != -6) {
			keyHeld(code, true);
		}
		repaint();
	}

	protected final void keyReleased(int code) {
		// Soft keys never count as held, matching keyPressed.
		if (code != -6 && code != -7) {
			keyHeld(code, false);
		}
	}

	private void keyHeld(int code, boolean down) {
		int action = getGameAction(code);
		if (action == FIRE) {
			releaseAll = down;
		} else if (action == LEFT) {
			movingLeft = down;
		} else if (action == RIGHT) {
			movingRight = down;
		}
	}

	protected final void pointerPressed(int x, int y) {
		// Taps reach the grid only while no level runs; during play they are ignored.
		if (inGame && !playing) {
			midlet.canvas.pointerPressed(x, y);
			repaint();
		}
	}
}
