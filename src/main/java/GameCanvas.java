import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * A single instance is expected: the constructor stores itself in the static instance field. Much
 * of the screen state (state, sceneTick, menuIndex, animTick, soundOn, dialogGroup, cursor) is
 * static and is therefore shared by every path that reads it.
 */
public final class GameCanvas extends Canvas {

	/**
	 * Logical screen size. Layouts, the screen centre (120, 160) and the sizes of the wipe and
	 * stripe grids below are all derived from these two values.
	 */
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;

	/**
	 * In MIDP, Font.getFont(0, 0, 0) is the system face in plain style at medium size; paint sets
	 * it on the graphics at the start of every frame.
	 */
	protected static final Font smallFont = Font.getFont(0, 0, 0);

	// 系统预留按键键值
	public static final int KEY_UP         = -1;
	/**
	 * Raw key codes, compared directly against keyCode in keyPressed and worldMapKeyPressed
	 * without going through getGameAction. The negative values are the arrow, fire and soft keys,
	 * with KEY_UP above being -1.
	 */
	public static final int KEY_DOWN       = -2;
	public static final int KEY_LEFT       = -3;
	public static final int KEY_RIGHT      = -4;
	public static final int KEY_SOFT_LEFT  = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE       = -5;

	// 系统按键简单键值
	public static final byte KEY_0      = (byte)Canvas.KEY_NUM0;            // '数字键0'
	/**
	 * The number-key constants equal Canvas.KEY_NUM0 to KEY_NUM9, which are the character codes 48
	 * to 57. The byte casts therefore keep them exact, and they never collide with the negative
	 * codes above.
	 */
	public static final byte KEY_1      = (byte)Canvas.KEY_NUM1;            // '数字键1'
	public static final byte KEY_2      = (byte)Canvas.KEY_NUM2;            // '数字键2'
	public static final byte KEY_3      = (byte)Canvas.KEY_NUM3;            // '数字键3'
	public static final byte KEY_4      = (byte)Canvas.KEY_NUM4;            // '数字键4'
	public static final byte KEY_5      = (byte)Canvas.KEY_NUM5;            // '数字键5'
	public static final byte KEY_6      = (byte)Canvas.KEY_NUM6;            // '数字键6'
	public static final byte KEY_7      = (byte)Canvas.KEY_NUM7;            // '数字键7'
	public static final byte KEY_8      = (byte)Canvas.KEY_NUM8;            // '数字键8'
	public static final byte KEY_9      = (byte)Canvas.KEY_NUM9;            // '数字键9'

	/**
	 * Canvas.KEY_STAR and KEY_POUND are 42 and 35, which also fit in a byte.
	 */
	public static final byte KEY_STAR    = (byte)Canvas.KEY_STAR;              // '*'
	public static final byte KEY_POUND   = (byte)Canvas.KEY_POUND;             // '#'

	// 游戏状态
	protected static final byte STATE_LOGO_1 = -3;
	/**
	 * Together with STATE_LOGO_1, these are the three negative splash states that keyPressed steps
	 * through in order. Most other states are named only by number in setScene calls and case
	 * labels, so the numbers in paint and keyPressed must be kept matching by hand.
	 */
	protected static final byte STATE_LOGO_2 = -2;
	protected static final byte STATE_LOGO_3 = -1;
	protected static final byte STATE_0 = 0;
	protected static final byte STATE_1 = 1;
	protected static final byte STATE_MENU = 2;
	protected static final byte STATE_3 = 3;
	protected static final byte STATE_4 = 4;
	protected static final byte STATE_5 = 5;
	protected static final byte STATE_6 = 6;
	protected static final byte STATE_7 = 7;
	protected static final byte STATE_8 = 8;
	protected static final byte STATE_9 = 9;
	protected static final byte STATE_10 = 10;
	protected static final byte STATE_11 = 11;
	protected static final byte STATE_12 = 12;
	protected static final byte STATE_13 = 13;
	protected static final byte STATE_14 = 14;
	protected static final byte STATE_15 = 15;
	protected static final byte STATE_16 = 16;
	protected static final byte STATE_17 = 17;
	protected static final byte STATE_18 = 18;
	protected static final byte STATE_19 = 19;
	protected static final byte STATE_20 = 20;
	protected static final byte STATE_21 = 21;
	protected static final byte STATE_22 = 22;
	protected static final byte STATE_23 = 23;
	protected static final byte STATE_24 = 24;
	protected static final byte STATE_25 = 25;
	protected static final byte STATE_26 = 26;
	protected static final byte STATE_29 = 29;
	protected static final byte STATE_32 = 32;
	protected static final byte STATE_33 = 33;
	protected static final byte STATE_35 = 35;

	/**
	 * Music player created in loadStage step 1. It is static, so every playMusic, stopMusic and
	 * release call goes through this one object.
	 */
	static MenuPanel menuPanel;
	String[] textLines;
	String[][] textTable;

	/**
	 * Current screen, starting at the first splash. paint and keyPressed both switch on it, and
	 * setScene is the usual way to change it.
	 */
	static byte state = STATE_LOGO_1;

	/**
	 * Per-state counter zeroed by setScene. It counts frames for the splash timeout, credits
	 * scroll, wipe, reveal, dialog scroll and exit delay. It is also the selected row in the
	 * continue prompt and the choice box, and the page number on the help screen.
	 */
	static int sceneTick = 0;
	/**
	 * Main-menu cursor (0 to 5) and cursor of the in-game system list on tab 6 (0 to 6); it is
	 * reset to 0 after each confirm.
	 */
	static int menuIndex = 0;
	/**
	 * Incremented once per paint. The bob helpers reduce it modulo 4 once it reaches 2, so while
	 * one of them runs every frame it cycles 0, 1, 2, 3 and yields a 1 px offset on the last two
	 * values.
	 */
	public static int animTick = 0;

	/**
	 * Sound setting: chosen at the music prompt (state 33), toggled on the settings screen, and
	 * checked before music is started.
	 */
	public static boolean soundOn = false;
	public static boolean hasSave = false;

	/**
	 * Model object holding the stage, player, quests, map objects and actors, created in the
	 * constructor. Several static GameData members (player, stage, heroType, camera) are also
	 * reached directly through the class.
	 */
	GameData game;
	static GameCanvas instance;

	/**
	 * drawMenuLabel counts its calls in arrowTick. Every third call sets arrowOffset to 5 for that
	 * frame only, so the two side arrows jump 5 px inward once every three frames.
	 */
	byte arrowOffset;
	byte arrowTick;
	boolean paintLocked;
	/**
	 * Six labels for the six main-menu actions. mainMenuItems below holds the same six escapes and
	 * is the array whose length keyPressed uses to wrap menuIndex.
	 */
	String[] menuItems = {"\u65b0\u6e38\u620f", "\u8bfb\u53d6\u5b58\u6863", "\u5e2e\u52a9", "\u5173\u4e8e", "\u8bbe\u7f6e",
			"\u9000\u51fa"};
	byte option;
	byte[][] cells;
	String[][] texts;
	short[][][] frames;
	byte frameIndex;
	static int counter = 0;
	static final int LINE_COUNT = 7;
	static final int TAB_COUNT = 2;
	static int timer;
	static byte sceneId;
	static byte sceneIndex;
	boolean loaded;
	static final byte SPEED = 1;
	static boolean dialogScrolling;
	byte waitTick;

	// 切屏条纹效果
	byte stripeCount = 8;
	byte stripeStep = 1;
	byte stripeSpeed = 3;
	/**
	 * The stripe fields follow the same arithmetic as the wipe fields below: with stripeCount 8,
	 * stripeSize is 240 / 8 = 30, stripeRows is 320 / 30 + 1 = 11, and stripeFrames is 11 * 1 + 15
	 * + 2 = 28.
	 */
	int stripeSize = SCREEN_WIDTH / stripeCount;
	int stripeRows = SCREEN_HEIGHT / stripeSize + 1;
	int[] stripeOffsets = new int[stripeRows];
	int stripeFrames = stripeRows * stripeStep + stripeSize / 2 + 2;

	/**
	 * Lines of the about screen, drawn centred 20 px apart from y 25 by drawAboutScreen.
	 */
	private static final String[] ABOUT_LINES = {"星海科技荣誉出品",
			"\u5ba2\u670d\u7535\u8bdd\uff1a", "000 - 00000000", "Email:", "service@publisher.example",
			" 开发：蓝山工作室"};
	/**
	 * Eleven help lines. drawHelpScreen shows seven per page, giving (11 - 1) / 7 + 1 = 2 pages,
	 * with four lines on the second.
	 */
	static final String[] HELP_LINES = {"\u5bfc\u822a\u952e\u5de6\u53f3\u548c\u6570\u5b57\u952e",
			"4\u548c6\u63a7\u5236\u4eba\u7269\u5de6\u53f3\u79fb",
			"\u52a8\u5bfc\u822a\u952e\u4e0a\u548c\u6570\u5b57\u952e",
			"2\u63a7\u5236\u4eba\u7269\u4e0a\u8df3\u6570\u5b57", "\u952e7\u6570\u5b57\u952e9\u63a7\u5236\u4eba\u7269",
			"\u4f7f\u7528\u7edd\u62db\u6570\u5b57\u952e0\u4f7f",
			"\u7528\u9053\u5177\u5f53\u4eba\u7269\u5347\u7ea7\u540e",
			"\u751f\u547d\u548c\u6280\u529b\u503c\u4f1a\u81ea\u52a8",
			"\u63d0\u5347\u4e14\u83b7\u5f9710\u70b9\u5c5e\u6027",
			"\u70b9\u5c5e\u6027\u70b9\u7528\u4e8e\u5f3a\u5316\u653b",
			"\u51fb\u3001\u9632\u5fa1\u548c\u5404\u79cd\u6280\u80fd"};
	private int offsetY;
	int frameCount = 0;
	boolean selecting;
	boolean keyLocked;
	boolean showTip;
	byte menuCursor;
	boolean shopOpen = false;
	byte tabIndex;
	byte choiceCursor;
	byte itemCursor;
	byte rowCursor;
	boolean inShop;
	boolean canBuy;
	byte buyCount;
	boolean refresh;
	public byte optionCursor;
	boolean popupOpen;
	boolean popup;
	int waitTime;
	static final byte ROW_COUNT = 3;
	short[][] slotData = new short[3][9];
	short[][] equipStats;
	byte[][] itemTable;
	byte[][] digitFont;
	byte idleFrame;
	byte[][] wandererFrames;
	byte page;
	static final byte PHASE_0 = 0;
	static final byte PHASE_1 = 1;
	static final byte PHASE_2 = 2;
	static final byte PHASE_3 = 3;
	static final byte PHASE_4 = 4;
	static final byte PHASE_5 = 5;
	static final byte LEVEL_STEP = 3;
	byte levelCount = 4;
	byte cursorX;
	byte cursorY;
	byte cursorZ;
	boolean hidden;
	byte[] saveData;
	byte[] keyStates;
	short viewX;
	short viewY;
	byte viewMode;
	byte[][] tiles;
	byte[][] objects;
	byte[][] enemies;
	byte[][] events;
	int scaleX = 1;
	int scaleY = 1;
	int progress;
	int progressMax = 110;
	boolean loading;
	byte loadStep;
	byte barWidth = 45;
	byte barX;
	byte barY;
	byte barStep;
	boolean finished;
	short[][] points;
	byte blinkRate = 3;
	byte blinkIndex;
	boolean blinking;
	protected static final byte CODE_21 = 21;
	/**
	 * Screen-wipe grid for updateAndDraw: 8 columns of 240 / 8 = 30 px cells and 320 / 30 + 1 = 11
	 * rows, so the bottom partial row is covered. wipeRowDelay is the number of frames between the
	 * start of one row and the next.
	 */
	byte wipeColumns = 8;
	byte wipeRowDelay = 1;
	int wipeCellSize = SCREEN_WIDTH / wipeColumns;
	int wipeRows = SCREEN_HEIGHT / wipeCellSize + 1;
	/**
	 * One growth counter per wipe row. Row 0 is incremented every frame, and row i + 1 is
	 * incremented only while row i exceeds wipeRowDelay.
	 */
	int[] wipeRowSizes = new int[wipeRows];
	/**
	 * Frames until row 0 finishes: 11 * 1 + 30 / 2 + 2 = 28. On the last wipe frame the bottom row
	 * has grown to about 17, past the 15 needed to close a 30 px cell.
	 */
	int wipeFrames = wipeRows * wipeRowDelay + wipeCellSize / 2 + 2;
	private int helpPageCount;
	/**
	 * Index of the mapPlaces row where the world-map hero is placed after a won battle.
	 * initGameData sets 0 for hero 0 and 1 for hero 1, and opens that place.
	 */
	int homePlace;
	/**
	 * Mirrors the world-map hero (transform 1 when true) and the minigame sprites.
	 * worldMapKeyPressed sets it only for the right key, and applyResult passes it as the
	 * direction of a spawned effect.
	 */
	boolean facingRight;
	/**
	 * World-map hero position; the y value also serves as the hero's sort layer, so sprites lower
	 * on the map draw in front.
	 */
	short mapHeroX;
	short mapHeroY;

	protected static final byte CODE_2 = 2;

	protected static final byte CODE_3 = 3;
	protected final static byte CODE_5 = 5;

	/**
	 * Two labels for the choice box, set by a finished dialog group just before it switches to
	 * state 12.
	 */
	String[] dialogOptions;

	/**
	 * Frame counter of drawMapLoading. Its red bar is step * 240 / 15 px wide, step 1 prepares the
	 * world-map animations, and the counter returns to 0 when loading completes.
	 */
	byte step = 0;

	// 对话的栈
	byte[][] dialogSpeakers;
	/**
	 * Dialog tables indexed [group][line]. dialogSpeakers holds the speaker code that selects the
	 * portrait and label rows in frames, and dialogTexts holds the line's text. dialogGroup picks
	 * the group and cursor picks the line being shown.
	 */
	String[][] dialogTexts;

	/**
	 * Characters revealed by drawTypewriter. It grows by one per call up to twice the line length
	 * and is shared by every typewriter call site.
	 */
	byte charsShown;
	/**
	 * Chunk index that drawTypewriter multiplies by charsPerLine to choose the pair of chunks it
	 * shows.
	 */
	static int frameCounter = 0;
	/**
	 * First wrapped line shown in the dialog box. drawDialogBox advances it after a scroll and
	 * resets it to 0 when cursor moves on.
	 */
	static int lineIndex;

	/**
	 * Group of the running dialog. The outcome handlers switch on it, and the choice key handler
	 * uses it to decide what the two options do.
	 */
	static byte dialogGroup;
	/**
	 * Line within dialogGroup that is currently shown.
	 */
	static byte cursor;

	int gridColCount = SCREEN_WIDTH / wipeColumns;

	int[] equipHeight = new int[wipeRows];

	/**
	 * While set, paint in state 7 moves state to 9 (pause) directly, without setScene, so
	 * sceneTick is not zeroed.
	 */
	boolean buyPending = false;

	boolean active;
	/**
	 * Chooses between the three-option and two-option bag popups. drawMenu sets it from the
	 * selected item's id on tab 0 and clears it on tab 2.
	 */
	boolean slotAssignable;

	static final byte MAX_TABS = 3;
	/**
	 * World-map places, one row each: {x, y, stage to load, 0 when open}. initGameData builds the
	 * table, and the dialog outcome handlers open places by writing 0 to column 3.
	 */
	short[][] mapPlaces;
	/**
	 * Label region for each place, indexed by the same row number as mapPlaces.
	 */
	byte[][] placeLabelFrames;
	boolean falling;
	boolean finished2;
	protected static final byte SCROLL_STEP = 3;
	/**
	 * State that the settings, help, about and 35 screens return to on a soft key. paint records 2
	 * while on the main menu and 7 while playing.
	 */
	static byte backState = STATE_LOGO_1;
	boolean confirmed;
	/**
	 * Only its length, 6, is used, to wrap menuIndex on the main menu.
	 */
	String[] mainMenuItems = {"\u65b0\u6e38\u620f", "\u8bfb\u53d6\u5b58\u6863", "\u5e2e\u52a9", "\u5173\u4e8e", "\u8bbe\u7f6e",
			"\u9000\u51fa"};
	/**
	 * Maps a visible shop-list position to a row of the scroll tables. drawGoods fills it each
	 * frame, and the buy and price checks index it with itemCursor.
	 */
	byte[] shopScrollIds = new byte[15];
	/**
	 * -1 while choosing between buying and selling, then 0 (buy) or 1 (sell), copied from tabIndex
	 * by the shop's confirm key.
	 */
	int tradeMode = -1;
	String[][] textContent;
	/**
	 * Raised by the confirm key on tab 3 and cleared on every key release or when a tier is
	 * gained. While it stays set, drawMenu tries to spend a point on every frame.
	 */
	boolean fireRequested;
	/**
	 * False while the in-game menu's tab row has focus, true once a tab has been entered.
	 */
	boolean tabEntered;
	/**
	 * Meaning of the bag popup's first option when slotAssignable is false: 1 assigns the item to
	 * quick slot 0 and -1 uses it. drawMenuCursor also uses it to pick the first label row.
	 */
	byte confirmChoice;
	/**
	 * First visible entry of the four-row list windows in the bag and the shop.
	 */
	byte scrollOffset;
	/**
	 * True while tab 0 shows the bag instead of the character stats.
	 */
	boolean itemTabActive;
	/**
	 * Index of the last entry in the list on screen, recomputed by drawMenu and drawGoods each
	 * frame. The key handlers wrap cursors against it, and in the in-game menu a value of 0 makes
	 * the list movement keys return early.
	 */
	byte lastItemIndex;
	/**
	 * Shows the red warning for about 20 frames on tabs 2 and 3, timed by messageTimer; any
	 * direction key in the in-game menu clears it.
	 */
	boolean levelTooLow;
    /**
     * Quest-log text pairs {name, text}, built in loadStage step 3.
     */
    String[][] questTexts;
    byte messageTimer;
    /**
     * Set when the selected bag item has id 19; it hides the popup box in drawMenu.
     */
    boolean finalStage;
    /**
     * Two bar regions of image 107, drawn on tab 3.
     */
    byte[][] progressBars;
    byte arrowPhase;
    int riseSpeed = 1;
   /**
    * Three wanderers of nine shorts each, used by moveWanderers. All values are zero at start,
    * which that method reads as not yet placed.
    */
   short wanderers[][] = new short[3][9];
   /**
    * Slice of loading that loadStage does next. drawIntro and drawLoading advance it, reset it
    * after completion and draw it as the progress-bar width.
    */
   byte stageLoadStep;
   /**
    * World-map hero movement: 0 up, 1 down, 2 left, 3 right, 4 idle, 5 idle animation. It starts
    * idle and returns to 4 on every key release.
    */
   byte mapHeroMove = 4;
   byte animIndex;
   byte bannerIndex;
   /**
    * Indices into mapHeroFrames for the current walk cycle. mapHeroOffsetsX gives a per-entry x
    * offset and must be at least as long.
    */
   byte mapHeroCycle[];
   byte mapHeroOffsetsX[];
   byte idleOffsetsX[];
   byte idleTicks;
   byte mapHeroFrames[][];
   byte bannerFrames[][];
   byte idleFrames[][];
   /**
    * Minigame vertical speeds. Each tick one of them doubles toward 10, and playerY moves by
    * fallSpeed - riseSpeed.
    */
   int fallSpeed = 1;
   /**
    * True while the minigame confirm key is held; keyReleased clears it through resetState.
    */
   boolean rising;

    /**
     * Minigame player x offset on screen; it changes only when the time runs out.
     */
    int playerOffsetX;
    /**
     * Minigame player y in screen pixels, starting at 110 in each round.
     */
    int playerY = 110;

    /**
     * Ticks since timeLeft last dropped; every 10 ticks it takes one from timeLeft.
     */
    byte countdownTicks = 0;

    /**
     * Minigame time left in units of 10 ticks, 45 at the start of each round.
     */
    byte timeLeft =45;

    /**
     * Current frame (0 to 2) of the seed icon animation in the HUD.
     */
    byte seedIconFrame = 0;
    /**
     * Seeds picked up this round, paid out as score when the round ends.
     */
    byte seedCount = 0;
    /**
     * Set by drawMapReveal when the minigame starts; until then tick only draws.
     */
    boolean roundStarted = false;

    /**
     * Latched when the round ends, so the end-of-round branch keeps running on later ticks until
     * it resets everything.
     */
    boolean roundOver;

    // each row: x, y, kind (0 = seed, 1 = hazard, -1 = taken), animation frame
    short[][] items;

    /**
     * Hits the minigame player can still take; one life icon is drawn for each.
     */
    byte lives = 3;
    /**
     * Set to 15 on a hit. While it is positive, further hits cost no life, and the odd values 1 to
     * 9 flash a red outline.
     */
    byte hurtTimer;

    /**
     * Ticks counted after every seed has been paid out; above 20 the round finishes.
     */
    byte endTicks;

  /**
   * Full-screen mode lets the fixed 240 x 320 layout use the whole display. The canvas registers
   * itself as instance and creates the model, while state keeps its static start at the first
   * splash.
   */
  public GameCanvas() {
    setFullScreenMode(true);
    instance = this;
    game = new GameData();
  }

  /**
   * Resetting sceneTick here gives every state's frame counter a start of 0.
   */
  public static void setScene(byte scene) {
    sceneTick = 0;
    state = scene;
  }

  private void drawMenuBackground() {
    Draw.drawImage(53, 0, 0, 0x14, (byte)0, 0);
  }

  /**
   * Draws the frame (image 58), the label-strip row for labelRow and two arrows 38 px on either
   * side of sx, all on layer depth. Anchor 0x21 is BOTTOM | HCENTER in Graphics anchor bits.
   */
  public void drawMenuLabel(int sx, int sy, int labelRow, int depth) {
    Draw.drawImage(58, sx, sy, 0x21, (byte)0, depth);
    // The label strip stacks 49x13 cells vertically, so labelRow selects the row at y = 13 *
    // labelRow.
    Draw.drawImageClip(64, sx, sy - 10, 0, 13 * labelRow, 49, 13, 0x21, (byte)0, depth);
    // The twitch is driven by the call count, not by animTick, so it runs only while this method
    // is called each frame.
    if (++arrowTick == 3) {
      arrowOffset = 5;
      arrowTick = 0;
    } else {
      arrowOffset = 0;
    }

    // Both arrows use image 126 at y sy - 17 with transforms 1 and 0, and each moves toward the
    // label by arrowOffset.
    Draw.drawImage(126, sx - 38 + arrowOffset, sy - 17, 3, (byte)1, depth);
    Draw.drawImage(126, sx + 38 - arrowOffset, sy - 17, 3, (byte)0, depth);
  }

  public void drawMenuBar() {
    // 绘制标题
    final byte[] menuBar = { 0, 1, 2, 3, 4, 5};
    drawMenuBackground();
    // menuBar has six entries, one for each menuItems entry; menuIndex outside 0..5 throws
    // ArrayIndexOutOfBoundsException.
    drawMenuLabel(SCREEN_WIDTH / 2, SCREEN_HEIGHT - 5, menuBar[menuIndex], 0x0d);
  }

  // 选择主角：左右切换，确认开始新游戏
  private void drawHeroSelect() {
    // Fills the screen with black, draws both hero portraits 100 px apart with a caption under
    // each, and places the pointer at x 20 or 128 according to GameData.heroType, which the
    // horizontal keys toggle in state 29.
    Draw.drawRect((byte)1, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 0);
    Draw.drawImageClip(67, 40, 250, 0, 0, 53, 173, 36, (byte)0, 11);
    Draw.drawImageClip(68, 140, 250, 0, 0, 69, 157, 36, (byte)0, 11);
    Draw.drawString((byte)4, "主角一", 66, 280, 0x21, 0xffffff, 11);
    Draw.drawString((byte)4, "主角二", 174, 280, 0x21, 0xffffff, 11);
    Draw.drawImage(69, GameData.heroType == 0 ? 20 : 128, 280, 0x24, (byte)0, 12);
  }

  /**
   * Draws the in-game system list: seven 13 px label strips of image 65, spaced 25 px apart from y
   * 43, and a pointer at row menuIndex that bobs 1 px.
   */
  private void drawMenuList() {
  	int flag;

  	if(animTick < 2)
  		flag = 0;
  	else {
  		flag = 1;
  		animTick %= 4;
  	}

    // The pointer's y is 56 + 25 * menuIndex, 13 px below the top of the label strip for the same
    // row.
    Draw.drawImage(69, GameData.camera.x + SCREEN_WIDTH / 2 - 60 + flag, GameData.camera.y + 56 + menuIndex * 25, 0x24, (byte)0, 0x0c);
    final int LINES = 7;
    for (int i = 0; i < LINES; i++) {
      Draw.drawImageClip(65, GameData.camera.x + SCREEN_WIDTH / 2 - 27, GameData.camera.y + 43 + i * 25, 0, 13 * i, 53, 13, 20, (byte)0, 11);
    }
  }

