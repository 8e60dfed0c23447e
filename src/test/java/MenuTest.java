/*
 * Checks MainCanvas's start sequence and its menu through Phone: screens 0 and 1 pass on their own
 * to the menu at screen 2, the four rows wrap and can be chosen by key or by tap, Info and About
 * return on OK, Sound toggles, and -7 exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

// The start, the menu, Info, About, Sound and Exit.
public class MenuTest {

	@Test
	public void startShowsSplashFrontThenMenuByThemselves() throws Exception {
		Phone phone = new Phone();
		assertSame(phone.midlet.canvas, phone.midlet.display.getCurrent());
		assertEquals(0, phone.midlet.canvas.screen);
		// Bit n is set once screen n has been seen, so 3 means both the splash and the front
		// screen showed.
		int seen = 0;
		for (int i = 0; i < 500 && phone.midlet.canvas.screen < 2; i++) {
			seen |= 1 << phone.midlet.canvas.screen;
			Thread.sleep(20);
		}
		assertEquals(3, seen);
		assertEquals(2, phone.midlet.canvas.screen);
	}

	@Test
	public void menuRowsWrapAndTapActivatesRow() throws Exception {
		Phone phone = new Phone().toMenu();
		phone.action(Canvas.UP); // from Play up to Sound
		phone.action(Canvas.DOWN); // back to Play
		phone.action(Canvas.DOWN); // Info
		// -6 activates the highlighted row.
		phone.key(-6);
		assertEquals("INFO", phone.midlet.display.getCurrent().getTitle());
		phone.ok();
		phone.action(Canvas.UP);
		phone.action(Canvas.UP); // from Info over Play, wrapping to Sound
		phone.action(Canvas.FIRE);
		assertFalse(phone.midlet.canvas.soundOn);
		// Rows 29 pixels tall start at y 168, so this tap lands in row 2, About.
		phone.tap(120, 168 + 2 * 29 + 10); // the About row
		assertEquals("ABOUT US", phone.midlet.display.getCurrent().getTitle());
	}

	@Test
	public void infoShowsTextAndTenPowersThenOkReturns() throws Exception {
		Phone phone = new Phone().toMenu();
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE);
		Form info = (Form) phone.midlet.display.getCurrent();
		int icons = 0;
		for (int i = 0; i < info.size(); i++) {
			if (info.get(i) instanceof javax.microedition.lcdui.ImageItem) {
				icons++;
			}
		}
		// One image per power type, ten in all.
		assertEquals(10, icons);
		phone.ok();
		assertSame(phone.midlet.canvas, phone.midlet.display.getCurrent());
	}

	@Test
	public void aboutThenOkReturns() throws Exception {
		Phone phone = new Phone().toMenu();
		phone.action(Canvas.DOWN);
		phone.action(Canvas.DOWN);
		phone.action(Canvas.FIRE);
		assertEquals("ABOUT US", phone.midlet.display.getCurrent().getTitle());
		phone.ok();
		assertSame(phone.midlet.canvas, phone.midlet.display.getCurrent());
		assertEquals(2, phone.midlet.canvas.screen);
	}

	@Test
	public void soundTogglesOffAndOn() throws Exception {
		Phone phone = new Phone().toMenu();
		phone.action(Canvas.UP);
		phone.action(Canvas.FIRE);
		assertFalse(phone.midlet.canvas.soundOn);
		Image off = Image.createImage(240, 320);
		phone.midlet.canvas.paint(off.getGraphics());
		phone.action(Canvas.FIRE);
		assertTrue(phone.midlet.canvas.soundOn);
		Image on = Image.createImage(240, 320);
		phone.midlet.canvas.paint(on.getGraphics());
		int[] offRow = new int[1];
		int[] onRow = new int[1];
		// The same pixel of the Sound row, row 3, must differ between off and on.
		off.getRGB(offRow, 0, 1, 120, 168 + 3 * 29 + 10, 1, 1);
		on.getRGB(onRow, 0, 1, 120, 168 + 3 * 29 + 10, 1, 1);
		assertTrue(offRow[0] != onRow[0]);
	}

	@Test
	public void rightSoftKeyOnMenuExits() throws Exception {
		Phone phone = new Phone().toMenu();
		phone.key(-7);
		// After exiting, the world is gone and the emulator no longer runs this MIDlet.
		assertNull(phone.midlet.world);
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
