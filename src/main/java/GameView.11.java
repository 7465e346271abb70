import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable
{
    // Sprites and enemies are kept in ring buffers of these sizes
    private static final int MAX_SPRITES = 120;
    private static final int MAX_ENEMIES = 30;

    private static final int STEP_DURATION_MS = 34;

    private static short[][] levelTiles;

    private static boolean running;

    private static int[] scoreTable;

    private static int speed;
    private static int fps;

    private static int clipX2;
    private static int clipY2;
    private static int clipWidth2;
    private static int clipHeight2;

    private static int elapsedTicks;

    private static DataInputStream dataStream;
    private static Graphics graphics;

    private static boolean assetsLoaded;

    private static int sceW;
    private static int sceH;

    private static int laneOffset;

    private static int cursorIndex;
    private static int experienceValue;
    private static int score;
    private static int pendingKeys;

    private static boolean isNightMode;
    private static boolean cameraLocked;

    private static String statusText;

    private static int wrapSize;
    private static int cameraSpeed;

    private static int speedScale;
    private static int scaleFactor;
    private static int cameraDelay;
    private static int levelType;
    private static boolean rightAllowed;
    private static Enemy[] enemies;
    private static int frameA;
    private static int frameB;

    private static int menuBottom;
    private static int blockIndex;
    private static int segEnd;

    private static int displayHeight;
    private static int minGap;
    private static int eventLimit;

    private static short[] tileHeights;
    private static short[] tileOffsets;

    private static boolean bitmapReady;

    private static Sprite[] bitmapList;
    private static int bitmapIndex;

    private static int bitmapOffsetX;
    private static int bitmapOffsetY;

    private static Effect[] effects;

    private static int cameraY;

    private static void spawnLevelEvents()
    {
        spawn:
        while (true)
        {
            if (tileOffsets == null || tileHeights == null)
            {
                return;
            }
            bitmapReady = false;

            int startSeg = ((segEnd - 1) + MAX_SPRITES) % MAX_SPRITES;
            int savedFrameB = frameB;
            int savedSegEnd = segEnd;
            int refY = bitmapList[startSeg].y;
            int refEndY = 0;
            for (int i = ((segEnd - 1) + MAX_SPRITES) % MAX_SPRITES; i >= blockIndex - MAX_SPRITES;)
            {
                int idx = i;
                if (blockIndex >= segEnd && idx < 0)
                {
                    idx += MAX_SPRITES;
                }
                if (idx != blockIndex - 1 && idx != 120)
                {
                    if ((bitmapList[idx].flags & 2097160) != 0)
                    {
                        refEndY = bitmapList[idx].y;
                        break;
                    }
                    i--;
                }
                else
                {
                    break;
                }
            }
            if (refEndY != 0 && refY - refEndY < 1138688)
            {
                generateSegments(false, (refY - refEndY) + 1138688);
            }
            int prev = segEnd - 1;
            if (prev < 0)
            {
                prev += MAX_SPRITES;
            }
            int baseY = bitmapList[prev].y;
            int baseFlags = bitmapList[prev].flags;
            if (segEnd == blockIndex)
            {
                baseY = 0;
                baseFlags = 1;
            }
            int endSeg = ((segEnd - 1) + MAX_SPRITES) % MAX_SPRITES;
            boolean continuationSeen = false;
            short tileIndex;
            if (baseY < 30720000)
            {
                tileIndex = pickSegmentIndex(false);
            }
            else
            {
                tileIndex = pickSegmentIndex(true);
            }
            short startIndex = tileOffsets[tileIndex];
            short stopIndex = tileOffsets[tileIndex + 1];
            int jIdx = frameB % MAX_ENEMIES;
            // Each event is stored as three shorts: type, x, height
            for (int j = startIndex; j < stopIndex; j += 3)
            {
                int startX = tileHeights[j + 1] << 11;
                short height = tileHeights[j + 2];
                if (j == startIndex && height < eventLimit && (baseFlags & 1006632960) == 0)
                {
                    baseY += (eventLimit - height) << 11;
                }
                int eventY = baseY + (height << 11);
                short type = tileHeights[j];
                int x = nextRandom() % (minGap - 24576) - ((minGap - 24576) >> 1);
                int randomSpeed = fixedMul(240 << 11, wrapSize);
                int nextLength = 60 * (1024 + (nextRandom() % 10) * 102 + fixedMul(cameraY, 61440000));
                if (nextLength > 307200)
                {
                    nextLength = 307200;
                }
                randomSpeed = fixedScale(nextLength, randomSpeed);
                switch (type)
                {
                    case 0:
                        addSegment(startX, eventY, 1, 0, 0);
                        break;
                    case 1:
                        addSegment(startX, eventY, 5, randomSpeed, 0);
                        break;
                    case 2:
                        addSegment(startX, eventY, 67108864, 0, 0);
                        break;
                    case 3:
                        addSegment(startX, eventY, 2, 0, 0);
                        break;
                    case 4:
                        addTypedSegment(startX, eventY, 4);
                        break;
                    case 6:
                        addSegment(startX, eventY, 9, 0, x);
                        break;
                    case 12:
                        addSegment(startX, eventY, 65536, 0, 0);
                        break;
                    case 13:
                        addSegment(startX, eventY, 131072, 0, 409600);
                        break;
                    case 14:
                        addSegment(startX, eventY, 262144, 0, 0);
                        break;
                    case 15:
                        addSegment(startX, eventY, 524288, 0, 266240);
                        break;
                    case 16:
                        addSegment(startX, eventY, 256, 0, 0);
                        break;
                    case 17:
                        addSegment(startX, eventY, 256, 0, nextRandom() % 2000 + 1000);
                        break;
                    case 23:
                        addSegment(startX, eventY, 1048577, 0, 0);
                        break;
                    default:
                        if (type == 25)
                        {
                            type = 26;
                        }
                        if (type == 5 || (type >= 7 && type <= 11) || type == 22 || type == 26)
                        {
                            if (type == 26)
                            {
                                addTypedSegment(startX, bitmapList[(segEnd - 1 + MAX_SPRITES) % MAX_SPRITES]
                                        .y, type);
                            }
                            else
                            {
                                addTypedSegment(startX, eventY, type);
                            }
                            continuationSeen = true;
                        }
                        else
                        {
                            // Unknown event type: roll back and pick another pattern
                            frameB = savedFrameB;
                            segEnd = savedSegEnd;
                            continue spawn;
                        }
                        break;
                }
            }
            if (rightAllowed && continuationSeen && nextRandom() % 8 > 2)
            {
                if (startSeg == endSeg)
                {
                    return;
                }
                dropPassedSprites();
                int k = nextRandom() % ((endSeg - startSeg) % MAX_SPRITES) + startSeg;
                int segmentIndex = k % MAX_SPRITES;
                while ((bitmapList[segmentIndex].flags & 0x1) == 0 || (bitmapList[segmentIndex].flags & 0x700038) != 0)
                {
                    k = nextRandom() % ((endSeg - startSeg) % MAX_SPRITES) + startSeg;
                    segmentIndex = k % MAX_SPRITES;
                }
                bitmapList[segmentIndex].flags |= 0x80;
                int nextIndex = (segmentIndex + 1) % MAX_SPRITES;
                int pan = fixedMul(50 << 10, scaleFactor);
                if (nextIndex != segEnd && bitmapList[nextIndex].y - bitmapList[segmentIndex].y <= pan)
                {
                    for (int m = nextIndex; m < segEnd + MAX_SPRITES; m++)
                    {
                        int sIdx = nextIndex < segEnd ? m : m < MAX_SPRITES ? m : m - MAX_SPRITES;
                        if (sIdx == segEnd)
                        {
                            break;
                        }
                        bitmapList[sIdx].y += pan;
                    }
                    for (int n = jIdx; n < frameB + MAX_ENEMIES; n++)
                    {
                        int i2 = jIdx < frameB ? n : n < MAX_ENEMIES ? n : n - MAX_ENEMIES;
                        if (i2 == frameB)
                        {
                            break;
                        }
                        enemies[i2].x += pan;
                    }
                }
                return;
            }
            return;
        }
    }

    private static void dropPassedSprites()
    {
        while (blockIndex != segEnd && bitmapList[blockIndex].y - cameraY < -cameraSpeed)
        {
            blockIndex++;
            if (blockIndex >= MAX_SPRITES)
            {
                blockIndex -= MAX_SPRITES;
            }
        }
        while (frameA != frameB && enemies[frameA].x - cameraY < -cameraSpeed)
        {
            frameA++;
            if (frameA >= MAX_ENEMIES)
            {
                frameA -= MAX_ENEMIES;
            }
        }
    }

    private static void updateSprites(int dt)
    {
        for (int i = blockIndex; i < segEnd + MAX_SPRITES; i++)
        {
            int idx = blockIndex < segEnd ? i : i < MAX_SPRITES ? i : i - MAX_SPRITES;
            if (idx != segEnd)
            {
                if (bitmapList[idx].flags >= 134217728 && bitmapList[idx].flags < 536870912 && elapsedTicks
                        - bitmapList[idx].time > STEP_DURATION_MS)
                {
                    while (elapsedTicks - bitmapList[idx].time > STEP_DURATION_MS && bitmapList[idx].flags < 536870912)
                    {
                        int bit = bitmapList[idx].flags & 4;
                        bitmapList[idx].flags &= -5;
                        bitmapList[idx].flags <<= 1;
                        bitmapList[idx].flags |= bit;
                        bitmapList[idx].time += STEP_DURATION_MS;
                    }
                }
                else if ((bitmapList[idx].flags & 536870912) == 536870912)
                {
                    int shift = fixedScale(cameraDelay, 11);
                    bitmapList[idx].y -= shift;
                    bitmapList[idx].offset += shift;
                    if (bitmapList[idx].offset > 1966080)
                    {
                        bitmapList[idx].flags = 1073741824;
                    }
                }

                if ((bitmapList[idx].flags & 4) == 4)
                {
                    bitmapList[idx].x += fixedMul(fixedScale(bitmapList[idx].speed, 11), speedScale);
                    if (bitmapList[idx].x - (minGap >> 1) < 0)
                    {
                        bitmapList[idx].speed = -bitmapList[idx].speed > bitmapList[idx].speed ? -bitmapList[idx].speed
                                : bitmapList[idx].speed;
                    }
                    else if (bitmapList[idx].x + (minGap >> 1) > wrapSize)
                    {
                        bitmapList[idx].speed = -bitmapList[idx].speed < bitmapList[idx].speed
                                ? -bitmapList[idx].speed
                                : bitmapList[idx].speed;
                    }
                }
                if ((bitmapList[idx].flags & 256) == 256)
                {
                    if (bitmapList[idx].offset == 0 && bitmapList[idx].y < cameraY + 307200)
                    {
                        bitmapList[idx].flags = 512;
                        bitmapList[idx].time = elapsedTicks;
                    }
                    else if (bitmapList[idx].time == 0 && bitmapList[idx].offset > 0
                            && bitmapList[idx].y - cameraY < cameraSpeed)
                    {
                        bitmapList[idx].time = elapsedTicks;
                    }
                    else if (bitmapList[idx].time > 0 && bitmapList[idx].offset > 0
                            && elapsedTicks - bitmapList[idx].time > bitmapList[idx].offset)
                    {
                        bitmapList[idx].flags = 512;
                        bitmapList[idx].time = elapsedTicks;
                    }
                }
                else if ((bitmapList[idx].flags & 0x200) == 512)
                {
                    if (elapsedTicks - bitmapList[idx].time > 120)
                    {
                        bitmapList[idx].flags = 1024;
                        bitmapList[idx].time = elapsedTicks;
                    }
                }
                else if ((bitmapList[idx].flags & 0x400) == 1024)
                {
                    if (elapsedTicks - bitmapList[idx].time > 120)
                    {
                        bitmapList[idx].flags = 2048;
                        bitmapList[idx].time = elapsedTicks;
                    }
                }
                else if ((bitmapList[idx].flags & 0x800) == 2048)
                {
                    if (elapsedTicks - bitmapList[idx].time > 120)
                    {
                        bitmapList[idx].flags = 4096;
                        bitmapList[idx].time = elapsedTicks;
                    }
                }
                else if ((bitmapList[idx].flags & 0x1000) == 4096)
                {
                    if (elapsedTicks - bitmapList[idx].time > 380)
                    {
                        bitmapList[idx].flags = 8192;
                        bitmapList[idx].time = elapsedTicks;
                        if (nextRandom() % 2 == 1)
                        {
                        }
                    }
                }
                else if ((bitmapList[idx].flags & 0x2000) == 8192)
                {
                    if (elapsedTicks - bitmapList[idx].time > 55)
                    {
                        bitmapList[idx].flags = 16384;
                        bitmapList[idx].time = elapsedTicks;
                    }
                }
                else if ((bitmapList[idx].flags & 0x4000) == 16384)
                {
                    if (elapsedTicks - bitmapList[idx].time > 55)
                    {
                        bitmapList[idx].flags = 32768;
                        bitmapList[idx].time = elapsedTicks;
                    }
                }
                else if ((bitmapList[idx].flags & 0x8000) == 32768)
                {
                    if (elapsedTicks - bitmapList[idx].time > 56)
                    {
                        bitmapList[idx].flags = 1073741824;
                    }
                }
                else
                {
                    if ((bitmapList[idx].flags & 0x10000) == 65536 || (bitmapList[idx].flags
                            &
                            0x20000) == 131072 || (bitmapList[idx].flags & 0x40000) == 262144 || (bitmapList[idx]
                                    .flags & 0x80000) == 524288)
                    {
                        int range;
                        if ((bitmapList[idx].flags & 0x30000) != 0)
                        {
                            range = 409600;
                        }
                        else
                        {
                            range = 266240;
                        }
                        if ((bitmapList[idx].flags & 0x50000) != 0 && bitmapList[idx].speed == 0
                                && bitmapList[idx].y - cameraY < cameraSpeed)
                        {
                            bitmapList[idx].speed = 1;
                        }
                        if ((bitmapList[idx].flags & 0xA0000) != 0 && bitmapList[idx].speed == 0
                                && bitmapList[idx].y - cameraY - range > cameraSpeed)
                        {
                            bitmapList[idx].speed = -1;
                        }
                        int new_x = bitmapList[idx].offset + 660 * bitmapList[idx].speed;
                        // Bounce back at the ends of the travel range
                        if (new_x > range && bitmapList[idx].speed > 0)
                        {
                            bitmapList[idx].speed = 0 - bitmapList[idx].speed;
                            new_x = (range << 1) - new_x;
                        }
                        if (bitmapList[idx].offset < 0 && bitmapList[idx].speed < 0)
                        {
                            bitmapList[idx].speed = 0 - bitmapList[idx].speed;
                            new_x = 0 - new_x;
                        }
                        bitmapList[idx].y += new_x - bitmapList[idx].offset;
                        bitmapList[idx].offset = new_x;
                        if (bitmapList[idx].y - cameraY < 0)
                        {
                            bitmapList[idx].flags = 1073741824;
                        }
                    }
                }
                if ((bitmapList[idx].flags & 2097152) != 0 && bitmapList[idx].offset > 0
                        && bitmapList[idx].offset < 4)
                {
                    bitmapList[idx].time += 11;
                    while (bitmapList[idx].time > 81)
                    {
                        bitmapList[idx].time -= 81;
                        bitmapList[idx].offset++;
                    }
                }
            }
            else
            {
                break;
            }
        }
    }

    private static void drawSpriteLayer()
    {
        int y;
        int i;
        int w;

        int center_queen;
        int left;
        int top;
        int mushY;
        int mushW;
        int mushFrameTop;
        int spriteNumberMinY;
        int idx;

        w = (displayHeight >> 11);
        y = w - 12 - 11 - 10;

        spriteNumberMinY = 0;
        if (y < 0)
        {
            spriteNumberMinY = y;
            y = 0;
        }

        w = y - (y >> 1);

        for (i = blockIndex; i < segEnd + MAX_SPRITES; i++)
        {
            idx = blockIndex < segEnd ? i : i < MAX_SPRITES ? i : i - MAX_SPRITES;
            if (idx == segEnd)
            {
                break;
            }
            y = screenY(bitmapList[idx].y - cameraY);
            if (y < -24)
            {
                continue;
            }
            if ((bitmapList[idx].flags & 0xfff01) != 0 || (bitmapList[idx].flags & 2) == 2 && levelType != 3)
            {
                drawSpriteLabels(idx);
            }
            else
            {
                if ((bitmapList[idx].flags & 0x08000000) == 134217728)
                {
                    left = screenX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = screenY(bitmapList[idx].y - cameraY);
                    drawFrame(spriteFrame(79), left, top, 20, 0);
                    center_queen = screenX(bitmapList[idx].x) + ((displayHeight >> 11) >> 1);
                    drawFrame(spriteFrame(80), center_queen + spriteNumberMinY, top, 24, 0);
                }
                else if ((bitmapList[idx].flags & 0x10000000) == 268435456)
                {
                    left = screenX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = screenY(bitmapList[idx].y - cameraY);
                    drawFrame(spriteFrame(81), left, top, 20, 0);
                    center_queen = screenX(bitmapList[idx].x) + ((displayHeight >> 11) >> 1);
                    drawFrame(spriteFrame(82), center_queen + spriteNumberMinY, top, 24, 0);
                }
                else if ((bitmapList[idx].flags & 0x20000000) == 536870912)
                {
                    left = screenX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = screenY(bitmapList[idx].y - cameraY);
                    drawFrame(spriteFrame(83), left, top, 20, 0);
                    center_queen = screenX(bitmapList[idx].x) + ((displayHeight >> 11) >> 1);
                    drawFrame(spriteFrame(84), center_queen + spriteNumberMinY, top, 24, 0);
                }
                else if ((bitmapList[idx].flags & 67108864) == 67108864)
                {
                    left = screenX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = screenY(bitmapList[idx].y - cameraY);
                    drawFrame(spriteFrame(74), left, top, 20, 0);
                    left += 12;
                    drawRepeatedText(spriteFrame(75), left, top, w);
                    center_queen = left + w;
                    drawFrame(spriteFrame(76), center_queen, top, 20, 0);
                    center_queen += 10;
                    drawRepeatedText(spriteFrame(77), center_queen, top, w);
                    drawFrame(spriteFrame(78), center_queen + w + spriteNumberMinY, top, 20, 0);
                }
                else if ((bitmapList[idx].flags & 2) == 2 && levelType == 3)
                {
                    left = screenX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = screenY(bitmapList[idx].y - cameraY);
                    drawFrame(322, left, top, 20, 0);
                    left += 5;
                    drawRepeatedText(323, left, top, w);
                    center_queen = left + w;
                    drawFrame(324, center_queen, top, 20, 0);
                    center_queen += 9;
                    drawRepeatedText(325, center_queen, top, w);
                    drawFrame(326, center_queen + w + spriteNumberMinY, top, 20, 0);
                }
            }
        }

        for (i = (segEnd - 1 + MAX_SPRITES) % MAX_SPRITES; i >= blockIndex - MAX_SPRITES; i--)
        {
            idx = i;
            if (blockIndex >= segEnd && idx < 0)
            {
                idx += MAX_SPRITES;
            }
            if (idx == blockIndex - 1 || idx == MAX_SPRITES)
            {
                break;
            }
            if ((bitmapList[idx].flags & 16) != 0)
            {
                mushY = screenX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = screenY(bitmapList[idx].y - cameraY);
                if (levelType == 1)
                {
                    drawFrame(291, mushY, mushW, 33, 0);
                }
                else
                {
                    drawFrame(spriteFrame(123), mushY, mushW, 33, 0);
                }
            }
            if ((bitmapList[idx].flags & 32) != 0)
            {
                mushY = screenX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = screenY(bitmapList[idx].y - cameraY);
                drawFrame(spriteFrame(133), mushY, mushW, 33, 0);
            }
            if ((bitmapList[idx].flags & 8) != 0)
            {
                mushY = screenX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = screenY(bitmapList[idx].y - cameraY) + 1;
                drawFrame(spriteFrame(118), mushY, mushW, 33, 0);
            }
            else
            if ((bitmapList[idx].flags & 64) != 0)
            {
                mushY = screenX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = screenY(bitmapList[idx].y - cameraY) + 1;
                drawFrame(spriteFrame(119), mushY, mushW, 33, 0);
            }
            if ((bitmapList[idx].flags & 128) != 0)
            {
                mushY = screenX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = screenY(bitmapList[idx].y - cameraY);
                drawFrame(spriteFrame(137), mushY, mushW, 33, 0);
            }
            if ((bitmapList[idx].flags & 1048576) != 0)
            {
                mushY = screenX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = screenY(bitmapList[idx].y - cameraY);
                if (levelType == 1)
                {
                    drawFrame(292, mushY, mushW, 33, 0);
                }
                else
                {
                    drawFrame(spriteFrame(141), mushY, mushW, 33, 0);
                }
            }
            if ((bitmapList[idx].flags & 2097152) != 0)
            {
                mushY = screenX(bitmapList[idx].x);
                mushFrameTop = (screenY(bitmapList[idx].y - cameraY) + 1);
                if (bitmapList[idx].offset == 1)
                {
                    drawFrame(spriteFrame(120), mushY, mushFrameTop, 33, 0);
                }
                else if (bitmapList[idx].offset == 3)
                {
                    drawFrame(spriteFrame(122), mushY, mushFrameTop, 33, 0);
                }
                else
                {
                    drawFrame(spriteFrame(121), mushY, mushFrameTop, 33, 0);
                }
            }
            if ((bitmapList[idx].flags & 4194304) != 0)
            {
                mushY = screenX(bitmapList[idx].x);
                mushFrameTop = screenY(bitmapList[idx].y - cameraY);
                drawFrame(612, mushY, mushFrameTop, 33, 0);
            }
        }
    }

    private static void drawSpriteLabels(int idx)
    {
        int w = (displayHeight >> 11);

        int sprite_w1 = 36;
        int sprite_w2 = 37;
        int sprite_w3 = 38;

        if ((bitmapList[idx].flags & 5) == 5)
        {
            sprite_w1 = 85;
            sprite_w2 = 86;
            sprite_w3 = 87;
        }
        else if ((bitmapList[idx].flags & 2) == 2)
        {
            sprite_w1 = 88;
            sprite_w2 = 89;
            sprite_w3 = 90;
        }
        else if ((bitmapList[idx].flags & 256) == 256)
        {
            sprite_w1 = 94;
            sprite_w2 = 95;
            sprite_w3 = 96;
        }
        else if ((bitmapList[idx].flags & 512) == 512)
        {
            sprite_w1 = 97;
            sprite_w2 = 98;
            sprite_w3 = 99;
        }
        else if ((bitmapList[idx].flags & 1024) == 1024)
        {
            sprite_w1 = 100;
            sprite_w2 = 101;
            sprite_w3 = 102;
        }
        else if ((bitmapList[idx].flags & 2048) == 2048)
        {
            sprite_w1 = 103;
            sprite_w2 = 104;
            sprite_w3 = 105;
        }
        else if ((bitmapList[idx].flags & 4096) == 4096)
        {
            sprite_w1 = 106;
            sprite_w2 = 107;
            sprite_w3 = 108;
        }
        else if ((bitmapList[idx].flags & 8192) == 8192)
        {
            sprite_w1 = 109;
            sprite_w2 = 110;
            sprite_w3 = 111;
        }
        else if ((bitmapList[idx].flags & 16384) == 16384)
        {
            sprite_w1 = 112;
            sprite_w2 = 113;
            sprite_w3 = 114;
        }
        else if ((bitmapList[idx].flags & 32768) == 32768)
        {
            sprite_w1 = 115;
            sprite_w2 = 116;
            sprite_w3 = 117;
        }
        else if ((bitmapList[idx].flags & 65536) == 65536 || (bitmapList[idx].flags & 131072) == 131072
                || (bitmapList[idx].flags & 262144) == 262144 || (bitmapList[idx].flags & 524288) == 524288)
        {
            sprite_w1 = 91;
            sprite_w2 = 92;
            sprite_w3 = 93;
        }

        int temp_w_w = w - getFrameWidth(spriteFrame(sprite_w1)) - getFrameWidth(spriteFrame(sprite_w3));
        int center_offset = 0;
        if (temp_w_w < 0)
        {
            center_offset = temp_w_w;
            temp_w_w = 0;
        }

        int x = screenX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
        int y = screenY(bitmapList[idx].y - cameraY);

        drawFrame(spriteFrame(sprite_w1),
                x, y, 20, 0);

        x += getFrameWidth(spriteFrame(sprite_w1));

        drawRepeatedText(spriteFrame(sprite_w2), x, y, temp_w_w);

        x += temp_w_w + center_offset;
        drawFrame(spriteFrame(sprite_w3), x, y, 20, 0);

    }

    private static void drawRepeatedText(int sprite_w2, int x, int y, int temp_w_w)
    {
        int temp_tile_w;
        int temp_tile_h;
        int temp_tile_x;
        int temp_tile_y;

        int temp_tile_m_x;
        int temp_tile_m_y;
        int temp_tile_m_w;
        int temp_tile_m_h;

        temp_tile_w = getFrameWidth(sprite_w2);
        temp_tile_h = getFrameHeight(sprite_w2);

        if (temp_w_w >= temp_tile_w)
        {
            int loop = temp_w_w / temp_tile_w;
            for (int tile_index = 0; tile_index < loop; tile_index++)
            {
                drawFrame(spriteFrame(sprite_w2),
                        x, y, 20, 0);
                x += temp_tile_w;
                temp_w_w -= temp_tile_w;
            }

        }
        // Draw the remaining partial tile clipped to the leftover width
        if (temp_w_w > 0)
        {
            temp_tile_x = x - alignOffsetX(20, temp_w_w);
            temp_tile_y = y - alignOffsetY(20, temp_tile_h);
            if (temp_tile_x < 240 && temp_tile_y < 320 && temp_tile_x + temp_w_w >= 0 && temp_tile_y + temp_tile_h >= 0)
            {
                temp_tile_m_x = temp_tile_x;
                temp_tile_m_y = temp_tile_y;
                temp_tile_m_w = temp_tile_x + temp_w_w;
                temp_tile_m_h = temp_tile_m_y + temp_tile_h;
                if (temp_tile_m_x < clipX2)
                {
                    temp_tile_m_x = clipX2;
                }
                if (temp_tile_m_y < clipY2)
                {
                    temp_tile_m_y = clipY2;
                }
                if (temp_tile_m_w > clipWidth2 + clipX2)
                {
                    temp_tile_m_w = clipWidth2 + clipX2;
                }
                if (temp_tile_m_h > clipHeight2 + clipY2)
                {
                    temp_tile_m_h = clipHeight2 + clipY2;
                }
                graphics.setClip(temp_tile_m_x, temp_tile_m_y, temp_tile_m_w - temp_tile_m_x, temp_tile_m_h - temp_tile_m_y);
                drawFrame(sprite_w2,
                        temp_tile_x, temp_tile_y, 0, 0);
                applyClip();
            }
        }
    }

    private static void clearEffects()
    {
        bitmapIndex = 0;
        bitmapOffsetX = 0;
        bitmapOffsetY = -1;
    }

    private static void drawEffects()
    {
        int idx;
        int idx2;
        int x;
        int y;

        for (idx = 0; idx < bitmapIndex; idx++)
        {
            x = screenX(effects[idx].x);
            y = screenY(effects[idx].y - cameraY);
            if (levelType == 4 && effects[idx].value > 819200)
            {
                drawFrame(611, x, y, 3, 0);
            }
            else if (levelType == 4 && effects[idx].value < -819200)
            {
                drawFrame(610, x, y, 3, 0);
            }
            else
            {
                drawFrame(spriteFrame(176), x, y, 3, 0);
            }
        }

        // Remove the effect that hit an enemy and apply the hit to that enemy
        if (bitmapOffsetY != -1)
        {
            idx2 = bitmapOffsetY;
            for (idx = idx2; idx < bitmapIndex - 1; idx++)
            {
                effects[idx].x = effects[idx + 1].x;
                effects[idx].y = effects[idx + 1].y;
                effects[idx].value = effects[idx + 1].value;
                effects[idx].time = effects[idx + 1].time;
            }
            bitmapIndex--;
            bitmapOffsetY = -1;
            if (enemies[menuBottom].state == 11)
            {
                enemies[menuBottom].state = 31;
            }
            else if (enemies[menuBottom].state == 22 && enemies[menuBottom].hitPoints > 0)
            {
                enemies[menuBottom].hitPoints--;
                enemies[menuBottom].frame = 1;
            }
            else if (enemies[menuBottom].state == 26 && enemies[menuBottom].armor > 0)
            {
                enemies[menuBottom].armor--;
                enemies[menuBottom].phase = 0;
            }
            else
            {
                enemies[menuBottom].state = 32;
            }
            menuBottom = -1;
        }
    }
}
