import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
   protected static final byte CODE_3 = 3;
   GameData game;
   static MenuPanel menuPanel;
   byte activeTab;
   boolean canLevelUp;
   boolean confirmOpen;
   int buffer[] = new int[cellCountY];
   int drawFlags;
   String dialogTexts[][];
   /**
    * Three wanderers with nine fields each; see moveWanderers.
    */
   short equipTable[][] = new short[3][9];
   short eventFlags[][];
   short frames[][][];
   byte bagTable[][];
   byte digitFont[][];
   byte bagCount;
   public static int animTick = 0;
   byte maxRows = 4;
   byte animIndex;
   byte bannerIndex;
   byte pageIndex;
   boolean dirHeld;
   byte animFrames[];
   byte levelUnlocks[];
   byte bounceOffsets[];
   short playerGold;
   short playerExp;
   byte hoverIndex;
   byte skillLevels[][];
   byte bannerFrames[][];
   byte pageFrames[][];
   byte mapTable[][];
   int fallSpeed = 1;
   int pageNumber = 1;
   boolean falling;
   short areaRects[][];
   static byte backState = -3;

   public static final String formatInt(int number) {
      return (new Integer(number)).toString();
   }

   /**
    * Pressed: outline, inner fill one layer below, and a bottom and right edge line. Unpressed:
    * one filled rounded shape.
    */
   public void drawPanel(int x, int y, int width, int height, int layer, boolean pressed, int color, boolean flag) {
      if(pressed) {
         Draw.addArcShape((byte)0, x, y, width, height, 4, 4, false, 20, 6571331, layer);
         Draw.addRect((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 10057590, layer - 1);
         Draw.addLine((byte)3, x + 2, y + height - 2, x + width - 2, y + height - 2, 20, 8220026, layer);
         Draw.addLine((byte)3, x + width - 2, y + 2, x + width - 2, y + height - 2, 20, 8220026, layer);
      } else {
         Draw.addArcShape((byte)0, x, y, width, height, 4, 4, true, 20, 12032632, layer);
      }

   }

   public void drawLabelPanel(int x, int y, int width, int height, int layer, boolean pressed, String text, int color) {
      if(pressed) {
         Draw.addArcShape((byte)0, x, y, width, height, 4, 4, false, 20, 6571331, layer);
         Draw.addRect((byte)1, x + 2, y + 2, width - 4, height - 4, true, 20, 10057590, layer - 1);
         Draw.addLine((byte)3, x + 2, y + height - 2, x + width - 2, y + height - 2, 20, 8220026, layer);
         Draw.addLine((byte)3, x + width - 2, y + 2, x + width - 2, y + height - 2, 20, 8220026, layer);
      } else {
         Draw.addArcShape((byte)0, x, y, width, height, 4, 4, true, 20, 12032632, layer);
      }

      // black shadow one pixel below and right, then the coloured label
      Draw.addText((byte)4, text, x + width / 2 + 1, pressed ? y + 2 : y + 1, 17, 0, layer);
      Draw.addText((byte)4, text, x + width / 2, pressed ? y + 1 : y, 17, color, layer);
   }

   public void drawShadowText(int layer, boolean pressed, int x, int y, String text, int color) {
      // The layer is one above the given one, so the text lies over a panel drawn on that layer.
      Draw.addText((byte)4, text, x, pressed ? y + 2 : y + 1, 20, 0, layer + 1);
      Draw.addText((byte)4, text, x, pressed ? y + 1 : y, 20, color, layer + 1);
   }

   public void drawCenteredText(int layer, boolean pressed, int x, int y, String text, int color) {
      Draw.addText((byte)4, text, x, pressed ? y + 2 : y + 1, 17, 0, layer + 1);
      Draw.addText((byte)4, text, x, pressed ? y + 1 : y, 17, color, layer + 1);
   }

   public void drawMenuCursor(int x, int y, int direction) {
      int blink = 0;
      if(animTick < 2) {
         blink = 0;
      } else {
         blink = 1;
         // Wraps the shared static tick, which updateAnimation also tests with % 2 and % 3, so the
         // cursor blink changes their timing too.
         animTick %= 4;
      }

      // Menu rows are 22 px apart, and the pointer follows activeTab.
      Draw.addImage(69, x + 4 + blink, y + this.activeTab * 22 - 5, 36, (byte)0, 100);
      int row = 0;
      if(!this.canLevelUp) {
         for(row = 0; row < 2; ++row) {
            Draw.addImage(66, x, y + row * 22, 36, (byte)0, 99);
            if(direction == 1) {
               Draw.addImageRegion(70, x + 22, y - 4, 0, 0, 27, 13, 36, (byte)0, 99);
            } else if(direction == -1) {
               Draw.addImageRegion(70, x + 22, y - 4, 0, 14, 25, 13, 36, (byte)0, 99);
            }

            Draw.addImageRegion(70, x + 22, y + 22 - 4, 0, 28, 27, 13, 36, (byte)0, 99);
         }
      } else {
         for(row = 0; row < 3; ++row) {
            Draw.addImage(66, x, y + row * 22, 36, (byte)0, 99);
            Draw.addImageRegion(70, x + 22, y - 4, 0, 0, 27, 13, 36, (byte)0, 99);
            Draw.addImageRegion(70, x + 22, y + 18, 0, 14, 25, 13, 36, (byte)0, 99);
            Draw.addImageRegion(70, x + 22, y + 40, 0, 28, 27, 13, 36, (byte)0, 99);
         }
      }

   }

   /**
    * Digit images sit side by side in one strip, each digitWidth wide, in order 0 to 9. The
    * do-while draws a single 0 for zero. Ten slots cover every int digit count, but a negative
    * number yields one negative digit and stops. Example: 407 is collected as 7, 0, 4 and drawn as
    * 4, 0, 7 at x, x + w and x + 2w.
    */
   public static void drawDigits(byte image, int number, int x, int y, int digitWidth, int anchor, int layer) {
      int height = 19;
      int step = digitWidth;
      int count = 0;
      int n = 0;
      int[] digits = new int[10];

      // digits are collected lowest first, then drawn from the highest one
      do {
         digits[count] = number % 10;
         number /= 10;
         ++count;
      } while(number > 0);

      for(n = 0; n < count; ++n) {
         Draw.addImageRegion(image, x + n * step, y, digits[count - 1 - n] * digitWidth, 0, digitWidth, height, anchor, (byte)0, layer);
      }

   }

   public void drawRunScreen(int x, int y) {
      Camera.moveTo(0, 0);
      Draw.addImage(60, 0, 0, 20, (byte)0, 10);
      Draw.addImageRegion(37, 54, 194, 23, 0, 5, 39, 36, (byte)0, 194);
      Draw.addFrame(37, 32, 165, this.bannerFrames[this.bannerIndex], 20, (byte)0, 194);
      this.updateAnimation();
      this.moveWanderers(140, 60, 35, 60);
      // bagTable is indexed by event index, so it needs at least as many rows as eventFlags (10
      // here). The label is centred on the 240 px screen.
      if(this.findHitIndex() != -1 && this.eventFlags[this.findHitIndex()][3] == 0) {
         Draw.addFrame(63, (240 - this.bagTable[this.findHitIndex()][2]) / 2, 17, this.bagTable[this.findHitIndex()], 36, (byte)0, 11);
      }

   }

   /**
    * Moves three wanderer sprites inside the box (x, y, width, height). Each equipTable row holds
    * frame index, turn countdown, x and y direction (0 means increasing), x and y speed, x, y and
    * draw transform, in columns 0 to 8.
    */
   public void moveWanderers(int x, int y, int width, int height) {
      for(int n = 0; n < this.equipTable.length; ++n) {
         if(this.equipTable[n][1] == 0) {
            equipTable[n][1] = (short)(10 + this.game.random(10));
            equipTable[n][2] = (short)this.game.random(1);
            equipTable[n][3] = (short)this.game.random(1);
         } else {
            --equipTable[n][1];
         }

         // A zero x speed marks a row not yet placed; equipTable starts all zero, so the first
         // call puts every wanderer near the box centre.
         if(equipTable[n][4] == 0) {
            equipTable[n][0] = (short)((byte)this.game.random(3));
            equipTable[n][4] = (short)(1 + this.game.random(1));
            equipTable[n][5] = (short)(1 + this.game.random(1));
            equipTable[n][6] = (short)(this.game.random(10) + x + width / 2);
            equipTable[n][7] = (short)(this.game.random(10) + y + height / 2);
         }

         // Cycles through mapTable, so loadStage step 3 must have run before this is first called.
         ++equipTable[n][0];
         equipTable[n][0] %= this.mapTable.length;
         // Leaving the box points the direction back inside and restarts the countdown, so a
         // random re-roll cannot push the sprite further out at once.
         if((equipTable[n][6] < x)) {
            equipTable[n][2] = 0;
            equipTable[n][1] = (short)(10 + this.game.random(10));
         } else if((equipTable[n][6] > x + width)) {
            equipTable[n][2] = 1;
            equipTable[n][1] = (short)(10 + this.game.random(10));
         }

         if((equipTable[n][7] < y)) {
            equipTable[n][3] = 0;
            equipTable[n][1] = (short)(10 + this.game.random(10));
         } else if((equipTable[n][7] > y + height)) {
            equipTable[n][3] = 1;
            equipTable[n][1] = (short)(10 + this.game.random(10));
         }

         equipTable[n][6] += equipTable[n][2] == 0?equipTable[n][4]:-equipTable[n][4];
         equipTable[n][7] += equipTable[n][3] == 0?equipTable[n][5]:-equipTable[n][5];
         // The transform follows the movement direction, giving one of four values 0 to 3.
         if(equipTable[n][2] == 0) {
            if(equipTable[n][3] == 1) {
               equipTable[n][8] = 0;
            } else {
               equipTable[n][8] = 2;
            }
         } else if(equipTable[n][3] == 1) {
            equipTable[n][8] = 1;
         } else {
            equipTable[n][8] = 3;
         }

         Draw.addFrame(18, equipTable[n][6], equipTable[n][7], this.mapTable[equipTable[n][0]], 20, (byte)this.equipTable[n][8], 500);
      }

   }

   /**
    * playerGold and playerExp hold the hero's position here. The hero box is the current frame's
    * width by 12 px, checked against a 25 by 25 cell per event. It returns the first match, or -1
    * when there is none.
    */
   public int findHitIndex() {
      for(int i = 0; i < this.eventFlags.length; ++i) {
         if(Draw.hitTest(this.playerGold, this.playerExp, this.skillLevels[this.animFrames[this.animIndex]][2], 12, this.eventFlags[i][0], this.eventFlags[i][1], 25, 25)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Loads one step per call, chosen by bagCount, so each frame only does a slice of the work.
    * Step 5 does nothing and step 6 reports completion. Callers must increment bagCount after a
    * false result and reset it to 0 after true.
    */
   public boolean loadStage() {
      switch(this.bagCount) {
      case 0:
          // Rows are {x, y, type, 0}. Type 0 rows come first, then type 1. x is not strictly
          // ascending.
          this.areaRects =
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
         menuPanel = new MenuPanel();
         break;
      case 2:
         // Eleven {x, y, width, height} regions; the last one is taller than the ten before it.
         this.digitFont = new byte[][]{{0, 1, 9, 11}, {11, 1, 6, 11}, {19, 1, 9, 11}, {29, 1, 9, 11}, {39, 1, 9, 11}, {49, 1, 9, 11}, {59, 1, 9, 11}, {69, 1, 9, 11}, {79, 1, 9, 11}, {89, 1, 9, 11}, {99, 0, 7, 12}};
         break;
      case 3:
         this.frames = new short[][][]{{{0, 0, 0, 0}, {0, 0, 36, 33}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 33, 34, 30}, {36, 1, 33, 31}, {69, 1, 29, 31}, {98, 0, 40, 32}, {138, 0, 26, 33}, {34, 32, 29, 39}, {63, 32, 33, 38}, {96, 32, 35, 36}, {131, 33, 31, 33}, {0, 71, 37, 32}, {37, 71, 26, 30}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {63, 70, 56, 42}}, {{0, 0, 0, 0}, {111, 0, 41, 13}, {59, 78, 39, 13}, {4, 78, 40, 13}, {58, 65, 40, 13}, {112, 65, 40, 13}, {58, 39, 40, 13}, {4, 65, 40, 13}, {112, 52, 39, 13}, {0, 0, 52, 13}, {58, 13, 41, 13}, {0, 39, 52, 13}, {56, 26, 44, 13}, {3, 26, 43, 13}, {5, 52, 39, 13}, {111, 13, 41, 13}, {111, 26, 41, 13}, {59, 52, 38, 13}, {105, 39, 51, 13}, {0, 13, 52, 13}, {58, 0, 41, 13}}};
         this.mapTable = new byte[][]{{15, 0, 8, 8}, {6, 0, 8, 8}, {0, 0, 5, 7}};
         this.pageFrames = new byte[][]{{0, 0, 10, 8}, {0, 8, 15, 12}, {15, 0, 18, 15}, {0, 8, 15, 12}, {0, 0, 10, 8}, {0, 0, 0, 0}};
         this.bannerFrames = new byte[][]{{0, 2, 22, 9}, {0, 11, 22, 9}, {0, 20, 22, 11}, {0, 31, 23, 11}};
         this.bagTable = new byte[][]{{0, 0, 46, 15}, {0, 15, 46, 15}, {46, 45, 46, 15}, {46, 0, 61, 15}, {0, 60, 45, 15}, {46, 15, 60, 15}, {46, 60, 46, 15}, {46, 30, 61, 15}, {0, 45, 46, 15}, {0, 30, 46, 15}};
         switch(GameData.heroType) {
         case 0:
            this.levelUnlocks = new byte[]{(byte)1, (byte)2, (byte)1, (byte)2};
            break;
         case 1:
            this.levelUnlocks = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0};
         }
         break;
      case 4:
         this.game.loadStageData();
         GameData.hero.stageMarks[0] = 0;
         GameData.hero.stageMarks[1] = 0;
         break;
      case 6:
         return true;
      }

      return false;
   }

   public void drawIntro() {
      Draw.addRect((byte)1, Camera.viewX, Camera.viewY, 240, 320, true, 20, 0, 10);
      // Progress bar grows by a sixth of the 240 px width per step; bagCount 3 gives 120 px.
      Draw.addRect((byte)1, Camera.viewX, Camera.viewY + 200, this.bagCount * 240 / 6, 1, true, 20, 16711680, 11);
      if(this.loadStage()) {
         this.bagCount = 0;
         setState((byte)33);
      } else {
         ++this.bagCount;
      }

   }

   public void loadAnimFrames() {
      this.animFrames = new byte[]{0, 1, 0, 2};
      if(this.confirmOpen) {
         MenuPanel.start(0);
      }

   }

   public void handleKey(int keyCode) {
      // negative codes are the direction and fire keys, the others the keypad's 2, 4, 5, 6 and 8
      switch(keyCode) {
      case -5:
      case 53:
         // Only an overlapped event whose column 3 is 0 can be entered. Its column 2 becomes the
         // map id.
         if(this.findHitIndex() != -1 && this.eventFlags[this.findHitIndex()][3] == 0) {
            GameData.mapId = (byte)this.eventFlags[this.findHitIndex()][2];
            setState((byte)1);
         }
         break;
      case -4:
      case 54:
         // Only moving right sets dirHeld, which selects transform 1 for the hero frame.
         this.dirHeld = true;
         this.maxRows = 3;
         break;
      case -3:
      case 52:
         this.dirHeld = false;
         this.maxRows = 2;
         break;
      case -2:
      case 56:
         this.dirHeld = false;
         this.maxRows = 1;
         break;
      case -1:
      case 50:
         this.dirHeld = false;
         this.maxRows = 0;
         break;
      default:
         break;
      }

   }

   public void resetState(int mode) {
      this.maxRows = 4;
      this.fallSpeed = 1;
      this.pageNumber = 1;
      this.falling = false;
   }

   public void updateAnimation() {
      // maxRows is the hero's movement state here: 0 up, 1 down, 2 left, 3 right, 4 idle, 5 idle
      // animation. No key sets it back to 4; only resetState does.
      switch(this.maxRows) {
      case 0:
         this.tryMove(0, -3);
         this.animFrames = new byte[]{3, 4, 3, 5};
         // A heroType other than 0 or 1 keeps the previous levelUnlocks array.
         switch(GameData.heroType) {
         case 0:
            this.levelUnlocks = new byte[]{1, 2, 1, 2};
            break;
         case 1:
            this.levelUnlocks = new byte[]{0, 0, 0, 0};
         default:
            break;
         }
         break;
      case 1:
         this.tryMove(0, 3);
         this.animFrames = new byte[]{0, 1, 0, 2};
         switch(GameData.heroType) {
         case 0:
            this.levelUnlocks = new byte[]{1, 2, 1, 2};
            break;
         case 1:
            this.levelUnlocks = new byte[]{-1, -1, -1, -1};
         default:
            break;
         }
         break;
      case 2:
         this.tryMove(-3, 0);
         this.animFrames = new byte[]{6, 7, 6, 8};
         switch(GameData.heroType) {
         case 0:
            this.levelUnlocks = new byte[]{1, 1, 1, 1};
            break;
         case 1:
            this.levelUnlocks = new byte[]{1, 1, 1, 1};
         default:
            break;
         }
         break;
      case 3:
         this.tryMove(3, 0);
         this.animFrames = new byte[]{6, 7, 6, 8};
         switch(GameData.heroType) {
         case 0:
            this.levelUnlocks = new byte[]{-1, -1, -1, -1};
            break;
         case 1:
            this.levelUnlocks = new byte[]{1, 1, 1, 1};
         default:
            break;
         }
         break;
      case 4:
         // idle: after a random while switch to the idle animation
         ++this.hoverIndex;
         // A new divisor between 30 and 49 is drawn each frame, so the wait before the idle
         // animation is random.
         if((this.hoverIndex % (30 + this.game.random(20)) == 0)) {
            this.maxRows = 5;
            this.pageIndex = 0;
            this.hoverIndex = 0;
         }
         break;
      case 5:
         this.animFrames = new byte[]{9};
         // The idle animation advances one frame every third tick.
         if(animTick % 3 == 0) {
            ++this.pageIndex;
         }

         // pageFrames and bounceOffsets both have six entries and share pageIndex.
         this.pageIndex %= this.pageFrames.length;
         this.bounceOffsets = new byte[]{0, -5, -8, -5, 0, 0};
         switch(GameData.heroType) {
         case 0:
            this.levelUnlocks = new byte[]{1};
            break;
         case 1:
            this.levelUnlocks = new byte[]{-1};
         default:
         }

         Draw.addFrame(74, this.playerGold - 5 + this.bounceOffsets[this.pageIndex], this.playerExp - (GameData.heroType == 0?8:9), this.pageFrames[this.pageIndex], 36, (byte)0, this.playerExp + 1);
         break;
      default:
         break;
      }

      if(animTick % 2 == 0) {
         ++this.animIndex;
      }

      // Wraps after the arrays above may have been swapped for shorter ones. In state 5 both have
      // one entry, so animIndex becomes 0.
      this.animIndex %= this.animFrames.length;
      Draw.addArcShape((byte)2, this.playerGold - 1, this.playerExp + 3, 20, 10, 0, 360, true, 36, 12835, this.playerExp);
      // Sorting by layer = y draws lower sprites in front. levelUnlocks is used as a per-frame x
      // offset and animFrames as an index into skillLevels, so levelUnlocks must be at least as
      // long as animFrames.
      Draw.addFrame(GameData.heroType == 0?61:62, this.playerGold + this.levelUnlocks[this.animIndex], this.playerExp, this.skillLevels[this.animFrames[this.animIndex]], 36, !this.dirHeld?(byte)0:(byte)1, this.playerExp);

   }

   /**
    * The hero moves only while Draw.hitTest passes for its box against the play area. The side
    * being moved toward is pulled in by the sprite's width or height.
    */
   public void tryMove(int dx, int dy) {
      byte width = this.skillLevels[this.animFrames[this.animIndex]][2];
      byte height = this.skillLevels[this.animFrames[this.animIndex]][3];
      if(Draw.hitTest(this.playerGold, this.playerExp, width, height, 0 + (this.maxRows == 2?width:0), 320 - (this.maxRows == 1?height:0), 240 - (this.maxRows == 3?width:0), 302 - (this.maxRows == 0?height:0))) {
         this.playerGold += dx;
         this.playerExp += dy;
      }

   }

   public void drawConfirmDialog(Graphics g) {
      this.fillBackground(g, 0);
      // Question centred on screen, yes at the bottom left, no at the bottom right. 33 matches
      // Graphics.HCENTER | Graphics.BOTTOM.
      Draw.addText((byte)4, "是否开启音乐", 120, 160, 33, 16777215, 50);
      Draw.addText((byte)4, "是", 10, 305, 33, 16777215, 50);
      Draw.addText((byte)4, "否", 230, 305, 33, 16777215, 50);
   }

   public void initGameData() {
      // Hero type 0 starts on map 0, any other type on map 13.
      if(GameData.heroType == 0) {
         GameData.mapId = 0;
         this.drawFlags = 0;
      } else {
         GameData.mapId = 13;
         this.drawFlags = 1;
      }

      GameData.hero.level = 1;
      GameData.hero.experience = 0;
      GameData.hero.gold = 0;
      GameData.hero.health = 50;
      GameData.hero.progress = 0;

      int row;
      int col;
      for(row = 0; row < GameData.hero.slots.length; ++row) {
         for(col = 0; col < GameData.hero.slots[row].length; ++col) {
            GameData.hero.slots[row][col] = 0;
         }
      }

      for(row = 0; row < GameData.hero.flags.length; ++row) {
         for(col = 0; col < GameData.hero.flags[row].length; ++col) {
            GameData.hero.flags[row][col] = 0;
         }
      }

      // Set after the clearing loops above, which would otherwise wipe these starting values.
      GameData.hero.slots[0][0] = 1;
      GameData.hero.slots[0][1] = 10;
      GameData.hero.slots[0][2] = 5;
      this.game.records[0][1] = 0;
      GameData.hero.enabled = new byte[]{1, 1, 1, 1};
      GameData.hero.gauges = new byte[][]{{0, 5, 0, 0}, {0, 5, 0, 0}, {0, 20, 0, 20}, {0, 20, 0, 20}};
      // Called last so it sees level 1 after the reset.
      GameData.hero.applyLevel(GameData.hero.level);
   }

   /**
    * Same stepping as drawIntro, but it resets the camera first and enters state 2 when done.
    */
   public void drawLoading() {
      Camera.moveTo(0, 0);
      Draw.addRect((byte)1, Camera.viewX, Camera.viewY, 240, 320, true, 20, 0, 10);
      Draw.addRect((byte)1, Camera.viewX, Camera.viewY + 200, this.bagCount * 240 / 6, 1, true, 20, 16711680, 11);
      if(this.loadStage()) {
         this.bagCount = 0;
         setState((byte)2);
      } else {
         ++this.bagCount;
      }

   }
}
