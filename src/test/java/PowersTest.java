/*
 * Checks the falling powers end to end through Phone and the running threads, then calls
 * catchPower, update and hitBricks directly for each effect's limits: speed 1..8, paddle 24..72,
 * extra life, magnet, fire ball, destroyer and bullets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// The ten powers of the Info form, then the rules of their effects.
public class PowersTest {

	@Test
	public void brokenBrickDropsAPowerThatThePaddleCatches() throws Exception {
		Phone phone = new Phone().toLevel(0);
		final GameWorld world = phone.midlet.world;
		world.paused = true; // GameLoop holds while the test breaks a brick
		Thread.sleep(100);
		// A break drops a power only one time in five, so the brick is rebuilt and hit until one
		// falls; bricksLeft is set back each time so the level never finishes.
		for (int i = 0; i < 500 && world.powerCount == 0; i++) {
			world.bricks[0] = new GridCell(0, 0);
			world.bricksLeft = 10;
			world.hitBricks(9, 32, 6, 6, false);
		}
		// The dropped power becomes bullets and is moved over the paddle, then falls 2 pixels a
		// frame from the brick row until the paddle catches it.
		world.powerType[0] = 9; // bullets
		world.powerX[0] = world.paddleX + 10;
		world.bricksLeft = 10;
		world.paused = false;
		assertTrue(Phone.within(new Phone.Condition() {
			public boolean met() {
				return world.bulletsEnabled;
			}
		}));
		// ObjectUpdater fires from the paddle's guns and the bullets break bricks
		assertTrue(Phone.within(new Phone.Condition() {
			public boolean met() {
				return world.bricksLeft < 10;
			}
		}));
	}

	@Test
	public void magnetHoldsTheBallUntilFire() throws Exception {
		Phone phone = new Phone().toLevel(0);
		GameWorld world = phone.midlet.world;
		world.paused = true;
		Thread.sleep(100);
		world.catchPower(6);
		// Falling onto the paddle at paddleX + 4, the ball bounces and sticks with its x left of
		// the centred place, so paddleOffset is negative.
		Ball ball = LevelTest.free(world, world.paddleX + 4, world.paddleY - 7, 1, 0);
		world.update();
		assertTrue(ball.stuck);
		world.paused = false;
		phone.hold(Canvas.LEFT, 100);
		assertEquals(world.paddleX + world.paddleWidth / 2 - 3 + ball.paddleOffset, ball.x);
		assertTrue(ball.paddleOffset < 0);
		phone.hold(Canvas.FIRE, 50);
		assertFalse(ball.stuck);
	}

	@Test
	public void ballPaddleAndLifePowersKeepTheirBounds() throws Exception {
		GameWorld world = new Phone().midlet.world;
		world.startLevel(0);
		world.catchPower(0);
		assertEquals(3, world.ballCount);
		assertFalse(world.balls[2].stuck);
		assertEquals(4, world.balls[2].speed);
		// Speed 4 climbs to 6, then 8, and stays at 8; five slow-downs then bring it to 1.
		for (int i = 0; i < 5; i++) {
			world.catchPower(1);
		}
		assertEquals(8, world.balls[1].speed);
		for (int i = 0; i < 5; i++) {
			world.catchPower(2);
		}
		assertEquals(1, world.balls[0].speed);
		// Width 40 grows to 56 and 72 and stops there; the right gun sits at 72 - 4 = 68.
		for (int i = 0; i < 5; i++) {
			world.catchPower(3);
		}
		assertEquals(72, world.paddleWidth);
		assertEquals(68, world.rightGunX);
		for (int i = 0; i < 5; i++) {
			world.catchPower(4);
		}
		assertEquals(24, world.paddleWidth);
		// one more life caught on the paddle; another power falls past it
		world.powerX[0] = world.paddleX;
		// One 2-pixel fall brings the icon's bottom to paddleY + 1, so it is caught; the other
		// power reaches 321 and drops off.
		world.powerY[0] = world.paddleY - 13;
		world.powerType[0] = 5;
		world.powerY[1] = 319;
		world.powerCount = 2;
		world.update();
		assertEquals(4, world.lives);
		assertEquals(0, world.powerCount);
	}

	@Test
	public void fireBallBreaksEveryBrickItTouchesAndGoesThrough() throws Exception {
		GameWorld world = new Phone().midlet.world;
		world.startLevel(6);
		world.catchPower(7);
		// The fire ball breaks the strength-2 brick on first touch and keeps going up, dy staying
		// 1.
		Ball ball = LevelTest.free(world, 24 + 9, 61, 0, 1);
		world.update();
		assertNull(world.bricks[21]); // strength 2
		assertEquals(1, ball.dy);
		// Moving up from y 81, it enters row 4 at y 79, where brick 40 is '#', and breaks that
		// too.
		LevelTest.free(world, 4, 81, 1, 1);
		world.update();
		assertNull(world.bricks[40]); // unbreakable
	}

	@Test
	public void destroyerCostsALifeAndEndsEveryPower() throws Exception {
		GameWorld world = new Phone().midlet.world;
		world.startLevel(0);
		world.catchPower(9);
		world.catchPower(6);
		world.catchPower(3);
		world.catchPower(0);
		// The destroyer takes one life from 3, leaves one stuck ball, and ends the bullets,
		// magnet, wider paddle and extra balls.
		world.catchPower(8);
		assertEquals(2, world.lives);
		assertEquals(1, world.ballCount);
		assertTrue(world.balls[0].stuck);
		assertFalse(world.bulletsEnabled);
		assertEquals(0, world.magnetUntil);
		assertEquals(40, world.paddleWidth);
	}

	@Test
	public void bulletsBreakABrickAndFreeTheirSlotsUntilTheirTimeIsUp() throws Exception {
		GameWorld world = new Phone().midlet.world;
		world.startLevel(0);
		world.catchPower(9);
		// The first bullet climbs into brick 0, a '1', and breaks it; the second ends with its
		// bottom at y 0 and is dropped.
		world.bullets[0] = new Projectile(4, 42);
		world.bullets[1] = new Projectile(200, -2);
		world.bulletCount = 2;
		world.update();
		assertNull(world.bricks[0]);
		assertEquals(0, world.bulletCount);
		assertTrue(world.bulletsEnabled);
		// A bulletsUntil already past turns bullets off on the next update.
		world.bulletsUntil = System.currentTimeMillis() - 1;
		world.update();
		assertFalse(world.bulletsEnabled);
	}
}
