import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameView extends GameCanvas implements Runnable {
    private static short[][] levelTiles;
    private static boolean running;
    private static byte[] byteBuffer;
    private static int[] intBuffer;
    private static int frameCounter;
    private static int[] scoreTable;
    private static int frameCount;
    private static Player musicPlayer;
    private static int fps;
    private static Font largeFont;
    private static int cursorRow2;
    private static int gameTime;
    private static Graphics currentGraphics;
    private static int clipX2;
    private static int clipWidth2;
    private static int clipHeight2;
    private static int coinCount;
    private static int elapsedTicks;
    private static int frameSteps;
    private static int gravity3;
    private static int cameraX2;
    private static int cameraY;
    private static int counter;
    private static int accumulatedMs;
    private static int animFrame2;
    private static int bonusValue;
    private static byte[] levelSettings;
    private static byte[] itemKinds;
    private static short[] itemData;
    private static int[] resourceIds;
    private static boolean gameRunning;
    private static boolean gameOver;
    private static boolean keyFlag;
    private static boolean dataReady;
    private static long lastTick;
    private static byte checksumSeed;
    private static boolean busyFlag;
    private static int dotPhase;
    private static Hashtable cacheTable;
    private static DataInputStream dataStream;
    private static String[] stringTable;
    private static int[] counterTable;
    private static int keyQueueLen;
    private static boolean hasKeyInput;
    private static boolean exitRequested;
    private static boolean allowAction;
    private static boolean inScene;
    private static boolean hasSaveData;
    public static boolean debugMode;
    private static boolean fastMode;
    private static boolean effectsOn;
    private static MainMidlet midlet2;
    public static Thread gameThread;
    private static GameView instance;
    private static boolean dialogFlag;
    private static boolean inBattle;
    private static boolean fireHeld;
    private static boolean assetsLoaded;
    private static boolean hasCursorMap;
    private static int focusIndex;
    private static String dialogText;
    private static int[] buttonX;
    private static int cursorIndex;
    private static int cursorY;
    private static int animFrame;
    private static int menuMode;
    private static int pageIndex;
    private static boolean bossFlag;
    private static Block[] actorList;
    private static int actorCount;
    private static boolean actorsDirty;
    private static int ammoValue;
    private static int score;
    private static int cursorRow;
    private static int columnIndex;
    private static int spriteCount;
    private static Sprite2[] items;
    private static int[] drawOrder;
    private static int activeLane;
    private static boolean menuOpen;
    private static boolean helpOpen;
    private static boolean autoScroll;
    private static int comboTimer;
    private static int anchorY2;
    private static int ballX;
    private static int ballY;
    private static int ballDx;
    private static int anim;
    private static boolean inverted;
    private static int bounceTimer;
    private static int fireCount;
    private static int energy;
    private static int ammo;
    private static int hitCount;
    private static int baseline;
    private static int gravity;
    private static int friction;
    private static String statusText;
    private static short[] animTimes;
    private static int animLoop;
    private static int dialogX;
    private static int dialogY;
    private static int bulletCount;
    private static int bulletX;
    private static String hintText;
    private static boolean coinCollected;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int doorX;
    private static int doorY;
    private static int cursorScreenX;
    private static int contentTop2;
    private static int cursorCellX;
    private static int contentHeight2;
    private static int anchorX;
    private static int anchorY;
    private static String hudText;
    private static boolean hudFlag;
    private static byte[] keyBuffer2;
    private static byte[] keyCharTable;
    private static short[] enemyTable;
    private static int minX;
    private static int minY;
    private static int maxGravity;
    private static int maxSpeed;
    private static int jumpSpeed;
    private static int bounceSpeed;
    private static int cdFloor;
    private static int boardWidth;
    private static int brickWidth;
    private static int halfFixedA;
    private static int blendMode;
    private static int layerCount;
    private static int layerIndex;
    private static int wrapSize;
    private static int cameraSpeed;
    private static int speedScale;
    private static int scaleFactor;
    private static int cameraDelay;
    private static int bottomEdge;
    private static boolean actionFlag;
    private static short actionType;
    private static int bgmVolume;
    private static int[] bgmTable;
    private static int bottomOffset;
    private static short[] sfxTable;
    private static short[] fadeTable;
    private static boolean[] sfxPlaying;
    private static int[] mapCells;
    private static int mapCount;
    private static Item[] dialogList;
    private static boolean leftAllowed;
    private static boolean rightAllowed;
    private static Car[] optionList;
    private static boolean optionSelected;
    private static boolean optionEnabled;
    private static boolean creditsMenu;
    private static int choiceIndex;
    private static int[] choiceValues;
    private static boolean choiceDone;
    private static Enemy[] enemies;
    private static int enemyLimit;
    private static byte[] tileData;
    private static int menuPadX;
    private static int velocityY;
    private static int menuColor;
    private static int gravity2;
    private static int barWidth2;
    private static int barHeight;
    private static int activeFlags;
    private static int blockIndex;
    private static int displayHeight;
    private static int minGap;
    private static int paddleHalf;
    private static int eventLimit;
    private static short[] tileHeights;
    private static Sprite[] bitmapList;
    private static Effect[] effects;
    private static boolean confirmed;
    private static boolean bulletFlag;
    private static int choiceIndex2;
    private static int levelNumber;
    private static String[] hintLines;
    private static boolean hasPendingInput;
    private static boolean spriteLooping;
    private static int nextScreen;
    private static int accumulator;
    private static boolean hasPendingAction;
    private static int bonusCounter;
    private static int lastMarkMs;
    private static int gainAccum;
    private static int gainCurrent;
    private static int savedScore;
    private static boolean boostFlag;
    private static short pickCount;
    private static boolean introFlag;
    private static int keyState;
    private static int cooldown;
    private static char[] charBuffer;
    private static boolean charFlag;
    private static boolean bonusFlag;
    private static boolean inputActive;
    private int counterA;
    private long counterB;
    private static long counterC;
    private byte frameRate = 2;
    private int frameTick;
    private int frameSkip;
    private static int enabledLevel;

    @Override
    public final void run() {
        if (enabledLevel < 1) {
            // Fixed-rate frame loop: each frame waits out the rest of its time slice.
            while (counterC < counterB) {
                if (isShown()) {
                    long startMs = System.currentTimeMillis();
                    stepFrame();
                    repaint();
                    serviceRepaints();
                    int elapsed = (int) (System.currentTimeMillis() - startMs);
                    if (elapsed < counterA) {
                        try {
                            Thread.sleep(counterA - elapsed);
                        } catch (Exception e) {
                        }
                        counterC += (long) counterA;
                        continue;
                    }
                    counterC += (long) counterA;
                }
            }
            onLoopEnd();
            try {
                closeApp();
            } catch (Exception e) {
            }
            return;
        }
        gameOver = false;
        keyFlag = false;
        gameRunning = false;
        fireCount = -1;
        exitRequested = true;
        baseline = 0;
        initView(0, 0);
        energy = 0;
        hitCount = 0;
        ammo = 0;
        statusText = null;
        try {
            openResource("i", 0L);
            itemKinds = new byte[36];
            readBytes(0, 36, itemKinds);
            itemData = new short[928];
            for (int i = 0; i < 928; i++) {
                itemData[i] = dataStream.readShort();
            }
            resourceIds = new int[397];
            for (int i = 0; i < 397; i++) {
                resourceIds[i] = dataStream.readInt();
            }
            closeResource();
        } catch (Exception e) {
        }
        allowAction = false;
        inScene = false;
        hasSaveData = false;
        fastMode = false;
        if (!gameRunning) {
            counter = (int) System.currentTimeMillis();
            elapsedTicks = 0;
            cameraX2 = 0;
            cameraY = 0;
            accumulatedMs = 0;
            resetClock();
            if ((levelSettings = getCachedBytes("ropt")) == null || levelSettings.length != 7) {
                if (levelSettings != null) {
                    levelSettings = null;
                }
                levelSettings = new byte[7];
                for (int i = 0; i < 7; i++) {
                    levelSettings[i] = 0;
                }
                levelSettings[0] = 1;
                levelSettings[1] = 0;
            }
            levelSettings[0] = 0;
            checksumSeed = levelSettings[1];
            levelSettings[1] = 0;
            items = new Sprite2[10];
            drawOrder = new int[10];
            spriteCount = 0;
            activeLane = -1;
            comboTimer = -1;
            helpOpen = false;
            menuOpen = false;
            bossFlag = false;
            actorList = new Block[10];
            actorCount = 0;
            resetActors(true);
            reset();
            inBattle = true;
            menuMode = -1;
            assetsLoaded = false;
            hasCursorMap = false;
            pageIndex = -1;
            fireHeld = false;
            introFlag = false;
            hasPendingAction = false;
            charFlag = false;
            charBuffer = new char[30];
            bonusFlag = false;
            spriteLooping = true;
            inputActive = true;
            minGap = 116736;
            paddleHalf = 30720;
            eventLimit = 30720 + (paddleHalf >> 1) >> 11;
            maxGravity = 1331200;
            maxSpeed = 2048000;
            jumpSpeed = 1769472;
            bounceSpeed = 884736;
            cdFloor = -1105920;
            boardWidth = 1146880;
            brickWidth = 983040;
            layerIndex = 471040;
            cameraDelay = 532480;
            bottomEdge = 1843200;
            halfFixedA = 2730;
            blendMode = 3072;
            layerCount = 1024;
            wrapSize = 655360;
            cameraSpeed = 983040;
            initLayout();
            bonusCounter = 0;
            lastMarkMs = 0;
            gainAccum = 0;
            gainCurrent = boardWidth;
            minX = 491520;
            minY = 655360;
            keyState = 0;
            speedScale = divFixed(minX, wrapSize);
            scaleFactor = divFixed(minY, cameraSpeed);
            displayHeight = clampTo(speedScale, minGap);
            barWidth2 = divFixed(40960, speedScale);
            barHeight = divFixed(67584, scaleFactor);
            if (allowAction && (inScene || !allowAction || bonusFlag)) {
                if (!bonusFlag && !actionFlag) {
                    returnToMenu();
                }
                if (bonusFlag) {
                    reset();
                    if (!hudFlag) {
                        startBonus();
                    }
                }
            } else if (dataReady && !fireHeld) {
                int selected = hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0;
                setCurrentValue(getSelectedId());
                reset();
                showScreen(selected);
            }
            if (actionFlag) {
                switch (actionType) {
                    case 1:
                        if (pickCount < 4 && boostFlag) {
                            pickCount--;
                            replayStage();
                        }
                        break;
                    case 2:
                        clearMessage();
                        showMessage(stringTable[110], 111, (short) 2);
                        break;
                    default:
                        break;
                }
            }
            confirmed = false;
            bulletFlag = false;
            levelNumber = 1;
            choiceIndex2 = -1;
            hintLines = new String[8];
            for (int i = 0; i < 8; i++) {
                hintLines[i] = "";
            }
            nextScreen = 0;
            actionFlag = false;
            actionType = 0;
            bgmVolume = -1;
            bgmTable = null;
            bottomOffset = 1;
            sfxTable = null;
            fadeTable = null;
            sfxPlaying = null;
            initSound();
            leftAllowed = true;
            rightAllowed = true;
            dialogList = null;
            mapCells = null;
            mapCount = 0;
            choiceValues = null;
            bitmapList = new Sprite[120];
            for (int i = 0; i < 120; i++) {
                bitmapList[i] = new Sprite();
            }
            initBitmaps();
            tileHeights = null;
            enemies = new Enemy[30];
            for (int i = 0; i < 30; i++) {
                enemies[i] = new Enemy();
            }
            resetEnemySlots();
            enemyLimit = 67;
            tileData = null;
            optionList = new Car[60];
            for (int i = 0; i < 60; i++) {
                optionList[i] = new Car();
            }
            optionSelected = false;
            optionEnabled = false;
            creditsMenu = false;
            choiceIndex = 0;
            choiceDone = false;
            if (enemyTable == null) {
                // Cosine table per degree, built by the Chebyshev recurrence in 30-bit fixed point.
                int[] table = new int[360];
                long prev = 1073741824L;
                long cur = 1073578287L;
                table[0] = (int) (prev >> 14);
                table[1] = (int) (cur >> 14);
                for (int i = 2; i < 90; i++) {
                    long next = (cur * 2147156574L >> 30) - prev;
                    table[i] = (int) (next >> 14);
                    prev = cur;
                    cur = next;
                }
                table[90] = 0;
                for (int i = 89; i > 0; i--) {
                    table[i + 90] = -table[90 - i];
                }
                table[180] = -65536;
                for (int i = 179; i > 0; i--) {
                    table[i + 180] = table[180 - i];
                }
                enemyTable = new short[360];
                for (int i = 0; i < 360; i++) {
                    enemyTable[i] = (short) (table[(i + 270) % 360] >> 2);
                }
            }
            initLevel();
            keyCharTable = readBlock(0, 0, 51, (byte[]) null);
            keyBuffer2 = readBlock(0, 51, 11, (byte[]) null);
            loadSounds(0);
            gameRunning = true;
            loadSprite(0);
            dataReady = true;
        }
        allowAction = false;
        inScene = false;
        hasSaveData = false;
        fastMode = false;
        hudFlag = false;
        busyFlag = false;
        debugMode = false;
        initGame();
        clearKeys();
        while (gameThread != null) {
            if (gameOver) {
                gameOver = false;
                if (inBattle && !fireHeld && !effectsOn) {
                    instance.keyPressed(itemData[17] - 50);
                }
                stopSound();
            }
            while (debugMode) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                if (gameThread == null) {
                    return;
                }
            }
            if (keyFlag) {
                keyFlag = false;
                if (!effectsOn && allowAction && (inScene || !allowAction) && !bonusFlag && !actionFlag) {
                    clearKeys();
                    fastMode = true;
                    stopSound();
                    returnToMenu();
                }
                clearKeys();
                fastMode = true;
                if (inBattle && !fireHeld && !effectsOn) {
                    instance.keyPressed(itemData[17] - 50);
                }
            }
            processKeys();
            updateSound();
            if (gameThread == null) {
                return;
            }
            if (baseline != 0 && (baseline & 1) != 0) {
                if (isKeyDown(131085) && !isScrollLocked() && energy > 0) {
                    scrollBy(-frameSteps * 48);
                }
                if (isKeyDown(131087) && !isScrollLocked() && animLoop > 0 && energy < animTimes[animLoop - 1] << 10) {
                    scrollBy(frameSteps * 48);
                }
            }
            if (hudFlag) {
                fastMode = true;
            } else {
                if (autoScroll) {
                    selectById(-1);
                }
                if (inverted && activeLane != -1 && !items[activeLane].finished) {
                    finishItem(activeLane);
                }
                for (int i = 0; i < spriteCount; i++) {
                    switch (items[i].type) {
                        case 1:
                            updateItem(i);
                            break;
                        default:
                            break;
                    }
                }
                updateItems();
            }
            if (inScene) {
                if (!updateStage()) {
                    effectsOn = true;
                    if (gameThread == null) {
                        return;
                    }
                    endStage();
                    resetClock();
                    allowAction = false;
                    inScene = false;
                    fastMode = false;
                    initGame();
                    clearKeys();
                    effectsOn = false;
                }
            } else if (!updateGame()) {
                effectsOn = true;
                if (gameThread == null) {
                    return;
                }
                fastMode = false;
                inScene = true;
                if (!allowAction) {
                    freeSprite(2);
                    freeSounds(2);
                    dialogText = null;
                    resetClock();
                    allowAction = true;
                    startStage();
                } else if (hintText != null) {
                    openPopup(dialogX, dialogY, hintText, bulletCount, bulletX, false, coinCollected);
                    cursorScreenX = clipX;
                    contentTop2 = clipY;
                    cursorCellX = clipWidth;
                    contentHeight2 = clipHeight;
                    anchorX = doorX;
                    anchorY = doorY;
                    baseline = friction;
                }
                clearKeys();
                effectsOn = false;
            }
            if (gameThread == null) {
                return;
            }
            prepareDraw();
            if (fastMode) {
                instance.drawFrame();
                // Wait until the frame has been drawn and no new key input arrived.
                do {
                    hasKeyInput = false;
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }
                } while (!exitRequested || hasKeyInput);
                fastMode = false;
                continue;
            }
            if (gameThread == null) {
                return;
            }
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        }
    }

    public static void shutdown() {
        gameThread = null;
        stopSound();
        saveRopt();
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bo);
            Enumeration keys = cacheTable.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                byte[] data = (byte[]) cacheTable.get(key);
                dos.writeInt(data.length);
                dos.write(data, 0, data.length);
                dos.writeUTF(key);
            }
            dos.writeInt(0);
            saveRecord("mrg_rms", bo.toByteArray());
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void exitApp() {
        midlet2.destroyApp(false);
    }

    private static void returnToMenu() {
        stopSound();
        inScene = false;
        initGame();
    }

    private static void initGame() {
        if (inBattle) {
            loadSprite(1);
            loadSounds(1);
            levelSettings[0] = 0;
            startDialog(7);
            return;
        }
        dialogFlag = false;
        cursorIndex = -1;
        if (allowAction) {
            if (pageIndex == -1) {
                pushMenu(2);
            } else {
                pushMenu(pageIndex);
                pageIndex = -1;
            }
            stopSound();
            return;
        }
        loadSprite(2);
        loadSounds(2);
        if (!hasCursorMap && !hasCursorMap) {
            spriteLooping = false;
            hasPendingInput = true;
            resetCounters();
            initBoard();
            if (bgmTable == null) {
                int[] iArr = bgmTable = new int[20];
                int length = iArr.length;
                for (int i = 0; i < length; i++) {
                    iArr[i] = 0;
                }
            }
            initEnemies();
            effects = new Effect[10];
            for (int i = 0; i < 10; i++) {
                effects[i] = new Effect();
            }
            initCars();
            resetBoard();
            pickCount = (short) 0;
            byte[] data = getCachedBytes("player");
            boolean hasSave = data != null;
            if (!hasSave) {
                writeSave();
                resetPlayer();
            }
            initLevel();
            hasCursorMap = true;
        }
        pushMenu(0);
        if (menuMode != -1) {
            pushMenu(menuMode);
            menuMode = -1;
        }
    }

    private static boolean updateGame() {
        if (inBattle) {
            if (!assetsLoaded && !fireHeld) {
                savedScore = elapsedTicks;
                assetsLoaded = true;
            }
            fastMode = true;
            return true;
        }
        if (dialogFlag) {
            handleCommand((!hasCursorMap || cursorIndex < 0) ? 0 : buttonX[cursorIndex], 1, 1);
            return false;
        }
        int refY = (!hasCursorMap || cursorIndex < 0) ? 0 : buttonX[cursorIndex];
        if (!inScene && allowAction) {
            introFlag = true;
        }
        if (menuColor == bitmapList[blockIndex].x && refY == 0 && !fireHeld && !allowAction) {
            int dt = (frameSteps << 11) / 1000;
            if (dt > 204) {
                dt = 204;
            }
            accumulator += dt;
            if (accumulator >= 34) {
                boolean collided = false;
                advanceTicks(accumulator);
                // Simulate in 11 ms steps until the bounce lands on the paddle.
                while (accumulator > 11 && !collided) {
                    int step = 11;
                    menuPadX += clampTo(velocityY, 11);
                    if (menuPadX < cdFloor) {
                        menuPadX = cdFloor;
                    }
                    gravity2 += clampTo(menuPadX, 11);
                    if (activeFlags == 0 || (activeFlags & 12424) != 0) {
                        int cx = bitmapList[blockIndex].x;
                        int y2 = bitmapList[blockIndex].y - cooldown;
                        int paddleTop = y2 - paddleHalf;
                        int paddleLeft2 = cx - (minGap >> 1) - (barWidth2 >> 1);
                        int paddleRight = cx + (minGap >> 1) + (barWidth2 >> 1);
                        boolean hit;
                        if (menuPadX < 0 && menuColor >= paddleLeft2 && menuColor <= paddleRight && gravity2 >= paddleTop && gravity2 <= y2) {
                            gravity2 = y2;
                            menuPadX = 3 * boardWidth >> 2;
                            velocityY = -jumpSpeed;
                            hit = true;
                        } else {
                            if (menuPadX > 0 && gravity2 >= paddleTop && gravity2 <= y2) {
                                velocityY = -jumpSpeed;
                            }
                            hit = false;
                        }
                        collided = hit;
                    }
                    accumulator -= 11;
                }
            }
        }
        fastMode = true;
        return true;
    }

    private static void handleCommand(int screen, int mode, int arg) {
        switch (mode) {
            case 0:
                setBaseline(0, true);
                clearKeys();
                reset();
                showScreen(screen);
                if (screen == 0 && nextScreen != 0) {
                    pushMenu(nextScreen);
                    nextScreen = 0;
                    return;
                }
                break;
            case 1:
                clearKeys();
                setCurrentValue(getSelectedId());
                reset();
                if (screen == 14) {
                    clearMultiplayerState(true);
                }
                return;
            case 2:
                setCurrentValue(getSelectedId());
                reset();
                int ch0 = getFontHeight(0);
                int pad = ch0 + 4;
                int h = pad > 29 ? pad : 29;
                int dc = 42;
                int y0 = dc + (ch0 << 1) + 6;
                int y1 = y0 + (h + 6);
                createSprite(1000, stringTable[1], 17, 17, 0, y0, 120, h);
                createSprite(1001, stringTable[2], 17, 17, 0, y1, 120, h);
                placeSprite(1001, dc + 1, 0);
                inverted = true;
                bossFlag = true;
                actorsDirty = true;
                selectById(1001);
                return;
            case 3:
                reset();
                if (!spriteLooping) {
                    showScreen(screen);
                }
                break;
            default:
                break;
        }
    }

    private static boolean startDialog(int enemyIndex) {
        short kind = itemData[812 + ((enemyIndex << 2) + 1)];
        if (!fireHeld && kind == 1) {
            fireHeld = true;
            focusIndex = enemyIndex;
            gravity = baseline;
            dialogText = layoutHelper(stringTable[3], stringTable[itemData[812 + ((enemyIndex << 2) + 3)]], 1);
            handleCommand((!hasCursorMap || cursorIndex < 0) ? 0 : buttonX[cursorIndex], 2, enemyIndex);
            return false;
        }
        return true;
    }
}
