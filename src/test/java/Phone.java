import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts CrazyBall in MicroEmulator inside the test JVM, with no display, and hands it keys, taps
// and commands through the emulator's display, as the phone does.
class Phone {
	CrazyBall midlet;
	DisplayAccess display;

	Phone() {
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "CrazyBall"});
		midlet = (CrazyBall) MIDletBridge.getCurrentMIDlet();
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	// Waits until the emulator's event thread has handled everything posted before, and then what
	// those events posted in turn, such as the show event of a setCurrent in a key handler.
	void settle() throws InterruptedException {
		final int[] runs = new int[1];
		midlet.display.callSerially(new Runnable() {
			public void run() {
				if (++runs[0] < 2) {
					midlet.display.callSerially(this);
				}
			}
		});
		for (int i = 0; i < 500 && runs[0] < 2; i++) {
			Thread.sleep(10);
		}
	}

	void key(int code) throws InterruptedException {
		display.keyPressed(code);
		display.keyReleased(code);
		settle();
	}

	void action(int gameAction) throws InterruptedException {
		key(midlet.canvas.getKeyCode(gameAction));
	}

	// Holds a game action key down for the given time.
	void hold(int gameAction, long ms) throws InterruptedException {
		display.keyPressed(midlet.canvas.getKeyCode(gameAction));
		Thread.sleep(ms);
		display.keyReleased(midlet.canvas.getKeyCode(gameAction));
		settle();
	}

	void tap(int x, int y) throws InterruptedException {
		display.pointerPressed(x, y);
		display.pointerReleased(x, y);
		settle();
	}

	// The OK command of the Info and About form, as its soft key gives it.
	void ok() throws Exception {
		Field field = MainCanvas.class.getDeclaredField("okCommand");
		field.setAccessible(true);
		display.commandAction((Command) field.get(midlet.canvas), midlet.display.getCurrent());
		settle();
	}

	// The splash and the front screen pass by themselves.
	Phone toMenu() throws InterruptedException {
		for (int i = 0; i < 150 && midlet.canvas.screen < 2; i++) {
			Thread.sleep(100);
		}
		settle();
		return this;
	}

	// Play from the menu, then the given level from the grid.
	Phone toLevel(int level) throws InterruptedException {
		toMenu().action(Canvas.FIRE);
		for (int i = 0; i < level; i++) {
			action(Canvas.RIGHT);
		}
		action(Canvas.FIRE);
		return this;
	}

	// Waits up to ten seconds for the world's threads to bring the condition about.
	static boolean within(Condition condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.met(); i++) {
			Thread.sleep(10);
		}
		return condition.met();
	}

	interface Condition {
		boolean met();
	}
}
