/*
 * Runs a MIDP card betting game on one full-screen GameCanvas. Timed splash screens lead to a menu
 * and a player picture choice. Each round then deals a target card, and both sides pay a stake
 * chosen with a coin. keyPressed handles menu moves, the bet choice and the FIRE-key draw with
 * blocking animations, while the run loop redraws the board on a 20 ms pace and makes the other
 * draw. The two alternate through roundOpen and betPlaced until a drawn card's frame equals the
 * target frame. The shared screen id decides what paint and the loop do, and points are written to
 * a record store on hide or exit and read back by Continue.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A full-screen canvas that runs the whole game: the splash sequence, the menu, player selection
 * and the betting rounds. paint draws the menu-style screens. The board is drawn by run and
 * keyPressed through getGraphics and flushGraphics, and paint shows it from the off-screen buffer,
 * so the screen id decides who draws.
 */
public final class CardGameCanvas extends GameCanvas implements Runnable {
	// screen ids; the menu entries 1..6 are used directly as screen ids
	private static final int PLAYING = 1;
	private static final int NEWGAME = 2;
	private static final int CONTROLOFF = 3;
	private static final int HELPMENU = 4;
	private static final int ABOUTMENU = 5;
	private static final int EXITAPP = 6;
	private static final int SPLASH = 7;
	private static final int EMPTYSCREEN = 8;
	private static final int GAMEMENU = 9;
	private static final int GAMEOVER = 11;
	private static final int STAGECOMPLETED = 12;
	private static final int YOUWON = 13;
	private static final int STARTAPP = 14;
	private static final int LOGOMID = 15;
	private static final int INPLAY = 17;
	private static final int SELPLAYER = 18;