  /**
   * Fills a screen-sized rectangle in color at GameData.camera's position.
   */
  public void fillBackground(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(GameData.camera.x, GameData.camera.y, SCREEN_WIDTH, SCREEN_HEIGHT);
  }

  // 通关字幕向上滚动，结束后回到主菜单
  private void drawCredits() {
    sceneTick++;
    // Scrolls up 5 px per frame and reaches the -20 floor at tick 68 (320 - 340). At tick 101 the
    // state switches to 2, and setScene resets sceneTick.
    int startY = SCREEN_HEIGHT - sceneTick * 5;
    if (startY < -20) {
      startY = -20;
    }
    // Each frame rebuilds the nine credit lines and draws them 20 px apart until sceneTick passes
    // 100.
    if (sceneTick <= 100) {
      String[] lines = {"\u606d\u559c\u901a\u5173", "", "", "\u5236\u4f5c", "\u7a0b\u5e8f:", "\u7f8e\u5de5:",
              "\u7b56\u5212:", "\u5f00\u53d1\u516c\u53f8:", "蓝山工作室"};
      for (int i = 0; i < lines.length; i++) {
        Draw.drawString((byte)4, lines[i], SCREEN_WIDTH / 2, startY + i * 20, 0x21, 0xffffff, 0);
      }
      return;
    }
    setScene(STATE_MENU);
  }

  // 显示开场图片，20帧后自动跳过
  private void drawSplash(Graphics g, int index) {
    // Only the three splash indices -3, -2 and -1 select an image; any other index, such as 0 from
    // state 0, leaves img null.
    Image img = null;
    switch(index) {
      case -3:
        img = Draw.getImage(0x0f);
        break;
      case -2:
        img = Draw.getImage(0x6c);
        break;
      case -1:
        img = Draw.getImage(0x17);
        break;
      default:
        break;
    }

    // For 19 frames the image is centred on a white screen. On the 20th call the method feeds a
    // number-0 key press to keyPressed, which advances the splash exactly as a real key would.
    if (++sceneTick < 20) {
       fillBackground(g, 0xffffff);
       g.drawImage(img, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2,
      		 Graphics.HCENTER | Graphics.VCENTER);
    } else {
      keyPressed(Canvas.KEY_NUM0);
    }
  }

  /**
   * Draws the shop over the current scene. With tradeMode -1 only the two top tabs are drawn and
   * the method returns. Otherwise it shows the gold total, a four-row list for the category in
   * optionCursor, three category tabs and, while popupOpen is set, a two-row confirm box. Buying
   * (tradeMode 0) lists the shop's stock, and selling (1) lists the player's bag.
   */
  private void drawGoods() {
    Draw.drawImage(88, GameData.camera.x, GameData.camera.y, 20, (byte)0, 10);

    Draw.drawImage(101, GameData.camera.x+2, GameData.camera.y+SCREEN_HEIGHT-10, 36, (byte)0, 11);

	  if(tradeMode == -1){
		for(int i=0;i<2;i++){
			// Each top tab draws a label clip, the tab frame (layer 12 when it is tabIndex, 10
			// otherwise) and a second label clip at strip y 0 or 65 on layer 13.
			Draw.drawImageClip(98, GameData.camera.x + i*55+9, GameData.camera.y + 15, 0, 13*i, 27, 13, 20, (byte)0, 13);
			Draw.drawImage(102, GameData.camera.x + i*55+2, GameData.camera.y + 10, 20, (byte)0, tabIndex == i ? 12 : 10);
			Draw.drawImageClip(98, GameData.camera.x + i*55+9, GameData.camera.y + 15, 0, i == 0 ? 0 : 65, 27, 13, 20, (byte)0, 13);
		}
	    return;
	  }

	  // Gold total, shown at y 145 below the four list rows.
	  String str = "总钱数:" + game.player.gold +"金";

	  Draw.drawString((byte)4, str, GameData.camera.x + 50, GameData.camera.y + 45+100, 0x14, 0x000000, 0x0b);

	  byte temp = 0;

	  // Same 1 px bob as the other pointers; animTick is wrapped here too.
	  int flag;
	  if(animTick < 2) {
		  flag = 0;
	  } else {
		  flag = 1;
		  animTick %= 4;
	  }

	  // The pointer sits on rowCursor, the visible row, rather than on itemCursor, because the
	  // list scrolls. It stops bobbing while the popup is open.
	  Draw.drawImage(69, GameData.camera.x + 2+( popupOpen ? 0 : flag) , GameData.camera.y + 52+rowCursor * 25, 0x14, (byte)0, 0x0b);

	  // Scratch tables rebuilt every frame for the scroll categories; their 14 rows limit how many
	  // entries can be listed.
	  short[][] icons= new short[14][4];
	  String[][] str2 =new String[14][4];

	  if(tradeMode == 0){
		  switch(optionCursor){
			  case 0:
				  // Consumables are a fixed list of seven entries (0 to 6). Icons come from
				  // iconIds[i] and names from itemNames rows 10 to 16, the item ids these rows
				  // sell.
				  lastItemIndex = 6;
				  // Four rows are visible starting at scrollOffset, so scrollOffset + 3 must be a valid
				  // index. Item names for this tab start at offset 10.
				  for (int i = scrollOffset; i<scrollOffset+4; i++) {
					    Draw.drawFrame(50, GameData.camera.x + 20, GameData.camera.y + 50+(i-scrollOffset)*25, game.iconIds[i], 20, (byte)0, 11);
					    Draw.drawString((byte)4, game.itemNames[i+10][0], GameData.camera.x + 40, GameData.camera.y + 50+(i-scrollOffset)*25, 20, 0x000000, 11);

					  str=game.itemTable[2][i][0]+"";
						// Prices are drawn red (0xff0000) when the gold is below them and black
						// otherwise; for example, 40 gold against a price of 50 gives red.
						Draw.drawString((byte)4, str, GameData.camera.x + 120, GameData.camera.y + 50+(i-scrollOffset)*25, 0x14, game.player.gold-game.itemTable[2][i][0]>=0?0x000000:0xff0000, 11);
				  }
				  // The description of the highlighted item types out near the bottom at 8
				  // characters per line, using the same id offset of 10 as the names.
				  drawTypewriter(GameData.camera.x+4, GameData.camera.y+205, game.itemNames, itemCursor+10, 0, 8);
				  break;
			  case 1:
				  lastItemIndex=-1;
				  // Builds a compact list of entries whose price field is positive; shopScrollIds
				  // maps each list position back to its stats index. lastItemIndex ends at the last
				  // list position, or -1 when nothing qualifies. icons and str2 hold at most 14
				  // rows.
				  for(int i = 0;i<game.itemTable[0].length;i++){
			        if (game.itemTable[0][i][4] > 0) {
			        	lastItemIndex++;
			        	shopScrollIds[lastItemIndex] = (byte)i;
				        // Icon sets are shared by groups of three table rows, so rows 0 to 2 use
				        // icons[0][0] and row 4 uses icons[0][1].
				        for (int j = 0; j < game.icons[0][i/3].length;j++) {
				        	icons[lastItemIndex][j] = game.icons[0][i/3][j];
				        }
					    str2[lastItemIndex][0] = game.descriptions[0][i][0];
					    str2[lastItemIndex][1] = game.descriptions[0][i][1];
					  }
				  }
				  // temp counts drawn rows from 0, so icons and names share the y of 50 + 25 * (i
				  // - scrollOffset) used by the price column.
				  for (int i = scrollOffset; i<scrollOffset+4; i++) {
					    Draw.drawSprite(33, GameData.camera.x + 20, GameData.camera.y + 50 + temp * 25, icons[i], 20, (byte)0, 11);
					    Draw.drawString((byte)4, str2[i][0], GameData.camera.x + 40, GameData.camera.y + 50 + temp * 25, 20, 0x000000, 11);

					    // Prices of scroll entries come from column 4 of the table row that
					    // shopScrollIds maps the list position to.
					    str=game.itemTable[0][shopScrollIds[i]][4]+"";
						Draw.drawString((byte)4, str, GameData.camera.x + 120, GameData.camera.y + 50+(i-scrollOffset)*25, 0x14, game.player.gold-game.itemTable[0][shopScrollIds[i]][4]>=0?0x000000:0xff0000, 11);
					    temp++;
				  }
				  // Scroll descriptions are column 1 of descriptions, typed at 15 characters per
				  // line for the row behind itemCursor.
				  drawTypewriter(GameData.camera.x+4, GameData.camera.y+205, game.descriptions[0], shopScrollIds[itemCursor], 0, 15);
				  break;
			  case 2:
				  lastItemIndex=-1;
				  for(int i = 0;i<game.itemTable[0].length;i++){
				        // Second scroll kind: the same compaction over table 1, copying only the
				        // name column of descriptions.
				        if (game.itemTable[1][i][4] > 0) {
				        	lastItemIndex++;
				        	shopScrollIds[lastItemIndex] = (byte)i;
					        for (int j = 0; j < game.icons[1][i/3].length;j++) {
					        	icons[lastItemIndex][j] = game.icons[1][i/3][j];
					        }
						    str2[lastItemIndex][0] = game.descriptions[1][i][0];
						}
				  }
				  for (int i = scrollOffset; i<scrollOffset+4; i++) {
					    Draw.drawSprite(33, GameData.camera.x + 20, GameData.camera.y + 50 + temp * 25, icons[i], 20, (byte)0, 11);
					    Draw.drawString((byte)4, str2[i][0], GameData.camera.x + 40, GameData.camera.y + 50 + temp * 25, 20, 0x000000, 11);

					    str=game.itemTable[1][shopScrollIds[i]][4]+"";
						Draw.drawString((byte)4, str, GameData.camera.x + 120, GameData.camera.y + 50+(i-scrollOffset)*25, 0x14, game.player.gold-game.itemTable[1][shopScrollIds[i]][4]>=0?0x000000:0xff0000, 11);
					    temp++;
				  }
				  drawTypewriter(GameData.camera.x+4, GameData.camera.y+205, game.descriptions[1], shopScrollIds[itemCursor], 0, 15);
				  break;
			  default:
				  break;
		  }
	  } else if(tradeMode == 1){
		  switch(optionCursor){
			  case 0:
				  temp = 0;
				  lastItemIndex=-1;

				  // Counts occupied bag slots to set lastItemIndex, starting from -1, so three
				  // items give 2.
				  for(int i = 0;i<game.player.items.length;i++) {

					  if(game.player.items[i][0]==1) {
						  lastItemIndex++;
					  }
				  }

				  // The window walks raw bag slots and skips empty ones; temp counts only the rows
				  // actually drawn.
				  for(int i = scrollOffset;i<scrollOffset+4;i++) {
					  if(game.player.items[i][0]==1) {
						  Draw.drawString((byte)4, game.itemNames[game.player.items[i][1]][0], GameData.camera.x + 55, GameData.camera.y + 50+temp * 25, 0x14, 0x000000, 12);
						  // Bag item ids start at 10, so the icon comes from iconIds[id - 10] and
						  // the sell price from itemTable[2][id - 10].
						  Draw.drawFrame(50, GameData.camera.x + 30, GameData.camera.y + 50+temp * 25, game.iconIds[game.player.items[i][1]-10], 20, (byte)0, 11);
						  game.drawNumber(game.player.items[i][2], GameData.camera.x + 150, GameData.camera.y + 65+temp * 25, digitFont,47, 11);

						  if(itemCursor == i) {
							  // The sell price is half the buy price by integer division; an item
							  // bought for 75 sells for 37.
							  str = "卖出价格:     "+ game.itemTable[2][game.player.items[i][1]-10][0]/2 +" 金";
							  Draw.drawString((byte)4, str,GameData.camera.x+20,GameData.camera.y+SCREEN_HEIGHT-30, 0x24, 0x000000, 11);
						  }

					  	  temp++;
					  }
				  }

				  break;
			  case 1:
			  {
				  lastItemIndex=-1;
				  byte[] list = new byte[10];
				  // Every slot is set to -1 as the loop reaches it, and compaction only writes to
				  // positions at or below i. Slots past the final lastItemIndex therefore stay -1, and
				  // the draw loop skips them. The list holds 10 entries, so player.scrolls must not be
				  // longer.
				  for(int i = 0;i<game.player.scrolls.length;i++) {
					list[i]=-1;
					if (game.player.scrolls[i][0]==1&&game.player.scrolls[i][1]<50) {
						lastItemIndex++;
						// Codes 30 to 49 are first-kind scrolls, and subtracting 30 gives the
						// table row, so code 34 lists row 4.
						list[lastItemIndex] = (byte)(game.player.scrolls[i][1]-30);
					}
				  }
				  temp=-1;
				  for(int i = scrollOffset;i<scrollOffset+4;i++) {
					  // Slots left at -1 hold no scroll and are skipped. temp starts at -1, so the
					  // first drawn row is row 0.
					  if(list[i]>=0) {
						  temp++;
				          Draw.drawSprite(33, GameData.camera.x + 20, GameData.camera.y + 50 + (temp) * 25, game.icons[0][list[i]/3], 20, (byte)0, 11);
						  Draw.drawString((byte)4, game.descriptions[0][list[i]][0], GameData.camera.x + 65, GameData.camera.y + 50 + (temp) * 25, 20, 0x000000, 11);
						  if(itemCursor == i) {
							  // The price column is halved by integer division, and Math.abs keeps
							  // the shown amount non-negative.
							  str = "卖出价格:     "+ Math.abs(game.itemTable[0][list[i]][4]/2) +" 金";
							  Draw.drawString((byte)4, str,GameData.camera.x+20,GameData.camera.y+SCREEN_HEIGHT-30, 0x24, 0x000000, 11);
						  }
					  }
				  }
				  break;
			  }
			  case 2:
			  {
				  lastItemIndex=-1;
				  byte[] list = new byte[10];
				  for(int i = 0;i<game.player.scrolls.length;i++) {
					list[i]=-1;
					// Codes 50 to 69 are second-kind scrolls, and subtracting 50 gives the row of
					// table 1.
					if(game.player.scrolls[i][0]==1&&game.player.scrolls[i][1]>=50&&game.player.scrolls[i][1]<70) {
						lastItemIndex++;
						list[lastItemIndex] = (byte)(game.player.scrolls[i][1]-50);
					}
				  }
				  temp=-1;
				  for(int i = scrollOffset;i<scrollOffset+4;i++) {
					  if(list[i]>=0) {
						  temp++;
				          Draw.drawSprite(33, GameData.camera.x + 20, GameData.camera.y + 50 + (temp) * 25, game.icons[1][list[i]/3], 20, (byte)0, 11);
						  Draw.drawString((byte)4, game.descriptions[1][list[i]][0], GameData.camera.x + 55, GameData.camera.y + 50 + (temp) * 25, 20, 0x000000, 11);
						  if(itemCursor == i) {
							  str = "卖出价格:     "+ Math.abs(game.itemTable[1][list[i]][4]/2) +" 金";
							  Draw.drawString((byte)4, str,GameData.camera.x+20,GameData.camera.y+SCREEN_HEIGHT-30, 0x24, 0x000000, 11);
						  }
					  }
				  }
				  break;
			  }
			  default:
				  break;
		  }
	  }

	  // Category tabs, with label strip rows 26, 39 and 52; the one equal to optionCursor is
	  // raised to layer 12.
	  for(int i=0;i<3;i++){
		  Draw.drawImageClip(98, GameData.camera.x + i*55+9, GameData.camera.y + 15, 0, 26+13*i, 27, 13, 20, (byte)0, 13);
		  Draw.drawImage(102, GameData.camera.x + i*55+2, GameData.camera.y + 10, 20, (byte)0, optionCursor == i ? 12 : 10);
	  }

	  // The confirm popup has two option rows 22 px apart, and choiceCursor picks the row the cursor
	  // points at.
	  if(popupOpen) {
	      Draw.drawImage(69, GameData.camera.x + 50+4+flag, GameData.camera.y + 100+choiceCursor*25-5, 36, (byte)0, 100);
		  for(int i=0;i<2;i++) {
			  Draw.drawImage(66, GameData.camera.x + 50, GameData.camera.y + 100+i*22, 36, (byte)0, 99);
			  Draw.drawImageClip(98, GameData.camera.x + 77, GameData.camera.y + 96+i*22, i==0 ? 0:13, 78, 13, 13, 36, (byte)0, 100);
		  }
	  }
  }

	protected void paint(Graphics graphics) {
		// Forced to 1 at the start of every frame, so any 0 that state 16 or drawDialogBox reads
		// must have been set later in the same frame.
		game.eventMode = 1;
		// The player ticks before any state logic runs, including on menus and splash screens.
		game.player.tick();
		animTick++;
		graphics.setFont(smallFont);
		switch (state) {
		case STATE_LOGO_1:
			drawSplash(graphics, -3);
			break;
		case STATE_LOGO_2:
			drawSplash(graphics, -2);
			break;
		case STATE_LOGO_3:
			drawSplash(graphics, -1);
			break;
		case 0:
			drawSplash(graphics, 0);
			break;
		case 1:
			// States drawn in world coordinates translate by the negative camera position, so
			// screen positions can be written as Camera.x or Camera.y plus an offset.
			graphics.translate(-Camera.x, -Camera.y);
			drawMapLoading(graphics);
			break;
		case STATE_MENU:
			// The main menu is drawn at the origin, and backState 2 makes help, about and settings
			// return here.
			Camera.moveTo(0, 0);
			backState = STATE_MENU;
			fillBackground(graphics, 0);
			drawMenuBar();
			break;
		case 4:
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawSettingsScreen(graphics);
			break;
		case 5:
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawHelpScreen(graphics);
			break;
		case 6:
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawAboutScreen(graphics, Camera.x, Camera.y);
			break;
		case 7:
			// Recorded so that help, about and settings return to gameplay when opened from the
			// in-game menu.
			backState = 7;
			game.update();
			game.draw(graphics);
			// Switches to the pause state directly, without setScene, so sceneTick carries over.
			if (buyPending)
				state = 9;
			break;
		case 9:
			// The pause label is drawn in black, then in white 1 px to the right and down, which
			// gives it a shadow.
			graphics.setColor(0x000000);
			graphics.drawString("暂 停", 117 + 3, 160, Graphics.HCENTER
					| Graphics.TOP);
			graphics.setColor(0xffffff);
			graphics.drawString("暂 停", 117 + 4, 160 + 1, Graphics.HCENTER
					| Graphics.TOP);
			break;
		case 10:
		case 12:
			// In the dialog (10) and choice (12) states the player is held in its state 9 and
			// keeps animating, while the box itself is drawn after the sprite flush.
			game.player.setState((byte) 9);
			game.player.animate();
			game.draw(graphics);
			break;
		case 11:
			game.draw(graphics);
			break;
		case 14:

			// Stage 83 is the minigame. During the reveal its first frame comes from tick with
			// roundStarted still false, so only the HUD and the player appear.
			if (game.stage == 83)
				tick();
			else
				game.player.animate();
			game.draw(graphics);
			drawMapReveal(graphics);
			break;
		case 15:
			graphics.translate(-Camera.x, -Camera.y);
			updateAndDraw(graphics);
			break;
		case 16:
			game.player.animate();
			game.draw(graphics);
			// After the reveal (state 16), the player is walked in until a trigger area hands
			// control to state 7; eventMode decides which handler runs.
			if (game.eventMode == 0) {
				handleTouch(graphics);
			} else {
				checkTouchAction();
			}
			break;
		case 17:
			// Reloads resources one slice per frame and ends on the main menu.
			drawLoading();
			break;
		case 18:
			Camera.moveTo(0, 0);
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawCredits();
			break;
		case 19:
			game.update();
			game.draw(graphics);
			// The exit walk runs for 20 frames before the wipe (state 15).
			updateExitWalk();
			break;

		case 20:
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawContinuePrompt(graphics);
			break;

		case 21:
			fillBackground(graphics, 0);
			drawExitScreen(graphics);
			break;
		case 22:
			drawIntro();
			break;

		case 23:
			graphics.translate(-Camera.x, -Camera.y);
			drawMenu();
			break;

		case 25:
			graphics.translate(-Camera.x, -Camera.y);
			// The shop is drawn over the game scene, which keeps its own coordinates.
			game.drawScene(graphics);
			drawGoods();
			break;

		case 26:
			graphics.translate(-Camera.x, -Camera.y);
			tick();
			break;
		case 29:
			// The scene and actors are reset on every frame the hero select is shown, not just
			// once.
			game.resetScene();
			game.resetActors();

			drawHeroSelect();
			break;
		case 32:
			drawWorldMap(0, 0);
			break;
		case 33:
			drawConfirmDialog(graphics);
			break;
		default:
			break;
		}

		// Draws everything queued through Draw in layer order and empties the queue. The dialog
		// and choice boxes below draw straight on graphics after this call, so they end up on top.
		flushSprites(graphics);

		// In the dialog and choice states the box is drawn each frame at the camera position,
		// using the current group and line.
		if (state == 10) {
			drawDialogBox(graphics, Camera.x, Camera.y);
		}
		if (state == 12) {
			drawChoiceBox(graphics, dialogOptions,
					dialogSpeakers[dialogGroup][cursor]);
		}
	}

	/**
	 * Game-over prompt with two answers 20 px apart. The pointer follows sceneTick, which state
	 * 20's keys move between 0 and 1 and then act on.
	 */
	public void drawContinuePrompt(Graphics graphics) {

		Draw.drawString(graphics, "是否继续游戏", 120 + Camera.x, 50 + Camera.y,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);

		Draw.drawString(graphics, "是", 120 + Camera.x, 80 + Camera.y,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);
		Draw.drawString(graphics, "否", 120 + Camera.x, 80 + 20 * 1 + Camera.y,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);

		int shift = 0;

		// Pointer bob shared with the other screens.
		if (animTick < 2) {
			shift = 0;
		} else {
			shift = 1;
			animTick = animTick % 4;
		}

		// sceneTick is used as the selected row: 0 puts the cursor at y 80 beside "是", 1 puts it
		// at y 100 beside "否".
		Draw.drawImage(69, 50 + Camera.x + shift, 80
				+ 20 * sceneTick + Camera.y,
				20, (byte) 0, 10);
	}

	/**
	 * Called each frame in state 19 after the model update. A player in state 21 or 9 is unlocked
	 * and set to state 21, and after 20 frames the wipe (state 15) starts.
	 */
	public void updateExitWalk() {
		if (game.player.state == 21
				|| game.player.state == 9) {
			game.player.locked = false;
			game.player.setState((byte) 21);
		}

		sceneTick++;

		if (sceneTick == 20) {
			setScene((byte) 15);
		}

	}

	/**
	 * For stage 13, interactive follows quest row 0's marker and is true while that marker is 0.
	 * While autoWalk is set, the player is kept in state 21. Once it overlaps the trigger area,
	 * the auto walk ends, the player is set to state 9 and play resumes in state 7.
	 */
	private void checkTouchAction() {

		switch (game.stage) {
		case 13:

			if (game.quests[0][11] == 0) {

				game.interactive = true;
			} else {
				game.interactive = false;
			}
			if (game.autoWalk) {
				if (game.player.state != 21) {
					game.player.setState((byte) 21);
				}
			}

			// The trigger box uses the player's own y, so only the horizontal position decides. It
			// is a 50 x 50 box at x 100 here and at x 80 for other stages.
			if (Draw.intersects(game.player.x, game.player.y, game.player.width,
					game.player.height, 100, game.player.y, 50, 50)) {
				game.autoWalk = false;
				setScene((byte) 7);
				game.player.setState((byte) 9);
			}
			break;
		default:
			if (game.autoWalk) {
				if (game.player.state != 21) {
					game.player.setState((byte) 21);
				}
			}

			if (Draw.intersects(game.player.x, game.player.y, game.player.width,
					game.player.height, 80, game.player.y, 50, 50)) {
				game.autoWalk = false;
				setScene((byte) 7);
				game.player.setState((byte) 9);
			}
			break;
		}
	}

