/*
 * Runs the whole screen of a table tennis game: a splash with a load bar, screens for choosing
 * mode, gender, country, opponent and back wall, the match itself with a serve meter, rallies,
 * scoring and coach speech bubbles, a pause screen and an eight-player bracket. A thread started
 * in the constructor loops in run, handles the selection states, then repaints synchronously and
 * keeps each frame to at least 100 ms. For the serve and rally states, paint both draws the frame
 * and advances play by one step. Key callbacks only set flags and counters that run and paint read
 * and clear, and the shared field state picks the screen. Shots are precomputed into targetPoints
 * and targetY and walked with stepIndex; court positions are kept in tenths of a pixel, layout
 * constants branch on screenTier, and resetMatch must fill the per-tier tables before any serve is
 * drawn.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on the whole display as a FullCanvas and supplies its own game loop through Runnable; most
 * play state is static, so it outlives a single match until resetMatch or the point-phase code
 * clears it.
 */
public final class GameScreen extends FullCanvas implements Runnable {

	/**
	 * Layout tier chosen from the canvas width in the constructor: 1 for 170 pixels or more, 2 for
	 * 120 to 169, 4 for narrower colour screens; sizes, speeds, coordinates and resource files all
	 * branch on it.
	 */
	public static int screenTier;

	/**
	 * Path prefix put in front of every image and sound resource name; set for each tier together
	 * with screenTier.
	 */
	public static String resourceDir = "";

	/**
	 * Read by playSound, which returns without playing while it is false; nothing in this class
	 * assigns it.
	 */
	public static boolean soundOn;

	/**
	 * Court background; drawBackground draws it once, or in tier 2 tiles it five times between
	 * topImage and bottomImage.
	 */
	private static Image backgroundImage;

	/**
	 * Chosen back wall, back1 to back3 by backgroundIndex; loadBackWall replaces it and the
	 * end-of-match code sets it to null to free memory before other screens load.
	 */
	private static Image backWallImage;

	private static Image topImage;

	private static Image bottomImage;

	/**
	 * Bracket picture shown in state 15; loaded lazily by loadDiagram and set to null when fire
	 * leaves that screen.
	 */
	private static Image diagramImage;

	/**
	 * The two coaches who show speech bubbles after a point: index 0 is drawn at the bottom left,
	 * index 1 at the top right.
	 */
	private static Image[] coachImages = new Image[2];

	/**
	 * One sheet holding both gender icons; paint state 14 draws it twice through different clip
	 * windows so each draw shows one icon.
	 */
	private static Image sexImage;

	private Font textFont;

	/**
	 * Raw canvas size, used by the splash screen; screenWidth and screenHeight hold the same
	 * values capped per tier.
	 */
	private int canvasWidth;

	private int canvasHeight;

	/**
	 * Width in pixels of the playing area after the tier cap; court x positions run from 0 to 10 *
	 * screenWidth in tenths of a pixel.
	 */
	public static int screenWidth;

	public static int screenHeight;

	/**
	 * Sprite width used to centre the player on playerX; the forward-facing sprite is drawn a
	 * further playerShift pixels to the left.
	 */
	private static int playerWidth;

	private static int playerShift;

	/**
	 * Screen of the state machine read by run, paint and the key handlers: 0 menu, 1 serve, 2 back
	 * to menu, 3 rally, 4 paused, 6 mode chosen, 9 splash, 10 opponent, 11 back wall, 12 restart,
	 * 13 country, 14 gender, 15 bracket.
	 */
	public static int state;

	/**
	 * State to restore when key 0 is released a second time to leave the pause screen.
	 */
	private int savedState;

	private Thread gameThread;

	private boolean paused;

	/**
	 * 0 selects the male names, sprites and label, 1 the female ones; left and right set it in
	 * state 14.
	 */
	private int gender;

	private boolean rightPressed;

	private boolean leftPressed;

	private boolean key1Pressed;

	private boolean firePressed;

	private boolean key3Pressed;

	/**
	 * Set by a stroke key in the serve or rally state; while it or hitFlag is set movePlayer
	 * ignores the direction keys, and the rally code clears it when the six-frame swing ends.
	 */
	private boolean shotPending;

	/**
	 * True while the serve meter runs; a stroke key pressed with the meter at zero sets it, and
	 * one pressed while the meter moves clears it, which fixes the serve strength.
	 */
	private boolean serveCharging;

	/**
	 * Latched once the serve strength has been taken, so the release branch in paint runs only
	 * once per serve.
	 */
	private boolean serveReleased;

	/**
	 * Set when the ball comes within the player's reach during a rally; it starts the swing
	 * without a key press and blocks movement until the swing ends.
	 */
	private boolean hitFlag;

	private boolean downPressed;

	private boolean upPressed;

	/**
	 * Alternates 0 and 1 with each run frame; drawKeyHint shifts the outer hint frames by it, so
	 * they shake by one pixel.
	 */
	private int frameParity = 0;

	/**
	 * Counts frames after a point ends; messages start only once it reaches 10.
	 */
	private int messageTick;

	/**
	 * Frames the current message has been drawn; at 25 the message is ended, and the match-end
	 * sound cues fire when it is 1.
	 */
	private int messageCount;

	/**
	 * In state 0, true makes paint show the game-over box, and false makes run idle with an extra
	 * 200 ms sleep each frame.
	 */
	private boolean menuActive;

	private Image splashImage;

	private Image[] playerBackImages = new Image[2];

	private Image[] playerForImages = new Image[2];

	private Image playerMiddleImage;

	/**
	 * Opponent sprites loaded per opponent by loadPlayerImages; indices 0 and 1 are the two
	 * animation frames of each facing.
	 */
	private Image[] opponentBackImages = new Image[2];

	private Image[] opponentForImages = new Image[2];

	private Image leftServiceImage;

	private Image rightServiceImage;

	private Image eyesImage;

	// Eye positions relative to the opponent sprites
	private static int[][] eyeOffsets = new int[6][2];

	private Image netImage;

	private Image keyHintImage;

	private Image ballImage;

	private Image arrowImage;

	private int ballHeight;

	/**
	 * Width of one frame of the ball sheet; every ball draw clips to one frame of this width.
	 */
	private int ballWidth;

	private Image crossImage;

	/**
	 * Height and one-third width of keyHintImage, which holds three hint frames side by side.
	 */
	private int spriteHeight;

	private int spriteFrameWidth;

	/**
	 * 15 by 12 flag tiles cut once from flags.png, indexed column + row * flagColumns; null until
	 * state 13 or loadFlags cuts them.
	 */
	private static Image[] flagImages;

	/**
	 * The player's flag, drawn during the serve; taken from the carousel choice or bracket slot 0.
	 */
	private static Image selectedFlag;

	/**
	 * The opponent's flag, drawn during the serve and on the opponent screen.
	 */
	private static Image currentFlag;

	public static int selectedFlagIndex;

	public static int unusedIndex;

	private static int flagColumns;

	private static int flagRows;

	private static int flagCount;

	/**
	 * Carousel cursor in state 13; the left and right keys wrap it around flagCount.
	 */
	private static int flagSelection;

	/**
	 * When true the game runs a bracket of eight players over three rounds, with gender choice and
	 * the bracket screen; when false it is one match against one of eight opponents picked in
	 * state 10.
	 */
	public static boolean versusMode;

	private Image charactersImage;

	/**
	 * Side of one square portrait in charactersImage; both are set from the sheet height, and
	 * portrait k starts k * charWidth pixels from the left.
	 */
	private static int charWidth;

	private static int charHeight;

	/**
	 * Back wall index 0 to 2, cycled by left and right in state 11.
	 */
	public int backgroundIndex;

	/**
	 * Loading steps completed; the splash draws a bar while it is below 20 and accepts a key only
	 * at exactly 20. loadImages adds five steps and loadSounds one for each sound it loads.
	 */
	public int loadProgress;

	/**
	 * Counts run iterations; the blinking prompts test frameCounter / 4 or / 5 for parity.
	 */
	private int frameCounter;

	private Font smallFont;

	private Graphics canvasGraphics;

	/**
	 * In the point-phase code a value below 10 keeps the current message on screen; setting it to
	 * 10 moves on to the next phase on the following frame.
	 */
	private static int messageFrame = 0;

	/**
	 * Player pose: 0 standing, 1 and 2 moving left or right, 3 and 4 swinging, 5 serving;
	 * drawPlayer picks the sprite from it.
	 */
	private static int playerState = 0;

	/**
	 * Opponent pose: 0 to 2 standing, 3 swinging on the left half, 4 swinging on the right half, 5
	 * serving.
	 */
	private static int opponentState = 0;

	/**
	 * Player swing counter, 0 to 5 during a swing; drawPlayer shows frame animFrame / 2 % 2.
	 */
	private static int animFrame = 0;

	/**
	 * Opponent animation counter; paint and drawPlayerAndHud both advance it, and a swing ends
	 * when it reaches 10, the serve pose when it reaches 5.
	 */
	private static int animStep = 0;

	/**
	 * Court positions in tenths of a pixel: x is the centre of the sprite, y its feet; drawing
	 * divides by ten.
	 */
	private static int playerX;

	private static int playerY;

	private static int opponentX;

	private static int opponentY;

	/**
	 * X position, in tenths, that the opponent runs toward.
	 */
	private static int targetX = 0;

	/**
	 * Direction of the player's next rally stroke: 0 from key 1 lands near the left edge, 1 from
	 * fire near the middle, 2 from key 3 near the right edge.
	 */
	private static int shotType = 0;

	/**
	 * 0 while the ball travels to the opponent after the player struck it, 1 while it comes toward
	 * the player; when a point ends, 0 gives the point to the player and 1 to the opponent.
	 */
	private static int rallyPhase = 0;

	/**
	 * Serve progress: 0 idle, 1 meter rising, 2 meter falling, 3 toss and launch.
	 */
	private static int serveStage = 0;

	/**
	 * 0 during play; 5 point over, 6 next point, 9 and 10 game won by player or opponent, 19 and
	 * 20 match won by player or opponent, 21 advance after a won match.
	 */
	private static int pointPhase = 0;

	/**
	 * Entry 0 is the x, in tenths, the opponent runs to after his own stroke or serve.
	 */
	private int[] targetXs;

	/**
	 * Pixel margins per tier: entry 0 bounds where the player's side shots land, entry 1 places
	 * the serve bounces.
	 */
	private int[] playerXs;

	/**
	 * Ground y values in tenths: 0 the far line the player's rally shots land on before
	 * verticalOffset is added, 1 the bounce on the player's half in a serve, 2 the bounce on the
	 * opponent's half.
	 */
	private int[] baseYs;

	/**
	 * Subtracted from half the court width in tenths to give the range of the opponent's random
	 * aim offset.
	 */
	private int[] shotSpeeds;

	/**
	 * Ground y, in tenths, where the opponent's rally shots land on the player's half.
	 */
	private int[] serveSpeeds;

	/**
	 * Entry 0 is the stroke strength the ball speeds up to and the left coach's threshold; entry 2
	 * is the aim offset, in tenths, of the opponent's placed shots.
	 */
	private int[] strokeSpeeds;

	/**
	 * Base distance per path step in tenths; every shot moves ballSpeed[0] + 4 * strokeDistance
	 * tenths per step.
	 */
	private int[] ballSpeed;

	/**
	 * In tenths: 0 and 1 bound the y range the player may stand in, 1 is also the near court edge,
	 * 2 the net line, 3 the far line the opponent meets the ball at, 4 the largest verticalOffset.
	 */
	private int[] courtBounds;

	/**
	 * Bracket of 15 slots: 0 to 7 first round, 8 to 11 second, 12 and 13 final, 14 champion;
	 * slotFlags holds flag indices and slotPlayers name indices, -1 meaning empty.
	 */
	public int[] slotFlags = new int[15];

	public int[] slotPlayers = new int[15];

	/**
	 * Points in the current game; a game is won with more than 10 points and a lead of two, so
	 * 11-9 wins but 11-10 plays on.
	 */
	public static int playerScore;

	public static int opponentScore;

	/**
	 * Games won in the match; a match needs at least matchTarget games and a two-game lead.
	 */
	public static int totalPlayerWins;

	public static int totalOpponentWins;

	private static int matchTarget;

	/**
	 * Serve side: 0 and 1 the player serves from the right or left, 2 and 3 the opponent serves
	 * from the left or right.
	 */
	public static int sideIndex;

	private static int playerVelX;

	private static int playerAccel;

	private static int opponentVelX;

	/**
	 * Stroke strength; since each step covers ballSpeed[0] + 4 * strokeDistance tenths, a higher
	 * value makes shots faster. The player's serve sets it from the meter, the opponent's serve
	 * sets it randomly, and each player stroke raises it.
	 */
	private static int strokeDistance;

	/**
	 * Precomputed ball path, one entry per frame: targetPoints[i] holds the pixel x and the drawn
	 * y including height, targetY[i] the ground y under the ball used for the shadow and the
	 * contact tests.
	 */
	private static int[][] targetPoints = new int[100][2];

	private static int[] targetY = new int[100];

	/**
	 * Index into the path during a rally; during the player's serve it also holds the meter and
	 * toss step, and during the opponent's serve a frame counter.
	 */
	private static int stepIndex = 0;

	/**
	 * Steps in one leg of the current path; a path has two legs of this length after an optional
	 * serve segment.
	 */
	private static int trajectoryLength;

	/**
	 * One past the last filled step of the path; drawBallTrail ends the point once stepIndex
	 * passes trajectoryEnd - 2.
	 */
	private int trajectoryEnd;

	/**
	 * Opponent running speed in tenths per frame, scaled in resetMatch from the opponent's speed
	 * value.
	 */
	private static int maxVelocity;

	/**
	 * Player speed in tenths per frame, used as the velocity and as the margin kept from each
	 * side.
	 */
	private static int playerSpeed;

	/**
	 * Step of the player's shot at which the opponent will meet it; 0 means not chosen, and a
	 * non-zero value arms the opponent's hit test.
	 */
	private static int landingIndex;

	private Random random;

	private static String playerName = "You";

	private static String opponentName;

	public int opponentIndex = 0;

	/**
	 * Backdrop colour of the opponent screen, one per opponent index.
	 */
	private static int[] flashColors = { 16368734, 15832153, 16764012, 16504217,
			16229655, 14540408, 16764012, 15317068 };

	/**
	 * Per-opponent stats from 0 to 100 indexed by opponentIndex: drawn as bars in state 10 and
	 * copied into the difficulty fields by resetMatch.
	 */
	private static int[] reflexValues = { 25, 30, 20, 30, 50, 70, 60, 80 };

	private static int[] skillValues = { 25, 30, 20, 30, 50, 70, 60, 80 };

	private static int[] speedValues = { 40, 45, 50, 55, 60, 65, 70, 75 };

	private static String[] cpuNames = { "Sara", "Lucy", "Suzi", "Anna", "Jack",
			"Mike", "Roy", "Feng" };

	private static String[] maleNames = { "Bill", "Sam", "Jami", "Nill", "Jack",
			"Mike", "Roy", "Feng" };

	private static String[] femaleNames = { "Sara", "Lucy", "Suzi", "Anna",
			"Magi", "Lyla", "Mary", "Camy" };

	/**
	 * Flag index shown for each of the eight opponents in single mode.
	 */
	private static int[] flagIndices = { 17, 18, 9, 7, 13, 23, 22, 8 };

	/**
	 * Bracket round 0 to 2; it rises after each won match, and past 2 the bracket is complete.
	 */
	public int tournamentRound;

	private PingPong app;

	private long lastFrameTime;

	/**
	 * How far, in tenths, the player's shots land beyond baseYs[0]; up and down change it by 20
	 * within 0 to courtBounds[4].
	 */
	private int verticalOffset;

	/**
	 * 2 for a rally shot, 3 for a serve that first bounces on the server's half; the cross marking
	 * a landing point is drawn only for 2.
	 */
	private int shotMode;

	/**
	 * 1 or 2; the opponent's running speed toward the ball is divided by it.
	 */
	private int hitPower;

	/**
	 * Set at random each frame to show the eyes overlay on the opponent.
	 */
	private boolean eyesVisible;

	private int textColor = 0;

	/**
	 * Speech bubble animation: size in tenths of full from 0 to 10, frames held at full size, and
	 * direction 1 growing or -1 shrinking.
	 */
	private int bubbleGrowth;

	private int bubbleHold;

	private int bubbleDir;

	private long pauseStart;

	private long pausedTotal;

	private int gameAction;

	/**
	 * Set by isBallHit when the ball passes more than a third of the screen width from the player;
	 * it lets the right coach speak and is cleared once a bubble has shrunk away.
	 */
	private boolean nearMiss;

	/**
	 * Random 0 to 3 choosing the praise text when a point ends.
	 */
	private int commentIndex;

	private int reflexDifficulty;

	private int skillDifficulty;

	/**
	 * Fourteen sounds in the order of the path tables below; playSound plays them by index.
	 */
	private static Sound[] sounds;

	/**
	 * Tier 1 paths; entries ending in wav are loaded as sampled data, the others as tones. Other
	 * tiers use toneSoundPaths.
	 */
	private static String[] sampledSoundPaths = { "/splash.ott", "/bounce.wav",
			"/gameover.ott", "/score.ott", "/boo.wav", "/setending.ott",
			"/ball.wav", "/applause.wav", "/menu.ott", "/choice.ott",
			"/beep.ott", "/beep.ott", "/beep.ott", "/beep.ott" };

	private static String[] toneSoundPaths = { "/splash.ott", "/bound.ott",
			"/gameover.ott", "/score.ott", "/miss.ott", "/setending.ott",
			"/strokeweak.ott", "/win.ott", "/menu.ott", "/choice.ott",
			"/beep.ott", "/beep.ott", "/beep.ott", "/beep.ott" };

