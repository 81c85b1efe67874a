import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public static int animTick = 0;
    protected static final byte CODE_3 = 3;
    protected static final byte CODE_21 = 21;
    GameData game;
    static MenuPanel menuPanel;
    String[][] dialogTexts;
    String[][] itemTexts;
    int cellCountX = 240 / cellCount;
    int scrollOffset = 0;
    boolean fireRequested;
    boolean inSelection;
    boolean confirmOpen;
    byte confirmChoice;
    static byte state = -3;
    byte buyTab;
    byte charCursor;
    byte cursorPos;
    byte cursorX;
    byte cursorOverflow;
    boolean hasItems;
    byte itemCount;
    boolean hasSelection;
    byte messageTimer;
    boolean finalStage;
    boolean active;
    boolean canLevelUp;
    byte[][] bagTable;
    byte[][] digitFont;
    byte[][] progressBars;
    byte arrowPhase;
    int fallSpeed = 1;
    
    public void keyReleased(int keyCode) {
        // Releasing any key ends a held fire or key, whatever the state. Only state 7 passes the
        // key on to the player.
        fireRequested = false;
        game.keyHeld = false;
        if (state == 7) {
            game.player.handleKey(keyCode);
        }
        resetState(keyCode);
    }

    public void drawBorder(Graphics graphics, int x, int y, int w, int h) {
        Draw.draw(17, x, y, 0, 0, 177, 47, 20, (byte) 0, 100);
    }

    private void flushSprites(Graphics graphics) {
        sortSpritesByY();
        for (int idx = 0; idx < Draw.spriteCount; idx++) {
            Draw.drawSprite(graphics, Draw.spriteOrder[idx]);
        }
        // Resets the queue after every flush, so sprites must be queued again each frame.
        Draw.spriteCount = 0;
    }

    /**
     * Stable insertion sort of spriteOrder by ascending spriteY. Strict "<" keeps sprites with
     * equal Y in submission order, and the lowest sprites end up last so they paint over the ones
     * above.
     */
    private void sortSpritesByY() {
        int pivot = 0;
        for (int idx = 1; idx < Draw.spriteCount; idx++) {
            if (Draw.spriteY[Draw.spriteOrder[idx]] < Draw.spriteY[Draw.spriteOrder[idx - 1]]) {
                int order = Draw.spriteOrder[idx];
                int prevIdx = idx - 1;
                // A do-while is used because the check above already showed the previous entry is
                // larger, so at least one shift is always due.
                do {
                    Draw.spriteOrder[prevIdx + 1] = Draw.spriteOrder[prevIdx];
                } while (--prevIdx >= 0 && Draw.spriteY[order] < Draw.spriteY[Draw.spriteOrder[prevIdx]]);
                Draw.spriteOrder[prevIdx + 1] = order;
            }
        }
    }

    public void showNotify() {
        if (confirmOpen) {
            playStateMusic();
        }
    }

    public void hideNotify() {
        // Leaving the screen during state 7 switches to scene 9 before the menu panel is released.
        if (state == 7) {
            setScene((byte) 9);
        }
        menuPanel.release();
    }
    
    public void drawMenu() {
        short[][] frameTable = {{32, 15}, {70, 15}, {115, 15}, {155, 15}, {50, 28}, {92, 28}, {137, 28}};
        byte[][] selectFrame = {{0, 0, 7, 10}, {8, 0, 5, 10}, {14, 0, 7, 10}, {22, 0, 7, 10}, {29, 0, 7, 10}, {36, 0, 7, 10}, {43, 0, 7, 10}, {50, 0, 7, 10}, {57, 0, 7, 10}, {64, 0, 7, 10}};
        Draw.draw(88, Camera.originX, Camera.originY, 20, (byte) 0, 10);
        Draw.draw(CODE_21, Camera.originX, Camera.originY, 20, (byte) 0, 12);
        int arrowOffset = 0;

        // animTick values 0 and 1 give no arrow offset. Anything higher gives a 1 px offset and is
        // folded back into 0..3, which makes the cursors bob.
        if (animTick < 2) {
            arrowOffset = 0;
        } else {
            arrowOffset = 1;
            animTick %= 4;
        }

        switch (buyTab) {
            case 0:
                byte bagRow = -1;
                // When hasItems is false this block and its break are skipped, and the tab shows
                // the character stats below instead of the bag.
                if (hasItems) {
                    // counts bag entries starting from -1; above 3 the scroll marker is drawn
                    itemCount = -1;
                    for (byte i = 0; i < game.player.equipSlots.length; i++){
                    	if(game.player.equipSlots[i][0]==1){
                    		itemCount++;
                    	}
                    }
                
    			    Draw.draw(51, Camera.originX + 67, Camera.originY + 133, 20, (byte) 0, 11);
    			    Draw.draw(69, Camera.originX + 70 + (active ? 0 : arrowOffset), Camera.originY + 178 + cursorX * 20, 36, (byte) 0, 11);
    			
    			    // Above 3 entries the marker moves in steps of 100 / itemCount. For example,
    			    // itemCount 5 gives 20 px per cursor step. The > 3 guard also keeps the
    			    // divisor above zero.
    			    if (itemCount > 3) {
    				    Draw.draw((byte) 1, Camera.originX + 154, Camera.originY + 58 + cursorPos * (100 / itemCount), 4, 4, true, 20, 16768512, 12);
    			    }
    			
    			    if (game.player.equipSlots[cursorPos][0] == 1) {
    				    drawTypewriter(Camera.originX + 80, Camera.originY + 300, game.itemNames, game.player.equipSlots[cursorPos][1], 0, 6);
    				    // Ids 10..15 enable the level-up choice and 16..18 disable it. Any other
    				    // id leaves canLevelUp and confirmChoice as they were.
    				    if (game.player.equipSlots[cursorPos][1] >= 10 && game.player.equipSlots[cursorPos][1] < 16) {
    					    canLevelUp = true;
    					    confirmChoice = 1;
    				    } else if (game.player.equipSlots[cursorPos][1] >= 16 && game.player.equipSlots[cursorPos][1] < 19) {
    					    canLevelUp = false;
    					    confirmChoice = -1;
    				    }
    				    // Id 19 sets finalStage, which hides the confirm cursor at the end of
    				    // drawMenu.
    				    if (game.player.equipSlots[cursorPos][1] == 19)
    					    finalStage = true;
    				    else
    					    finalStage = false;
    				    // Ids below 10 take their label from nameTable. Ids 10..19 take it from
    				    // secondNames at id - 10, and id 20 gets no label.
    				    if (game.player.equipSlots[cursorPos][1] < 10)
    					    Draw.draw(49, Camera.originX + 74, Camera.originY + 281, game.nameTable[game.player.equipSlots[cursorPos][1]], 36, (byte) 0, 11);
    			        else if (game.player.equipSlots[cursorPos][1] != 20) 
    					    Draw.draw(50, Camera.originX + 73, Camera.originY + 281, game.secondNames[game.player.equipSlots[cursorPos][1] - 10], 36, (byte) 0, 11);
    			    }
    			
                    // Shows a window of four slots starting at cursorOverflow, so cursorOverflow +
                    // 3 must be a valid slot index. Only occupied slots take a row. The count is
                    // drawn even when the id has no name (20 or more).
                    for (byte i = cursorOverflow; i < cursorOverflow+4; ++i) {
                        if (game.player.equipSlots[i][0] == 1) {
                            ++bagRow;
                            if (game.player.equipSlots[i][1] < 20) {
						        Draw.draw((byte) 4, game.itemNames[game.player.equipSlots[i][1]][0], Camera.originX + 80, Camera.originY + 180 + bagRow * 20, 36, 0, 12);
					        }
                            GameData.drawNumber(game.player.equipSlots[i][2], Camera.originX + 205, Camera.originY + 180 + bagRow * 20, digitFont, 47, 11);
                        }
                    }
                    break;
                }
                
                Draw.draw(83, Camera.originX + 124, Camera.originY + 134, 20, (byte) 0, 11);
                GameData.drawNumber(game.player.gold, Camera.originX + 200, Camera.originY + 160, digitFont, 47, 11);
                GameData.drawNumber(game.player.level, Camera.originX + 170, Camera.originY + 195, digitFont, 47, 11);
                // Glyph 10 of digitFont is drawn between each pair of numbers.
                Draw.draw(47, Camera.originX + 183, Camera.originY + 195, digitFont[10], 36, (byte) 0, 11);
                GameData.drawNumber(game.player.exp, Camera.originX + 220, Camera.originY + 195, digitFont, 47, 11);
                GameData.drawNumber(game.player.maxHp, Camera.originX + 170, Camera.originY + 223, digitFont, 47, 11);
                Draw.draw(47, Camera.originX + 183, Camera.originY + 223, digitFont[10], 36, (byte) 0, 11);
                GameData.drawNumber(game.player.hp, Camera.originX + 220, Camera.originY + 223, digitFont, 47, 11);
                GameData.drawNumber(game.player.mp, Camera.originX + 170, Camera.originY + 252, digitFont, 47, 11);
                Draw.draw(47, Camera.originX + 183, Camera.originY + 252, digitFont[10], 36, (byte) 0, 11);
                GameData.drawNumber(game.player.agility, Camera.originX + 220, Camera.originY + 252, digitFont, 47, 11);
                GameData.drawNumber(game.player.defense, Camera.originX + 200, Camera.originY + 266, digitFont, 47, 11);
                GameData.drawNumber(game.player.speed, Camera.originX + 200, Camera.originY + 284, digitFont, 47, 11);
                
                Draw.draw(46, Camera.originX + 131, Camera.originY + 320 - 10, 36, (byte) 0, 11);
                GameData.drawNumber(game.player.dropRate, Camera.originX + 205, Camera.originY + 320 - 10, digitFont, 47, 11);

                if (game.selected == 0) {
                    Draw.draw(67, Camera.originX + 4, Camera.originY + 320, 0, 0, 53, 173, 36, (byte) 0, 11);
                } else {
                    Draw.draw(68, Camera.originX - 1, Camera.originY + 320 - 26, 0, 0, 69, 157, 36, (byte) 0, 11);
                }
                break;
            case 1:
                byte[][] laneCursors = {{0, 0, 20, 20}, {20, 0, 20, 20}, {40, 0, 20, 20}, {0, 20, 20, 20}, {20, 20, 20, 20}, {40, 20, 20, 20}, {0, 40, 20, 20}, {20, 40, 20, 20}, {40, 40, 20, 20}, {0, 60, 20, 20}, {20, 60, 20, 20}, {40, 60, 20, 20}};
                Draw.draw(105, Camera.originX + 60, Camera.originY + 133, 20, (byte) 0, 11);
                byte yShift = 0;
                itemCount = 5;
                
                for (byte i = 0; i < 6; i++) {
                    // Rows 4 and 5 sit 1 and 2 px lower. After the loop yShift stays at 2, so the
                    // lane markers and skill names below all use the 2 px shift.
                    if (i == 4) yShift = 1;
                    else if (i == 5) yShift = 2;
                    Draw.draw(69, Camera.originX + 78 + arrowOffset, Camera.originY + 160 + cursorPos * 23 + yShift, 36, (byte) 0, 12);
                    Draw.draw(106, Camera.originX + 85, Camera.originY + 165 + i * 23 + yShift, laneCursors[i], 36, (byte) 0, 11);
                }

                // When lanes 1 and 2 point at the same row, their markers are spread to x 61 and x
                // 70 so both stay visible. Otherwise both are drawn at x 65.
                if (game.lanes[1][0] == game.lanes[2][0]) {
                    GameData.drawNumber(7, Camera.originX + 61, Camera.originY + 160 + game.lanes[1][0] * 23 + yShift, digitFont, 47, 11);
                    GameData.drawNumber(9, Camera.originX + 70, Camera.originY + 160 + game.lanes[2][0] * 23 + yShift, digitFont, 47, 11);
                }else {
					GameData.drawNumber(7, Camera.originX + 65, Camera.originY + 160 + game.lanes[1][0] * 23 + yShift, digitFont, 47, 11);
                    GameData.drawNumber(9, Camera.originX + 65, Camera.originY + 160 + game.lanes[2][0] * 23 + yShift, digitFont, 47, 11);
				}

                for (byte skIdx = 0; skIdx < game.player.learned[0].length; skIdx++) {
                    // Learned skills (1) are drawn in black, unlearned ones (0) in grey. Any other
                    // value is not drawn.
                    if (game.player.learned[GameData.selected][skIdx] == 1) {
                        Draw.draw((byte) 4, game.skillNames[GameData.selected][skIdx], Camera.originX + 105, Camera.originY + 160 + skIdx * 23 + yShift, 36, 0, 11);
                    } else if (game.player.learned[GameData.selected][skIdx] == 0) {
                        Draw.draw((byte) 4, game.skillNames[GameData.selected][skIdx], Camera.originX + 105, Camera.originY + 160 + skIdx * 23 + yShift, 36, 12237498, 11);
                    }
                }
                
                break;
            case 2:
                confirmChoice = 1;
                itemCount = 8;
    			canLevelUp = false;
                Draw.draw(34, Camera.originX + 240, Camera.originY + 133, 24, (byte) 0, 11);
                
                if (game.selected == 0) {
    				Draw.draw(67, Camera.originX + 4, Camera.originY + 320, 0, 0, 53, 173, 36, (byte) 0, 11);
                } else {
                    Draw.draw(68, Camera.originX - 1, Camera.originY + 320 - 26, 0, 0, 69, 157, 36, (byte) 0, 11);
                }

                Draw.draw((byte) 1, Camera.originX, Camera.originY + 320 - 2, 240, 40, true, 36, 16770999, 11);
                Draw.draw((byte) 1, Camera.originX, Camera.originY + 320 - 1, 240, 42, false, 36, 0, 11);
                
                byte h = -1;
                for (byte slotIdx = 0; slotIdx < game.player.skillSlots.length; slotIdx = (byte) (slotIdx + 1)) {
                    if (game.player.skillSlots[slotIdx][0] == 1) {
                        h = (byte) (h + 1);

                        // Ids 30..49 use icon set 0 and ids 50..69 use icon set 1. Three
                        // consecutive ids share one icon. For example, id 37 gives icon (37 - 30)
                        // / 3 = 2.
                        if (game.player.skillSlots[slotIdx][1] >= 30 && game.player.skillSlots[slotIdx][1] < 50) {
                            // h counts occupied slots only and lays them out four per row, 25 px
                            // apart, with the second row 26 px lower. For example, h = 5 lands at
                            // x +154, y +255.
                            Draw.draw(33, Camera.originX + 129 + (h >= 4 ? h - 4 : (int) h) * 25, Camera.originY + 229 + (h < 4 ? 0 : 26), game.icons[0][(game.player.skillSlots[slotIdx][1] - 30) / 3], 36, (byte) 0, 11);
                        
                        } else if (game.player.skillSlots[slotIdx][1] >= 50 && game.player.skillSlots[slotIdx][1] < 70) {
                            Draw.draw(33, Camera.originX + 129 + (h >= 4 ? h - 4 : (int) h) * 25, Camera.originY + 229 + (h < 4 ? 0 : 26), game.icons[1][(game.player.skillSlots[slotIdx][1] - 50) / 3], 36, (byte) 0, 11);
                        }
                    }
                }
                // Mirrors the 4x2 icon grid above, so cursorX must stay within 0..7.
                byte[][] skCursors = {{0, 0}, {25, 0}, {50, 0}, {75, 0}, {0, 26}, {25, 26}, {50, 26}, {75, 26}};
                Draw.draw(69, Camera.originX + 118 + (active ? 0 : arrowOffset) + skCursors[cursorX][0], Camera.originY + 222 + skCursors[cursorX][1], 36, (byte) 0, 11);

                if (game.player.skillSlots[cursorX][0] == 1) {
                    if (game.player.skillSlots[cursorX][1] >= 30 && game.player.skillSlots[cursorX][1] < 50) {
                        // Names use the full offset (id - 30 or id - 50), not the /3 icon index.
                        drawTypewriter(Camera.originX + 4, Camera.originY + 320, game.names[0], game.player.skillSlots[cursorX][1] - 30, 0, 15);
					} else if (game.player.skillSlots[cursorX][1] >= 50 && game.player.skillSlots[cursorX][1] < 70) {
						drawTypewriter(Camera.originX + 4, Camera.originY + 320, game.names[1], game.player.skillSlots[cursorX][1] - 50, 0, 15);
					}
                }
                
                // -1 marks an empty equipped slot.
                if (game.player.equipped[0] != -1) {
                    Draw.draw(33, Camera.originX + 130, Camera.originY + 167, game.icons[0][game.player.equipped[0] / 3], 36, (byte) 0, 11);
                    Draw.draw((byte) 4, game.names[0][game.player.equipped[0]][0], Camera.originX + 160, Camera.originY + 167, 36, 0, 11);
                }

                if (game.player.equipped[1] != -1) {
                    Draw.draw(33, Camera.originX + 130, Camera.originY + 199, game.icons[1][game.player.equipped[1] / 3], 36, (byte) 0, 11);
                    Draw.draw((byte) 4, game.names[1][game.player.equipped[1]][0], Camera.originX + 160, Camera.originY + 199, 36, 0, 11);
                }

                // The warning stays up until messageTimer passes 20, about 21 frames, and then
                // clears itself.
                if (hasSelection) {
                    messageTimer++;
                    if (messageTimer > 20) {
                        messageTimer = 0;
                        hasSelection = false;
                    }
                    Draw.draw((byte) 4, "等级不够", Camera.originX + 120, Camera.originY + 160, 33, 16711680, 200);
                }
                break;
            case 3:

                itemCount = 3;
                byte[] lvlYOffsets = {0, 30, 63, 94};
                Draw.draw(118, Camera.originX + 63, Camera.originY + 133, 20, (byte) 0, 11);
                
                for (int i = 0; i < progressBars.length; i++) {
                    Draw.draw(107, Camera.originX + 76, Camera.originY + 259 + i * 31, progressBars[i], 36, (byte) 0, 11);
                }
                
                for (int lvlIdx = 0; lvlIdx < game.player.skillTier.length; lvlIdx++) {
                    GameData.drawNumber(game.player.skillTier[lvlIdx], Camera.originX + 155, Camera.originY + 195 + lvlYOffsets[lvlIdx], selectFrame, 80, 11);
                    GameData.drawNumber(game.player.skillTier[lvlIdx] + 1, Camera.originX + 204, Camera.originY + 195 + lvlYOffsets[lvlIdx], selectFrame, 80, 11);
                    if (game.player.skillProgress[lvlIdx][1] != 0) {
                        GameData.drawNumber(game.player.skillTier[lvlIdx] + 1, Camera.originX + 204, Camera.originY + 195 + lvlYOffsets[lvlIdx], selectFrame, 80, 11);
                        // Bar width is progress * 22 / required. For example, 5 of 10 gives 11 px.
                        // The != 0 check keeps this from dividing by zero.
                        Draw.draw(119, Camera.originX + 175, Camera.originY + 195 + lvlYOffsets[lvlIdx], 0, 0, game.player.skillProgress[lvlIdx][0] * 22 / game.player.skillProgress[lvlIdx][1], 7, 36, (byte) 0, 11);
                    } else {
                        GameData.drawNumber(game.player.skillTier[lvlIdx], Camera.originX + 204, Camera.originY + 195 + lvlYOffsets[lvlIdx], selectFrame, 80, 11);
                    }
                }
                GameData.drawNumber(game.player.points, Camera.originX + 108, Camera.originY + 175, digitFont, 47, 11);
                GameData.drawNumber(game.player.skillProgress[cursorPos][1], Camera.originX + 210, Camera.originY + 175, digitFont, 47, 11);
                Draw.draw(69, Camera.originX + 68 + arrowOffset, Camera.originY + 194 + lvlYOffsets[cursorPos], 36, (byte) 0, 11);

                // fireRequested stays set until the key is released or a tier is gained, so
                // holding fire adds progress every frame.
                if (fireRequested) {
                    // With no points left the whole method returns here, so the tab arrow and
                    // confirm cursor are not drawn this frame.
                    if (game.player.points <= 0) {
                        return;
                    }
                    // Rows 0 and 1 always cost a point. Rows 2 and 3 cost one only while below
                    // tier 3 and when gold covers the cost in column 3.
                    if (cursorPos < 2) {
                        game.player.points--;
                    } else if (game.player.skillTier[cursorPos] < 3 && (game.player.gold >= game.player.skillProgress[cursorPos][3])) {
                        game.player.points--;
                    }

                    // Progress only grows when gold covers the cost. Otherwise the warning is
                    // shown.
                    if (game.player.gold >= game.player.skillProgress[cursorPos][3]) {
                        (game.player.skillProgress[cursorPos][0])++;
                    } else {
                        hasSelection = true;
                        messageTimer = 0;
                    }

                    if (game.player.skillProgress[cursorPos][0] >= game.player.skillProgress[cursorPos][1]) {
                        // The overflow carries into the next tier instead of being dropped.
                        game.player.skillProgress[cursorPos][0] -= game.player.skillProgress[cursorPos][1];
                        game.player.skillTier[cursorPos]++;
                        
                        // Tiers 2 and 3 are capped at 3. Tiers 0 and 1 have no cap here.
                        if (game.player.skillTier[2] >= 3) {
                            game.player.skillTier[2] = 3;
                        }
                        if (game.player.skillTier[3] >= 3) {
                            game.player.skillTier[3] = 3;
                        }
                        game.player.levelUp(game.player.gold);
                        // Clearing the request limits each press to at most one tier gain.
                        fireRequested = false;
                    }
                }

                if (hasSelection) {
                    messageTimer++;
                    if (messageTimer > 20) {
                        messageTimer = 0;
                        hasSelection = false;
                    }
                    Draw.draw((byte) 4, "等级不够", Camera.originX + 120, Camera.originY + 160, 33, 16711680, 200);
                }
                break;
            case 4:
                Draw.draw(110, Camera.originX + 63, Camera.originY + 133, 20, (byte) 0, 11);
                // Party slot 0 has its own row. The remaining slots stack 52 px apart from y +242
                // and skip empty (-1) entries.
                if (game.partySlots[0][0] != -1) {
                    drawTypewriter(Camera.originX + 65, Camera.originY + 190, itemTexts, game.partySlots[0][1], 0, 6);
                }

                bagRow = 0;
                for (byte prIdx = 1; prIdx < game.partySlots.length; prIdx++) {
                    if (game.partySlots[prIdx][0] != -1) {
                        drawTypewriter(Camera.originX + 65, Camera.originY + 242 + bagRow * 52, itemTexts, game.partySlots[prIdx][1], 0, 6);
                        bagRow = (byte) (bagRow + 1);
                    }
                }
                break;
            case 5: 
				drawRunScreen(0, 0);
				break;
			case 6: 
				itemCount = 6;
				drawItemSlots();
				break;
			default:
                break;
        }
		
		// charCursor indexes frameTable, so it must stay within 0..6. The bob is suppressed while
		// inSelection is set.
		Draw.draw(69, Camera.originX + frameTable[charCursor][0] + (inSelection ? 0 : arrowOffset),
			Camera.originY + frameTable[charCursor][1], 36, (byte) 0, 12);
		if (active && !finalStage) {
			drawMenuCursor(Camera.originX + 110, Camera.originY + 200, confirmChoice);
		}
		return;
    }

}
