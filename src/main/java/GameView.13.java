import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable
{
    private static short[][] levelTiles;
    private static boolean splashActive;
    private static int[] keyBuffer;
    private static int frameCount;
    private static int elapsed;
    private static Font largeFont;
    private static int fps;
    private static int menuPadX;
    private static int cameraX;
    private static int elapsedTicks;
    private static boolean splashVisible;
    private static int velocityX;
    private static int velocityY;
    private static int ballX;
    private static int[] scoreTable;
    private static byte[] dataBytes;
    private static short[] dataShorts;
    private static boolean softKeysEnabled;
    private static long lastTick;
    private static String[] stringTable;
    private static Graphics graphics;
    private static ByteArrayOutputStream baos;
    private static DataOutputStream outputStream;
    private static DataInputStream dataIn;
    private static boolean hudVisible;
    private static boolean inputActive;
    private static boolean menuOpen;
    private static boolean inBattle;
    private static boolean fireHeld;
    private static boolean fastMode;
    private static String dialogText;
    private static int[] buttonX2;
    private static int cursorIndex;
    private static int gravity;
    private static int cursorRow;
    private static int menuHeight;
    private static int menuWidth;
    private static int menuTop;
    private static boolean bossFlag;
    private static int menuScrollY;
    private static boolean actorsDirty;
    private static int ammoValue;
    private static int healthValue;
    private static int anchorY;
    private static boolean hasChanged;
    private static boolean checkpointActive;
    private static int scrollOffset;
    private static int exitY;
    private static Sprite2[] items;
    private static boolean hasActors;
    private static boolean autoScroll;
    private static int elementCount;
    private static int contentTop;
    private static int rowSpacing;
    private static int slotHeight;
    private static int bestHeight;
    private static int barX;
    private static int viewTop;
    private static int spawnY;
    private static int viewHeight;
    private static int[] highScores;
    private static String[] highScoreNames;
    private static int energy;
    private static int ammo;
    private static int scrollTop;
    private static short[] animTimes;
    private static int animLoop;
    private static int buttonY;
    private static int cursorCellX;
    private static int buttonWidth;
    private static int markerX;
    private static int markerY;
    private static int markerId;
    private static short[] sfxTable;
    private static int worldWidth;
    private static int[] statistics;
    private static int sessionStart;
    private static short[] animTimes2;
    private static short[] bitmapWidths;
    private static int trackY;
    private static int trackLimit;
    private static int trackX;
    private static int trackStep;
    private static int trackSpeed;
    private static int trackMin;
    private static boolean facingLeft;
    private static int blockIndex;
    private static short[] enemyTable;
    private static Sprite[] bitmapList;
    private static String playerName;
    private static boolean showRank;
    private static boolean resetPending;
    private static int rank;
    private static int levelNumber;
    private static String[] hintLines;
    private static int menuDepth;
    private static int accumulator;
    private static int contentBottom;
    private static int cooldown;
    private static int scoreDisplay;
    private static boolean visible;
    private static int selectedIndex;
    private static boolean bonusFlag;


    /* ------------------------------ Drawing ------------------------------ */

    /** Draws the background, decorations, titles and soft keys for the given screen. */
    private static void drawScreen(int what)
    {
        int m = 320;
        if (what != 2)
        {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 275, 240, 45);

            int n = 38;
            if (what == 0)
            {
                n = 45;
            }
            if (what == 0)
            {
                m = 320 - n;
            }
        }

        // Ground tiles
        for (int i = m; i > 0; i -= 69)
        {
            drawFrame(1, 0, i, 36, 0);
        }
        for (int i = m; i > 0; i -= 69)
        {
            for (int j = 19; j < 240; j += 227)
            {
                drawFrame(0, j, i, 36, 0);
            }
        }

        if ((what == 0 || what == 1 || what == 13 || what == 4 || what == 5 || what == 12) && !fireHeld && !hudVisible)
        {
            if (what == 0)
            {
                drawFrame(52, 15, 14, 20, 0);
                drawFrame(2, 169, 159, 36, 0);
                drawFrame(53, 120, 97, 24, 0);
                drawFrame(54, 12, 132, 20, 0);
                drawFrame(55, 80, 160, 20, 0);
                drawFrame(56, 120, 200, 24, 0);
            }
            else
            {
                drawFrame(52, 15, 7, 20, 0);
                drawFrame(52, 218, 0, 24, 0);
                drawFrame(53, 233, 42, 24, 0);
                drawFrame(56, 210, 21, 24, 0);
            }
        }

        if ((getFlags(what) == 1 || getFlags(what) == 4 || what == 14 || what == 9 || what == 10 || what == 11 || what == 6) && !fireHeld && !hudVisible)
        {
            drawFrame(52, 218, 0, 24, 0);
            drawFrame(53, 233, 42, 24, 0);
            drawFrame(56, 210, 21, 24, 0);
        }

        if (what == 0 || what == 1 || what == 3 || what == 13 || what == 14 || what == 8 || what == 7 || what == 2 || what == 6 || what == 4
                || what == 5 || what == 12 || what == 9 || what == 10 || what == 11)
        {
            int i = 0;

            if (what == 0)
            {
                i = 28;
            }

            drawFrame(34, 0, i, 20, 0);

            if (what != 0 && what != 14)
            {
                graphics.setColor(0);
                // Screen title looked up through the data table
                drawText(0, stringTable[dataShorts[710 + (dataShorts[what + 797] + 1)]].toLowerCase(), 202, 37, 24);
            }
        }

        if (getFlags(what) == 1 || getFlags(what) == 4 || what == 10 || what == 11 || what == 6 || what == 14)
        {
            graphics.setColor(0);
            drawSpriteLabels(markerId, markerX, markerY, energy >> 10);
            drawProgressBar();
        }

        if (fireHeld)
        {
            graphics.setColor(0x000000);

            int i = getFontHeight(0);

            drawText(0, dialogText.toLowerCase(), 120, i + 42 + 6, 17);
        }

        if (what == 14)
        {
            int temp = 42;
            if (42 + getFontHeight(0) > buttonY)
            {
                temp = buttonY - getFontHeight(0);
            }
            String szInt = insertParam(stringTable[86], highScoreNames[0], 1).toLowerCase();

            graphics.setColor(0x000000);

            drawText(0, szInt, 120, temp, 17);
        }

        drawPlayer();

        if (what == 0)
        {
            int x = 31;
            for (int i = 0; i < 240; i += 38)
            {
                if (fireHeld)
                {
                    drawFrame(x, i, 268, 20, 0);
                }
                else
                {
                    drawFrame(x, i, 244, 20, 0);
                }

                x++;
                if (x > 33)
                {
                    x = 31;
                }
            }
        }

        if ((what == 0 || what == 1 || what == 13 || what == 4 || what == 5 || what == 12) && !fireHeld && !hudVisible && what == 0)
        {
            drawHealth();
            drawAmmo();
            drawBlock();
        }

        if (!fireHeld && what != 14)
        {
            int x;
            if (softKeysEnabled)
            {
                if (inBattle)
                {
                    x = 100;
                }
                else if (fireHeld)
                {
                    x = 1;
                }
                else
                {
                    int i = getSelectedId();
                    int i2 = findItemIndex(i);
                    if ((i2 < 0 ? -1 : items[i2].kind) == 0)
                    {
                        x = 4;
                    }
                    else
                    {
                        x = -1;
                    }
                }
            }
            else
            {
                x = -1;
            }

            int i = !softKeysEnabled ? -1 : fireHeld ? 2 : cursorIndex > 0 ? 5 : hudVisible ? 8 : 7;

            if (what == 10 || what == 11)
            {
                x = 1;
            }
            drawIndicators(x, i);

            if (!fireHeld)
            {
                // Scroll arrows
                if (scrollOffset + contentTop < viewTop)
                {
                    drawFrame(19, 120, getButtonCoord(false, what), getButtonCoord(true, what), 0);
                }

                if (canShowMenuItem(what))
                {
                    drawFrame(18, 120, getSubtitleCoord(false, what), getSubtitleCoord(true, what), 0);
                }
            }
        }
    }

    private static boolean canShowMenuItem(int what)
    {
        if (what == 0)
        {
            if (contentBottom > viewTop + viewHeight && hasActiveEffects())
            {
                return true;
            }
            return false;
        }
        if (what == 14)
        {
            if (contentBottom > viewTop + viewHeight)
            {
                return true;
            }
            return false;
        }
        return hasActiveEffects();
    }

    /** Returns the anchor when {@code h} is set, the y position otherwise. */
    private static int getButtonCoord(boolean h, int what)
    {
        int x, y;
        if (what == 1)
        {
            getFontHeight(0);
        }
        if (what == 1)
        {
            y = viewTop - getFontHeight(0);
            x = 33;
        }
        else
        {
            y = 10;
            x = 17;
        }

        if (what == 13 || what == 14 || what == 10 || what == 11)
        {
            y = buttonY - 1;
            if (what == 14)
            {
                y -= (getFontHeight(0) << 1) / 3;
            }
        }
        if (h)
        {
            return x;
        }
        return y;
    }

    /** Returns the anchor when {@code h} is set, the y position otherwise. */
    private static int getSubtitleCoord(boolean h, int what)
    {
        int y = viewTop + viewHeight + 1;

        if (getFlags(what) == 1 || getFlags(what) == 4 || what == 13 || what == 14 || what == 6 || what == 3 || what == 10 || what == 11)
        {
            y = buttonY + buttonWidth + 1;
        }
        if (h)
        {
            return 17;
        }
        return y;
    }

    private static void drawEntryLabel(int id, boolean pressed, int what)
    {
        if (id < 0)
        {
            return;
        }
        if (id == 16)
        {
            int x = 0, y = 0, fr = 0;
            if (what == 0)
            {
                x = 15;
                y = 320;
                fr = 36;
            }
            else if (what == 1)
            {
                x = 225;
                y = 320;
                fr = 40;
            }
            drawFrame(178, x, y, fr, 0);

            return;
        }

        int dw = 26;
        int sz = measureText(0, stringTable[id]) + dw;
        if (sz < 52)
        {
            sz = 52;
        }

        int x2;
        if (what != 0 && what != 1)
        {
            x2 = 0;
        }
        else
        {
            x2 = 320;
        }
        int y2;
        if (what == 0)
        {
            y2 = 0;
        }
        else
        {
            y2 = 240;
            y2--;
        }

        if (what == 1 || what == 2)
        {
            drawFrame(7, y2, x2, 40, 0);
            return;
        }
        drawFrame(6, y2, x2, 36, 0);
    }

    private static void drawIndicators(int aIdx, int bIdx)
    {
        if (aIdx >= 0)
        {
            drawEntryLabel(aIdx, false, 0);
        }

        if (bIdx >= 0)
        {
            drawEntryLabel(bIdx, false, 1);
        }
    }

    /* ------------------------------ HUD ------------------------------ */
    private static void drawProgressBar()
    {
        int x;
        int y1;
        int y2;

        x = 120 + (cursorCellX >> 1);
        if (x >= 225)
        {
            x = 224;
        }

        y1 = buttonY - 1;
        y2 = buttonY + buttonWidth + 1;

        if ((fastMode && cursorIndex >= 0 ? buttonX2[cursorIndex] : 0) == 14)
        {
            y1 -= (getFontHeight(0) << 1) / 3;
        }

        graphics.setColor(0xFFCC33);

        if (energy > 0)
        {
            drawFrame(19, x, y1, 33, 0);
        }

        if (animLoop > 0 && energy < animTimes[animLoop - 1] << 10)
        {
            drawFrame(18, x, y2, 17, 0);
        }
    }

    private static void drawScoreList()
    {
        int i;
        int lineHeight;

        lineHeight = getItemHeight(1004);

        i = 0;
        if (selectedIndex != 0)
        {
            i += getValueOf(selectedIndex);
        }

        i += 33;
        drawFrame(35, 120, i, 17, 0);
        i += 53;

        if (scoreDisplay >= 0 && drawLine(stringTable[97], scoreDisplay, i))
        {
            i += getFontHeight(0);
        }
        int y = i + ((lineHeight >> 1) + 6);

        // Best score, or the current one when it is higher
        int szInt1 = highScores[0];
        if (szInt1 <= 0 || szInt1 < scoreDisplay)
        {
            szInt1 = scoreDisplay;
        }
        if (szInt1 >= 0)
        {
            drawLine(stringTable[98], szInt1, y);
        }

        if (!bonusFlag)
        {
            drawHealth();
            drawAmmo();
            drawBlock();
            drawStatus();
        }
    }

    /** Draws a label followed by a value, on two lines if they do not fit the width. */
    private static boolean drawLine(String s1, int n, int y)
    {
        String s2 = s1.toLowerCase();
        String s3 = " " + n;

        int s2w;
        int s3w;
        int w;

        s2w = measureText(0, s2);
        s3w = measureText(0, s3);
        w = s2w + s3w;

        int x = 120 - w / 2;

        if (w > 240)
        {
            graphics.setColor(0x000000);
            drawText(0, s2, 120 - s2w / 2, y, 20);
            drawText(0, s3, 120 - s3w / 2, y + getFontHeight(0), 20);

            return true;
        }

        graphics.setColor(0x000000);
        drawText(0, s2, x, y, 20);
        drawText(0, s3, x + s2w, y, 20);

        return false;
    }

    /* ------------------------------ Level/Game transitions ------------------------------ */
    private static void handleGameOver()
    {
        stopAllSounds();

        visible = false;

        if (bonusFlag && !resetPending)
        {
            return;
        }

        bonusFlag = true;

        stopGameplay();

        resetKeys();

        saveRecords();

        if (!showRank)
        {
            if (statistics[12] > statistics[11])
            {
                statistics[11] = statistics[12];
            }

            ++statistics[0];

            // Play time in seconds
            statistics[3] = (elapsedTicks - sessionStart) / 1000;
            statistics[2] += statistics[3];

            if (statistics[3] > statistics[4])
            {
                statistics[4] = statistics[3];
            }

            statistics[1] = scoreDisplay;
            statistics[5] += scoreDisplay;

            saveStatistics();
        }

        if (showRank)
        {
            bossFlag = false;

            if (!resetPending)
            {
                resetKeys();

                menuDepth = 1;
                autoScroll = true;

                String szInt = drawLabelInput(stringTable[80].toLowerCase(), getCurrentName(), 96, 8, 0);

                if (rank >= 0 && rank < 8)
                {
                    hintLines[rank] = szInt;
                }
                autoScroll = false;

                addScore(1, getCurrentName(), scoreDisplay, 0, 0, "");

                try
                {
                    baos = new ByteArrayOutputStream();
                    outputStream = new DataOutputStream(baos);

                    outputStream.writeInt(levelNumber);

                    outputStream.writeInt(rank);
                    for (int i = 0; i < 8; i++)
                    {
                        outputStream.writeUTF(hintLines[i]);
                    }

                    byte[] n = baos.toByteArray();

                    baos = null;
                    outputStream = null;

                    putCachedBytes("multi", n);
                }
                catch (Exception e)
                {
                }

                if (rank == levelNumber)
                {
                    showDialog(28);
                }
                else
                {
                    showContinueMenu();
                    resetKeys();
                    drawHighScores2(16, 33);
                }
            }
            else
            {
                showContinueMenu();
            }
            selectById(-1);
            resetKeys();

            return;
        }

        int n = 0;
        for (int i = 0; i < 10; i++)
        {
            if (scoreDisplay > highScores[i])
            {
                n = 1;
                break;
            }
        }
        if (n != 0)
        {
            bossFlag = false;

            resetKeys();
            menuDepth = 1;
            autoScroll = true;

            if (playerName.equals(""))
            {
                playerName = drawLabelInput(stringTable[80].toLowerCase(), playerName, 96, 8, 0);
            }
            autoScroll = false;
            resetKeys();
        }

        showMainMenu();

        bossFlag = true;
        setBaseline(true);
        actorsDirty = true;

        selectById(1005);
    }

    private static void resumeSession()
    {
        saveRecords();

        if (showRank)
        {
            showContinueMenu();

            selectById(-1);
            return;
        }

        showMainMenu();

        bossFlag = true;

        selectById(1005);
    }

    private static void showMainMenu()
    {
        int h, y, padY;

        getFontHeight(0);
        setClipRect(0, 0, 240, 320);

        h = getFontHeight(0) + 7;
        if (h <= 29)
        {
            h = 29;
        }

        y = 86 + (((h >> 1) + 6) << 1);

        drawTextItem(1007, stringTable[80].toLowerCase(), 17, 17, 0, y);
        y += 35;

        padY = (282 - y - 70) >> 2;

        getRowHeight();

        int y1 = y + 6 + padY;
        int y2 = y + (padY + 35) + 6 + (padY >> 1);

        drawTextItem(1005, stringTable[79], 17, 17, 0, y1);

        drawTextItem(1004, stringTable[78], 5, 17, 165, y2);
    }

    private static int showContinueMenu()
    {
        int s1, s2;

        getFontHeight(0);
        setClipRect(0, 0, 240, 320);

        setBaseline(true);

        s1 = 1006;
        s2 = 28;
        if (rank == levelNumber)
        {
            s1 = 28;
            s2 = 94;
        }
        drawOptionPair(s1, 1004, s2, 78);
        drawHighScores2(16, 74);

        return -1;
    }

    private static void drawOptionPair(int item1, int item2, int item3, int item4)
    {
        int y = 320 - getFontHeight(0) - 7;

        drawTextItem(item1, stringTable[item3], 5, 20, 0, y);
        setSpriteState(item1, true);

        drawTextItem(item2, stringTable[item4], 9, 24, 0, y);
        setSpriteState(item2, true);

        hideSprite(item2, 43, 0);

        hideSprite(item1, 0x30008, 0);
    }

    private static void drawHighScores2(int count, int nameMargin)
    {
        String szInt;

        setMenuLayout(1, 0);

        szInt = "";
        for (int a = 0; a <= levelNumber; a++)
        {
            String szInt1 = buildEntryText(a + 1, highScores[a], highScoreNames[a]);
            szInt = szInt + szInt1;
        }

        addTextBox(0, szInt, 16, nameMargin + 15, 208, 320 - nameMargin - 32 - 15 - 15, 0, 0, 8, true);

        setSpriteActive(-1, true);
    }

    private static String buildEntryText(int position, int value, String name)
    {
        String rankText = "" + position;
        String valueText;
        String a;

        a = insertParam(stringTable[85], rankText, 1);

        a = insertParam(a, name, 2);

        if (value != -1)
        {
            valueText = formatValue("" + value, stringTable[35]);
        }
        else
        {
            valueText = "\n";
        }

        return insertParam(a, valueText, 3);
    }

    /* ------------------------------ Levels & Tracks ------------------------------ */
    private static void resetGame()
    {
        dataBytes[4] = 1;
        resetLevel();

        dataBytes[6] = 1;
        resetTrack();

        rank = levelNumber;

        clearMultiplayerState(true);

        if (statistics != null)
        {
            int[] scores = statistics;
            int length = scores.length;
            for (int i = 0; i < length; i++)
            {
                scores[i] = 0;
            }
        }

        saveStatistics();

        playerName = "";
        loadPlayerName();
    }

    private static void initLevel()
    {
        resetSceneInit();

        // Positions are fixed-point with 10 fractional bits
        drawPlayer2(122880, 83 << 11, 1, 0, 0);

        resetTrackInit();

        trackX = 0;
        trackY = 0;
        trackSpeed = bitmapList[blockIndex].baseValue;
        trackStep = 0;
        trackLimit = 1105920;

        trackMin = -163840;
        trackMin = -81920;
        trackLimit = 3 * worldWidth >> 2;

        facingLeft = false;
        accumulator = 0;

        resetLevelInit();

        setViewport(532480, 778240, 5);

        cooldown = 0;
    }

    private static void handleSoftKey(int action)
    {
        if (action == 4)
        {
            resetLevel();
        }
    }

    private static void drawTextItem(int id, String szStr, int h, int width, int topY, int v)
    {
        int t;

        t = measureText(0, szStr) + 15;
        if (t <= 52)
        {
            t = 52;
        }

        createMenuItem(id, szStr, h, width, topY, v, t, getRowHeight());
    }

    private static int getRowHeight()
    {
        int height = getFontHeight(0) + 7;
        if (height <= 29)
        {
            height = 29;
        }

        return height;
    }

    private static int canShowMenuTier(int level)
    {
        switch (level)
        {
            case 1: return 0;
            case 2: return 0;
            case 3: return 0;
            case 4: return 0;
            case 5: return 0;
            default: return -1;
        }
    }

    private static int getLevelCodeFor(int level)
    {
        switch (level)
        {
            case 2: return 39;
            case 3: return 40;
            default: return -1;
        }
    }
}
