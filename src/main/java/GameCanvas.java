import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {

	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;

	/**
	 * Face, style and size 0 are FACE_SYSTEM, STYLE_PLAIN and SIZE_MEDIUM.
	 */
	protected static final Font smallFont = Font.getFont(0, 0, 0);

	// 系统预留按键键值
	public static final int KEY_UP         = -1;
	/**
	 * These negative values are raw device key codes, not MIDP game actions; some handsets report
	 * different codes.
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
	 * The Canvas digit, star and pound codes are ASCII values below 128, so the byte cast keeps
	 * them intact.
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

	public static final byte KEY_STAR    = (byte)Canvas.KEY_STAR;              // '*'
	public static final byte KEY_POUND   = (byte)Canvas.KEY_POUND;             // '#'

	// 游戏状态
	protected static final byte STATE_LOGO_1 = -3;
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

	static MenuPanel menuPanel;
	String[] textLines;
	String[][] textTable;

	/**
	 * Starts on the first logo screen (STATE_LOGO_1).
	 */
	static byte state = -3;
	static byte lastState = -3;

	static int blinkTick = 0;
	static int subIndex = 0;
	public static int animTick = 0;

	public static boolean soundOn = false;
	public static boolean hasSave = false;

	GameData game;
	static GameCanvas instance;

	byte arrowOffset;
	byte arrowTick;
	boolean paintLocked;
	String[] menuItems = {"\u65b0\u6e38\u620f", "\u8bfb\u53d6\u5b58\u6863", "\u5e2e\u52a9", "\u5173\u4e8e", "\u8bbe\u7f6e",
			"\u9000\u51fa"};
	byte[] mouseEquip = new byte[15];
	int mode = -1;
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
	static boolean paused;
	byte waitTick;

	// 切屏条纹效果
	byte stripeCount = 8;
	byte stripeStep = 1;
	byte stripeSpeed = 3;
	int stripeSize = 240 / stripeCount;
	/**
	 * The integer division 320 / 30 gives 10 rows, covering only 300 px; the extra row covers the
	 * remaining 20 px.
	 */
	int stripeRows = 320 / stripeSize + 1;
	int[] stripeOffsets = new int[stripeRows];
	/**
	 * Derived length of the stripe transition: stripeSize = 240 / 8 = 30 px, stripeRows = 320 / 30
	 * + 1 = 11, so stripeFrames = 11 * 1 + 15 + 2 = 28. Field initializers run top to bottom, so
	 * stripeCount, stripeStep and stripeSize must stay declared above this line.
	 */
	int stripeFrames = stripeRows * stripeStep + stripeSize / 2 + 2;

	private static final String[] ABOUT_LINES = {"星海科技荣誉出品",
			"\u5ba2\u670d\u7535\u8bdd\uff1a", "000 - 00000000", "Email:", "service@publisher.example",
			" 开发：蓝山工作室"};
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
	byte rootTab;
	byte charCursor;
	byte mouse;
	byte modeSub;
	byte scrollTop;
	boolean inShop;
	byte lastItem;
	boolean canBuy;
	byte buyCount;
	boolean refresh;
	public byte activeTab;
	boolean active;
	boolean popup;
	int waitTime;
	static final byte ROW_COUNT = 3;
	short[][] slotData = new short[3][9];
	short[][] equipStats;
	byte[][] itemTable;
	byte[][] digitFrames;
	byte pageIndex;
	byte[][] mapTable;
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
	byte[] buffer;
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

  public GameCanvas() {
    // Full-screen mode lets the canvas use the whole 240x320 area that the layout constants
    // assume.
    setFullScreenMode(true);
    instance = this;
    game = new GameData();
  }

  /**
   * Resetting blinkTick here gives every state's frame counter a start of 0.
   */
  public static void setState(byte b1) {
    blinkTick = 0;
    state = b1;
  }

  private void drawMenuBackground() {
    Draw.drawImage(53, 0, 0, 0x14, (byte)0, 0);
  }

  public void drawMenuLabel(int sx, int sy, int subIndex, int depth) {
    Draw.drawImage(58, sx, sy, 0x21, (byte)0, depth);
    // The label strip stacks 49x13 cells vertically, so subIndex selects the row at y = 13 *
    // subIndex.
    Draw.drawImageClip(64, sx, sy - 10, 0, 13 * subIndex, 49, 13, 0x21, (byte)0, depth);
    // On every third frame both arrows move 5 px toward the label, giving a pulse.
    if (++arrowTick == 3) {
      arrowOffset = 5;
      arrowTick = 0;
    } else {
      arrowOffset = 0;
    }

    Draw.drawImage(126, sx - 38 + arrowOffset, sy - 17, 3, (byte)1, depth);
    Draw.drawImage(126, sx + 38 - arrowOffset, sy - 17, 3, (byte)0, depth);
  }

  public void drawMenuBar() {
    // 绘制标题
    final byte[] menuBar = { 0, 1, 2, 3, 4, 5};
    drawMenuBackground();
    // menuBar has six entries, one for each menuItems entry; subIndex outside 0..5 throws
    // ArrayIndexOutOfBoundsException.
    drawMenuLabel(SCREEN_WIDTH / 2, SCREEN_HEIGHT - 5, menuBar[subIndex], 0x0d);
  }

  private void drawMenuList() {
  	int flag;

  	// animTick is only wrapped here, not advanced; the cursor shifts 1 px while it is 2 or 3.
  	if(animTick < 2)
  		flag = 0;
  	else {
  		flag = 1;
  		animTick %= 4;
  	}

    Draw.drawImage(69, GameData.camera.x + SCREEN_WIDTH / 2 - 60 + flag, GameData.camera.y + 56 + subIndex * 25, 0x24, (byte)0, 0x0c);
    final int LINES = 7;
    for (int i = 0; i < LINES; i++) {
      // Seven 53x13 rows are taken from the strip and placed 25 px apart.
      Draw.drawImageClip(65, GameData.camera.x + SCREEN_WIDTH / 2 - 27, GameData.camera.y + 43 + i * 25, 0, 13 * i, 53, 13, 20, (byte)0, 11);
    }
  }

  public void fillBackground(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(GameData.camera.x, GameData.camera.y, SCREEN_WIDTH, SCREEN_HEIGHT);
  }

  // 通关字幕向上滚动，结束后回到主菜单
  private void drawCredits() {
    blinkTick++;
    // Scrolls up 5 px per frame and reaches the -20 floor at tick 68 (320 - 340). At tick 101 the
    // state switches to 2, and setState resets blinkTick.
    int startY = SCREEN_HEIGHT - blinkTick * 5;
    if (startY < -20) {
      startY = -20;
    }
    if (blinkTick <= 100) {
      String[] lines = {"\u606d\u559c\u901a\u5173", "", "", "\u5236\u4f5c", "\u7a0b\u5e8f:", "\u7f8e\u5de5:",
              "\u7b56\u5212:", "\u5f00\u53d1\u516c\u53f8:", "蓝山工作室"};
      for (int i = 0; i < lines.length; i++) {
        Draw.drawString((byte)4, lines[i], SCREEN_WIDTH / 2, startY + i * 20, 0x21, 0xffffff, 0);
      }
      return;
    }
    setState((byte)2);
  }

  // 显示开场图片，20帧后自动跳过
  private void drawSplash(Graphics g, int index) {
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

    // img stays null for any index outside -3..-1.
    if (++blinkTick < 20) {
       fillBackground(g, 0xffffff);
       g.drawImage(img, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2,
      		 Graphics.HCENTER | Graphics.VCENTER);
    } else {
      // After 20 frames the splash advances by feeding keyPressed a KEY_NUM0 event rather than
      // changing state directly.
      keyPressed(Canvas.KEY_NUM0);
    }
  }

  private void drawGoods() {
    Draw.drawImage(88, GameData.camera.x, GameData.camera.y, 20, (byte)0, 10);

    Draw.drawImage(101, GameData.camera.x+2, GameData.camera.y+SCREEN_HEIGHT-10, 36, (byte)0, 11);

	  if(mode == -1){
		for(int i=0;i<2;i++){
			Draw.drawImageClip(98, GameData.camera.x + i*55+9, GameData.camera.y + 15, 0, 13*i, 27, 13, 20, (byte)0, 13);
			// The highlighted root tab is drawn at depth 12 instead of 10.
			Draw.drawImage(102, GameData.camera.x + i*55+2, GameData.camera.y + 10, 20, (byte)0, rootTab == i ? 12 : 10);
			Draw.drawImageClip(98, GameData.camera.x + i*55+9, GameData.camera.y + 15, 0, i == 0 ? 0 : 65, 27, 13, 20, (byte)0, 13);
		}
	    return;
	  }

	  String str = "总钱数:" + game.player.money +"金";

	  Draw.drawString((byte)4, str, GameData.camera.x + 50, GameData.camera.y + 45+100, 0x14, 0x000000, 0x0b);

	  byte temp = 0;

	  int flag;
	  if(animTick < 2) {
		  flag = 0;
	  } else {
		  flag = 1;
		  animTick %= 4;
	  }

	  Draw.drawImage(69, GameData.camera.x + 2+( active ? 0 : flag) , GameData.camera.y + 52+modeSub * 25, 0x14, (byte)0, 0x0b);

	  short[][] icons= new short[14][4];
	  String[][] str2 =new String[14][4];

	  if(mode == 0){
		  switch(activeTab){
			  case 0:
				  lastItem = 6;
				  // Four rows are visible starting at scrollTop, so scrollTop + 3 must be a valid
				  // index. Item names for this tab start at offset 10.
				  for (int i = scrollTop; i<scrollTop+4; i++) {
					    Draw.drawFrame(50, GameData.camera.x + 20, GameData.camera.y + 50+(i-scrollTop)*25, game.iconIds[i], 20, (byte)0, 11);
					    Draw.drawString((byte)4, game.itemNames[i+10][0], GameData.camera.x + 40, GameData.camera.y + 50+(i-scrollTop)*25, 20, 0x000000, 11);

					  str=game.stats[2][i][0]+"";
						// The price is drawn in red when the player's money is below it.
						Draw.drawString((byte)4, str, GameData.camera.x + 120, GameData.camera.y + 50+(i-scrollTop)*25, 0x14, game.player.money-game.stats[2][i][0]>=0?0x000000:0xff0000, 11);
				  }
				  drawTextBlock(GameData.camera.x+4, GameData.camera.y+205, game.itemNames, mouse+10, 0, 8);
				  break;
			  case 1:
				  lastItem=-1;
				  // Builds a compact list of entries whose price field is positive; mouseEquip
				  // maps each list position back to its stats index. lastItem ends at the last
				  // list position, or -1 when nothing qualifies. icons and str2 hold at most 14
				  // rows.
				  for(int i = 0;i<game.stats[0].length;i++){
			        if (game.stats[0][i][4] > 0) {
			        	lastItem++;
			        	mouseEquip[lastItem] = (byte)i;
				        for (int j = 0; j < game.icons[0][i/3].length;j++) {
				        	// Three consecutive stats entries share one icon row, hence i / 3.
				        	icons[lastItem][j] = game.icons[0][i/3][j];
				        }
					    str2[lastItem][0] = game.descriptions[0][i][0];
					    str2[lastItem][1] = game.descriptions[0][i][1];
					  }
				  }
				  for (int i = scrollTop; i<scrollTop+4; i++) {
					    Draw.drawSprite(33, GameData.camera.x + 20, GameData.camera.y + 50 + temp * 25, icons[i], 20, (byte)0, 11);
					    Draw.drawString((byte)4, str2[i][0], GameData.camera.x + 40, GameData.camera.y + 50 + temp * 25, 20, 0x000000, 11);

					    str=game.stats[0][mouseEquip[i]][4]+"";
						Draw.drawString((byte)4, str, GameData.camera.x + 120, GameData.camera.y + 50+(i-scrollTop)*25, 0x14, game.player.money-game.stats[0][mouseEquip[i]][4]>=0?0x000000:0xff0000, 11);
					    temp++;
				  }
				  drawTextBlock(GameData.camera.x+4, GameData.camera.y+205, game.descriptions[0], mouseEquip[mouse], 0, 15);
				  break;
			  case 2:
				  lastItem=-1;
				  for(int i = 0;i<game.stats[0].length;i++){
				        if (game.stats[1][i][4] > 0) {
				        	lastItem++;
				        	mouseEquip[lastItem] = (byte)i;
					        for (int j = 0; j < game.icons[1][i/3].length;j++) {
					        	icons[lastItem][j] = game.icons[1][i/3][j];
					        }
						    str2[lastItem][0] = game.descriptions[1][i][0];
						}
				  }
				  for (int i = scrollTop; i<scrollTop+4; i++) {
					    Draw.drawSprite(33, GameData.camera.x + 20, GameData.camera.y + 50 + temp * 25, icons[i], 20, (byte)0, 11);
					    Draw.drawString((byte)4, str2[i][0], GameData.camera.x + 40, GameData.camera.y + 50 + temp * 25, 20, 0x000000, 11);

					    str=game.stats[1][mouseEquip[i]][4]+"";
						Draw.drawString((byte)4, str, GameData.camera.x + 120, GameData.camera.y + 50+(i-scrollTop)*25, 0x14, game.player.money-game.stats[1][mouseEquip[i]][4]>=0?0x000000:0xff0000, 11);
					    temp++;
				  }
				  drawTextBlock(GameData.camera.x+4, GameData.camera.y+205, game.descriptions[1], mouseEquip[mouse], 0, 15);
				  break;
			  default:
				  break;
		  }
	  } else if(mode == 1){
		  switch(activeTab){
			  case 0:
				  temp = 0;
				  lastItem=-1;

				  for(int i = 0;i<game.player.shopItems.length;i++) {

					  if(game.player.shopItems[i][0]==1) {
						  lastItem++;
					  }
				  }

				  // Here i counts every shop slot, while temp advances only for held items so that
				  // rows pack together.
				  for(int i = scrollTop;i<scrollTop+4;i++) {
					  if(game.player.shopItems[i][0]==1) {
						  Draw.drawString((byte)4, game.itemNames[game.player.shopItems[i][1]][0], GameData.camera.x + 55, GameData.camera.y + 50+temp * 25, 0x14, 0x000000, 12);
						  Draw.drawFrame(50, GameData.camera.x + 30, GameData.camera.y + 50+(i-scrollTop)*25, game.iconIds[game.player.shopItems[i][1]-10], 20, (byte)0, 11);
						  game.drawNumber(game.player.shopItems[i][2], GameData.camera.x + 150, GameData.camera.y + 65+temp * 25, digitFrames,47, 11);

						  if(mouse == i) {
							  // The sell price is half the buy price, using integer division: a
							  // price of 25 sells for 12.
							  str = "卖出价格:     "+ game.stats[2][game.player.shopItems[i][1]-10][0]/2 +" 金";
							  Draw.drawString((byte)4, str,GameData.camera.x+20,GameData.camera.y+SCREEN_HEIGHT-30, 0x24, 0x000000, 11);
						  }

					  	  temp++;
					  }
				  }

				  break;
			  case 1:
			  {
				  lastItem=-1;
				  byte[] list = new byte[10];
				  // Every slot is set to -1 as the loop reaches it, and compaction only writes to
				  // positions at or below i. Slots past the final lastItem therefore stay -1, and
				  // the draw loop skips them. The list holds 10 entries, so skillItems must not be
				  // longer.
				  for(int i = 0;i<game.player.skillItems.length;i++) {
					list[i]=-1;
					if (game.player.skillItems[i][0]==1&&game.player.skillItems[i][1]<50) {
						lastItem++;
						// Ids 30..49 map to list index id - 30; ids of 50 and above belong to the
						// next tab.
						list[lastItem] = (byte)(game.player.skillItems[i][1]-30);
					}
				  }
				  temp=-1;
				  for(int i = scrollTop;i<scrollTop+4;i++) {
					  if(list[i]>=0) {
						  temp++;
				          Draw.drawSprite(33, GameData.camera.x + 20, GameData.camera.y + 50 + (temp) * 25, game.icons[0][list[i]/3], 20, (byte)0, 11);
						  Draw.drawString((byte)4, game.descriptions[0][list[i]][0], GameData.camera.x + 65, GameData.camera.y + 50 + (temp) * 25, 20, 0x000000, 11);
						  if(mouse == i) {
							  // Math.abs keeps the displayed sell price non-negative.
							  str = "卖出价格:     "+ Math.abs(game.stats[0][list[i]][4]/2) +" 金";
							  Draw.drawString((byte)4, str,GameData.camera.x+20,GameData.camera.y+SCREEN_HEIGHT-30, 0x24, 0x000000, 11);
						  }
					  }
				  }
				  break;
			  }
			  case 2:
			  {
				  lastItem=-1;
				  byte[] list = new byte[10];
				  for(int i = 0;i<game.player.skillItems.length;i++) {
					list[i]=-1;
					if(game.player.skillItems[i][0]==1&&game.player.skillItems[i][1]>=50&&game.player.skillItems[i][1]<70) {
						lastItem++;
						// Ids 50..69 map to list index id - 50.
						list[lastItem] = (byte)(game.player.skillItems[i][1]-50);
					}
				  }
				  temp=-1;
				  for(int i = scrollTop;i<scrollTop+4;i++) {
					  if(list[i]>=0) {
						  temp++;
				          Draw.drawSprite(33, GameData.camera.x + 20, GameData.camera.y + 50 + (temp) * 25, game.icons[1][list[i]/3], 20, (byte)0, 11);
						  Draw.drawString((byte)4, game.descriptions[1][list[i]][0], GameData.camera.x + 55, GameData.camera.y + 50 + (temp) * 25, 20, 0x000000, 11);
						  if(mouse == i) {
							  str = "卖出价格:     "+ Math.abs(game.stats[0][list[i]][4]/2) +" 金";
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

	  // Three tab headers; the selected one is drawn at depth 12 so it sits above the others at
	  // 10.
	  for(int i=0;i<3;i++){
		  Draw.drawImageClip(98, GameData.camera.x + i*55+9, GameData.camera.y + 15, 0, 26+13*i, 27, 13, 20, (byte)0, 13);
		  Draw.drawImage(102, GameData.camera.x + i*55+2, GameData.camera.y + 10, 20, (byte)0, activeTab == i ? 12 : 10);
	  }

	  // The confirm popup has two option rows 22 px apart, and charCursor picks the row the cursor
	  // points at.
	  if(active) {
	      Draw.drawImage(69, GameData.camera.x + 50+4+flag, GameData.camera.y + 100+charCursor*25-5, 36, (byte)0, 100);
		  for(int i=0;i<2;i++) {
			  Draw.drawImage(66, GameData.camera.x + 50, GameData.camera.y + 100+i*22, 36, (byte)0, 99);
			  Draw.drawImageClip(98, GameData.camera.x + 77, GameData.camera.y + 96+i*22, i==0 ? 0:13, 78, 13, 13, 36, (byte)0, 100);
		  }
	  }
  }
}