	/**
	 * Same walk-in as checkTouchAction, with stage-specific rules. Stage 0 makes the player
	 * interactive while quest row 4's marker is 0 or row 6's marker is 1. Stage 82 returns control
	 * at once without walking.
	 */
	private void handleTouch(Graphics graphics) {
		switch (game.stage) {
		case 0:
			if (game.quests[4][11] == 0
					|| (game.quests[6][11] == 1)) {
				game.interactive = true;
			} else {
				game.interactive = false;
			}
			if (game.autoWalk) {
				if (game.player.state != 21) {
					game.player.setState((byte) 21);
				}
			}

			if (Draw.intersects(game.player.x, game.player.y, game.player.width,
					game.player.height, 100, game.player.y, 50, 50)) {
				game.autoWalk = false;
				setScene((byte) 7);
				game.player.setState((byte) 9);
			}
			break;
		case 82:
			game.autoWalk = false;
			game.interactive = true;
			setScene((byte) 7);
			game.player.setState((byte) 9);
			break;
		default:

			if (game.autoWalk) {
				if (game.player.state != 21) {
					game.player.setState((byte) 21);
				}
			}
			if (Draw.intersects(game.player.x, game.player.y, game.player.width,
					game.player.height, 80, game.player.y, 50, 50)) {
				game.autoWalk = false;
				setScene((byte) 7);
				game.player.setState((byte) 9);
			}
			break;
		}// switch
	}

	/*** 绘制载入进度条 **/
	private void drawMapLoading(Graphics graphics) {
		// 清空屏幕
		fillBackground(graphics, 0);
		// step counts frames from the start of the load; at step 15 the bar would span the whole
		// 240 px.
		step++;

		Draw.drawRect((byte) 1, Camera.x, Camera.y,
				SCREEN_WIDTH, SCREEN_HEIGHT, true,
				Graphics.LEFT | Graphics.TOP, 0, 10);
		Draw.drawRect((byte) 1, Camera.x, Camera.y
				+ 200, step * SCREEN_WIDTH / 15, 1,
				true, Graphics.LEFT | Graphics.TOP, 0xff0000, 11);

		// The first frame only prepares the world-map animation tables. Every later frame calls
		// game.loadNext until it reports done; then the reveal (state 14) starts with the stage
		// music, and step is cleared for the next load.
		if (step == 1) {
			loadAnimFrames();

		} else {
			if (game.loadNext()) {
				setScene((byte) 14);
				step = 0;
				playStageMusic();
			}
		}
	}

