import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class CrazyBall extends MIDlet {
	Display display;
	MainCanvas canvas;
	GameWorld world;
	GameLoop loopThread;
	ObjectUpdater updaterThread;
	private String[] soundFiles;
	private Player[] players;
	boolean started;

	/**
	 * Sets the pause flags on the world and records when the pause began. pausedAt is taken here,
	 * at the moment of pausing.
	 */
	public final void pauseApp() {
		world.paused = true;
		world.resumePending = true;
		world.pausedAt = System.currentTimeMillis();
	}

	/**
	 * Stops the game threads, closes the players and drops the references to the threads and
	 * world so they can be collected.
	 */
	public final void destroyApp(boolean forced) {
		if (started) {
			loopThread.running = false;
			updaterThread.running = false;
		}
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].close();
			}
		}
		loopThread = null;
		updaterThread = null;
		world = null;
		System.gc();
	}

	/**
	 * soundId is 1-based and indexes soundFiles, so 1 plays front.mid. Any id outside 1..7, or a
	 * null player, throws and is only printed.
	 */
	public final void playSound(int soundId) {
		try {
			if (canvas.soundOn) {
				for (int i = 0; i < players.length; i++) {
					// Stops every other player first so that only one track sounds at a time.
					if (soundId - 1 != i && players[i] != null) {
						players[i].deallocate();
						players[i].stop();
					}
				}
				// A player that is already running is left alone, so
				// repeated calls do not restart a looping track.
				if (players[soundId - 1].getState() != Player.STARTED) {
					players[soundId - 1].close();
					players[soundId - 1] = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/" + soundFiles[soundId - 1])),
							"audio/midi");
					// Only id 2 (bg1.mid) loops forever. All other sounds play once.
					if (soundId == 2) {
						players[soundId - 1].setLoopCount(-1);
					}
					players[soundId - 1].start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	final void stopAllSounds() {
		try {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].deallocate();
					players[i].stop();
				}
			}
		} catch (Exception ex) {
		}
	}

	public final void startApp() {
		// Run again on a resume, it goes on with the world and screen that were paused; the world
		// shows that it is paused.
		if (world != null) {
			world.repaint();
			return;
		}
		// The order of this array defines the 1-based sound ids used by playSound.
		soundFiles = new String[]{"front.mid", "bg1.mid", "bg1.mid", "level_complete.mid", "life_loose.mid", "shoot.mid", "win.mid"};
		players = new Player[soundFiles.length];
		display = Display.getDisplay(this);
		world = new GameWorld(this);
		canvas = new MainCanvas(this);
		display.setCurrent(canvas);
		// If one player fails to be created, the loop stops and every later slot stays null.
		try {
			for (int i = 0; i < players.length; i++) {
				players[i] = Manager.createPlayer(new DataInputStream(this.getClass().getResourceAsStream("/sound/" + soundFiles[i])), "audio/midi");
			}
		} catch (Exception exception) {
		}
	}
}
