import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

    private static short[][] levelTiles;
    private static boolean running;
    private static int frameCount;
    private static int fps;
    private static int gameTime;
    private static int clipX2;
    private static int clipY2;
    private static int clipWidth2;
    private static int clipHeight2;
    private static int coinCount;
    private static int elapsedTicks;
    private static int animFrame2;
    private static int avgDelta;
    private static int deathCount;
    private static int bonusValue;
    private static byte[] fontWidths;
    private static Hashtable cacheTable;
    private static DataInputStream dataStream;
    private static String[] stringTable;
    private static int keyQueueLen;
    private static boolean hasKeyInput;
    private static boolean exitRequested;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean allowAction;
    private static boolean inScene;
    public static boolean debugMode;
    private static boolean fastMode;
    public static Thread gameThread;
    private static GameView instance;
    private static boolean assetsLoaded;
    private static boolean hasCursorMap;
    private static int focusIndex;
    private static int cursorIndex;
    private static int cursorY;
    private static int animFrame;
    private static int dragY;
    private static int hintIndex;
    private static int menuMode;
    private static int pageIndex;
    private static boolean bossFlag;
    private static boolean isNightMode;
    private static boolean menuOpen;
    private static int exitY;
    private static String statusText;
    private static String hudText;
    private static int menuTopY;
    private static String errorText;
    private static boolean hudFlag;
    private static int maxTextLen;
    private static int lastTextKey;
    private static int lastTextTime;
    private static int platformTimer;
    private static boolean confirmTyped;
    private static int textMode;
    private static Random randomGenerator;
    private static short[] sinTable;
    private static int wrapSize;
    private static int cameraSpeed;
    private static int speedScale;
    private static int scaleFactor;
    private static boolean actionFlag;
    private static short actionType;
    private static int bgmVolume;
    private static int[] bgmTable;
    private static int bottomOffset;
    private static short[] sfxTable;
    private static short[] fadeTable;
    private static boolean[] sfxPlaying;
    private static Item[] dialogList;
    private static Car[] optionList;
    private static int optionCount;
    private static int optionIndex;
    private static Enemy[] enemies;
    private static int menuCursor;
    private static int menuScroll;
    private static int menuTop;
    private static int menuBottom;
    private static int enemyLimit;
    private static boolean confirmed;
    private static int cooldown;

    private static String runDialog(String err, String ret, int a, int b, int c) {
        errorText = err;
        menuTopY = 96;
        maxTextLen = 8;
        if (ret == null) hudText = "";
        else hudText = ret;
        platformTimer = 0;
        hudFlag = true;
        confirmTyped = false;
        lastTextKey = -1;
        lastTextTime = elapsedTicks;

        boolean b2 = inScene;
        inScene = false;

        resetKeys();
        fastMode = true;
        textMode = 0;

        while (!confirmTyped) {
            if (gameThread == null) break;
            while (debugMode) {
                try {Thread.sleep(100);} catch (Exception e) {}
                if (gameThread == null) break;
            }

            updateFrameTimer();
            processKeyQueue();

            if (gameThread == null) break;
            do {
                instance.requestRepaint();
                hasKeyInput = false;
                try {Thread.yield();} catch (Exception e) {}
            }
            while (!exitRequested || hasKeyInput);

            fastMode = false;
        }
        hudFlag = false;
        inScene = b2;
        return hudText;
    }

    private static int findCharIndex(int characterIndex, char ch) {
        int start = fontWidths[3 + (characterIndex - 3)];
        int end = fontWidths[3 + (characterIndex + 1 - 3)] - start;
        for (int k = 0; k < end; k++)
            if (fontWidths[4 + (start + k)] == ch) return k;

        return 0;
    }

    private static int nextRandom() {
        if (randomGenerator == null) randomGenerator = new Random();
        return randomGenerator.nextInt() & 0x7fffffff;
    }

    private static void drawTiled(int frame, int x, int y, int w, int h) {
        int cx2 = clipX2;
        int cy2 = clipY2;
        int cw2 = clipWidth2;
        int ch2 = clipHeight2;
        setClipRect(x, y, w, h);
        final int frWidth = getFrameWidth(frame);
        final int frHeight = getFrameHeight(frame);
        for (int dy = y; dy < y + h; dy += frHeight)
            for (int dx = x; dx < x + w; dx += frWidth) drawFrame(frame, dx, dy, 20, 0);
        setClipRect(cx2, cy2, cw2, ch2);
    }

    private static String insertSeparators(String text, String separator) {
        StringBuffer tmp = new StringBuffer();

        int length = text.length();

        int begin = length % 3;

        tmp.append(text.substring(0, begin));

        for (int i = begin; i < length; i += 3)
            tmp.append(
                    (i > 0 ?
                            separator :
                            ""
                    ) +
                            text.substring(i, i + 3));

        return tmp.toString();
    }

    // fixed-point multiply with 11 fraction bits
    private static int mulFixed(int a, int b) {
        return (int)(((long) a * (long) b) >> 11);
    }

    // fixed-point divide with 11 fraction bits
    private static int divFixed(int a, int b) {
        return (int) (((long) a << 11) / (long) b);
    }

    /**
     * draw background box and border
     */
    private static void drawBackdrop(int var_offs, int x, int y, int h) {
        int cx2 = clipX2;
        int cy2 = clipY2;
        int cw2 = clipWidth2;
        int ch2 = clipHeight2;

        final int LW = 20;
        final int targetWidth = 220;

        setClipRect(LW, 160, 200, h);

        for (int dy = 160; dy < 160 + h; dy += 364)
            for (int dx = LW; dx < targetWidth; dx += 227) drawFrame(0, dx, dy, 20, 0);

        /**
         * Draws the borders of 200 * h.
         */
        setClipRect(LW, 160, 200, h);

        final int
                _h = h,
                _w = 200,
                _y = 160,
                _x = LW;

        final int tmp;
        tmp = 13;
        final int tmp2 = tmp * 2;
        final int tmp3 = 10;
        final int tmp4 = tmp3 * 2;
        int sw = clipX2;
        int sh = clipY2;
        int sww = clipWidth2;
        int shh = clipHeight2;
        drawFrame(20, _x, _y, 20, 0);
        drawFrame(20, _x + _w, _y, 24, 1);
        drawFrame(20, _x, _y + _h, 36, 3);
        drawFrame(20, _x + _w, _y + _h, 40, 2);

        setClipRect(_x + tmp, _y + tmp3, _w - tmp2, _h - tmp4);
        for (int i = _x + tmp; i < _x + _w - tmp; ++i) {
            drawFrame(21, i, _y + tmp3, 20, 0);
            drawFrame(21, i, _y + _h - tmp3, 36, 2);
        }
        setClipRect(_x + tmp3, _y + tmp, _w - tmp4, _h - tmp2);
        for (int i = _y + tmp; i < _y + _h - tmp; ++i) {
            drawFrame(21, _x + tmp3, i, 20, 3);
            drawFrame(21, _x + _w - tmp3, i, 24, 1);
        }
        setClipRect(sw, sh, sww, shh);
        setClipRect(cx2, cy2, cw2, ch2);
    }

    /**
     * Draws the information panel.
     */
    private static void drawPanel(int _x, int _y, int _w, int _h, int colorSet, int type) {
        int sw = clipX2;
        int sh = clipY2;
        int sww = clipWidth2;
        int shh = clipHeight2;
        final int tmp = getFrameWidth(59);
        final int tmp2 = getFrameHeight(59);
        drawFrame(59, _x, _y, 20, 0);

        drawFrame(61, _x + _w, _y, 24, 0);

        drawFrame(64, _x, _y + _h, 36, 0);

        drawFrame(66, _x + _w, _y + _h, 40, 0);


        setClipRect(_x + tmp, _y, _w - (tmp << 1), _h);

        for (int i = _x + tmp; i < _x + _w - tmp; i += getFrameWidth(60)) {
            drawFrame(60, i, _y, 20, 0);
            drawFrame(65, i, _y + _h, 36, 0);
        }
        setClipRect(_x, _y + tmp2, _w, _h - (tmp2 << 1));
        for (int i = _y + tmp2; i < _y + _h - tmp2; i += getFrameHeight(62)) {
            drawFrame(62, _x, i, 20, 0);
            drawFrame(63, _x + _w, i, 24, 0);
        }
        setClipRect(_x + tmp, _y + tmp2, _w - (tmp << 1), _h - (tmp2 << 1));
        for (int i = _y + tmp2; i < _y + tmp2 + _h; i += getFrameHeight(67)) {
            for (int j = _x + tmp; j < _x + tmp + _w; j += getFrameWidth(67)) {
                drawFrame(67, j, i, 20, 0);
            }
        }
        setClipRect(sw, sh, sww, shh);
    }

    private static void showActionBanner(String text, int version, short type) {
        actionFlag = true;
        actionType = type;
        bgmVolume = version;

        int _h = 306;
        if (type == 1) _h -= 15;
        setViewport(0, text,
                4, 4,
                232, _h,
                16, 15, 15, true);
        setBaseline(-1, true);
    }

    private static void hideActionBanner() {
        setBaseline(0, true);
        actionFlag = false;
        bgmVolume = -1;
        actionType = 0;
        actionFlag = false;
        reset();
    }

    private static void loadStats() {
        byte data[];
        if ((data = getCachedBytes("stats")) != null) {
            bgmTable = new int[20];
            for (int i = 0, len = bgmTable.length; i < len; ++i)
                bgmTable[i] = 0;
            try {
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                int version = dataIn.readInt();
                if (version == 1) {
                    for (int i = 0; i < 20; ++i)
                        bgmTable[i] = dataIn.readInt();
                }
                byteIn = null;
                dataIn = null;
            } catch (Exception ex) {
            }
        }
    }

    private static void saveStats() {
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeInt(1);
            for (int i = 0; i < 20; ++i)
                dataOut.writeInt(bgmTable[i]);
            byte[] data = byteOut.toByteArray();
            byteOut = null;
            dataOut = null;
            putCachedBytes("stats", data);
        } catch (Exception ex) {
        }
    }

    private static void recordStat(int i) {
        if (confirmed) return;
        ++bgmTable[i];
        if (i == 10)
            ++bgmTable[12];
    }

    private static String buildStatsText() {
        String s = "";
        for (int i = 0; i < 20; i++) {
            String line = replacePlaceholder(stringTable[66], stringTable[45 + i], 1);
            String totals = "";
            int quota = bgmTable[0];
            if (quota == 0)
                quota = 1;

            totals = (i == 13) ? (((""
                    + (bgmTable[10] / quota))))
                    : (i == 5) ? (((""
                    + (bgmTable[i] / quota)))) : (((""
                    + bgmTable[i])));

            switch (i) {
                case 3:
                case 4:
                case 2:
                    int time = bgmTable[i];
                    int hours = time / 3600;
                    int part = time - (hours * 3600);
                    int mins = part / 60;
                    int secs = part - (mins * 60);
                    totals = "";

                    if (hours != 0) {
                        totals = totals + replacePlaceholder(stringTable[69], "" + hours, 1);
                        totals += (stringTable[72]);
                    }

                    if ((mins == 0) && (hours == 0)) {
                    } else {
                        totals = totals + replacePlaceholder(stringTable[70], "" + mins, 1);
                        totals += (stringTable[72]);
                    }

                    totals = totals + replacePlaceholder(stringTable[71], "" + secs, 1);
                    break;

                default:
            }
            totals = replacePlaceholder(line, totals, 2);

            s += totals + "\n";
        }

        return s;
    }

    private static void clearSfxFlags() {
        if (sfxPlaying != null)
            for (int i = 0; i < sfxPlaying.length; ++i)
                sfxPlaying[i] = false;
    }

    private static int lookupDialog(int key) {
        if (!(allowAction && bottomOffset != 0))
            return key;
        if (dialogList != null) {
            int i = 0;
            while (i < dialogList.length) {
                if (dialogList[i].key == key)
                    return dialogList[i].value;

                ++i;
                continue;
            }
        }

        return key;

    }

    private static int getRowOffset(int row) {

        if (row == 6 && !allowAction) return 3;

        if (bottomOffset == 1)
            switch (row) {
                case 5:
                    return 5;

                case 1:
                    return -8;

                case 2:
                    return 3;

                case 6:
                    return 2;
            }
        else if (bottomOffset == 4)
            switch (row) {
                case 5:
                    return 5;
                case 6:
                    return 3;
                case 1:
                    return -8;
                case 2:
                    return 2;
                case 3:
                    return -4;
                case 4:
                    return -3;
            }
        else if (bottomOffset == 3)
            switch (row) {
                case 5:
                    return 6;

                case 6:
                    return 1;

                case 1:
                    return -5;

                case 2:
                    return 0;

                // rows 3 and 4 use the default offsets
                case 3:
                    return -1;

                case 4:
                    return -7;
            }
        else if (bottomOffset == 2)
            switch (row) {
                case 6:
                    return 3;
                case 3:
                    return -5;
                case 4:
                    return -8;
                case 1:
                    return -6;
                case 2:
                case 5:
                    return 0;
            }
        else
            switch (row) {
                case 5:
                    return 6;

                case 6:
                    return 3;

                case 1:
                    return -3;

                case 2:
                    return -2;

                case 3:
                    return -1;

                case 4:
                    return -7;
            }

        return 0;
    }

    /**
     * Picks a random entry of the current level's range that was not picked yet;
     * once every entry of the range has been picked, the range starts over.
     */
    private static short pickRandomEntry(boolean second) {
        int offset = 0;
        if (second) offset = 1;
        offset += 2;
        short from = fadeTable[(bottomOffset << 2) + offset];
        short to = fadeTable[(bottomOffset << 2) + offset + 1];
        int pick;
        do {
            pick = nextRandom() % (to - from) + from;
        } while (sfxPlaying[pick]);
        sfxPlaying[pick] = true;
        boolean allUsed = true;
        for (int i = from; i < to; ++i)
            if (!sfxPlaying[i]) allUsed = false;
        if (allUsed)
            for (int i = from; i < to; ++i)
                sfxPlaying[i] = false;
        return sfxTable[pick];
    }

    private static int passThrough(int x) {
        return x;
    }

    private static void drawOptions() {
        for (int i = 0; i < 60; ++i)
            drawFrame(optionList[i].byteBuffer + 275,
                    toScreenX(optionList[i].x),
                    toScreenY(optionList[i].y - cooldown),
                    3, 0);
    }

    private static void spawnOptionCar(int index) {
        short color = (short) ((nextRandom() % 3));
        int speed = (1 << 11) * (50 + nextRandom() % 50);
        int width = divFixed((1 << 11) * ((nextRandom() % 4) + 3), speedScale);
        int length = divFixed((1 << 11) * ((nextRandom() % 80) + 80), scaleFactor);
        int x = divFixed((1 << 11) * (nextRandom() % 240), speedScale);
        int y = divFixed(320 * (1 << 11), scaleFactor);
        optionList[index].x = x;
        optionList[index].y = y + cooldown;
        optionList[index].byteBuffer = color;
        optionList[index].speed = speed;
        optionList[index].width = width;
        optionList[index].length = length;
    }

    private static void drawRoadCars() {
        for (int i = 0; i < optionCount; ++i)
            drawFrame(398,
                    toScreenX(optionList[i].x),
                    toScreenY(optionList[i].y - cooldown),
                    3, 0);
    }

    private static void spawnRoadCar(int index) {
        int speed = (1 << 11) * (300 + nextRandom() % 300);
        int x = divFixed((1 << 11) * (nextRandom() % 320), speedScale);
        int y = divFixed(320 * (1 << 11), scaleFactor);
        optionList[index].x = x;
        optionList[index].y = y + cooldown;
        optionList[index].speed = speed;
    }

    private static void spawnPlayerCar() {
        short color = (short) (5 + (nextRandom() % 2));
        optionList[0].length = (optionIndex + (nextRandom() % 6144 + 2048));
        optionList[0].width = ((60 * (1 << 11)) + (8 * (1 << 11)) * (nextRandom() % 6)) / 100;
        optionList[0].byteBuffer = color;
        int x, y;
        if ((nextRandom() % 2) == 1) {
            optionList[0].speed = 160;
            optionList[0].byteBuffer = 5;
            x = ((nextRandom() % 320) + 160) * (1 << 11);
            y = (500 + (nextRandom() % 40)) * (1 << 11);
        } else {
            optionList[0].speed = 230;
            optionList[0].byteBuffer = 6;
            x = ((nextRandom() % 320) - 160) * (1 << 11);
            y = (500 + (nextRandom() % 40)) * (1 << 11);
        }
        optionList[0].x = x;
        optionList[0].y = y;
        // velocity along the heading: -sin for x, cos for y
        optionList[0].velocityX = ((-sinTable[optionList[0].speed] * 6) >> 3) * 60;
        optionList[0].velocityY = ((sinTable[(optionList[0].speed + 90) % 360] * 6) >> 3) * 60;

    }

    private static void resetEnemies() {
        menuCursor = 0;
        menuScroll = 0;
        menuTop = 0;
        menuBottom = -1;
    }

    private static void addEnemy(int x, int y, int type) {
        int ec = menuScroll;
        enemies[ec].x = x;
        enemies[ec].y = y;
        enemies[ec].type = type;
        enemies[ec].speedY = 0;
        enemies[ec].phaseX = 0;
        enemies[ec].phaseY = 0;
        enemies[ec].offsetX = 0;
        enemies[ec].offsetY = 0;
        enemies[ec].timer = 0;
        menuScroll++;
        while (menuScroll >= 30) menuScroll -= 30;
    }

    private static void updateEnemies(int deltaTime) {
        int limit = divFixed(enemyLimit << 11, scaleFactor) >> 1;
        int e = menuCursor;

        // enemies live in a ring buffer of 30 slots
        while (e < menuScroll + 30) {
            int c;
            if (menuCursor < menuScroll) c = e;
            else if (e < 30) c = e;
            else c = e - 30;

            if (c == menuScroll) break;
            if (enemies[c].y - cooldown < -limit && enemies[c].type != 32) {
                enemies[c].type = 32;
                onEnemyPassed();
            } else if (enemies[c].type == 32) {
            } else if (c == menuBottom) {
            } else {
                // Speed
                if (enemies[c].speedY < 0) enemies[c].y += mulFixed(enemies[c].speedY, deltaTime);
                else {
                    if (enemies[c].type == 10

                            || enemies[c].type == 11

                            || enemies[c].type == 31

                            || enemies[c].type == 30

                            || enemies[c].type == 8
                            || enemies[c].type == 7) {
                        {
                            int value = 10 * sinTable[enemies[c].phaseX >> 11] >> 3;
                            enemies[c].x += value - enemies[c].offsetX;
                            enemies[c].offsetX = value;
                            enemies[c].phaseX += mulFixed(840 * (1 << 11), deltaTime);
                            while (enemies[c].phaseX >= 360 * (1 << 11)) enemies[c].phaseX -= 360 * (1 << 11);
                        }
                        {
                            int value = 5 * sinTable[enemies[c].phaseY >> 11] >> 3;
                            enemies[c].y += value - enemies[c].offsetY;
                            enemies[c].offsetY = value;
                            enemies[c].phaseY += mulFixed(168 * (1 << 11), deltaTime);
                            while (enemies[c].phaseY >= 360 * (1 << 11)) enemies[c].phaseY -= 360 * (1 << 11);
                        }
                        if (enemies[c].type == 31) {
                            enemies[c].timer = enemies[c].timer + deltaTime;
                            if (enemies[c].timer > 192)
                                enemies[c].type = 30;
                        }
                    } else if (enemies[c].type == 9) {
                        if (enemies[c].phaseX == 0) enemies[c].phaseX = 120 * (1 << 11);
                        enemies[c].x += mulFixed(deltaTime, enemies[c].phaseX);
                        int half = mulFixed(27 * (1 << 11), speedScale) >> 1;
                        // bounce between the screen edges
                        if (enemies[c].x + half > wrapSize) {
                            enemies[c].x = wrapSize - half;
                            enemies[c].phaseX = -(120 * (1 << 11));
                        } else if (enemies[c].x - half < 0) {
                            enemies[c].x = half;
                            enemies[c].phaseX = 120 * (1 << 11);
                        }
                        int value = 10 * sinTable[enemies[c].phaseY >> 11] >> 3;
                        enemies[c].y += value - enemies[c].offsetY;
                        enemies[c].offsetY = value;
                        enemies[c].phaseY += mulFixed(510 * (1 << 11), deltaTime);
                        while (enemies[c].phaseY >= 360 * (1 << 11)) enemies[c].phaseY -= 360 * (1 << 11);
                    } else if (enemies[c].type == 5) {
                        {
                            int tmp;
                            tmp = enemies[c].phaseX;
                            tmp = mulFixed(tmp, 40);
                            tmp = divFixed(tmp, 12868); // 12868 is 2*PI in fixed point
                            tmp = tmp * 360;
                            tmp = 20 * (sinTable[tmp >> 11] >> 3);
                            enemies[c].x += tmp - enemies[c].offsetX;
                            enemies[c].offsetX = tmp;
                            enemies[c].phaseX = enemies[c].phaseX + mulFixed(60 * (1 << 11), deltaTime);
                            if (enemies[c].phaseX >= 315 * (1 << 11)) enemies[c].phaseX = 0;

                            tmp = enemies[c].phaseY;
                            tmp = mulFixed(tmp, 81);
                            tmp = divFixed(tmp, 12868); // 12868 is 2*PI in fixed point
                            tmp = tmp * 360;
                            tmp = 10 * (sinTable[tmp >> 11] >> 3);

                            enemies[c].y = enemies[c].y + tmp - enemies[c].offsetY;
                            enemies[c].offsetY = tmp;
                            enemies[c].phaseY = enemies[c].phaseY + mulFixed(60 * (1 << 11), deltaTime);
                            if (enemies[c].phaseY >= 158 * (1 << 11)) enemies[c].phaseY = 0;
                        }
                    } else if (enemies[c].type == 22) {
                        if (enemies[c].timer == 0 && enemies[c].y - cooldown < cameraSpeed) {
                            enemies[c].phaseX = nextRandom() % 360;
                            enemies[c].phaseY = 120 * (1 << 11);
                            enemies[c].timer += 100 * (1 << 11);
                            enemies[c].speedY = 108 * (1 << 11);
                            enemies[c].offsetY = 4;
                        } else if (enemies[c].y - cooldown < cameraSpeed || enemies[c].timer != 0) {
                            int value;
                            enemies[c].timer = enemies[c].timer + deltaTime;
                            enemies[c].y += mulFixed(enemies[c].speedY, deltaTime);
                            value = 5 * (sinTable[enemies[c].phaseX] >> 3);
                            enemies[c].x += mulFixed(((value - enemies[c].offsetX) * 60) + enemies[c].phaseY, deltaTime);
                            enemies[c].phaseX = (enemies[c].phaseX + 8) % 360;
                            enemies[c].offsetX = value;
                            value = mulFixed(47 * (1 << 11), speedScale) >> 1;
                            if (enemies[c].x + value > wrapSize) {
                                enemies[c].x -= enemies[c].x + value - wrapSize;
                                enemies[c].phaseY = 0 - enemies[c].phaseY;
                            } else if (enemies[c].x < value) {
                                enemies[c].x += value - enemies[c].x;
                                enemies[c].phaseY = 0 - enemies[c].phaseY;
                            }
                        }
                    } else if (enemies[c].type == 26) {
                        if (enemies[c].timer == 0) {
                            enemies[c].timer = enemies[c].timer + deltaTime;
                            enemies[c].offsetY = 120 * (1 << 11);
                            enemies[c].phaseY = enemies[c].y;
                            enemies[c].offsetX = 4;
                            enemies[c].phaseX = 100 * (1 << 11);
                        }
                        enemies[c].phaseX = enemies[c].phaseX + deltaTime;
                        enemies[c].y = enemies[c].y + mulFixed(deltaTime, enemies[c].offsetY);
                        enemies[c].offsetY = enemies[c].offsetY - (360 * deltaTime);
                        if (enemies[c].offsetY < -(180 * (1 << 11))) enemies[c].offsetY = -(180 * (1 << 11));
                        if (enemies[c].y < enemies[c].phaseY) {
                            enemies[c].y = enemies[c].phaseY;
                            enemies[c].offsetY = +(120 * (1 << 11));
                        }
                    }
                }
            }
            ++e;
        }

    }

    private static void drawEnemies() {
        int e = menuCursor;

        while (e < menuScroll + 30) {
            int c;
            if (menuCursor < menuScroll) c = e;
            else if (e < 30) c = e;
            else c = e - 30;

            if (c == menuScroll) break;
            switch (enemies[c].type) {
                case 4:
                    drawFrame(lookupDialog(39),
                            toScreenX(enemies[c].x),
                            toScreenY(enemies[c].y - cooldown),
                            3, 0);
                    break;
            }
            ++e;
        }
    }

}
