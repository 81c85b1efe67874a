import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	/*** 字体 ****/
	protected final static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	protected static final byte CODE_2 = 2;

	protected static final byte CODE_3 = 3;
	protected final static byte CODE_5 = 5;

	public static int animTick = 0;

	static MenuPanel menuPanel;

	String[] dialogOptions;

	static byte state = -3, backState = -3;

	static int blinkTick = 0;

	GameData game;

	byte step = 0;

	// 对话的栈
	byte[][] dialogCodes;
	String[][] dialogTexts;
	short[][][] frames;

	byte charsShown;
	static int frameCounter = 0;
	static int lineIndex;

	static byte dialogGroup;
	static byte cursor;
	boolean paused;

	int gridColCount = 240 / cellSize;

	int[] equipHeight = new int[bagRow];

	boolean buyPending = false;

	boolean active;
	boolean canLevelUp;

	static final byte MAX_TABS = 3;
	short[][] equipTable = new short[3][9];
	short[][] eventFlags;
	byte[][] bagTable;
	boolean falling;
	boolean finished2;

	/**
	 * Runs once per frame. eventMode is reset to 1 before anything else, so state 16 reaches
	 * handleTouch only if a call made after this point sets it back to 0.
	 */
	protected void paint(Graphics graphics) {
		game.eventMode = 1;
		game.player.tick();
		animTick++;
		graphics.setFont(smallFont);
		switch (state) {
		case -3:
			drawStartup(graphics, -3);
			break;
		case -2:
			drawStartup(graphics, -2);
			break;
		case -1:
			drawStartup(graphics, -1);
			break;
		case 0:
			drawStartup(graphics, 0);
			break;
		case 1:
			// States that translate by the negative camera offset draw in world coordinates, which
			// is why helpers such as drawContinuePrompt add Camera.x and Camera.y to their screen
			// positions.
			graphics.translate(-Camera.x, -Camera.y);
			drawDialog(graphics);
			break;
		case 2:
			Camera.moveTo(0, 0);
			backState = 2;
			fillBackground(graphics, 0);
			updateBar();
			break;
		case 4:
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawMenuScene(graphics);
			break;
		case 5:
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawGuide(graphics);
			break;
		case 6:
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawContribution(graphics, Camera.x, Camera.y);
			break;
		case 7:
			backState = 7;
			game.update();
			game.draw(graphics);
			if (buyPending)
				state = 9;
			break;
		case 9:
			graphics.setColor(0x000000);
			// The black copy is drawn first and one pixel up and left of the white one, so it
			// shows as a shadow. Reversing the two calls would hide the white text.
			graphics.drawString("暂 停", 117 + 3, 160, Graphics.HCENTER
					| Graphics.TOP);
			graphics.setColor(0xffffff);
			graphics.drawString("暂 停", 117 + 4, 160 + 1, Graphics.HCENTER
					| Graphics.TOP);
			break;
		case 10:
		case 12:
			// In states 10 and 12 the player is held in state 9 while the dialog or choice panel
			// is drawn on top.
			game.player.setState((byte) 9);
			game.player.animate();
			game.draw(graphics);
			break;
		case 11:
			game.draw(graphics);
			break;
		case 14:

			if (game.sceneId == 83)
				updateCutscene();
			else
				game.player.animate();
			game.draw(graphics);
			drawMenu(graphics);
			break;
		case 15:
			graphics.translate(-Camera.x, -Camera.y);
			drawIntro(graphics);
			break;
		case 16:
			game.player.animate();
			game.draw(graphics);
			if (game.eventMode == 0) {
				handleTouch(graphics);
			} else {
				checkTouchAction();
			}
			break;
		case 17:
			updateEnding();
			break;
		case 18:
			Camera.moveTo(0, 0);
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			updateTransition();
			break;
		case 19:
			game.update();
			game.draw(graphics);
			tickBlink();
			break;

		case 20:
			graphics.translate(-Camera.x, -Camera.y);
			fillBackground(graphics, 0);
			drawContinuePrompt(graphics);
			break;

		case 21:
			fillBackground(graphics, 0);
			drawConfirmPanel(graphics);
			break;
		case 22:
			updateAchieved();
			break;

		case 23:
			graphics.translate(-Camera.x, -Camera.y);
			updateContinue();
			break;

		case 25:
			graphics.translate(-Camera.x, -Camera.y);
			game.drawScene(graphics);
			updateCgScene();
			break;

		case 26:
			graphics.translate(-Camera.x, -Camera.y);
			updateCutscene();
			break;
		case 29:
			game.resetScene();
			game.resetActors();

			setScene((byte) 1);
			updateSoundTest();
			break;
		case 32:
			updateBoss(0, 0);
			break;
		case 33:
			drawDebug(graphics);
			break;
		default:
			break;
		}

		// Drawn after the switch so the overlay, dialog box and choice panel sit above the scene.
		drawOverlay(graphics);

		if (state == 10) {
			drawDialogBox(graphics, Camera.x, Camera.y);
		}
		if (state == 12) {
			drawDialog(graphics, dialogOptions,
					dialogCodes[dialogGroup][cursor]);
		}
	}

	public void drawContinuePrompt(Graphics graphics) {

		Draw.drawString(graphics, "是否继续游戏", 120 + Camera.x, 50 + Camera.y,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);

		Draw.drawString(graphics, "是", 120 + Camera.x, 80 + Camera.y,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);
		Draw.drawString(graphics, "否", 120 + Camera.x, 80 + 20 * 1 + Camera.y,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);

		int shift = 0;

		// animTick is wrapped here, and the change is shared with every other user of animTick.
		// The frames run 1→0, 2→1, 3→1, 4→1 then back to 0, so the cursor is nudged right by one
		// pixel on three frames out of four.
		if (animTick < 2) {
			shift = 0;
		} else {
			shift = 1;
			animTick = animTick % 4;
		}

		// blinkTick is used as the selected row: 0 puts the cursor at y 80 beside "是", 1 puts it
		// at y 100 beside "否".
		Draw.drawImage(69, 50 + Camera.x + shift, 80
				+ 20 * blinkTick + Camera.y,
				20, (byte) 0, 10);
	}

	public void tickBlink() {
		if (game.player.state == 21
				|| game.player.state == 9) {
			game.player.locked = false;
			game.player.setState((byte) 21);
		}

		blinkTick++;

		// The check uses ==, so the scene switch fires only on the frame the count reaches exactly
		// 20. It does not fire if the count is already past 20.
		if (blinkTick == 20) {
			setScene((byte) 15);
		}

	}

	private void checkTouchAction() {

		switch (game.sceneId) {
		case 13:

			// Scene 13 stays interactive only while that quest flag is still 0.
			if (game.questFlags[0][11] == 0) {

				game.interactive = true;
			} else {
				game.interactive = false;
			}
			if (game.autoWalk) {
				if (game.player.state != 21) {
					game.player.setState((byte) 21);
				}
			}

			// The target box takes the player's own y, so only horizontal overlap decides the hit.
			// Here the player reaches it when touching x 100 to 150; the default case uses x 80 to
			// 130.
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

	private void handleTouch(Graphics graphics) {
		switch (game.sceneId) {
		case 0:
			if (game.questFlags[4][11] == 0
					|| (game.questFlags[6][11] == 1)) {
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
			// Scene 82 returns to play at once, with no walk to a trigger box.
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
	private void drawDialog(Graphics graphics) {
		// 清空屏幕
		fillBackground(graphics, 0);
		step++;

		Draw.drawBox((byte) 1, Camera.x, Camera.y,
				240, 320, true,
				Graphics.LEFT | Graphics.TOP, 0, 10);
		// The bar width grows 16 px per frame (step * 240 / 15); step 15 gives the full 240 px.
		Draw.drawBox((byte) 1, Camera.x, Camera.y
				+ 200, step * 240 / 15, 1,
				true, Graphics.LEFT | Graphics.TOP, 0xff0000, 11);

		// The first frame only loads animation frames. Later frames call loadNext until it reports
		// true, then switch to state 14 and reset step so the next load starts from an empty bar.
		if (step == 1) {
			loadAnimFrames();

		} else {
			if (game.loadNext()) {
				setScene((byte) 14);
				step = 0;
				playStateMusic();
			}
		}
	}

	public void loadDialog() {
		InputStream is = getClass().getResourceAsStream("dialog.dat");
		DataInputStream dis = new DataInputStream(is);
		// The tables are cleared first, so after a read error they are either null or only partly
		// filled.
		dialogCodes = null;
		dialogTexts = null;
		try {
			// Layout: a short giving the group count, then for each group an unsigned byte entry
			// count, and for each entry a code byte, a short byte length and that many UTF-8
			// bytes.
			int tLength = dis.readShort();

			dialogCodes = new byte[tLength][];
			dialogTexts = new String[tLength][];

			for (int i = 0; i < tLength; i++) {
				int subLength = Draw.toUnsigned(dis.readByte());

				dialogCodes[i] = new byte[subLength];
				dialogTexts[i] = new String[subLength];

				for (int j = 0; j < subLength; j++) {
					dialogCodes[i][j] = dis.readByte();
					byte[] ts = new byte[dis.readShort()];
					dis.read(ts);
					dialogTexts[i][j] = new String(ts, "UTF-8");

				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadAltDialog() {
		InputStream is = getClass().getResourceAsStream("dialog1.dat");
		DataInputStream dis = new DataInputStream(is);
		dialogCodes = null;
		dialogTexts = null;
		try {
			int tLength = dis.readShort();

			dialogCodes = new byte[tLength][];
			dialogTexts = new String[tLength][];

			for (int i = 0; i < tLength; i++) {
				int subLength = Draw.toUnsigned(dis.readByte());

				dialogCodes[i] = new byte[subLength];
				dialogTexts[i] = new String[subLength];

				for (int j = 0; j < subLength; j++) {
					dialogCodes[i][j] = dis.readByte();
					byte[] ts = new byte[dis.readShort()];
					dis.read(ts);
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

		// line must be positive; with 0 the string never shrinks and the loop never ends. For
		// example, "abcdefghij" with 7 gives "abcdefg" and "hij". An empty string gives an empty
		// Vector.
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

	public void drawCharacter(Graphics dameiren, int i, int j, int k) {
		// Codes 0, 2, 3 and 4 draw no portrait. Any other code indexes frames[0] as a source
		// rectangle.
		if (k != 0)
			if (k != 2)
				if (k != 3)
					if (k != 4)
						Draw.drawRegion(dameiren, 109, i + 240 - 4,
								j + 320 - 42, frames[0][k][0],
								frames[0][k][1], frames[0][k][2],
								frames[0][k][3], 40, 0);
	}

	public void drawTitleBar(Graphics graphics, int k, int x, int y) {
		// The bar widens from x + 120. With k = 8 the middle is 176 px wide and the end pieces sit
		// at 120 − 88 and 120 + 88.
		Draw.drawRegion(graphics, 17, x + 120, y, 6, 0, 176 * k / 8, 54,
				33, 0);
		Draw.drawRegion(graphics, 17, x + 120 - 176 * k / 16, y, 0, 0, 6, 54,
				40, 0);
		Draw.drawRegion(graphics, 17, x + 120 + 176 * k / 16, y, 234, 0, 6, 54,
				36, 0);

	}

	public void drawTypewriter(int i, int j, String[][] code, int sub, int w,
			int size) {
		// charsShown rises by one per call up to 2 * size, and the result must fit in a byte. With
		// size 7 and charsShown 10, the first line shows 7 characters and the second shows 3.
		charsShown = (byte) Math.min(++charsShown, size * 2);

		int len = code[sub][1].length();
		Draw.drawText((byte) 4,
				code[sub][1].substring(
						Math.min(frameCounter * size, len),
						Math.min(len,
								frameCounter * size
										+ Math.min(charsShown, size))), i + 20,
				j - 20, 36, w, 11);

		if (charsShown >= size) {

			// The second line is drawn only when a later chunk exists. A 20-character text with
			// size 7 has 3 chunks, so this holds while frameCounter < 2.
			if ((frameCounter < ((code[sub][1].toCharArray().length + size - 1) / size - 1))) {
				Draw.drawText(
						(byte) 4,
						code[sub][1]
								.substring(
										Math.min((frameCounter + 1) * size, len),
										Math
												.min(
														len,
														(frameCounter + 1)
																* size
																+ Math
																		.min(
																				charsShown
																						- size,
																				size))),
						i + 20, j, 36, w, 0x00001389);
			}
		}
	}

	/*** 绘制出现对话框箭头 **/
	public void drawDialogBox(Graphics graphics, int x, int y) {
		// The portrait is drawn before the box image, so the box is painted over it. The box's
		// anchor 36 (BOTTOM | LEFT) puts its bottom edge at the screen bottom.
		drawCharacter(graphics, x, y, dialogCodes[dialogGroup][cursor]);
		graphics.drawImage(Draw.getImage(17), x, y
				+ 320, 36);

		// The name plate is centred in a 60 px slot; a 40 px wide plate starts at x + 10.
		Draw.drawRegion(graphics, 73, x + (60 - frames[1][dialogCodes[dialogGroup][cursor]][2]) / 2,
				y + 320 - 41, frames[1][dialogCodes[dialogGroup][cursor]][0],
				frames[1][dialogCodes[dialogGroup][cursor]][1], 
				frames[1][dialogCodes[dialogGroup][cursor]][2], frames[1][dialogCodes[dialogGroup][cursor]][3], 36, 0);

		Draw.drawRegion(graphics, 19, x + 240
				- 9, y + 320 - (animTick / 2 % 2 == 0 ? 8 : 7), 
				animTick / 2 % 2 == 0 ? 14 : 0, 0, 14,
				12, 40, 0);

		graphics.setColor(0xffffff);

		graphics.setFont(smallFont);

		// Text wraps at 7 characters, and two lines show at once.
		Vector substr = wrapText(dialogTexts[dialogGroup][cursor], 7);

		int mLength = substr.size();

		if (paused) {

			// While paused, a third line is drawn and all lines move up 5 px per tick, clipped to
			// the 40 px box. After 4 ticks the view has moved 20 px and lineIndex advances by one
			// line.
			graphics.setClip(x, y + 320 - 39, 240, 40);

			for (int i = lineIndex; i < lineIndex + 2 + 1; i++) {
				if (i <= mLength - 1) {
					graphics.drawString((String) substr.elementAt(i), x + 10, y
							+ 320 - 39 + (i - lineIndex) * 18
							- blinkTick * 5, 20);
				}
			}

			// On the current text's last line, the last entry of the group ends the dialog. Any
			// earlier entry moves to the next one without scrolling.
			if (cursor >= dialogTexts[dialogGroup].length - 1) {
				if (lineIndex + 1 > mLength - 1) {
					if (game.eventMode == 0) {
						applyResult();
					} else {
						applyDialogEvent();
					}
					paused = false;
					return;
				}
			} else {
				if (lineIndex + 1 >= mLength) {
					cursor++;
					lineIndex = 0;
					blinkTick = 0;
					paused = false;
					return;
				}
			}
			blinkTick++;
			if (blinkTick >= 4) {
				paused = false;
				if (cursor >= dialogTexts[dialogGroup].length - 1) {
					if (lineIndex + 1 > mLength - 1) {
						if (game.eventMode == 0) {
							applyResult();
						} else {
							applyDialogEvent();
						}
						paused = false;
						blinkTick = 0;
						return;
					} else {
						lineIndex++;
					}
				} else {
					if (lineIndex + 1 >= mLength) {
						cursor++;
						lineIndex = 0;
						blinkTick = 0;
						paused = false;
						return;
					} else {
						lineIndex++;
					}
				}
				paused = false;
			}

		} else {

			for (int i = lineIndex; i < lineIndex + 2; i++) {
				if (i <= mLength - 1) {
					graphics.drawString((String) substr.elementAt(i), x + 10, y
							+ 320 - 39 + (i - lineIndex) * 18, 20);
				}
			}

		}
	}

	public void applyDialogEvent() {
		switch (dialogGroup) {
		case 45:
			// Column 11 of questFlags is written as a stage marker. Finishing a stage mostly sets
			// its row to 1 and the next row to -1.
			game.questFlags[0][11] = -1;
			game.autoWalk = false;
			break;
		case 46:
			game.questFlags[0][11] = 1;
			game.questFlags[1][11] = -1;
			eventFlags[4][3] = 0;
			break;
		case 47:
			game.questFlags[1][11] = 1;
			game.questFlags[2][11] = -1;
			eventFlags[7][3] = 0;
			break;
		case 48:
			// Groups 48 and 58 open the two-choice panel. Because state is then 12, the closing
			// check leaves it in place instead of returning to state 7.
			dialogOptions = new String[] { "给", "不给" };
			setScene((byte) 12);
			break;
		case 49:
			game.questFlags[2][11] = 1;
			game.questFlags[3][11] = -1;
			break;
		case 51:
			game.objectTable[9][7] = 1;
			game.objectTable[9][4] = 0;
			game.objectTable[9][5] = -1;
			game.actors[0].mode = 2;
			break;
		case 52:
			game.questFlags[3][11] = -2;
			game.objectTable[11][5] = 0;
			break;
		case 53:
			game.questFlags[3][11] = 1;
			game.questFlags[4][11] = -1;
			game.autoWalk = false;
			game.objectTable[12][5] = 0;
			break;
		case 54:
			game.questFlags[4][11] = 1;
			game.questFlags[5][11] = -1;
			break;
		case 55:
			game.questFlags[5][11] = 1;
			game.questFlags[6][11] = -1;
			eventFlags[5][3] = 0;
			break;
		case 56:
			game.actors[0].mode = 3;
			game.questFlags[6][11] = -1;
			game.objectTable[15][5] = -1;
			break;
		case 57:
			game.actors[0].mode = -1;
			game.autoWalk = true;
			game.objectTable[15][7] = 1;
			break;
		case 58:
			dialogOptions = new String[] { "给", "不给" };
			setScene((byte) 12);
			break;
		case 59:
			game.questFlags[7][11] = 1;
			game.questFlags[8][11] = -1;
			break;
		case 61:
			game.actors[0].mode = 3;
			break;
		case 62:
			game.objectTable[11][5] = 0;
			game.questFlags[8][11] = 1;
			game.questFlags[9][11] = -1;
			break;
		case 63:
			game.questFlags[9][11] = -2;
			game.actors[0].mode = -1;
			break;
		case 64:
			game.questFlags[10][11] = -2;
			break;
		case 65:
			game.questFlags[10][11] = 1;
			eventFlags[6][3] = 0;
			game.objectTable[20][5] = 0;
			game.questFlags[11][11] = -1;
			break;

		case 66:
			game.questFlags[11][11] = -2;
			break;
		case 74:
			game.objectTable[15][5] = -1;
			game.questFlags[6][11] = 1;
			game.questFlags[7][11] = -1;
			eventFlags[8][3] = 0;
			break;
		case 75:
			game.questFlags[9][11] = 1;
			game.questFlags[10][11] = -1;
			game.objectTable[18][5] = 0;
			break;
		case 76:
			eventFlags[0][3] = 0;
			break;
		default:
			break;
		}
		game.interactive = false;
		if (state != 12)
			setScene((byte) 7);

	}

}
