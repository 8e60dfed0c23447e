/*
 * Pauses and resumes the MIDlet through the emulator's host access during a level, and checks that
 * the ball holds still until a key is pressed and that the fire ball keeps its time left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

// The host pauses the MIDlet during a level and resumes it, as MicroEmulator does when its window
// is minimised and restored.
public class PauseTest {

	@Test
	public void resumedLevelGoesOnWhereItWasOnceAKeyIsPressed() throws Exception {
		Phone phone = new Phone().toLevel(0);
		GameWorld world = phone.midlet.world;
		phone.hold(Canvas.FIRE, 50);
		world.catchPower(7);
		Thread.sleep(200);
		MIDletAccess host = MIDletBridge.getMIDletAccess(phone.midlet);
		host.pauseApp();
		Thread.sleep(100);
		Ball ball = world.balls[0];
		int y = ball.fixedY;
		long fireLeft = world.fireUntil - System.currentTimeMillis();
		Thread.sleep(500);
		host.startApp();
		phone.settle();
		Thread.sleep(100);
		assertSame(world, phone.midlet.display.getCurrent());
		assertSame(world, phone.midlet.world);
		assertEquals(y, ball.fixedY);
		assertTrue(world.resumePending);
		// This key only resumes; the 200 ms slack allows for the time the test itself takes.
		phone.action(Canvas.LEFT);
		assertFalse(world.paused);
		assertTrue(world.fireUntil - System.currentTimeMillis() > fireLeft - 200);
		Thread.sleep(200);
		assertTrue(ball.fixedY != y);
	}
}
