import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
    private static short[][] shortTable;
    private static boolean running;
    private static int gameTime;
    private static int menuMode;
    private static int elapsedTicks;
    private static int anim;
    private static int cdFloor;
    private static int bonusCount;
    private static byte[] dataBytes;
    private static int keyQueueLen;
    private static String[] stringTable;
    private static int clipX2;
    private static boolean textVisible;
    private static int[] intTable;
    private static int dotPhase;
    private static int paddleHalf;
    private static boolean fallFlag;
    private static int levelIndex;
    private static int levelCount;
    private static int levelTimer;
    private static boolean menuOpen;
    private static int scrollX;
    private static int scrollY;
    private static int frameCount;
    private static int frameDelay;
    private static int keyState;
    private static int keyPressed;
    private static int soundIndex;
    private static String messageText;
    private static int jumpSpeed;
    private static int fallSpeedLimit;
    private static int boardWidth;
    private static int bounceTimer;
    private static int anchorTime;
    private static int exitY;
    private static int groundY;
    private static int screenWidth;
    private static int cameraSpeed;
    private static int trackWidth;
    private static int cameraOffset;
    private static int bottomEdge;
    private static int[] bgmTable;
    private static int sessionStart;
    private static int bottomOffset;
    private static boolean leftAllowed;
    private static boolean rightAllowed;
    private static Car[] optionList;
    private static boolean optionSelected;
    private static int optionCount;
    private static int optionIndex;
    private static Enemy[] enemies;
    private static int menuCursor;
    private static int menuScroll;
    private static int menuTop;
    private static int menuBottom;
    private static int jumpY;
    private static int menuHeight;
    private static int menuPadX;
    private static int cameraX;
    private static int velocityY;
    private static int menuColor;
    private static int gravity2;
    private static int grabX;
    private static int groundOffset;
    private static boolean facingLeft;
    private static int barWidth2;
    private static int barHeight;
    private static int activeFlags;
    private static int actionTimer;
    private static boolean menuDirty;
    private static int dropX;
    private static int dropY;
    private static int ticketLimit;
    private static int ticketCost;
    private static int ticketTimer;
    private static int ticketIndex;
    private static int comboTimer2;
    private static int boostJumps;
    private static int blockIndex;
    private static int segEnd;
    private static int platformWidth;
    private static int minGap;
    private static Platform[] bitmapList;
    private static int bitmapIndex;
    private static int bitmapOffsetX;
    private static int bitmapOffsetY;
    private static Effect[] effects;
    private static boolean confirmed;
    private static boolean pickFlag;
    private static short pickCount;
    private static boolean stageFlag;
    private static int textX;
    private static int cooldown;
    private static int labelY;
    private static int textLines;
    private static boolean busy;
    private static int selectedIndex;
    private static boolean charFlag;
    private static boolean bonusFlag;
    private static boolean charLocked;
    private static boolean inputConfirmed;
    private static boolean inputCancelled;

    private static void stepPhysics(int delta) {
        if (bonusFlag) {
            return;
        }

        int speed = 11;

        for (int i = 0; i < bitmapIndex; ++i) {
            if (i == bitmapOffsetY) continue;
            effects[i].x += scaleValue(speed, effects[i].speedX);
            effects[i].speedY += scaleValue(speed, effects[i].accelY);
            effects[i].y += scaleValue(speed, effects[i].speedY);
        }
        bitmapOffsetX += speed;

        // Drop effects that left the visible area
        for (int i = bitmapIndex - 1; i >= 0; --i) {
            if (effects[i].y - cooldown <= cameraSpeed &&
                    effects[i].y - cooldown >= 0 &&
                    effects[i].x <= screenWidth &&
                    effects[i].x >= 0) continue;
            for (int j = i; j < bitmapIndex - 1; ++j) {
                effects[j].x = effects[j + 1].x;
                effects[j].y = effects[j + 1].y;
                effects[j].speedX = effects[j + 1].speedX;
                effects[j].speedY = effects[j + 1].speedY;
            }
            --bitmapIndex;
        }

        if (((activeFlags & 0x10400) != 0) && ((activeFlags & 0xC300) == 0)) {
            if (bottomOffset == 0) {
                charFlag = false;
            }

            menuPadX += scaleValue(velocityY, speed);
            if (menuPadX < fallSpeedLimit) {
                menuPadX = fallSpeedLimit;
            }
            gravity2 += scaleValue(menuPadX, speed);

            if ((activeFlags & 0x10000) != 0) {
                textLines = 0;
                charFlag = true;
                if (actionTimer > 1269) {
                    handleGameOver();
                }
            }
            if ((activeFlags & 0x400) != 0) {
                if (actionTimer > 1638) {
                    textLines = 0;
                    charFlag = true;
                }
                if (actionTimer > 1751) {
                    clearFlags(0x400);
                    setFlags(0x10000);
                    clearFlags(0x80);
                    clearFlags(0x200000);
                    clearFlags(8);
                    clearFlags(0x40000);
                    gravity2 = groundY;
                    selectedIndex = 0;
                    return;
                }
                if (!busy && !confirmed) {
                    busy = true;
                    showMainMenu();
                    fallFlag = false;
                    selectedIndex = -983040;
                }
                cooldown = cooldown - 13200;
                textLines = labelY - (cooldown >> 11);
                textLines = textLines % 364;
                selectedIndex = selectedIndex + 13200;
                int v12 = scaleFixed(655360, cameraOffset);
                if (selectedIndex > v12) {
                    selectedIndex = v12;
                }
                return;
            }
        } else {

            stepTime(speed);

            menuPadX += scaleValue(velocityY, speed);
            if (menuPadX < fallSpeedLimit) {
                menuPadX = fallSpeedLimit;
            }
            gravity2 += scaleValue(menuPadX, speed);
            if (gravity2 < 0 &&
                    (activeFlags & 0x10C300) == 0 &&
                    !checkCollisions()) {

                playSound(7, 128, 1);
                setEvent(16);
                setFlags(0x400);

                while (blockIndex != segEnd &&
                        bitmapList[blockIndex].y - cooldown < 0) {
                    ++blockIndex;
                    if (blockIndex >= 120) {
                        blockIndex -= 120;
                    }
                }
                while (menuCursor != menuScroll &&
                        enemies[menuCursor].y - cooldown < -cameraSpeed) {
                    ++menuCursor;
                    if (menuCursor >= 30) {
                        menuCursor -= 30;
                    }
                }

                return;
            }
            int v4 = 0;
            if (gravity2 > groundY) {
                v4 = gravity2 - groundY;
                cooldown += v4;
                gravity2 = groundY;
                labelY = cooldown >> 11;
            }
            if ((activeFlags & 1) != 0 && actionTimer > 2048) {
                clearFlags(1);
                setFlags(2);
                velocityY = 0;
            }
            if ((activeFlags & 2) != 0 && actionTimer > 2048) {
                clearFlags(2);
                setFlags(4);
                velocityY = -884736;
            }
            if ((activeFlags & 4) != 0 && actionTimer > 2048) {
                clearFlags(4);
                setFlags(8);
                int v6 = 43008;
                velocityY = -jumpSpeed;
                menuDirty = facingLeft;
                int v7 = scaleFixed(v6, trackWidth);
                if (facingLeft) {
                    dropX = menuColor + v7;
                } else {
                    dropX = menuColor - v7;
                }
                int v8 = -59392;
                int v9 = scaleFixed(v8, cameraOffset);
                dropY = gravity2 - v9;
                ticketCost = menuPadX;
                ticketIndex = -3686400;
                menuDirty = facingLeft;
                if (!facingLeft) {
                    ticketLimit = -46080;
                    ticketTimer = 46080;
                } else {
                    ticketLimit = 46080;
                    ticketTimer = -46080;
                }
            }
            if ((activeFlags & 8) != 0) {
                ticketCost += scaleValue(ticketIndex, speed);
                if (ticketCost < -614400) {
                    ticketCost = -614400;
                }
                dropY += scaleValue(ticketCost, speed) - v4;
                if (dropY < 0) {
                    clearFlags(8);
                }
                ticketLimit += scaleValue(ticketTimer, speed);
                dropX += scaleValue(ticketLimit, speed);
            }
            if ((activeFlags & 0x10) != 0 && actionTimer > bounceTimer) {
                clearFlags(16);
                setFlags(32);
                velocityY = 0;
            }
            if ((activeFlags & 0x20) != 0 && actionTimer > anchorTime) {
                clearFlags(32);
                setFlags(64);
                velocityY = -737280;
            }
            if ((activeFlags & 0x40) != 0 && actionTimer > exitY) {
                clearFlags(64);
                setFlags(0x80);
                int v10 = 8192;
                velocityY = -jumpSpeed;
                menuDirty = facingLeft;
                int v11 = scaleFixed(v10, trackWidth);
                if (facingLeft) {
                    dropX = menuColor + v11;
                    ticketLimit = -368640;
                    ticketTimer = 368640;
                } else {
                    dropX = menuColor - v11;
                    ticketLimit = 368640;
                    ticketTimer = -368640;
                }
                int v12 = -59392;
                int v13 = scaleFixed(v12, cameraOffset);
                dropY = gravity2 - v13;
                ticketCost = menuPadX + 245760;
                ticketIndex = -3686400;
            }
            if ((activeFlags & 0x80) != 0) {
                ticketCost += scaleValue(ticketIndex, speed);
                if (ticketCost < -614400) {
                    ticketCost = -614400;
                }
                dropY += scaleValue(ticketCost, speed) - v4;
                if (dropY < 0) {
                    clearFlags(0x80);
                }
                ticketLimit += scaleValue(ticketTimer, speed);
                dropX += scaleValue(ticketLimit, speed);
            }
            if ((activeFlags & 0x40000) != 0) {
                ticketCost += scaleValue(ticketIndex, speed);
                if (ticketCost < -614400) {
                    ticketCost = -614400;
                }
                dropY += scaleValue(ticketCost, speed) - v4;
                if (dropY < 0) {
                    clearFlags(0x40000);
                }
                ticketLimit += scaleValue(ticketTimer, speed);
                dropX += scaleValue(ticketLimit, speed);
            }
            if (((activeFlags & 0x1000) != 0) && (comboTimer2 > 8533)) {
                clearFlags(0x1000);
                setFlags(0x2000);
            }
            if (((activeFlags & 0x2000) != 0) && (comboTimer2 > 4096)) {
                clearFlags(0x2000);
            }
            if ((activeFlags & 0x100) != 0) {
                if (actionTimer > 409) {
                    clearFlags(0x100);
                    setFlags(0x200);
                } else {
                    int v15 = 14336;
                    if (facingLeft) {
                        v15 = -14336;
                    }
                    int v16 = grabX - enemies[menuTop].x + v15;
                    int v17 = actionTimer * v16 / 409;
                    menuColor = grabX - v17;
                    int v17_1 = enemies[menuTop].y - cooldown - (barHeight >> 1);
                    int v18 = groundOffset - v17_1;
                    int v18_1 = actionTimer * v18 / 409;
                    gravity2 = groundOffset - v18_1;
                }
            }
            if ((activeFlags & 0x4000) != 0) {
                if (actionTimer > 819) {
                    clearFlags(0x4000);
                    setFlags(32768);
                } else {
                    int v15 = 0x3800;
                    if (facingLeft) {
                        v15 = -14336;
                    }
                    int v16 = grabX - enemies[menuTop].x + v15;
                    int v17 = actionTimer * v16 / 819;
                    menuColor = grabX - v17;
                    int v17_1 = toScreenY(enemies[menuTop].y - cooldown) - (33 - lookupRange(6)) + 24;
                    int v18 = toScreenY(groundOffset);
                    int v18_1 = v18 + actionTimer * (v17_1 - v18) / 819;
                    jumpY = v18_1;
                }
            }
            if ((activeFlags & 0x8200) != 0) {
                if (actionTimer > 1000) {
                    handleGameOver();
                    return;
                }
                menuHeight = 0;
                menuPadX = 0;
            }
        }
    }

    private static boolean checkCollisions() {
        if (bonusFlag) {
            return false;
        }
        if ((activeFlags & 0x18E00) != 0) {
            return false;
        }

        int offset;
        int v17;
        // Enemies live in a ring buffer of 30 entries
        for (int i = menuCursor; i < menuScroll + 30; ++i) {
            if (menuCursor < menuScroll) {
                v17 = i;
            } else {
                if (i < 30) {
                    v17 = i;
                } else {
                    v17 = i - 30;
                }
            }
            if (v17 == menuScroll) {
                break;
            }
            int v3 = enemies[v17].x;
            int v4 = enemies[v17].y;
            int x = v4 - cooldown;
            if (enemies[v17].type == 4) {
                if ((activeFlags & 0x100177) == 0) {
                    offset = v3 - scaleFixed(33792, trackWidth) - (barWidth2 >> 1);
                    int v19 = v3 + scaleFixed(33792, trackWidth) + (barWidth2 >> 1);
                    int v6 = x - scaleFixed(33792, cameraOffset) - barHeight;
                    int v7 = x + scaleFixed(33792, cameraOffset);
                    if ((menuColor >= offset) && (menuColor <= v19) && (gravity2 >= v6) && (gravity2 <= v7)) {
                        grabX = menuColor;
                        groundOffset = gravity2;
                        int v10 = 256;
                        setFlags(v10);
                        int v11 = 19;
                        setEvent(v11);
                        menuTop = v17;
                        cameraX = 0;
                        velocityY = 0;
                        menuHeight = 0;
                        menuPadX = -(gravity2 + cooldown + (barHeight >> 1) - enemies[v17].y);
                        resetTarget();
                        playSound(5, 128, 1);
                    }
                }
            } else {

                int v9;
                int v8_1;
                switch (enemies[v17].type) {
                    default:
                        continue;
                    case 5:
                        v8_1 = scaleFixed(58368, trackWidth);
                        v9 = scaleFixed(24576, cameraOffset);
                        x += scaleFixed(93184, cameraOffset);
                        break;
                    case 7:
                        v8_1 = scaleFixed(39936, trackWidth);
                        v9 = scaleFixed(35840, cameraOffset);
                        break;
                    case 8:
                        v8_1 = scaleFixed(33792, trackWidth);
                        v9 = scaleFixed(27648, cameraOffset);
                        break;
                    case 9:
                        v8_1 = scaleFixed(27648, trackWidth);
                        v9 = scaleFixed(35840, cameraOffset);
                        break;
                    case 10:
                        v8_1 = scaleFixed(59392, trackWidth);
                        v9 = scaleFixed(33792, cameraOffset);
                        break;
                    case 11:
                    case 30:
                        v8_1 = scaleFixed(61440, trackWidth);
                        v9 = scaleFixed(44032, cameraOffset);
                        break;
                    case 22:
                        v8_1 = scaleFixed(48128, trackWidth);
                        v9 = scaleFixed(0x10000, cameraOffset);
                        break;
                    case 26:
                        v8_1 = scaleFixed(66560, trackWidth);
                        v9 = scaleFixed(22528, cameraOffset);
                        x += v9;
                        break;
                }
                int v10_1 = v8_1 - (v8_1 >> 4);
                int v11_1 = v9 - (v9 >> 4);
                if (hitTestPlatform(v3, x, v10_1 << 1, v11_1 << 1)) {
                    boolean v12 = false;
                    if (menuBottom != v17) {
                        menuBottom = v17;
                        v12 = true;
                    }
                    if (enemies[v17].type != 11 && v12) {
                        resetTarget();
                        if (enemies[v17].type != 5) {
                            setEvent(6);
                            if (bottomOffset != 1) {
                            } else {
                            }
                        } else {
                            setEvent(8);
                        }
                    }
                } else if ((activeFlags & 0x70) != 0) {
                    offset = v11_1 + scaleFixed(55296, cameraOffset);
                    if ((menuColor >= (v3 - v10_1)) && (menuColor <= (v3 + v10_1)) && (gravity2 >= (x - offset - (barHeight >> 1))) && (gravity2 <= (x + offset - (barHeight >> 1)))) {
                        if (enemies[v17].speedY >= 0) {
                            enemies[v17].type = 32;
                            resetTarget();
                        }
                    }
                } else if ((activeFlags & 0x100007) == 0) {
                    int v20 = v11_1;
                    if (enemies[v17].type == 5) {
                        x = enemies[v17].y - cooldown;
                        v10_1 = scaleFixed(63488, trackWidth);
                        v20 = scaleFixed(93184, cameraOffset);
                    }
                    offset = v10_1 + (barWidth2 >> 1);
                    if ((menuColor >= (v3 - offset)) && (menuColor <= (v3 + offset)) && (gravity2 >= (x - v20 - (barHeight >> 1))) && (gravity2 <= (x + v20 - (barHeight >> 1)))
                            && enemies[v17].speedY >= 0) {

                        if (menuPadX >= 0 && (activeFlags & 0x3000) == 0) {
                            if (enemies[v17].type != 5) {
                                setFlags(2048);
                                menuPadX = 0;
                                cameraX = -cameraX;
                                resetTarget();
                                setEvent(17);
                            } else {
                                if ((activeFlags & 0x4000) == 0) {
                                    setEvent(18);
                                }
                                setFlags(0x4000);
                                resetTarget();
                                playSound(17, 128, 1);
                                grabX = menuColor;
                                groundOffset = gravity2;
                                menuTop = v17;
                                menuHeight = 0;
                                menuPadX = 0;
                                cameraX = 0;
                                velocityY = 0;
                            }
                        } else if (menuPadX < 0) {
                            enemies[v17].speedY = -1105920;
                            menuPadX = 1433600;
                            resetTarget();
                            if (enemies[v17].type == 5) {
                                setEvent(9);
                            } else {
                                setEvent(7);
                            }
                        }
                    } else if (enemies[v17].y - cooldown < ((cameraSpeed << 2) - cameraSpeed) >> 1) {
                        if (enemies[v17].y - cooldown > 0 && enemies[v17].type != 4 && enemies[v17].type != 32) {
                            if (enemies[v17].type == 5 && !inputCancelled) {
                                inputCancelled = true;
                            }
                            if (enemies[v17].type != 5 && !inputConfirmed) {
                                inputConfirmed = true;
                            }
                        }
                    }
                }
            }

        }

        // Platforms live in a ring buffer of 120 entries
        for (int v17_5 = blockIndex; v17_5 < segEnd + 120; ++v17_5) {
            int v17_6 = blockIndex < segEnd ? v17_5 : v17_5 < 120 ? v17_5 : v17_5 - 120;
            if (v17_6 != segEnd) {
                int v17_7 = bitmapList[v17_6].x;
                int v18_4 = bitmapList[v17_6].y - cooldown;
                int v19_4 = bitmapList[v17_6].flags;
                int v7_8 = scaleFixed(22528, cameraOffset);
                int v9_7 = v18_4 - (v7_8 > minGap ? v7_8 : minGap);
                int v11_7 = v17_7 - (platformWidth >> 1) - (barWidth2 >> 1);
                int v12_5 = v17_7 + (platformWidth >> 1) + (barWidth2 >> 1);
                if ((v19_4 & 8) != 0) {
                    int v5_2 = v17_7 + bitmapList[v17_6].itemX - scaleFixed(12288, trackWidth) - (barWidth2 >> 1);
                    int v6_2 = v17_7 + bitmapList[v17_6].itemX + scaleFixed(12288, trackWidth) + (barWidth2 >> 1);
                    int v7_9 = v9_7;
                    int v8_7 = v18_4 + scaleFixed(16384, cameraOffset);
                    if (menuPadX < 0 && menuColor >= v5_2 && menuColor <= v6_2 && gravity2 >= v7_9 && gravity2 <= v8_7) {
                        gravity2 = v18_4 + scaleFixed(38912, cameraOffset);
                        menuPadX = bottomEdge;
                        velocityY = -jumpSpeed;
                        bitmapList[v17_6].flags &= ~8;
                        bitmapList[v17_6].flags |= 0x40;
                        setEvent(10);
                        return true;
                    }
                } else if ((v19_4 & 0x100000) != 0) {
                    int v5_3 = v17_7 + bitmapList[v17_6].itemX - scaleFixed(19456, trackWidth) - (barWidth2 >> 1);
                    int v6_3 = v17_7 + bitmapList[v17_6].itemX + scaleFixed(19456, trackWidth) + (barWidth2 >> 1);
                    int v7_10 = v18_4;
                    int v8_8 = v18_4 + scaleFixed(30720, cameraOffset);
                    if (menuPadX < 0 && menuColor >= v5_3 && menuColor <= v6_3 && gravity2 >= v7_10 && gravity2 <= v8_8) {
                        gravity2 = v18_4 + scaleFixed(2048, cameraOffset);
                        menuPadX = bottomEdge;
                        velocityY = -jumpSpeed;
                        bitmapList[v17_6].flags &= ~0x100000;
                        activeFlags |= 0x20000;
                        boostJumps = 4;
                        setEvent(10);
                        return true;
                    }
                } else if ((v19_4 & 0x200000) != 0) {
                    int v5_4 = v17_7 + bitmapList[v17_6].itemX - scaleFixed(26624, trackWidth) - (barWidth2 >> 1);
                    int v6_4 = v17_7 + bitmapList[v17_6].itemX + scaleFixed(26624, trackWidth) + (barWidth2 >> 1);
                    int v7_11 = v18_4;
                    int v8_9 = v18_4 + scaleFixed(26624, cameraOffset);
                    if (menuPadX < 0 && menuColor >= v5_4 && menuColor <= v6_4 && gravity2 >= v7_11 && gravity2 <= v8_9) {
                        gravity2 = v18_4 + scaleFixed(14336, cameraOffset);
                        menuPadX = 2048000;
                        velocityY = -jumpSpeed;
                        bitmapList[v17_6].itemX = 1;
                        bitmapList[v17_6].timer = 0;
                        activeFlags |= 0x80000;
                        menuDirty = facingLeft;
                        setEvent(10);
                        return true;
                    }
                } else if ((v19_4 & 0x400000) != 0 && (activeFlags & 0x77) == 0) {
                    int v5_5 = v17_7 + bitmapList[v17_6].itemX - scaleFixed(51200, trackWidth) - (barWidth2 >> 1);
                    int v6_5 = v17_7 + bitmapList[v17_6].itemX + scaleFixed(51200, trackWidth) + (barWidth2 >> 1);
                    int v7_12 = v18_4;
                    int v8_10 = v18_4 + scaleFixed(151552, cameraOffset);
                    if (menuColor >= v5_5 && menuColor <= v6_5 && gravity2 >= v7_12 && gravity2 <= v8_10) {
                        gravity2 = v18_4;
                        menuColor = v17_7;
                        menuPadX = 0;
                        velocityY = 1253376;
                        bitmapList[v17_6].timer = 0;
                        setFlags(1048576);
                        activeFlags = (activeFlags &= ~0x3000) & ~0x10C00;
                        bitmapList[v17_6].flags &= ~0x400000;
                        return true;
                    }
                } else if ((v19_4 & 0x10) != 0 && (activeFlags & 0x100077) == 0) {
                    int v5_6 = v17_7 + bitmapList[v17_6].itemX - scaleFixed(17408, trackWidth) - (barWidth2 >> 1);
                    int v6_6 = v17_7 + bitmapList[v17_6].itemX + scaleFixed(17408, trackWidth) + (barWidth2 >> 1);
                    int v7_13 = v18_4 - barHeight;
                    int v8_11 = v18_4 + scaleFixed(53248, cameraOffset);
                    if (menuColor >= v5_6 && menuColor <= v6_6 && gravity2 >= v7_13 && gravity2 <= v8_11) {
                        menuPadX = 1105920;
                        velocityY = 1253376;
                        bitmapList[v17_6].flags &= ~0x10;
                        setFlags(1);
                        setEvent(14);
                        return true;
                    }
                } else if ((v19_4 & 0x20) != 0 && (activeFlags & 0x100077) == 0) {
                    int v5_7 = v17_7 + bitmapList[v17_6].itemX - scaleFixed(23552, trackWidth) - (barWidth2 >> 1);
                    int v6_7 = v17_7 + bitmapList[v17_6].itemX + scaleFixed(23552, trackWidth) + (barWidth2 >> 1);
                    int v7_14 = v18_4 - barHeight;
                    int v8_12 = v18_4 + scaleFixed(40960, cameraOffset);
                    if (menuColor >= v5_7 && menuColor <= v6_7 && gravity2 >= v7_14 && gravity2 <= v8_12) {
                        bitmapList[v17_6].flags &= ~0x20;
                        setFlags(16);
                        setEvent(15);
                        if (menuPadX > 0) {
                            velocityY = scaleFixed(1228800 - menuPadX, 2730);
                        } else {
                            menuPadX = 245760;
                            velocityY = 737280;
                        }
                    }
                } else if ((v19_4 & 0x80) != 0 && (activeFlags & 0x100000) == 0) {
                    int v5_8 = v17_7 + bitmapList[v17_6].itemX - scaleFixed(26624, trackWidth) - (barWidth2 >> 1);
                    int v6_8 = v17_7 + bitmapList[v17_6].itemX + scaleFixed(26624, trackWidth) + (barWidth2 >> 1);
                    int v7_15 = v18_4 - barHeight;
                    int v8_13 = v18_4 + scaleFixed(51200, cameraOffset);
                    if (menuColor >= v5_8 && menuColor <= v6_8 && gravity2 >= v7_15 && gravity2 <= v8_13) {
                        bitmapList[v17_6].flags &= ~0x80;
                        setFlags(4096);
                    }
                }
                int v9_10 = v9_7;
                int v10_5 = v18_4;
                if ((activeFlags & 0x20000) != 0) {
                    int v17_8 = scaleFixed(18432, cameraOffset);
                    v9_10 += v17_8;
                    v10_5 += v17_8;
                }
                if ((v19_4 <= 67108868) && menuPadX < 0 && menuColor >= v11_7 && menuColor <= v12_5 && gravity2 >= v9_10 && gravity2 <= v10_5) {
                    if (v19_4 < 0x4000000) {
                        if ((activeFlags & 0x20000) != 0) {
                            gravity2 = v10_5 - scaleFixed(14336, cameraOffset);
                            menuPadX = bottomEdge;
                            boostJumps--;
                        } else {
                            gravity2 = v10_5 - scaleFixed(6144, cameraOffset);
                            menuPadX = boardWidth;
                            if (v19_4 == 2) {
                                bitmapList[v17_6].flags = 0x40000000;
                            }
                        }
                        velocityY = -jumpSpeed;
                        setEvent(10);
                        return true;
                    } else {
                        int keep = bitmapList[v17_6].flags & 4;
                        bitmapList[v17_6].flags = 0x08000000 | keep;
                        bitmapList[v17_6].timer = elapsedTicks;
                    }
                }
            } else {
                break;
            }
        }
        return false;
    }


    private static void readPickFlag() {
        pickFlag = dataBytes[4] == 1;
    }

    private static void advanceMessage() {
        String v6;

        ++pickCount;
        if (pickCount == 1) {
            v6 = new StringBuffer().append(stringTable[105]).append("\n").append(stringTable[107]).toString();
        } else {
            if (pickCount == 2) {
                v6 = stringTable[106];
            } else {
                if (pickCount == 3) {
                    v6 = stringTable[108];
                } else {
                    resetFlags();
                    pickFlag = false;
                    return;
                }
            }
        }
        showMessage(v6, 109, ((short) (1)));
    }

    private static void resetRound() {
        initState();
        resetPlayer();
        stageFlag = false;
        cooldown = 0;
        labelY = 0;
        textLines = 0;
        charLocked = false;
        clearEffects();
        textX = 0;

        resetTrack();
        inputConfirmed = false;
        inputCancelled = false;
        charFlag = false;
        if (((bottomOffset = dataBytes[5]) == 1) || (bottomOffset == 3)) {
            charFlag = true;
            leftAllowed = false;
        } else {
            leftAllowed = true;
        }
        if ((bottomOffset == 4) || (bottomOffset == 3) || (bottomOffset == 1)) {
            rightAllowed = false;
        } else {
            rightAllowed = true;
        }
        optionSelected = true;
        optionIndex = 0;

        switch (bottomOffset) {
            default:
                optionSelected = false;
                break;
            case 1:
                for (int i = 0; i < 60; i++) {
                    initCar(i);
                    int x = scaleFixed(nextRandom() % 320 << 11, cameraOffset);
                    (optionList[i]).y = x + cooldown;
                }
                break;
            case 3:
                optionCount = 0;
                for (int i = 0; i < optionCount; i++) {
                    initTrafficCar(i);
                    int x = scaleFixed(nextRandom() % 320 << 11, cameraOffset);
                    optionList[i].y = x + cooldown;
                }
                break;
            case 4:
                setupRoad();
                break;
        }

        if (!confirmed && bgmTable != null) {
            bgmTable[12] = 0;
            sessionStart = elapsedTicks;
        }

        busy = false;
    }

    private static void startGame() {
        resetRound();
        bonusFlag = false;
        busy = false;
        selectedIndex = 0;
        reset();
    }


}
