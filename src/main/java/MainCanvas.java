/*
 * Full-screen canvas that shows a splash, a title screen, the main menu and the level grid, chosen
 * by the screen field. A private repaint thread, started by showNotify, repaints about every 300
 * ms while the canvas is shown and blocks in wait() while hidden until showNotify wakes it.
 * Screens 0 and 1 advance by themselves through advanceFrame. Screen 2 draws four menu items, and
 * screen 3 draws 25 level cells with locks. Keys and taps move the menu or level selection, and
 * choosing play starts the game threads once, shows the world and resets it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable, CommandListener {
	private CrazyBall midlet;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Screen to paint: 0 splash, 1 title with music, 2 menu, 3 level grid; any other value paints
	 * nothing.
	 */
	int screen = 0;
	private int frameTick = 0;
	/**
	 * Vertical shift of a menu item's image below its marker.
	 */
	private int itemOffset = 0;
	/**
	 * Running cell position used while painting the grid; paint resets it to 14,80 on every pass.
	 */
	private int levelY;
	private int levelX;
	private Image aboutImage;
	private Image aboutSelImage;
	private Image infoImage;
	private Image infoSelImage;
	private Image playImage;
	private Image playSelImage;
	Image soundOnImage;
	private Image soundOnSelImage;
	private Image soundOffImage;
	private Image soundOffSelImage;
	private Image selectedMarker;
	private Image unselectedMarker;
	/**
	 * Slots 0 play, 1 info, 2 about, 3 sound on, 4 sound off; only the first four are menu rows,
	 * and slot 4 stands in for slot 3 when sound is on.
	 */
	private Image menuImages[] = new Image[5];
	private Image menuSelImages[] = new Image[5];
	private int menuTop;
	private int itemSpacing;
	private Image levelSelected;
	private Image levelSelection;
	private Image levelUnselected;
	private Image lockImage;
	private Image levelImages[] = new Image[25];
	/**
	 * The repaint thread; run keeps looping only while this still holds the running thread.
	 */
	private Thread loopThread;
	private boolean visible;
	boolean soundOn;
	/**
	 * Toggled on each paint of the selected level cell so its highlight shows on every other
	 * paint.
	 */
	private boolean blinkFlag;
	/**
	 * Index 0 to 24 into the 5 by 5 level grid, read row by row.
	 */
	int selectedLevel = 0;
	private Form infoForm;
	private Command okCommand;
	/**
	 * Highlighted menu row, 0 to 3.
	 */
	private int menuIndex;

	public MainCanvas(CrazyBall midlet) {
		soundOn = true;
		selectedLevel = 0;
		infoForm = new Form("Info");
		okCommand = new Command("OK", Command.OK, 0);
		menuIndex = 0;
		this.midlet = midlet;
		setFullScreenMode(true);
		loadImages();
		// Layout uses a fixed 240 by 320 area and fixed offsets; none of it is taken from the
		// canvas size.
		screenWidth = 240;
		screenHeight = 320;
		menuTop = 168;
		itemSpacing = 5;
		itemOffset = 2;
		levelX = 14;
		levelY = 80;
	}

	private void loadImages() {
		// One failed load ends the block, so every image after it stays null and later drawing of
		// it fails.
		try {
			levelSelected = Image.createImage("/level/level_selected.png");
			levelSelection = Image.createImage("/level/level_selection.png");
			levelUnselected = Image.createImage("/level/level_unselected.png");
			lockImage = Image.createImage("/lock.png");
			for (int i = 0; i < 25; i++) {
				levelImages[i] = Image.createImage("/level/" + (i + 1) + ".png");
			}
			aboutImage = Image.createImage("/about.png");
			menuImages[2] = aboutImage;
			aboutSelImage = Image.createImage("/about_s.png");
			menuSelImages[2] = aboutSelImage;
			infoImage = Image.createImage("/info.png");
			menuImages[1] = infoImage;
			infoSelImage = Image.createImage("/info_s.png");
			menuSelImages[1] = infoSelImage;
			playImage = Image.createImage("/play.png");
			menuImages[0] = playImage;
			playSelImage = Image.createImage("/play_s.png");
			menuSelImages[0] = playSelImage;
			soundOnImage = Image.createImage("/sound_on.png");
			menuImages[3] = soundOnImage;
			soundOnSelImage = Image.createImage("/sound_on_s.png");
			menuSelImages[3] = soundOnSelImage;
			soundOffImage = Image.createImage("/sound_off.png");
			menuImages[4] = soundOffImage;
			soundOffSelImage = Image.createImage("/sound_off_s.png");
			menuSelImages[4] = soundOffSelImage;
			selectedMarker = Image.createImage("/selected.png");
			unselectedMarker = Image.createImage("/unselected.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showNotify() {
		visible = true;
		// The thread is created only on the first show; later shows reuse it and just wake it with
		// a notify.
		if (loopThread == null) {
			loopThread = new Thread(this);
			loopThread.start();
		}
		// Wakes the repaint thread if it is blocked in waitOrNotify(0) after a hide.
		waitOrNotify(-1);
	}

	public final void hideNotify() {
		visible = false;
	}

	private void advanceFrame() {
		// Five paints only count up and the sixth moves to the next screen, so screens 0 and 1
		// each last six paints.
		if (frameTick <= 4) {
			frameTick++;
		} else {
			screen++;
			frameTick = 0;
		}
	}

	public final void run() {
		// Stops as soon as loopThread no longer refers to this thread.
		for (Thread currentThread = Thread.currentThread(); loopThread == currentThread;)
			if (visible) {
				// The timed wait paces repaints to at most about one per 300 ms.
				waitOrNotify(300);
				repaint();
			} else {
				// Blocks until showNotify notifies, so a hidden canvas does not repaint.
				waitOrNotify(0);
			}
	}

	/**
	 * 0 waits until notified unless showNotify has already come, -1 notifies, and any other value
	 * waits that many milliseconds. Interruptions are ignored.
	 */
	private void waitOrNotify(int waitTime) {
		try {
			synchronized (this) {
				if (waitTime == 0) {
					// Checked under the monitor, so a showNotify that set visible before this
					// point stops the thread from blocking.
					if (!visible) {
						this.wait();
					}
				} else if (waitTime == -1) {
					this.notify();
				} else {
					this.wait(waitTime);
				}
			}
		} catch (Exception exception) {
		}
	}

	public final void paint(Graphics g) {
		switch (screen) {
			case 0:
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				try {
					// The logo is loaded again on every paint; a missing image leaves only the
					// black fill.
					g.drawImage(Image.createImage("/logo.jpg"), 0, 0, 0);
				} catch (Exception exception) {
				}
				advanceFrame();
				return;

			case 1:
				try {
					g.drawImage(Image.createImage("/front.jpg"), 0, 0, 0);
				} catch (Exception exception) {
				}
				// Called on every paint of this screen; playSound leaves the track alone once it
				// is playing.
				midlet.playSound(1);
				advanceFrame();
				return;

			case 2:
				try {
					g.drawImage(Image.createImage("/back.jpg"), 0, 0, 0);
				} catch (Exception exception) {
				}
				// Rows sit at menuTop plus i times (marker height + itemSpacing); with a 30-pixel
				// marker, row 2 is at 168 + 2 * 35 = 238 and its image at 240.
				for (int i = 0; i < menuImages.length - 1; i++) {
					if (menuIndex == i) {
						g.drawImage(selectedMarker, (screenWidth - selectedMarker.getWidth()) / 2, menuTop + i * (selectedMarker.getHeight() + itemSpacing), 0);
						// Row 3 is the sound item: with sound on it draws slot 4, otherwise slot
						// 3.
						if (i == 3) {
							if (soundOn) {
								g.drawImage(menuSelImages[i + 1], (screenWidth - menuSelImages[i + 1].getWidth()) / 2,
										menuTop + i * (selectedMarker.getHeight() + itemSpacing) + itemOffset, 0);
							} else {
								g.drawImage(menuSelImages[i], (screenWidth - menuSelImages[i].getWidth()) / 2, menuTop + i * (selectedMarker.getHeight() + itemSpacing) + itemOffset, 0);
							}
						} else {
							g.drawImage(menuSelImages[i], (screenWidth - menuSelImages[i].getWidth()) / 2, menuTop + i * (selectedMarker.getHeight() + itemSpacing) + itemOffset, 0);
						}
					} else {
						// The unselected marker and images are centred using the widths of the
						// selected marker and images.
						g.drawImage(unselectedMarker, (screenWidth - selectedMarker.getWidth()) / 2, menuTop + i * (selectedMarker.getHeight() + itemSpacing), 0);
						if (i == 3) {
							if (soundOn) {
								g.drawImage(menuImages[i + 1], (screenWidth - menuSelImages[i + 1].getWidth()) / 2,
										menuTop + i * (selectedMarker.getHeight() + itemSpacing) + itemOffset, 0);
							} else {
								g.drawImage(menuImages[i], (screenWidth - menuSelImages[i].getWidth()) / 2, menuTop + i * (selectedMarker.getHeight() + itemSpacing) + itemOffset, 0);
							}
						} else {
							g.drawImage(menuImages[i], (screenWidth - menuSelImages[i].getWidth()) / 2, menuTop + i * (selectedMarker.getHeight() + itemSpacing) + itemOffset, 0);
						}
					}
				}

				return;

			case 3: 
                try {
                    g.drawImage(Image.createImage("/level_selection.jpg"), 0, 0, 0);
                } catch(Exception e) {}
                levelX=14;
                levelY=80;
                int cellInRow = 1;
                // Updated before reading unlockedCount so the grid shows the latest unlocks.
                GameWorld.refreshUnlocks();
                // Cells below this index are drawn open; with unlockedCount 2, cells 0, 1 and 2
                // are open and 3 onwards locked.
                int firstLocked = GameWorld.unlockedCount + 1;
	                for(int i=0;i<25;i++){
	                    if(i<firstLocked)
	                        g.drawImage( levelSelected,levelX,levelY,0);
	                    else
	                        g.drawImage( levelUnselected,levelX,levelY,0);
	
	                    // The level number image is drawn over the background chosen just above.
	                    g.drawImage(levelImages[i],levelX,levelY,0);
	
	                    if(selectedLevel==i){
	                        if(blinkFlag) {
	                            g.drawImage( levelSelection,levelX,levelY,0);
	                            blinkFlag=false;
	                        } else blinkFlag=true;
	                    }
	                    // Locked cells get the lock icon in their bottom-right corner.
	                    if(i >= firstLocked)
	                        g.drawImage(lockImage,
	                                  (levelX+levelUnselected.getWidth())-lockImage.getWidth() ,
	                                  (levelY+levelUnselected.getHeight())-lockImage.getHeight(),
	                                  0);
	                    // Columns step by cell width plus 2; with 40-pixel cells they start at 14,
	                    // 56, 98, 140 and 182. After the fifth, x resets and y drops one cell
	                    // height, with no gap between rows.
	                    levelX +=  levelUnselected.getWidth() + 2;
	                    if(cellInRow == 5) {
	                        levelX =14;
	                        levelY += levelUnselected.getHeight() ;
	                        cellInRow =1;
	                    } else cellInRow++;
	                }

                return;
            default:
                break;
        }
	}

	protected final void keyPressed(int code) {
		switch (screen) {
			case 0:
				// The splash and title screens ignore keys and advance only on their own.
				return;

			case 1:
				return;

			case 2:
				// Raw code -7 ends the application from the menu.
				if (code == -7) {
					midlet.destroyApp(true);
					midlet.notifyDestroyed();
					return;
				}
				// Raw code -6 is handled the same as the FIRE game action.
				if (code == -6 || getGameAction(code) == FIRE) {
					if (menuIndex == 0) // play
					{
						// Switching to the level grid means this canvas shows the grid when it is
						// displayed again.
						screen = 3;
						midlet.world.inGame = true;
						// Threads are created and started only on the first play; started keeps
						// later plays from starting a second pair, and they only switch the
						// display.
						if (!midlet.started) {
							midlet.loopThread = new GameLoop(midlet.world);
							midlet.world.display.setCurrent(midlet.world);
							midlet.world.repaint();
							if (!midlet.loopThread.running) {
								midlet.loopThread.running = true;
								midlet.loopThread.start();
							}
							midlet.updaterThread = new ObjectUpdater(midlet.world);
							if (!midlet.updaterThread.running) {
								midlet.updaterThread.running = true;
								midlet.updaterThread.start();
							}
							midlet.started = true;
						} else {
							midlet.display.setCurrent(midlet.world);
						}
						// Runs on every play, the first included, after the display has switched
						// to the world.
						midlet.world.reset();
						repaint();
					} else if (menuIndex == 1)// info
					{
						// Clearing first keeps repeated opens from piling up text, since the same
						// form serves info and about.
						infoForm.deleteAll();
						infoForm.setTitle("INFO");
						infoForm.append("Try your skills, control the crazy ball and challenge yourself to unlock 25 levels! Smash a wall of bricks by deflecting a bouncing ball with a paddle. When all the bricks have been destroyed, play advances to a new level. \n\nKeys: \nFIRE - To throw ball and start the game.\nLEFT - To move slider left side.\nRIGHT - To move slider right side.");
						try {
							// If an icon fails to load, the items after it are skipped, but the
							// form is still shown.
							infoForm.append("\n\nPowers:\n");
							infoForm.append(Image.createImage("/icons/powup0.png"));
							infoForm.append("Extra 2 balls for your help.");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup1.png"));
							infoForm.append("Increases the Balls speed.");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup2.png"));
							infoForm.append("Decreases the Balls speed.");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup3.png"));
							infoForm.append("Makes paddle wider");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup4.png"));
							infoForm.append("Makes paddle shorter");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup5.png"));
							infoForm.append("Increases the life by 1");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup6.png"));
							infoForm.append("Provides magnet effect to the slider");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup7.png"));
							infoForm.append("Fire Ball! Destroys everything.");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup8.png"));
							infoForm.append("Be careful! It destroys the slider and life will be lost");
							infoForm.append("\n");
							infoForm.append(Image.createImage("/icons/powup9.png"));
							infoForm.append("To Fire bullets");

						} catch (Exception e) {
						}
						// The OK command goes back to this canvas through commandAction.
						infoForm.addCommand(okCommand);
						infoForm.setCommandListener(this);
						midlet.display.setCurrent(infoForm);
					} else if (menuIndex == 2) //about
					{
						// Same form as info, refilled with fixed about text.
						infoForm.deleteAll();
						infoForm.setTitle("ABOUT US");
						infoForm.append("Developer Name : Sample Studio Pvt. Ltd.\n\nApplication Name : Crazy Ball\n\nApp Version : V1.0\n\nSample Studio is a leading mobile entertainment company focused on the 100 million+ mobile subscriber base in India. We develop a range of branded and original mobile content that is highly relevant to the culturally diverse consumer base in the country.\n\nWe combine technology with a compelling experience to create innovate applications in the mobile environment. Sample Studio also provides complete solutions for the development, deployment, targeting and tracking of promotional campaigns on emerging mobile platforms.Our wireless solutions integrate content of media companies, marketing messages and the consumer reach of wireless carriers. For more details please visit us at http://www.samplestudio.example. .");
						infoForm.addCommand(okCommand);
						infoForm.setCommandListener(this);
						midlet.display.setCurrent(infoForm);
					} else if (menuIndex == 3) //sound
					{
						// Turning sound off stops every player at once; turning it on starts
						// nothing until the next playSound call.
						if (soundOn) {
							soundOn = false;
							midlet.stopAllSounds();
						} else {
							soundOn = true;
						}
					}
				} else if (getGameAction(code) == UP) {
					// UP and DOWN wrap around the four rows, so UP from 0 goes to 3 and DOWN from
					// 3 goes to 0.
					if (menuIndex > 0) {
						menuIndex--;
					} else {
						menuIndex = 3;
					}
				} else if (getGameAction(code) == DOWN) {
					if (menuIndex < 3) {
						menuIndex++;
					} else {
						menuIndex = 0;
					}
				}
				repaint();
				return;

			case 3:
				// -7 goes back to the menu; the game world is left as it is.
				if(code == -7) {
	                screen=2;
	                System.out.println("For back screen" );
	            } else if (code == -6 || getGameAction(code) == FIRE) {

	            } else if(getGameAction(code)== RIGHT) {
	                // LEFT and RIGHT wrap across the whole grid, so RIGHT from 24 goes to 0 and
	                // LEFT from 0 goes to 24.
	                if(selectedLevel < 24) {
	                    selectedLevel += 1;
	                } else {
	                	 selectedLevel = 0;
	                }
	            } else if(getGameAction(code)== LEFT) {
	                if(selectedLevel > 0) {
	                    selectedLevel -= 1;
	                } else {
	                	selectedLevel = 24;
	                }
	            } else if(getGameAction(code)== DOWN) {
	                // DOWN and UP move by a row of five and never wrap; from 22, DOWN leaves the
	                // selection at 22.
	                if(selectedLevel < 20) {
	                    selectedLevel += 5;
	                }
	            } else if(getGameAction(code)== UP) {
	                if(selectedLevel >= 5) {
	                    selectedLevel -= 5;
	                }
	            }
	            // Repaints on every key, including unhandled ones and FIRE, which does nothing
	            // here.
	            repaint();
	           break;
	       default:
	            break;
	    }

	}

	protected final void keyReleased(int code) {
	}

	protected final void keyRepeated(int code) {
	}

	protected final void pointerDragged(int x, int y) {
	}

	public final void pointerPressed(int x, int y) {
		switch (screen) {
			case 0:
				return;

			case 1:
				return;

			case 2:
				
					// A tap in the bottom-left corner, within the sound image width and its height
					// plus 5 of the bottom edge, acts as -6 on the highlighted row; one in the
					// bottom-right corner acts as -7.
					if (x >= 0 && x <= soundOnImage.getWidth() && y >= screenHeight - soundOnImage.getHeight() - 5) {
						keyPressed(-6);
					} else if (x >= screenWidth - soundOnImage.getWidth() && y >= screenHeight - soundOnImage.getHeight() - 5) {
						keyPressed(-7);
					}
					// The hit test goes on after a corner tap. A tap inside a row's box makes that
					// row current and fires it at once.
					for (int i = 0; i < menuImages.length - 1; i++) {
						int menuX = (screenWidth - menuSelImages[i + 1].getWidth()) / 2;
						int menuY = menuTop + i * (selectedMarker.getHeight() + itemSpacing) + itemOffset;
						if (x >= menuX && x <= menuX + menuSelImages[i + 1].getWidth() && y >= menuY && y <= menuY + menuImages[i].getHeight()) {
							menuIndex = i;
							keyPressed(-6);
							return;
						}
					}
				
				break;

			case 3:
				// Corner taps on the level grid go only to the world's key handler.
				if (x >= 0 && x <= soundOnImage.getWidth() && y >= screenHeight - soundOnImage.getHeight() - 5) {
					midlet.world.keyPressed(-6);
					return;
				} else if (x >= screenWidth - soundOnImage.getWidth() && y >= screenHeight - soundOnImage.getHeight() - 5) {
					midlet.world.keyPressed(-7);
					return;
				}

	            int tappedCol = -1;
	            int tappedRow = -1;
	            for(int col =0; col < 5; col++) {
	                // Picks the first column whose right edge reaches x; cells step by width+2.
	                // With cell width 40, x = 60 gives column 1. A tap left of 14 or beyond every
	                // column, or above or below every row, picks no level.
	                if(x >= 14 && x <= 14 + col*(levelUnselected.getWidth()+2) + levelUnselected.getWidth()) {
	                    tappedCol = col;
	                    break;
	                }
	            }
	            for(int row =0; row <5; row++) {
	                // Picks the first row whose bottom edge reaches y; with 40-pixel cells, y =
	                // 130 fails row 0 (bottom 120) and gives row 1 (bottom 160).
	                if(y >= 80 && y <= 80 + ((row+1)*levelUnselected.getHeight())) {
	                    tappedRow = row;
	                    break;
	                }
	            }
	            if (tappedCol < 0 || tappedRow < 0) {
	                break;
	            }
	            // Cells are numbered row by row, so column 1 of row 1 gives 1 + 5 = 6.
	            selectedLevel = tappedCol + (tappedRow * 5);
	            System.out.println("row : " + tappedRow + " col: " + tappedCol + " currentLevelIndex: " + selectedLevel);
	            // The tap selects the level here, and the world's key handler then acts on it as
	            // -6.
	            midlet.world.keyPressed( -6);
	            repaint();
	            break;
	        default:
	            break;
	    }
	}

	protected final void pointerReleased(int x, int y) {
		
	}

	/**
	 * Only OK is handled; returning to the canvas keeps its screen, so the menu shows again.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			midlet.display.setCurrent(midlet.canvas);
		}
	}
}