	/**
	 * Buffer size in bytes for each sampled sound; the stream is read once into a buffer of this
	 * size.
	 */
	private static int[] soundSizes = { 20000, 20000, 20000, 20000, 20000,
			20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000, 20000,
			20000, 20000, 20000, 20000 };

	private static int[] blinkColors = { 16770849, 16752161, 16738849, 16720161,
			16720213, 16720281, 16720339, 13443583, 8659455, 3547647, 1198520,
			2146852 };

	/**
	 * First colour of the blinking game-over bands; it moves on by one each frame.
	 */
	private int blinkIndex;

	/**
	 * Picks the tier from the canvas size, loads fonts and the splash image, enters splash state 9
	 * and starts the game thread.
	 */
	public GameScreen(PingPong app) {
		this.app = app;

		canvasWidth = getWidth();
		canvasHeight = getHeight();

		// Example: a 176 by 208 canvas takes tier 1 at full size; a 128 by 160 canvas takes tier 2
		// with its height capped at 128.
		if (canvasWidth >= 170) {
			screenWidth = Math.min(canvasWidth, 176);
			screenHeight = Math.min(canvasHeight, 208);
			screenTier = 1;
			playerShift = 6;
			playerWidth = 27;
			resourceDir = "/7650";
		} else if (canvasWidth >= 120) {
			screenWidth = Math.min(canvasWidth, 128);
			screenHeight = Math.min(canvasHeight, 128);
			screenTier = 2;
			playerShift = 4;
			playerWidth = 17;
			resourceDir = "/7210";
		} else {
			screenWidth = Math.min(canvasWidth, 110);
			screenHeight = Math.min(canvasHeight, 110);
			// A narrow screen gets a tier and resource directory only if the display reports
			// colour.
			if (app.display.isColor()) {
				screenTier = 4;
				playerShift = 4;
				playerWidth = 11;
				resourceDir = "/3510";
			}
		}

		// Tier 1 uses a small bold font for text, tier 2 a medium plain one, other tiers a small
		// plain one; smallFont serves labels and bubbles in every tier.
		if (screenTier == 1) {
			textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		} else {
			if (screenTier == 2 || screenTier == 3) {
				textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			} else {
				textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			}
		}
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		try {
			// Tier 2 has a JPEG splash and the others PNG; if loading fails splashImage stays
			// null, and paint in state 9 stops at its first use because paint catches the
			// exception.
			if (screenTier == 2) {
				splashImage = Image.createImage(resourceDir + "/splash.jpg");
			} else {
				splashImage = Image.createImage(resourceDir + "/splash.png");
			}
		} catch (Exception e) {
		}
		random = new Random();
		// State 9 makes run create the menus and paint draw the splash until loading reaches 20.
		state = 9;

		// gameThread is null in a new instance, so exactly one thread starts per screen.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Loads the shared sprites, adding to loadProgress after each group and repainting at once so
	 * the splash bar moves while loading continues; a failure skips the remaining images.
	 */
	public final void loadImages() {
		System.gc();
		try {
			System.gc();
			keyHintImage = Image.createImage(resourceDir + "/546.png");
			// The hint sheet holds three frames side by side, so one frame is a third of its
			// width.
			spriteHeight = keyHintImage.getHeight();
			spriteFrameWidth = keyHintImage.getWidth() / 3;

			backgroundImage = Image.createImage(resourceDir + "/background.png");

			crossImage = Image.createImage(resourceDir + "/cross.png");
			loadProgress += 1;
			this.repaint();
			this.serviceRepaints();
			if (screenTier == 2) {
				topImage = Image.createImage(resourceDir + "/top.png");
				bottomImage = Image.createImage(resourceDir + "/bottom.png");
			}

			ballImage = Image.createImage(resourceDir + "/ball.png");
			ballHeight = ballImage.getHeight();
			// The ball sheet has two frames in tier 4 and three elsewhere; drawBallTrail uses one
			// frame per drawn trail position.
			if (screenTier == 4) {
				ballWidth = ballImage.getWidth() / 2;
			} else {
				ballWidth = ballImage.getWidth() / 3;
			}
			netImage = Image.createImage(resourceDir + "/netImage.png");

			arrowImage = Image.createImage(resourceDir + "/arrow.png");

			eyesImage = Image.createImage(resourceDir + "/eyes.png");
			sexImage = Image.createImage(resourceDir + "/sex.png");
			loadProgress += 2;
			this.repaint();
			this.serviceRepaints();
			playerBackImages[0] = Image.createImage(resourceDir
					+ "/player1_back1.png");
			playerBackImages[1] = Image.createImage(resourceDir
					+ "/player1_back2.png");
			loadProgress += 1;
			this.repaint();
			this.serviceRepaints();
			playerForImages[0] = Image.createImage(resourceDir
					+ "/player1_for1.png");
			playerForImages[1] = Image.createImage(resourceDir
					+ "/player1_for2.png");

			playerMiddleImage = Image.createImage(resourceDir
					+ "/player1_middle.png");
			loadProgress += 1;
			this.repaint();
			this.serviceRepaints();

		} catch (Exception e) {
		}

		// Runs outside the try, so sounds load even when an image failed.
		loadSounds();

	}

	/**
	 * Prepares play after loading: tier 4 constructs a BitmapFont, then sound 0 plays and the
	 * game-over box is hidden; errors are ignored.
	 */
	public final void beginMatch() {
		try {
			if (screenTier == 4) {
				new BitmapFont();
			}
			playSound(0);
		} catch (Exception e) {
		}
		menuActive = false;
	}

	/**
	 * Setting the old wall to null and collecting before loading keeps only one wall in memory; an
	 * index outside 0 to 2 leaves the field null, which paint in state 11 skips.
	 */
	private void loadBackWall() {
		try {
			backWallImage = null;
			System.gc();
			if (screenTier == 2) {
				if (backgroundIndex == 0) {
					backWallImage = Image.createImage(resourceDir + "/back1.png");
				} else if (backgroundIndex == 1) {
					backWallImage = Image.createImage(resourceDir + "/back2.png");
				} else if (backgroundIndex == 2) {
					backWallImage = Image.createImage(resourceDir + "/back3.png");
				}

			} else {
				if (backgroundIndex == 0) {
					backWallImage = Image.createImage(resourceDir + "/back1.png");
				} else if (backgroundIndex == 1) {
					backWallImage = Image.createImage(resourceDir + "/back2.png");
				} else if (backgroundIndex == 2) {
					backWallImage = Image.createImage(resourceDir + "/back3.png");
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Loads the bracket picture only while none is held; a failure leaves it null.
	 */
	private static void loadDiagram() {
		try {
			if (diagramImage == null) {
				diagramImage = Image.createImage(resourceDir + "/diagram.png");
			}

		} catch (Exception e) {
		}
	}

	/**
	 * The first coach loads only when absent, the second on every call.
	 */
	private static void loadCoachImages() {
		try {
			if (coachImages[0] == null) {
				coachImages[0] = Image.createImage(resourceDir + "/coach1.png");
			}
			coachImages[1] = Image.createImage(resourceDir + "/coach2.png");

		} catch (Exception e) {
		}
	}

	/**
	 * Portraits are square, both sides taken from the sheet height; the sheet is kept until
	 * releaseImages or the end of a round drops it.
	 */
	private void loadCharacters() {
		try {
			if (charactersImage == null) {
				charactersImage = Image.createImage(resourceDir
						+ "/characters.png");
				charWidth = charHeight = charactersImage.getHeight();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Loads the current opponent's sprites; the file numbers run from 1 to 8.
	 */
	private void loadPlayerImages() {
		try {
			int imageIndex;

			// Example: single-mode opponent 3 loads number 4; in the bracket, round 1 loads 6 for
			// male players and 2 for female ones.
			if (!versusMode) {
				imageIndex = opponentIndex + 1;
			} else if (gender == 0) {
				imageIndex = tournamentRound + 5;
			} else {
				imageIndex = tournamentRound + 1;
			}

			// Tiers 2 and 4 fill all six sprite slots from the two basic poses; tier 1 has
			// separate second frames and two service poses.
			if (screenTier == 2 || screenTier == 4) {
				opponentBackImages[0] = Image.createImage(resourceDir
						+ "/player2_back1_" + String.valueOf(imageIndex)
						+ ".png");

				opponentBackImages[1] = Image.createImage(resourceDir
						+ "/player2_for1_" + String.valueOf(imageIndex)
						+ ".png");

				opponentForImages[0] = Image.createImage(resourceDir
						+ "/player2_for1_" + String.valueOf(imageIndex)
						+ ".png");

				opponentForImages[1] = Image.createImage(resourceDir
						+ "/player2_back1_" + String.valueOf(imageIndex)
						+ ".png");

				leftServiceImage = Image.createImage(resourceDir
						+ "/player2_back1_" + String.valueOf(imageIndex)
						+ ".png");

				rightServiceImage = Image.createImage(resourceDir
						+ "/player2_for1_" + String.valueOf(imageIndex)
						+ ".png");

			} else if (screenTier == 1) {
				opponentBackImages[0] = Image.createImage(resourceDir
						+ "/player2_back1_" + String.valueOf(imageIndex)
						+ ".png");

				opponentBackImages[1] = Image.createImage(resourceDir
						+ "/player2_back2_" + String.valueOf(imageIndex)
						+ ".png");

				opponentForImages[0] = Image.createImage(resourceDir
						+ "/player2_for1_" + String.valueOf(imageIndex)
						+ ".png");

				opponentForImages[1] = Image.createImage(resourceDir
						+ "/player2_for2_" + String.valueOf(imageIndex)
						+ ".png");

				leftServiceImage = Image.createImage(resourceDir
						+ "/player2_leftservice_" + String.valueOf(imageIndex)
						+ ".png");

				rightServiceImage = Image
						.createImage(resourceDir + "/player2_rightservice_"
								+ String.valueOf(imageIndex) + ".png");

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Game thread loop: each pass handles the current state's selection logic, repaints and waits
	 * for that paint, then sleeps so a frame lasts at least 100 ms. Serve and rally are driven
	 * from paint, which this loop triggers.
	 */
	public final void run() {
		frameCounter = 0;

		while (true) {
			try {
				// Any exception ends this inner loop and the outer loop starts it again, so the
				// thread keeps running; frameCounter is not reset by that.
				while (true) {
					++frameCounter;
					frameParity = frameCounter % 2;
					switch (state) {
					case 0: // menu
						// With the game-over box hidden the thread sleeps 200 ms here, so menu
						// frames take about 200 ms instead of 100.
						if (!menuActive) {
							sleep(200L);
						}
						break;
					case 6: // game mode chosen
						// After the mode is chosen, single mode goes straight to country selection
						// and the bracket to gender selection first.
						if (!versusMode) {
							state = 13;
						} else {
							state = 14;
						}
						break;
					case 9: // splash
						// Builds the menus once, and only while this canvas is the game view.
						if (app.menu == null && app.gameView == this) {
							app.initMenus();
						}
						sleep(100L);
						break;
					case 10: // opponent selection
						if (firePressed) {
							firePressed = false;
							opponentName = cpuNames[opponentIndex];
							if (!versusMode) {
								opponentName = cpuNames[opponentIndex];
								currentFlag = flagImages[flagIndices[opponentIndex]];
							} else if (gender == 0) {
								opponentName = maleNames[opponentIndex];
							} else {
								opponentName = femaleNames[opponentIndex];
							}

							// Frees the portrait sheet and the other selection images before the
							// next screen loads its own.
							releaseImages();
							if (!versusMode) {
								state = 11;
								loadBackWall();
							} else {
								state = 15;
								loadDiagram();
							}
							playSound(9);
						} else if (leftPressed && !versusMode) {
							leftPressed = false;
							playSound(8);
							--opponentIndex;
							// Adding 8 before the remainder wraps both ways: -1 becomes 7 and 8
							// becomes 0.
							opponentIndex = (opponentIndex + 8) % 8;
							currentFlag = flagImages[flagIndices[opponentIndex]];
						} else if (rightPressed && !versusMode) {
							rightPressed = false;
							playSound(8);
							++opponentIndex;
							opponentIndex = (opponentIndex + 8) % 8;
							currentFlag = flagImages[flagIndices[opponentIndex]];
						}
						break;
					case 11: // background selection
						if (firePressed) {
							firePressed = false;

							// resetMatch runs while state is still 11, the only state in which it
							// also clears the points and game counts.
							resetMatch();
							state = 1;
							playSound(9);
							loadCoachImages();
							loadPlayerImages();
							loadEyeOffsets();
						} else if (leftPressed) {
							leftPressed = false;
							playSound(8);
							// Adding 2 modulo 3 steps back: 0 goes to 2 and 2 to 1.
							backgroundIndex = (backgroundIndex + 2) % 3;
							loadBackWall();
						} else if (rightPressed) {
							rightPressed = false;
							playSound(8);
							backgroundIndex = (backgroundIndex + 1) % 3;
							loadBackWall();
						}
						break;
					case 12: // restart a match with the current settings
						// Reloads everything a match needs, since earlier screens may have
						// released it; resetMatch here keeps the scores because state is 12.
						loadFlags();
						loadBackWall();
						loadCoachImages();
						loadPlayerImages();
						loadEyeOffsets();

						if (!versusMode) {
							currentFlag = flagImages[flagIndices[opponentIndex]];
							selectedFlag = flagImages[selectedFlagIndex];
							opponentName = cpuNames[opponentIndex];
						} else {
							// Each round's opponent sits in the slot paired with the player's:
							// slot 1 in round 0, slot 9 in round 1, slot 13 in round 2.
							switch (tournamentRound) {
							case 0:
								if (gender == 0) {
									opponentName = maleNames[slotPlayers[1]];
								} else {
									opponentName = femaleNames[slotPlayers[1]];
								}
								currentFlag = flagImages[slotFlags[slotPlayers[1]]];
								break;
							case 1:
								if (gender == 0) {
									opponentName = maleNames[slotPlayers[9]];
								} else {
									opponentName = femaleNames[slotPlayers[9]];
								}
								currentFlag = flagImages[slotFlags[slotPlayers[9]]];
								break;
							case 2:
								if (gender == 0) {
									opponentName = maleNames[slotPlayers[13]];
								} else {
									opponentName = femaleNames[slotPlayers[13]];
								}
								currentFlag = flagImages[slotFlags[slotPlayers[13]]];
								break;
							default:
								break;
							}
							selectedFlag = flagImages[slotFlags[slotPlayers[0]]];
						}
						resetMatch();
						state = 1;
						break;
					case 13: // country selection
						// Example: a 150 by 120 sheet gives 10 columns and 10 rows, so 100 flags,
						// with flag 23 at column 3 of row 2.
						if (flagImages == null) {
							Image spriteSheet = Image.createImage(resourceDir
									+ "/flags.png");
							flagColumns = spriteSheet.getWidth() / 15;
							flagRows = spriteSheet.getHeight() / 12;
							flagImages = new Image[flagCount = flagColumns * flagRows];
							// Cut the sheet into 15x12 flags
							for (int row = 0; row < flagRows; row++) {
								for (int col = 0; col < flagColumns; col++) {
									flagImages[col + row * flagColumns] = Image
											.createImage(15, 12);
									Graphics g = flagImages[col
											+ row * flagColumns].getGraphics();
									g.setClip(0, 0, 15, 12);
									g.drawImage(spriteSheet, -col * 15, -row
											* 12, Graphics.TOP | Graphics.LEFT);
								}
							}

							// The cursor starts on flag 5 only when the flags are first cut; later
							// visits keep the last position.
							flagSelection = 5;
						}
						break;
					case 14: // gender selection
						if (firePressed) {
							firePressed = false;
							state = 13;
							playSound(9);
						} else if (leftPressed) {
							leftPressed = false;
							playSound(8);
							gender = 0;
						} else if (rightPressed) {
							rightPressed = false;
							playSound(8);
							gender = 1;
						}
						break;

					case 15: // tournament diagram
						if (firePressed) {
							diagramImage = null;
							firePressed = false;

							// Rounds 0 to 2 continue to back wall selection; once tournamentRound
							// passes 2, fire returns to the menu through state 2.
							if (tournamentRound <= 2) {
								state = 11;
								loadBackWall();
							} else {
								state = 2;
							}
						}
						break;
					default:
						break;
					}
					this.repaint();
					this.serviceRepaints();
					// Frame pacing: if this pass took 30 ms the thread sleeps another 70 ms.
					long elapsed = System.currentTimeMillis() - lastFrameTime;
					if (elapsed < 100L) {
						sleep(100L - elapsed);
					}
					lastFrameTime = System.currentTimeMillis();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Draws one frame of the current state; for states 1 and 3 it also moves the players, steps
	 * the ball and runs the scoring, so play advances once per repaint. Any exception ends the
	 * frame early and is swallowed.
	 */
	public final void paint(Graphics g) {
		try {
			canvasGraphics = g;
			canvasGraphics.setClip(0, 0, screenWidth, screenHeight);

			switch (state) {
			case 0: {
				if (menuActive) {
					// The box is centred, three quarters of the width and five text lines high;
					// the rectangle drawn first, one pixel down and right, shows as a shadow.
					int boxWidth = screenWidth * 3 / 4;
					int boxHeight = textFont.getHeight() * 5;
					int boxX = (screenWidth - boxWidth) / 2;
					int boxY = (screenHeight - boxHeight) / 2;

					g.setColor(0);
					g.drawRect(boxX + 1, boxY + 1, boxWidth, boxHeight);
					g.setColor(16777215);
					g.fillRect(boxX, boxY, boxWidth, boxHeight);
					g.setColor(0);
					g.drawRect(boxX, boxY, boxWidth, boxHeight);
					g.setColor(0);

					String text = GameText.gameOver;
					int line = 0;
					int height = textFont.getHeight();
					int width = textFont.stringWidth(text);
					int x = (screenWidth - width) / 2;
					int y = (screenHeight - height) / 2;

					// Draw the text in eight horizontal stripes of cycling colors
					do {
						// Each pass clips to one eighth of the text height, so eight draws of the
						// same string appear as coloured bands; with a 16-pixel font each band is
						// 2 pixels high.
						g.setClip(x, y + line * height / 8, width, height / 8);
						g.setColor(blinkColors[blinkIndex]);
						g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
						blinkIndex = (blinkIndex + 1) % blinkColors.length;
					} while (++line < 8);

					// Start one color further on the next frame
					blinkIndex = (blinkIndex - 8 + 1) % blinkColors.length;
					// The loop moved blinkIndex on by 8, so subtracting 7 leaves it one past where
					// this frame started. Java's remainder keeps the sign, so a negative value is
					// wrapped: 2 - 7 = -5 becomes 7.
					if (blinkIndex < 0) {
						blinkIndex += blinkColors.length;
					}

					g.setClip(0, 0, screenWidth, screenHeight);
					// Only single mode shows the running count of games won.
					if (!versusMode) {
						g.setColor(2657834);
						String score = "score: " + String.valueOf(totalPlayerWins);
						g.drawString(score,
								(screenWidth - textFont.stringWidth(score)) / 2,
								boxY + 3 + 3 * textFont.getHeight(),
								Graphics.TOP | Graphics.LEFT);
					}
				}
				break;
			}

			case 1: { // serve
				verticalOffset = 0;
				// The player's first rally stroke lands near the middle unless key 1 or 3 is
				// pressed during the rally.
				shotType = 1;

				// While the player serves, left and right only set a velocity of 20 tenths, and
				// the pose is replaced by the serving pose just below.
				if (sideIndex < 2) {
					if (leftPressed) {
						playerVelX = -20;
						playerState = 1;
					} else if (rightPressed) {
						playerVelX = 20;
						playerState = 2;
					}
				} else {
					// While the opponent serves, the held direction keys set the player's
					// velocity.
					clampPlayerMove();
				}

				if (sideIndex < 2) {
					playerState = 5;

					// Serve meter: a stroke key with the meter at zero starts it; stage 1 raises
					// stepIndex to 13 and stage 2 lowers it back to 0, where charging stops.
					if (serveStage == 0 && serveCharging && stepIndex == 0) {
						serveStage = 1;
						stepIndex = 1;
					} else {
						// Pressing a stroke key again while the meter is above 1 stops it;
						// strokeDistance takes the meter value but at least half of
						// strokeSpeeds[0], so in tier 2 a meter of 4 gives 6 and a meter of 11
						// gives 11.
						if (!serveReleased && !serveCharging && stepIndex > 1) {
							// Serve strength depends on how long the key was held
							strokeDistance = Math.max(stepIndex,
									strokeSpeeds[0] / 2);
							serveReleased = true;
							serveStage = 3;
						}
						if (serveStage == 1) {
							if (++stepIndex == 13) {
								serveStage = 2;
							}
						} else if (serveStage == 2 && --stepIndex == 0) {
							serveStage = 0;
							serveCharging = false;
						}
					}
				} else {
					opponentState = 5;

					// The opponent waits while stepIndex counts from 0 to 11, then stepIndex
					// restarts at 0 for the toss in stage 3.
					if (serveStage != 3) {
						if (stepIndex > 10) {
							stepIndex = 0;
							serveStage = 3;
						} else {
							stepIndex++;
						}
					}
					movePlayer();
				}

				drawPlayerAndHud(g);
				drawNet(g);

				int ballLift;
				// Toss height in pixels; at its top the ball is 2 * ballLift pixels above the
				// player's feet.
				if (screenTier == 1) {
					ballLift = 20;
				} else {
					ballLift = 15;
				}
				if (sideIndex < 2) {
					// The toss is a parabola highest at step 10 and (step - 10)^2 / 10 pixels
					// lower elsewhere. stepIndex carries on from the meter value, and when it
					// reaches ballLift the player's shot is planned and the rally starts.
					if (serveStage == 3) {
						int drop = (stepIndex - 10) * (stepIndex - 10);
						g.setClip(playerX / 10 - 3, playerY / 10
								- (ballLift << 1) + drop / 10, ballWidth, ballHeight);
						g.drawImage(ballImage, playerX / 10 - 3, playerY
								/ 10 - (ballLift << 1) + drop / 10, 0);
						g.setClip(0, 0, screenWidth, screenHeight);

						if (stepIndex == ballLift) {
							planOpponentShot(playerX, playerY, 200);
							state = 3;
						} else {
							stepIndex++;
						}
					} else if (screenTier == 1) {
						// Serve power meter
						g.setColor(255, 255, 255);
						// Tier 1 meter: a white box whose red fill grows upward 1.5 pixels per
						// step, so the top step 13 fills 19 pixels.
						g.fillRect(playerX / 10 - 3, playerY / 10 - 61, 8, 23);
						g.setColor(0, 0, 0);
						g.drawRect(playerX / 10 - 3, playerY / 10 - 61, 7, 22);
						g.setColor(255, 0, 0);
						g.fillRect(playerX / 10 - 2, playerY / 10 - 39
								- 3 * stepIndex / 2, 6, 3 * stepIndex / 2);
					} else if (screenTier == 2) {
						// The tier 2 and tier 4 meters grow one pixel per step, 13 at most.
						g.setColor(255, 255, 255);
						g.fillRect(playerX / 10 - 3, playerY / 10 - 40, 7, 16);
						g.setColor(0, 0, 0);
						g.drawRect(playerX / 10 - 3, playerY / 10 - 40, 6, 15);
						g.setColor(255, 0, 0);
						g.fillRect(playerX / 10 - 2, playerY / 10 - 25
								- stepIndex, 5, stepIndex);
					} else if (screenTier == 4) {
						g.setColor(255, 255, 255);
						g.fillRect(playerX / 10 - 3, playerY / 10 - 33, 7, 16);
						g.setColor(0, 0, 0);
						g.drawRect(playerX / 10 - 3, playerY / 10 - 33, 6, 15);
						g.setColor(255, 0, 0);
						g.fillRect(playerX / 10 - 2, playerY / 10 - 17
								- stepIndex, 6, stepIndex);
					}
				} else if (serveStage == 3) {
					// The opponent's toss falls half as steeply; the ball is placed left of his
					// centre for side 2 and right for side 3, by 5 * width / 2 tenths, a quarter
					// of the sprite width in pixels.
					int drop = (stepIndex - 10) * (stepIndex - 10) / 2;

					int serveX = 0;
					if (sideIndex == 2) {
						serveX = opponentX - 5
								* opponentForImages[0].getWidth() / 2;
					} else if (sideIndex == 3) {
						serveX = opponentX + 5
								* opponentForImages[0].getWidth() / 2;
					}
					// The tossed ball is not drawn here in tier 1.
					if (screenTier != 1) {
						g.setClip(serveX / 10, opponentY / 10 - 26 + drop / 10,
								ballWidth, ballHeight);
						g.drawImage(ballImage, serveX / 10, opponentY / 10 - 26
								+ drop / 10, 0);
						g.setClip(0, 0, screenWidth, screenHeight);
					}
					// On the third toss step the opponent's serve is launched with a strength of
					// half strokeSpeeds[0] plus 0 to 2, and animStep 1 starts the count toward
					// leaving the serve pose.
					if (stepIndex == 2) {
						launchShot(serveX, opponentY, 100);
						strokeDistance = strokeSpeeds[0] / 2
								+ Math.abs(random.nextInt()) % 3;
						animStep = 1;
						state = 3;
					} else {
						stepIndex++;
					}
				}
				drawPlayer(g);

				int height = currentFlag.getHeight();
				int width = currentFlag.getWidth();
				g.setColor(0, 0, 0);
				// Even sides put the opponent's flag at the top right and the player's at the
				// bottom left above the court edge; odd sides swap the corners.
				if (sideIndex % 2 == 0) {
					g.drawRect(screenWidth - width - 3, 1, width + 1, height + 1);
					g.drawImage(currentFlag, screenWidth - width - 2, 2,
							Graphics.TOP | Graphics.LEFT);
					g.drawRect(1, courtBounds[1] / 10 - height - 1, width + 1,
							height + 1);
					g.drawImage(selectedFlag, 2, courtBounds[1] / 10 - height,
							Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawRect(1, 1, width + 1, height + 1);
					g.drawImage(currentFlag, 2, 2, Graphics.TOP | Graphics.LEFT);
					g.drawRect(screenWidth - width - 3, courtBounds[1] / 10
							- height - 1, width + 1, height + 1);
					g.drawImage(selectedFlag, screenWidth - width - 2,
							courtBounds[1] / 10 - height, Graphics.TOP
									| Graphics.LEFT);
				}
				break;
			}

			case 2: // return to the menu
				// Handled in paint: asks for the start menu and sets menuActive so that state 0
				// draws the game-over box.
				menuActive = true;
				removeCommand(null);
				app.showStartMenu();
				state = 0;
				break;

			case 3: { // rally
				clampPlayerMove();

				// The opponent steps by opponentVelX while more than 50 tenths, 5 pixels, from
				// targetX, only during play and inside the screen margins; within that distance he
				// jumps onto it.
				if (opponentState != 5) {
					if (distance(targetX, opponentY, opponentX, opponentY) >= 50
							&& targetX != opponentX) {
						if (pointPhase == 0
								&& opponentX / 10 >= opponentForImages[0].getWidth() / 2
								&& opponentX / 10 <= screenWidth
										- opponentBackImages[0].getWidth() / 2) {
							opponentX += opponentVelX;
						}
					} else {
						opponentX = targetX;
					}

					// A swing ends when animStep, advanced by drawPlayerAndHud, reaches 10.
					if ((opponentState == 3 || opponentState == 4) && animStep == 10) {
						opponentState = 0;
						animStep = 0;
					}
				} else if (animStep == 5) {
					opponentState = 0;
					animStep = 0;
					targetX = targetXs[0];
					int distanceToTarget = distance(targetX, opponentY,
							opponentX, opponentY);
					opponentVelX = maxVelocity * (targetX - opponentX)
							/ distanceToTarget;
				} else {
					animStep++;
				}

				if (rallyPhase == 0 && landingIndex != 0) {
					// The opponent returns the ball when it is within half his sprite width across
					// and his height in depth, drawn above his feet, and in the last leg after
					// bouncing on his half; launchShot starts from the ball with its current
					// height, in tenths.
					int halfWidth = opponentBackImages[0].getWidth() / 2;
					int opponentHeight = opponentBackImages[0].getHeight();
					// Opponent reaches the ball
					if (Math.abs(opponentX / 10 - targetPoints[stepIndex][0]) < halfWidth
							&& Math.abs(opponentY / 10 - targetPoints[stepIndex][1]) < opponentHeight
							&& opponentY / 10 >= targetPoints[stepIndex][1]
							&& stepIndex >= trajectoryEnd - trajectoryLength) {
						launchShot(10 * targetPoints[stepIndex][0],
								10 * targetY[stepIndex],
								10 * (targetY[stepIndex] - targetPoints[stepIndex][1]));
						targetX = targetXs[0];
						int distanceToTarget = distance(targetX, opponentY,
								opponentX, opponentY);
						opponentVelX = maxVelocity * (targetX - opponentX)
								/ distanceToTarget;
						// Clearing landingIndex lets planOpponentShot choose the next meeting
						// point; rallyPhase 1 hands the ball to the player, and animStep 6 ends
						// the swing four steps later.
						landingIndex = 0;
						rallyPhase = 1;
						if (opponentState != 5) {
							if (opponentX / 10 < screenWidth / 2) {
								opponentState = 3;
							} else {
								opponentState = 4;
							}
						}
						animStep = 6;
					}
				}

				// The player swings without a key once the ball is in reach; the keys only choose
				// where the return goes.
				if (state == 3 && playerState != 5 && pointPhase == 0
						&& isBallHit() && !hitFlag && rallyPhase == 1) {
					hitFlag = true;
					playerState = 3;
					animFrame = 0;
				}

				if (shotPending || hitFlag) {
					if (playerState != 5 && isBallHit()) {
						// The return toward the opponent is planned once per incoming ball:
						// rallyPhase drops to 0, so the remaining swing frames do not plan it
						// again.
						if (rallyPhase == 1) {
							planOpponentShot(10 * targetPoints[stepIndex][0],
									10 * targetY[stepIndex],
									10 * (targetY[stepIndex] - targetPoints[stepIndex][1]));
						}
						rallyPhase = 0;
					}

					// The swing lasts six frames, animFrame 0 to 5, before the pose and flags
					// reset.
					if (animFrame < 5) {
						animFrame++;
					} else {
						animFrame = 0;
						playerState = 0;
						shotPending = false;
						hitFlag = false;
					}
				}

				movePlayer();
				drawPlayerAndHud(g);

				if (pointPhase == 0) {
					// A ground point nearer than the net line means the ball is on the player's
					// half, so it is drawn after the net, in front of it; otherwise before, behind
					// it.
					if (targetY[stepIndex] > courtBounds[2] / 10) {
						drawNet(g);
						drawBallTrail(g);
					} else {
						// With no serve segment, step trajectoryLength is the first bounce, so the
						// cross marks where the player's shot will land.
						if (rallyPhase == 0 && shotMode == 2) {
							g.drawImage(crossImage,
									targetPoints[trajectoryLength][0],
									targetPoints[trajectoryLength][1], 0);
						}
						drawBallTrail(g);
						drawNet(g);
					}
				} else {
					drawNet(g);
				}
				drawPlayer(g);

				// Messages begin ten frames after the point ends.
				if (pointPhase > 0 && messageTick == 10) {
					// message stays this literal when no case chose text, and then no bubble is
					// drawn.
					String message = "0";
					animStep = 0;
					opponentState = 0;
					switch (pointPhase) {
					case 5: // point ended
						if (messageFrame < 10) {
							message = GameText.praises[commentIndex];
						} else {
							messageFrame = 0;
							playSound(3);
							pointPhase = 6;
							// rallyPhase 0 means the player struck last and takes the point; at
							// 10-9 the point makes 11-9 and wins the game, while at 10-10 it makes
							// 11-10 and play goes on.
							if (rallyPhase == 0) {
								if (++playerScore > 10
										&& playerScore - opponentScore > 1) {
									pointPhase = 9;
									totalPlayerWins++;
								}
							} else if (++opponentScore > 10
									&& opponentScore - playerScore > 1) {
								pointPhase = 10;
								totalOpponentWins++;
							}
						}
						textColor = 16711680;
						break;
					case 6: // next point
						// When a side has at least 10 points and leads, Game Point shows until the
						// bubble code sets messageFrame to 10; otherwise messageFrame 10 moves
						// straight on to the next point on the following frame.
						if (messageFrame < 10) {
							textColor = 255;
							messageFrame = 0;
							if (playerScore >= 10 && playerScore > opponentScore
									|| opponentScore >= 10
									&& opponentScore > playerScore) {
								message = "Game Point";
								break;
							}
							messageFrame = 10;
							break;
						}
						// Every rally and message counter returns to its start before the next
						// serve is placed.
						state = 1;
						pointPhase = 0;
						landingIndex = 0;
						animFrame = 0;
						animStep = 0;
						messageFrame = 0;
						stepIndex = 0;
						bubbleHold = 0;
						messageCount = 0;
						messageTick = 0;
						bubbleGrowth = 0;
						bubbleDir = 1;
						shotPending = false;

						// Serve changes every second point
						if (sideIndex < 2) {
							// While the player serves, an even point total hands the serve to the
							// opponent at side 2 and an odd total only moves the player between
							// sides 0 and 1; at 1-0 the player serves again from the other side,
							// at 2-0 the opponent serves.
							if ((playerScore + opponentScore) % 2 == 0) {
								sideIndex = 2;
								placeOpponentServe();
								break;
							}
							sideIndex = (sideIndex + 1) % 2;
							placePlayerServe();
							break;
						}
						// While the opponent serves, an even total gives the serve back to the
						// player at side 0, and an odd total moves the opponent between sides 2
						// and 3.
						if ((playerScore + opponentScore) % 2 == 0) {
							sideIndex = 0;
							placePlayerServe();
							break;
						}
						sideIndex = (sideIndex + 1) % 2 + 2;
						placeOpponentServe();
						break;
					case 9: // player won the game
						if (messageFrame < 10) {
							message = "Game: " + playerName;
						} else {
							playerScore = 0;
							opponentScore = 0;
							// The match ends when the winner has at least matchTarget games and
							// leads by two: 3-1 ends it, 3-2 plays another game.
							if (totalPlayerWins >= matchTarget
									&& totalPlayerWins > totalOpponentWins + 1) {
								pointPhase = 19;
								messageFrame = 0;
							} else {
								pointPhase = 6;
								messageFrame = 0;
							}
						}
						textColor = 255;
						break;
					case 10: // opponent won the game
						if (messageFrame < 10) {
							message = "Game: " + opponentName;
						} else {
							playerScore = 0;
							opponentScore = 0;
							if (totalOpponentWins >= matchTarget
									&& totalOpponentWins > totalPlayerWins + 1) {
								pointPhase = 20;
								messageFrame = 0;
							} else {
								pointPhase = 6;
								messageFrame = 0;
							}
						}
						textColor = 16711680;
						break;
					case 19: // player won the match
						if (messageFrame < 10) {
							// The sound plays once, while messageCount is 1.
							if (messageCount == 1) {
								playSound(5);
							}
							message = GameText.youWin;
						} else {
							// Every counter is reset before phase 21, which shows the champion
							// message.
							playerScore = 0;
							opponentScore = 0;
							totalPlayerWins = 0;
							totalOpponentWins = 0;
							messageFrame = 0;
							stepIndex = 0;
							animFrame = 0;
							animStep = 0;
							pointPhase = 21;
							rallyPhase = 0;
						}
						textColor = 16711680;
						break;
					case 20: // opponent won the match
						if (messageFrame < 10) {
							if (messageCount == 1) {
								playSound(2);
							}
							message = GameText.youLose;
						} else {
							messageFrame = 0;
							// A lost match returns to the menu through state 2.
							state = 2;
							playerScore = 0;
							opponentScore = 0;
							totalPlayerWins = 0;
							totalOpponentWins = 0;
							messageFrame = 0;
							stepIndex = 0;
							animFrame = 0;
							animStep = 0;
						}
						textColor = 16711680;
						break;
					case 21: // match won, advance
						if (messageFrame < 10) {
							if (messageCount == 1) {
								playSound(7);
							}
							message = GameText.champion;
						} else {
							messageFrame = 0;
							pointPhase = 0;
							// Single mode returns to the menu; in the bracket the next round's
							// slots are filled, slots 8 to 11 after round 0, 12 and 13 after round
							// 1, the champion slot 14 after round 2.
							if (!versusMode) {
								state = 2;
							} else {
								switch (tournamentRound) {
								case 0:
									assignSlots(0, 7);
									break;
								case 1:
									assignSlots(8, 11);
									break;
								case 2:
									slotFlags[14] = slotFlags[0];
									slotPlayers[14] = 0;
									break;
								default:
									break;
								}

								tournamentRound++;
								// Before the next round the match images are dropped; rounds 1 and
								// 2 go to the opponent screen, and after the last round the
								// bracket screen shows the result.
								if (tournamentRound <= 2) {
									state = 10;
									coachImages[1] = null;
									coachImages[0] = null;
									backWallImage = null;
									loadCharacters();
								} else {
									state = 15;
									coachImages[1] = null;
									coachImages[0] = null;
									backWallImage = null;
									charactersImage = null;
									loadDiagram();
								}
							}
						}
						textColor = 16711680;
						break;
					default:
						break;
					}
					if (message != "0") {
						if (messageCount < 25) {
							int leftX = 0;
							int rightX = 0;
							int leftY = 0;
							int rightY = 0;
							// The bubble is two lines of smallFont high and 10 pixels wider than
							// the text.
							int bubbleHeight = 2 * smallFont.getHeight();
							int bubbleWidth = smallFont.stringWidth(message) + 10;
							int coachTop = 0;
							// Bubble tip positions per tier for the left coach at the bottom left
							// and the right coach at the top right.
							if (screenTier == 1) {
								leftX = 39;
								leftY = screenHeight - coachImages[0].getHeight() + 37;
								rightX = screenWidth - coachImages[1].getWidth() + 19;
								rightY = 35;
							} else if (screenTier == 2) {
								leftX = 27;
								leftY = screenHeight - coachImages[0].getHeight() + 24;
								rightX = screenWidth - coachImages[1].getWidth() + 13;
								rightY = 30;
							} else if (screenTier == 4) {
								leftX = 19;
								leftY = screenHeight - coachImages[0].getHeight() + 16;
								rightX = screenWidth - coachImages[1].getWidth() + 11;
								rightY = 30;
								coachTop = 10;
							}

							// The left coach speaks when the player struck last with a stroke
							// strength of at least strokeSpeeds[0], and for every phase other than
							// 5; the right coach speaks after a near miss by the player. If
							// neither applies the message is skipped.
							if (rallyPhase % 2 == 0
									&& strokeDistance >= strokeSpeeds[0]
									|| pointPhase != 5) {
								g.drawImage(coachImages[0], 0, screenHeight
										- coachImages[0].getHeight(), 0);
								drawMessageBubble(g, message, leftX, leftY,
										bubbleWidth, bubbleHeight, 10, 0);
							} else if (rallyPhase % 2 == 1 && nearMiss
									|| pointPhase != 5) {
								g.drawImage(coachImages[1], screenWidth
										- coachImages[1].getWidth(), coachTop, 0);
								drawMessageBubble(g, message, rightX, rightY,
										bubbleWidth, bubbleHeight, 10, 1);
							} else {
								messageFrame = 10;
							}
							messageCount++;
						} else {
							messageFrame = 10;
							messageCount = 0;
							bubbleGrowth = 0;
							bubbleDir = 1;
						}
					}
				} else if (pointPhase > 0 && messageTick < 10) {
					messageTick++;
				}

				if (pointPhase == 0) {
					// Depth in pixels where the player's shots will land; while up or down is
					// held, arrows at both screen edges mark it.
					int arrowY = (baseYs[0] + verticalOffset) / 10;

					if (downPressed || upPressed) {
						switch (screenTier) {
						case 1:
						case 4:
							// Each clip shows a 6 by 9 window of the arrow sheet, and the extra
							// upward offsets choose which part of the sheet falls inside it.
							g.setClip(0, arrowY - 4, 6, 9);
							g.drawImage(arrowImage, 0, arrowY - 4, 0);
							g.setClip(screenWidth - 6, arrowY - 4, 6, 9);
							g.drawImage(arrowImage, screenWidth - 6, arrowY - 4 - 9, 0);
							break;
						case 2:
							g.setClip(0, arrowY - 4, 6, 9);
							g.drawImage(arrowImage, 0, arrowY - 4 - 6, 0);
							g.setClip(screenWidth - 6, arrowY - 4, 6, 9);
							g.drawImage(arrowImage, screenWidth - 6, arrowY - 4 - 15, 0);
							break;
						default:
							break;
						}
						g.setClip(0, 0, screenWidth, screenHeight);
					}

					// Arrows showing the direction of shots from keys 1 and 3
					switch (screenTier) {
					case 1:
						if (key1Pressed) {
							// Fixed spots per tier; each 6 by 6 clip shows one piece of the arrow
							// sheet chosen by the image offset.
							g.setClip(43, 73, 6, 6);
							g.drawImage(arrowImage, 43, 55, 0);
						}
						if (key3Pressed) {
							g.setClip(127, 73, 6, 6);
							g.drawImage(arrowImage, 127, 49, 0);
						}
						break;
					case 2:
						if (key1Pressed) {
							g.setClip(32, 40, 6, 6);
							g.drawImage(arrowImage, 32, 16, 0);
						}
						if (key3Pressed) {
							g.setClip(88, 40, 6, 6);
							g.drawImage(arrowImage, 88, 10, 0);
						}
						break;
					case 4:
						if (key1Pressed) {
							g.setClip(23, 18, 6, 6);
							g.drawImage(arrowImage, 23, 0, 0);
						}
						if (key3Pressed) {
							g.setClip(66, 18, 6, 6);
							g.drawImage(arrowImage, 66, -6, 0);
						}
						break;
					default:
						break;
					}
				}
				break;
			}

			case 4: { // paused
				// The text box is clipped one pixel wider than its border on every side.
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(1165073);
				g.fillRect(0, 0, screenWidth, screenHeight);

				String p = GameText.pauseText;

				g.setColor(16777215);

				int x = (screenWidth - textFont.stringWidth(p)) / 2;
				int y = (screenHeight - textFont.getHeight()) / 2;

				g.setClip(x - 11, y - 11, textFont.stringWidth(p) + 22,
						textFont.getHeight() + 22);
				g.fillRect(x - 10, y - 10, textFont.stringWidth(p) + 20,
						textFont.getHeight() + 20);
				g.setColor(0);
				g.drawRect(x - 10, y - 10, textFont.stringWidth(p) + 20,
						textFont.getHeight() + 20);
				g.setColor(16764416);
				g.setFont(textFont);
				g.drawString(p, x, y, Graphics.TOP | Graphics.LEFT);
				break;
			}

			case 5:
				break;

			case 9: { // splash
				int splashX = (screenWidth - splashImage.getWidth()) / 2;
				int splashY = (screenHeight - splashImage.getHeight()) / 2;
				g.drawImage(splashImage, splashX, splashY,
						Graphics.TOP | Graphics.LEFT);

				int quarterWidth = getWidth() / 4;
				int quarterHeight = getHeight() / 4;

				g.setColor(0, 0, 0);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.drawImage(splashImage,
						(canvasWidth - splashImage.getWidth()) / 2,
						(canvasHeight - splashImage.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);

				// Example: with loadProgress 10 the green fill covers half the white bar, which
				// spans the middle half of the canvas at three quarters of its height.
				if (20 > loadProgress) {
					g.setColor(255, 255, 255);
					g.fillRect(quarterWidth, quarterHeight * 3,
							quarterWidth * 2, 6);
					g.setColor(0, 255, 0);
					g.fillRect(quarterWidth, quarterHeight * 3,
							quarterWidth * 2 * loadProgress / 20, 6);
					g.setColor(252, 255, 0);
					g.drawRect(quarterWidth, quarterHeight * 3,
							quarterWidth * 2, 6);
				}

				if (20 == loadProgress) {
					g.setColor(0);

					Font splashFont;
					if (textFont != null) {
						splashFont = app.gameView.textFont;
					} else {
						splashFont = Font.getDefaultFont();
					}

					g.setFont(splashFont);
					String screenText = GameText.pressAnyKey;

					// The prompt is drawn four frames out of eight, so it blinks.
					if (frameCounter / 4 % 2 == 0) {
						g.drawString(screenText,
								(screenWidth - splashFont.stringWidth(screenText)) / 2,
								3 * screenHeight / 4, Graphics.TOP | Graphics.LEFT);
					}
				}
				break;
			}

			case 10: // opponent selection
				// Drawn only once the portrait sheet has loaded.
				if (charactersImage != null) {
					drawOpponentSelect(g);
				}
				break;

			case 11: { // background selection
				g.setClip(0, 0, screenWidth, screenHeight);
				drawBackground(g);
				if (backWallImage != null) {
					drawBackWallImage(g);
				}
				drawNet(g);
				g.setColor(16302690);
				// The area below courtBounds[1] is painted as a plain band under the back wall
				// preview.
				g.fillRect(0, courtBounds[1] / 10, screenWidth, screenHeight
						- courtBounds[1] / 10);
				g.setColor(3744267);
				g.drawRect(0, courtBounds[1] / 10, screenWidth - 1,
						screenHeight - courtBounds[1] / 10 - 1);

				if (screenTier == 1) {
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				} else {
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_SMALL));
				}

				String screenText = GameText.chooseBackground;

				if (screenTier == 1) {
					drawKeyHint(g, 0, 0);
					// The prompt blinks: five frames shown, five hidden.
					if (frameCounter / 5 % 2 == 0) {
						g.drawString(screenText, screenWidth / 2, 45,
								Graphics.TOP | Graphics.HCENTER);
					}
				} else if (screenTier == 2) {
					drawKeyHint(g, 0, 2);
					if (frameCounter / 5 % 2 == 0) {
						g.drawString(screenText, screenWidth / 2, 23,
								Graphics.TOP | Graphics.HCENTER);
					}
				} else if (screenTier == 4) {
					drawKeyHint(g, 0, 2);
					if (frameCounter / 5 % 2 == 0) {
						g.drawString(screenText, screenWidth / 2, 10,
								Graphics.TOP | Graphics.HCENTER);
					}
				}
				g.setClip(0, 0, screenWidth, screenHeight);
				break;
			}

			case 13: { // country selection
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(16302690);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(11025168);
				g.drawRoundRect(5, 5, screenWidth - 10, screenHeight - 10, 10, 10);

				Font oldFont = g.getFont();
				Font font;
				if (screenTier == 1) {
					font = Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
					g.setFont(font);
				} else {
					font = Font.getFont(Font.FACE_PROPORTIONAL,
							Font.STYLE_PLAIN, Font.SIZE_SMALL);
					g.setFont(font);
				}

				if (flagImages != null) {
					drawFlagCarousel(g);
					int mid = screenHeight / 2;
					if (screenTier == 4) {
						mid = screenHeight / 4;
					}
					// Frame around the selected flag
					g.setColor(16777215);
					// The frame surrounds the centre flag, which drawFlagCarousel draws at the
					// middle of the screen.
					g.drawRect(screenWidth / 2 - 7 - 2, mid + 4 - 2, 18, 15);

					g.setColor(14827043);
					if (screenTier == 4) {
						// Tier 4 text uses BitmapFont and is centred by subtracting twice the
						// character count from the middle.
						BitmapFont.drawText(g, GameText.countries[flagSelection],
								screenWidth / 2
										- (GameText.countries[flagSelection].length() << 1),
								37, 0);
					} else {
						g.drawString(GameText.countries[flagSelection],
								screenWidth / 2, 2 * screenHeight / 3,
								Graphics.TOP | Graphics.HCENTER);
					}
				}
				drawKeyHint(g, 0, -5);

				if (screenTier == 4) {
					g.setColor(15049014);
					g.fillRect(0, screenHeight / 8 - 3, screenWidth, 11);
					BitmapFont.drawText(g, GameText.selectCountry, screenWidth / 2
							- (GameText.selectCountry.length() << 1),
							screenHeight / 8, 0);
				} else {
					g.setColor(15049014);
					g.fillRect(0, screenHeight / 3 - 4, screenWidth,
							font.getHeight() + 8);
					g.setColor(14827043);
					g.drawString(GameText.selectCountry, screenWidth / 2,
							screenHeight / 3, Graphics.TOP | Graphics.HCENTER);
				}

				g.setFont(oldFont);
				break;
			}

			case 14: { // gender selection
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(16302690);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(11025168);
				g.drawRoundRect(5, 5, screenWidth - 10, screenHeight - 10, 10, 10);

				// Both icons share the sheet's height; their tops sit sexHeight pixels above
				// sexIconY.
				int sexHeight = sexImage.getHeight() + 1;
				int sexIconY = 2 * screenHeight / 3;

				switch (screenTier) {
				case 1:
					sexIconY = 2 * screenHeight / 3;
					break;
				case 2:
					sexIconY = 97;
					break;
				case 4:
					sexIconY = 45;
					break;
				default:
					break;
				}

				// Male icon
				g.setClip(screenWidth / 3 - 6, sexIconY - sexHeight, 21, 21);
				g.drawImage(sexImage, screenWidth / 3 - 6 - 7, sexIconY - sexHeight, 0);

				// Female icon
				g.setClip(2 * screenWidth / 3 - 4, sexIconY - sexHeight, 7, 15);
				g.drawImage(sexImage, 2 * screenWidth / 3 - 4, sexIconY - sexHeight, 0);

				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(14827043);
				g.setFont(textFont);
				// The selection frame and label go over the chosen icon, centred on one third or
				// two thirds of the width.
				switch (gender) {
				case 0:
					g.drawRect(screenWidth / 3 - 12, sexIconY - sexHeight - 3,
							24, sexHeight + 4);
					g.drawString("Male", screenWidth / 3
							- textFont.stringWidth("Male") / 2, sexIconY
							- sexHeight - 6 - textFont.getHeight(), 0);
					break;
				case 1:
					g.drawRect(2 * screenWidth / 3 - 12, sexIconY - sexHeight - 3,
							24, sexHeight + 4);
					g.drawString("Female", 2 * screenWidth / 3
							- textFont.stringWidth("Female") / 2, sexIconY
							- sexHeight - 6 - textFont.getHeight(), 0);
					break;
				default:
					break;
				}

				drawKeyHint(g, 0, -5);
				if (screenTier == 4) {
					g.setColor(15049014);
					g.fillRect(0, screenHeight / 8 - 3, screenWidth, 11);
					BitmapFont.drawText(g, GameText.selectSex, screenWidth / 2
							- (GameText.selectSex.length() << 1),
							screenHeight / 8, 0);
				} else {
					g.setColor(15049014);
					g.fillRect(0, screenHeight / 4 - 4, screenWidth,
							textFont.getHeight() + 8);
					g.setColor(14827043);
					g.drawString(GameText.selectSex, screenWidth / 2,
							screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
				}
				break;
			}

			case 15: // tournament diagram
				g.setClip(0, 0, screenWidth, screenHeight);
				// The bracket picture is the background; flags and names go on top at fixed
				// coordinates per tier.
				g.drawImage(diagramImage, 0, 0, 0);
				switch (screenTier) {
				case 1:
					g.setFont(smallFont);
					g.setColor(10712339);
					for (int slot = 0; slot < 8; slot++) {
						// Empty slots hold -1 and are skipped; slot 0 is labelled with playerName,
						// the others from the name list of the chosen gender.
						if (slotFlags[slot] != -1) {
							g.drawImage(flagImages[slotFlags[slot]], 12,
									slot * 25 + 10, 0);
							if (slot != 0) {
								if (gender == 0) {
									g.drawString(maleNames[slotPlayers[slot]], 30,
											11 + slot * 25, 0);
								} else {
									g.drawString(femaleNames[slotPlayers[slot]], 30,
											11 + slot * 25, 0);
								}
							} else {
								g.drawString(playerName, 30, 11, 0);
							}
						}
					}
					// Later rounds show flags only, each round at twice the spacing of the round
					// before.
					for (int slot = 8; slot < 12; slot++) {
						if (slotFlags[slot] != -1) {
							g.drawImage(flagImages[slotFlags[slot]], 76,
									50 * (slot - 8) + 23, 0);
						}
					}
					for (int slot = 12; slot < 14; slot++) {
						if (slotFlags[slot] != -1) {
							g.drawImage(flagImages[slotFlags[slot]], 116,
									100 * (slot - 12) + 47, 0);
						}
					}
					if (slotFlags[14] != -1) {
						g.drawImage(flagImages[slotFlags[14]], 152, 99, 0);
					}
					break;

				case 2:
					g.setFont(smallFont);
					g.setColor(10712339);
					for (int slot = 0; slot < 8; slot++) {
						if (slotFlags[slot] != -1) {
							g.drawImage(flagImages[slotFlags[slot]], 3,
									slot * 15 + 5, 0);
							if (slot != 0) {
								if (gender == 0) {
									g.drawString(maleNames[slotPlayers[slot]], 21,
											7 + slot * 15, 0);
								} else {
									g.drawString(femaleNames[slotPlayers[slot]], 21,
											7 + slot * 15, 0);
								}
							} else {
								g.drawString(playerName, 21, 7, 0);
							}
						}
					}
					for (int slot = 8; slot < 12; slot++) {
						if (slotFlags[slot] != -1) {
							g.drawImage(flagImages[slotFlags[slot]], 57,
									30 * (slot - 8) + 13, 0);
						}
					}
					for (int slot = 12; slot < 14; slot++) {
						if (slotFlags[slot] != -1) {
							g.drawImage(flagImages[slotFlags[slot]], 84,
									60 * (slot - 12) + 28, 0);
						}
					}
					if (slotFlags[14] != -1) {
						g.drawImage(flagImages[slotFlags[14]], 109, 58, 0);
					}
					break;

				case 4:
					// Tier 4 writes names instead of flags; the first slot of each later round, 8
					// and 12, and the champion slot 14 hold the player, so they show playerName.
					for (int slot = 0; slot < 8; slot++) {
						if (slotFlags[slot] != -1) {
							String nameOut;
							if (slot == 0) {
								nameOut = playerName;
							} else if (gender == 0) {
								nameOut = maleNames[slotPlayers[slot]];
							} else {
								nameOut = femaleNames[slotPlayers[slot]];
							}
							g.setClip(4, 6 + slot * 7, 24, 5);
							BitmapFont.drawText(g, nameOut, 4, 6 + slot * 7, 0);
						}
					}
					for (int slot = 8; slot < 12; slot++) {
						if (slotFlags[slot] != -1) {
							String nameOut;
							if (slot == 8) {
								nameOut = playerName;
							} else if (gender == 0) {
								nameOut = maleNames[slotPlayers[slot]];
							} else {
								nameOut = femaleNames[slotPlayers[slot]];
							}
							g.setClip(28, 10 + 14 * (slot - 8), 24, 5);
							BitmapFont.drawText(g, nameOut, 28,
									10 + 14 * (slot - 8), 0);
						}
					}
					for (int slot = 12; slot < 14; slot++) {
						if (slotFlags[slot] != -1) {
							String nameOut;
							if (slot == 12) {
								nameOut = playerName;
							} else if (gender == 0) {
								nameOut = maleNames[slotPlayers[slot]];
							} else {
								nameOut = femaleNames[slotPlayers[slot]];
							}
							g.setClip(52, 17 + 28 * (slot - 12), 24, 5);
							BitmapFont.drawText(g, nameOut, 52,
									17 + 28 * (slot - 12), 0);
						}
					}
					if (slotFlags[14] != -1) {
						g.setClip(76, 32, 24, 5);
						BitmapFont.drawText(g, playerName, 76, 32, 0);
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Plans the ball's path toward the player: in a rally (state 3) it starts at the opponent's
	 * contact point, otherwise it is the opponent's serve, which first bounces on his own half.
	 * Inputs are in tenths of a pixel, and height is the ball's height at the start.
	 */
	private void launchShot(int startX, int startY, int height) {
		try {
			int endX;
			int endY;
			if (state == 3) {
				int offset;
				// With a chance of skillDifficulty percent the opponent plays a placed shot
				// strokeSpeeds[2] tenths from the middle toward the half the player stands in;
				// otherwise the offset is random within plus or minus 5 * screenWidth -
				// shotSpeeds[0], 240 tenths in tier 2.
				if (Math.abs(random.nextInt() % 100) < skillDifficulty) {
					if (playerX / 10 < screenWidth / 2) {
						offset = -strokeSpeeds[2];
					} else {
						offset = strokeSpeeds[2];
					}
				} else {
					int range = 5 * screenWidth - shotSpeeds[0];
					offset = random.nextInt() % range;
				}
				// The farther the opponent stands from the middle, the more the offset is pulled
				// back: spread runs from 0 to 10 and offset / 2 is removed spread / 3 times. Tier
				// 2 example: opponent at 1000 with centre 640 gives spread 5, so the ball lands
				// offset / 2 from the middle.
				int spread = 2 * Math.abs(opponentX - 5 * screenWidth) / screenWidth;
				int correction = offset / 2 * (spread / 3);
				endX = 5 * screenWidth + offset - correction;
				endY = serveSpeeds[0];
				shotMode = 2;
			} else {
				// The opponent's serve first bounces on his own half at baseYs[2], playerXs[1]
				// pixels in from the side he serves from.
				if (sideIndex == 2) {
					endX = playerXs[1] * 10;
					endY = baseYs[2];
				} else {
					endX = (screenWidth - playerXs[1]) * 10;
					endY = baseYs[2];
				}
				shotMode = 3;
			}

			// Maximum height of the arc
			int peak;
			if (screenTier == 2) {
				peak = 200;
			} else if (screenTier == 4) {
				peak = 150;
			} else {
				peak = 250;
			}

			int firstSteps = 0;
			stepIndex = 0;
			// The serve's first segment is a parabola through (0, height), (half, 2/3 height) and
			// (firstSteps, 0), ending on the table; at least 3 steps keeps half at 1 or more.
			// Example: height 100 over 5 steps gives lift 100 - t^2 - 15t, that is 100, 84, 66,
			// 46, 24.
			if (shotMode == 3) {
				// Serve: the first bounce lands on the server's own side
				int dist = distance(startX, startY, endX, endY);
				int speed = ballSpeed[0] + 4 * strokeDistance;
				if ((firstSteps = dist / speed) <= 2) {
					firstSteps = 3;
				}
				int stepX = speed * (endX - startX) / dist;
				int stepY = speed * (endY - startY) / dist;
				int half = (firstSteps - 1) / 2;
				int midHeight = height * 2 / 3;
				int total = firstSteps;
				for (int i = 0; i < firstSteps; i++) {
					int t = i % firstSteps;
					int slopeMid = (midHeight - height) / half;
					int slopeEnd = (0 - height) / total;
					int lift = height + (slopeMid - slopeEnd) / (half - total) * t * t
							+ (half * slopeEnd - total * slopeMid) / (half - total) * t;
					int x = startX + stepX * i;
					int y = startY + stepY * i;
					targetPoints[i][1] = (y - lift) / 10;
					targetPoints[i][0] = x / 10;
					targetY[i] = y / 10;
				}
				// The second part starts on the table at the first bounce and heads diagonally for
				// the player's receiving spot at baseYs[1], with no starting height.
				startX = endX;
				startY = endY;
				if (sideIndex == 2) {
					endX = (screenWidth - playerXs[1]) * 10;
				} else if (sideIndex == 3) {
					endX = playerXs[1] * 10;
				}
				endY = baseYs[1];
				height = 0;
			}

			// Main path: trajectoryLength steps of speed tenths per leg, two legs, the second
			// carrying on along the same line past the aim point. Tier 2 example: speed 25 + 4 *
			// 12 = 73, so a 500-tenth shot has 6 steps per leg.
			int dist = distance(startX, startY, endX, endY);
			int speed = ballSpeed[0] + 4 * strokeDistance;
			trajectoryLength = dist / speed;
			stepIndex = 0;
			int stepX = speed * (endX - startX) / dist;
			int stepY = speed * (endY - startY) / dist;
			int netStepY = speed * (courtBounds[2] - startY) / dist;
			// apex is the step at which the ground y reaches the net line, so the first arc is at
			// its peak height over the net.
			int apex = trajectoryLength * netStepY / stepY;
			int peakHeight = peak;
			int steps = trajectoryLength;
			for (int i = firstSteps; i < firstSteps + (trajectoryLength << 1); i++) {
				int t = (i - firstSteps) % trajectoryLength;
				// At the start of the second leg t wraps to 0 and a new arc starts from the table,
				// highest halfway along.
				if (i == trajectoryLength + firstSteps) {
					// Bounce on the receiver's side
					height = 0;
					peakHeight = peak;
					apex = steps / 2;
				}
				int slopeApex = (peakHeight - height) / apex;
				int slopeEnd = (0 - height) / steps;
				int lift = height + ((slopeApex - slopeEnd) * t * t
						+ (apex * slopeEnd - steps * slopeApex) * t) / (apex - steps);
				int x = startX + stepX * (i - firstSteps);
				int y = startY + stepY * (i - firstSteps);
				targetPoints[i][1] = (y - lift) / 10;
				targetPoints[i][0] = x / 10;
				targetY[i] = y / 10;
			}
			// Entries past this index keep values from earlier shots; drawBallTrail stops before
			// reaching them.
			trajectoryEnd = firstSteps + (trajectoryLength << 1);
			playSound(6);
		} catch (Exception e) {
		}
	}

	/**
	 * Plans the ball's path from the player toward the opponent with the same curve arithmetic as
	 * launchShot: in a rally it aims by shotType, otherwise it is the player's serve bouncing
	 * first on his own half. While filling the path it also picks where the opponent will meet the
	 * ball and sets his running speed.
	 */
	private void planOpponentShot(int startX, int startY, int height) {
		int aimX = 0;
		int endX;
		int endY;
		if (state == 3) {
			shotMode = 2;
			// Depth is the far line baseYs[0] moved by the player's verticalOffset.
			endY = baseYs[0] + verticalOffset;
			switch (shotType) {
			case 0:
				// shotType 0 lands 0 to 4 pixels inside playerXs[0] from the left edge and 2 the
				// same from the right; 1 lands within plus or minus screenWidth / 2 - playerXs[0]
				// of the middle, 64 plus or minus 28 pixels in tier 2.
				aimX = playerXs[0] + Math.abs(random.nextInt()) % 5;
				break;
			case 1:
				aimX = screenWidth / 2 + random.nextInt()
						% (screenWidth / 2 - playerXs[0]);
				break;
			case 2:
				aimX = screenWidth - playerXs[0] - Math.abs(random.nextInt()) % 5;
				break;
			default:
				break;
			}
			endX = aimX * 10;
		} else {
			shotMode = 3;
			// The player's serve bounces first on his own half at baseYs[1], on the side he serves
			// from, then crosses to the other side at baseYs[2] on the opponent's half.
			if (sideIndex == 0) {
				endX = (screenWidth - playerXs[1]) * 10;
				endY = baseYs[1];
			} else {
				endX = playerXs[1] * 10;
				endY = baseYs[1];
			}
		}

		// Each player stroke speeds the ball up by one until strokeDistance passes
		// strokeSpeeds[0]; in tier 2 it stops at 13.
		if (strokeDistance <= strokeSpeeds[0]) {
			strokeDistance++;
		}

		// Maximum height of the arc
		int peak;
		if (screenTier == 2) {
			peak = 200;
		} else if (screenTier == 4) {
			peak = 150;
		} else {
			peak = 250;
		}

		int firstSteps = 0;
		stepIndex = 0;
		if (shotMode == 3) {
			// Serve: the first bounce lands on the server's own side
			int dist = distance(startX, startY, endX, endY);
			int speed = ballSpeed[0] + 4 * strokeDistance;
			if ((firstSteps = dist / speed) <= 1) {
				firstSteps = 2;
			}
			int stepX = speed * (endX - startX) / dist;
			int stepY = speed * (endY - startY) / dist;
			int half = (firstSteps - 1) / 2;
			int midHeight = height * 2 / 3;
			int total = firstSteps;
			for (int i = 0; i < firstSteps; i++) {
				int t = i % firstSteps;
				int slopeMid = (midHeight - height) / half;
				int slopeEnd = (0 - height) / total;
				int lift = height + (slopeMid - slopeEnd) / (half - total) * t * t
						+ (half * slopeEnd - total * slopeMid) / (half - total) * t;
				int x = startX + stepX * i;
				int y = startY + stepY * i;
				targetPoints[i][1] = (y - lift) / 10;
				targetPoints[i][0] = x / 10;
				targetY[i] = y / 10;
			}
			startX = endX;
			startY = endY;
			if (sideIndex == 0) {
				endX = playerXs[1] * 10;
			} else if (sideIndex == 1) {
				endX = (screenWidth - playerXs[1]) * 10;
			}
			endY = baseYs[2];
			height = 0;
		}

		int dist = distance(startX, startY, endX, endY);
		int speed = ballSpeed[0] + 4 * strokeDistance;
		trajectoryLength = dist / speed;
		stepIndex = 0;
		int stepX = speed * (endX - startX) / dist;
		int stepY = speed * (endY - startY) / dist;
		int netStepY = speed * (courtBounds[2] - startY) / dist;
		int apex = trajectoryLength * netStepY / stepY;
		int peakHeight = peak;
		int steps = trajectoryLength;
		for (int i = firstSteps; i < firstSteps + (trajectoryLength << 1); i++) {
			int t = (i - firstSteps) % trajectoryLength;
			if (i == trajectoryLength + firstSteps) {
				// Lower bounce on the opponent's side
				height = 0;
				// The second arc on the opponent's half reaches only a third of the peak, 83
				// tenths in tier 1.
				peakHeight = peak / 3;
				apex = steps / 2;
			}
			int slopeApex = (peakHeight - height) / apex;
			int slopeEnd = (0 - height) / steps;
			int lift = height + ((slopeApex - slopeEnd) * t * t
					+ (apex * slopeEnd - steps * slopeApex) * t) / (apex - steps);
			int x = startX + stepX * (i - firstSteps);
			int y = startY + stepY * (i - firstSteps);
			targetPoints[i][1] = (y - lift) / 10;
			targetPoints[i][0] = x / 10;
			targetY[i] = y / 10;

			// The opponent heads for the first point within his reach
			if (landingIndex == 0 && targetY[i] <= courtBounds[3] / 10) {
				targetX = x;
				if (x != opponentX) {
					// nextInt() % 100 runs from -99 to 99, so with reflexDifficulty 25 the 74
					// values from 26 to 99 halve his speed, about 37 percent of shots.
					if (random.nextInt() % 100 > reflexDifficulty) {
						hitPower = 2;
					} else {
						hitPower = 1;
					}
					int distanceToTarget = distance(targetX, opponentY,
							opponentX, opponentY);
					opponentVelX = maxVelocity / hitPower * (targetX - opponentX)
							/ distanceToTarget;
				}
				landingIndex = i - 1;
			}
		}
		trajectoryEnd = firstSteps + (trajectoryLength << 1);
		playSound(6);
	}

	/**
	 * Draws the background, the opponent in his current pose, the back wall and the score line
	 * with the serve marker; it also advances animStep while the opponent swings.
	 */
	private void drawPlayerAndHud(Graphics g) {
		drawBackground(g);

		// nextInt() % 10 runs from -9 to 9, so the eyes show in about one frame in nineteen.
		if (random.nextInt() % 10 == 6) {
			eyesVisible = true;
		} else {
			eyesVisible = false;
		}

		switch (opponentState) {
		case 0:
		case 1:
		case 2:
			// Sprites are anchored at their bottom centre, x minus half the width and y minus the
			// height; on the left half the opponent shows the forward image, on the right half the
			// back image.
			if (opponentX / 10 < screenWidth / 2) {
				g.drawImage(opponentForImages[0], opponentX / 10
						- opponentForImages[0].getWidth() / 2, opponentY / 10
						- opponentForImages[0].getHeight(), 0);
				if (eyesVisible) {
					// eyeOffsets rows: 0 and 1 for the back frames, 2 and 3 for the forward
					// frames, 4 for the left service pose, 5 for the right one.
					g.drawImage(eyesImage, opponentX / 10
							- opponentForImages[0].getWidth() / 2 + eyeOffsets[2][0],
							opponentY / 10 - opponentForImages[0].getHeight()
									+ eyeOffsets[2][1], 0);
				}
				break;
			}
			g.drawImage(opponentBackImages[0], opponentX / 10
					- opponentBackImages[0].getWidth() / 2, opponentY / 10
					- opponentBackImages[0].getHeight(), 0);
			if (eyesVisible) {
				g.drawImage(eyesImage, opponentX / 10
						- opponentBackImages[0].getWidth() / 2 + eyeOffsets[0][0],
						opponentY / 10 - opponentBackImages[0].getHeight()
								+ eyeOffsets[0][1], 0);
			}
			break;
		case 3: {
			// The swing frame changes every five steps of animStep.
			int frame = animStep / 5 % 2;
			g.drawImage(opponentForImages[frame], opponentX / 10
					- opponentForImages[frame].getWidth() / 2, opponentY / 10
					- opponentForImages[frame].getHeight(), 0);
			if (eyesVisible) {
				g.drawImage(eyesImage, opponentX / 10
						- opponentForImages[frame].getWidth() / 2
						+ eyeOffsets[2 + frame][0], opponentY / 10
						- opponentForImages[frame].getHeight()
						+ eyeOffsets[2 + frame][1], 0);
			}
			animStep++;
			break;
		}
		case 4: {
			int frame = animStep / 5 % 2;
			g.drawImage(opponentBackImages[frame], opponentX / 10
					- opponentBackImages[frame].getWidth() / 2, opponentY / 10
					- opponentBackImages[frame].getHeight(), 0);
			if (eyesVisible) {
				g.drawImage(eyesImage, opponentX / 10
						- opponentBackImages[frame].getWidth() / 2
						+ eyeOffsets[frame][0], opponentY / 10
						- opponentBackImages[frame].getHeight()
						+ eyeOffsets[frame][1], 0);
			}
			animStep++;
			break;
		}
		case 5: { // serving
			// Serve poses cycle every two steps of animStep: frame 0 is the service image for the
			// side, frames 1 and 2 show ordinary frames 0 and 1.
			int frame = animStep / 2 % 3;
			if (sideIndex == 2) {
				if (frame == 0) {
					g.drawImage(rightServiceImage, opponentX / 10
							- rightServiceImage.getWidth() / 2, opponentY / 10
							- rightServiceImage.getHeight(), 0);
					if (eyesVisible) {
						g.drawImage(eyesImage, opponentX / 10
								- rightServiceImage.getWidth() / 2 + eyeOffsets[5][0],
								opponentY / 10 - rightServiceImage.getHeight()
										+ eyeOffsets[5][1], 0);
					}
					break;
				}
				if (frame >= 1) {
					g.drawImage(opponentForImages[frame - 1], opponentX / 10
							- opponentForImages[frame - 1].getWidth() / 2,
							opponentY / 10 - opponentForImages[frame - 1].getHeight(), 0);
					if (eyesVisible) {
						g.drawImage(eyesImage, opponentX / 10
								- opponentForImages[frame - 1].getWidth() / 2
								+ eyeOffsets[frame + 1][0], opponentY / 10
								- opponentForImages[frame - 1].getHeight()
								+ eyeOffsets[frame + 1][1], 0);
					}
				}
				break;
			}
			if (frame == 0) {
				g.drawImage(leftServiceImage, opponentX / 10
						- leftServiceImage.getWidth() / 2, opponentY / 10
						- leftServiceImage.getHeight(), 0);
				if (eyesVisible) {
					g.drawImage(eyesImage, opponentX / 10
							- leftServiceImage.getWidth() / 2 + eyeOffsets[4][0],
							opponentY / 10 - leftServiceImage.getHeight()
									+ eyeOffsets[4][1], 0);
				}
				break;
			}
			if (frame >= 1) {
				g.drawImage(opponentBackImages[frame - 1], opponentX / 10
						- opponentBackImages[frame - 1].getWidth() / 2,
						opponentY / 10 - opponentBackImages[frame - 1].getHeight(), 0);
				if (eyesVisible) {
					g.drawImage(eyesImage, opponentX / 10
							- opponentBackImages[frame - 1].getWidth() / 2
							+ eyeOffsets[frame - 1][0], opponentY / 10
							- opponentBackImages[frame - 1].getHeight()
							+ eyeOffsets[frame - 1][1], 0);
				}
			}
			break;
		}
		default:
			break;
		}

		drawBackWallImage(g);

		String playerGames = String.valueOf(totalPlayerWins);
		String playerPoints = String.valueOf(playerScore);
		String playerLabel = playerName;
		String opponentLabel = opponentName;
		String opponentPoints = String.valueOf(opponentScore);
		String opponentGames = String.valueOf(totalOpponentWins);

		// Score line, left to right: the player's games, points and name, then the opponent's
		// name, points and games; the rectangle or arrow marks the player's label for sides 0 and
		// 1 and the opponent's for 2 and 3.
		if (screenTier == 4) {
			drawLabel(g, playerGames, 3);
			drawLabel(g, playerPoints, 17);
			drawLabel(g, playerLabel, 30);
			drawLabel(g, opponentLabel, 50);
			drawLabel(g, opponentPoints, 71);
			drawLabel(g, opponentGames, 84);
			g.setColor(11487027);
			// Mark the serving side
			if (sideIndex < 2) {
				g.drawRect(28, 56, 19, 7);
			} else {
				g.drawRect(49, 56, 19, 7);
			}
		} else if (screenTier == 2) {
			drawLabel(g, playerGames, 4);
			drawLabel(g, playerPoints, 20);
			drawLabel(g, playerLabel, 38);
			drawLabel(g, opponentLabel, 68);
			drawLabel(g, opponentPoints, 97);
			drawLabel(g, opponentGames, 113);
			if (sideIndex < 2) {
				g.setClip(44, 109, 9, 6);
				g.drawImage(arrowImage, 44, 109, 0);
			} else {
				g.setClip(73, 109, 9, 6);
				g.drawImage(arrowImage, 73, 109, 0);
			}
		} else {
			drawLabel(g, playerGames, 6);
			drawLabel(g, playerPoints, 30);
			drawLabel(g, playerLabel, 61);
			drawLabel(g, opponentLabel, 100);
			drawLabel(g, opponentPoints, 130);
			drawLabel(g, opponentGames, 155);
			if (sideIndex < 2) {
				g.setClip(54, 190, 6, 9);
				g.drawImage(arrowImage, 54, 190, 0);
			} else {
				g.setClip(93, 190, 6, 9);
				g.drawImage(arrowImage, 93, 190, 0);
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Standing or moving, the player shows the back image more than 5 pixels left of the middle,
	 * the forward image moved playerShift further left more than 5 pixels right of it, and the
	 * middle image between. Swings and serves show frame animFrame / 2 % 2, so animFrame 0 to 5
	 * gives frames 0, 0, 1, 1, 0, 0.
	 */
	private void drawPlayer(Graphics g) {
		switch (playerState) {
		case 0:
		case 1:
		case 2:
			if (playerX / 10 < screenWidth / 2 - 5) {
				g.drawImage(playerBackImages[0], playerX / 10 - playerWidth / 2,
						playerY / 10 - playerBackImages[0].getHeight(), 0);
				return;
			}
			if (playerX / 10 > screenWidth / 2 + 5) {
				g.drawImage(playerForImages[0], playerX / 10 - playerWidth / 2
						- playerShift, playerY / 10
						- playerForImages[0].getHeight(), 0);
				return;
			}
			g.drawImage(playerMiddleImage, playerX / 10
					- playerMiddleImage.getWidth() / 2, playerY / 10
					- playerMiddleImage.getHeight(), 0);
			return;
		case 3:
		case 4:
			if (playerX / 10 > screenWidth / 2) {
				g.drawImage(playerForImages[animFrame / 2 % 2], playerX / 10
						- playerWidth / 2 - playerShift, playerY / 10
						- playerForImages[animFrame / 2 % 2].getHeight(), 0);
				return;
			}
			g.drawImage(playerBackImages[animFrame / 2 % 2], playerX / 10
					- playerWidth / 2, playerY / 10
					- playerBackImages[animFrame / 2 % 2].getHeight(), 0);
			return;
		case 5:
			if (playerX / 10 > screenWidth / 2) {
				g.drawImage(playerForImages[animFrame / 2 % 2], playerX / 10
						- playerWidth / 2 - playerShift, playerY / 10
						- playerForImages[animFrame / 2 % 2].getHeight(), 0);
				return;
			}
			g.drawImage(playerBackImages[animFrame / 2 % 2], playerX / 10
					- playerWidth / 2, playerY / 10
					- playerBackImages[animFrame / 2 % 2].getHeight(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the ball at the current step with its shadow and trail copies at the previous one or
	 * two steps, then advances stepIndex; when the path runs out it ends the point.
	 */
	private void drawBallTrail(Graphics g) {
		// Nothing is drawn once the ground point passes the near court edge, but stepIndex keeps
		// advancing.
		if (stepIndex < trajectoryEnd
				&& targetY[stepIndex] <= courtBounds[1] / 10) {
			// Shadow on the ground
			if (screenTier == 1) {
				g.setColor(0);
				// The shadow is drawn at the ground point, only between the opponent's line and
				// the near edge.
				if (targetY[stepIndex] >= courtBounds[3] / 10) {
					g.fillArc(targetPoints[stepIndex][0], targetY[stepIndex],
							5, 4, 0, 360);
				}
			} else if (screenTier == 2) {
				g.setColor(0);
				if (targetY[stepIndex] >= courtBounds[3] / 10) {
					g.fillArc(targetPoints[stepIndex][0], targetY[stepIndex],
							4, 3, 0, 360);
				}
			} else if (screenTier == 4) {
				g.setColor(0);
				if (targetY[stepIndex] >= courtBounds[3] / 10) {
					g.fillArc(targetPoints[stepIndex][0], targetY[stepIndex],
							4, 3, 0, 360);
				}
			}

			g.setClip(targetPoints[stepIndex][0], targetPoints[stepIndex][1],
					ballWidth, ballHeight);
			g.drawImage(ballImage, targetPoints[stepIndex][0],
					targetPoints[stepIndex][1], 0);
			if (stepIndex >= 1) {
				g.setClip(targetPoints[stepIndex - 1][0],
						targetPoints[stepIndex - 1][1], ballWidth, ballHeight);
				// Trail copies use the next frames of the ball sheet: drawing the sheet one or two
				// frame widths left inside the clip window shows frame 1 or 2.
				g.drawImage(ballImage, targetPoints[stepIndex - 1][0] - ballWidth,
						targetPoints[stepIndex - 1][1], 0);
			}
			// Tier 4's sheet has two frames, so it draws a single trail copy.
			if (stepIndex >= 2 && screenTier != 4) {
				g.setClip(targetPoints[stepIndex - 2][0],
						targetPoints[stepIndex - 2][1], ballWidth, ballHeight);
				g.drawImage(ballImage, targetPoints[stepIndex - 2][0] - 2
						* ballWidth, targetPoints[stepIndex - 2][1], 0);
			}
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		// With no serve segment this step is the first contact with the table, and the bounce
		// sound marks it.
		if (trajectoryLength == stepIndex) {
			playSound(1);
		}
		// Reaching the end of the path ends the point; rallyPhase then decides who scores, and a
		// random praise 0 to 3 is chosen.
		if (stepIndex > trajectoryEnd - 2) {
			serveStage = 0;
			stepIndex = 0;
			pointPhase = 5;
			commentIndex = Math.abs(random.nextInt() % 4);
			messageFrame = 0;
			return;
		}
		stepIndex++;
	}

	// Speech bubble of a coach, growing and shrinking over several frames
	private void drawMessageBubble(Graphics g, String message, int bubbleX,
			int bubbleY, int maxBubbleWidth, int maxBubbleHeight,
			int pointingLength, int bubbleAlignment) {

		// Size scales with bubbleGrowth: at 5 a 60-pixel bubble is 30 wide, and the tip is
		// bubbleGrowth pixels long.
		int bubbleWidth = bubbleGrowth * maxBubbleWidth / 10;
		int bubbleHeight = bubbleGrowth * maxBubbleHeight / 10;
		int tipLength = bubbleGrowth * 10 / 10;

		switch (bubbleAlignment) {
		case 0:
			g.setColor(16777215);
			g.fillRoundRect(bubbleX, bubbleY - bubbleHeight - tipLength,
					bubbleWidth, bubbleHeight, 10, 10);
			g.setColor(0);
			g.drawRoundRect(bubbleX - 1, bubbleY - bubbleHeight - tipLength - 1,
					bubbleWidth + 1, bubbleHeight + 1, 10, 10);
			g.setColor(16777215);
			// The tip is filled row by row between the two slanted edges drawn after it, one with
			// slope 1 and one with slope 2.
			for (int i = 0; i <= tipLength; i++) {
				g.drawLine(bubbleX + i, bubbleY - i, bubbleX + i * 2, bubbleY - i);
			}
			g.setColor(0);
			g.drawLine(bubbleX, bubbleY, bubbleX + tipLength, bubbleY - tipLength);
			g.drawLine(bubbleX, bubbleY, bubbleX + tipLength * 2, bubbleY - tipLength);
			break;

		case 1:
			g.setColor(16777215);
			g.fillRoundRect(bubbleX - bubbleWidth, bubbleY - bubbleHeight
					- tipLength, bubbleWidth, bubbleHeight, 10, 10);
			g.setColor(0);
			g.drawRoundRect(bubbleX - bubbleWidth - 1, bubbleY - bubbleHeight
					- tipLength - 1, bubbleWidth + 1, bubbleHeight + 1, 10, 10);
			g.setColor(16777215);
			for (int i = 0; i <= tipLength; i++) {
				g.drawLine(bubbleX - i, bubbleY - i, bubbleX - i * 2, bubbleY - i);
			}
			g.setColor(0);
			g.drawLine(bubbleX, bubbleY, bubbleX - tipLength, bubbleY - tipLength);
			g.drawLine(bubbleX, bubbleY, bubbleX - tipLength * 2, bubbleY - tipLength);
			break;
		default:
			break;
		}

		g.setColor(textColor);
		g.setFont(smallFont);
		// Text appears only at full size.
		if (bubbleGrowth == 10) {
			if (bubbleAlignment == 0) {
				g.drawString(message, bubbleX + 4, bubbleY - 10 - 3
						* smallFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(message, bubbleX - 4 - smallFont.stringWidth(message),
						bubbleY - 10 - 3 * smallFont.getHeight() / 2,
						Graphics.TOP | Graphics.LEFT);
			}
		}

		// Animation: ten frames growing, three held at full size, one turning, ten shrinking,
		// after which each frame clears nearMiss; paint ends the message after 25 frames.
		if (bubbleGrowth < 10 && bubbleDir == 1) {
			bubbleGrowth++;
			return;
		}
		if (bubbleGrowth == 10 && bubbleDir == 1 && bubbleHold < 3) {
			bubbleHold++;
			return;
		}
		if (bubbleHold == 3) {
			bubbleDir = -1;
			bubbleHold = 0;
			return;
		}
		if (bubbleGrowth > 0 && bubbleDir == -1) {
			bubbleGrowth--;
			return;
		}
		nearMiss = false;
	}

	/**
	 * Adds the time since pauseStart to pausedTotal; keyReleased calls it when key 0 ends a pause.
	 */
	public final void accumulatePauseTime() {
		pausedTotal += System.currentTimeMillis() - pauseStart;
	}

	/**
	 * Turns key presses into flags for run and paint. On the splash any key shows the menu once
	 * loading is done; soft key -6 and # open the main menu in every other state; all other keys
	 * are routed by state.
	 */
	public final void keyPressed(int keycode) {
		gameAction = getGameAction(keycode);
		if (state == 9) {
			if (20 == loadProgress) {
				app.display.setCurrent(app.menu);
				state = 0;
				splashImage = null;
			}
			return;
		}

		if (keycode != -6 && keycode != Canvas.KEY_POUND) {
			if (state == 2) {
				return;
			}
			// In the menu state keys are ignored unless the game is paused.
			if (state == 0 && !paused) {
				return;
			}
			switch (state) {
			case 1:
				if (keycode == Canvas.KEY_NUM1) {
					key1Pressed = true;
				}
				if (keycode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
					firePressed = true;
				}
				if (keycode == Canvas.KEY_NUM3) {
					key3Pressed = true;
				}
				if (keycode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
					leftPressed = true;
				}
				if (keycode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
					rightPressed = true;
				}
				// Only stroke keys start or stop the serve meter; see the serve code in paint.
				if (!key1Pressed && !firePressed && !key3Pressed) {
					break;
				}
				shotPending = true;
				// A press while the meter runs stops it; a press at zero starts it.
				if (stepIndex != 0) {
					serveCharging = false;
					break;
				}
				serveReleased = false;
				serveCharging = true;
				break;
			case 3:
				if (keycode == Canvas.KEY_NUM1) {
					key1Pressed = true;
					shotType = 0;
				}
				if (keycode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
					firePressed = true;
					shotType = 1;
				}
				if (keycode == Canvas.KEY_NUM3) {
					key3Pressed = true;
					shotType = 2;
				}
				if (key1Pressed || firePressed || key3Pressed) {
					shotPending = true;
				}
				if (keycode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
					leftPressed = true;
				}
				if (keycode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
					rightPressed = true;
				}
				if (keycode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
					upPressed = true;
				}
				if (keycode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
					downPressed = true;
				}
				// In the rally a standing player's press falls through to reset animFrame;
				// otherwise the current animation is kept.
				if (playerState == 0) {
					break;
				}
				return;
			case 6:
				messageFrame = 10;
				return;
			case 10:
				if (keycode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
					firePressed = true;
				}
				if (keycode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
					leftPressed = true;
				}
				if (keycode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
					rightPressed = true;
				}
				return;
			case 11:
				if (keycode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
					firePressed = true;
				}
				if (keycode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
					leftPressed = true;
				}
				if (keycode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
					rightPressed = true;
				}
				return;
			case 13:
				if (gameAction == Canvas.LEFT) {
					// The cursor wraps: with 100 flags, left from 0 gives 99 and right from 99
					// gives 0.
					if (--flagSelection < 0) {
						flagSelection += flagCount;
					}
					return;
				}
				if (gameAction == Canvas.RIGHT) {
					if (++flagSelection > flagCount - 1) {
						flagSelection -= flagCount;
					}
					return;
				}
				if (gameAction == Canvas.FIRE) {
					selectedFlagIndex = flagSelection;
					selectedFlag = flagImages[flagSelection];
					// Single mode goes on to opponent selection starting at opponent 0.
					if (!versusMode) {
						state = 10;
						loadCharacters();
						currentFlag = flagImages[flagIndices[0]];
						opponentIndex = 0;
						return;
					}
					state = 10;
					loadCharacters();

					// Bracket start: all 15 slots empty, then the player in slot 0 with the chosen
					// flag.
					for (int slot = 0; slot < 15; slot++) {
						slotFlags[slot] = -1;
						slotPlayers[slot] = -1;
					}
					slotFlags[0] = selectedFlagIndex;
					slotPlayers[0] = 0;

					// Give the other seven players distinct random flags
					for (int slot = 1; slot < 8; slot++) {
						int flag;
						boolean taken;
						do {
							// The unsigned shift keeps the random number non-negative before the
							// remainder; the search retries until the flag is not in slots 0 to 7,
							// where empty slots hold -1 and never match. It needs at least eight
							// flags to finish.
							flag = (random.nextInt() >>> 1) % flagCount;
							taken = false;
							for (int j = 0; j < 8; j++) {
								if (flag == slotFlags[j]) {
									taken = true;
									break;
								}
							}
						} while (taken);
						slotFlags[slot] = flag;
						slotPlayers[slot] = slot;
					}
					currentFlag = flagImages[slotFlags[1]];
					opponentIndex = 1;
				}
				return;
			case 14:
				if (keycode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
					firePressed = true;
				}
				if (keycode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
					leftPressed = true;
				}
				if (keycode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
					rightPressed = true;
				}
				return;
			case 15:
				if (keycode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
					firePressed = true;
				}
				return;
			default:
				return;
			}
			animFrame = 0;
			return;
		}

		// Soft key or '#' opens the menu
		pauseStart = System.currentTimeMillis();
		// pauseStart is recorded first so the time spent in the menu can be added by
		// accumulatePauseTime; menuActive false hides the game-over box.
		app.showMainMenu();
		menuActive = false;
	}

	/**
	 * Held keys keep their flags until release, so repeats need no handling.
	 */
	public final void keyRepeated(int keycode) {
	}

	/**
	 * Clears the flags set by keyPressed and toggles pause when key 0 is released.
	 */
	public final void keyReleased(int keycode) {
		gameAction = getGameAction(keycode);

		// Releasing any key while moving sideways or in the serve state restarts the player's
		// animation frame.
		if (playerState == 1 || playerState == 2 || state == 1) {
			animFrame = 0;
		}
		if (keycode == Canvas.KEY_NUM1) {
			key1Pressed = false;
		}
		if (keycode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
			firePressed = false;
		}
		if (keycode == Canvas.KEY_NUM3) {
			key3Pressed = false;
		}
		if (keycode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
			leftPressed = false;
		}
		if (keycode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
			rightPressed = false;
		}
		if (keycode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
			upPressed = false;
		}
		if (keycode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
			downPressed = false;
		}
		if (keycode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
			leftPressed = false;
		}
		if (keycode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
			rightPressed = false;
		}

		// Pausing saves the state and shows state 4; the next release of 0 restores it and adds
		// the paused time.
		if (keycode == Canvas.KEY_NUM0) { // pause
			if (paused) {
				paused = false;
				accumulatePauseTime();
				state = savedState;
				return;
			}
			paused = true;
			pauseStart = System.currentTimeMillis();
			savedState = state;
			state = 4;
		}
	}

	/**
	 * Applies one movement per frame, with priority left, up, right, down, and none during a
	 * swing; left and right move by the velocity clampPlayerMove set, stopping playerSpeed tenths
	 * from either edge.
	 */
	private void movePlayer() {
		if (!shotPending && !hitFlag) {
			if (leftPressed) {
				if (playerX > playerSpeed) {
					playerX += playerVelX;
				}
				playerState = 1;
			} else if (upPressed) {
				// Up and down change the aimed depth by 20 tenths, kept within 0 to
				// courtBounds[4].
				if (verticalOffset > 0) {
					verticalOffset -= 20;
				}
			} else if (rightPressed) {
				if (playerX < 10 * screenWidth - playerSpeed) {
					playerX += playerVelX;
				}
				playerState = 2;
			} else if (downPressed && verticalOffset < courtBounds[4]) {
				verticalOffset += 20;
			}
		}

		// Stop at the court border
		if (playerX < 0 || playerX > 10 * screenWidth
				|| playerY < courtBounds[0] || playerY > courtBounds[1]) {
			playerVelX = 0;
			playerAccel = 0;
		}
	}

	/**
	 * Sets the player's velocity from the held direction keys; with both held, right wins since it
	 * is tested last.
	 */
	private void clampPlayerMove() {
		if (leftPressed && playerX >= 0) {
			playerVelX = -playerSpeed;
			playerAccel = 0;
		}
		if (rightPressed && playerX <= 10 * screenWidth) {
			playerVelX = playerSpeed;
			playerAccel = 0;
		}
	}

	/**
	 * The ball is in reach when its centre lies within half the player width plus 1.5 ball widths
	 * of the player's mid-height point, it is in the leg after the bounce on his half, drawn above
	 * his feet, and its ground point is within one ball height of his feet. With a 4-pixel ball in
	 * tier 2 the reach is 8 + 6 = 14 pixels.
	 */
	private boolean isBallHit() {
		int halfWidth = playerWidth / 2;
		int playerHeight = playerBackImages[0].getHeight();
		int ballX = 10 * (targetPoints[stepIndex][0] + ballWidth / 2);
		int playerCenterY = playerY - playerHeight * 10 / 2;
		int ballY = 10 * (targetPoints[stepIndex][1] + ballHeight / 2);
		int reach = halfWidth + 3 * ballWidth / 2;

		if (distance(playerX, playerCenterY, ballX, ballY) / 10 < reach
				&& playerY / 10 >= targetPoints[stepIndex][1]
				&& stepIndex >= trajectoryEnd - trajectoryLength
				&& Math.abs(playerY / 10 - targetY[stepIndex]) <= ballHeight) {
			return true;
		}
		// The ball passed far away from the player
		if (playerY / 10 >= targetPoints[stepIndex][1]
				&& stepIndex >= trajectoryEnd - trajectoryLength
				&& Math.abs(playerY / 10 - targetY[stepIndex]) <= ballHeight
				&& Math.abs(playerX / 10 - targetPoints[stepIndex][0]) > screenWidth / 3) {
			nearMiss = true;
		}
		return false;
	}

	// Integer square root of the squared distance
	private static int distance(int x1, int y1, int x2, int y2) {
		// Bit-by-bit integer square root: bit steps down through powers of four from 4^10 and root
		// ends as the floor of the square root, exact for sums below 4^11 = 4194304. A 3-4-5
		// triangle gives 25 and a root of 5; equal points give 0.
		int rest = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		int root = 0;
		for (int bit = 1048576; bit != 0; bit >>= 2) {
			int trial = root + bit;
			root >>= 1;
			if (trial <= rest) {
				rest -= trial;
				root += bit;
			}
		}
		return root;
	}

	// Player serves
	private static void placePlayerServe() {
		// Places both players for the player's serve, in tenths: side 0 puts the player on the
		// right and the opponent on the left, side 1 mirrors them; rallyPhase 0 hands the first
		// ball to the opponent.
		rallyPhase = 0;
		playerState = 5;
		opponentState = 0;

		if (screenTier == 2) {
			playerY = 1060;
			opponentY = 360;
			if (sideIndex == 0) {
				playerX = 10 * screenWidth - 300;
				opponentX = 460;
				return;
			}
			playerX = 300;
			opponentX = 10 * screenWidth - 460;
			return;
		}
		if (screenTier == 4) {
			playerY = 540;
			opponentY = 150;
			if (sideIndex == 0) {
				playerX = 10 * screenWidth - 150;
				opponentX = 340;
				return;
			}
			playerX = 150;
			opponentX = 10 * screenWidth - 340;
			return;
		}
		if (screenTier == 1) {
			playerY = 1760;
			opponentY = 680;
			if (sideIndex == 0) {
				playerX = 10 * screenWidth - 330;
				opponentX = 500;
				return;
			}
			playerX = 330;
			opponentX = 10 * screenWidth - 500;
		}
	}

	// Opponent serves
	private static void placeOpponentServe() {
		// Same positions as placePlayerServe, with side 2 putting the opponent on the left and
		// side 3 on the right; rallyPhase 1 makes the first ball the player's to return.
		rallyPhase = 1;
		playerState = 0;
		opponentState = 5;

		if (screenTier == 2) {
			playerY = 1060;
			opponentY = 360;
			if (sideIndex == 2) {
				playerX = 10 * screenWidth - 300;
				opponentX = 460;
				return;
			}
			playerX = 300;
			opponentX = 10 * screenWidth - 460;
			return;
		}
		if (screenTier == 4) {
			playerY = 540;
			opponentY = 150;
			if (sideIndex == 2) {
				playerX = 10 * screenWidth - 150;
				opponentX = 340;
				return;
			}
			playerX = 150;
			opponentX = 10 * screenWidth - 340;
			return;
		}
		if (screenTier == 1) {
			playerY = 1760;
			opponentY = 680;
			if (sideIndex == 2) {
				playerX = 10 * screenWidth - 330;
				opponentX = 500;
				return;
			}
			playerX = 330;
			opponentX = 10 * screenWidth - 500;
		}
	}

	/**
	 * Picks the eye positions for the current opponent sprite set; the character number is the
	 * sprite file number used by loadPlayerImages minus one, and tier 4 uses one table for every
	 * character.
	 */
	private void loadEyeOffsets() {
		int character;
		if (!versusMode) {
			character = opponentIndex;
		} else if (gender == 0) {
			character = tournamentRound + 4;
		} else {
			character = tournamentRound;
		}
		if (screenTier == 2) {
			switch (character) {
			case 0:
				eyeOffsets = new int[][] { { 8, 6 }, { 20, 6 }, { 20, 6 }, { 8, 6 }, { 8, 6 }, { 20, 6 } };
				return;
			case 1:
				eyeOffsets = new int[][] { { 10, 6 }, { 20, 6 }, { 20, 6 }, { 10, 6 }, { 10, 6 }, { 20, 6 } };
				return;
			case 2:
				eyeOffsets = new int[][] { { 8, 7 }, { 20, 6 }, { 20, 6 }, { 8, 7 }, { 8, 7 }, { 20, 6 } };
				return;
			case 3:
				eyeOffsets = new int[][] { { 10, 7 }, { 19, 6 }, { 19, 6 }, { 10, 7 }, { 10, 7 }, { 19, 6 } };
				return;
			case 4:
				eyeOffsets = new int[][] { { 8, 7 }, { 25, 7 }, { 25, 7 }, { 10, 7 }, { 10, 7 }, { 25, 7 } };
				return;
			case 5:
				eyeOffsets = new int[][] { { 8, 6 }, { 26, 6 }, { 26, 6 }, { 8, 6 }, { 8, 6 }, { 26, 6 } };
				return;
			case 6:
				eyeOffsets = new int[][] { { 7, 7 }, { 27, 7 }, { 27, 7 }, { 7, 7 }, { 7, 7 }, { 27, 7 } };
				return;
			case 7:
				eyeOffsets = new int[][] { { 8, 6 }, { 24, 6 }, { 24, 6 }, { 8, 6 }, { 8, 6 }, { 24, 6 } };
				break;
			default:
				break;
			}
			return;
		}
		if (screenTier == 4) {
			eyeOffsets = new int[][] { { 6, 7 }, { 19, 7 }, { 26, 7 }, { 7, 7 }, { 6, 7 }, { 26, 7 } };
			return;
		}
		if (screenTier == 1) {
			switch (character) {
			case 0:
				eyeOffsets = new int[][] { { 9, 11 }, { 43, 11 }, { 43, 11 }, { 10, 11 }, { 10, 11 }, { 32, 10 } };
				return;
			case 1:
				eyeOffsets = new int[][] { { 11, 11 }, { 41, 11 }, { 41, 11 }, { 11, 11 }, { 11, 11 }, { 30, 10 } };
				return;
			case 2:
				eyeOffsets = new int[][] { { 10, 12 }, { 43, 12 }, { 43, 12 }, { 10, 12 }, { 10, 12 }, { 31, 11 } };
				return;
			case 3:
				eyeOffsets = new int[][] { { 11, 12 }, { 41, 12 }, { 41, 12 }, { 11, 12 }, { 11, 12 }, { 30, 12 } };
				return;
			case 4:
				eyeOffsets = new int[][] { { 10, 10 }, { 41, 10 }, { 41, 10 }, { 11, 11 }, { 11, 11 }, { 30, 10 } };
				return;
			case 5:
				eyeOffsets = new int[][] { { 11, 9 }, { 41, 9 }, { 41, 9 }, { 12, 9 }, { 12, 9 }, { 32, 9 } };
				return;
			case 6:
				eyeOffsets = new int[][] { { 9, 10 }, { 42, 10 }, { 42, 10 }, { 10, 10 }, { 10, 10 }, { 33, 10 } };
				return;
			case 7:
				eyeOffsets = new int[][] { { 11, 9 }, { 42, 9 }, { 42, 9 }, { 12, 9 }, { 12, 9 }, { 31, 9 } };
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets up a match: fills the per-tier tables, copies the opponent's stats into the difficulty
	 * fields, resets every point and animation counter and places the player to serve from side 0;
	 * scores are cleared only when called in state 11.
	 */
	public final void resetMatch() {
		menuActive = false;
		sideIndex = 0;

		if (screenTier == 2) {
			playerXs = new int[] { 35, 50 };
		} else if (screenTier == 4) {
			playerXs = new int[] { 24, 36 };
		} else if (screenTier == 1) {
			playerXs = new int[] { 43, 66 };
		}

		if (screenTier == 2) {
			baseYs = new int[] { 400, 840, 520 };
		} else if (screenTier == 4) {
			baseYs = new int[] { 180, 420, 240 };
		} else if (screenTier == 1) {
			baseYs = new int[] { 800, 1480, 940 };
		}

		if (screenTier == 2) {
			shotSpeeds = new int[] { 400 };
		} else if (screenTier == 4) {
			shotSpeeds = new int[] { 200 };
		} else if (screenTier == 1) {
			shotSpeeds = new int[] { 400 };
		}

		if (screenTier == 2) {
			serveSpeeds = new int[] { 860 };
		} else if (screenTier == 4) {
			serveSpeeds = new int[] { 420 };
		} else if (screenTier == 1) {
			serveSpeeds = new int[] { 1400 };
		}

		if (screenTier == 2) {
			targetXs = new int[] { 640, 420 };
		} else if (screenTier == 4) {
			targetXs = new int[] { 480, 150 };
		} else if (screenTier == 1) {
			targetXs = new int[] { 880, 620 };
		}

		if (screenTier == 2) {
			strokeSpeeds = new int[] { 12, 25, 350 };
		} else if (screenTier == 4) {
			strokeSpeeds = new int[] { 12, 25, 300 };
		} else if (screenTier == 1) {
			strokeSpeeds = new int[] { 20, 50, 500 };
		}

		if (screenTier == 2) {
			ballSpeed = new int[] { 25 };
		} else if (screenTier == 4) {
			ballSpeed = new int[] { 20 };
		} else if (screenTier == 1) {
			ballSpeed = new int[] { 40 };
		}

		if (screenTier == 2) {
			// Example: tier 2 against opponent 0, whose speed is 40, gives 25 * 40 / 100 = 10
			// tenths per frame.
			maxVelocity = 25 * speedValues[opponentIndex] / 100;
			playerSpeed = 80;
		} else if (screenTier == 4) {
			maxVelocity = 30 * speedValues[opponentIndex] / 100;
			playerSpeed = 80;
		} else if (screenTier == 1) {
			maxVelocity = 50 * speedValues[opponentIndex] / 100;
			playerSpeed = 100;
		}

		if (screenTier == 2) {
			courtBounds = new int[] { 900, 1080, 680, 380, 120 };
		} else if (screenTier == 4) {
			courtBounds = new int[] { 470, 550, 320, 150, 20 };
		} else if (screenTier == 1) {
			courtBounds = new int[] { 1500, 1780, 1200, 680, 200 };
		}

		reflexDifficulty = reflexValues[opponentIndex];
		skillDifficulty = skillValues[opponentIndex];
		placePlayerServe();
		pointPhase = 0;
		landingIndex = 0;
		messageFrame = 0;
		stepIndex = 0;
		bubbleHold = 0;
		messageCount = 0;
		messageTick = 0;
		bubbleGrowth = 0;
		bubbleDir = 1;
		shotPending = false;
		playerState = 0;
		opponentState = 0;
		animFrame = 0;
		animStep = 0;
		targetX = 0;
		shotType = 0;
		rallyPhase = 0;
		serveStage = 0;
		pointPhase = 0;
		if (state == 11) {
			playerScore = 0;
			opponentScore = 0;
			totalPlayerWins = 0;
			totalOpponentWins = 0;
		}
		// A match is won with three games and a two-game lead.
		matchTarget = 3;
		playerVelX = 0;
		playerAccel = 0;
		opponentVelX = 0;
		stepIndex = 0;
		trajectoryLength = 0;
		trajectoryEnd = 0;
		landingIndex = 0;
	}

	/**
	 * Draws one score-line entry at x: at y 188 in tier 1, a line and a half above the bottom in
	 * tier 2, and with the bitmap font 7 pixels above the bottom in tier 4.
	 */
	private void drawLabel(Graphics g, String text, int x) {
		if (screenTier == 1) {
			g.setFont(smallFont);
			g.setColor(8079872);
			g.drawString(text, x, 188, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (screenTier == 2) {
			g.setFont(smallFont);
			g.setColor(8079872);
			g.drawString(text, x, screenHeight - 3 * smallFont.getHeight() / 2,
					Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (screenTier == 4) {
			g.setClip(x, screenHeight - 7, 24, 5);
			BitmapFont.drawText(g, text, x, screenHeight - 7, 0);
		}
	}

	/**
	 * An interruption just ends the wait early.
	 */
	private static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Tier 2 stacks topImage, five background tiles and bottomImage; the other tiers draw one
	 * background image.
	 */
	private static void drawBackground(Graphics g) {
		if (screenTier == 2) {
			g.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			int topHeight = topImage.getHeight();
			int tileHeight = backgroundImage.getHeight();
			for (int i = 0; i < 5; i++) {
				g.drawImage(backgroundImage, 0, topHeight + i * tileHeight,
						Graphics.TOP | Graphics.LEFT);
			}
			g.drawImage(bottomImage, 0, screenHeight - bottomImage.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Back wall position per tier; a tier not listed draws nothing.
	 */
	private static void drawBackWallImage(Graphics g) {
		if (screenTier == 4) {
			g.drawImage(backWallImage, 1, 15, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (screenTier == 2) {
			g.drawImage(backWallImage, 1, 36, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (screenTier == 1) {
			g.drawImage(backWallImage, 0, 68, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Loads the 14 sounds in order, one loading step each: a path ending in wav is read into a
	 * 20000-byte buffer and passed to Sound with 5, any other into 300 bytes with 1. An exception
	 * stops the loop, closes the open stream and leaves the rest null.
	 */
	private void loadSounds() {
		sounds = new Sound[14];
		String[] paths;
		if (screenTier == 1) {
			paths = sampledSoundPaths;
		} else {
			paths = toneSoundPaths;
		}
		InputStream inputStream = null;
		try {
			for (int i = 0; i < 14; i++) {
				String extension = paths[i].substring(paths[i].length() - 3,
						paths[i].length());
				// Tests that the last three characters are w, a and v in that order.
				if (extension.indexOf("w") == 0 && extension.indexOf("a") == 1
						&& extension.indexOf("v") == 2) {
					byte[] buffer = new byte[soundSizes[i]];
					inputStream = getClass().getResourceAsStream(
							resourceDir + paths[i]);
					inputStream.read(buffer);
					inputStream.close();
					sounds[i] = new Sound(buffer, 5);
					sounds[i].init(buffer, 5);
					loadProgress++;
					this.repaint();
				} else {
					byte[] buffer = new byte[300];
					inputStream = getClass().getResourceAsStream(
							resourceDir + toneSoundPaths[i]);
					inputStream.read(buffer);
					inputStream.close();
					sounds[i] = new Sound(buffer, 1);
					sounds[i].init(buffer, 1);
					loadProgress++;
					this.repaint();
				}
			}
		} catch (Exception e) {
			try {
				inputStream.close();
			} catch (Exception closing) {
			}
		}
		System.gc();
	}

	/**
	 * Plays sound id once when sound is on; ids of 14 or more are ignored, and in tier 1 a sound
	 * whose getState() returns 0 is skipped.
	 */
	private static void playSound(int id) {
		if (!soundOn) {
			return;
		}
		if (id >= 14) {
			return;
		}
		if (screenTier != 1 || sounds[id].getState() != 0) {
			sounds[id].play(1);
		}
	}

	/**
	 * Draws the opponent screen: backdrop colour, portrait, name, flag and three stat bars. Bars
	 * scale the 0 to 100 stats, so in tier 1 a skill of 70 gives 70 * 70 / 100 = 49 pixels; tier 2
	 * scales to 40 and tier 4 to 30.
	 */
	private void drawOpponentSelect(Graphics g) {
		if (screenTier == 1) {
			g.setColor(flashColors[opponentIndex]);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setClip(15, 15, charWidth, charHeight);
			// Portrait k shows through a clip one portrait wide with the sheet shifted left by k
			// portraits; bracket portraits use rounds 0 to 2 for female players and 4 to 6 for
			// male ones.
			int portrait;
			if (!versusMode) {
				portrait = opponentIndex;
			} else if (gender == 1) {
				portrait = tournamentRound;
			} else {
				portrait = tournamentRound + 4;
			}
			g.drawImage(charactersImage, 15 - portrait * charWidth, 15,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(11608089);
			g.setFont(textFont);
			g.drawString(getOpponentName(opponentIndex), charWidth + 20, 40,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(7280655);
			if (!versusMode) {
				g.drawString("Select Opponent", 60, 5, Graphics.TOP | Graphics.LEFT);
				g.drawImage(flagImages[flagIndices[opponentIndex]], screenWidth - 25,
						30, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("Next Opponent", 60, 5, Graphics.TOP | Graphics.LEFT);
				g.drawImage(currentFlag, screenWidth - 25, 30,
						Graphics.TOP | Graphics.LEFT);
			}

			// Frame drawn around each bar: a dark-to-grey strip, a quarter arc and a lighter
			// strip.
			for (int i = 0; i <= 10; i++) {
				g.setColor(i << 3, i << 3, i << 3);
				g.fillRect(16 + i * 4, 80, 4, 2);
			}
			g.setColor(80, 80, 80);
			for (int i = 0; i <= 1; i++) {
				g.drawArc(i + 50, i + 80, 20 - i, 20 - i, 0, 90);
			}
			for (int i = 0; i <= 20; i++) {
				g.setColor(80 + i * 5, 80 + i * 5, 80 + i * 5);
				g.fillRect(70 + i * 4, 90, 4, 2);
			}
			g.setColor(7280655);
			g.setFont(textFont);
			g.drawString("Reflex", 30, 85, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(77, 86, reflexValues[opponentIndex] * 70 / 100, 10, 5, 5);

			for (int i = 0; i <= 10; i++) {
				g.setColor(i << 3, i << 3, i << 3);
				g.fillRect(16 + i * 4, 110, 4, 2);
			}
			g.setColor(80, 80, 80);
			for (int i = 0; i <= 1; i++) {
				g.drawArc(i + 50, i + 80 + 30, 20 - i, 20 - i, 0, 90);
			}
			for (int i = 0; i <= 20; i++) {
				g.setColor(80 + i * 5, 80 + i * 5, 80 + i * 5);
				g.fillRect(70 + i * 4, 120, 4, 2);
			}
			g.setColor(7280655);
			g.setFont(textFont);
			g.drawString("Skill", 30, 115, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(77, 116, skillValues[opponentIndex] * 70 / 100, 10, 5, 5);

			for (int i = 0; i <= 10; i++) {
				g.setColor(i << 3, i << 3, i << 3);
				g.fillRect(16 + i * 4, 140, 4, 2);
			}
			g.setColor(80, 80, 80);
			for (int i = 0; i <= 1; i++) {
				g.drawArc(i + 50, i + 80 + 60, 20 - i, 20 - i, 0, 90);
			}
			for (int i = 0; i <= 20; i++) {
				g.setColor(80 + i * 5, 80 + i * 5, 80 + i * 5);
				g.fillRect(70 + i * 4, 150, 4, 2);
			}
			g.setColor(7280655);
			g.setFont(textFont);
			g.drawString("Speed", 30, 145, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(77, 146, speedValues[opponentIndex] * 70 / 100, 10, 5, 5);
		} else if (screenTier == 2) {
			g.setColor(flashColors[opponentIndex]);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setClip(6, 6, charWidth, charHeight);
			int portrait;
			if (!versusMode) {
				portrait = opponentIndex;
			} else if (gender == 1) {
				portrait = tournamentRound;
			} else {
				portrait = tournamentRound + 4;
			}
			g.drawImage(charactersImage, 6 - portrait * charWidth, 6,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(11608089);
			g.setFont(smallFont);
			g.drawString(getOpponentName(opponentIndex), charWidth + 10, 30,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(7280655);
			if (!versusMode) {
				g.drawString("Select Opponent", 40, 5, Graphics.TOP | Graphics.LEFT);
				g.drawImage(flagImages[flagIndices[opponentIndex]], screenWidth - 25,
						20, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("Next Opponent", 40, 5, Graphics.TOP | Graphics.LEFT);
				g.drawImage(currentFlag, screenWidth - 25, 20,
						Graphics.TOP | Graphics.LEFT);
			}

			for (int i = 0; i <= 10; i++) {
				g.setColor(i << 3, i << 3, i << 3);
				g.fillRect(8 + i * 4, 45, 4, 2);
			}
			g.setColor(80, 80, 80);
			for (int i = 0; i <= 1; i++) {
				g.drawArc(i + 41, i + 45, 20 - i, 20 - i, 0, 90);
			}
			for (int i = 0; i <= 13; i++) {
				g.setColor(80 + i * 5, 50 + i * 5, 80 + i * 5);
				g.fillRect(62 + i * 4, 55, 4, 2);
			}
			g.setColor(7280655);
			g.drawString("skill", 15, 48, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(70, 52, skillValues[opponentIndex] * 40 / 100, 8, 5, 5);

			for (int i = 0; i <= 10; i++) {
				g.setColor(i << 3, i << 3, i << 3);
				g.fillRect(8 + i * 4, 67, 4, 2);
			}
			g.setColor(80, 80, 80);
			for (int i = 0; i <= 1; i++) {
				g.drawArc(i + 41, i + 45 + 22, 20 - i, 20 - i, 0, 90);
			}
			for (int i = 0; i <= 13; i++) {
				g.setColor(80 + i * 5, 50 + i * 5, 80 + i * 5);
				g.fillRect(62 + i * 4, 77, 4, 2);
			}
			g.setColor(7280655);
			g.drawString("reflex", 15, 70, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(70, 74, reflexValues[opponentIndex] * 40 / 100, 8, 5, 5);

			for (int i = 0; i <= 10; i++) {
				g.setColor(i << 3, i << 3, i << 3);
				g.fillRect(8 + i * 4, 89, 4, 2);
			}
			g.setColor(80, 80, 80);
			for (int i = 0; i <= 1; i++) {
				g.drawArc(i + 41, i + 45 + 44, 20 - i, 20 - i, 0, 90);
			}
			for (int i = 0; i <= 13; i++) {
				g.setColor(80 + i * 5, 50 + i * 5, 80 + i * 5);
				g.fillRect(62 + i * 4, 99, 4, 2);
			}
			g.setColor(7280655);
			g.drawString("speed", 15, 92, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(70, 96, speedValues[opponentIndex] * 40 / 100, 8, 5, 5);
		} else if (screenTier == 4) {
			g.setColor(flashColors[opponentIndex]);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setClip(2, 2, charWidth, charHeight);
			int portrait;
			if (!versusMode) {
				portrait = opponentIndex;
			} else if (gender == 1) {
				portrait = tournamentRound;
			} else {
				portrait = tournamentRound + 4;
			}
			g.drawImage(charactersImage, 2 - portrait * charWidth, 2,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(11608089);
			g.setFont(textFont);
			g.drawString(getOpponentName(opponentIndex), charWidth + 3, 15,
					Graphics.TOP | Graphics.LEFT);
			g.setColor(7280655);
			g.drawString("Opponent", charWidth + 5, 2, Graphics.TOP | Graphics.LEFT);
			if (!versusMode) {
				g.drawImage(flagImages[flagIndices[opponentIndex]], screenWidth
						- currentFlag.getWidth() - 1, 2, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(currentFlag, screenWidth - currentFlag.getWidth() - 1,
						2, Graphics.TOP | Graphics.LEFT);
			}

			for (int i = 0; i <= 8; i++) {
				g.setColor(i * 20, i * 20, i * 20);
				g.fillRect(5 + i * 4, 30, 4, 1);
			}
			g.setColor(160, 160, 160);
			g.drawArc(35, 30, 10, 10, 0, 90);
			for (int i = 0; i <= 8; i++) {
				g.setColor(80 + i * 10, 80 + i * 10, 80 + i * 10);
				g.fillRect(46 + i * 4, 35, 4, 1);
			}
			g.setColor(7280655);
			g.setFont(textFont);
			g.drawString("skill", 10, 32, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(50, 33, skillValues[opponentIndex] * 30 / 100, 5, 5, 5);

			for (int i = 0; i <= 8; i++) {
				g.setColor(i * 20, i * 20, i * 20);
				g.fillRect(5 + i * 4, 42, 4, 1);
			}
			g.setColor(160, 160, 160);
			g.drawArc(35, 42, 10, 10, 0, 90);
			for (int i = 0; i <= 8; i++) {
				g.setColor(80 + i * 10, 80 + i * 10, 80 + i * 10);
				g.fillRect(46 + i * 4, 47, 4, 1);
			}
			g.setColor(7280655);
			g.setFont(textFont);
			g.drawString("speed", 10, 44, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(50, 45, speedValues[opponentIndex] * 30 / 100, 5, 5, 5);

			for (int i = 0; i <= 8; i++) {
				g.setColor(i * 20, i * 20, i * 20);
				g.fillRect(5 + i * 4, 54, 4, 1);
			}
			g.setColor(160, 160, 160);
			g.drawArc(35, 54, 10, 10, 0, 90);
			for (int i = 0; i <= 8; i++) {
				g.setColor(80 + i * 10, 80 + i * 10, 80 + i * 10);
				g.fillRect(46 + i * 4, 59, 4, 1);
			}
			g.setColor(7280655);
			g.setFont(textFont);
			g.drawString("reflex", 10, 56, Graphics.TOP | Graphics.LEFT);
			g.setColor(12867870);
			g.fillRoundRect(50, 57, reflexValues[opponentIndex] * 30 / 100, 5, 5, 5);
		}

		int offsetX = 0;
		int offsetY = 0;
		if (screenTier == 4) {
			offsetX = 27;
			offsetY = -screenHeight / 2;
		}
		// Single mode shows the full left and right hint; in the bracket left and right do nothing
		// in state 10, so only the centre frame is drawn.
		if (!versusMode) {
			drawKeyHint(g, offsetX, offsetY);
			return;
		}
		int x = screenWidth / 2 - spriteFrameWidth / 2 + offsetX;
		int y = screenHeight - 5 * spriteHeight / 4 + offsetY;
		g.setClip(x, y, spriteFrameWidth, spriteHeight);
		g.drawImage(keyHintImage, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// Draws the three frames of the hint sprite, the outer ones shifting with the frame parity
	private void drawKeyHint(Graphics g, int offsetX, int offsetY) {
		// The hint is centred above the bottom edge and the outer frames sit 1.25 frame widths
		// away; drawing the sheet one or two frame widths left of a clip window shows frame 1 on
		// the left and frame 2 on the right.
		int x = screenWidth / 2 - spriteFrameWidth / 2 + offsetX;
		int y = screenHeight - 5 * spriteHeight / 4 + offsetY;
		int gap = 5 * spriteFrameWidth / 4;
		g.setClip(x, y, spriteFrameWidth, spriteHeight);
		g.drawImage(keyHintImage, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(x - gap + frameParity, y, spriteFrameWidth, spriteHeight);
		g.drawImage(keyHintImage, x - gap - spriteFrameWidth + frameParity, y,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(x + gap + frameParity, y, spriteFrameWidth, spriteHeight);
		g.drawImage(keyHintImage, x + gap - 2 * spriteFrameWidth + frameParity, y,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * The net's x scales from 24 pixels at width 176, giving 17 at width 128; its foot rests on
	 * the net line courtBounds[2].
	 */
	private void drawNet(Graphics g) {
		g.drawImage(netImage, 24 * screenWidth / 176, courtBounds[2] / 10
				- netImage.getHeight(), 0);
	}

	/**
	 * Draws the selected flag in the middle with screenWidth / 40 neighbours on each side, 20
	 * pixels apart and wrapping around the list, clipped inside the screen frame; at width 176
	 * that is 4 flags a side.
	 */
	private static void drawFlagCarousel(Graphics g) {
		int mid = screenHeight / 2;
		if (screenTier == 4) {
			mid = screenHeight / 4;
		}
		g.setClip(16, mid + 4, screenWidth - 30 - 2, 20);
		g.drawImage(flagImages[flagSelection], screenWidth / 2, mid + 4,
				Graphics.TOP | Graphics.HCENTER);
		for (int i = 1; i <= screenWidth / 40; i++) {
			int previous = flagSelection - i;
			int next = flagSelection + i;
			if (previous < 0) {
				previous += flagCount;
			}
			if (next > flagCount - 1) {
				next -= flagCount;
			}
			g.drawImage(flagImages[previous], screenWidth / 2 - i * 20, mid + 4,
					Graphics.TOP | Graphics.HCENTER);
			g.drawImage(flagImages[next], screenWidth / 2 + i * 20, mid + 4,
					Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// Fills the next tournament round; the player always advances
	private void assignSlots(int first, int last) {
		// The player's slot in the next round is last + 1; each other pair (i, i + 1) from first +
		// 2 sends its winner to slot last + 1 + (i - first) / 2, the higher player number with a
		// 75 percent chance. Round 0 (0, 7) fills 9, 10 and 11; round 1 (8, 11) fills 13.
		slotFlags[last + 1] = slotFlags[0];
		slotPlayers[last + 1] = 0;
		for (int i = first + 2; i < last; i += 2) {
			int target = last + 1 + (i - first) / 2;
			int playerA = slotPlayers[i];
			int playerB = slotPlayers[i + 1];
			slotPlayers[target] = Math.abs(random.nextInt()) % 100 < 75 ? Math
					.max(playerA, playerB) : Math.min(playerA, playerB);
			// A winner's flag is read from the slot equal to his player number, which holds
			// because player k starts in slot k in the first round.
			slotFlags[last + 1 + (i - first) / 2] = slotFlags[slotPlayers[last + 1
					+ (i - first) / 2]];
		}
		// The next opponent is in slot last + 2, paired with the player's slot.
		currentFlag = flagImages[slotFlags[last + 2]];
		opponentIndex = slotPlayers[last + 2];
	}

	/**
	 * Drops the opponent, coach, wall, bracket and portrait images and asks for garbage
	 * collection, so the next screen can load its own.
	 */
	public final void releaseImages() {
		rightServiceImage = null;
		leftServiceImage = null;
		opponentForImages[1] = null;
		opponentForImages[0] = null;
		opponentBackImages[1] = null;
		opponentBackImages[0] = null;
		coachImages[1] = null;
		coachImages[0] = null;
		backWallImage = null;
		diagramImage = null;
		charactersImage = null;
		System.gc();
	}

	/**
	 * Cuts flags.png the same way as run does in state 13, for a restart that skips the country
	 * screen; flags already cut are kept.
	 */
	private static void loadFlags() {
		try {
			if (flagImages == null) {
				Image spriteSheet = Image.createImage(resourceDir + "/flags.png");
				flagColumns = spriteSheet.getWidth() / 15;
				flagRows = spriteSheet.getHeight() / 12;
				flagImages = new Image[flagCount = flagColumns * flagRows];
				for (int row = 0; row < flagRows; row++) {
					for (int col = 0; col < flagColumns; col++) {
						flagImages[col + row * flagColumns] = Image.createImage(15, 12);
						Graphics g = flagImages[col + row * flagColumns].getGraphics();
						g.setClip(0, 0, 15, 12);
						g.drawImage(spriteSheet, -col * 15, -row * 12,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the name at index from the list for the current mode and gender.
	 */
	private String getOpponentName(int index) {
		if (!versusMode) {
			return cpuNames[index];
		}
		if (gender == 0) {
			return maleNames[index];
		}
		return femaleNames[index];
	}
}