	/**
	 * Reads dialog.dat: a short group count, then for each group a line-count byte and, for each
	 * line, a speaker byte and a short length followed by that many UTF-8 bytes. Both tables are
	 * cleared first. On any failure, including a missing resource, the exception is printed and
	 * the tables stay null or partly filled.
	 */
	public void loadDialog() {
		InputStream is = getClass().getResourceAsStream("dialog.dat");
		DataInputStream dis = new DataInputStream(is);
		dialogSpeakers = null;
		dialogTexts = null;
		try {
			int tLength = dis.readShort();

			dialogSpeakers = new byte[tLength][];
			dialogTexts = new String[tLength][];

			for (int i = 0; i < tLength; i++) {
				// The line-count byte goes through Draw.toUnsigned before it sizes the arrays.
				int subLength = Draw.toUnsigned(dis.readByte());

				dialogSpeakers[i] = new byte[subLength];
				dialogTexts[i] = new String[subLength];

				for (int j = 0; j < subLength; j++) {
					dialogSpeakers[i][j] = dis.readByte();
					// readShort is signed, so a length above 32767 reads as negative, and the
					// array allocation then throws into the catch.
					byte[] ts = new byte[dis.readShort()];
					dis.readFully(ts);
					dialogTexts[i][j] = new String(ts, "UTF-8");

				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Hero 0's story is in dialog.dat, hero 1's in dialog1.dat. */
	public void loadHeroDialog() {
		// Hero 0 uses dialog.dat and any other hero uses dialog1.dat; either call replaces the
		// current tables.
		if (GameData.heroType == 0) {
			loadDialog();
		} else {
			loadAltDialog();
		}
	}

	/**
	 * Same layout and failure handling as loadDialog, read from dialog1.dat; the two readers must
	 * be changed together.
	 */
	public void loadAltDialog() {
		InputStream is = getClass().getResourceAsStream("dialog1.dat");
		DataInputStream dis = new DataInputStream(is);
		dialogSpeakers = null;
		dialogTexts = null;
		try {
			int tLength = dis.readShort();

			dialogSpeakers = new byte[tLength][];
			dialogTexts = new String[tLength][];

			for (int i = 0; i < tLength; i++) {
				int subLength = Draw.toUnsigned(dis.readByte());

				dialogSpeakers[i] = new byte[subLength];
				dialogTexts[i] = new String[subLength];

				for (int j = 0; j < subLength; j++) {
					dialogSpeakers[i][j] = dis.readByte();
					byte[] ts = new byte[dis.readShort()];
					dis.readFully(ts);
					dialogTexts[i][j] = new String(ts, "UTF-8");

				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 作成一行一行的表示字串
	 * 
	 * @param str
	 *            要表示的字符串
	 * @param line
	 *            每行的字数
	 * @return 分行后的字串
	 */
	public Vector wrapText(String str, int line) {
		Vector vector = new Vector();

		while (!str.equals("")) {
			if (str.length() > line) {
				vector.addElement(str.substring(0, line));
				str = str.substring(line);
			} else {
				vector.addElement(str);
				str = "";
			}
		}
		return vector;
	}

	public void drawCharacter(Graphics graphics, int x, int y, int speaker) {
		// Draws the speaker's portrait at the bottom right (anchor 40 is BOTTOM | RIGHT) from row
		// speaker of frames[0]. Speakers 0, 2, 3 and 4 get no portrait.
		if (speaker != 0)
			if (speaker != 2)
				if (speaker != 3)
					if (speaker != 4)
						Draw.drawRegion(graphics, 109, x + SCREEN_WIDTH - 4,
								y + SCREEN_HEIGHT - 42, frames[0][speaker][0],
								frames[0][speaker][1], frames[0][speaker][2],
								frames[0][speaker][3], 40, 0);
	}

	public void drawTitleBar(Graphics graphics, int k, int x, int y) {
		// Draws a bar whose middle is k eighths of 176 px, centred at x + 120, with 6 px end caps
		// from image 17 placed 176 * k / 16 to either side. For k = 4 the middle is 88 px and each
		// cap sits 44 px from the centre.
		Draw.drawRegion(graphics, 17, x + 120, y, 6, 0, 176 * k / 8, 54,
				33, 0);
		Draw.drawRegion(graphics, 17, x + 120 - 176 * k / 16, y, 0, 0, 6, 54,
				40, 0);
		Draw.drawRegion(graphics, 17, x + 120 + 176 * k / 16, y, 234, 0, 6, 54,
				36, 0);

	}

	public void drawTypewriter(int x, int y, String[][] texts, int index, int color,
			int charsPerLine) {
		// charsShown rises by one per call up to 2 * charsPerLine, and the result must fit in a byte. With
		// charsPerLine 7 and charsShown 10, the first line shows 7 characters and the second shows 3.
		charsShown = (byte) Math.min(++charsShown, charsPerLine * 2);

		// Both substring bounds are clamped to len, so a short text never throws; beyond the
		// text's end the lines are simply empty.
		int len = texts[index][1].length();
		// The first line is drawn 20 px above y with anchor 36 (BOTTOM | LEFT), and the second
		// line at y.
		Draw.drawString((byte) 4,
				texts[index][1].substring(
						Math.min(frameCounter * charsPerLine, len),
						Math.min(len,
								frameCounter * charsPerLine
										+ Math.min(charsShown, charsPerLine))), x + 20,
				y - 20, 36, color, 11);

		if (charsShown >= charsPerLine) {

			// The second line is drawn only when a later chunk exists. A 20-character text with
			// charsPerLine 7 has 3 chunks, so this holds while frameCounter < 2.
			if ((frameCounter < ((texts[index][1].toCharArray().length + charsPerLine - 1) / charsPerLine - 1))) {
				// The second line uses layer 0x1389 (5001), above the first line's layer 11.
				Draw.drawString(
						(byte) 4,
						texts[index][1]
								.substring(
										Math.min((frameCounter + 1) * charsPerLine, len),
										Math
												.min(
														len,
														(frameCounter + 1)
																* charsPerLine
																+ Math
																		.min(
																				charsShown
																						- charsPerLine,
																				charsPerLine))),
						x + 20, y, 36, color, 0x00001389);
			}
		}
	}

	/*** 绘制出现对话框箭头 **/
	public void drawDialogBox(Graphics graphics, int x, int y) {
		// Draws the dialog overlay for line cursor of group dialogGroup: the portrait, box image
		// 17 along the bottom, the speaker's label, a blinking arrow, and the text wrapped at 7
		// characters and shown two lines at a time. A confirm press sets dialogScrolling. Each
		// frame the text then shifts up 5 px, and after four frames the code advances a line,
		// moves to the next line of the group, or, on the group's last line, applies its outcome.
		drawCharacter(graphics, x, y, dialogSpeakers[dialogGroup][cursor]);
		graphics.drawImage(Draw.getImage(17), x, y
				+ SCREEN_HEIGHT, 36);

		// The speaker's label region from frames[1] is centred in the left 60 px, so a 40 px label
		// starts at x + 10.
		Draw.drawRegion(graphics, 73, x + (60 - frames[1][dialogSpeakers[dialogGroup][cursor]][2]) / 2,
				y + SCREEN_HEIGHT - 41, frames[1][dialogSpeakers[dialogGroup][cursor]][0],
				frames[1][dialogSpeakers[dialogGroup][cursor]][1], 
				frames[1][dialogSpeakers[dialogGroup][cursor]][2], frames[1][dialogSpeakers[dialogGroup][cursor]][3], 36, 0);

		// animTick / 2 % 2 flips every two frames between the arrow clip at x 14, drawn 8 px up,
		// and the clip at x 0, drawn 7 px up.
		Draw.drawRegion(graphics, 19, x + SCREEN_WIDTH
				- 9, y + SCREEN_HEIGHT - (animTick / 2 % 2 == 0 ? 8 : 7), 
				animTick / 2 % 2 == 0 ? 14 : 0, 0, 14,
				12, 40, 0);

		graphics.setColor(0xffffff);

		graphics.setFont(smallFont);

		// Wrapped again from the raw text on every frame.
		Vector substr = wrapText(dialogTexts[dialogGroup][cursor], 7);

		int mLength = substr.size();

		if (dialogScrolling) {

			// While scrolling, a third line is drawn and all lines move up 5 px per tick, clipped to
			// the 40 px box. After 4 ticks the view has moved 20 px and lineIndex advances by one
			// line.
			graphics.setClip(x, y + SCREEN_HEIGHT - 39, SCREEN_WIDTH, 40);

			for (int i = lineIndex; i < lineIndex + 2 + 1; i++) {
				if (i <= mLength - 1) {
					graphics.drawString((String) substr.elementAt(i), x + 10, y
							+ SCREEN_HEIGHT - 39 + (i - lineIndex) * 18
							- sceneTick * 5, 20);
				}
			}

			// Worked example: a 10-character line wraps into 2 chunks. From lineIndex 0, 0 + 1 <
			// 2, so the text scrolls and after four frames lineIndex is 1. On the next confirm, 1
			// + 1 >= 2, so cursor moves on, or on the group's last line the outcome runs.
			if (cursor >= dialogTexts[dialogGroup].length - 1) {
				if (lineIndex + 1 > mLength - 1) {
					// eventMode 0 sends the outcome to applyResult, and any other value sends it
					// to applyDialogEvent. Most outcomes end with setScene(7), which leaves the
					// dialog.
					if (game.eventMode == 0) {
						applyResult();
					} else {
						applyDialogEvent();
					}
					dialogScrolling = false;
					return;
				}
			} else {
				if (lineIndex + 1 >= mLength) {
					cursor++;
					lineIndex = 0;
					sceneTick = 0;
					dialogScrolling = false;
					return;
				}
			}
			// sceneTick counts scroll frames from the 0 set by the confirm key.
			sceneTick++;
			if (sceneTick >= 4) {
				dialogScrolling = false;
				if (cursor >= dialogTexts[dialogGroup].length - 1) {
					if (lineIndex + 1 > mLength - 1) {
						if (game.eventMode == 0) {
							applyResult();
						} else {
							applyDialogEvent();
						}
						dialogScrolling = false;
						sceneTick = 0;
						return;
					} else {
						lineIndex++;
					}
				} else {
					if (lineIndex + 1 >= mLength) {
						cursor++;
						lineIndex = 0;
						sceneTick = 0;
						dialogScrolling = false;
						return;
					} else {
						lineIndex++;
					}
				}
				dialogScrolling = false;
			}

		} else {

			for (int i = lineIndex; i < lineIndex + 2; i++) {
				if (i <= mLength - 1) {
					graphics.drawString((String) substr.elementAt(i), x + 10, y
							+ SCREEN_HEIGHT - 39 + (i - lineIndex) * 18, 20);
				}
			}

		}
	}

	/**
	 * Story effects of a finished dialog group when eventMode is not 0: quest markers in column 11
	 * of game.quests, map objects, actor AI states, and world-map places opened by writing 0 to
	 * mapPlaces column 3. Groups 48 and 58 open a two-option choice instead. Group 66 goes to the
	 * credits and returns before the common tail. Unlisted groups change nothing but still clear
	 * interactive and return to state 7.
	 */
	public void applyDialogEvent() {
		switch (dialogGroup) {
		case 45:
			// Column 11 of quests is written as a stage marker. Finishing a stage mostly sets
			// its row to 1 and the next row to -1.
			game.quests[0][11] = -1;
			game.autoWalk = false;
			break;
		case 46:
			game.quests[0][11] = 1;
			game.quests[1][11] = -1;
			// Writing 0 to column 3 opens place 4 on the world map, so a findHitIndex match there
			// can show its label and load its stage.
			mapPlaces[4][3] = 0;
			break;
		case 47:
			game.quests[1][11] = 1;
			game.quests[2][11] = -1;
			mapPlaces[7][3] = 0;
			break;
		case 48:
			// The choice box reads these labels; keyPressed in state 12 resolves groups 48 and 58
			// only when heroType is not 0.
			dialogOptions = new String[] { "给", "不给" };
			setScene((byte) 12);
			break;
		case 49:
			game.quests[2][11] = 1;
			game.quests[3][11] = -1;
			break;
		case 51:
			game.mapObjects[9][7] = 1;
			game.mapObjects[9][4] = 0;
			game.mapObjects[9][5] = -1;
			game.actors[0].aiState = 2;
			break;
		case 52:
			game.quests[3][11] = -2;
			game.mapObjects[11][5] = 0;
			break;
		case 53:
			game.quests[3][11] = 1;
			game.quests[4][11] = -1;
			game.autoWalk = false;
			game.mapObjects[12][5] = 0;
			break;
		case 54:
			game.quests[4][11] = 1;
			game.quests[5][11] = -1;
			break;
		case 55:
			game.quests[5][11] = 1;
			game.quests[6][11] = -1;
			mapPlaces[5][3] = 0;
			break;
		case 56:
			game.actors[0].aiState = 3;
			game.quests[6][11] = -1;
			game.mapObjects[15][5] = -1;
			break;
		case 57:
			game.actors[0].aiState = -1;
			game.autoWalk = true;
			game.mapObjects[15][7] = 1;
			break;
		case 58:
			dialogOptions = new String[] { "给", "不给" };
			setScene((byte) 12);
			break;
		case 59:
			game.quests[7][11] = 1;
			game.quests[8][11] = -1;
			break;
		case 61:
			game.actors[0].aiState = 3;
			break;
		case 62:
			game.mapObjects[11][5] = 0;
			game.quests[8][11] = 1;
			game.quests[9][11] = -1;
			break;
		case 63:
			game.quests[9][11] = -2;
			game.actors[0].aiState = -1;
			break;
		case 64:
			game.quests[10][11] = -2;
			break;
		case 65:
			game.quests[10][11] = 1;
			mapPlaces[6][3] = 0;
			game.mapObjects[20][5] = 0;
			game.quests[11][11] = -1;
			break;

		case 66:
			game.quests[11][11] = -2;
			// the end of this hero's story
			setScene((byte) 18);
			return;
		case 74:
			game.mapObjects[15][5] = -1;
			game.quests[6][11] = 1;
			game.quests[7][11] = -1;
			mapPlaces[8][3] = 0;
			break;
		case 75:
			game.quests[9][11] = 1;
			game.quests[10][11] = -1;
			game.mapObjects[18][5] = 0;
			break;
		case 76:
			mapPlaces[0][3] = 0;
			break;
		default:
			break;
		}
		game.interactive = false;
		// Skipped when the group opened a choice, so state 12 stays in force.
		if (state != 12)
			setScene((byte) 7);

	}
	
	// Applies the outcome of hero 0's finished dialog group to the story state.
	public void applyResult()
	{
		switch(dialogGroup)
		{
			case 0:
				game.quests[0][11] = -1;
				// Group 0 writes -1 into column 1, not column 11, of quest rows 1 to 3.
				game.quests[1][1] = -1;
				game.quests[2][1] = -1;
				game.quests[3][1] = -1;
				break;
			case 2:
				game.quests[3][11] = 1;
				break;
			case 3:
				game.quests[1][11] = 1;
				break;
			case 4:
				// Group 4 pays 500 gold, the same amount that group 5's choice later charges for
				// its first option.
				game.player.gold += 500;
				game.quests[0][11] = 1;
				break;
			case 5:
				// Returns before the common tail, so interactive keeps its value while the choice
				// is shown.
				dialogOptions = new String[]{"借", "不借"};
				setScene((byte)12);
				return;
			case 43:
				game.quests[4][11] = -1;
				game.autoWalk = false;
				game.player.setState((byte)9);
				break;
			case 46:
				mapPlaces[4][3] = 0;
				game.mapObjects[7][7] = 0;
				game.mapObjects[8][5] = 0;
				game.mapObjects[9][5] = 0;
				game.quests[4][11] = 1;
				game.quests[5][11] = -1;
				break;
			case 47:
				game.actors[0].aiState = 1;
				break;
			case 48:
				game.autoWalk = true;
				game.quests[5][11] = -3;
				game.mapObjects[9][7] = 1;
				break;
			case 50:
				mapPlaces[7][3] = 0;
				game.mapObjects[14][7] = 0;
				game.quests[6][11] = -1;
				game.autoWalk = false;
				break;
			case 51:
				game.mapObjects[15][7] = 1;
				game.mapObjects[15][4] = 0;
				game.mapObjects[15][5] = -1;
				game.actors[0].aiState = 2;
				break;
			case 52:
				game.quests[6][11] = -2;
				game.autoWalk = true;
				game.player.movable = false;
				game.mapObjects[16][5] = 0;
				// The object is placed one screen width (240 px) ahead of the player.
				game.mapObjects[16][0] = (short)(game.player.x + 240);
				break;
			case 53:
				game.quests[7][11] = -1;
				game.autoWalk = false;
				game.player.setState((byte)9);
				game.mapObjects[18][5] = 0;
				break;
			case 54:
				game.quests[7][11] = 1;
				game.mapObjects[7][5] = -1;
				game.quests[8][1] = -1;
				break;
			case 55:
				game.quests[8][11] = -1;
				mapPlaces[6][3] = 0;
				break;
			case 56:
				game.mapObjects[19][5] = 0;
				game.quests[9][11] = -1;
				break;
			case 57:
				game.quests[9][11] = -2;
				game.actors[0].aiState = 3;
				break;
			case 58:
				game.actors[0].aiState = -1;
				game.autoWalk = true;
				game.mapObjects[20][7] = 1;
				break;
			case 59:
				dialogOptions = new String[]{"给", "不给"};
				setScene((byte)12);
				break;
			case 60:
				game.quests[10][11] = 1;
				game.quests[11][11] = -1;
				break;
			case 62:
				game.actors[0].aiState = 3;
				break;
			case 63:
				// Group 63 finishes actor 0: hp 0, action 7, and an effect spawned 10 px below it,
				// facing according to facingRight.
				game.actors[0].aiState = -1;
				game.actors[0].hp = 0;
				game.actors[0].setAction((byte)7);
				game.spawnEffect(game.actors[0].x, game.actors[0].y + 10, (byte)8, facingRight?1:0, 0, 0);
				break;
			case 64:
				game.quests[12][11] = -1;
				game.mapObjects[25][5] = 0;
				break;
			case 65:
				game.quests[12][11] = 1;
				game.quests[13][11] = -1;
				game.mapObjects[25][3] = 1;
				game.mapObjects[25][7] = 1;
				game.autoWalk = true;
				break;
			case 66:
				game.quests[13][11] = -2;
				game.mapObjects[7][0] = -100;
				break;
			case 67:
				game.quests[13][11] = 1;
				game.quests[14][11] = -1;
				mapPlaces[1][3] = 0;
				break;
			case 68:
				game.actors[0].aiState = 4;
				game.mapObjects[27][5] = -1;
				break;
			case 69:
				game.quests[14][11] = 1;
				game.actors[0].aiState = 0;
				game.mapObjects[0][5] = -1;
				game.mapObjects[2][5] = 0;
				break;
			case 70:
				game.quests[15][11] = -1;
				game.mapObjects[2][0] = -1000;
				break;
			case 71:
				game.quests[16][11] = -2;
				game.mapObjects[28][7] = 1;
				game.mapObjects[28][3] = 1;
				game.autoWalk = true;
				break;
			case 72:
				game.actors[0].x = game.mapObjects[29][0];
				game.actors[0].y = game.mapObjects[29][1];
				game.actors[0].aiState = 5;
				game.mapObjects[29][5] = -1;
				break;
			case 73:
				game.quests[16][11] = 1;
				game.actors[0].aiState = -1;
				// Object 30 is placed a screen width ahead of the player at the player's height,
				// with column 7 set to 2.
				game.mapObjects[30][0] = (short)(game.player.x + 240);
				game.mapObjects[30][1] = (short)game.player.y;
				game.mapObjects[30][7] = 2;
				game.autoWalk = true;
				break;
			case 74:
				game.quests[16][11] = 20;
				// the end of this hero's story
				setScene((byte)18);
				return;
			case 76:
				game.quests[5][11] = 1;
				game.quests[6][1] = -1;
				break;
			case 77:
				game.actors[0].aiState = 0;
				game.mapObjects[15][7] = 2;
				game.mapObjects[16][7] = 3;
				game.mapObjects[15][5] = 0;
				game.quests[6][11] = -3;
				break;
			case 80:
				game.mapObjects[2][5] = -1;
				game.quests[6][11] = 1;
				game.quests[7][1] = -1;
				break;
			case 81:
				game.quests[9][11] = 1;
				game.quests[10][11] = -1;
				mapPlaces[8][3] = 0;
				break;
			case 83:
				game.quests[11][11] = 1;
				game.mapObjects[2][5] = 0;
				break;
			case 84:
				game.quests[13][11] = -3;
				game.mapObjects[7][5] = -1;
				game.autoWalk = false;
				game.mapObjects[26][5] = 0;
				break;
			case 85:
				game.quests[15][11] = 1;
				game.quests[16][11] = -1;
				game.mapObjects[2][5] = -1;
				mapPlaces[9][3] = 0;
				break;
			case 86:
				game.quests[16][11] = 10;
				game.autoWalk = false;
				game.actors[1].aiState = 6;
				break;
			default:
				break;
		}
		game.interactive = false;
		// A group that opened the choice leaves state 12 in place; every other group returns to
		// play.
		if (state == 12)
		{
			return;
		}
		setScene((byte)7);
	}
	
	// Draws the two-option choice box at the bottom of the screen.
	public void drawChoiceBox(Graphics graphics, String[] options, int type)
	{
		int x = Camera.x;
		int y = Camera.y;
		// type is the speaker code. Portraits are skipped for 0, 2, 3 and 4, the same set that
		// drawCharacter skips.
		if (type != 0 && type != 2 && type != 3 && type != 4) {
			drawCharacter(graphics, x, y, dialogSpeakers[dialogGroup][cursor]);
		}
		graphics.drawImage(Draw.getImage(17), x, y + SCREEN_HEIGHT, 36);
		Draw.drawRegion(graphics, 73, x + (60 - frames[1][dialogSpeakers[dialogGroup][cursor]][2]) / 2, y + SCREEN_HEIGHT - 41, frames[1][dialogSpeakers[dialogGroup][cursor]][0],
				frames[1][dialogSpeakers[dialogGroup][cursor]][1], frames[1][dialogSpeakers[dialogGroup][cursor]][2], frames[1][dialogSpeakers[dialogGroup][cursor]][3], 36, 0);
		// sceneTick 0 or 1 puts the pointer beside the first or second option (y offsets 37 and
		// 19). It shifts 2 pixels on even animTicks.
		graphics.drawImage(Draw.getImage(99), x + 5 + (animTick % 2 == 0 ? 2 : 0), y + SCREEN_HEIGHT - (37 - sceneTick * 18), 20);
		// 16777215 is 0xFFFFFF, white text on the box.
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		graphics.drawString(options[0], x + 20, y + SCREEN_HEIGHT - 37, 20);
		graphics.drawString(options[1], x + 20, y + SCREEN_HEIGHT - 19, 20);
	}
	
	/**
	 * Screen wipe between maps. Each frame draws an 8 x 11 grid of black squares that grow from
	 * their cell centres, row 0 first and each lower row one frame later. When row 0 reaches
	 * wipeFrames (28), the next map loads, the counters reset and the next state is chosen: the
	 * continue prompt if the hero died, the world map after a won battle, and otherwise the load
	 * screen with the next stage.
	 */
	private void updateAndDraw(Graphics graphics) {
		game.active = false;
		if (wipeRowSizes[0] < wipeFrames) {
			int i = 0;
			while (i < wipeRows) {
				int j = 0;
				while (j < wipeColumns) {
					// A row size s draws each cell as a square of side min(2s, 30) centred in its
					// cell. For example, s = 5 gives a 10 px square, and from s = 15 the cells
					// close up completely.
					Draw.drawRect((byte)1, Camera.x + wipeCellSize / 2 + j * wipeCellSize - (wipeRowSizes[i] > wipeCellSize / 2 ? wipeCellSize / 2 : wipeRowSizes[i]), Camera.y + wipeCellSize / 2 + i * wipeCellSize - (wipeRowSizes[i] > wipeCellSize / 2 ? wipeCellSize / 2 : wipeRowSizes[i]), wipeRowSizes[i] * 2 > wipeCellSize ? wipeCellSize : wipeRowSizes[i] * 2, wipeRowSizes[i] * 2 > wipeCellSize ? wipeCellSize : wipeRowSizes[i] * 2, true, 20, 0, 500);
					++j;
				}
				++i;
			}
		} else {
			// Any exception from loadMap is swallowed, and the state change below still happens.
			try {
				game.loadMap();
			}
			catch (Exception e) {
			}
			for (int i = 0; i < wipeRows; ++i) {
				this.wipeRowSizes[i] = 0;
			}
			Camera.moveTo(0, 0);
			if (game.player.hp <= 0) {
				Draw.resetEffects();
				// Guard so that an existing continue prompt keeps its sceneTick.
				if (state != 20) {
					setScene((byte)20);
				}
			} else if (game.battleWon) {
				Draw.resetEffects();
				setScene((byte)32);
				game.battleWon = false;
				// The hero's map position comes from columns 0 and 1 of the mapPlaces row
				// chosen by homePlace.
				mapHeroX = mapPlaces[homePlace][0];
				mapHeroY = mapPlaces[homePlace][1];
				game.player.animFrame = 0;
				game.player.state = 9;
			} else {
				// Loading restarts through state 1 with the following stage; a stage set to 81 or
				// 12 by the minigame becomes 82 or 13 here.
				setScene((byte)1);
				// The stage stops at 83, and drawMapReveal starts the minigame at 83
				// instead of respawning.
				if (game.stage != 83) {
					game.stage++;
				}
			}
		}
		// These also run on the switching frame, so the next state starts with sceneTick 1, and
		// wipeRowSizes[0] starts the next wipe at 1.
		++sceneTick;
		++this.wipeRowSizes[0];
		// Each row starts growing the frame after the row above passes wipeRowDelay, so the wipe sweeps
		// downward one row per frame.
		for (int i = 0; i < this.wipeRowSizes.length - 1; ++i) {
			if (this.wipeRowSizes[i] > wipeRowDelay) {
				++this.wipeRowSizes[i + 1];
			}
		}
	}
	
	/**
	 * For the first 10 frames, draws four filled 300 px arcs centred on the screen, starting at 0,
	 * 90, 180 and 270 degrees and each spanning (10 - sceneTick) * 9 degrees. That is a full
	 * circle at tick 0 and 9 degrees each at tick 9, so the cover opens like a clock.
	 */
	private void drawMapReveal(final Graphics graphics) {
		if (sceneTick < 10) {
			int i = 0;
			while (i < 4) {
				Draw.drawArc((byte)2, Camera.x - 150 + 120, Camera.y - 150 + 160, 300, 300, 90 * i, (10 - sceneTick) * 9, true, 20, 0, 3000);
				++i;
			}
		} else if (game.stage == 83) {
			setScene((byte)26);
			roundStarted = true;
		} else {
			game.player.restoreAt(game.player.checkpoint);
			game.player.hp = game.player.maxHp;
			game.player.mp = game.player.maxMp;
			setScene((byte)16);
		}
		++sceneTick;
	}
	
	/**
	 * n and n2 are the camera origin. The title sits at the top centre, the lines follow from y
	 * 25, and the back label is anchored at the bottom-right corner (anchor 40).
	 */
	private void drawAboutScreen(final Graphics graphics, final int n, final int n2) {
		this.fillBackground(graphics, 0);
		graphics.setFont(smallFont);
		Draw.drawString((byte)4, "关      于", n + 120, n2 + 4, 17, 16777215, 1);
		graphics.setFont(smallFont);
		for (int i = 0; i < ABOUT_LINES.length; ++i) {
			Draw.drawString((byte)4, ABOUT_LINES[i], n + 120, n2 + 25 + i * 20, 17, 16777215, 1);
		}
		Draw.drawString((byte)4, "返回", 239 + Camera.x, 319 + Camera.y, 40, 15790335, 111);
	}
	
	private void drawHelpScreen(final Graphics graphics) {
		this.fillBackground(graphics, 0);
		// Stored in a field so that the help screen's keys can bound the page; with 11 lines it is
		// 2.
		helpPageCount = (HELP_LINES.length - 1) / 7  + 1;
		if (sceneTick >= helpPageCount || sceneTick < 0) {
			// Wraps the page index both ways, so -1 becomes the last page and helpPageCount becomes 0.
			// This holds only for values no lower than -helpPageCount.
			sceneTick = (sceneTick + helpPageCount) % helpPageCount;
		}
		// Index of the page's first line: 0 on page 0 and 7 on page 1.
		int page = sceneTick * 7;
		Draw.drawString((byte)4, "游戏帮助", 121 + Camera.x, 30 + Camera.y, 17, 15790335, 111);
		graphics.setFont(smallFont);
		for (int i = 0; i < 7 && page + i < HELP_LINES.length; ++i) {
			Draw.drawString((byte)4, HELP_LINES[page + i], Camera.x + 120, 55 + i * 20 + Camera.y, 17, 15790335, 111);
		}
		// The << and >> markers appear only when there is a previous or next page.
		if (sceneTick != 0) {
			Draw.drawString((byte)4, "<<", 119 + Camera.x, 200 + Camera.y, 24, 15790335, 111);
		}
		if (sceneTick != helpPageCount - 1) {
			Draw.drawString((byte)4, ">>", 121 + Camera.x, 200 + Camera.y, 20, 15790335, 111);
		}
		Draw.drawString((byte)4, "返回", 239 + Camera.x, 319 + Camera.y, 40, 15790335, 111);
	}
	
	/**
	 * Shows the closing credit line; after 30 frames counted from setScene(21), GameMIDlet.quit
	 * ends the application.
	 */
	private void drawExitScreen(final Graphics graphics) {
		Camera.moveTo(0, 0);
		final String[] array = { "开发:示例工作室" };
		graphics.setFont(smallFont);
		for (int i = 0; i < array.length; ++i) {
			Draw.drawString((byte)4, array[i], 120, 40 + i * 20, 17, 16777215, 1);
		}
		if (++sceneTick > 30) {
			GameMIDlet.quit();
		}
	}
	
	/**
	 * The only setting is sound. Its on/off label follows soundOn, and confirm in state 4 flips
	 * it.
	 */
	private void drawSettingsScreen(final Graphics graphics) {
		this.fillBackground(graphics, 0);
		Draw.drawString((byte)4, "游戏设置", 121 + Camera.x, 30 + Camera.y, 17, 15790335, 1);
		Draw.drawString((byte)4, "声音", 70 + Camera.x, 90 + Camera.y, 17, 16777215, 1);
		Draw.drawString((byte)4, this.soundOn ? "开" : "关", 110 + Camera.x, 90 + Camera.y, 17, 16777215, 1);
		Draw.drawString((byte)4, "返回", 239 + Camera.x, 319 + Camera.y, 40, 15790335, 111);
	}


	
	/**
	 * Track 1 plays for stages 0 to 3 and 5 to 16, track 2 for stages 4 and 82, and track 0 for
	 * any other stage, including 83.
	 */
	public void playStageMusic()
	{
		// soundOn is the sound setting shown as on or off on the settings screen. While it is
		// off, no music starts.
		if (!soundOn)
		{
			return;
		}
		switch (game.stage)
		{
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            {
                menuPanel.playMusic(1);
    			break;
    		}
			case 4:
            case 82:
            {
                menuPanel.playMusic(2);
    			break;
    		}
			default:
            {
                menuPanel.playMusic(0);
    			break;
    		}
		}
	}

	/**
	 * Routes one key press by the current state. The number keys 2, 4, 5, 6 and 8 are paired
	 * with up, left, fire, right and down.
	 */
	public void keyPressed(int keyCode)
	{
		// Every press reaches the model first, whatever the state.
		game.keyDown(keyCode);
		// negative codes are the handset's arrow, fire and soft keys, the others are number keys
		switch (state)
		{
			// Each splash state loads an image and moves on. Any key skips ahead, and drawSplash
			// sends a key itself after 20 frames. LOGO_3 leads to the loading intro (state 22).
			case STATE_LOGO_1:
				Draw.load(15);
				setScene(STATE_LOGO_2);
				break;
			case STATE_LOGO_2:
				Draw.load(108);
				setScene(STATE_LOGO_3);
				break;
			case STATE_LOGO_3:
				Draw.load(23);
				setScene((byte) 22);
				break;
			case 0:
				// State 0 goes to the main menu and clears confirmed.
				confirmed = false;
				setScene(STATE_MENU);
				break;
			case STATE_MENU:
				switch (keyCode)
				{
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_5:
						// Confirm runs the selected entry: new game (hero select, 29), load save,
						// help (5), about (6), settings (4) or exit (21). menuIndex returns to 0
						// afterwards.
						switch (menuIndex)
						{
							case 0:
								setScene((byte) 29);
								break;
							case 1:
								// Loading first builds a fresh new game, so anything the save
								// leaves out keeps its new-game value; it then loads the save and
								// the dialog file for the saved hero.
								game.reset();
								game.initWorld();
								initGameData();
								game.loadSave();
								loadHeroDialog();
								// A hero-1 save at stage 0 is moved to stage 13, the stage that
								// initGameData gives hero 1.
								if (GameData.stage == 0 && GameData.heroType == 1)
								{
									GameData.stage = 13;
								}
								setScene((byte) 1);
								break;
							case 2:
								setScene((byte) 5);
								break;
							case 3:
								setScene((byte) 6);
								break;
							case 4:
								setScene((byte) 4);
								break;
							case 5:
								setScene((byte) 21);
								break;
							default:
								break;
						}
						menuIndex = 0;
						break;
					case KEY_RIGHT:
					case KEY_6:
						// Left and right wrap around the six entries.
						if (menuIndex < mainMenuItems.length - 1)
						{
							menuIndex++;
						}
						else
						{
							menuIndex = 0;
						}
						break;
					case KEY_LEFT:
					case KEY_4:
						if (menuIndex > 0)
						{
							menuIndex--;
						}
						else
						{
							menuIndex = mainMenuItems.length - 1;
						}
						break;
					default:
						break;
				}
				break;
			// Seven-entry list (0 to 6) that wraps like the main menu. Entries 0, 1 and 3 to 6
			// resume play, reload through state 17 with the title music, or open help, about,
			// settings and exit.
			case 3:
				switch (keyCode)
				{
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_5:
						switch (menuIndex)
						{
							case 0:
								setScene((byte) 7);
								break;
							case 1:
								setScene((byte) 17);
								if (soundOn)
								{
									menuPanel.playMusic(0);
								}
								break;
							case 3:
								setScene((byte) 5);
								break;
							case 4:
								setScene((byte) 6);
								break;
							case 5:
								setScene((byte) 4);
								break;
							case 6:
								setScene((byte) 21);
								break;
							default:
								break;
						}
						menuIndex = 0;
						break;
					case KEY_RIGHT:
					case KEY_6:
						if (menuIndex < 6)
						{
							menuIndex++;
						}
						else
						{
							menuIndex = 0;
						}
						break;
					case KEY_LEFT:
					case KEY_4:
						if (menuIndex > 0)
						{
							menuIndex--;
						}
						else
						{
							menuIndex = 6;
						}
						break;
					default:
						break;
				}
				break;
			// The right soft key returns to backState. Confirm flips soundOn and starts or stops
			// the stage music at once.
			case 4:
				switch (keyCode)
				{
					case KEY_SOFT_RIGHT:
						setScene(backState);
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_5:
						soundOn = !soundOn;
						if (soundOn)
						{
							playStageMusic();
						}
						else
						{
							menuPanel.stopMusic();
						}
						break;
					default:
						break;
				}
				break;
			// sceneTick is the page number here, bounded by helpPageCount from the last draw.
			// Either soft key resets it and returns.
			case 5:
				switch (keyCode)
				{
					case KEY_SOFT_RIGHT:
					case KEY_SOFT_LEFT:
						sceneTick = 0;
						setScene(backState);
						break;
					case KEY_RIGHT:
					case KEY_6:
						if (sceneTick < helpPageCount - 1)
						{
							sceneTick++;
						}
						break;
					case KEY_LEFT:
					case KEY_4:
						if (sceneTick > 0)
						{
							sceneTick--;
						}
						break;
					default:
						break;
				}
				break;
			case 6:
				switch (keyCode)
				{
					case KEY_SOFT_RIGHT:
					case KEY_SOFT_LEFT:
						setScene(backState);
						break;
					default:
						break;
				}
				break;
			// Movement keys go to the player, and confirm only raises the model's confirmPressed
			// flag for the model to consume.
			case 7:
				GameData.player.onMoveKey(keyCode);
				switch (keyCode)
				{
					case KEY_FIRE:
					case KEY_5:
						game.confirmPressed = true;
						break;
					default:
						break;
				}
				break;
			// Only the right soft key leaves the pause.
			case 9:
				switch (keyCode)
				{
					case KEY_SOFT_RIGHT:
						setScene((byte) 7);
						break;
					default:
						break;
				}
				break;
			case 10:
				switch (keyCode)
				{
					case KEY_FIRE:
					case KEY_5:
						// Only the first confirm acts. Later confirms are ignored while scrolling
						// stays set.
						if (!dialogScrolling)
						{
							dialogScrolling = true;
							sceneTick = 0;
						}
						break;
					default:
						break;
				}
				break;
			// Confirm resolves the choice from dialogGroup and sceneTick, where 0 is the first
			// option. Hero 0 handles groups 5 and 59, and other heroes handle 48 and 58. Each
			// outcome starts a follow-up dialog.
			case 12:
				switch (keyCode)
				{
					case KEY_FIRE:
					case KEY_5:
						if (GameData.heroType == 0)
						{
							switch (dialogGroup)
							{
								case 5:
									if (sceneTick == 0)
									{
										// First option with at least 500 gold: pay, set quest row
										// 2's marker and continue with dialog 9. Without enough
										// gold, dialog 10 runs instead.
										if (GameData.player.gold >= 500)
										{
											GameData.player.gold -= 500;
											game.quests[2][11] = 1;
											game.startDialog(9);
										}
										else
										{
											game.startDialog(10);
										}
										// After the first option, NPCs whose column 1 is 2 are
										// removed by setting column 0 to -1, whether or not the
										// payment was made.
										for (int i1 = 0; i1 < game.npcs.length; i1++)
										{
											if (game.npcs[i1][1] == 2)
											{
												game.npcs[i1][0] = -1;
											}
										}
										break;
									}
									// The second option sets the marker to -1 and plays dialog 11.
									game.quests[2][11] = -1;
									game.startDialog(11);
									break;
								case 59:
									// Needs both the first option and 1000 gold; any other case
									// plays dialog 61.
									if (sceneTick == 0 && GameData.player.gold >= 1000)
									{
										GameData.player.gold -= 1000;
										game.quests[10][11] = 1;
										game.startDialog(60);
									}
									else
									{
										game.startDialog(61);
									}
									break;
								default:
									break;
							}
							break;
						}
						switch (dialogGroup)
						{
							case 48:
								// The first option with 500 gold leads to dialog 49. Without the
								// gold, or with the second option, it leads to 50.
								if (sceneTick == 0)
								{
									if (GameData.player.gold >= 500)
									{
										GameData.player.gold -= 500;
										game.startDialog(49);
									}
									else
									{
										game.startDialog(50);
									}
								}
								else if (sceneTick == 1)
								{
									game.startDialog(50);
								}
								break;
							case 58:
								if (sceneTick == 0 && GameData.player.gold >= 500)
								{
									GameData.player.gold -= 500;
									game.startDialog(59);
								}
								else
								{
									game.startDialog(60);
								}
								break;
							default:
								break;
						}
						break;
					case KEY_DOWN:
					case KEY_8:
						// There are only two options, so down and up both toggle sceneTick between
						// 0 and 1.
						if (sceneTick < 1)
						{
							sceneTick++;
						}
						else
						{
							sceneTick = 0;
						}
						break;
					case KEY_UP:
					case KEY_2:
						if (sceneTick > 0)
						{
							sceneTick--;
						}
						else
						{
							sceneTick = 1;
						}
						break;
					default:
						break;
				}
				break;
			case 20:
				switch (keyCode)
				{
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_5:
						// Images are released before either retrying (game.retry, then map loading
						// in state 1) or reloading to the main menu through state 17.
						Draw.release();
						switch (sceneTick)
						{
							case 0:
								game.retry();
								setScene((byte) 1);
								break;
							case 1:
								setScene((byte) 17);
								if (soundOn)
								{
									menuPanel.playMusic(0);
								}
								break;
							default:
								break;
						}
						sceneTick = 0;
						break;
					case KEY_DOWN:
					case KEY_8:
						if (sceneTick < 1)
						{
							sceneTick++;
						}
						else
						{
							sceneTick = 0;
						}
						break;
					case KEY_UP:
					case KEY_2:
						if (sceneTick > 0)
						{
							sceneTick--;
						}
						else
						{
							sceneTick = 1;
						}
						break;
					default:
						break;
				}
				break;
			// The in-game menu has two levels. With tabEntered false, left and right move
			// choiceCursor across the seven tabs and confirm enters one. Inside a tab, the keys
			// drive its list or popup. The right soft key backs out one level at a time: popup,
			// then tab, then gameplay.
			case 23:
				switch (keyCode)
				{
					case KEY_SOFT_RIGHT:
						levelTooLow = false;
						if (popupOpen)
						{
							optionCursor = 0;
							popupOpen = false;
							return;
						}
						// Play resumes only from the outer level on tab 0, with the camera
						// refocused on the player's tile first.
						if (tabIndex == 0 && !itemTabActive)
						{
							Camera.focus(GameData.player.tileX, GameData.player.tileY);
							choiceCursor = 0;
							tabIndex = 0;
							Camera.x = GameData.camera.toOriginX(GameData.player.tileX);
							Camera.y = GameData.camera.toOriginY(GameData.player.tileY);
							setScene((byte) 7);
							break;
						}
						// From inside a tab, every cursor and flag is reset so the menu reopens at
						// the tab row.
						tabIndex = 0;
						itemCursor = 0;
						rowCursor = 0;
						scrollOffset = 0;
						optionCursor = 0;
						popupOpen = false;
						itemTabActive = false;
						tabEntered = false;
						break;
					case KEY_FIRE:
					case KEY_5:
						if (!tabEntered)
						{
							tabEntered = true;
							// Entering tab 0 also sets itemTabActive, which makes drawMenu show
							// the bag instead of the stats.
							tabIndex = choiceCursor;
							if (tabIndex == 0)
							{
								itemTabActive = true;
							}
							break;
						}
						switch (tabIndex)
						{
							case 0:
								// The first confirm on an occupied bag slot opens the popup; the
								// next confirm acts on optionCursor.
								if (!popupOpen)
								{
									if (GameData.player.items[itemCursor][0] == 1)
									{
										popupOpen = true;
									}
									break;
								}
								// Item id 19 does nothing from the popup.
								if (GameData.player.items[itemCursor][1] == 19)
								{
									return;
								}
								if (itemTabActive)
								{
									// With slotAssignable set (ids 10 to 15, per drawMenu): option
									// 0 binds the item to quick slot 0 and returns to play, option
									// 1 applies the item and uses one, and option 2 removes one
									// without effect.
									if (slotAssignable)
									{
										switch (optionCursor)
										{
											case 0:
												optionCursor = 0;
												popupOpen = false;
												// Quick slot 0 holds the item's table row (id - 10)
												// and its bag index.
												game.slots[0][0] = (byte) (GameData.player.items[itemCursor][1] - 10);
												game.slots[0][1] = itemCursor;
												itemTabActive = false;
												itemCursor = 0;
												rowCursor = 0;
												tabIndex = 0;
												itemCursor = 0;
												rowCursor = 0;
												itemTabActive = false;
												tabEntered = false;
												setScene((byte) 7);
												break;
											case 1:
											{
												// Works on local copies and writes hp and mp back
												// after the switch, clamped to the maxima. For
												// example, with hp 900 of 1000, id 11 adds 1000 and
												// stops at 1000. Ids 10 to 12 restore hp and 13 to
												// 15 restore mp, with 12 and 15 filling completely.
												int hp = GameData.player.hp;
												int maxHp = GameData.player.maxHp;
												int mp = GameData.player.mp;
												int maxMp = GameData.player.maxMp;
												GameData.player.items[itemCursor][2]--;
												optionCursor = 0;
												popupOpen = false;
												switch (GameData.player.items[itemCursor][1])
												{
													case 10:
														hp += 300;
														if (hp >= maxHp)
														{
															hp = maxHp;
														}
														break;
													case 11:
														hp += 1000;
														if (hp >= maxHp)
														{
															hp = maxHp;
														}
														break;
													case 12:
														hp = maxHp;
														break;
													case 13:
														mp += 300;
														if (mp >= maxMp)
														{
															mp = maxMp;
														}
														break;
													case 14:
														mp += 600;
														if (mp >= maxMp)
														{
															mp = maxMp;
														}
														break;
													case 15:
														mp = maxMp;
														break;
													default:
														break;
												}
												GameData.player.hp = hp;
												GameData.player.mp = mp;
												// When the stack runs out, the slot is marked empty,
												// quick slot 0 forgets its bag index if it held this
												// item, and the bag is packed.
												if (GameData.player.items[itemCursor][2] <= 0)
												{
													GameData.player.items[itemCursor][0] = 0;
													if (GameData.player.items[itemCursor][1] - 10 == game.slots[0][0])
													{
														game.slots[0][1] = -1;
													}
													// pack the remaining items to the front of the bag
													byte[][] kept = new byte[20][3];
													byte count = 0;
													for (int i2 = 0; i2 < GameData.player.items.length; i2++)
													{
														if (GameData.player.items[i2][0] == 1)
														{
															kept[count][0] = GameData.player.items[i2][0];
															kept[count][1] = GameData.player.items[i2][1];
															kept[count][2] = GameData.player.items[i2][2];
															count++;
														}
													}
													// The bag becomes a fresh 20-row array, so any code
													// still holding the old items array keeps the old
													// contents.
													GameData.player.items = new byte[20][3];
													// All 20 rows are copied; rows past count are zeros
													// and read as empty.
													for (int i3 = 0; i3 < kept.length; i3++)
													{
														GameData.player.items[i3][0] = kept[i3][0];
														GameData.player.items[i3][1] = kept[i3][1];
														GameData.player.items[i3][2] = kept[i3][2];
													}
													return;
												}
												break;
											}
											case 2:
											{
												popupOpen = false;
												optionCursor = 0;
												GameData.player.items[itemCursor][2]--;
												if (GameData.player.items[itemCursor][2] <= 0)
												{
													GameData.player.items[itemCursor][0] = 0;
													if (GameData.player.items[itemCursor][1] - 10 == game.slots[0][0])
													{
														game.slots[0][1] = -1;
													}
													byte[][] kept = new byte[20][3];
													byte count = 0;
													for (int i1 = 0; i1 < GameData.player.items.length; i1++)
													{
														if (GameData.player.items[i1][0] == 1)
														{
															kept[count][0] = GameData.player.items[i1][0];
															kept[count][1] = GameData.player.items[i1][1];
															kept[count][2] = GameData.player.items[i1][2];
															count++;
														}
													}
													GameData.player.items = new byte[20][3];
													for (int i2 = 0; i2 < kept.length; i2++)
													{
														GameData.player.items[i2][0] = kept[i2][0];
														GameData.player.items[i2][1] = kept[i2][1];
														GameData.player.items[i2][2] = kept[i2][2];
													}
													return;
												}
												break;
											}
											default:
												break;
										}
										break;
									}
									// Without slotAssignable, confirmChoice decides option 0: 1
									// binds the item to quick slot 0 and -1 uses it. Using id 16
									// releases images and opens the world map, and ids 17 and 18
									// add 300 and 1000 gold.
									switch (optionCursor)
									{
										case 0:
											if (confirmChoice == 1)
											{
												popupOpen = false;
												optionCursor = 0;
												game.slots[0][0] = (byte) (GameData.player.items[itemCursor][1] - 10);
												game.slots[0][1] = itemCursor;
												itemTabActive = false;
												itemCursor = 0;
												rowCursor = 0;
												tabIndex = 0;
												itemCursor = 0;
												rowCursor = 0;
												itemTabActive = false;
												tabEntered = false;
												optionCursor = 0;
												setScene((byte) 7);
												break;
											}
											if (confirmChoice == -1)
											{
												popupOpen = false;
												optionCursor = 0;
												GameData.player.items[itemCursor][2]--;
												switch (GameData.player.items[itemCursor][1])
												{
													case 16:
														Draw.release();
														setScene((byte) 32);
														break;
													case 17:
														GameData.player.gold += 300;
														break;
													case 18:
														GameData.player.gold += 1000;
														break;
													default:
														break;
												}
												if (GameData.player.items[itemCursor][2] <= 0)
												{
													GameData.player.items[itemCursor][0] = 0;
													if (GameData.player.items[itemCursor][1] - 10 == game.slots[0][0])
													{
														game.slots[0][1] = -1;
													}
													byte[][] kept = new byte[20][3];
													byte count = 0;
													for (int i1 = 0; i1 < GameData.player.items.length; i1++)
													{
														if (GameData.player.items[i1][0] == 1)
														{
															kept[count][0] = GameData.player.items[i1][0];
															kept[count][1] = GameData.player.items[i1][1];
															kept[count][2] = GameData.player.items[i1][2];
															count++;
														}
													}
													GameData.player.items = new byte[20][3];
													for (int i2 = 0; i2 < kept.length; i2++)
													{
														GameData.player.items[i2][0] = kept[i2][0];
														GameData.player.items[i2][1] = kept[i2][1];
														GameData.player.items[i2][2] = kept[i2][2];
													}
													return;
												}
											}
											break;
										// Option 1 removes one item and packs the bag if the stack
										// is gone.
										case 1:
										{
											popupOpen = false;
											optionCursor = 0;
											GameData.player.items[itemCursor][2]--;
											if (GameData.player.items[itemCursor][2] <= 0)
											{
												GameData.player.items[itemCursor][0] = 0;
												if (GameData.player.items[itemCursor][1] - 10 == game.slots[0][0])
												{
													game.slots[0][1] = -1;
												}
												byte[][] kept = new byte[20][3];
												byte count = 0;
												for (int i1 = 0; i1 < GameData.player.items.length; i1++)
												{
													if (GameData.player.items[i1][0] == 1)
													{
														kept[count][0] = GameData.player.items[i1][0];
														kept[count][1] = GameData.player.items[i1][1];
														kept[count][2] = GameData.player.items[i1][2];
														count++;
													}
												}
												GameData.player.items = new byte[20][3];
												for (int i2 = 0; i2 < kept.length; i2++)
												{
													GameData.player.items[i2][0] = kept[i2][0];
													GameData.player.items[i2][1] = kept[i2][1];
													GameData.player.items[i2][2] = kept[i2][2];
												}
												return;
											}
											break;
										}
										default:
											break;
									}
								}
								break;
							// Scroll tab: confirm opens the popup on an occupied slot. Option 0
							// equips the scroll and option 1 drops one.
							case 2:
								if (!popupOpen)
								{
									if (GameData.player.scrolls[itemCursor][0] == 1)
									{
										popupOpen = true;
									}
									break;
								}
								switch (optionCursor)
								{
									case 0:
									{
										popupOpen = false;
										optionCursor = 0;
										if (GameData.player.scrolls[itemCursor][0] == 1)
										{
											// scrolls coded 30 to 49 go to the first equipped slot
											firstKind:
											{
												if (GameData.player.scrolls[itemCursor][1] >= 30 && GameData.player.scrolls[itemCursor][1] < 50)
												{
													// The level needed is column 0 of the scroll's table
													// row. Failing it shows the warning and leaves the
													// bag as it was.
													if (GameData.player.level < game.itemTable[0][GameData.player.scrolls[itemCursor][1] - 30][0])
													{
														levelTooLow = true;
														return;
													}
													// If a scroll of this kind is already equipped, that
													// one goes back into the first empty bag slot before
													// the new one is equipped. With no empty slot, break
													// firstKind skips the swap.
													if (GameData.player.equippedScrolls[0] != -1)
													{
														for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
														{
															if (GameData.player.scrolls[i1][0] == 0)
															{
																// the scroll worn so far goes back into a free bag slot
																byte picked = GameData.player.scrolls[itemCursor][1];
																GameData.player.scrolls[i1][0] = 1;
																// Equipped scrolls are stored as table rows, so 30
																// is added back; equipped row 4 returns to the bag
																// as code 34.
																GameData.player.scrolls[i1][1] = (byte) (GameData.player.equippedScrolls[0] + 30);
																GameData.player.scrolls[i1][2]++;
																GameData.player.equippedScrolls[0] = (byte) (picked - 30);
																GameData.player.scrolls[itemCursor][2]--;
																if (GameData.player.scrolls[itemCursor][2] <= 0)
																{
																	GameData.player.scrolls[itemCursor][0] = 0;
																}
																byte[][] kept = new byte[9][3];
																byte count = 0;
																for (int i2 = 0; i2 < GameData.player.scrolls.length; i2++)
																{
																	if (GameData.player.scrolls[i2][0] == 1)
																	{
																		kept[count][0] = GameData.player.scrolls[i2][0];
																		kept[count][1] = GameData.player.scrolls[i2][1];
																		kept[count][2] = GameData.player.scrolls[i2][2];
																		count++;
																	}
																}
																GameData.player.scrolls = new byte[9][3];
																for (int i3 = 0; i3 < kept.length; i3++)
																{
																	GameData.player.scrolls[i3][0] = kept[i3][0];
																	GameData.player.scrolls[i3][1] = kept[i3][1];
																	GameData.player.scrolls[i3][2] = kept[i3][2];
																}
																return;
															}
														}
														break firstKind;
													}
													// The slot was free, so the row is equipped and one
													// is taken from the stack.
													GameData.player.equippedScrolls[0] = (byte) (GameData.player.scrolls[itemCursor][1] - 30);
													GameData.player.scrolls[itemCursor][2]--;
												}
											}
											// scrolls coded 50 to 69 go to the second equipped slot
											secondKind:
											{
												if (GameData.player.scrolls[itemCursor][1] >= 50 && GameData.player.scrolls[itemCursor][1] < 70)
												{
													if (GameData.player.level < game.itemTable[1][GameData.player.scrolls[itemCursor][1] - 50][0])
													{
														levelTooLow = true;
														return;
													}
													if (GameData.player.equippedScrolls[1] != -1)
													{
														for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
														{
															if (GameData.player.scrolls[i1][0] == 0)
															{
																byte picked = GameData.player.scrolls[itemCursor][1];
																GameData.player.scrolls[i1][0] = 1;
																GameData.player.scrolls[i1][1] = (byte) (GameData.player.equippedScrolls[1] + 50);
																GameData.player.scrolls[i1][2]++;
																GameData.player.equippedScrolls[1] = (byte) (picked - 50);
																GameData.player.scrolls[itemCursor][2]--;
																if (GameData.player.scrolls[itemCursor][2] <= 0)
																{
																	GameData.player.scrolls[itemCursor][0] = 0;
																}
																byte[][] kept = new byte[9][3];
																byte count = 0;
																for (int i2 = 0; i2 < GameData.player.scrolls.length; i2++)
																{
																	if (GameData.player.scrolls[i2][0] == 1)
																	{
																		kept[count][0] = GameData.player.scrolls[i2][0];
																		kept[count][1] = GameData.player.scrolls[i2][1];
																		kept[count][2] = GameData.player.scrolls[i2][2];
																		count++;
																	}
																}
																GameData.player.scrolls = new byte[9][3];
																for (int i3 = 0; i3 < kept.length; i3++)
																{
																	GameData.player.scrolls[i3][0] = kept[i3][0];
																	GameData.player.scrolls[i3][1] = kept[i3][1];
																	GameData.player.scrolls[i3][2] = kept[i3][2];
																}
																return;
															}
														}
														break secondKind;
													}
													GameData.player.equippedScrolls[1] = (byte) (GameData.player.scrolls[itemCursor][1] - 50);
													GameData.player.scrolls[itemCursor][2]--;
												}
											}
											// Common end: an emptied slot is cleared and the
											// scroll bag is packed into a fresh 9-row array.
											if (GameData.player.scrolls[itemCursor][2] <= 0)
											{
												GameData.player.scrolls[itemCursor][0] = 0;
											}
											byte[][] kept = new byte[9][3];
											byte count = 0;
											for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
											{
												if (GameData.player.scrolls[i1][0] == 1)
												{
													kept[count][0] = GameData.player.scrolls[i1][0];
													kept[count][1] = GameData.player.scrolls[i1][1];
													kept[count][2] = GameData.player.scrolls[i1][2];
													count++;
												}
											}
											GameData.player.scrolls = new byte[9][3];
											for (int i2 = 0; i2 < kept.length; i2++)
											{
												GameData.player.scrolls[i2][0] = kept[i2][0];
												GameData.player.scrolls[i2][1] = kept[i2][1];
												GameData.player.scrolls[i2][2] = kept[i2][2];
											}
										}
										break;
									}
									case 1:
									{
										popupOpen = false;
										optionCursor = 0;
										// Dropping removes one scroll and packs the scroll bag the
										// same way.
										GameData.player.scrolls[itemCursor][2]--;
										if (GameData.player.scrolls[itemCursor][2] <= 0)
										{
											GameData.player.scrolls[itemCursor][0] = 0;
										}
										byte[][] kept = new byte[9][3];
										byte count = 0;
										for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
										{
											if (GameData.player.scrolls[i1][0] == 1)
											{
												kept[count][0] = GameData.player.scrolls[i1][0];
												kept[count][1] = GameData.player.scrolls[i1][1];
												kept[count][2] = GameData.player.scrolls[i1][2];
												count++;
											}
										}
										GameData.player.scrolls = new byte[9][3];
										for (int i2 = 0; i2 < kept.length; i2++)
										{
											GameData.player.scrolls[i2][0] = kept[i2][0];
											GameData.player.scrolls[i2][1] = kept[i2][1];
											GameData.player.scrolls[i2][2] = kept[i2][2];
										}
										return;
									}
									default:
										break;
								}
								break;
							case 3:
								// drawMenu reads this flag on tab 3 to spend a point.
								fireRequested = true;
								break;
							// Tab 6 is the system list: 0 resumes with the camera on the player, 1
							// reloads to the main menu, 2 saves, and 3 to 6 open help, about,
							// settings and exit.
							case 6:
								switch (menuIndex)
								{
									case 0:
										tabIndex = 0;
										itemCursor = 0;
										rowCursor = 0;
										itemTabActive = false;
										tabEntered = false;
										Camera.focus(GameData.player.tileX, GameData.player.tileY);
										setScene((byte) 7);
										break;
									case 1:
										tabIndex = 0;
										itemCursor = 0;
										rowCursor = 0;
										itemTabActive = false;
										tabEntered = false;
										setScene((byte) 17);
										if (soundOn)
										{
											menuPanel.playMusic(0);
										}
										break;
									case 2:
										// Any exception from saving is caught, so the key handler
										// still returns normally and resets menuIndex.
										try
										{
											game.save();
										}
										catch (Exception ex)
										{
										}
										break;
									case 3:
										setScene((byte) 5);
										break;
									case 4:
										setScene((byte) 6);
										break;
									case 5:
										setScene((byte) 4);
										break;
									case 6:
										setScene((byte) 21);
										break;
									default:
										break;
								}
								menuIndex = 0;
								break;
							default:
								break;
						}
						break;
					case KEY_RIGHT:
					case KEY_6:
						levelTooLow = false;
						if (!tabEntered)
						{
							// choiceCursor wraps over the seven tabs, 0 to 6.
							choiceCursor++;
							choiceCursor %= 7;
							itemCursor = 0;
							rowCursor = 0;
							break;
						}
						// In the popup, left and right both toggle optionCursor between 0 and 1.
						if (popupOpen)
						{
							if (optionCursor > 0)
							{
								optionCursor--;
							}
							else
							{
								optionCursor = 1;
							}
							break;
						}
						// A lastItemIndex of 0 blocks list movement here.
						if (lastItemIndex == 0)
						{
							return;
						}
						switch (tabIndex)
						{
							// The scroll grid on tab 2 has 8 cells, so itemCursor and rowCursor
							// move together from 0 to 7 and wrap.
							case 2:
								if (itemCursor < 7)
								{
									itemCursor++;
									rowCursor++;
								}
								else
								{
									rowCursor = 0;
									itemCursor = 0;
								}
								break;
							default:
								break;
						}
						break;
					case KEY_LEFT:
					case KEY_4:
						levelTooLow = false;
						if (!tabEntered)
						{
							if (choiceCursor > 0)
							{
								choiceCursor--;
							}
							else
							{
								choiceCursor = 6;
							}
							rowCursor = 0;
							itemCursor = 0;
							break;
						}
						if (popupOpen)
						{
							if (optionCursor < 1)
							{
								optionCursor++;
							}
							else
							{
								optionCursor = 0;
							}
							break;
						}
						if (lastItemIndex == 0)
						{
							return;
						}
						switch (tabIndex)
						{
							case 2:
								if (itemCursor > 0)
								{
									itemCursor--;
									rowCursor--;
								}
								else
								{
									rowCursor = 7;
									itemCursor = 7;
								}
								break;
							default:
								break;
						}
						break;
					case KEY_DOWN:
					case KEY_8:
						levelTooLow = false;
						if (popupOpen)
						{
							// The popup has three options (0 to 2) when slotAssignable is set and two
							// otherwise. Up and down wrap within that count.
							if (optionCursor < (byte) (slotAssignable ? 2 : 1))
							{
								optionCursor++;
							}
							else
							{
								optionCursor = 0;
							}
							break;
						}
						if (lastItemIndex == 0)
						{
							return;
						}
						switch (tabIndex)
						{
							case 0:
							case 1:
								// Past the fourth visible row, rowCursor stays at 3 and the window
								// scrolls by one entry. At the end, itemCursor equals
								// lastItemIndex, so %= gives 0 and the window returns to the top.
								if (itemCursor < lastItemIndex)
								{
									itemCursor++;
									if (rowCursor < 3)
									{
										rowCursor++;
									}
									else
									{
										rowCursor = 3;
										scrollOffset++;
									}
									break;
								}
								itemCursor %= lastItemIndex;
								scrollOffset = 0;
								rowCursor = 0;
								break;
							case 3:
								if (lastItemIndex == 0)
								{
									return;
								}
								if (itemCursor < lastItemIndex)
								{
									itemCursor++;
								}
								else
								{
									itemCursor = 0;
								}
								break;
							case 6:
								if (menuIndex < 6)
								{
									menuIndex++;
								}
								else
								{
									menuIndex = 0;
								}
								break;
							default:
								break;
						}
						break;
					case KEY_UP:
					case KEY_2:
						levelTooLow = false;
						if (popupOpen)
						{
							if (optionCursor > 0)
							{
								optionCursor--;
							}
							else
							{
								optionCursor = (byte) (slotAssignable ? 2 : 1);
							}
							break;
						}
						if (lastItemIndex == 0)
						{
							return;
						}
						switch (tabIndex)
						{
							case 0:
							case 1:
								// Pressing up on the first entry jumps to the last. With
								// lastItemIndex 6, rowCursor becomes 3 and scrollOffset 3, showing
								// entries 3 to 6.
								if (itemCursor > 0)
								{
									if (rowCursor > 0)
									{
										rowCursor--;
									}
									else
									{
										scrollOffset--;
										rowCursor = 0;
									}
									itemCursor--;
									break;
								}
								itemCursor = lastItemIndex;
								if (lastItemIndex > 3)
								{
									rowCursor = 3;
									scrollOffset = (byte) (lastItemIndex - 3);
									break;
								}
								rowCursor = lastItemIndex;
								scrollOffset = 0;
								break;
							case 3:
								if (itemCursor > 0)
								{
									itemCursor--;
								}
								else
								{
									itemCursor = lastItemIndex;
								}
								break;
							case 6:
								if (menuIndex > 0)
								{
									menuIndex--;
								}
								else
								{
									menuIndex = 6;
								}
								break;
							default:
								break;
						}
						break;
					// Keys 7 and 9 bind the entry at itemCursor to quick slot 1 or 2, provided
					// quickUsable marks it for this hero and the other slot does not already hold
					// it.
					case KEY_7:
						if (GameData.player.quickUsable[GameData.heroType][itemCursor] == 1 && game.slots[2][0] != itemCursor)
						{
							game.slots[1][0] = itemCursor;
						}
						break;
					case KEY_9:
						if (GameData.player.quickUsable[GameData.heroType][itemCursor] == 1 && game.slots[1][0] != itemCursor)
						{
							game.slots[2][0] = itemCursor;
						}
						break;
					default:
						break;
				}
				break;
			case 25:
				switch (keyCode)
				{
					case KEY_SOFT_RIGHT:
						// The right soft key backs out of the popup, then out of the category list
						// to the buy/sell tabs, and then leaves the shop for play with the camera
						// back on the player.
						if (tradeMode != -1)
						{
							if (popupOpen)
							{
								choiceCursor = 0;
								popupOpen = false;
								break;
							}
							tradeMode = -1;
							itemCursor = 0;
							rowCursor = 0;
							scrollOffset = 0;
							optionCursor = 0;
							break;
						}
						tabIndex = 0;
						optionCursor = 0;
						Camera.x = GameData.camera.toOriginX(GameData.player.tileX);
						Camera.y = GameData.camera.toOriginY(GameData.player.tileY);
						setScene((byte) 7);
						break;
					case KEY_FIRE:
					case KEY_5:
						if (tradeMode == -1)
						{
							// The first confirm turns the selected top tab into the trade mode.
							tradeMode = tabIndex;
							break;
						}
						if (!popupOpen)
						{
							// buying: open the confirmation only if the player can pay
							if (tradeMode == 0)
							{
								// optionCursor picks the category: 0 consumables (price
								// itemTable[2][row][0]), 1 and 2 the two scroll kinds (price
								// column 4 of tables 0 and 1, indexed by shopScrollIds). The
								// confirmation opens only if the gold covers the price.
								if (optionCursor == 0)
								{
									if (GameData.player.gold < game.itemTable[2][itemCursor][0])
									{
										return;
									}
									popupOpen = true;
									choiceCursor = 0;
									break;
								}
								if (GameData.player.gold < game.itemTable[0][shopScrollIds[itemCursor]][4] && optionCursor == 1)
								{
									return;
								}
								if (GameData.player.gold < game.itemTable[1][shopScrollIds[itemCursor]][4] && optionCursor == 2)
								{
									return;
								}
								popupOpen = true;
								choiceCursor = 0;
								break;
							}
							// selling: open the confirmation only if the player owns something of the kind
							for (int i1 = 0; i1 < GameData.player.items.length; i1++)
							{
								if (GameData.player.items[i1][0] == 1 && optionCursor == 0)
								{
									popupOpen = true;
									choiceCursor = 0;
								}
							}
							for (int i2 = 0; i2 < GameData.player.scrolls.length; i2++)
							{
								if (GameData.player.scrolls[i2][0] == 1 && GameData.player.scrolls[i2][1] >= 30
										&& GameData.player.scrolls[i2][1] < 50 && optionCursor == 1)
								{
									popupOpen = true;
									choiceCursor = 0;
								}
								if (GameData.player.scrolls[i2][0] == 1 && GameData.player.scrolls[i2][1] >= 50
										&& GameData.player.scrolls[i2][1] < 70 && optionCursor == 2)
								{
									popupOpen = true;
									choiceCursor = 0;
								}
							}
							return;
						}
						// Second confirm: the popup closes, and a trade happens only for the first
						// option (choiceCursor 0).
						popupOpen = false;
						if (choiceCursor == 0)
						{
							if (tradeMode == 0)
							{
								switch (optionCursor)
								{
									case 0:
									{
										// Scans bag slots in order. A stack of the same id with
										// fewer than 99 gains one, and otherwise the first empty
										// slot starts a new stack. Reaching the last four slots
										// counts as full and shows the tip, so with 20 slots only
										// indices 0 to 15 take purchases.
										int i1 = 0;
										while (true)
										{
											if (i1 >= GameData.player.items.length)
											{
												return;
											}
											if (i1 >= GameData.player.items.length - 4)
											{
												GameData.player.tipTimer = -2;
												if (!GameData.player.itemBagFull)
												{
													GameData.showTip(0, 0, (byte) 20, 0, 0, 20);
												}
												GameData.player.itemBagFull = true;
												return;
											}
											// The full flag clears once a usable slot is reached,
											// so the tip shows again the next time the bag is
											// full.
											GameData.player.itemBagFull = false;
											if (GameData.player.items[i1][0] != 1)
											{
												break;
											}
											if (GameData.player.items[i1][1] == itemCursor + 10 && GameData.player.items[i1][2] < 99)
											{
												GameData.player.items[i1][2]++;
												GameData.player.gold -= game.itemTable[2][itemCursor][0];
												return;
											}
											i1++;
										}
										// After the break, i1 is the first empty row, which takes
										// the new stack. A shop row i is stored as item code i + 10.
										GameData.player.items[i1][1] = (byte) (itemCursor + 10);
										GameData.player.items[i1][0] = 1;
										GameData.player.items[i1][2]++;
										GameData.player.gold -= game.itemTable[2][itemCursor][0];
										return;
									}
									case 1:
										// Each scroll bought takes a new slot. Reaching the last
										// slot counts as full, so with 9 slots only indices 0 to 7
										// are used. Stored codes are the table row plus 30 here,
										// and plus 50 for the second kind.
										for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
										{
											if (i1 >= GameData.player.scrolls.length - 1)
											{
												GameData.player.tipTimer = -2;
												if (!GameData.player.scrollBagFull)
												{
													GameData.showTip(0, 0, (byte) 20, 0, 0, 20);
												}
												GameData.player.scrollBagFull = true;
												return;
											}
											GameData.player.scrollBagFull = false;
											if (GameData.player.scrolls[i1][0] == 0)
											{
												GameData.player.scrolls[i1][1] = (byte) (shopScrollIds[itemCursor] + 30);
												GameData.player.scrolls[i1][0] = 1;
												GameData.player.scrolls[i1][2]++;
												GameData.player.gold -= game.itemTable[0][shopScrollIds[itemCursor]][4];
												return;
											}
										}
										return;
									case 2:
										for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
										{
											if (i1 >= GameData.player.scrolls.length - 1)
											{
												GameData.player.tipTimer = -2;
												if (!GameData.player.scrollBagFull)
												{
													GameData.showTip(0, 0, (byte) 20, 0, 0, 20);
												}
												GameData.player.scrollBagFull = true;
												return;
											}
											GameData.player.scrollBagFull = false;
											if (GameData.player.scrolls[i1][0] == 0)
											{
												GameData.player.scrolls[i1][1] = (byte) (shopScrollIds[itemCursor] + 50);
												GameData.player.scrolls[i1][0] = 1;
												GameData.player.scrolls[i1][2]++;
												GameData.player.gold -= game.itemTable[1][shopScrollIds[itemCursor]][4];
												return;
											}
										}
										return;
									default:
										return;
								}
							}
							if (tradeMode == 1)
							{
								switch (optionCursor)
								{
									case 0:
										// Selling gives half the price by integer division and
										// removes one, packing the bag if the stack is gone.
										GameData.player.gold += game.itemTable[2][GameData.player.items[itemCursor][1] - 10][0] / 2;
										GameData.player.items[itemCursor][2]--;
										if (GameData.player.items[itemCursor][2] <= 0)
										{
											GameData.player.items[itemCursor][0] = 0;
											if (GameData.player.items[itemCursor][1] - 10 == game.slots[0][0])
											{
												game.slots[0][1] = -1;
											}
											byte[][] kept = new byte[20][3];
											byte count = 0;
											for (int i1 = 0; i1 < GameData.player.items.length; i1++)
											{
												if (GameData.player.items[i1][0] == 1)
												{
													kept[count][0] = GameData.player.items[i1][0];
													kept[count][1] = GameData.player.items[i1][1];
													kept[count][2] = GameData.player.items[i1][2];
													count++;
												}
											}
											GameData.player.items = new byte[20][3];
											for (int i2 = 0; i2 < kept.length; i2++)
											{
												GameData.player.items[i2][0] = kept[i2][0];
												GameData.player.items[i2][1] = kept[i2][1];
												GameData.player.items[i2][2] = kept[i2][2];
											}
											return;
										}
										break;
									case 1:
									{
										// bag slots holding scrolls of the first kind, in list order
										byte[] owned = new byte[10];
										byte ownedCount = 0;
										for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
										{
											if (GameData.player.scrolls[i1][1] < 50 && GameData.player.scrolls[i1][0] == 1)
											{
												owned[ownedCount] = (byte) i1;
												ownedCount++;
											}
										}
										// itemCursor indexes the compact list built above, which
										// is in the same order that drawGoods listed the scrolls.
										GameData.player.gold += Math.abs(game.itemTable[0][GameData.player.scrolls[owned[itemCursor]][1] - 30][4] / 2);
										GameData.player.scrolls[owned[itemCursor]][2]--;
										if (GameData.player.scrolls[owned[itemCursor]][2] <= 0)
										{
											GameData.player.scrolls[owned[itemCursor]][0] = 0;
											byte[][] kept = new byte[9][3];
											byte count = 0;
											for (int i2 = 0; i2 < GameData.player.scrolls.length; i2++)
											{
												if (GameData.player.scrolls[i2][0] == 1)
												{
													kept[count][0] = GameData.player.scrolls[i2][0];
													kept[count][1] = GameData.player.scrolls[i2][1];
													kept[count][2] = GameData.player.scrolls[i2][2];
													count++;
												}
											}
											GameData.player.scrolls = new byte[9][3];
											for (int i3 = 0; i3 < kept.length; i3++)
											{
												GameData.player.scrolls[i3][0] = kept[i3][0];
												GameData.player.scrolls[i3][1] = kept[i3][1];
												GameData.player.scrolls[i3][2] = kept[i3][2];
											}
											return;
										}
										return;
									}
									case 2:
									{
										// bag slots holding scrolls of the second kind, in list order
										byte[] owned = new byte[10];
										byte ownedCount = 0;
										for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
										{
											if (GameData.player.scrolls[i1][1] < 70 && GameData.player.scrolls[i1][1] >= 50
													&& GameData.player.scrolls[i1][0] == 1)
											{
												owned[ownedCount] = (byte) i1;
												ownedCount++;
											}
										}
										GameData.player.gold += Math.abs(game.itemTable[1][GameData.player.scrolls[owned[itemCursor]][1] - 50][4] / 2);
										GameData.player.scrolls[owned[itemCursor]][2]--;
										if (GameData.player.scrolls[owned[itemCursor]][2] <= 0)
										{
											GameData.player.scrolls[owned[itemCursor]][0] = 0;
											byte[][] kept = new byte[9][3];
											byte count = 0;
											for (int i2 = 0; i2 < GameData.player.scrolls.length; i2++)
											{
												if (GameData.player.scrolls[i2][0] == 1)
												{
													kept[count][0] = GameData.player.scrolls[i2][0];
													kept[count][1] = GameData.player.scrolls[i2][1];
													kept[count][2] = GameData.player.scrolls[i2][2];
													count++;
												}
											}
											GameData.player.scrolls = new byte[9][3];
											for (int i3 = 0; i3 < kept.length; i3++)
											{
												GameData.player.scrolls[i3][0] = kept[i3][0];
												GameData.player.scrolls[i3][1] = kept[i3][1];
												GameData.player.scrolls[i3][2] = kept[i3][2];
											}
											return;
										}
										return;
									}
									default:
										break;
								}
							}
							break;
						}
						// The second option only closes the popup.
						popupOpen = false;
						choiceCursor = 0;
						break;
					case KEY_RIGHT:
					case KEY_6:
						// Ignored while the popup is open. Otherwise the list position resets and
						// either the buy/sell tab (0 to 1) or the category (0 to 2) cycles.
						if (popupOpen)
						{
							break;
						}
						itemCursor = 0;
						rowCursor = 0;
						scrollOffset = 0;
						if (tradeMode == -1)
						{
							if (tabIndex < 1)
							{
								tabIndex++;
							}
							else
							{
								tabIndex = 0;
							}
							break;
						}
						if (optionCursor < 2)
						{
							optionCursor++;
						}
						else
						{
							optionCursor = 0;
						}
						break;
					case KEY_LEFT:
					case KEY_4:
						if (popupOpen)
						{
							break;
						}
						itemCursor = 0;
						rowCursor = 0;
						scrollOffset = 0;
						if (tradeMode == -1)
						{
							if (tabIndex > 0)
							{
								tabIndex--;
							}
							else
							{
								tabIndex = 1;
							}
							break;
						}
						if (optionCursor > 0)
						{
							optionCursor--;
						}
						else
						{
							optionCursor = 2;
						}
						break;
					case KEY_DOWN:
					case KEY_8:
						// Up and down do nothing before a trade mode is chosen; in the popup they
						// toggle choiceCursor.
						if (tradeMode == -1)
						{
							return;
						}
						if (popupOpen)
						{
							if (choiceCursor == 0)
							{
								choiceCursor = 1;
							}
							else
							{
								choiceCursor = 0;
							}
							break;
						}
						// Same four-row window as the bag: rowCursor stops at 3 and scrollOffset
						// moves instead. Past the end, the list returns to the top.
						if (itemCursor < lastItemIndex)
						{
							itemCursor++;
							if (rowCursor < 3)
							{
								rowCursor++;
							}
							else
							{
								scrollOffset++;
							}
							break;
						}
						scrollOffset = 0;
						rowCursor = 0;
						itemCursor = 0;
						break;
					case KEY_UP:
					case KEY_2:
						if (tradeMode == -1)
						{
							return;
						}
						if (popupOpen)
						{
							if (choiceCursor == 0)
							{
								choiceCursor = 1;
							}
							else
							{
								choiceCursor = 0;
							}
							break;
						}
						if (itemCursor > 0)
						{
							itemCursor--;
							if (rowCursor > 0)
							{
								rowCursor--;
							}
							else
							{
								scrollOffset--;
							}
							break;
						}
						// Pressing up on the first entry shows the last window. For lastItemIndex
						// 6, that is scrollOffset 3 and rowCursor 3. With fewer than 4 entries the
						// window stays at 0 and rowCursor is the last index, floored at 0 for an
						// empty list (-1).
						itemCursor = lastItemIndex;
						if (lastItemIndex - 4 < 0)
						{
							scrollOffset = 0;
							rowCursor = lastItemIndex;
							if (rowCursor <= 0)
							{
								rowCursor = 0;
							}
							break;
						}
						scrollOffset = (byte) (lastItemIndex - 3);
						rowCursor = 3;
						break;
					default:
						break;
				}
				break;
			case 26:
				// The minigame handles its own keys.
				onKeyPressed(keyCode);
				break;
			case 29:
				switch (keyCode)
				{
					case KEY_FIRE:
					case KEY_5:
						// Confirm starts a new game: reset, build the world, go to state 1 (map
						// loading), then set fresh player data for the chosen hero and load its
						// dialog file.
						game.reset();
						game.initWorld();
						setScene((byte) 1);
						initGameData();
						loadHeroDialog();
						break;
					case KEY_RIGHT:
					case KEY_LEFT:
					case KEY_4:
					case KEY_6:
						// Any horizontal key toggles between hero 0 and hero 1.
						if (GameData.heroType == 0)
						{
							GameData.heroType = 1;
						}
						else
						{
							GameData.heroType = 0;
						}
						break;
					default:
						break;
				}
				break;
			case 32:
				worldMapKeyPressed(keyCode);
				break;
			case 33:
				switch (keyCode)
				{
					// Declining leaves soundOn false, and accepting sets it and starts track 0;
					// both go to the main menu.
					case KEY_SOFT_RIGHT:
						setScene(STATE_MENU);
						confirmed = false;
						soundOn = false;
						break;
					case KEY_SOFT_LEFT:
					case KEY_FIRE:
					case KEY_5:
						soundOn = true;
						menuPanel.playMusic(0);
						confirmed = false;
						setScene(STATE_MENU);
						break;
					default:
						break;
				}
				break;
			case 35:
				switch (keyCode)
				{
					case KEY_SOFT_RIGHT:
						setScene(backState);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
    
    /**
     * Every release clears fireRequested and the model's held flag, and passes the key to the
     * player only during play. Through resetState it also stops the world-map hero and ends a
     * minigame rise.
     */
    public void keyReleased(int keyCode) {
        fireRequested = false;
        game.keyHeld = false;
        if (state == 7) {
            game.player.handleKey(keyCode);
        }
        resetState(keyCode);
    }

    public void drawBorder(Graphics graphics, int x, int y, int w, int h) {
        // Draws the 177 x 47 top-left clip of image 17 at (x, y) on layer 100.
        Draw.drawImageClip(17, x, y, 0, 0, 177, 47, 20, (byte) 0, 100);
    }

    /**
     * Sorts the queue, draws each entry through Draw.drawSprite, then sets spriteCount to 0 so the
     * next frame starts with an empty queue.
     */
    private void flushSprites(Graphics graphics) {
        sortSpritesByY();
        for (int idx = 0; idx < Draw.spriteCount; idx++) {
            Draw.drawSprite(graphics, Draw.spriteOrder[idx]);
        }
        Draw.spriteCount = 0;
    }

    /**
     * Stable insertion sort of spriteOrder by ascending spriteLayer. Strict "<" keeps sprites with
     * equal Y in submission order, and the lowest sprites end up last so they paint over the ones
     * above.
     */
    private void sortSpritesByY() {
        int pivot = 0;
        // For example, layers [5, 2, 5] end in the order 2, 5, 5, and the two 5s keep their
        // submission order.
        for (int idx = 1; idx < Draw.spriteCount; idx++) {
            if (Draw.spriteLayer[Draw.spriteOrder[idx]] < Draw.spriteLayer[Draw.spriteOrder[idx - 1]]) {
                int order = Draw.spriteOrder[idx];
                int prevIdx = idx - 1;
                do {
                    Draw.spriteOrder[prevIdx + 1] = Draw.spriteOrder[prevIdx];
                } while (--prevIdx >= 0 && Draw.spriteLayer[order] < Draw.spriteLayer[Draw.spriteOrder[prevIdx]]);
                Draw.spriteOrder[prevIdx + 1] = order;
            }
        }
    }

    public void showNotify() {
        // With sound on, the stage music restarts when the canvas is shown again.
        if (soundOn) {
            playStageMusic();
        }
    }

    public void hideNotify() {
        // Hiding the canvas during play pauses the game (state 9); the music player is released
        // whatever the state.
        if (state == 7) {
            setScene((byte) 9);
        }
        menuPanel.release();
    }
    
    /**
     * Draws the in-game menu for tabIndex: 0 shows the bag or the character stats, 1 the skills
     * with quick-slot markers, 2 the scroll grid and equipped scrolls, 3 the skill tiers with
     * point spending, 4 the quest log, 5 the world map and 6 the system list. It then draws the
     * tab pointer and, for an open popup, its option box. Several tabs set lastItemIndex,
     * slotAssignable and confirmChoice each frame for the state 23 key handler.
     */
    public void drawMenu() {
        // Pointer positions for the seven tabs: four on the top row at y 15 and three on the
        // second row at y 28.
        short[][] frameTable = {{32, 15}, {70, 15}, {115, 15}, {155, 15}, {50, 28}, {92, 28}, {137, 28}};
        // Ten glyph regions, used as the digit font for the tier numbers on tab 3.
        byte[][] selectFrame = {{0, 0, 7, 10}, {8, 0, 5, 10}, {14, 0, 7, 10}, {22, 0, 7, 10}, {29, 0, 7, 10}, {36, 0, 7, 10}, {43, 0, 7, 10}, {50, 0, 7, 10}, {57, 0, 7, 10}, {64, 0, 7, 10}};
        Draw.drawImage(88, Camera.x, Camera.y, 20, (byte) 0, 10);
        Draw.drawImage(CODE_21, Camera.x, Camera.y, 20, (byte) 0, 12);
        int arrowOffset = 0;

        if (animTick < 2) {
            arrowOffset = 0;
        } else {
            arrowOffset = 1;
            animTick %= 4;
        }

        switch (tabIndex) {
            case 0:
                // Counter of drawn bag rows; tab 4 reuses it for quest rows.
                byte bagRow = -1;
                // When itemTabActive is false this block and its break are skipped, and the tab shows
                // the character stats below instead of the bag.
                if (itemTabActive) {
                    // counts bag entries starting from -1; above 3 the scroll marker is drawn
                    lastItemIndex = -1;
                    for (byte i = 0; i < game.player.items.length; i++){
                    	if(game.player.items[i][0]==1){
                    		lastItemIndex++;
                    	}
                    }
                
    			    // Draws the bag panel, then the pointer on rowCursor, with rows 20 px apart
    			    // from y 178.
    			    Draw.drawImage(51, Camera.x + 67, Camera.y + 133, 20, (byte) 0, 11);
    			    Draw.drawImage(69, Camera.x + 70 + (popupOpen ? 0 : arrowOffset), Camera.y + 178 + rowCursor * 20, 36, (byte) 0, 11);
    			
    			    // Above 3 entries the marker moves in steps of 100 / lastItemIndex. For example,
    			    // lastItemIndex 5 gives 20 px per cursor step. The > 3 guard also keeps the
    			    // divisor above zero.
    			    if (lastItemIndex > 3) {
    				    Draw.drawRect((byte) 1, Camera.x + 154, Camera.y + 58 + itemCursor * (100 / lastItemIndex), 4, 4, true, 20, 16768512, 12);
    			    }
    			
    			    if (game.player.items[itemCursor][0] == 1) {
    				    drawTypewriter(Camera.x + 80, Camera.y + 300, game.itemNames, game.player.items[itemCursor][1], 0, 6);
    				    // Ids 10..15 enable the quick-slot choice and 16..18 disable it. Any other
    				    // id leaves slotAssignable and confirmChoice as they were.
    				    if (game.player.items[itemCursor][1] >= 10 && game.player.items[itemCursor][1] < 16) {
    					    slotAssignable = true;
    					    confirmChoice = 1;
    				    } else if (game.player.items[itemCursor][1] >= 16 && game.player.items[itemCursor][1] < 19) {
    					    slotAssignable = false;
    					    confirmChoice = -1;
    				    }
    				    if (game.player.items[itemCursor][1] == 19)
    					    finalStage = true;
    				    else
    					    finalStage = false;
    				    // Ids below 10 draw a nameTable frame of image 49; ids from 10 up, except
    				    // 20, draw iconIds[id - 10] of image 50.
    				    if (game.player.items[itemCursor][1] < 10)
    					    Draw.drawFrame(49, Camera.x + 74, Camera.y + 281, game.nameTable[game.player.items[itemCursor][1]], 36, (byte) 0, 11);
    			        else if (game.player.items[itemCursor][1] != 20) 
    					    Draw.drawFrame(50, Camera.x + 73, Camera.y + 281, game.iconIds[game.player.items[itemCursor][1] - 10], 36, (byte) 0, 11);
    			    }
    			
                    // Shows a window of four slots starting at scrollOffset, so scrollOffset +
                    // 3 must be a valid slot index. Only occupied slots take a row. The count is
                    // drawn even when the id has no name (20 or more).
                    for (byte i = scrollOffset; i < scrollOffset+4; ++i) {
                        if (game.player.items[i][0] == 1) {
                            ++bagRow;
                            if (game.player.items[i][1] < 20) {
						        Draw.drawString((byte) 4, game.itemNames[game.player.items[i][1]][0], Camera.x + 80, Camera.y + 180 + bagRow * 20, 36, 0, 12);
					        }
                            GameData.drawNumber(game.player.items[i][2], Camera.x + 205, Camera.y + 180 + bagRow * 20, digitFont, 47, 11);
                        }
                    }
                    break;
                }
                
                // Stats view, used when the bag is not active. It shows the gold, then pairs such
                // as level and exp or maxHp and hp with digitFont row 10 drawn between them,
                // followed by defense, speed, the drop rate and the hero portrait.
                Draw.drawImage(83, Camera.x + 124, Camera.y + 134, 20, (byte) 0, 11);
                GameData.drawNumber(game.player.gold, Camera.x + 200, Camera.y + 160, digitFont, 47, 11);
                GameData.drawNumber(game.player.level, Camera.x + 170, Camera.y + 195, digitFont, 47, 11);
                Draw.drawFrame(47, Camera.x + 183, Camera.y + 195, digitFont[10], 36, (byte) 0, 11);
                GameData.drawNumber(game.player.exp, Camera.x + 220, Camera.y + 195, digitFont, 47, 11);
                GameData.drawNumber(game.player.maxHp, Camera.x + 170, Camera.y + 223, digitFont, 47, 11);
                Draw.drawFrame(47, Camera.x + 183, Camera.y + 223, digitFont[10], 36, (byte) 0, 11);
                GameData.drawNumber(game.player.hp, Camera.x + 220, Camera.y + 223, digitFont, 47, 11);
                GameData.drawNumber(game.player.mp, Camera.x + 170, Camera.y + 252, digitFont, 47, 11);
                Draw.drawFrame(47, Camera.x + 183, Camera.y + 252, digitFont[10], 36, (byte) 0, 11);
                GameData.drawNumber(game.player.agility, Camera.x + 220, Camera.y + 252, digitFont, 47, 11);
                GameData.drawNumber(game.player.defense, Camera.x + 200, Camera.y + 266, digitFont, 47, 11);
                GameData.drawNumber(game.player.speed, Camera.x + 200, Camera.y + 284, digitFont, 47, 11);
                
                Draw.drawImage(46, Camera.x + 131, Camera.y + SCREEN_HEIGHT - 10, 36, (byte) 0, 11);
                GameData.drawNumber(game.player.dropRate, Camera.x + 205, Camera.y + SCREEN_HEIGHT - 10, digitFont, 47, 11);

                if (game.heroType == 0) {
                    Draw.drawImageClip(67, Camera.x + 4, Camera.y + SCREEN_HEIGHT, 0, 0, 53, 173, 36, (byte) 0, 11);
                } else {
                    Draw.drawImageClip(68, Camera.x - 1, Camera.y + SCREEN_HEIGHT - 26, 0, 0, 69, 157, 36, (byte) 0, 11);
                }
                break;
            case 1:
                // Twelve 20 x 20 cells, three per row of a 60 px strip; only the first six are
                // drawn, one per skill row.
                byte[][] laneCursors = {{0, 0, 20, 20}, {20, 0, 20, 20}, {40, 0, 20, 20}, {0, 20, 20, 20}, {20, 20, 20, 20}, {40, 20, 20, 20}, {0, 40, 20, 20}, {20, 40, 20, 20}, {40, 40, 20, 20}, {0, 60, 20, 20}, {20, 60, 20, 20}, {40, 60, 20, 20}};
                Draw.drawImage(105, Camera.x + 60, Camera.y + 133, 20, (byte) 0, 11);
                byte yShift = 0;
                lastItemIndex = 5;
                
                for (byte i = 0; i < 6; i++) {
                    // Skill rows are 23 px apart, and rows 4 and 5 are pushed down a further 1 and
                    // 2 px.
                    if (i == 4) yShift = 1;
                    else if (i == 5) yShift = 2;
                    Draw.drawImage(69, Camera.x + 78 + arrowOffset, Camera.y + 160 + itemCursor * 23 + yShift, 36, (byte) 0, 12);
                    Draw.drawFrame(106, Camera.x + 85, Camera.y + 165 + i * 23 + yShift, laneCursors[i], 36, (byte) 0, 11);
                }

                // The 7 and 9 markers show the skills bound to quick slots 1 and 2. When both are
                // on the same row they are drawn 9 px apart so that both stay readable.
                if (game.slots[1][0] == game.slots[2][0]) {
                    GameData.drawNumber(7, Camera.x + 61, Camera.y + 160 + game.slots[1][0] * 23 + yShift, digitFont, 47, 11);
                    GameData.drawNumber(9, Camera.x + 70, Camera.y + 160 + game.slots[2][0] * 23 + yShift, digitFont, 47, 11);
                }else {
					GameData.drawNumber(7, Camera.x + 65, Camera.y + 160 + game.slots[1][0] * 23 + yShift, digitFont, 47, 11);
                    GameData.drawNumber(9, Camera.x + 65, Camera.y + 160 + game.slots[2][0] * 23 + yShift, digitFont, 47, 11);
				}

                // Learned skills (1) are drawn in black and unlearned ones (0) in grey (12237498
                // is 0xBABABA); other values are not drawn.
                for (byte skIdx = 0; skIdx < game.player.learned[0].length; skIdx++) {
                    if (game.player.learned[GameData.heroType][skIdx] == 1) {
                        Draw.drawString((byte) 4, game.skillNames[GameData.heroType][skIdx], Camera.x + 105, Camera.y + 160 + skIdx * 23 + yShift, 36, 0, 11);
                    } else if (game.player.learned[GameData.heroType][skIdx] == 0) {
                        Draw.drawString((byte) 4, game.skillNames[GameData.heroType][skIdx], Camera.x + 105, Camera.y + 160 + skIdx * 23 + yShift, 36, 12237498, 11);
                    }
                }
                
                break;
            case 2:
                // Tab 2 fixes confirmChoice at 1 and slotAssignable at false, so its popup has two
                // options, and the cursor has eight grid cells (0 to 7) to move over.
                confirmChoice = 1;
                lastItemIndex = 8;
    			slotAssignable = false;
                Draw.drawImage(34, Camera.x + SCREEN_WIDTH, Camera.y + 133, 24, (byte) 0, 11);
                
                if (game.heroType == 0) {
    				Draw.drawImageClip(67, Camera.x + 4, Camera.y + SCREEN_HEIGHT, 0, 0, 53, 173, 36, (byte) 0, 11);
                } else {
                    Draw.drawImageClip(68, Camera.x - 1, Camera.y + SCREEN_HEIGHT - 26, 0, 0, 69, 157, 36, (byte) 0, 11);
                }

                Draw.drawRect((byte) 1, Camera.x, Camera.y + SCREEN_HEIGHT - 2, SCREEN_WIDTH, 40, true, 36, 16770999, 11);
                Draw.drawRect((byte) 1, Camera.x, Camera.y + SCREEN_HEIGHT - 1, SCREEN_WIDTH, 42, false, 36, 0, 11);
                
                byte h = -1;
                // h counts occupied scroll slots, and icons fill a 4 x 2 grid of 25 by 26 px cells
                // from (129, 229); for example, the sixth scroll (h = 5) lands at (154, 255).
                for (byte slotIdx = 0; slotIdx < game.player.scrolls.length; slotIdx = (byte) (slotIdx + 1)) {
                    if (game.player.scrolls[slotIdx][0] == 1) {
                        h = (byte) (h + 1);

                        if (game.player.scrolls[slotIdx][1] >= 30 && game.player.scrolls[slotIdx][1] < 50) {
                            Draw.drawSprite(33, Camera.x + 129 + (h >= 4 ? h - 4 : h) * 25, Camera.y + 229 + (h < 4 ? 0 : 26), game.icons[0][(game.player.scrolls[slotIdx][1] - 30) / 3], 36, (byte) 0, 11);
                        
                        } else if (game.player.scrolls[slotIdx][1] >= 50 && game.player.scrolls[slotIdx][1] < 70) {
                            Draw.drawSprite(33, Camera.x + 129 + (h >= 4 ? h - 4 : h) * 25, Camera.y + 229 + (h < 4 ? 0 : 26), game.icons[1][(game.player.scrolls[slotIdx][1] - 50) / 3], 36, (byte) 0, 11);
                        }
                    }
                }
                // Mirrors the 4x2 icon grid above, so rowCursor must stay within 0..7.
                byte[][] skCursors = {{0, 0}, {25, 0}, {50, 0}, {75, 0}, {0, 26}, {25, 26}, {50, 26}, {75, 26}};
                Draw.drawImage(69, Camera.x + 118 + (popupOpen ? 0 : arrowOffset) + skCursors[rowCursor][0], Camera.y + 222 + skCursors[rowCursor][1], 36, (byte) 0, 11);

                // The description follows bag slot rowCursor, which this tab's keys move together
                // with itemCursor.
                if (game.player.scrolls[rowCursor][0] == 1) {
                    if (game.player.scrolls[rowCursor][1] >= 30 && game.player.scrolls[rowCursor][1] < 50) {
                        drawTypewriter(Camera.x + 4, Camera.y + SCREEN_HEIGHT, game.descriptions[0], game.player.scrolls[rowCursor][1] - 30, 0, 15);
					} else if (game.player.scrolls[rowCursor][1] >= 50 && game.player.scrolls[rowCursor][1] < 70) {
						drawTypewriter(Camera.x + 4, Camera.y + SCREEN_HEIGHT, game.descriptions[1], game.player.scrolls[rowCursor][1] - 50, 0, 15);
					}
                }
                
                // Equipped scrolls (table rows, -1 when empty) are drawn with their names at y 167
                // for the first kind and y 199 for the second.
                if (game.player.equippedScrolls[0] != -1) {
                    Draw.drawSprite(33, Camera.x + 130, Camera.y + 167, game.icons[0][game.player.equippedScrolls[0] / 3], 36, (byte) 0, 11);
                    Draw.drawString((byte) 4, game.descriptions[0][game.player.equippedScrolls[0]][0], Camera.x + 160, Camera.y + 167, 36, 0, 11);
                }

                if (game.player.equippedScrolls[1] != -1) {
                    Draw.drawSprite(33, Camera.x + 130, Camera.y + 199, game.icons[1][game.player.equippedScrolls[1] / 3], 36, (byte) 0, 11);
                    Draw.drawString((byte) 4, game.descriptions[1][game.player.equippedScrolls[1]][0], Camera.x + 160, Camera.y + 199, 36, 0, 11);
                }

                // The level warning shows for about 20 frames and then clears itself.
                if (levelTooLow) {
                    messageTimer++;
                    if (messageTimer > 20) {
                        messageTimer = 0;
                        levelTooLow = false;
                    }
                    Draw.drawString((byte) 4, "等级不够", Camera.x + 120, Camera.y + 160, 33, 16711680, 200);
                }
                break;
            case 3:

                // Four skill tiers at y offsets 0, 30, 63 and 94. Each row shows the current and
                // next tier and a progress bar of progress * 22 / needed px; for example, 3 of 5
                // gives 13 px.
                lastItemIndex = 3;
                byte[] lvlYOffsets = {0, 30, 63, 94};
                Draw.drawImage(118, Camera.x + 63, Camera.y + 133, 20, (byte) 0, 11);
                
                for (int i = 0; i < progressBars.length; i++) {
                    Draw.drawFrame(107, Camera.x + 76, Camera.y + 259 + i * 31, progressBars[i], 36, (byte) 0, 11);
                }
                
                for (int lvlIdx = 0; lvlIdx < game.player.skillTier.length; lvlIdx++) {
                    GameData.drawNumber(game.player.skillTier[lvlIdx], Camera.x + 155, Camera.y + 195 + lvlYOffsets[lvlIdx], selectFrame, 80, 11);
                    GameData.drawNumber(game.player.skillTier[lvlIdx] + 1, Camera.x + 204, Camera.y + 195 + lvlYOffsets[lvlIdx], selectFrame, 80, 11);
                    // Column 1 of skillProgress is the amount needed; a zero there skips both the
                    // bar and the division.
                    if (game.player.skillProgress[lvlIdx][1] != 0) {
                        GameData.drawNumber(game.player.skillTier[lvlIdx] + 1, Camera.x + 204, Camera.y + 195 + lvlYOffsets[lvlIdx], selectFrame, 80, 11);
                        Draw.drawImageClip(119, Camera.x + 175, Camera.y + 195 + lvlYOffsets[lvlIdx], 0, 0, game.player.skillProgress[lvlIdx][0] * 22 / game.player.skillProgress[lvlIdx][1], 7, 36, (byte) 0, 11);
                    } else {
                        GameData.drawNumber(game.player.skillTier[lvlIdx], Camera.x + 204, Camera.y + 195 + lvlYOffsets[lvlIdx], selectFrame, 80, 11);
                    }
                }
                GameData.drawNumber(game.player.points, Camera.x + 108, Camera.y + 175, digitFont, 47, 11);
                GameData.drawNumber(game.player.skillProgress[itemCursor][1], Camera.x + 210, Camera.y + 175, digitFont, 47, 11);
                Draw.drawImage(69, Camera.x + 68 + arrowOffset, Camera.y + 194 + lvlYOffsets[itemCursor], 36, (byte) 0, 11);

                // While fireRequested stays set, each frame tries to spend a point on the selected
                // tier. With no points left it returns at once, skipping the tab pointer and popup
                // for that frame. Tiers 0 and 1 cost a point every time, while tiers 2 and 3 cost
                // one only below tier 3 and while the gold covers column 3.
                if (fireRequested) {
                    if (game.player.points <= 0) {
                        return;
                    }
                    if (itemCursor < 2) {
                        game.player.points--;
                    } else if (game.player.skillTier[itemCursor] < 3 && (game.player.gold >= game.player.skillProgress[itemCursor][3])) {
                        game.player.points--;
                    }

                    // Progress rises by one only when the gold covers column 3; otherwise the
                    // warning shows.
                    if (game.player.gold >= game.player.skillProgress[itemCursor][3]) {
                        (game.player.skillProgress[itemCursor][0])++;
                    } else {
                        levelTooLow = true;
                        messageTimer = 0;
                    }

                    // Reaching the amount needed rolls the surplus over, raises the tier (held at
                    // 3 for tiers 2 and 3), recomputes the level stats and clears fireRequested,
                    // which ends the repeat.
                    if (game.player.skillProgress[itemCursor][0] >= game.player.skillProgress[itemCursor][1]) {
                        game.player.skillProgress[itemCursor][0] -= game.player.skillProgress[itemCursor][1];
                        game.player.skillTier[itemCursor]++;
                        
                        if (game.player.skillTier[2] >= 3) {
                            game.player.skillTier[2] = 3;
                        }
                        if (game.player.skillTier[3] >= 3) {
                            game.player.skillTier[3] = 3;
                        }
                        game.player.applyLevel(game.player.level);
                        fireRequested = false;
                    }
                }

                if (levelTooLow) {
                    messageTimer++;
                    if (messageTimer > 20) {
                        messageTimer = 0;
                        levelTooLow = false;
                    }
                    Draw.drawString((byte) 4, "等级不够", Camera.x + 120, Camera.y + 160, 33, 16711680, 200);
                }
                break;
            case 4:
                Draw.drawImage(110, Camera.x + 63, Camera.y + 133, 20, (byte) 0, 11);
                // Quest log: row 0 is shown at y 190, and the other active rows stack 52 px apart
                // from y 242. A column 0 of -1 marks an inactive row, and column 1 picks the text.
                if (game.questLog[0][0] != -1) {
                    drawTypewriter(Camera.x + 65, Camera.y + 190, questTexts, game.questLog[0][1], 0, 6);
                }

                bagRow = 0;
                for (byte prIdx = 1; prIdx < game.questLog.length; prIdx++) {
                    if (game.questLog[prIdx][0] != -1) {
                        drawTypewriter(Camera.x + 65, Camera.y + 242 + bagRow * 52, questTexts, game.questLog[prIdx][1], 0, 6);
                        bagRow = (byte) (bagRow + 1);
                    }
                }
                break;
            case 5: 
				drawWorldMap(0, 0);
				break;
			case 6: 
				// The system list has seven entries, 0 to 6.
				lastItemIndex = 6;
				drawMenuList();
				break;
			default:
                break;
        }
		
		// choiceCursor indexes frameTable, so it must stay within 0..6. The bob is suppressed while
		// tabEntered is set.
		Draw.drawImage(69, Camera.x + frameTable[choiceCursor][0] + (tabEntered ? 0 : arrowOffset),
			Camera.y + frameTable[choiceCursor][1], 36, (byte) 0, 12);
		// finalStage hides the popup box for item 19 even while popupOpen is set.
		if (popupOpen && !finalStage) {
			drawMenuCursor(Camera.x + 110, Camera.y + 200, confirmChoice);
		}
		return;
    }

   public static final String formatInt(int number) {
      // Decimal text of number, the same result as Integer.toString(number).
      return (new Integer(number)).toString();
   }

   public void drawPanel(int x, int y, int width, int height, int layer, boolean pressed, int color, boolean flag) {
      // Pressed panels get an outline, an inner fill one layer lower, and 1 px lines along the
      // bottom and right edges; unpressed panels get a single filled shape.
      if(pressed) {
         Draw.drawArc((byte)0, x, y, width, height, 4, 4, false, 20, 6571331, layer);
         Draw.drawRect((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 10057590, layer - 1);
         Draw.drawLine((byte)3, x + 2, y + height - 2, x + width - 2, y + height - 2, 20, 8220026, layer);
         Draw.drawLine((byte)3, x + width - 2, y + 2, x + width - 2, y + height - 2, 20, 8220026, layer);
      } else {
         Draw.drawArc((byte)0, x, y, width, height, 4, 4, true, 20, 12032632, layer);
      }

   }

   public void drawLabelPanel(int x, int y, int width, int height, int layer, boolean pressed, String text, int color) {
      // Same background as drawPanel, plus the label centred at the top (anchor 17), which drops 1
      // px when pressed.
      if(pressed) {
         Draw.drawArc((byte)0, x, y, width, height, 4, 4, false, 20, 6571331, layer);
         Draw.drawRect((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 10057590, layer - 1);
         Draw.drawLine((byte)3, x + 2, y + height - 2, x + width - 2, y + height - 2, 20, 8220026, layer);
         Draw.drawLine((byte)3, x + width - 2, y + 2, x + width - 2, y + height - 2, 20, 8220026, layer);
      } else {
         Draw.drawArc((byte)0, x, y, width, height, 4, 4, true, 20, 12032632, layer);
      }

      // black shadow one pixel below and right, then the coloured label
      Draw.drawString((byte)4, text, x + width / 2 + 1, pressed ? y + 2 : y + 1, 17, 0, layer);
      Draw.drawString((byte)4, text, x + width / 2, pressed ? y + 1 : y, 17, color, layer);
   }

   public void drawShadowText(int layer, boolean pressed, int x, int y, String text, int color) {
      // Shadow text anchored top-left (20), one layer above layer; the shadow sits 1 px lower and
      // drops along with the text when pressed.
      Draw.drawString((byte)4, text, x, pressed ? y + 2 : y + 1, 20, 0, layer + 1);
      Draw.drawString((byte)4, text, x, pressed ? y + 1 : y, 20, color, layer + 1);
   }

   public void drawCenteredText(int layer, boolean pressed, int x, int y, String text, int color) {
      // Same shadow pair as drawShadowText, anchored at the top centre (17).
      Draw.drawString((byte)4, text, x, pressed ? y + 2 : y + 1, 17, 0, layer + 1);
      Draw.drawString((byte)4, text, x, pressed ? y + 1 : y, 17, color, layer + 1);
   }

   /**
    * Draws the bag popup at (x, y) with rows 22 px apart and the pointer on optionCursor. With
    * slotAssignable false there are two rows: the first label is chosen by direction (1 picks
    * strip row 0, -1 picks row 14, other values draw none) and the second is always row 28. With
    * slotAssignable true there are three rows, labelled 0, 14 and 28.
    */
   public void drawMenuCursor(int x, int y, int direction) {
      int blink = 0;
      if(animTick < 2) {
         blink = 0;
      } else {
         blink = 1;
         animTick %= 4;
      }

      // Menu rows are 22 px apart, and the pointer follows optionCursor.
      Draw.drawImage(69, x + 4 + blink, y + this.optionCursor * 22 - 5, 36, (byte)0, 100);
      int row = 0;
      if(!this.slotAssignable) {
         for(row = 0; row < 2; ++row) {
            Draw.drawImage(66, x, y + row * 22, 36, (byte)0, 99);
            if(direction == 1) {
               Draw.drawImageClip(70, x + 22, y - 4, 0, 0, 27, 13, 36, (byte)0, 99);
            } else if(direction == -1) {
               Draw.drawImageClip(70, x + 22, y - 4, 0, 14, 25, 13, 36, (byte)0, 99);
            }

            Draw.drawImageClip(70, x + 22, y + 22 - 4, 0, 28, 27, 13, 36, (byte)0, 99);
         }
      } else {
         for(row = 0; row < 3; ++row) {
            Draw.drawImage(66, x, y + row * 22, 36, (byte)0, 99);
            Draw.drawImageClip(70, x + 22, y - 4, 0, 0, 27, 13, 36, (byte)0, 99);
            Draw.drawImageClip(70, x + 22, y + 18, 0, 14, 25, 13, 36, (byte)0, 99);
            Draw.drawImageClip(70, x + 22, y + 40, 0, 28, 27, 13, 36, (byte)0, 99);
         }
      }

   }

   public static void drawDigits(byte image, int number, int x, int y, int digitWidth, int anchor, int layer) {
      // Draws a non-negative number from a strip of glyphs 0 to 9 placed digitWidth apart, 19 px
      // high. For 305 it stores 5, 0, 3 and draws 3, 0, 5 from left to right.
      int height = 19;
      int step = digitWidth;
      int count = 0;
      int n = 0;
      int[] digits = new int[10];

      // digits are collected lowest first, then drawn from the highest one
      do {
         // The do-while draws a single 0 for zero, and an int has at most 10 digits, which fits
         // the array. A negative number stops after one digit with a negative remainder.
         digits[count] = number % 10;
         number /= 10;
         ++count;
      } while(number > 0);

      for(n = 0; n < count; ++n) {
         Draw.drawImageClip(image, x + n * step, y, digits[count - 1 - n] * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
      }

   }

   public void drawWorldMap(int x, int y) {
      // Draws the map background and decorations, then moves and draws the hero and the three
      // wanderers (in the box at (140, 60), 35 wide and 60 high), and labels the place under the
      // hero if it is open.
      Camera.moveTo(0, 0);
      Draw.drawImage(60, 0, 0, 20, (byte)0, 10);
      Draw.drawImageClip(37, 54, 194, 23, 0, 5, 39, 36, (byte)0, 194);
      Draw.drawFrame(37, 32, 165, this.bannerFrames[this.bannerIndex], 20, (byte)0, 194);
      this.updateAnimation();
      this.moveWanderers(140, 60, 35, 60);
      // placeLabelFrames is indexed by event index, so it needs at least as many rows as mapPlaces (10
      // here). The label is centred on the 240 px screen.
      if(this.findHitIndex() != -1 && this.mapPlaces[this.findHitIndex()][3] == 0) {
         Draw.drawFrame(63, (SCREEN_WIDTH - this.placeLabelFrames[this.findHitIndex()][2]) / 2, 17, this.placeLabelFrames[this.findHitIndex()], 36, (byte)0, 11);
      }

   }

   /**
    * Moves three wanderer sprites inside the box (x, y, width, height). Each row of wanderers holds
    * frame index, turn countdown, x and y direction (0 means increasing), x and y speed, x, y and
    * draw transform, in columns 0 to 8.
    */
   public void moveWanderers(int x, int y, int width, int height) {
      for(int n = 0; n < this.wanderers.length; ++n) {
         // When the turn countdown reaches 0, new random directions are picked and the countdown
         // restarts at 10 + random(10).
         if(this.wanderers[n][1] == 0) {
            wanderers[n][1] = (short)(10 + this.game.random(10));
            wanderers[n][2] = (short)this.game.random(1);
            wanderers[n][3] = (short)this.game.random(1);
         } else {
            --wanderers[n][1];
         }

         // A zero x speed marks a row not yet placed; wanderers starts all zero, so the first
         // call puts every wanderer near the box centre.
         if(wanderers[n][4] == 0) {
            wanderers[n][0] = (short)this.game.random(3);
            wanderers[n][4] = (short)(1 + this.game.random(1));
            wanderers[n][5] = (short)(1 + this.game.random(1));
            wanderers[n][6] = (short)(this.game.random(10) + x + width / 2);
            wanderers[n][7] = (short)(this.game.random(10) + y + height / 2);
         }

         // Cycles through wandererFrames, so loadStage step 3 must have run before this is first called.
         ++wanderers[n][0];
         wanderers[n][0] %= this.wandererFrames.length;
         // Leaving the box forces the direction back inward and restarts the countdown.
         if((wanderers[n][6] < x)) {
            wanderers[n][2] = 0;
            wanderers[n][1] = (short)(10 + this.game.random(10));
         } else if((wanderers[n][6] > x + width)) {
            wanderers[n][2] = 1;
            wanderers[n][1] = (short)(10 + this.game.random(10));
         }

         if((wanderers[n][7] < y)) {
            wanderers[n][3] = 0;
            wanderers[n][1] = (short)(10 + this.game.random(10));
         } else if((wanderers[n][7] > y + height)) {
            wanderers[n][3] = 1;
            wanderers[n][1] = (short)(10 + this.game.random(10));
         }

         wanderers[n][6] += wanderers[n][2] == 0?wanderers[n][4]:-wanderers[n][4];
         wanderers[n][7] += wanderers[n][3] == 0?wanderers[n][5]:-wanderers[n][5];
         // The transform follows the diagonal: x rising with y falling gives 0, both rising gives
         // 2, both falling gives 1, and x falling with y rising gives 3.
         if(wanderers[n][2] == 0) {
            if(wanderers[n][3] == 1) {
               wanderers[n][8] = 0;
            } else {
               wanderers[n][8] = 2;
            }
         } else if(wanderers[n][3] == 1) {
            wanderers[n][8] = 1;
         } else {
            wanderers[n][8] = 3;
         }

         Draw.drawFrame(18, wanderers[n][6], wanderers[n][7], this.wandererFrames[wanderers[n][0]], 20, (byte)this.wanderers[n][8], 500);
      }

   }

   /**
    * mapHeroX and mapHeroY hold the hero's position here. The hero box is the current frame's
    * width by 12 px, checked against a 25 by 25 cell per event. It returns the first match, or -1
    * when there is none.
    */
   public int findHitIndex() {
      for(int i = 0; i < this.mapPlaces.length; ++i) {
         if(Draw.intersects(this.mapHeroX, this.mapHeroY, this.mapHeroFrames[this.mapHeroCycle[this.animIndex]][2], 12, this.mapPlaces[i][0], this.mapPlaces[i][1], 25, 25)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Loads one step per call, chosen by stageLoadStep, so each frame only does a slice of the work.
    * Step 5 does nothing and step 6 reports completion. Callers must increment stageLoadStep after a
    * false result and reset it to 0 after true.
    */
   public boolean loadStage() {
      switch(this.stageLoadStep) {
      case 0:
          // Minigame pickups {x, y, kind, frame}: 39 seeds (kind 0) followed by 14 hazards (kind
          // 1). tick draws them at their own x under a graphics translated by the scrolling
          // camera, so x is a world position, while y is added to the camera top.
          this.items =
                  new short[][]
                    {
                      { 68,  96, 0, 0},
                      {156, 188, 0, 0},
                      {250,  48, 0, 0},
                      {370, 100, 0, 0},
                      {480, 180, 0, 0},
                      {560, 116, 0, 0},
                      {660, 184, 0, 0},
                      {760, 190, 0, 0},
                      {840,  40, 0, 0},
                      {990, 135, 0, 0},
                      {1120, 88, 0, 0},
                      {1200,152, 0, 0},
                      {1300, 30, 0, 0},
                      {1350,190, 0, 0},
                      {1460,200, 0, 0},
                      {1620, 40, 0, 0},
                      {1680,116, 0, 0},
                      {1720, 50, 0, 0},
                      {1900,186, 0, 0},
                      {1890,130, 0, 0},
                      {2000,155, 0, 0},
                      {2130, 70, 0, 0},
                      {2200, 40, 0, 0},
                      {2270,175, 0, 0},
                      {2325, 95, 0, 0},
                      {2420,185, 0, 0},
                      {2470, 35, 0, 0},
                      {2550, 70, 0, 0},
                      {2630,195, 0, 0},
                      {2670,136, 0, 0},
                      {2820, 40, 0, 0},
                      {3000,182, 0, 0},
                      {3030, 40, 0, 0},
                      {3165,140, 0, 0},
                      {3175,110, 0, 0},
                      {3300,180, 0, 0},
                      {3320, 50, 0, 0},
                      {3400,150, 0, 0},
                      {3450, 40, 0, 0},
                      { 212,116, 1, 0},
                      { 420, 30, 1, 0},
                      { 700, 92, 1, 0},
                      { 980,200, 1, 0},
                      {1070, 35, 1, 0},
                      {1345,120, 1, 0},
                      {1760,188, 1, 0},
                      {2010, 40, 1, 0},
                      {2300,110, 1, 0},
                      {2600,200, 1, 0},
                      {2750, 60, 1, 0},
                      {2930,150, 1, 0},
                      {3100, 92, 1, 0},
                      {3300, 50, 1, 0},
                    };
         break;
      case 1:
         // The music player exists from this step on.
         menuPanel = new MenuPanel();
         break;
      case 2:
         // Eleven regions: the digits 0 to 9 in order, then the glyph that drawMenu places between
         // paired stats.
         this.digitFont = new byte[][]{{0, 1, 9, 11}, {11, 1, 6, 11}, {19, 1, 9, 11}, {29, 1, 9, 11}, {39, 1, 9, 11}, {49, 1, 9, 11}, {59, 1, 9, 11}, {69, 1, 9, 11}, {79, 1, 9, 11}, {89, 1, 9, 11}, {99, 0, 7, 12}};
         break;
      case 3:
         // frames[0] holds portrait regions and frames[1] holds label regions, both indexed by the
         // speaker code from dialogSpeakers, so speaker codes must stay below 21.
         this.frames = new short[][][]{{{0, 0, 0, 0}, {0, 0, 36, 33}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 33, 34, 30}, {36, 1, 33, 31}, {69, 1, 29, 31}, {98, 0, 40, 32}, {138, 0, 26, 33}, {34, 32, 29, 39}, {63, 32, 33, 38}, {96, 32, 35, 36}, {131, 33, 31, 33}, {0, 71, 37, 32}, {37, 71, 26, 30}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {63, 70, 56, 42}}, {{0, 0, 0, 0}, {111, 0, 41, 13}, {59, 78, 39, 13}, {4, 78, 40, 13}, {58, 65, 40, 13}, {112, 65, 40, 13}, {58, 39, 40, 13}, {4, 65, 40, 13}, {112, 52, 39, 13}, {0, 0, 52, 13}, {58, 13, 41, 13}, {0, 39, 52, 13}, {56, 26, 44, 13}, {3, 26, 43, 13}, {5, 52, 39, 13}, {111, 13, 41, 13}, {111, 26, 41, 13}, {59, 52, 38, 13}, {105, 39, 51, 13}, {0, 13, 52, 13}, {58, 0, 41, 13}}};
         this.wandererFrames = new byte[][]{{15, 0, 8, 8}, {6, 0, 8, 8}, {0, 0, 5, 7}};
         // Six idle frames, matching the six idle x offsets in updateAnimation.
         this.idleFrames = new byte[][]{{0, 0, 10, 8}, {0, 8, 15, 12}, {15, 0, 18, 15}, {0, 8, 15, 12}, {0, 0, 10, 8}, {0, 0, 0, 0}};
         this.bannerFrames = new byte[][]{{0, 2, 22, 9}, {0, 11, 22, 9}, {0, 20, 22, 11}, {0, 31, 23, 11}};
         this.progressBars = new byte[][]{{0, 0, 80, 8}, {0, 10, 80, 8}};
         // the quest log's texts {name, text}, one for each row of game.quests
         this.questTexts = new String[17][];
         for(int i = 0; i < this.questTexts.length; ++i) {
            // Text pairs built from the quest number i + 1, which appears in both the name and the
            // text.
            this.questTexts[i] = new String[]{"任务" + (i + 1), "第" + (i + 1) + "个任务。"};
         }
         this.mapHeroFrames = new byte[][]{{0, 0, 20, 28}, {20, 0, 20, 28}, {40, 0, 20, 28}, {60, 0, 20, 28}, {80, 0, 20, 28}, {0, 28, 20, 28}, {20, 28, 20, 28}, {40, 28, 20, 28}, {60, 28, 20, 28}, {80, 28, 20, 28}};
         // Ten label regions, one per mapPlaces row.
         this.placeLabelFrames = new byte[][]{{0, 0, 46, 15}, {0, 15, 46, 15}, {46, 45, 46, 15}, {46, 0, 61, 15}, {0, 60, 45, 15}, {46, 15, 60, 15}, {46, 60, 46, 15}, {46, 30, 61, 15}, {0, 45, 46, 15}, {0, 30, 46, 15}};
         // Only heroes 0 and 1 set an array here; updateAnimation replaces it as soon as the hero
         // moves.
         switch(GameData.heroType) {
         case 0:
            this.mapHeroOffsetsX = new byte[]{(byte)1, (byte)2, (byte)1, (byte)2};
            break;
         case 1:
            this.mapHeroOffsetsX = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0};
         }
         break;
      case 4:
         // Loads the stage data and clears the player's stage marks.
         this.game.loadStageData();
         GameData.player.stageMarks[0] = 0;
         GameData.player.stageMarks[1] = 0;
         break;
      // Step 5 falls through to false, so a full load takes seven calls, steps 0 to 6.
      case 6:
         return true;
      }

      return false;
   }

   public void drawIntro() {
      // Black screen with the red bar, then one load slice per frame; completion goes to the music
      // prompt (33).
      Draw.drawRect((byte)1, Camera.x, Camera.y, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 10);
      // Progress bar grows by a sixth of the 240 px width per step; stageLoadStep 3 gives 120 px.
      Draw.drawRect((byte)1, Camera.x, Camera.y + 200, this.stageLoadStep * SCREEN_WIDTH / 6, 1, true, 20, 16711680, 11);
      if(this.loadStage()) {
         this.stageLoadStep = 0;
         setScene((byte)33);
      } else {
         ++this.stageLoadStep;
      }

   }

   public void loadAnimFrames() {
      // Sets the walk-down cycle and offsets for the world-map hero, fresh on each map load; the
      // menu music starts if sound is on.
      this.mapHeroCycle = new byte[]{0, 1, 0, 2};
      this.mapHeroOffsetsX = GameData.heroType == 0 ? new byte[]{1, 2, 1, 2} : new byte[]{-1, -1, -1, -1};
      if(this.soundOn) {
         menuPanel.playMusic(0);
      }

   }

   public void worldMapKeyPressed(int keyCode) {
      // negative codes are the direction and fire keys, the others the keypad's 2, 4, 5, 6 and 8
      switch(keyCode) {
      case KEY_FIRE:
      case KEY_5:
         // Confirm on an open place loads that place's stage (column 2) through state 1.
         if(this.findHitIndex() != -1 && this.mapPlaces[this.findHitIndex()][3] == 0) {
            GameData.stage = (byte)this.mapPlaces[this.findHitIndex()][2];
            setScene((byte)1);
         }
         break;
      case KEY_RIGHT:
      case KEY_6:
         // Only moving right sets facingRight, which selects transform 1 for the hero frame.
         this.facingRight = true;
         this.mapHeroMove = 3;
         break;
      case KEY_LEFT:
      case KEY_4:
         this.facingRight = false;
         this.mapHeroMove = 2;
         break;
      case KEY_DOWN:
      case KEY_8:
         this.facingRight = false;
         this.mapHeroMove = 1;
         break;
      case KEY_UP:
      case KEY_2:
         this.facingRight = false;
         this.mapHeroMove = 0;
         break;
      default:
         break;
      }

   }

   public void resetState(int mode) {
      // Called on every key release: the world-map hero goes back to idle (4), and the minigame
      // speeds return to 1 with rising off.
      this.mapHeroMove = 4;
      this.riseSpeed = 1;
      this.fallSpeed = 1;
      this.rising = false;
   }

   public void updateAnimation() {
      // mapHeroMove is the hero's movement state here: 0 up, 1 down, 2 left, 3 right, 4 idle, 5 idle
      // animation. No key sets it back to 4; only resetState does.
      switch(this.mapHeroMove) {
      case 0:
         this.tryMove(0, -3);
         this.mapHeroCycle = new byte[]{3, 4, 3, 5};
         // A heroType other than 0 or 1 keeps the previous mapHeroOffsetsX array.
         switch(GameData.heroType) {
         case 0:
            this.mapHeroOffsetsX = new byte[]{1, 2, 1, 2};
            break;
         case 1:
            this.mapHeroOffsetsX = new byte[]{0, 0, 0, 0};
         default:
            break;
         }
         break;
      case 1:
         this.tryMove(0, 3);
         this.mapHeroCycle = new byte[]{0, 1, 0, 2};
         switch(GameData.heroType) {
         case 0:
            this.mapHeroOffsetsX = new byte[]{1, 2, 1, 2};
            break;
         case 1:
            this.mapHeroOffsetsX = new byte[]{-1, -1, -1, -1};
         default:
            break;
         }
         break;
      case 2:
         this.tryMove(-3, 0);
         this.mapHeroCycle = new byte[]{6, 7, 6, 8};
         switch(GameData.heroType) {
         case 0:
            this.mapHeroOffsetsX = new byte[]{1, 1, 1, 1};
            break;
         case 1:
            this.mapHeroOffsetsX = new byte[]{1, 1, 1, 1};
         default:
            break;
         }
         break;
      case 3:
         this.tryMove(3, 0);
         this.mapHeroCycle = new byte[]{6, 7, 6, 8};
         switch(GameData.heroType) {
         case 0:
            this.mapHeroOffsetsX = new byte[]{-1, -1, -1, -1};
            break;
         case 1:
            this.mapHeroOffsetsX = new byte[]{1, 1, 1, 1};
         default:
            break;
         }
         break;
      case 4:
         // idle: after a random while switch to the idle animation
         ++this.idleTicks;
         // A new period of 30 + random(20) is drawn every frame, so the switch comes on the first
         // tick that divides evenly by that frame's period. idleTicks is a byte and restarts at 0
         // when the switch happens.
         if((this.idleTicks % (30 + this.game.random(20)) == 0)) {
            this.mapHeroMove = 5;
            this.idleFrame = 0;
            this.idleTicks = 0;
         }
         break;
      case 5:
         // Idle animation: frame 9 of mapHeroFrames, with the overlay advancing every third frame
         // through six frames. It stays in state 5 until a direction key or a key release changes
         // mapHeroMove.
         this.mapHeroCycle = new byte[]{9};
         if(animTick % 3 == 0) {
            ++this.idleFrame;
         }

         // idleFrames and idleOffsetsX both have six entries and share idleFrame.
         this.idleFrame %= this.idleFrames.length;
         this.idleOffsetsX = new byte[]{0, -5, -8, -5, 0, 0};
         switch(GameData.heroType) {
         case 0:
            this.mapHeroOffsetsX = new byte[]{1};
            break;
         case 1:
            this.mapHeroOffsetsX = new byte[]{-1};
         default:
         }

         // The overlay is drawn 5 px left of the hero plus its per-frame offset, on layer mapHeroY
         // + 1, so it sorts just in front of the hero.
         Draw.drawFrame(74, this.mapHeroX - 5 + this.idleOffsetsX[this.idleFrame], this.mapHeroY - (GameData.heroType == 0?8:9), this.idleFrames[this.idleFrame], 36, (byte)0, this.mapHeroY + 1);
         break;
      default:
         break;
      }

      // animIndex advances every other frame and is wrapped to the current cycle, which matters
      // when the cycle has just shrunk to the single idle frame.
      if(animTick % 2 == 0) {
         ++this.animIndex;
      }

      this.animIndex %= this.mapHeroCycle.length;
      // Shadow ellipse 20 x 10 under the hero, on layer mapHeroY like the hero itself.
      Draw.drawArc((byte)2, this.mapHeroX - 1, this.mapHeroY + 3, 20, 10, 0, 360, true, 36, 12835, this.mapHeroY);
      // Sorting by layer = y draws lower sprites in front. mapHeroOffsetsX is used as a per-frame x
      // offset and mapHeroCycle as an index into mapHeroFrames, so mapHeroOffsetsX must be at least as
      // long as mapHeroCycle.
      Draw.drawFrame(GameData.heroType == 0?61:62, this.mapHeroX + this.mapHeroOffsetsX[this.animIndex], this.mapHeroY, this.mapHeroFrames[this.mapHeroCycle[this.animIndex]], 36, !this.facingRight?(byte)0:(byte)1, this.mapHeroY);

   }

   /**
    * The hero moves only while Draw.intersects passes for its box against the play area. The side
    * being moved toward is pulled in by the sprite's width or height.
    */
   public void tryMove(int dx, int dy) {
      byte width = this.mapHeroFrames[this.mapHeroCycle[this.animIndex]][2];
      byte height = this.mapHeroFrames[this.mapHeroCycle[this.animIndex]][3];
      if(Draw.intersects(this.mapHeroX, this.mapHeroY, width, height, 0 + (this.mapHeroMove == 2?width:0), 320 - (this.mapHeroMove == 1?height:0), 240 - (this.mapHeroMove == 3?width:0), 302 - (this.mapHeroMove == 0?height:0))) {
         this.mapHeroX += dx;
         this.mapHeroY += dy;
      }

   }

   public void drawConfirmDialog(Graphics g) {
      // Music prompt: the question is centred on the screen, and the two answers sit at the
      // bottom-left and bottom-right, matching the soft keys handled in state 33.
      this.fillBackground(g, 0);
      Draw.drawString((byte)4, "是否开启音乐", 120, 160, 33, 16777215, 50);
      Draw.drawString((byte)4, "是", 10, 305, 33, 16777215, 50);
      Draw.drawString((byte)4, "否", 230, 305, 33, 16777215, 50);
   }

   public void initGameData() {
      // New-game defaults: hero 0 starts at stage 0 with home place 0, and any other hero starts
      // at stage 13 with place 1.
      if(GameData.heroType == 0) {
         GameData.stage = 0;
         this.homePlace = 0;
      } else {
         GameData.stage = 13;
         this.homePlace = 1;
      }

      // Level 1 with no exp, gold or points; hp 50 is set before applyLevel runs at the end.
      GameData.player.level = 1;
      GameData.player.exp = 0;
      GameData.player.gold = 0;
      GameData.player.hp = 50;
      GameData.player.points = 0;

      int row;
      int col;
      for(row = 0; row < GameData.player.items.length; ++row) {
         for(col = 0; col < GameData.player.items[row].length; ++col) {
            GameData.player.items[row][col] = 0;
         }
      }

      for(row = 0; row < GameData.player.scrolls.length; ++row) {
         for(col = 0; col < GameData.player.scrolls[row].length; ++col) {
            GameData.player.scrolls[row][col] = 0;
         }
      }

      // Five of item id 10 go in slot 0, and quick slot 0 points at that bag slot.
      GameData.player.items[0][0] = 1;
      GameData.player.items[0][1] = 10;
      GameData.player.items[0][2] = 5;
      this.game.slots[0][1] = 0;
      // world-map places {x, y, map, 0 = open}: the hero's own first place and the minigame are open
      this.mapPlaces = new short[][]{{40, 100, 0, 1}, {180, 100, 13, 1}, {60, 180, 83, 0}, {120, 220, 81, 1}, {200, 160, 5, 1}, {100, 260, 7, 1}, {160, 290, 9, 1}, {40, 290, 11, 1}, {200, 240, 15, 1}, {120, 140, 81, 1}};
      // Opens the hero's own home place in addition to the minigame place.
      this.mapPlaces[this.homePlace][3] = 0;
      GameData.player.skillTier = new byte[]{1, 1, 1, 1};
      // In each skillProgress row, column 0 is progress, column 1 is the amount needed, and column
      // 3 is the gold that must be held to progress (20 for tiers 2 and 3).
      GameData.player.skillProgress = new byte[][]{{0, 5, 0, 0}, {0, 5, 0, 0}, {0, 20, 0, 20}, {0, 20, 0, 20}};
      // Stats that depend on the level are derived last, from the values set above.
      GameData.player.applyLevel(GameData.player.level);
   }

   public void drawLoading() {
      // Same sliced load as drawIntro, but with the camera reset and the main menu as the end
      // state; state 17 uses it for reloads.
      Camera.moveTo(0, 0);
      Draw.drawRect((byte)1, Camera.x, Camera.y, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 10);
      Draw.drawRect((byte)1, Camera.x, Camera.y + 200, this.stageLoadStep * SCREEN_WIDTH / 6, 1, true, 20, 16711680, 11);
      if(this.loadStage()) {
         this.stageLoadStep = 0;
         setScene(STATE_MENU);
      } else {
         ++this.stageLoadStep;
      }

   }


    /**
     * One frame of the seed minigame, run in state 26 and also drawn during the reveal in state
     * 14. It draws the HUD and the player; then, once roundStarted is set, it runs the countdown,
     * scrolls the camera 8 px per tick, animates pickups and checks hits, flashes while hurt,
     * draws lives and applies the fall and rise speeds. The round ends at the bottom strip, on
     * timeout, or when a hit lands with no lives left. Seeds then pay out as score, and 21 ticks
     * later everything resets and the wipe (state 15) leads back to the story.
     */
    public void tick() {

        //offset ,offsy, tamx, tamy
        byte[][] seedFrames ={
            {0,0,15,15},
            {15,0,12,15},
            {27,0,4,15}
        };
        

        // x shifts for the three seed frames, which differ in width.
        byte[] seedFrameDx ={0,1,4};
        // Hazards are drawn 19 to 25 px left of their x, depending on the frame.
        byte[] hazardFrameDx ={-19,-25,-19};

       
        // marco
        Camera.drawFrame(6, Camera.y, 10, 4, true);
        

        // Drawn with the player, 31 px above playerY and shifted by playerOffsetX.
        Draw.drawImage(0x54,Camera.x+25+playerOffsetX, Camera.y+playerY-31, 36, (byte) 0, 20);

        //contadormantazo
        Draw.drawImage(0x6F,Camera.x+ 5, Camera.y+20, 36, (byte) 0, 0x03e9);
        // Time left, shown at the top left beside its icon.
        GameData.drawNumber(timeLeft,Camera.x+ 60, Camera.y+20, digitFont, 0x2f, 0X03E9);


        //mantazo
        seedIconFrame++;
        // Cycles the three regions in seedFrames. seedFrameDx shifts x per frame because the regions differ
        // in width.
        seedIconFrame %= seedFrames.length;
        Draw.drawFrame(0x48, Camera.x +SCREEN_WIDTH-50 + seedFrameDx[seedIconFrame], Camera.y+20, seedFrames[seedIconFrame], 36, (byte) 0, 0X03E9);
        
        //semilla
        Draw.drawImageClip(0x2F, Camera.x +SCREEN_WIDTH-35, Camera.y+20, 99, 0, 7, 0xc, 36, (byte) 0, 0X03E9);
        // The same clip is drawn at one spot with transforms 0 and 1.
        Draw.drawImageClip(0x2F, Camera.x +SCREEN_WIDTH-35, Camera.y+20, 99,0, 7, 0x0c, 36, (byte) 1, 0X03E9);
        GameData.drawNumber(seedCount,Camera.x +SCREEN_WIDTH-15,Camera.y+20,digitFont,0x2f,0X03E9);

        if(GameData.heroType == 0){
            // Hero 0 uses sprite 0x56 with animation 5, and any other hero uses 0x57 with
            // animation 9.
            Draw.drawCompositeSprite((byte) 0x56, Camera.x+30 +playerOffsetX, Camera.y+playerY, facingRight, GameData.spriteFrames, GameData.animFrames[5], 0x14);
        }else{
            Draw.drawCompositeSprite((byte)0x57, Camera.x+30+playerOffsetX, Camera.y+playerY, facingRight, GameData.spriteFrames, GameData.animFrames[9], 0x14);
        }

        // Until roundStarted is set, only the HUD and the player are drawn and nothing advances.
        if(this.roundStarted == false){
            return;
        }

         // Counts ticks; every 10th tick takes one from timeLeft, so the starting 45 lasts 450 ticks
         // before it stops at 0.
         if(++countdownTicks >= 10){
            countdownTicks = 0;
            timeLeft--;
            if(timeLeft <= 0){
                timeLeft = 0;
            }
        }

          // The round ends when the player box touches the one-pixel strip 345 below the camera
          // top, when timeLeft runs out, or once roundOver is latched. Latching keeps this branch
          // running on later ticks.
          if(Draw.intersects(Camera.x+30, Camera.y+playerY-15, 0x1d, 0x2d, Camera.x, Camera.y+SCREEN_HEIGHT+25,SCREEN_WIDTH, 1) == true || timeLeft <= 0 || this.roundOver == true){  

            this.roundOver = true;
            // On timeout, the player slides right 8 px per tick with both speeds zeroed, so it no
            // longer moves vertically. On the other endings, fallSpeed 10 drops it.
            if(timeLeft <= 0){
                playerOffsetX+=8;
                fallSpeed = 0;
                riseSpeed = 0;
            }else{
                fallSpeed = 10;
                riseSpeed = 1;
                rising = false;
            }

            // Pays out one seed per tick at 5 points each, so 4 seeds add 20 over 4 ticks. After
            // that, endTicks counts 21 more ticks before the scene changes.
            if(seedCount > 0){

                GameData.player.score+= 5;
                seedCount--;
            }else{
                endTicks++;
                    
            }
             Draw.drawFrame(0x48,Camera.x+30 + seedFrameDx[seedIconFrame], Camera.y+80, seedFrames[seedIconFrame], 36, (byte) 0, 0X03E9);
             GameData.drawNumber(seedCount,Camera.x+100, Camera.y+80, this.digitFont ,0x2f, 0X03E9);
             Draw.drawImage(0x2E,Camera.x+30, Camera.y+140, 36, (byte) 0, 11);


             GameData.drawNumber(GameData.player.score,Camera.x+100, Camera.y+140, digitFont ,0x2f, 11);

            if(endTicks > 20){
                // Stage 81 for hero 0, or 12 otherwise: the wipe adds one on its way to loading,
                // so play resumes at stage 82 or 13.
                setScene((byte) 0x0f);
                    if(GameData.heroType == 0){
                        GameData.stage =0x51;
                    }else{
                        GameData.stage = 0x0c;
                    }


              this.game.mapObjects[0x0e][0x07] =1;

              this.roundOver = false;
              fallSpeed = 1;
              playerOffsetX = 0;
              riseSpeed = 1;
              timeLeft = 45;
              endTicks = 0;
              seedCount = 0;
              playerY = 110;
              rising = false;
              countdownTicks = 0;
              lives = 3;
              this.roundStarted = false;
              // Seeds taken this round (-1) become available again for the next round.
              for (int i = 0; i < items.length; i++) {
                  if (items[i][2] == -1) {
                      items[i][2] = 0;
                  }
              }


            }

        }else{

            // The camera moves 8 px per tick while pickups keep their world x, so they pass the
            // player at that speed.
            Camera.x += 8;
            for (int i = 0; i < items.length; i++) {
                if (items[i][2] == 0) {
                    items[i][3]++;
                    items[i][3] %= seedFrames.length;
                    Draw.drawFrame(0x48, items[i][0] + seedFrameDx[items[i][3]], items[i][1] + Camera.y, seedFrames[items[i][3]], 36, (byte) 0, 0X03E9);
                    // Seed hit test: the player box is 29 x 45 (0x1d by 0x2d) starting 15 px above
                    // playerY, checked against a 12 x 12 box at the seed.
                    if (Draw.intersects(Camera.x+30, Camera.y+playerY-15, 0x1d, 0x2d, items[i][0] + seedFrameDx[items[i][3]], items[i][1] + Camera.y, 12, 12)) {
                        seedCount++;
                        items[i][2] = -1;
                    }
                } else if (items[i][2] == 1) {
                    byte[] hazardFrames = {0, 1, 2};
                    short[][] hazardParts = {{0, 0, 19, 18}, {0, 18, 30, 22}, {30, 0, 24, 33}, {31, 33, 12, 6}, {44, 33, 11, 6},
                            {58, 0, 24, 54}, {82, 0, 16, 31}, {83, 32, 13, 21}, {0, 40, 21, 22}, {21, 40, 25, 11},
                            {21, 51, 37, 20}, {58, 54, 21, 25}, {79, 54, 27, 29}, {0, 62, 11, 16}, {0, 78, 29, 27},
                            {29, 71, 29, 26}, {58, 83, 4, 11}, {62, 83, 50, 15}, {29, 99, 34, 8}, {64, 99, 29, 18}};
                    short[][] hazardLayouts = {{0, 0, -4, 41, 0, 13, 19, -8, 30, 0, 1, 30, 0, 0, 0},
                            {9, 0, -15, 51, 0, 14, 25, 0, 22, 0, 10, 39, -17, 0, 0},
                            {8, 0, -19, 31, 0, 15, 19, 0, 4, 0, 2, 28, -19, 0, 0},
                            {11, 0, -28, 40, 0, 12, 20, -10, 14, 0, 6, 30, -32, 15, 0, 7, 46, -37, 2, 0, 16, 16, -12,
                            41, 0, 3, 49, -19, 0, 0, 4, 26, 0, 24, 0}, {5, 0, 0, 0, 0},
                            {17, 4, -26, 0, 0, 18, 0, -18, 20, 0, 19, 0, 0, 25, 0}};
                    items[i][3]++;
                    items[i][3] %= seedFrames.length;
                    Draw.drawCompositeSprite((byte) 30, items[i][0] + hazardFrameDx[items[i][3]], items[i][1] + Camera.y, this.facingRight, hazardParts, hazardLayouts[hazardFrames[items[i][3]]], 1001);
                    // Hazard hit test: a 76 x 37 box against the player box at playerY itself.
                    // With no lives left, a hit ends the round. Otherwise a hit costs a life only
                    // when hurtTimer is 0, which gives 15 ticks of immunity.
                    if (Draw.intersects(Camera.x+30, Camera.y+playerY, 0x1d, 0x2d, items[i][0] + hazardFrameDx[items[i][3]], items[i][1] + Camera.y, 76, 37)) {
                        if (lives <= 0) {
                            this.roundOver = true;
                        } else if (hurtTimer == 0) {
                            lives--;
                            hurtTimer = 15;
                        }
                    }
                }
            }

        }


        // red flash on odd frames while hurt
        if(this.hurtTimer > 0){

            // Flashes on the odd counts from 9 down to 1, in the second part of the 15-tick
            // immunity.
            if (hurtTimer == 1 || hurtTimer == 3 || hurtTimer == 5 || hurtTimer == 7 || hurtTimer == 9) {
                Draw.drawRect((byte) 1, Camera.x -8, Camera.y, SCREEN_WIDTH, SCREEN_HEIGHT, false, 0x14, 16711680, 1000);
            }
            this.hurtTimer--;
        }

        // Life icons, 10 px apart from x 10.
        for(int i=0; i< this.lives;i++){
            Draw.drawImage(41, Camera.x+10+(i*10), Camera.y+40, 36, (byte) 0, 1001);
        }


        // Each speed doubles per tick up to 10 (1, 2, 4, 8, 10). playerY grows by fallSpeed minus
        // riseSpeed, so a larger fallSpeed moves the player down the screen and a larger riseSpeed moves it
        // up.
        if (rising == false) {
            fallSpeed += fallSpeed;
            if (fallSpeed >= 0xa) {
                fallSpeed = 0xa;
            }
        } else {
            riseSpeed += riseSpeed;
            if (riseSpeed >= 0xa) {
                riseSpeed = 0xa;
            }
        }

        // While rising, movement stops once the player box touches the one-pixel strip at the top
        // of the screen. With fallSpeed held at 1, riseSpeed goes 2, 4, 8, 10, so playerY changes
        // by -1, -3, -7 and then -9 per tick.
        if (rising == true) {
            if (Draw.intersects(Camera.x+30, Camera.y+playerY -15, 0x1d, 0x2d, Camera.x, Camera.y,
                    SCREEN_WIDTH, 1) == false) {
                playerY += fallSpeed - riseSpeed;
            }

        } else {

            // When falling, the player moves freely. With riseSpeed 1, fallSpeed goes 2, 4, 8, 10
            // and playerY grows by 1, 3, 7 and then 9 per tick, until the bottom strip ends the
            // round at a playerY of about 315.
            playerY += fallSpeed - riseSpeed;

        }

    }

    public void onKeyPressed(int key) {


        // Confirm during a live round resets both speeds to 1 and starts rising; the key release
        // resets the speeds again and stops the rise. After roundOver, confirm is ignored.
        switch (key) {
            case KEY_FIRE: // Fire
            case KEY_5:

                if(this.roundOver ==false){
                    fallSpeed =1;
                    riseSpeed=1;
                    rising = true;
                }
                break;

            default:
                break;
        }
    }
}
