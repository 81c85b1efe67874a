import javax.microedition.lcdui.Canvas;

// Key handling for the title, menu, dialogue, shop, bag and equipment screens: the key press is
// routed by the current state, and the shop, bag and equipment actions change the player's
// gold and slots.
// Members used here and declared in other sections:
//   public static void setScene(byte scene)
//   public void playStateMusic()
//   public void initGameData()
//   public void handleKey(int key)
//   public void onKeyPressed(int key)
public final class GameCanvas extends Canvas
{
	protected static final byte SCROLL_STEP = 3;
	static MenuPanel menuPanel;
	/**
	 * Current scene. It starts at -3, the first loading step.
	 */
	static byte state = -3;
	/**
	 * Scene that help, about, settings and similar screens return to on back.
	 */
	static byte backState = -3;
	static int optionIndex = 0;
	static int subIndex = 0;
	GameData game;
	byte menuCursor;
	boolean confirmed;
	String[] mainMenuItems = {"\u65b0\u6e38\u620f", "\u8bfb\u53d6\u5b58\u6863", "\u5e2e\u52a9", "\u5173\u4e8e", "\u8bbe\u7f6e",
			"\u9000\u51fa"};
	/**
	 * Maps a shop row to a scroll id within its kind.
	 */
	byte[] shopItemIds = new byte[15];
	/**
	 * -1 means no shop tab has been entered, 0 means buying, and 1 means selling.
	 */
	int tradeMode = -1;
	String[][] textContent;
	static byte dialogGroup;
	boolean pageTurned;
	private int helpPageCount;
	boolean detailOpen;
	boolean tabEntered;
	boolean soundOn;
	byte itemAction;
	byte tabIndex;
	byte choiceCursor;
	byte itemCursor;
	byte rowCursor;
	byte scrollOffset;
	boolean itemTabActive;
	/**
	 * Index of the last entry in the list being browsed. 0 means the list has at most one entry,
	 * and the movement keys then do nothing.
	 */
	byte lastItemIndex;
	boolean levelTooLow;
	public byte optionCursor;
	boolean popupOpen;
	boolean canUseItem;

