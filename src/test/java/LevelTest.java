/*
 * Drives CrazyBall through Phone's headless emulator for the grid and for starting, playing and
 * leaving a level, and checks the saved unlock count. Later tests call startLevel, hitBricks and
 * update directly, placing the first ball by hand with free, to check bounces, brick strength,
 * lost balls and the last level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The level grid, starting, playing, losing and leaving a level, and the saved progress; then the
// rules they rest on.
public class LevelTest {

	// Puts the first ball free at x, y, moving along dx, dy.
	static Ball free(GameWorld world, int x, int y, int dx, int dy) {
		// fixedX and fixedY are set too, since moveBalls steps from them and derives x and y; dx 1
		// is right and dy 1 is up.
		Ball ball = world.balls[0];
		ball.stuck = false;
		ball.x = x;
		ball.y = y;
		ball.fixedX = x << 8;
		ball.fixedY = y << 8;
		ball.dx = dx;
		ball.dy = dy;
		return ball;
	}

	/**
	 * Paints the world into an offscreen 240 by 320 image and returns the colour of one pixel.
	 */
	static int pixel(GameWorld canvas, int x, int y) {
		Image image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void gridShowsOpenLevelsApartAndMovesAndGoesBack() throws Exception {
		Phone phone = new Phone().toMenu();
		// Levels 0 and 1 are open.
		GameWorld.unlockedCount = 1;
		phone.action(Canvas.FIRE);
		GameWorld world = phone.midlet.world;
		assertSame(world, phone.midlet.display.getCurrent());
		assertEquals(3, phone.midlet.canvas.screen);
		// cell 1 is open, cell 2 locked: their colours differ
		assertTrue(pixel(world, 14 + 42 + 30, 85) != pixel(world, 14 + 84 + 30, 85));
		// Left from cell 0 wraps to 24; right goes back to 0, and down then gives 5, so a row
		// holds five cells.
		phone.action(Canvas.LEFT);
		assertEquals(24, phone.midlet.canvas.selectedLevel);
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.DOWN);
		assertEquals(5, phone.midlet.canvas.selectedLevel);
		// The tap lands in column 2 of row 1, cell 1 * 5 + 2 = 7.
		phone.tap(14 + 84 + 10, 80 + 40 + 10);
		assertEquals(7, phone.midlet.canvas.selectedLevel);
		// taps just below the last row, above the first or on the back corner pick no cell
		phone.tap(24, 285);
		assertEquals(7, phone.midlet.canvas.selectedLevel);
		phone.tap(24, 40);
		assertFalse(world.playing);
		// -7 leaves the grid for the menu and gives the display back to MainCanvas.
		phone.key(-7);
		assertEquals(2, phone.midlet.canvas.screen);
		assertSame(phone.midlet.canvas, phone.midlet.display.getCurrent());
		// Back in the grid the selection is still 7, and a tap on the back corner returns to the
		// menu.
		phone.action(Canvas.FIRE);
		phone.tap(230, 310);
		assertEquals(2, phone.midlet.canvas.screen);
		assertEquals(7, phone.midlet.canvas.selectedLevel);
	}

	@Test
	public void openLevelStartsAndLockedLevelDoesNot() throws Exception {
		Phone phone = new Phone().toMenu();
		// Only level 0 is open, so -6 on cell 2 starts nothing.
		GameWorld.unlockedCount = 0;
		phone.action(Canvas.FIRE);
		GameWorld world = phone.midlet.world;
		phone.action(Canvas.RIGHT);
		phone.action(Canvas.RIGHT);
		phone.key(-6);
		assertFalse(world.playing);
		// A tap on open cell 0 both selects and starts it.
		phone.tap(14 + 10, 80 + 10);
		assertTrue(world.playing);
		assertEquals(0, world.level);
		assertEquals(3, world.lives);
		assertTrue(world.balls[0].stuck);
	}

	@Test
	public void paddleMovesAndThrownBallHitsBricks() throws Exception {
		Phone phone = new Phone().toLevel(0);
		final GameWorld world = phone.midlet.world;
		int x = world.paddleX;
		// The world's threads run here; the stuck ball follows the paddle's centre.
		phone.hold(Canvas.RIGHT, 150);
		assertTrue(world.paddleX > x);
		assertEquals(world.paddleX + world.paddleWidth / 2 - 3, world.balls[0].x);
		phone.hold(Canvas.FIRE, 50);
		assertFalse(world.balls[0].stuck);
		assertTrue(Phone.within(new Phone.Condition() {
			public boolean met() {
				for (int i = 0; i < world.bricks.length; i++) {
					// Only cells below 40 are checked because level 0's string has 40 characters;
					// any brick gone there, or any brick hit, will do.
					if (world.bricks[i] == null ? i < 40 && GameWorld.LEVELS[0].charAt(i) != '.' : world.bricks[i].hits > 0) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void lastBallLostCostsALifeThenTheGame() throws Exception {
		Phone phone = new Phone().toLevel(0);
		GameWorld world = phone.midlet.world;
		world.paused = true; // GameLoop holds; the test steps the world itself
		Thread.sleep(100);
		// A ball falling 2 pixels a frame from y 316 is past 320 after the third update (318, 320,
		// 322) and far below the paddle's top, so each pass costs one life.
		for (int life = 2; life >= 0; life--) {
			free(world, 100, 316, 1, 0);
			world.update();
			world.update();
			world.update();
			assertEquals(life, world.lives);
		}
		assertTrue(world.gameOver);
		assertEquals(0, world.ballCount);
	}

	@Test
	public void finishedLevelOpensTheNextAndIsSaved() throws Exception {
		Phone phone = new Phone().toMenu();
		GameWorld.unlockedCount = 0;
		phone.action(Canvas.FIRE);
		phone.action(Canvas.FIRE);
		GameWorld world = phone.midlet.world;
		world.paused = true;
		Thread.sleep(100);
		// only the first brick is left, and the ball comes up under it
		for (int i = 1; i < world.bricks.length; i++) {
			world.bricks[i] = null;
		}
		world.bricksLeft = 1;
		// Moving up from y 42, the ball is still in empty row 1 at y 40 and reaches row 0 at y 38
		// on the second update, breaking the last brick, a '1'.
		free(world, 16, 42, 0, 1);
		for (int i = 0; i < 40 && !world.levelComplete; i++) {
			world.update();
		}
		assertTrue(world.levelComplete);
		assertEquals(1, GameWorld.unlockedCount);
		// the progress is read back from the record store
		GameWorld.unlockedCount = 0;
		GameWorld.refreshUnlocks();
		assertEquals(1, GameWorld.unlockedCount);
	}

	@Test
	public void rightSoftKeyOrFireAfterTheEndLeavesTheLevel() throws Exception {
		Phone phone = new Phone().toLevel(0);
		GameWorld world = phone.midlet.world;
		// -7 ends play but keeps the world shown with the grid, and FIRE restarts the
		// still-selected level 0.
		phone.key(-7);
		assertFalse(world.playing);
		assertSame(world, phone.midlet.display.getCurrent());
		assertEquals(3, phone.midlet.canvas.screen);
		phone.action(Canvas.FIRE);
		assertTrue(world.playing);
		world.gameOver = true;
		phone.action(Canvas.FIRE);
		assertFalse(world.playing);
	}

	@Test
	public void ballBouncesOffWallsAndPaddleSides() throws Exception {
		GameWorld world = new Phone().midlet.world;
		world.startLevel(0);
		// Each bounce takes one update at speed 4: x 0 to -2 meets the left wall, 234 to 236 puts
		// the right edge at 242, and y 16 to 14 passes the top wall at 16.
		Ball ball = free(world, 0, 150, 0, 1);
		world.update();
		assertEquals(1, ball.dx); // the left wall
		free(world, 234, 150, 1, 1);
		world.update();
		assertEquals(0, ball.dx); // the right wall
		free(world, 100, 16, 1, 1);
		world.update();
		assertEquals(0, ball.dy); // the top
		// From paddleY - 7 the ball's bottom crosses paddleY in one step; its centre then lies
		// left of the paddle's centre here and right of it in the next case.
		free(world, world.paddleX + 2, world.paddleY - 7, 1, 0);
		world.update();
		assertEquals(1, ball.dy); // the paddle's left half sends it left
		assertEquals(0, ball.dx);
		free(world, world.paddleX + world.paddleWidth - 8, world.paddleY - 7, 0, 0);
		world.update();
		assertEquals(1, ball.dy);
		assertEquals(1, ball.dx);
	}

	@Test
	public void bricksBreakAtTheirStrengthAndUnbreakableOnesStay() throws Exception {
		GameWorld world = new Phone().midlet.world;
		world.startLevel(6); // row 2 holds bricks of strength 2, and row 4 starts with an unbreakable one
		int left = world.bricksLeft;
		// Going up from y 61, the ball reaches y 59 inside brick 21 (column 1, row 2), which takes
		// one hit and turns it.
		Ball ball = free(world, 24 + 9, 61, 0, 1);
		world.update();
		assertEquals(0, ball.dy); // turned back down by the brick
		assertEquals(1, world.bricks[21].hits);
		// A second hit on the same cell breaks the strength-2 brick.
		world.hitBricks(24 + 9, 52, 6, 6, false);
		assertNull(world.bricks[21]);
		assertEquals(left - 1, world.bricksLeft);
		for (int i = 0; i < 5; i++) {
			world.hitBricks(2, 72, 6, 6, false);
		}
		assertNotNull(world.bricks[40]);
		assertEquals(left - 1, world.bricksLeft);
	}

	@Test
	public void oneOfTwoBallsLostCostsNoLife() throws Exception {
		GameWorld world = new Phone().midlet.world;
		world.startLevel(0);
		// The two new balls fly free from the paddle and are not lost in two updates, while the
		// first falls past 320.
		world.catchPower(0);
		assertEquals(3, world.ballCount);
		free(world, 100, 318, 1, 0);
		world.update();
		world.update();
		assertEquals(2, world.ballCount);
		assertEquals(3, world.lives);
	}

	@Test
	public void lastLevelOpensNoTwentySixth() throws Exception {
		GameWorld world = new Phone().midlet.world;
		GameWorld.unlockedCount = 24;
		world.startLevel(24);
		for (int i = 0; i < world.bricks.length; i++) {
			// Each 6 by 6 rectangle lies inside exactly one cell, and the fire flag breaks all of
			// them, '#' included.
			world.hitBricks(i % 10 * 24 + 9, 30 + i / 10 * 10 + 2, 6, 6, true);
		}
		assertTrue(world.levelComplete);
		assertEquals(24, GameWorld.unlockedCount);
	}
}
