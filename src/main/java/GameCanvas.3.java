import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
	/**
	 * System face, plain style, medium size.
	 */
	protected static final Font smallFont = Font.getFont(0, 0, 0);
	protected static final byte CODE_2 = 2;

	protected static final byte CODE_3 = 3;
	protected static final byte CODE_21 = 21;
	static MenuPanel menuPanel;
	String[] dialogOptions;
	static byte state = -3;
	static int blinkTick = 0;
	public static int animTick = 0;
	GameData game;
	byte[][] dialogCodes;
	String[][] dialogTexts;
	short[][][] frames;
	static byte dialogGroup;
	static byte cursor;
	byte cellCount = 8;
	byte rowGap = 1;
	/**
	 * 240 / 8 gives 30-pixel cells. 320 / 30 + 1 gives 11 rows, the extra row covering the 20
	 * pixels left below ten rows.
	 */
	int cellCountX = 240 / cellCount;
	int cellCountY = 320 / cellCountX + 1;
	int[] buffer = new int[cellCountY];
	/**
	 * The wipe lasts 11 rows * 1 + 15 + 2 = 28 frames. The last row starts 10 frames after the
	 * first and needs 15 frames to grow its square to the full 30-pixel cell.
	 */
	int listHeight = cellCountY * rowGap + cellCountX / 2 + 2;
	private int hintIndex;
	boolean confirmOpen;
	int drawFlags;
	short[][] equipTable = new short[3][9];
	short[][] eventFlags;
	byte[][] bagTable;
	boolean dirHeld;
	short playerGold;
	short playerExp;
	boolean finished;
	
	// Applies the outcome of the finished dialog group to the story state.
	public void applyResult()
	{
		switch(dialogGroup)
		{
			case 0:
				game.quests[0][11] = -1;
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
				game.player.gold += 500;
				game.quests[0][11] = 1;
				break;
			case 5:
				dialogOptions = new String[]{"借", "不借"};
				setScene((byte)12);
				// Returns before talking is cleared, unlike case 59, which also opens scene 12 but
				// falls through to clear it.
				return;
			case 43:
				game.quests[4][11] = -1;
				game.scripted = false;
				game.player.setState((byte)9);
				break;
			case 46:
				eventFlags[4][3] = 0;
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
				game.scripted = true;
				game.quests[5][11] = -3;
				game.mapObjects[9][7] = 1;
				break;
			case 50:
				eventFlags[7][3] = 0;
				game.mapObjects[14][7] = 0;
				game.quests[6][11] = -1;
				game.scripted = false;
				break;
			case 51:
				game.mapObjects[15][7] = 1;
				game.mapObjects[15][4] = 0;
				game.mapObjects[15][5] = -1;
				game.actors[0].aiState = 2;
				break;
			case 52:
				game.quests[6][11] = -2;
				game.scripted = true;
				game.player.movable = false;
				game.mapObjects[16][5] = 0;
				// Places the object one screen width (240 pixels) to the right of the player.
				game.mapObjects[16][0] = (short)(game.player.x + 240);
				break;
			case 53:
				game.quests[7][11] = -1;
				game.scripted = false;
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
				eventFlags[6][3] = 0;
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
				game.scripted = true;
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
				game.actors[0].aiState = -1;
				game.actors[0].hp = 0;
				game.actors[0].setAction((byte)7);
				game.spawnEffect(game.actors[0].x, game.actors[0].y + 10, (byte)8, dirHeld?1:0, 0, 0);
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
				game.scripted = true;
				break;
			case 66:
				game.quests[13][11] = -2;
				game.mapObjects[7][0] = -100;
				break;
			case 67:
				game.quests[13][11] = 1;
				game.quests[14][11] = -1;
				eventFlags[1][3] = 0;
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
				game.scripted = true;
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
				game.mapObjects[30][0] = (short)(game.player.x + 240);
				game.mapObjects[30][1] = (short)game.player.y;
				game.mapObjects[30][7] = 2;
				game.scripted = true;
				break;
			case 74:
				game.quests[16][11] = 20;
				break;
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
				eventFlags[8][3] = 0;
				break;
			case 83:
				game.quests[11][11] = 1;
				game.mapObjects[2][5] = 0;
				break;
			case 84:
				game.quests[13][11] = -3;
				game.mapObjects[7][5] = -1;
				game.scripted = false;
				game.mapObjects[26][5] = 0;
				break;
			case 85:
				game.quests[15][11] = 1;
				game.quests[16][11] = -1;
				game.mapObjects[2][5] = -1;
				eventFlags[9][3] = 0;
				break;
			case 86:
				game.quests[16][11] = 10;
				game.scripted = false;
				game.actors[1].aiState = 6;
				break;
			default:
				break;
		}
		game.talking = false;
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
		// Choice types 0, 2, 3 and 4 show no portrait.
		if (type != 0 && type != 2 && type != 3 && type != 4) {
			drawPortrait(graphics, x, y, dialogCodes[dialogGroup][cursor]);
		}
		graphics.drawImage(Gfx.getImage(17), x, y + 320, 36);
		// Centres the speaker frame in a 60-pixel-wide slot. Frame rows hold x, y, width and
		// height.
		Gfx.drawImageRegion(graphics, 73, x + (60 - frames[1][dialogCodes[dialogGroup][cursor]][2]) / 2, y + 320 - 41, frames[1][dialogCodes[dialogGroup][cursor]][0],
				frames[1][dialogCodes[dialogGroup][cursor]][1], frames[1][dialogCodes[dialogGroup][cursor]][2], frames[1][dialogCodes[dialogGroup][cursor]][3], 36, 0);
		// blinkTick 0 or 1 puts the pointer beside the first or second option (y offsets 37 and
		// 19). It shifts 2 pixels on even animTicks.
		graphics.drawImage(Gfx.getImage(99), x + 5 + (animTick % 2 == 0 ? 2 : 0), y + 320 - (37 - blinkTick * 18), 20);
		graphics.setColor(16777215);
		graphics.setFont(smallFont);
		graphics.drawString(options[0], x + 20, y + 320 - 37, 20);
		graphics.drawString(options[1], x + 20, y + 320 - 19, 20);
	}
	
	private void updateAndDraw(Graphics graphics) {
		game.active = false;
		if (buffer[0] < listHeight) {
			int i = 0;
			while (i < cellCountY) {
				int j = 0;
				while (j < cellCount) {
					// Squares grow from each cell's centre, with the half-size capped at 15, so a
					// row is fully covered once its count reaches 15.
					Gfx.drawRect((byte)1, Camera.x + cellCountX / 2 + j * cellCountX - (buffer[i] > cellCountX / 2 ? cellCountX / 2 : buffer[i]), Camera.y + cellCountX / 2 + i * cellCountX - (buffer[i] > cellCountX / 2 ? cellCountX / 2 : buffer[i]), buffer[i] * 2 > cellCountX ? cellCountX : buffer[i] * 2, buffer[i] * 2 > cellCountX ? cellCountX : buffer[i] * 2, true, 20, 0, 500);
					++j;
				}
				++i;
			}
		} else {
			try {
				game.loadMap();
			}
			catch (Exception e) {
			}
			for (int i = 0; i < cellCountY; ++i) {
				this.buffer[i] = 0;
			}
			Camera.setPosition(0, 0);
			if (game.player.hp <= 0) {
				Gfx.resetEffects();
				// Keeps scene 20 from being entered again while it is already the state.
				if (state != 20) {
					setScene((byte)20);
				}
			} else if (game.battleWon) {
				Gfx.resetEffects();
				setScene((byte)32);
				game.battleWon = false;
				// Gold and experience rewards come from columns 0 and 1 of the eventFlags row
				// chosen by drawFlags.
				playerGold = eventFlags[drawFlags][0];
				playerExp = eventFlags[drawFlags][1];
				game.player.animFrame = 0;
				game.player.animState = 9;
			} else {
				setScene((byte)1);
				// The stage stops at 83, and drawLoadingScreen treats 83 as the end of the game
				// instead of respawning.
				if (game.stage != 83) {
					game.stage++;
				}
			}
		}
		++blinkTick;
		int[] buffer = this.buffer;
		// This still runs on the frame the map loads, so the next wipe begins with row 0 already
		// at 1.
		buffer[0] = buffer[0] + 1;
		// Each row starts growing the frame after the row above passes rowGap, so the wipe sweeps
		// downward one row per frame.
		for (int i = 0; i < this.buffer.length - 1; ++i) {
			if (this.buffer[i] > rowGap) {
				int[] array = this.buffer;
				int n = i + 1;
				array[n] = array[n] + 1;
			}
		}
	}
	
	private void drawLoadingScreen(final Graphics graphics) {
		if (blinkTick < 10) {
			int i = 0;
			while (i < 4) {
				// Four arcs centred on the screen start at 90 degrees each, forming a full disc,
				// and shrink by 9 degrees a frame until they vanish at tick 10.
				Gfx.drawArc((byte)2, Camera.x - 150 + 120, Camera.y - 150 + 160, 300, 300, 90 * i, (10 - blinkTick) * 9, true, 20, 0, 3000);
				++i;
			}
		} else if (game.stage == 83) {
			setScene((byte)26);
			finished = true;
		} else {
			game.player.restoreAt(game.player.checkpoint);
			game.player.hp = game.player.maxHp;
			game.player.mp = game.player.maxMp;
			setScene((byte)16);
		}
		++blinkTick;
	}
	
	private void drawAboutScreen(final Graphics graphics, final int n, final int n2) {
		this.fillBackground(graphics, 0);
		graphics.setFont(smallFont);
		Gfx.drawText((byte)4, "关      于", n + 120, n2 + 4, 17, 16777215, 1);
		graphics.setFont(smallFont);
		for (int i = 0; i < aboutLines.length; ++i) {
			Gfx.drawText((byte)4, aboutLines[i], n + 120, n2 + 25 + i * 20, 17, 16777215, 1);
		}
		Gfx.drawText((byte)4, "返回", 239 + Camera.x, 319 + Camera.y, 40, 15790335, 111);
	}
	
	private void drawHelpScreen(final Graphics graphics) {
		this.fillBackground(graphics, 0);
		// The page count rounds up: 15 lines give 14 / 7 + 1 = 3 pages. An empty help list still
		// yields one page.
		hintIndex = (helpLines.length - 1) / 7  + 1;
		if (blinkTick >= hintIndex || blinkTick < 0) {
			// Wraps the page index both ways, so -1 becomes the last page and hintIndex becomes 0.
			// This holds only for values no lower than -hintIndex.
			blinkTick = (blinkTick + hintIndex) % hintIndex;
		}
		int page = blinkTick * 7;
		Gfx.drawText((byte)4, "游戏帮助", 121 + Camera.x, 30 + Camera.y, 17, 15790335, 111);
		graphics.setFont(smallFont);
		for (int i = 0; i < 7 && page + i < helpLines.length; ++i) {
			Gfx.drawText((byte)4, helpLines[page + i], Camera.x + 120, 55 + i * 20 + Camera.y, 17, 15790335, 111);
		}
		if (blinkTick != 0) {
			Gfx.drawText((byte)4, "<<", 119 + Camera.x, 200 + Camera.y, 24, 15790335, 111);
		}
		if (blinkTick != hintIndex - 1) {
			Gfx.drawText((byte)4, ">>", 121 + Camera.x, 200 + Camera.y, 20, 15790335, 111);
		}
		Gfx.drawText((byte)4, "返回", 239 + Camera.x, 319 + Camera.y, 40, 15790335, 111);
	}
	
	private void drawCredits(final Graphics graphics) {
		Camera.setPosition(0, 0);
		final String[] array = { "开发:示例工作室" };
		graphics.setFont(smallFont);
		for (int i = 0; i < array.length; ++i) {
			Gfx.drawText((byte)4, array[i], 120, 40 + i * 20, 17, 16777215, 1);
		}
		// Quits after 31 frames of credits.
		if (++blinkTick > 30) {
			GameMIDlet.quit();
		}
	}
	
	private void drawSettingsScreen(final Graphics graphics) {
		this.fillBackground(graphics, 0);
		Gfx.drawText((byte)4, "游戏设置", 121 + Camera.x, 30 + Camera.y, 17, 15790335, 1);
		Gfx.drawText((byte)4, "声音", 70 + Camera.x, 90 + Camera.y, 17, 16777215, 1);
		Gfx.drawText((byte)4, this.confirmOpen ? "开" : "关", 110 + Camera.x, 90 + Camera.y, 17, 16777215, 1);
		Gfx.drawText((byte)4, "返回", 239 + Camera.x, 319 + Camera.y, 40, 15790335, 111);
	}


	
	public void playStateMusic()
	{
		// confirmOpen is the sound setting shown as on or off on the settings screen. While it is
		// off, no music starts.
		if (!confirmOpen)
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
}
