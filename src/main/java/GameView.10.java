import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
    private static short[][] levelData;
    private static boolean initialized;
    private static int[] scoreTable;
    private static int screenMode;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int frameCounter;
    private static int pendingEvent;
    private static byte[] settings;
    private static int scoreValue;
    private static int bestScore;
    private static boolean playerActive;
    private static boolean needsRepaint;
    private static int[] frameTable;
    private static int[] offsetTable;
    private static int elapsedTime;
    private static int comboCount;
    private static int maxCombo;
    private static int bonusCount;
    private static int coinCount;
    private static int livesLeft;
    private static int levelNumber;
    private static int stageTime;
    private static boolean vibrationEnabled;
    private static boolean musicEnabled;
    private static String statusText;
    private static int jumpSpeed;
    private static int startSpeed;
    private static int fastSpeed;
    private static int jetpackLimit;
    private static int worldWidth;
    private static int viewBottom;
    private static int widthScale;
    private static int heightScale;
    private static int maxSpeed;
    private static int gameMode;
    private static boolean bonusEnabled;
    private static WorldObject[] objects;
    private static int objectHead;
    private static int objectTail;
    private static byte[] animFrames;
    private static int liftDrawY;
    private static int moveX;
    private static int speed;
    private static int driftX;
    private static int velocityY;
    private static int playerX;
    private static int playerY;
    private static int prevX;
    private static int prevY;
    private static boolean facingRight;
    private static int launchOffsetY;
    private static int stateFlags;
    private static int stateTimer;
    private static boolean effectFacingRight;
    private static int effectX;
    private static int effectY;
    private static int flameTimer;
    private static int nextBonusAt;
    private static int nextClimbAt;
    private static int nextSpecialAt;
    private static int specialCount;
    private static int specialTimer;
    private static int turnAnchorX;
    private static int platformHead;
    private static int platformTail;
    private static int platformWidth;
    private static int minGap;
    private static boolean platformsTrimmed;
    private static Platform[] platforms;
    private static int projectileCount;
    private static int projectileTimer;
    private static Projectile[] projectiles;
    private static int cameraY;
    private static boolean spotlightOff;
    private static boolean gameOver;

    // Draws the objects held in the ring buffer of 30 slots between objectHead and objectTail.
    private static void drawObjects() {
        int index;
        for (int slot = objectHead; slot < objectTail + 30
                && (index = objectHead < objectTail ? slot : slot < 30 ? slot : slot - 30) != objectTail; slot++) {
            switch (objects[index].type) {
                case 5:
                    {
                        if (nextRandom() % 3 == 1) {
                            int lift = 33 - spriteOffset(6);
                            drawFrame(frameId(46), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY) - lift, 3, 0);
                            break;
                        }
                        int lift = 33 - spriteOffset(6);
                        drawFrame(frameId(46), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY) - lift, 3, 0);
                        drawFrame(frameId(45), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY) + 12, 3, 0);
                        break;
                    }
                case 7:
                    drawFrame(frameId(167), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                    break;
                case 8:
                    drawFrame(frameId(166), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                    break;
                case 9:
                    if (objects[index].state > 0) {
                        drawFrame(frameId(40), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                        break;
                    }
                    drawFrame(frameId(40), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 4);
                    break;
                case 10:
                    {
                        int animIndex = (frameCounter >> 5) % animFrames.length;
                        int frame = animFrames[animIndex];
                        frame += 151;
                        drawFrame(frameId(frame), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                        break;
                    }
                case 11:
                    drawFrame(frameId(frameId(156)), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                    break;
                case 22:
                    {
                        int frame = (frameCounter >> 5) % 4;
                        frame += 168;
                        drawFrame(frameId(frame), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                        if (objects[index].timer < 204) {
                            drawFrame(frameId(173), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                        }
                        break;
                    }
                case 26:
                    if (objects[index].state < 204) {
                        drawFrame(frameId(175), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 33, 0);
                        break;
                    }
                    drawFrame(frameId(174), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 33, 0);
                    break;
                case 30:
                    {
                        int frame = (frameCounter >> 6) % 6;
                        frame += 159;
                        drawFrame(frameId(frame), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                        break;
                    }
                case 31:
                    {
                        int frame = (objects[index].timer >> 6) % -2;
                        frame += 156;
                        drawFrame(frameId(frame), toScreenX(objects[index].x), toScreenY(objects[index].y - cameraY), 3, 0);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private static void resetPlayer() {
        moveX = 0;
        speed = startSpeed;
        driftX = 0;
        velocityY = -jumpSpeed;
        playerX = worldWidth >> 1;
        playerY = 0;
        prevX = playerX;
        prevY = playerY;
        facingRight = true;
        liftDrawY = -33;
        stateFlags = 0;
        stateTimer = 0;
        turnAnchorX = playerX;
        nextBonusAt = nextRandom() % 9000 + 1000;
        nextClimbAt = nextRandom() % 9500 + 2500;
        nextSpecialAt = nextRandom() % 9000 + 3000;
        specialCount = 0;
        specialTimer = 0;
    }

    private static void setStateFlags(int flags) {
        stateFlags |= flags;
        stateTimer = 0;
        if ((flags & 0x3000) != 0) {
            flameTimer = 0;
        }
    }

    private static void clearStateFlags(int flags) {
        stateFlags &= ~flags;
    }

    private static void drawPlayer() {
        if (moveX < 0 && facingRight) {
            turnAnchorX = playerX;
        } else if (moveX >= 0 && !facingRight) {
            turnAnchorX = playerX;
        }
        if (playerX - turnAnchorX >= 11000) {
            facingRight = false;
        }
        if (playerX - turnAnchorX < -11000 && playerActive) {
            facingRight = true;
        }
        int drawY = toScreenY(playerY);
        if (playerY < 0 && (stateFlags & 0x400) != 0) {
            if (-playerY > jetpackLimit) {
                drawY = toScreenY(jetpackLimit);
            } else {
                drawY = toScreenY(0 - playerY);
            }
        }
        int bodyFrame = 41;
        if ((stateFlags & 0x4000) != 0) {
            bodyFrame = stateTimer / 409;
            bodyFrame += 41;
            drawY -= 33 - spriteHeight(bodyFrame) >> 1;
        }
        if ((stateFlags & 0x8000) != 0) {
            bodyFrame = 43;
            drawY -= 33 - spriteHeight(43) >> 1;
        }
        if ((stateFlags & 0x100) != 0) {
            bodyFrame = stateTimer / 204;
            bodyFrame += 41;
            drawY -= 33 - spriteHeight(bodyFrame) >> 1;
        }
        if ((stateFlags & 0x200) != 0) {
            bodyFrame = 43;
            drawY -= 33 - spriteHeight(43) >> 1;
        }
        int topY = drawY;
        int flameOffsetX;
        if (facingRight) {
            flameOffsetX = -3;
        } else {
            flameOffsetX = 8;
        }
        if (isRiding() && playerActive) {
            flameOffsetX = -4;
        }
        if ((stateFlags & 0x1000) != 0) {
            int frame = nextRandom() % 2;
            frame += 138;
            drawFrame(frameId(frame), toScreenX(playerX) + flameOffsetX, drawY - 16, 3, 0);
        } else if ((stateFlags & 0x2000) != 0) {
            int frame = nextRandom() % 4;
            frame += 138;
            if (frame <= 140) {
                drawFrame(frameId(frame), toScreenX(playerX) + flameOffsetX, drawY - 16, 3, 0);
            }
        }
        int gaugeY = drawY - spriteOffset(5);
        int drawX;
        if (isRiding() && playerActive) {
            drawX = toScreenX(playerX);
            if (speed > fastSpeed) {
                drawY -= 2;
                drawFrame(frameId(68), drawX, drawY, 33, 0);
            } else {
                drawFrame(frameId(69), drawX, drawY, 33, 0);
            }
            topY -= 28;
            drawFrame(frameId(70), drawX, topY, 33, 0);
            if ((stateFlags & 0x20000) != 0) {
                if (speed >= maxSpeed - 81920) {
                    drawFrame(frameId(149), drawX, gaugeY, 17, 0);
                } else if (speed >= maxSpeed - 163840) {
                    drawFrame(frameId(148), drawX, gaugeY, 17, 0);
                } else if (speed >= maxSpeed - 204800) {
                    drawFrame(frameId(147), drawX, gaugeY, 17, 0);
                } else {
                    drawFrame(frameId(146), drawX, gaugeY, 17, 0);
                }
            }
        } else {
            int transform = 0;
            if ((stateFlags & 0x100000) != 0) {
                if (facingRight) {
                    transform = 4;
                }
                int shakeX = 0;
                int shakeY = 0;
                int frame;
                if (stateTimer > 6281) {
                    frame = (stateTimer >> 4) % 3 + 620;
                    if (nextRandom() % 4 > 2) {
                        shakeX = nextRandom() % 3 - 1;
                        shakeY = nextRandom() % 3 - 1;
                    }
                } else if (stateTimer > 3241) {
                    frame = (stateTimer >> 4) % 3 + 617;
                    shakeX = nextRandom() % 3 - 1;
                    shakeY = nextRandom() % 3 - 1;
                } else {
                    frame = (stateTimer >> 4) % 3 + 614;
                }
                drawX = toScreenX(playerX);
                drawFrame(613, drawX + shakeX, drawY - 74 + shakeY, 17, transform);
                drawFrame(frame, drawX + shakeX, drawY - 74 + shakeY + 74, 17, transform);
            } else {
                if (facingRight) {
                    drawX = toScreenX(playerX) - 7;
                } else {
                    drawX = toScreenX(playerX) + 7;
                    transform = 4;
                }
                if ((stateFlags & 0x200000) != 0) {
                    int effectTransform = 0;
                    if (!effectFacingRight) {
                        effectTransform = 4;
                    }
                    drawFrame(612, toScreenX(effectX), toScreenY(effectY - cameraY), 3, effectTransform);
                }
                if ((stateFlags & 0x4000) != 0) {
                    drawY = liftDrawY;
                }
                if (speed > fastSpeed) {
                    drawY -= 3;
                    drawFrame(frameId(44), drawX, drawY, 33, transform);
                } else {
                    drawFrame(frameId(bodyFrame), drawX, drawY, 33, transform);
                }
                if ((stateFlags & 0x20000) != 0) {
                    int anchor = 24;
                    int gaugeX = drawX + 7 + spriteOffset(2);
                    if (facingRight) {
                        anchor = 20;
                        gaugeX = drawX - 7 - spriteOffset(2);
                    }
                    if (speed >= maxSpeed - 81920) {
                        drawFrame(frameId(144), gaugeX, gaugeY, anchor, transform);
                    } else if (speed >= maxSpeed - 163840) {
                        drawFrame(frameId(143), gaugeX, gaugeY, anchor, transform);
                    } else if (speed >= maxSpeed - 204800) {
                        drawFrame(frameId(142), gaugeX, gaugeY, anchor, transform);
                    } else {
                        drawFrame(frameId(141), gaugeX, gaugeY, anchor, transform);
                    }
                }
                topY -= 33;
            }
        }
        if ((stateFlags & 0x800) != 0) {
            int frame = (frameCounter >> 6) % 2 + 71;
            int offsetX = -7;
            int transform = 4;
            if (facingRight) {
                offsetX = 7;
                transform = 0;
            }
            drawFrame(frameId(frame), drawX + offsetX, topY, 3, transform);
        }
        if ((stateFlags & 7) != 0) {
            int baseX = drawX;
            int transform = 4;
            int attackX;
            if (facingRight) {
                attackX = baseX + (24 + spriteOffset(1));
                transform = 0;
            } else {
                attackX = baseX - (24 + spriteOffset(1));
            }
            int attackY = toScreenY(playerY) + 4 - 33;
            int frame;
            if ((stateFlags & 1) == 1 && stateTimer > 61) {
                frame = frameCounter % 3 + 124;
            } else if ((stateFlags & 4) == 4 && stateTimer > 102) {
                frame = frameCounter % 3 + 130;
            } else {
                frame = frameCounter % 3 + 127;
            }
            drawFrame(frameId(frame), attackX, attackY, 17, transform);
        }
        if ((stateFlags & 8) != 0) {
            if (effectFacingRight) {
                drawFrame(frameId(132), toScreenX(effectX), toScreenY(effectY), 17, 0);
            } else {
                drawFrame(frameId(132), toScreenX(effectX), toScreenY(effectY), 17, 4);
            }
        }
        if ((stateFlags & 0x70) != 0) {
            int climbY = topY - spriteOffset(4);
            int baseX = drawX;
            int transform = 4;
            int climbX;
            if (facingRight) {
                climbX = baseX + (7 + spriteOffset(3));
                transform = 0;
            } else {
                climbX = baseX - (7 + spriteOffset(3));
            }
            int frame = frameCounter % 3 + 134;
            drawFrame(frameId(frame), climbX, climbY, 33, transform);
        }
        if ((stateFlags & 0x80) != 0) {
            drawFrame(frameId(133), toScreenX(effectX), toScreenY(effectY), 33, 0);
        }
        if ((stateFlags & 0x40000) != 0) {
            int anchor = 24;
            int transform = 4;
            if (effectFacingRight) {
                transform = 0;
                anchor = 4;
            }
            drawFrame(frameId(141), toScreenX(effectX), toScreenY(effectY), anchor, transform);
        }
        // Darkens the screen around the player, leaving a lit circle in the middle.
        if (gameMode == 2 && !spotlightOff && playerActive && !gameOver) {
            int centerX = toScreenX(playerX);
            int centerY = drawY - 9;
            drawFrame(490, centerX, centerY, 40, 0);
            drawFrame(490, centerX, centerY, 24, 5);
            drawFrame(490, centerX, centerY, 36, 4);
            drawFrame(490, centerX, centerY, 20, 2);
            int top = spriteHeight(frameId(4)) * 10 / 15;
            for (int x = centerX - 119; x > 0; x -= 64) {
                for (int y = top; y < 320; y += 64) {
                    drawFrame(491, x, y, 24, 0);
                }
            }
            for (int x = centerX + 119; x < 240; x += 64) {
                for (int y = top; y < 320; y += 64) {
                    drawFrame(491, x, y, 20, 0);
                }
            }
            int savedClipX = clipX;
            int savedClipY = clipY;
            int savedClipWidth = clipWidth;
            int savedClipHeight = clipHeight;
            setClip(centerX - 119, top, 238, centerY - 119 - top);
            for (int x = centerX - 119; x < centerX + 119; x += 64) {
                for (int y = top; y < centerY - 119; y += 64) {
                    drawFrame(491, x, y, 20, 0);
                }
            }
            setClip(centerX - 119, centerY + 119, 238, 320 - centerY - 119);
            for (int x = centerX - 119; x < centerX + 119; x += 64) {
                for (int y = centerY + 119; y < 320; y += 64) {
                    drawFrame(491, x, y, 20, 0);
                }
            }
            setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        }
    }

    private static void launchProjectile() {
        if ((stateFlags & 0x194d77) != 0) {
            return;
        }
        int shotVelocityX = 0;
        byte aimMode = settings[3];
        boolean targetFound = false;
        if (aimMode == 0) {
            if (objectHead != objectTail) {
                int targetX = 0;
                int targetY = 0;
                int index;
                for (int slot = objectHead; slot < objectTail + 30
                        && (index = objectHead < objectTail ? slot : slot < 30 ? slot : slot - 30) != objectTail; slot++) {
                    if (objects[index].type != 4 && objects[index].type != 32 && objects[index].y - cameraY > playerY
                            && objects[index].y - cameraY < viewBottom) {
                        targetX = objects[index].x;
                        targetY = objects[index].y - cameraY;
                        if (objects[index].type == 5) {
                            targetY += fixedDiv(93184, heightScale);
                        }
                        if (targetY >= playerY) {
                            targetFound = true;
                            break;
                        }
                        targetX = 0;
                        targetY = 0;
                    }
                }
                if (targetFound) {
                    shotVelocityX = (targetX - playerX) * (2457600 / (targetY - playerY - launchOffsetY));
                }
            }
            if (shotVelocityX == 0) {
                // Random sideways aim, avoiding divisors that would make it too steep.
                int divisor;
                for (divisor = nextRandom() % 20 - 10; divisor == 0 || divisor == 1 || divisor == -1; divisor = nextRandom() % 20 - 10) {}
                shotVelocityX = 2457600 / divisor;
            }
        } else {
            shotVelocityX = 0;
        }
        int startX = playerX;
        int startY = playerY + launchOffsetY;
        if (projectileCount < 0) {
            projectileCount = 0;
        }
        if (projectileCount < 10) {
            projectiles[projectileCount].x = startX;
            projectiles[projectileCount].y = startY + cameraY;
            projectiles[projectileCount].velocityX = shotVelocityX;
            if (gameMode != 1 && gameMode != 3) {
                projectiles[projectileCount].velocityY = 2457600;
                projectiles[projectileCount].accelY = 0;
            } else {
                projectiles[projectileCount].accelY = -6553600;
                projectiles[projectileCount].velocityY = 2355200;
                projectiles[projectileCount].velocityX = fixedMul(projectiles[projectileCount].velocityX, fixedDiv(2355200, 2457600));
                if (targetFound) {
                    projectiles[projectileCount].velocityY = fixedMul(2457, projectiles[projectileCount].velocityY);
                    projectiles[projectileCount].velocityX = fixedMul(2457, projectiles[projectileCount].velocityX);
                }
            }
            projectileCount++;
            projectileTimer = 0;
        }
        if (gameMode != 1 && gameMode != 3) {
            nextRandom();
        } else if (nextRandom() % 2 == 0) {
            return;
        }
    }

    private static boolean isBoosting() {
        if ((stateFlags & 0x3000c7) == 0 && ((stateFlags & 0x20) == 0 || stateTimer <= 1536)) {
            return false;
        }
        return true;
    }

    private static void resetPlatforms() {
        platformHead = 0;
        platformTail = 0;
        clearObjects();
        platformsTrimmed = false;
    }

    // Appends a platform to the ring buffer of 120 slots; y is snapped to the height grid.
    private static void addPlatform(int x, int y, int flags, int moveSpeed, int itemOffset) {
        int snappedY = fixedDiv((fixedMul(y, heightScale) >> 11) << 11, heightScale);
        platforms[platformTail].x = x;
        platforms[platformTail].y = snappedY;
        platforms[platformTail].flags = flags;
        platforms[platformTail].state = 0;
        platforms[platformTail].moveSpeed = moveSpeed;
        platforms[platformTail].itemOffset = itemOffset;
        platformTail++;
        while (platformTail >= 120) {
            platformTail -= 120;
        }
    }

    private static void updatePlatforms() {
        if (isBoosting() && !platformsTrimmed) {
            // Drops the platforms and objects that lie below the visible area.
            platformsTrimmed = true;
            int cutY = 0;
            int slot = (platformTail - 1 + 120) % 120;
            int index;
            while (slot >= platformHead - 120
                    && (index = platformHead >= platformTail && slot < 0 ? slot + 120 : slot) != platformHead - 1 && index != 120) {
                if (platforms[index].y - cameraY > viewBottom) {
                    slot--;
                    continue;
                }
                if (platformTail != (index + 1 + 120) % 120) {
                    platformTail = (index + 1 + 120) % 120;
                    cutY = platforms[index].y;
                }
                break;
            }
            if (cutY != 0) {
                int objectIndex;
                for (int objectSlot = (objectTail - 1 + 30) % 30; objectSlot >= objectHead - 30
                        && (objectIndex = objectHead >= objectTail && objectSlot < 0 ? objectSlot + 30 : objectSlot) != objectHead - 1
                        && objectIndex != 30; objectSlot--) {
                    if (objects[objectIndex].y - cameraY > viewBottom) {
                        objects[objectIndex].type = 32;
                    }
                }
            }
        }
        int last;
        if ((last = platformTail - 1) < 0) {
            last += 120;
        }
        int lastY = platforms[last].y;
        if (platformTail == platformHead) {
            lastY = 61440;
            addPlatform(327680, lastY, 1, 0, 0);
        }
        if (lastY > 6144000 && lastY - cameraY < viewBottom && nextRandom() % 20 == 10 && (stateFlags & 0x100007) == 0
                && (!isBoosting() || !platformsTrimmed)) {
            spawnHazard();
        }
        generatePlatforms(true, viewBottom - lastY + cameraY);
    }

    private static void generatePlatforms(boolean allowExtras, int distance) {
        if (distance < 0) {
            return;
        }
        int last;
        if ((last = platformTail - 1) < 0) {
            last += 120;
        }
        int y = platforms[last].y;
        int flags = platforms[last].flags;
        if (platformTail == platformHead) {
            y = 0;
            flags = 1;
        }
        int startY = y;
        int newFlags;
        int nextY;
        for (; y - startY < distance || (flags & 0x3c000000) != 0 || y - cameraY < viewBottom; y = nextY, flags = newFlags) {
            int row = y >> 11;
            newFlags = 1;
            int moveSpeed = 0;
            int itemOffset = 0;
            if (nextRandom() % 5 == 0 && (flags & 0x3c000000) == 0) {
                newFlags = 67108864;
            }
            boolean moving = false;
            if (row > 5500 && nextRandom() % 100 < row / 400) {
                moving = true;
            }
            if (moving) {
                int scale = fixedDiv(240 << 11, worldWidth);
                int speedValue;
                if ((speedValue = 60 * (1024 + nextRandom() % 10 * 102 + fixedDiv(cameraY, 61440000))) > 307200) {
                    speedValue = 307200;
                }
                moveSpeed = fixedMul(speedValue, scale);
                newFlags |= 4;
            }
            int x = (platformWidth >> 1) + nextRandom() % (worldWidth - platformWidth);
            int gap;
            if ((gap = 25 + nextRandom() % ((row + 150) / 150)) > 90) {
                gap = 90;
            }
            if ((flags & 0x3c000000) != 0 && gap > 50) {
                gap = 50;
            }
            if ((flags & 0x700038) != 0 && (flags & 0x3c000000) == 0) {
                gap += 15;
                int extraGap = 30 + nextRandom() % ((row + 50) / 50);
                if ((flags & 0x10) != 0) {
                    extraGap += 10;
                }
                if (extraGap > 70) {
                    extraGap = 70;
                }
                if ((flags & 0x400000) != 0) {
                    extraGap += 74;
                }
                gap += extraGap;
            }
            if ((stateFlags & 0x20) != 0 && stateTimer > 2901 || (stateFlags & 4) != 0 && stateTimer > 1792
                    || (stateFlags & 0x100000) != 0 && stateTimer > 5652) {
                gap >>= 1;
            }
            if (gap < minGap && (flags & 0x3c000000) == 0) {
                gap = minGap;
            }
            int nextRow;
            nextY = (nextRow = (y >> 11) + gap) << 11;
            if ((newFlags & 0x3c000000) == 0) {
                int edgeMargin = fixedDiv(24576, widthScale);
                if (gameMode == 4 && specialCount < 3 && nextSpecialAt < row && nextSpecialAt != 0 && nextRandom() % 10 == 1
                        && (stateFlags & 0x77) == 0 && (newFlags & 4) == 0) {
                    newFlags |= 0x400000;
                    nextSpecialAt = 0;
                    specialCount++;
                    int margin = 3 * platformWidth >> 1;
                    if (x < margin) {
                        x = margin;
                    } else if (x > worldWidth - margin) {
                        x = worldWidth - margin;
                    }
                } else if (specialCount < 3 && nextClimbAt < row && (stateFlags & 0x100077) == 0) {
                    newFlags |= 0x10;
                    specialCount++;
                    nextClimbAt = nextRandom() % 10000 + 10000 + nextClimbAt;
                    int range = platformWidth - fixedDiv(34816, widthScale) - edgeMargin;
                    itemOffset = nextRandom() % range - (range >> 1);
                } else if (nextBonusAt < row && bonusEnabled) {
                    if ((stateFlags & 0x100077) != 0) {
                        nextBonusAt = nextRandom() % 10000 + 10000 + nextBonusAt;
                    } else {
                        newFlags |= 0x20;
                        nextBonusAt = nextRandom() % 10000 + 10000 + nextBonusAt;
                        int range = platformWidth - fixedDiv(47104, widthScale) - edgeMargin;
                        itemOffset = nextRandom() % range - (range >> 1);
                    }
                } else if (nextRandom() % 100 > 90 && allowExtras) {
                    if (nextRandom() % 5 == 1) {
                        newFlags |= 0x200000;
                        if (nextBonusAt - nextRow < 556) {
                            nextBonusAt += 556;
                        }
                        if (nextClimbAt - nextRow < 556) {
                            nextClimbAt += 556;
                        }
                        if (nextSpecialAt - nextRow < 556 && nextSpecialAt != 0) {
                            nextSpecialAt += 556;
                        }
                    } else {
                        newFlags |= 8;
                        int range = platformWidth - edgeMargin - edgeMargin;
                        itemOffset = nextRandom() % range - (range >> 1);
                    }
                }
            }
            addPlatform(x, nextY, newFlags, moveSpeed, itemOffset);
        }
    }
}
