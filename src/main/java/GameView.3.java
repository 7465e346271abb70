import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameView extends GameCanvas implements Runnable {

    private static short[][] shortTables;
    private static boolean toggleFlag;
    private static int[] intTable;
    private static int counter;
    private static Player player;
    private static Object[] resources;
    private static Font smallFont;
    private static Font secondaryFont;
    private static int cursorRow2;
    private static int clipX2;
    private static int clipY2;
    private static int clipWidth2;
    private static int clipHeight2;
    private static int elapsedTicks;
    private static int tickCount;
    private static int stateValue;
    private static boolean cursorHidden;
    private static int screenState;
    private static int waitTime;
    private static short[] dataShorts;
    private static boolean dataReady;
    private static boolean busyFlag;
    private static int dotPhase;
    private static String[] stringTable;
    private static boolean[] flagTable;
    private static Graphics graphics;
    private static boolean flipH;
    private static boolean exitRequested;
    private static boolean suspended;
    private static boolean inScene;
    private static boolean hasSaveData;
    private static boolean fastMode;
    private static boolean inBattle;
    private static boolean fireHeld;
    private static boolean visibleFlag;
    private static boolean cursorEnabled;
    private static int[] buttonX;
    private static int cursorIndex;
    private static int scrollOffset;
    private static int scrollLimit;
    private static int levelIndex;
    private static int stageIndex;
    private static int lifeCount;
    private static int scoreValue;
    private static int timerValue;
    private static int stepCount;
    private static boolean needsLayout;
    private static boolean keyLocked;
    private static boolean flashActive;
    private static int gridWidth;
    private static int gridHeight;
    private static int energy;
    private static int animFrame;
    private static int animTimer;
    private static int animDelay;
    private static int cursorScreenX;
    private static int contentTop2;
    private static int cursorCellX;
    private static int contentHeight2;
    private static int anchorX;
    private static int anchorY;
    private static int alignment;
    private static String hudText;
    private static int menuTopY;
    private static String errorText;
    private static boolean hudFlag;
    private static boolean actionFlag;
    private static int bgmVolume;
    private static int bottomOffset;
    private static Entity[] optionList;
    private static boolean optionSelected;
    private static int optionIndex;
    private static int activeFlags;
    private static short[] extraShorts;
    private static boolean confirmed;
    private static int menuDepth;
    private static int bonusCounter;
    private static int gainAccum;
    private static int savedScore;
    private static int cooldown;
    private static int labelY;
    private static boolean busy;
    private static boolean bonusFlag;
    private static boolean inputActive;
    private static String[] introText;

    private int counterValue = 0;

    private Image logoImage;

    private long digestByteCount;

    private static int startupStage;

    // Values from 65536 up hold a count in the high 16 bits and an offset into dataShorts in the low 16 bits.
    private static boolean isFlagged(int i) {
        if (i < 65536) {
            if (i < 110) {
                return flagTable[i];
            }
        } else {
            for (int i2 = 0; i2 < (i >> 16); i2++) {
                short readShort = dataShorts[(i & 65535) + i2];
                if (readShort < 110) {
                    if (flagTable[readShort]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean containsInTable(int i, int i2) {
        if (i2 < 65536) {
            if (i == i2) {
                return true;
            }
        } else {
            for (int i3 = 0; i3 < (i2 >> 16); i3++) {
                if (dataShorts[(i2 & 65535) + i3] == i) {
                    return true;
                }
            }
        }
        return false;
    }

    private void requestRepaint() {
        exitRequested = false;
        flipH = true;
        repaint();
        serviceRepaints();
    }

    public final void paint(final Graphics g) {
        if (startupStage < 1) {
            if (counterValue < 20) {
                introText[counterValue] = decodeString(introText[counterValue]);
                counterValue++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            if (logoImage != null) {
                g.drawImage(logoImage, getWidth() * 2, getHeight() * 2, 0);
            }
            return;
        }
        cursorRow2 = -1;
        if (!flipH) {
            return;
        }
        flipH = false;
        graphics = g;
        flashActive = false;
        if (hasSaveData) {
            if (busyFlag) {
                String str = stringTable[18];
                for (int i = 0; i < 1 + (dotPhase % 3); i++) {
                    str = new StringBuffer().append(str).append(".").toString();
                }
                dotPhase++;
                int l = measureText(0, new StringBuffer().append(stringTable[18]).append("...").toString());
                int height = (l >> 2) + l;
                int i = smallFont.getHeight();
			    int height2 = 160 - (i >> 1) - i;
                graphics.setColor(0);
				graphics.fillRect(120 - (height >> 1) - 1, height2 + 2, height, i << 1);
				graphics.setColor(0x777777);
				graphics.fillRect(120 - (height >> 1), height2, height, i << 1);
				graphics.setColor(0xFFFFFF);
				graphics.drawRect(120 - (height >> 1), height2, height, i << 1);
                drawText(0, str, 120 - (measureText(0, new StringBuffer().append(stringTable[18]).append("...").toString()) >> 1), 160, 20 | 16);
                busyFlag = false;
            } else {
                flashActive = true;
                if (!dataReady) {
                    graphics.setColor(0xF4EFEA);
                    graphics.fillRect(0, 0, 240, 320);
                    int height3 = getViewY(gainAccum) - 160;
                    graphics.setColor(0);
                    graphics.fillRect(109, height3 - 1, 22, 22);
					graphics.setColor(0xCAC815);
					graphics.fillRect(110, height3, 20, 20);
                } else {
                    updateCamera();
                    graphics.setColor(0);
                    drawText(0, stringTable[27].toLowerCase(), 120, 240, 0x11);
                    if (bonusCounter > 2000) {
                        drawFrame(41, 0x71, getViewY(gainAccum) - 160, 33, 0);
                    }
                    drawFrame(36, 100, 160, 20, 0);
                    drawFrame(38, 0x78, 160, 20, 0);
                }
            }
        } else if (hudFlag) {
            graphics.setColor(0xF4EFEA);
            graphics.fillRect(0, 0, 240, 320);
            switch (menuDepth) {
                case 1:
                    if (bonusFlag) {
                        updateCamera();
                        drawAmmo();
                        drawBonus();
                        int i = getFontHeight(0) >> 1;
                        int i2 = 26 + (8 * i);
                        int left = 160 - (i2 >> 1);
                        int i3 = (i2 - 26) / 3;
                        drawSprite(20, left, 0xC8, i2, 59, 67);
                        int i4 = left + 13;
                        int i5 = i4 + i3;
                        int clipX = clipX2;
                        int clipY = clipY2;
                        int clipWidth = clipWidth2;
                        int clipHeight = clipHeight2;
                        setClipRect(33, i5, 174, i2 - 26);
                        graphics.setColor(0);
                        drawText(0, errorText, 0x78, i5, 0x11);
                        int i6 = i5 + i3;
                        int measureText = (240 - measureText(0, hudText)) >> 1;
                        if (cursorHidden) {
                            graphics.setColor(0);
                            drawText(0, hudText, measureText, i6, 20);
                        } else {
                            graphics.setColor(0);
                            drawText(0, new StringBuffer().append(hudText).append("_").toString(), measureText, i6, 20);
                        }
                        setClipRect(clipX, clipY, clipWidth, clipHeight);
                        break;
                    }
                    break;
                case 2:
                    if (confirmed) {
                        drawScreen(13);
                        flashActive = true;
                        drawPanel(20, 160, 0xC8, getFontHeight(0) << 2);
                        graphics.setColor(0);
                        drawText(0, errorText, 0x21, 173, 20);
                        int i7 = 173 + getFontHeight(0);
                        if (cursorHidden) {
                            graphics.setColor(0);
                            drawText(0, hudText, 0x21, i7, 20);
                            break;
                        } else {
                            graphics.setColor(0);
                            drawText(0, new StringBuffer().append(hudText).append("_").toString(), 0x21, i7, 20);
                            break;
                        }
                    }
                    break;
            }
            drawIndicators(menuTopY, 0x5F);
        } else if (!inScene) {
            setClipRect(0, 0, 240, 320);
            if (fireHeld) {
                drawScreen((cursorEnabled && cursorIndex >= 0) ? buttonX[cursorIndex] : 0);
            } else if (inBattle) {
                int elapsedTime = elapsedTicks - savedScore;
                updateCamera();
                if (elapsedTime > 100) {
                    drawFrame(50, 0xB, 0x124, 6, 0);
                    drawFrame(51, 0xE5, 0x124, 10, 0);
                }
                if (elapsedTime > 500 && elapsedTime < 800) {
                    drawFrame(48, ((108 * (elapsedTime - 500)) / 300) - 97, 152, 20, 0);
                }
                if (elapsedTime >= 800) {
                    drawFrame(48, 11, 152, 20, 0);
                }
                if (elapsedTime > 900 && elapsedTime < 1200) {
                    drawFrame(47, 98 - ((109 * (elapsedTime - 900)) / 300) + 240, 152, 24, 0);
                }
                if (elapsedTime >= 1200) {
                    drawFrame(47, 0xE5, 152, 24, 0);
                }
                if (elapsedTime > 1300 && elapsedTime < 1600) {
                    drawFrame(49, 0x78, ((132 * (elapsedTime - 1300)) / 300) - 112, 17, 0);
                }
                if (elapsedTime >= 1600) {
                    drawFrame(49, 0x78, 20, 17, 0);
                }
                if (elapsedTime > 3500) {
                    instance.keyPressed(dataShorts[17] - 50);
                }
            } else {
                drawScreen((cursorEnabled && cursorIndex >= 0) ? buttonX[cursorIndex] : 0);
            }
        } else {
            if (inputActive) {
                inputActive = false;
            }
            if (!dataReady) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
            } else {
                updateCamera();
                if (!bonusFlag) {
                    drawHighScores(confirmed ? 1 : 0, getBarLength(0xB1));
                    drawStatus();
                    if (optionSelected) {
                        switch (bottomOffset) {
                            case 4:
                                if (optionList[0].state == -1) {
                                    int i8 = 0;
                                    if ((optionIndex >> 8) % 3 == 1) {
                                        i8 = 1;
                                    } else if ((optionIndex >> 8) % 3 == 2) {
                                        i8 = 2;
                                    }
                                    if (optionList[0].kind == 5) {
                                        i8 += 623;
                                    } else {
                                        i8 += 626;
                                    }
                                    drawFrame(i8, getItemX(optionList[0].x), getViewY(optionList[0].y - cooldown), 17, 0);
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    drawHud();
                    drawSprites();
                    boolean z = true;
                    if ((activeFlags & 33280) == 0) {
                        if (!busy) {
                            drawPlayer();
                        } else {
                            z = false;
                        }
                    }
                    drawEffects();
                    if (optionSelected) {
                        switch (bottomOffset) {
                            case 1:
                                drawCarMode();
                                break;
                            case 3:
                                drawRoadMode();
                                break;
                        }
                    }
                    if (z) {
                        drawAmmo();
                    }
                    boolean hudDone = hudFlag;
                    if (busy && !hudDone) {
                        renderSprites();
                        drawScoreList();
                    }
                    drawBonus();
                    if (actionFlag) {
                        drawSprite(cursorScreenX, contentTop2, cursorCellX + (6 - ((cursorCellX - 32) % 6)), contentHeight2 + (6 - ((contentHeight2 - 30) % 6)), 59, 67);
                        paintText(alignment, anchorX, anchorY, energy >> 10);
                        drawProgressBar();
                        drawButton(stringTable[bgmVolume], 3, 0x121, measureText(0, new StringBuffer().append(stringTable[bgmVolume]).append("(P)").toString()) + 26, getFontHeight(0) + 5, false);
                    }
                } else if (confirmed) {
                    drawAmmo();
                    drawBonus();
                    int barHeight = getBottomBarHeight(1004);
                    int itemIndex = findItemIndex(1004);
                    int valueY = barHeight + (itemIndex != -1 ? getSpriteTop(itemIndex) : -1) + 6;
                    if (labelY >= 0) {
                        drawLabelWithValue(stringTable[97], labelY, valueY);
                    }
                    paintText(alignment, anchorX, anchorY, energy >> 10);
                    drawProgressBar();
                } else if (((cursorEnabled && cursorIndex >= 0) ? buttonX[cursorIndex] : 0) != 10 && ((cursorEnabled && cursorIndex >= 0) ? buttonX[cursorIndex] : 0) != 11) {
                    drawAmmo();
                    drawScoreList();
                    renderSprites();
                    drawBonus();
                }
            }
        }
        if (!flashActive) {
            renderSprites();
        }
        exitRequested = true;
    }

    private static void waitForRepaint() {
        if (!exitRequested) {
            return;
        }
        fastMode = false;
        hasSaveData = true;
        instance.requestRepaint();
        do {
            try {
                Thread.yield();
            } catch (Exception ex) {
            }
        } while (!exitRequested);
        hasSaveData = false;
    }

    private static MainMidlet midlet2;

    private static GameView instance;

    public GameView(MainMidlet midlet) {
        super(false);
        midlet2 = midlet;
        instance = this;
        setFullScreenMode(true);
        gameThread = new Thread(this);
    }

    public static Thread gameThread;

    public GameView() {
        super(false);
    }

    private static boolean openUrl(String str) {
        try {
            if (midlet2.platformRequest(str)) {
                quitApp();
            }
            return true;
        } catch (Exception th) {
            return false;
        }
    }

}