	/**
	 * Routes one key press by the current state. 50, 52, 53, 54 and 56 are the number keys 2, 4,
	 * 5, 6 and 8 and are paired with up, left, fire, right and down. -6 and -7 are the soft keys.
	 */
	public void keyPressed(int keyCode)
	{
		// Every press is reported to the game first, whatever the state.
		game.keyDown(keyCode);
		// negative codes are the handset's arrow, fire and soft keys, the others are number keys
		switch (state)
		{
			// States -3, -2 and -1 form a chain: any key loads the next resource and moves on,
			// ending in scene 22.
			case -3:
				Draw.load(15);
				setScene((byte) -2);
				break;
			case -2:
				Draw.load(108);
				setScene((byte) -1);
				break;
			case -1:
				Draw.load(23);
				setScene((byte) 22);
				break;
			case 0:
				confirmed = false;
				setScene((byte) 2);
				break;
			case 2:
				switch (keyCode)
				{
					case -6:
					case -5:
					case 53:
						switch (subIndex)
						{
							case 0:
								setScene((byte) 29);
								break;
							case 1:
								game.reset();
								game.initWorld();
								initGameData();
								game.loadSave();
								// A loaded game at story step 0 with hero 1 starts that hero at
								// step 13.
								if (GameData.storyStep == 0 && GameData.hero == 1)
								{
									GameData.storyStep = 13;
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
						// The cursor is reset so the next screen and a later return start at the
						// first entry.
						subIndex = 0;
						break;
					case -4:
					case 54:
						if (subIndex < mainMenuItems.length - 1)
						{
							subIndex++;
						}
						else
						{
							subIndex = 0;
						}
						break;
					case -3:
					case 52:
						if (subIndex > 0)
						{
							subIndex--;
						}
						else
						{
							subIndex = mainMenuItems.length - 1;
						}
						break;
					default:
						break;
				}
				break;
			case 3:
				switch (keyCode)
				{
					case -6:
					case -5:
					case 53:
						switch (subIndex)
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
							// Index 2 has no case, so choosing it only resets the cursor. Both
							// directions wrap over 0 to 6.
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
						subIndex = 0;
						break;
					case -4:
					case 54:
						if (subIndex < 6)
						{
							subIndex++;
						}
						else
						{
							subIndex = 0;
						}
						break;
					case -3:
					case 52:
						if (subIndex > 0)
						{
							subIndex--;
						}
						else
						{
							subIndex = 6;
						}
						break;
					default:
						break;
				}
				break;
			case 4:
				switch (keyCode)
				{
					case -7:
						setScene(backState);
						break;
					case -6:
					case -5:
					case 53:
						soundOn = !soundOn;
						if (soundOn)
						{
							playStateMusic();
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
			case 5:
				switch (keyCode)
				{
					case -7:
					case -6:
						optionIndex = 0;
						setScene(backState);
						break;
					case -4:
					case 54:
						// Help pages stop at the first and last page instead of wrapping.
						if (optionIndex < helpPageCount - 1)
						{
							optionIndex++;
						}
						break;
					case -3:
					case 52:
						if (optionIndex > 0)
						{
							optionIndex--;
						}
						break;
					default:
						break;
				}
				break;
			case 6:
				switch (keyCode)
				{
					case -7:
					case -6:
						setScene(backState);
						break;
					default:
						break;
				}
				break;
			case 7:
				// Every key goes to the player's movement handler first. Confirm keys also raise
				// confirmPressed.
				GameData.player.onMoveKey(keyCode);
				switch (keyCode)
				{
					case -5:
					case 53:
						game.confirmPressed = true;
						break;
					default:
						break;
				}
				break;
			case 9:
				switch (keyCode)
				{
					case -7:
						setScene((byte) 7);
						break;
					default:
						break;
				}
				break;
			case 10:
				switch (keyCode)
				{
					case -5:
					case 53:
						// Only the first confirm acts. Later confirms are ignored while pageTurned
						// stays set.
						if (!pageTurned)
						{
							pageTurned = true;
							optionIndex = 0;
						}
						break;
					default:
						break;
				}
				break;
			case 12:
				switch (keyCode)
				{
					case -5:
					case 53:
						// Hero 0 and the other hero have separate dialogue groups with their own
						// prices.
						if (GameData.hero == 0)
						{
							switch (dialogGroup)
							{
								case 5:
									// Paying 500 sets flag [2][11] to 1, and declining sets it to
									// -1. After either payment result, every NPC whose column [1]
									// is 2 gets -1 in column [0].
									if (optionIndex == 0)
									{
										if (GameData.player.gold >= 500)
										{
											GameData.player.gold -= 500;
											game.npcFlags[2][11] = 1;
											game.startDialog(9);
										}
										else
										{
											game.startDialog(10);
										}
										for (int i1 = 0; i1 < game.npcs.length; i1++)
										{
											if (game.npcs[i1][1] == 2)
											{
												game.npcs[i1][0] = -1;
											}
										}
										break;
									}
									game.npcFlags[2][11] = -1;
									game.startDialog(11);
									break;
								case 59:
									// Gold is taken only when option 0 is chosen and the player
									// has at least 1000. Otherwise dialogue 61 follows.
									if (optionIndex == 0 && GameData.player.gold >= 1000)
									{
										GameData.player.gold -= 1000;
										game.npcFlags[10][11] = 1;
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
								if (optionIndex == 0)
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
								else if (optionIndex == 1)
								{
									game.startDialog(50);
								}
								break;
							default:
								break;
						}
						break;
					case -2:
					case 56:
						// The dialogue offers two choices (0 and 1), and up and down wrap between
						// them.
						if (optionIndex < 1)
						{
							optionIndex++;
						}
						else
						{
							optionIndex = 0;
						}
						break;
					case -1:
					case 50:
						if (optionIndex > 0)
						{
							optionIndex--;
						}
						else
						{
							optionIndex = 1;
						}
						break;
					default:
						break;
				}
				break;
			case 20:
				switch (keyCode)
				{
					case -6:
					case -5:
					case 53:
						// Drawing data is released before either choice runs.
						Draw.release();
						switch (optionIndex)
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
						optionIndex = 0;
						break;
					case -2:
					case 56:
						if (optionIndex < 1)
						{
							optionIndex++;
						}
						else
						{
							optionIndex = 0;
						}
						break;
					case -1:
					case 50:
						if (optionIndex > 0)
						{
							optionIndex--;
						}
						else
						{
							optionIndex = 1;
						}
						break;
					default:
						break;
				}
				break;
			case 23:
				switch (keyCode)
				{
					case -7:
						levelTooLow = false;
						if (popupOpen)
						{
							optionCursor = 0;
							popupOpen = false;
							return;
						}
						// Back closes an open popup first. From the tab chooser it leaves to scene
						// 7 and recenters the camera on the player, and otherwise it resets all
						// cursors back to the chooser.
						if (tabIndex == 0 && !itemTabActive)
						{
							Camera.focus(GameData.player.tileX, GameData.player.tileY);
							choiceCursor = 0;
							tabIndex = 0;
							Camera.originX = GameData.camera.toOriginX(GameData.player.tileX);
							Camera.originY = GameData.camera.toOriginY(GameData.player.tileY);
							setScene((byte) 7);
							break;
						}
						tabIndex = 0;
						itemCursor = 0;
						rowCursor = 0;
						scrollOffset = 0;
						optionCursor = 0;
						popupOpen = false;
						itemTabActive = false;
						tabEntered = false;
						break;
					case -5:
					case 53:
						// The first confirm only enters the highlighted tab. Tab 0 also activates
						// the item list, and later confirms act inside the tab.
						if (!tabEntered)
						{
							tabEntered = true;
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
								if (!popupOpen)
								{
									if (GameData.player.items[itemCursor][0] == 1)
									{
										popupOpen = true;
									}
									break;
								}
								// Confirming on an item coded 19 returns without changing
								// anything, and the popup stays open.
								if (GameData.player.items[itemCursor][1] == 19)
								{
									return;
								}
								if (itemTabActive)
								{
									if (canUseItem)
									{
										switch (optionCursor)
										{
											case 0:
												optionCursor = 0;
												popupOpen = false;
												// Assigns the highlighted item to slot 0 as code -
												// 10 plus its bag row, then resets every cursor and
												// returns to scene 7.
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
												int hp = GameData.player.hp;
												int maxHp = GameData.player.maxHp;
												int mp = GameData.player.mp;
												int maxMp = GameData.player.maxMp;
												// The count is decremented before the effect, but
												// the code in row [1] is still read from the same
												// row, so the effect matches the used item.
												GameData.player.items[itemCursor][2]--;
												optionCursor = 0;
												popupOpen = false;
												switch (GameData.player.items[itemCursor][1])
												{
													// Codes 10, 11, 13 and 14 add a fixed amount capped
													// at the maximum. Codes 12 and 15 refill completely,
													// for example hp 900 of 1000 with code 10 ends at
													// 1000.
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
												if (GameData.player.items[itemCursor][2] <= 0)
												{
													GameData.player.items[itemCursor][0] = 0;
													// slots[0][0] holds an item code minus 10. When the
													// last unit of that kind is gone, slots[0][1] is set
													// to -1 so the slot no longer points at a bag row.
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
													GameData.player.items = new byte[20][3];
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
									switch (optionCursor)
									{
										case 0:
											if (itemAction == 1)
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
											if (itemAction == -1)
											{
												popupOpen = false;
												optionCursor = 0;
												GameData.player.items[itemCursor][2]--;
												// Codes 16 to 18 act on use: 16 releases drawing
												// data and switches to scene 32, and 17 and 18 add
												// 300 and 1000 gold.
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
													// itemTable[0][code - 30][0] is compared with the
													// player level. A lower level sets levelTooLow and
													// leaves the bag unchanged.
													if (GameData.player.level < game.itemTable[0][GameData.player.scrolls[itemCursor][1] - 30][0])
													{
														levelTooLow = true;
														return;
													}
													// When a scroll of this kind is already worn, the
													// worn one returns to the first empty row as code
													// equipped + 30 and the picked one takes its place.
													// If no row is empty, nothing is swapped and only
													// the compaction below runs.
													if (GameData.player.equippedScrolls[0] != -1)
													{
														for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
														{
															if (GameData.player.scrolls[i1][0] == 0)
															{
																// the scroll worn so far goes back into a free bag slot
																byte picked = GameData.player.scrolls[itemCursor][1];
																GameData.player.scrolls[i1][0] = 1;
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
													// The slot was empty (-1), so the scroll is worn
													// directly and one is taken from the stack.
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
											// Shared tail for both kinds. A stack that reached
											// zero is dropped, then the bag is repacked.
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
								detailOpen = true;
								break;
							case 6:
								switch (subIndex)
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
										// still returns normally and resets subIndex.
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
								subIndex = 0;
								break;
							default:
								break;
						}
						break;
					case -4:
					case 54:
						levelTooLow = false;
						if (!tabEntered)
						{
							choiceCursor++;
							// The tab chooser has seven entries (0 to 6) and wraps both ways.
							choiceCursor %= 7;
							itemCursor = 0;
							rowCursor = 0;
							break;
						}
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
						// The same empty-list guard applies to left and right movement.
						if (lastItemIndex == 0)
						{
							return;
						}
						switch (tabIndex)
						{
							case 2:
								// On tab 2, left and right step through eight entries (0 to 7) and
								// wrap.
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
					case -3:
					case 52:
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
					case -2:
					case 56:
						levelTooLow = false;
						if (popupOpen)
						{
							// The popup has three options (0 to 2) when canUseItem is set and two
							// otherwise. Up and down wrap within that count.
							if (optionCursor < (byte) (canUseItem ? 2 : 1))
							{
								optionCursor++;
							}
							else
							{
								optionCursor = 0;
							}
							break;
						}
						// An empty list has nothing to move. Returning here also keeps the modulo
						// below from dividing by zero.
						if (lastItemIndex == 0)
						{
							return;
						}
						switch (tabIndex)
						{
							case 0:
							case 1:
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
								// Here itemCursor equals lastItemIndex, so the modulo always gives
								// 0 and the list wraps to the top. lastItemIndex is never 0 here
								// because of the return above.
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
								if (subIndex < 6)
								{
									subIndex++;
								}
								else
								{
									subIndex = 0;
								}
								break;
							default:
								break;
						}
						break;
					case -1:
					case 50:
						levelTooLow = false;
						if (popupOpen)
						{
							if (optionCursor > 0)
							{
								optionCursor--;
							}
							else
							{
								optionCursor = (byte) (canUseItem ? 2 : 1);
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
								// Wrapping upward jumps to the last entry. When there are more
								// than four entries, the four-row window shows the tail, for
								// example lastItemIndex 6 gives scrollOffset 3 and rowCursor 3.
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
								if (subIndex > 0)
								{
									subIndex--;
								}
								else
								{
									subIndex = 6;
								}
								break;
							default:
								break;
						}
						break;
					case 55:
						// Keys 7 and 9 put the highlighted entry into quick slot 1 or 2. This only
						// happens when quickUsable allows it for the current hero and the other
						// quick slot does not already hold it, so the two never share an entry.
						if (GameData.player.quickUsable[GameData.hero][itemCursor] == 1 && game.slots[2][0] != itemCursor)
						{
							game.slots[1][0] = itemCursor;
						}
						break;
					case 57:
						if (GameData.player.quickUsable[GameData.hero][itemCursor] == 1 && game.slots[1][0] != itemCursor)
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
					case -7:
						// Back unwinds one level at a time: popup, then trade mode, then the shop
						// itself, which recenters the camera and returns to scene 7.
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
						Camera.originX = GameData.camera.toOriginX(GameData.player.tileX);
						Camera.originY = GameData.camera.toOriginY(GameData.player.tileY);
						setScene((byte) 7);
						break;
					case -5:
					case 53:
						if (tradeMode == -1)
						{
							// tradeMode takes the chosen tab: 0 buys and 1 sells. -1 means no tab
							// has been entered yet.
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
								// column 4 of tables 0 and 1, indexed by shopItemIds). The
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
								if (GameData.player.gold < game.itemTable[0][shopItemIds[itemCursor]][4] && optionCursor == 1)
								{
									return;
								}
								if (GameData.player.gold < game.itemTable[1][shopItemIds[itemCursor]][4] && optionCursor == 2)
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
						// The popup is closed before the trade is applied, and choiceCursor 0 is
						// the accepting choice.
						popupOpen = false;
						// Any other choice just closes the popup.
						if (choiceCursor == 0)
						{
							if (tradeMode == 0)
							{
								switch (optionCursor)
								{
									case 0:
									{
										byte slot = 0;
										int i1 = 0;
										// Walks the bag from the front. A same-kind stack with
										// fewer than 99 is topped up, the first empty row ends the
										// walk, and reaching index items.length - 4 means the bag
										// is full. With 20 rows only rows 0 to 15 can ever take a
										// purchase.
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
											// Cleared at every row before the reserved tail, so
											// the flag stays set only after a walk that ended at
											// the tail.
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
											slot++;
											i1++;
										}
										// After the break, slot equals i1, so the new stack goes
										// into the first empty row. A shop row i is stored as item
										// code i + 10.
										GameData.player.items[slot][1] = (byte) (itemCursor + 10);
										GameData.player.items[slot][0] = 1;
										GameData.player.items[slot][2]++;
										GameData.player.gold -= game.itemTable[2][itemCursor][0];
										return;
									}
									case 1:
										for (int i1 = 0; i1 < GameData.player.scrolls.length; i1++)
										{
											// The last scroll row is never filled by a purchase.
											// With 9 rows only rows 0 to 7 are usable, and
											// reaching row 8 shows the full-bag tip instead.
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
												// First-kind scrolls are stored as shop id + 30. The
												// equip, sell and shop filters rely on the 30 to 49
												// range.
												GameData.player.scrolls[i1][1] = (byte) (shopItemIds[itemCursor] + 30);
												GameData.player.scrolls[i1][0] = 1;
												GameData.player.scrolls[i1][2]++;
												GameData.player.gold -= game.itemTable[0][shopItemIds[itemCursor]][4];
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
												// Second-kind scrolls are stored as shop id + 50, in
												// the 50 to 69 range.
												GameData.player.scrolls[i1][1] = (byte) (shopItemIds[itemCursor] + 50);
												GameData.player.scrolls[i1][0] = 1;
												GameData.player.scrolls[i1][2]++;
												GameData.player.gold -= game.itemTable[1][shopItemIds[itemCursor]][4];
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
										// Sells one item for half its price, for example 150 gives
										// 75. Row [1] - 10 is the index into the consumable price
										// table.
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
										// Sells for half the listed price with integer division,
										// so a price of 75 returns 37.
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
						popupOpen = false;
						choiceCursor = 0;
						break;
					case -4:
					case 54:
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
					case -3:
					case 52:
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
					case -2:
					case 56:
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
						// rowCursor is the highlighted row among four visible rows (0 to 3). Once
						// it reaches 3, further moves shift scrollOffset instead.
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
					case -1:
					case 50:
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
						// Same upward wrap as the bag list. Fewer than four entries need no
						// scrolling, otherwise the window starts at lastItemIndex - 3.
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
				onKeyPressed(keyCode);
				break;
			case 29:
				switch (keyCode)
				{
					case -5:
					case 53:
						game.reset();
						game.initWorld();
						setScene((byte) 1);
						initGameData();
						break;
					case -4:
					case -3:
					case 52:
					case 54:
						// Left and right toggle between hero 0 and hero 1. Confirm starts a new
						// game with the chosen hero.
						if (GameData.hero == 0)
						{
							GameData.hero = 1;
						}
						else
						{
							GameData.hero = 0;
						}
						break;
					default:
						break;
				}
				break;
			case 32:
				handleKey(keyCode);
				break;
			case 33:
				switch (keyCode)
				{
					// Both keys go to scene 2. The right soft key turns sound off and confirm
					// turns it on.
					case -7:
						setScene((byte) 2);
						confirmed = false;
						soundOn = false;
						break;
					case -6:
					case -5:
					case 53:
						soundOn = true;
						confirmed = false;
						setScene((byte) 2);
						break;
					default:
						break;
				}
				break;
			case 35:
				switch (keyCode)
				{
					case -7:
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

}