	/**
	 * Used only to end the application from the EXITAPP screen.
	 */
	private EMidlet midlet;
	private PointStore store;
	private Thread thread = null;
	private static int screen; // screen id
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_LARGE);
	private int selectedPlayer = 0;
	private Image logoImage = null;
	private Image menuBackground = null;
	private Image blankImage = null;
	private Image heartImage;
	private Image spadeImage;
	private Image diamondImage;
	private Image cleverImage;
	private Image backCardImage;
	private Image gunImage;
	private Image youWonImage;
	private Image playerWonImage;
	private Image playerImage;
	private Image compImage;
	private Image volumeOffImage;
	private Image volumeOnImage;
	private Image bulletImage;
	private Image startImage;
	private Image coinImage;
	private Image arrowLeftImage;
	private Image arrowRightImage;
	private Image placeBetImage;
	private Image gameOverImage;
	// sprites
	private Sprite tempCard;
	private Sprite dealtCard;
	private Sprite drawnCard;
	private Sprite flipCard;
	private Sprite coinSprite;
	private Sprite coinSlide;
	private Sprite dealerBack;
	private Sprite gunSprite;
	private Sprite playerBack;
	private Sprite playerSprite;

	private String[] menuItems = { "Continue", "New Game", "Sound On", "Help",
			"About", "Exit" };
	/**
	 * Y of menuItems[0], a quarter of the canvas height; entry i is drawn menuSpacing*i below it.
	 */
	private int menuTop;
	private int menuSpacing = 30;
	/**
	 * Highlighted entry counted from 1, so entry k is menuItems[k-1] and is also the screen id
	 * chosen on FIRE; 1 (Continue) can only be reached when a save exists or the board is paused.
	 */
	private int menuIndex = 1;
	// height and width of the canvas.
	private int screenWidth;
	private int screenHeight;

	/**
	 * While true, run does no splash timing and no board drawing; it is set by # on the board, by
	 * hiding, and during the pause that shows a round's result.
	 */
	private boolean paused;
	/** True when the canvas was hidden while a board paused with # waited behind the menu. */
	private boolean pausedBeforeHide;
	private boolean running;
	private boolean soundOn;
	/**
	 * With betPlaced true, true lets run make the next draw and false lets FIRE make it; each draw
	 * flips it.
	 */
	private boolean roundOpen;
	/**
	 * False until the second FIRE deals the target card and takes the stakes; startRound clears
	 * it.
	 */
	private boolean betPlaced;

	/**
	 * True while the board shows only the start image; the first FIRE clears it and reveals the
	 * coin.
	 */
	private boolean introShown;
	/**
	 * Range 0..5; times 20 gives the VolumeControl level 0..100, and times 5 gives the pixel width
	 * of the filled volume bar.
	 */
	private int volumeLevel = 5;
	/**
	 * 1 after LEFT or RIGHT changed the volume on the sound entry, so the next FIRE only closes
	 * the entry instead of turning sound off.
	 */
	private int volumeChanged;
	private int randomIndex;
	/**
	 * Frame of the dealt card; a later draw matches when its frame equals this, whatever its suit
	 * image. -1 matches no frame before the first deal.
	 */
	private int targetFrame = -1;
	private int playerPoints = 200;
	private int computerPoints = 200;
	/**
	 * Stake taken from both sides when the target card is dealt: 10, 20 or 50.
	 */
	private int betAmount;

	/**
	 * Strings from the record store: player points, computer points, selected player. Non-empty
	 * means a saved game and enables the Continue entry.
	 */
	private Vector savedRecords;

	private Player shotPlayer;
	private Player winPlayer;
	private Player losePlayer;
	private VolumeControl shotVolume;
	private VolumeControl winVolume;
	private VolumeControl loseVolume;
	private Random random;
	/**
	 * 40 card sprites, 10 frames from each of four suit images; each draw removes one, so a card
	 * comes up at most once per round.
	 */
	private Vector cardDeck;

	// constructor for creating the datastore and initializing
	// all objects...

	public CardGameCanvas(EMidlet midlet) {
		// false keeps key events flowing to keyPressed.
		super(false);
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		// set the local reference
		this.midlet = midlet;
		savedRecords = new Vector();
		paused = false;

		random = new Random();
		setFullScreenMode(true);
		store = new PointStore();

		screenWidth = getWidth();
		screenHeight = getHeight();
		menuTop = getHeight() / 4;

		screen = STARTAPP;

		running = true;

		// One try covers all images, so a failed load leaves that image and every later one null.
		try {
			logoImage = Image.createImage("/logo2.png");
			menuBackground = Image.createImage("/menu2.png");
			playerImage = Image.createImage("/player.png");
			compImage = Image.createImage("/comp.png");
			backCardImage = Image.createImage("/backcard.png");

			youWonImage = Image.createImage("/uwon.png");
			playerWonImage = Image.createImage("/pwon.png");

			bulletImage = Image.createImage("/bullet.png");
			gunImage = Image.createImage("/gun.png");

			heartImage = Image.createImage("/heart.png");
			spadeImage = Image.createImage("/spade.png");
			cleverImage = Image.createImage("/clever.png");
			diamondImage = Image.createImage("/diamond.png");
			startImage = Image.createImage("/start.png");
			coinImage = Image.createImage("/coin.png");

			volumeOffImage = Image.createImage("/vol0.png");
			volumeOnImage = Image.createImage("/vol1.png");
			arrowLeftImage = Image.createImage("/arrleft.png");
			arrowRightImage = Image.createImage("/arrright.png");
			placeBetImage = Image.createImage("/placebet.png");
			gameOverImage = Image.createImage("/gameover.png");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// startRound replaces savedRecords with an empty vector, so it must run before the store
		// is read or the saved game would be dropped.
		startRound();

		// Records left by hideNotify or EXITAPP are loaded here and make Continue available on the
		// menu.
		store.openStore("mankatha");
		savedRecords = store.readRecords();
		store.closeStore();

		soundOn = true;

		volumeChanged = 0;

		try {
			InputStream shotStream = getClass().getResourceAsStream(
					"/sound/gunshots.wav");
			InputStream winStream = getClass().getResourceAsStream(
					"/sound/youWin.mid");
			InputStream loseStream = getClass().getResourceAsStream(
					"/sound/youLose.mid");
			InputStream backgroundStream = getClass().getResourceAsStream(
					"/sound/bg.mid");

			// Each player is realized once here and reused for every play.
			shotPlayer = Manager.createPlayer(shotStream, "audio/x-wav");
			shotPlayer.realize();

			winPlayer = Manager.createPlayer(winStream, "audio/midi");
			winPlayer.realize();

			losePlayer = Manager.createPlayer(loseStream, "audio/midi");
			losePlayer.realize();

			shotVolume = (VolumeControl) shotPlayer
					.getControl("VolumeControl");
			winVolume = (VolumeControl) winPlayer.getControl("VolumeControl");
			loseVolume = (VolumeControl) losePlayer
					.getControl("VolumeControl");

			// volumeLevel 5 gives 100, the top of the VolumeControl range.
			shotVolume.setLevel(volumeLevel * 20);
			winVolume.setLevel(volumeLevel * 20);
			loseVolume.setLevel(volumeLevel * 20);
		} catch (Exception e) {
			System.out.println("" + e);
		}
	}

	// used for starting a new game
	private void startRound() {
		// Resets the round state and rebuilds every sprite and the full deck; it also clears
		// paused, which ends the result pause set when a draw matched.
		try {
			// vector used for storing the cards...
			cardDeck = new Vector();
			savedRecords = new Vector();

			// once a bet is placed, true means the computer draws next
			roundOpen = true;

			// The board opens on the start image; the coin choice begins after the first FIRE.
			introShown = true;
			betPlaced = false;
			betAmount = 10;

			buildSprites();

			// savedRecords was just replaced above, so this test holds and the highlight goes to
			// entry 2, New Game.
			if (savedRecords.size() <= 0 || paused == false) {
				menuIndex = 2;
			}

			paused = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// making the sprites and adding the cards to the deck...
	private void buildSprites() {
		// Creates fresh sprites, so anything nulled by clearSprites is rebuilt here before run or
		// keyPressed paints it.
		try {
			playerSprite = new Sprite(playerImage, 40, 40);
			playerSprite.setPosition(
					(getWidth() - playerSprite.getWidth()) / 2,
					(getHeight() - playerSprite.getHeight()) / 2 - 20);

			// coinSprite's frame is the chosen bet (0, 1, 2 for 10, 20, 50) and it stays hidden
			// until the first FIRE; coinSlide is the incoming coin used only by the change
			// animation.
			coinSprite = new Sprite(coinImage, 40, 40);
			coinSprite
					.setPosition(
							(getWidth() - coinSprite.getWidth()) / 2,
							(getHeight() - coinSprite.getHeight()) / 2 + 5);

			coinSprite.setVisible(false);
			coinSlide = new Sprite(coinImage, 40, 40);
			coinSlide
					.setPosition(
							(getWidth() - coinSprite.getWidth()) / 2,
							(getHeight() - coinSprite.getHeight()) / 2 + 5);
			coinSlide.setVisible(false);

			gunSprite = new Sprite(bulletImage);
			gunSprite
					.setPosition(getWidth() - 30, getHeight()
							- gunImage.getHeight() - 10);
			gunSprite.setVisible(false);

			dealerBack = new Sprite(backCardImage, 70, 125);
			playerBack = new Sprite(backCardImage, 70, 125);
			playerBack.setPosition((getWidth() - playerBack.getWidth()) / 2,
					getHeight() - playerBack.getHeight());
			dealerBack.setPosition((getWidth() - dealerBack.getWidth()) / 2,
					getHeight() - dealerBack.getHeight());

			// Frame i of each suit strip is the card's rank position; matching compares only
			// frames, so each frame value appears four times in the full deck.
			for (int i = 0; i < 10; i++) {
				tempCard = new Sprite(heartImage, 70, 105);
				tempCard.setFrame(i);
				tempCard.setPosition(
						(getWidth() - tempCard.getWidth()) / 2, 0);
				cardDeck.addElement(tempCard);
			}

			for (int i = 0; i < 10; i++) {
				tempCard = new Sprite(spadeImage, 70, 105);
				tempCard.setFrame(i);
				tempCard.setPosition(
						(getWidth() - heartImage.getHeight()) / 2, 0);
				cardDeck.addElement(tempCard);
			}

			for (int i = 0; i < 10; i++) {
				tempCard = new Sprite(cleverImage, 70, 105);
				tempCard.setFrame(i);
				tempCard.setPosition(
						(getWidth() - heartImage.getHeight()) / 2, 0);
				cardDeck.addElement(tempCard);
			}

			for (int i = 0; i < 10; i++) {
				tempCard = new Sprite(diamondImage, 70, 105);
				tempCard.setFrame(i);
				tempCard.setPosition(
						(getWidth() - heartImage.getHeight()) / 2, 0);
				cardDeck.addElement(tempCard);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * PLAYING, NEWGAME and EXITAPP do their work as a side effect of being painted, then change
	 * screen. INPLAY shows the off-screen buffer.
	 */
	public final void paint(Graphics g) {
		switch (screen) {
		case SELPLAYER: {
			try {
				System.out.println("select player");
				g.drawImage(Image.createImage("/selectPlayer.png"),
						getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER
								| Graphics.VCENTER);

				g.setFont(font);
				g.setColor(0, 255, 0);
				playerSprite.paint(g);
				dealerBack.paint(g);
				g.drawImage(startImage, (getWidth() - startImage.getWidth())
						/ 2, getHeight() - startImage.getHeight(),
						Graphics.LEFT | Graphics.TOP);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case STARTAPP: {
			System.out.println("draw logo2");
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(logoImage, getWidth() >> 1, getHeight() >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			break;
		}

		case PLAYING: {

			try {
				// Continue uses up the stored save: the store is deleted and the values already
				// held in savedRecords are applied below.
				PointStore.deleteStore("mankatha");
				store.closeStore();

				screen = INPLAY;
				// paused here means the board was left with #, or was hidden with that pause
				// restored by showNotify; the board comes back as it was in the buffer, without a
				// new round.
				if (paused == true) {
					paused = false;
					repaint();
					// resume the game
					flushGraphics();
				} else {
					// only if data is available in the datastore
					if (savedRecords.size() <= 0) {

						clearSprites();
						// start a new game
						startRound();
						computerPoints = 200;
						playerPoints = 200;

					} else {
						// Indices 0, 1 and 2 follow the write order in hideNotify and EXITAPP, and
						// a pending stake was already added back by the writer.
						playerPoints = Integer.parseInt(savedRecords.elementAt(0)
								.toString());
						computerPoints = Integer.parseInt(savedRecords
								.elementAt(1).toString());
						selectedPlayer = Integer.parseInt(savedRecords
								.elementAt(2).toString());
						System.out.println("the rms playpoings size is "
								+ selectedPlayer);
						// The store was deleted above, so the saved game is used up.
						savedRecords.removeAllElements();

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
		
		case NEWGAME: {
			// New Game removes any save, gives both sides 200 points and rebuilds the sprites;
			// startRound must follow clearSprites because the board paints those sprites. The run
			// loop then repaints SELPLAYER.
			store.openStore("mankatha");
			PointStore.deleteStore("mankatha");
			store.closeStore();
			screen = SELPLAYER;
			computerPoints = 200;
			playerPoints = 200;
			clearSprites();
			startRound();

			break;
		}
		

		case CONTROLOFF: {

			// true draws the sound entry in white while it is being adjusted.
			drawMenu(g, true);
			break;
		}

		case GAMEMENU: {

			drawMenu(g, false);
			break;
		}

		case INPLAY:
			// GameCanvas.paint shows the off-screen buffer that run and keyPressed draw the board in.
			super.paint(g);
			break;

		case HELPMENU: {
			try {
				System.out.println("help");
				g.drawImage(Image.createImage("/help.png"), getWidth() >> 1,
						getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case ABOUTMENU: {
			try {
				System.out.println("help");
				g.drawImage(Image.createImage("/about.png"), getWidth() >> 1,
						getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		case EXITAPP: {
			System.out.println("exit method");
			try {

				store.openStore("mankatha");
				// With a bet pending both sides have already paid betAmount, so it is added back
				// to each and the interrupted round is saved as unplayed.
				if (betPlaced == false) {
					store.addRecord(String.valueOf(playerPoints));
					store.addRecord(String.valueOf(computerPoints));
				} else {
					store.addRecord(String.valueOf(playerPoints + betAmount));
					store.addRecord(String.valueOf(computerPoints + betAmount));
				}
				// The third value, read back at index 2 by PLAYING.
				store.addRecord(String.valueOf(selectedPlayer));
				store.closeStore();

				clearSprites();
				// The players are closed so the phone gets their audio back.
				if (shotPlayer != null) {
					shotPlayer.close();
				}
				if (winPlayer != null) {
					winPlayer.close();
				}
				if (losePlayer != null) {
					losePlayer.close();
				}
				shotPlayer = null;
				winPlayer = null;
				losePlayer = null;
				shotVolume = null;
				winVolume = null;
				loseVolume = null;
				// Ends the run loop at its next check.
				running = false;
				midlet.destroyApp(false);
			} catch (Exception e) {
				System.out.println("ERROR-------->>>>>" + e);
			}
			// Outside the try, so the MIDlet is still destroyed when saving or closing throws.
			midlet.notifyDestroyed();

			break;
		}

		case EMPTYSCREEN: {
			g.drawImage(null, getWidth() >> 1, getHeight() >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			break;
		}

		case GAMEOVER: {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(0x000000);
			g.drawString("YOU LOST", getWidth() >> 1, getHeight() >> 1,
					Graphics.HCENTER | Graphics.TOP);

			break;
		}

		case YOUWON: {

			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(0x000000);
			g.drawString("YOU WON", getWidth() >> 1, getHeight() >> 1,
					Graphics.HCENTER | Graphics.TOP);

			break;
		}

		case STAGECOMPLETED: {

			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(0, 200, 0);
			g.drawString("LEVEL COMPLETED", getWidth() >> 1, getHeight() >> 1,
					Graphics.HCENTER | Graphics.TOP);

			break;
		}

		case LOGOMID: {
			try {
				System.out.println("draw mankatha logo");
				g.drawImage(Image.createImage("/mankatha.png"), getWidth() >> 1,
						getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}

		default:
			break;

		}
	}

	/**
	 * Draws the menu image, the entries, the highlight box and, when sound is on, the volume bar.
	 * With no save and no pause, Continue is left out but the other entries keep their rows, so
	 * positions match menuIndex either way.
	 */
	private void drawMenu(Graphics g, boolean drawRectangle) {
		try {
			g.drawImage(Image.createImage("/menu.png"), screenWidth / 2,
					screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			g.setFont(font);
			g.setColor(0xFDC672);

			if (savedRecords.size() <= 0 && paused == false) {
				for (int i = 1; i < menuItems.length; i++) {
					if (drawRectangle == true && i == 2) {
						g.setColor(0xffffff);
					} else {
						g.setColor(0xFDC672);
					}
					g.drawString(menuItems[i], screenWidth / 2, menuTop + menuSpacing
							* i, Graphics.HCENTER | Graphics.TOP);

				}
				// Box y is menuTop + menuSpacing*(menuIndex-1), the row of menuItems[menuIndex-1];
				// a 320 px tall canvas gives menuTop 80, so menuIndex 3 puts the box at y 140,
				// where the sound entry is drawn.
				g.drawRect(screenWidth / 4, menuTop - menuSpacing + menuSpacing
						* menuIndex, screenWidth / 2, font.getHeight());
			} else {
				for (int i = 0; i < menuItems.length; i++) {
					if (drawRectangle == true && i == 2) {
						g.setColor(0xffffff);
					} else {
						g.setColor(0xFDC672);
					}
					g.drawString(menuItems[i], screenWidth / 2, menuTop + menuSpacing
							* i, Graphics.HCENTER | Graphics.TOP);
				}
				g.drawRect(screenWidth / 4, menuTop - menuSpacing + menuSpacing
						* menuIndex, screenWidth / 2, font.getHeight());
			}

			if (soundOn == true) {
				
				// The empty bar is drawn first, then the clip limits the full bar to 5*volumeLevel
				// pixels, e.g. 15 px at level 3. Positions are fixed pixels, not scaled to the
				// canvas.
				g.drawImage(volumeOffImage, 205,
						120, Graphics.TOP | Graphics.LEFT);
				g.setClip(214, 121, 5 * volumeLevel, 15);
				g.drawImage(volumeOnImage, 214, 121,
						Graphics.TOP | Graphics.LEFT);
			}

			// Queues another paint, so a menu screen keeps redrawing while it is shown.
			repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the deck and every sprite reference so a following startRound starts from new objects,
	 * and empties savedRecords; a non-empty one is also set to null, while an empty one is kept.
	 */
	private void clearSprites() {

		if (cardDeck != null && cardDeck.size() > 0)
			cardDeck.removeAllElements();

		flipCard = null;
		tempCard = null;
		dealtCard = null;
		playerSprite = null;
		drawnCard = null;
		gunSprite = null;
		dealerBack = null;
		playerBack = null;
		coinSprite = null;
		coinSlide = null;

		if (savedRecords.size() > 0) {
			savedRecords.removeAllElements();
			savedRecords = null;
			System.out.println("Screen cleared ");
		}
	}

	/**
	 * called when the canvas gets hidden; pauses the game and saves the
	 * points
	 */
	protected final void hideNotify() {
		// Remembers whether a # pause from the board was already waiting behind the menu, so
		// showNotify can restore it; a pause set only by this hide is not kept.
		pausedBeforeHide = paused && screen != INPLAY;
		// Stops run from advancing the splash screens or drawing the board while hidden.
		paused = true;
		store.openStore("mankatha");
		// Same three values and refund rule as EXITAPP, so Continue can resume after the app was
		// hidden.
		if (betPlaced == false) {
			store.addRecord(String.valueOf(playerPoints));
			store.addRecord(String.valueOf(computerPoints));
		} else {
			store.addRecord(String.valueOf(playerPoints + betAmount));
			store.addRecord(String.valueOf(computerPoints + betAmount));
		}
		store.addRecord(String.valueOf(selectedPlayer));
		store.closeStore();

	}

	/**
	 * called when the canvas is shown again
	 */
	protected final void showNotify() {
		// The save only needs to outlive a hide or an exit, so it is deleted as soon as the canvas
		// returns; the points are still in the fields.
		store.openStore("mankatha");
		PointStore.deleteStore("mankatha");
		store.closeStore();
		// A board paused with # stays paused behind Continue; the pause made by hiding ends here.
		paused = pausedBeforeHide;

	}

	/**
	 * Runs on the key event thread and does the blocking parts of play: coin changes, dealing the
	 * target card and the FIRE-side draw. Each is animated by painting into the off-screen buffer,
	 * flushing only the sprite's rectangle and sleeping, so the method returns only after the
	 * animation ends. Menu keys change the screen and call repaint.
	 */
	public final void keyPressed(int keyCode) {
		System.out.println("key code is " + keyCode);
		int gameAction = getGameAction(keyCode);
		Graphics g = getGraphics();
		try {
			// # works from any screen; pausing only from the board lets Continue resume that board
			// instead of starting a new game.
			if (keyCode == KEY_POUND) {
				// go to menu
				if (screen == INPLAY) {
					paused = true;
				}
				screen = GAMEMENU;
				repaint();
			}

			switch (screen) {

			case SELPLAYER:
				if (gameAction == GameCanvas.RIGHT) {
					playerSprite.nextFrame();
				}

				if (gameAction == GameCanvas.LEFT) {
					playerSprite.prevFrame();
				}

				// The chosen frame becomes selectedPlayer, which run sets on the player sprite
				// each time the board is drawn.
				if (gameAction == GameCanvas.FIRE || keyCode == KEY_NUM5) {
					selectedPlayer = playerSprite.getFrame();
					screen = INPLAY;
				}
				break;

			case INPLAY: {

				// Only after the first FIRE and before the stakes are taken.
				if (gameAction == GameCanvas.RIGHT && betPlaced == false
						&& introShown == false) {
					// The incoming coin starts just off the left edge showing the next bet frame,
					// wrapping 2 to 0.
					coinSlide.setPosition(-coinSprite.getWidth(),
							(getHeight() - coinSprite.getHeight()) / 2);
					coinSlide.setVisible(true);
					int frame = coinSprite.getFrame() + 1;
					if (frame > 2)
						frame = 0;
					coinSlide.setFrame(frame);

					// shaking tile

					for (int k = 0; k < 20; k++) {

						// collidesWith returns false while either sprite is hidden, so this relies
						// on the first FIRE having shown coinSprite. On a 240 px wide canvas the
						// coin sits at x 100, and the slide, moving 10 px per step from -40, first
						// overlaps it at x 70, on the twelfth check.
						if (coinSprite.collidesWith(coinSlide, false)) {
							System.out.println("collided");
							// After contact the old coin is pushed 200 px right in 20 steps of 10,
							// while the slide advances 30 px during the first six steps.
							for (int l = 0; l < 20; l++) {

								if (l < 6) {
									coinSlide.move(5, 0);
									coinSlide.paint(g);
									flushGraphics(coinSlide.getX(),
											coinSlide.getY(),
											coinSlide.getWidth(),
											coinSlide.getHeight());
								}

								coinSprite.move(10, 0);
								coinSprite.paint(g);
								flushGraphics(coinSprite.getX(),
										coinSprite.getY(),
										coinSprite.getWidth(),
										coinSprite.getHeight());

								Thread.sleep(30);

							}

							// nextFrame moves the bet choice forward, and the coin is centred
							// again.
							coinSlide.setVisible(false);
							coinSprite.nextFrame();
							coinSprite.setPosition(
									(getWidth() - coinSprite.getWidth()) / 2,
									(getHeight() - coinSprite.getHeight()) / 2);
							coinSprite.paint(g);
							break;

						}

						else {
							System.out.println("not collieded");
							coinSlide.move(10, 0);
							coinSlide.paint(g);
							flushGraphics(coinSlide.getX(), coinSlide.getY(),
									coinSlide.getWidth(), coinSlide.getHeight());
							Thread.sleep(30);

						}

					}

				}

				if (gameAction == GameCanvas.LEFT && betPlaced == false
						&& introShown == false) {
					// Mirror of the RIGHT case: the slide enters from the right edge with the
					// previous frame, wrapping 0 to 2, and the coin steps back one frame.
					coinSlide.setPosition(getWidth(),
							(getHeight() - coinSprite.getHeight()) / 2);
					coinSlide.setVisible(true);
					int frame = coinSprite.getFrame() - 1;
					if (frame < 0)
						frame = 2;
					coinSlide.setFrame(frame);
					// shaking tile

					for (int n = 0; n <= 20; n++) {

						if (coinSprite.collidesWith(coinSlide, false)) {
							for (int l = 0; l < 20; l++) {

								if (l < 6) {
									coinSlide.move(-5, 0);
									coinSlide.paint(g);
									flushGraphics(coinSlide.getX(),
											coinSlide.getY(),
											coinSlide.getWidth(),
											coinSlide.getHeight());
								}

								coinSprite.move(-10, 0);
								coinSprite.paint(g);
								flushGraphics(coinSprite.getX(),
										coinSprite.getY(),
										coinSprite.getWidth(),
										coinSprite.getHeight());

								Thread.sleep(30);

							}

							coinSlide.setVisible(false);
							coinSprite.prevFrame();

							coinSprite.setPosition(
									(getWidth() - coinSprite.getWidth()) / 2,
									(getHeight() - coinSprite.getHeight()) / 2);
							coinSprite.paint(g);
							break;

						}

						else {
							coinSlide.move(-10, 0);
							coinSlide.paint(g);
							flushGraphics(coinSlide.getX(), coinSlide.getY(),
									coinSlide.getWidth(), coinSlide.getHeight());
							Thread.sleep(30);

						}

					}
				}

				if (gameAction == GameCanvas.FIRE || keyCode == KEY_NUM5) {
					// Test for different cases
					// if this is the starting image...
					if (introShown == true) {
						// The first FIRE on a new board only reveals the coin; no stake is taken
						// yet.
						introShown = false;
						if (screen == INPLAY && betPlaced == false) {
							coinSprite.setVisible(true);
							coinSlide.setVisible(true);
						}
						System.out.println("coin sprite"
								+ coinSprite.isVisible());
						// first case of the game.... testing for none of the
						// bets...
					} else if (betPlaced == false && introShown == false) {
						coinSprite.setVisible(true);
						// The seed is reset from the clock before each draw.
						random.setSeed(System.currentTimeMillis());
						// Math.abs of the remainder gives an index from 0 to size-1; e.g. nextInt
						// -47 with 40 cards gives -47 % 40 = -7, so index 7.
						randomIndex = Math.abs(random.nextInt()
								% cardDeck.size());
						dealtCard = (Sprite) cardDeck.elementAt(randomIndex);
						targetFrame = dealtCard.getFrame();// the frame to be
															// matched
						dealtCard.setPosition(
								(getWidth() - dealtCard.getWidth()) / 2, 0);
						// Removed so no later draw can return the target card itself; three cards
						// with its frame remain among the other 39.
						cardDeck.removeElementAt(randomIndex);
						System.out.println("Frame" + dealtCard.getFrame());
						dealtCard.paint(g);

						// The three checks run in frame order, and a downgrade only moves the coin
						// to a lower frame whose check has already run, so each side pays exactly
						// once. Frame 0 pays betAmount, which startRound set to 10.
						if (coinSprite.getFrame() == 0) {
							computerPoints = computerPoints - betAmount;
							playerPoints = playerPoints - betAmount;
						}
						// if the choice is the second one coin frame being the
						// second frame
						if (coinSprite.getFrame() == 1) {

							System.out.println("the bet points" + betAmount);
							if (computerPoints < 20 || playerPoints < 20) {

								betAmount = 10;
								coinSprite.setFrame(0);

							} else {
								betAmount = 20;
							}
							computerPoints = computerPoints - betAmount;
							playerPoints = playerPoints - betAmount;

						}

						if (coinSprite.getFrame() == 2) {

							// Example: player 35 and computer 200 with frame 2. 35 is below 50 but
							// not below 20, so the bet becomes 20, the coin shows frame 1, and the
							// sides drop to 15 and 180.
							if (computerPoints < 50 || playerPoints < 50) {
								// has enough for 20
								if (computerPoints < 20 || playerPoints < 20) {

									betAmount = 10;
									coinSprite.setFrame(0);

								} else {
									betAmount = 20;
									coinSprite.setFrame(1);
								}

							} else {
								betAmount = 50;
							}
							computerPoints = computerPoints - betAmount;
							playerPoints = playerPoints - betAmount;
						}

						flushGraphics(dealtCard.getX(), dealtCard.getY(),
								dealtCard.getWidth(), dealtCard.getHeight());
						Thread.sleep(500);
						// roundOpen false gives the first draw to the next FIRE, not to run.
						betPlaced = true;
						roundOpen = false;
					}

					// the second phase of the game where the player selects the
					// card ...
					else if (betPlaced == true && roundOpen == false) {
						// FIRE-side draw: bullet and dealer-card animations, then a card is taken
						// from the deck and shown at the top right.
						random.setSeed(System.currentTimeMillis());
						randomIndex = Math.abs(random.nextInt()
								% cardDeck.size());
						gunSprite.setVisible(true);
						gunSprite
								.setPosition(getWidth() - 30, getHeight()
										- gunImage.getHeight() - 10);

						// play sound
						if (shotPlayer != null && soundOn) {
							try {
								shotPlayer.stop();
								shotPlayer.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// The bullet moves 25 steps of 5 px, 125 px left from the gun.
						for (int l = 0; l < 25; l++) {

							gunSprite.move(-5, 0);
							gunSprite.paint(g);
							flushGraphics(gunSprite.getX(), gunSprite.getY(),
									gunSprite.getWidth(), gunSprite.getHeight());
							Thread.sleep(10);

						}

						gunSprite.setPosition(getWidth() - 30, getHeight()
								- gunImage.getHeight() - 10);
						gunSprite.setVisible(false);

						// move the dealer card...
						for (int k = 0; k < 15; k++) {
							// Ten steps rise 10 px each, and all fifteen shift right by k,
							// 0+1+...+14 = 105 px in total; the return loop shifts left by the
							// same amounts, and setPosition puts the card back either way.
							if (k < 10)
								dealerBack.move(k, -10);
							else
								dealerBack.move(k, 0);
							dealerBack.paint(g);
							dealerBack.nextFrame();
							flushGraphics(dealerBack.getX(), dealerBack.getY(),
									dealerBack.getWidth(),
									dealerBack.getHeight());
							Thread.sleep(20);
						}

						dealerBack
								.setPosition((getWidth() - dealerBack.getWidth()) / 2,
										getHeight() - dealerBack.getHeight());

						flipCard = (Sprite) cardDeck.elementAt(randomIndex);
						cardDeck.removeElementAt(randomIndex);
						flipCard.setPosition(
												getWidth()- flipCard.getWidth()-10,
												50);
						System.out.println("Frame" + flipCard.getFrame());
						flipCard.paint(g);

						flushGraphics(flipCard.getX(), flipCard.getY(),
								flipCard.getWidth(), flipCard.getHeight());

						// move the dealer card back...
						for (int k = 0; k < 15; k++) {
							if (k < 10)
								dealerBack.move(-k, -10);
							else
								dealerBack.move(-k, 0);
							dealerBack.paint(g);
							dealerBack.nextFrame();
							flushGraphics(dealerBack.getX(), dealerBack.getY(),
									dealerBack.getWidth(),
									dealerBack.getHeight());
							Thread.sleep(20);
						}
						dealerBack
								.setPosition((getWidth() - dealerBack.getWidth()) / 2,
										getHeight() - dealerBack.getHeight());
						Thread.sleep(100);

						// case where the flipped card matches the current card
						if (targetFrame == flipCard.getFrame()) {
							// A match credits computerPoints with twice the stake: with a stake of
							// 20 both sides paid 20, so the computer ends 20 up and the player 20
							// down. paused keeps run from drawing over the result image during the
							// sleep; startRound or the game-over branch clears it.
							paused = true;
							computerPoints += (betAmount * 2);

							if (soundOn && winPlayer != null) {
								winPlayer.start();
							}

							// end the game...
							if (playerPoints == 0) {

								// Game over only when playerPoints is exactly 0; the sprites are
								// dropped and the menu is shown with both sides at 200, without
								// calling startRound.
								g.drawImage(gameOverImage,
										(getWidth() - gameOverImage.getWidth()) / 2,
										(getHeight() - gameOverImage.getHeight()) / 2 - 20,
										Graphics.TOP | Graphics.LEFT);
								g.drawImage(youWonImage,
										(getWidth() - youWonImage.getWidth()) / 2,
										(getHeight() - youWonImage.getHeight()) / 2,
										Graphics.TOP | Graphics.LEFT);

								flushGraphics();
								Thread.sleep(2000);
								clearSprites();

								if (soundOn && winPlayer != null) {
									winPlayer.stop();
								}
								screen = GAMEMENU;
								playerPoints = 200;
								computerPoints = 200;
								repaint();

								paused = false;
								// Leaves the switch, skipping the roundOpen line below.
								break;
							} else {

								g.drawImage(youWonImage,
										(getWidth() - youWonImage.getWidth()) / 2,
										(getHeight() - youWonImage.getHeight()) / 2,
										Graphics.TOP | Graphics.LEFT);
								flushGraphics();
								Thread.sleep(2000);
								clearSprites();

								if (soundOn && winPlayer != null) {
									winPlayer.stop();
								}
								repaint();
								// Otherwise a new round starts with the current points.
								startRound();
							}

						}
						// Gives the next draw to run; after startRound it is already true.
						roundOpen = true;
					}
				}

				break;
			}

			case LOGOMID: {

				// Keys are ignored while the logo is shown.
				break;
			}

			case GAMEMENU: {
				if (gameAction == GameCanvas.DOWN) {
					// Without a save or a pause the list wraps over entries 2..6, so Continue
					// can't be highlighted; otherwise it wraps over 1..6.
					if (savedRecords.size() <= 0 && paused == false) {
						if (menuIndex > 5) {
							menuIndex = 2;
						} else {
							++menuIndex;
						}
					} else {
						if (menuIndex > 5) {
							menuIndex = 1;
						} else {
							++menuIndex;
						}
					}
				}
				if (gameAction == GameCanvas.UP) {
					--menuIndex;
					if (savedRecords.size() <= 0 && paused == false) {
						if (menuIndex < 2) {
							menuIndex = 6;
						}
					} else {
						if (menuIndex <= 0) {
							menuIndex = 6;
						}
					}

				}
				if (gameAction == GameCanvas.FIRE || keyCode == KEY_NUM5) {
					// Entries 1..6 equal the ids PLAYING..EXITAPP, so the chosen index becomes the
					// screen, and paint does that entry's work on its next call.
					screen = menuIndex;
					System.out.println("count ------------>>>>"
							+ screen);
				}
				break;
			}

			case HELPMENU: {
				if (gameAction == GameCanvas.FIRE || keyCode == KEY_NUM5) {
					screen = GAMEMENU;
					repaint();
				}
				break;
			}

			case ABOUTMENU: {
				if (gameAction == GameCanvas.FIRE || keyCode == KEY_NUM5) {
					screen = GAMEMENU;
					repaint();
				}
				break;
			}

			case CONTROLOFF: {
				if (gameAction == GameCanvas.FIRE || keyCode == KEY_NUM5) {
					// With sound on, FIRE turns it off only if LEFT or RIGHT were not used since
					// the entry was chosen; after a volume change FIRE just returns to the menu
					// with sound still on.
					if (soundOn == true && volumeChanged == 0) {
						menuItems[2] = "Sound Off";
						soundOn = false;
					} else if (soundOn == false) {
						menuItems[2] = "Sound On";
						soundOn = true;
					}
					System.out.println("Sound off");
					volumeChanged = 0;
					screen = GAMEMENU;
					repaint();
				}
				if (gameAction == GameCanvas.LEFT || keyCode == LEFT_PRESSED) {
					if (soundOn == true) {
						System.out.println("Reducing sound");
						// Clamped to 0..5; each step moves the players' level by 20.
						if (volumeLevel > 0) {
							volumeLevel--;
						}
						shotVolume.setLevel(volumeLevel * 20);
						winVolume.setLevel(volumeLevel * 20);
						loseVolume.setLevel(volumeLevel * 20);
						volumeChanged = 1;
					}
					screen = CONTROLOFF;
					repaint();
				}

				else if (gameAction == GameCanvas.RIGHT || keyCode == RIGHT_PRESSED) {
					if (soundOn == true) {
						System.out.println("Reducing sound");
						if (volumeLevel < 5) {
							volumeLevel++;
						}
						shotVolume.setLevel(volumeLevel * 20);
						winVolume.setLevel(volumeLevel * 20);
						loseVolume.setLevel(volumeLevel * 20);
						volumeChanged = 1;
					}
					screen = CONTROLOFF;
					repaint();
				}

				break;
			}

			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void startThread() {
		// Starts the loop thread once; later calls do nothing while thread is set.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Loops on its own thread until running is cleared. It times the splash screens, asks paint to
	 * draw SELPLAYER, and redraws the whole INPLAY board into the off-screen buffer on each pass,
	 * making the second draw of each exchange when roundOpen allows it.
	 */
	public final void run() {
		Graphics g = getGraphics();
		while (running) {
			try {

				if (paused == false) {

					// These are separate ifs, so STARTAPP moves to LOGOMID and then to GAMEMENU in
					// the same pass, about 4 s after start.
					if (screen == SPLASH) {
						screen = STARTAPP;
						Thread.sleep(2000);
						repaint();
					}
					if (screen == STARTAPP) {
						Thread.sleep(2000);
						screen = LOGOMID;
						repaint();
					}
					if (screen == LOGOMID) {
						Thread.sleep(2000);
						screen = GAMEMENU;
						repaint();
					}
					if (screen == SELPLAYER) {
						repaint();
					}

					if (screen == INPLAY) {

						try {

							// The board is repainted from the background up on each pass, so
							// leftovers from keyPressed animations are covered.
							g.drawImage(menuBackground, 0, 0, Graphics.TOP
									| Graphics.LEFT);
							g.setFont(Font.getFont(Font.FACE_SYSTEM,
									Font.STYLE_BOLD, Font.SIZE_SMALL));
							g.setColor(0xffffff);
							playerSprite.setPosition(getWidth()
									- playerSprite.getWidth(), getHeight() - 85);
							playerSprite.setFrame(selectedPlayer);
							playerSprite.paint(g);
							g.drawImage(compImage, 0, getHeight() - 85,
									Graphics.TOP | Graphics.LEFT);

							g.drawString("" + playerPoints, 0, getHeight() - 50,
									Graphics.TOP | Graphics.LEFT);
							g.drawString("" + computerPoints, getWidth() - 40,
									getHeight() - 50, Graphics.TOP | Graphics.LEFT);

							playerBack.paint(g);

							if (dealtCard != null) {
								dealtCard.paint(g);
							}

							if (flipCard != null) {
								flipCard.paint(g);
							}

							if (drawnCard != null) {
								drawnCard.paint(g);
							}

							if (dealerBack != null) {
								dealerBack.paint(g);
							}

							// Start image before the first FIRE, gun once the stakes are taken.
							if (betPlaced == false && introShown == true) {

								g.drawImage(startImage,
										(getWidth() - startImage.getWidth()) / 2,
										getHeight() - startImage.getHeight(),
										Graphics.TOP | Graphics.LEFT);

							}

							else if (betPlaced == true && introShown == false) {

								g.drawImage(gunImage, getWidth() - 30, getHeight()
										- gunImage.getHeight() - 10, Graphics.TOP
										| Graphics.LEFT);
								gunSprite.paint(g);

							}

							// Bet prompt and arrows while the coin is shown and no stake has been
							// taken.
							if (coinSprite.isVisible() && betPlaced == false) {
								g.drawImage(placeBetImage,
										(getWidth() - placeBetImage.getWidth()) / 2,
										(getHeight() - placeBetImage.getHeight())
												/ 2 - 30, Graphics.TOP
												| Graphics.LEFT);
								g.drawImage(arrowLeftImage,
										(getWidth() - coinSprite.getWidth()) / 2
												- 25, (getHeight() - coinSprite
												.getHeight())
												/ 2 + 20, Graphics.TOP
												| Graphics.LEFT);
								g.drawImage(arrowRightImage,
										(getWidth() - coinSprite.getWidth()) / 2 + 55,
										(getHeight() - coinSprite.getHeight()) / 2 + 20,
										Graphics.TOP | Graphics.LEFT);
								g.drawImage(startImage,
										(getWidth() - startImage.getWidth()) / 2,
										getHeight() - startImage.getHeight(),
										Graphics.TOP | Graphics.LEFT);
							}

							coinSprite.paint(g);
							coinSlide.paint(g);

							// make a random card here...and paint the data on the
							// top...

							if (betPlaced == true && roundOpen == true) {
								random.setSeed(System.currentTimeMillis());
								randomIndex = Math.abs(random.nextInt()
										% cardDeck.size());
								drawnCard = (Sprite) cardDeck.elementAt(randomIndex);
								cardDeck.removeElementAt(randomIndex);
								drawnCard.setPosition(10, 50);
								System.out.println("Frame" + drawnCard.getFrame());
								drawnCard.paint(g);

								flushGraphics(drawnCard.getX(), drawnCard.getY(),
										drawnCard.getWidth(),
										drawnCard.getHeight());
								Thread.sleep(200);

								// A match credits playerPoints with twice the stake, mirroring the
								// FIRE draw; paused is set for the result display and cleared
								// again by startRound or the branch below.
								if (targetFrame == drawnCard.getFrame()) {
									paused = true;
									playerPoints = playerPoints + (betAmount * 2);
									if (soundOn && losePlayer != null) {
										losePlayer.start();
									}

									// Game over only at exactly 0 computer points; the menu
									// returns with both sides at 200.
									if (computerPoints == 0) {
										g.drawImage(gameOverImage,
												(getWidth() - gameOverImage
														.getWidth()) / 2,
												(getHeight() - gameOverImage
														.getHeight()) / 2 - 20,
												Graphics.TOP | Graphics.LEFT);
										g.drawImage(playerWonImage,
												(getWidth() - playerWonImage
														.getWidth()) / 2,
												(getHeight() - playerWonImage
														.getHeight()) / 2,
												Graphics.TOP | Graphics.LEFT);
										flushGraphics();
										Thread.sleep(1000);

										if (soundOn && losePlayer != null) {
											losePlayer.stop();
										}

										clearSprites();
										// resume the main menu
										screen = GAMEMENU;
										repaint();
										paused = false;
										playerPoints = 200;
										computerPoints = 200;

									} else {

										g.drawImage(playerWonImage,
												(getWidth() - playerWonImage
														.getWidth()) / 2,
												(getHeight() - playerWonImage
														.getHeight()) / 2,
												Graphics.TOP | Graphics.LEFT);
										flushGraphics();
										Thread.sleep(2000);

										if (soundOn && losePlayer != null) {
											losePlayer.stop();
										}

										clearSprites();
										repaint();
										startRound();
									}

								}

								// Gives the next draw back to FIRE; after startRound betPlaced is
								// false, so run makes no draw until a new bet is placed.
								roundOpen = false;
							}

						} catch (Exception e) {
							// drawing errors are ignored
						}
						// Shows the whole buffer, even when drawing above threw.
						flushGraphics();

					}

				}
				try {
					// The short sleep on each pass paces the loop and lets the key thread run.
					Thread.sleep(20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (InterruptedException e) {
				System.out.println("Error in run:" + e);
				e.printStackTrace();
			}
		}
	}

}
