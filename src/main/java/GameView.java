import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

// Game canvas: resource tables, frame image loading and drawing, and sound playback.
public final class GameView extends GameCanvas implements Runnable {
    private int counterValue = 0;
    private int counterA;
    private long counterB;
    private static long counterC;
    private static MIDlet midlet;
    private Image logoImage;
    private byte frameRate = 2;
    private final byte[] logoBuffer = new byte[256];
    private int frameTick;
    private int frameSkip;
    private int logoWidth;
    private int logoHeight;
    private int logoFrame;
    private int elapsedBase;
    private int logoState;
    private long digestByteCount;
    private int bufferLength;
    private byte[] digestBuffer;
    private int[] logoOffsets;
    private static int enabledLevel = 0;
    private static int keyZero = -126577053;
    private static long keyOne = 2033422223;
    private static int keyTwo = 73531244;
    private static long keyThree = 3169526;
    private static int keyFour = -1991196416;
    private static long expectedHash5 = 2033422223;
    private static int expectedHash6 =  466737962;
    private static long keySeven =  317504385;
    private static int keyEight = 448096727;
    private static long expectedHash9 =  -1340965521;
    private static int keyTen = 2033422223;
    private static long keyEleven =  533027437;
    private static int keyTwelve = -126577053;
    private static long keyThirteen =  -1846323296;
    private static int keyFourteen =  -104300192;
    private static long keyFifteen =  -72193853;
    private static int keySixteen =  -779149751;
    private static long keySeventeen =  -72193853;
    private static int keyEighteen = 73531244;
    private static long keyNineteen =  -1175099467;
    private static short[][] levelTiles;
    private static boolean running = false;
    private static byte[] bufferBytes = new byte[253641];
    private static int[] rgbBuffer;
    private static Image[] images = new Image[730];
    private static int[] frameTypes = new int[730];
    private static int frameWidth;
    private static int frameCounter;
    private static int[] scoreTable;
    private static int frameIndex = 0;
    private static int frameCount = 0;
    private static byte[] byteBuffer;
    private static Player musicPlayer;
    private static int fps = 100;
    private static Object[] dataCache;
    private static boolean isReady = false;
    private static Font smallFont = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    private static Font fontMedium = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    private static Font fontLarge = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE);
    private static Font largeFont = Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
    private static int cursorRow2 = -1;
    private static int gameTime = -1;
    private static Graphics currentGraphics = null;
    private static int clipX2;
    private static int clipY2;
    private static int clipWidth2;
    private static int clipHeight2;
    private static int coinCount;
    private static int elapsedTicks;
    private static int frameCounter2;
    private static int frameSteps;
    private static boolean cursorHidden;
    private static int gravity3;
    private static boolean inputActive2;
    private static int cameraX2;
    private static int cameraY;
    private static int counter;
    private static int fadeLevel;
    private static int accumulatedMs;
    private static int animFrame2;
    private static int avgDelta;
    private static int deathCount;
    private static int bonusValue;
    private static int[] keyBuffer = new int[4];
    private static byte[] dataBytes;
    private static byte[] fontWidths;
    private static short[] dataShorts;
    private static int[] menuPositions;
    private static boolean gameRunning;
    private static boolean gameOver;
    private static boolean keyFlag;
    private static boolean dataReady;
    private static long lastTick;
    private static byte checksumSeed;
    private static boolean busyFlag;
    private static int dotPhase;
    private static Hashtable cacheTable = null;
    private static DataInputStream dataStream;
    private static String[] stringTable = new String[112];
    private static int[] counterTable = new int[20];
    private static boolean[] flagTable = new boolean[110];
    private static boolean[] visibleFlags = new boolean[20];
    private static int keyQueueLen = 0;
    private static boolean hasKeyInput;
    private static Graphics graphics;
    private static boolean flipH = false;
    private static boolean exitRequested;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean allowAction;
    private static boolean inScene;
    private static boolean hasSaveData;
    public static boolean debugMode;
    private static boolean fastMode;
    private static boolean effectsOn = false;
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
    private static int[] buttonX = new int[5];
    private static int[] buttonY = new int[5];
    private static int[] buttonState = new int[8];
    private static int cursorIndex;
    private static int cursorY;
    private static int animFrame;
    private static int dragY;
    private static int hintIndex;
    private static int menuMode;
    private static int pageIndex;
    private static int levelStart;
    private static String nameText;
    private static String messageText;
    private static boolean bossFlag;
    private static Block[] actorList;
    private static int actorCount;
    private static boolean actorsDirty;
    private static int healthValue;
    private static int maxHealth;
    private static int ammoValue;
    private static int armorValue;
    private static int experienceValue;
    private static int lastKeyCount;
    private static int resetCount;
    private static boolean isMusicOn;
    private static boolean hasChanged;
    private static int score;
    private static int contentTop;
    private static int cursorRow;
    private static int columnIndex;
    private static int spriteCount;
    private static Sprite2[] items;
    private static int[] drawOrder;
    private static boolean isNightMode;
    private static int activeLane;
    private static boolean menuOpen;
    private static boolean helpOpen;
    private static boolean bossActive;
    private static boolean bossDefeated;
    private static boolean cutsceneRunning;
    private static boolean autoScroll;
    private static boolean canDeselect;
    private static int comboTimer;
    private static boolean paintEnabled;
    private static boolean flashActive;
    private static int barX;
    private static int barWidth;
    private static int anchorX2;
    private static int anchorY2;
    private static int anchorTime;
    private static int ballX;
    private static int ballY;
    private static int ballDx;
    private static int anim;
    private static boolean coinCollected;
    private static boolean bonusActive;
    private static int mapX;
    private static int bounceTimer;
    private static int fireCount;
    private static int[] highScores;
    private static String[] highScoreNames;
    private static int energy;
    private static int actionCode;
    private static int scrollRange;
    private static int ammo;
    private static int bonus;
    private static int exitY;
    private static int hitCount;
    private static int baseline;
    private static int gravity;
    private static int friction;
    private static String hintText;
    private static short[] animFrames = new short[1800];
    private static short[] animTimes = new short[300];
    private static short[] animIndex = new short[80];
    private static int animTick;
    private static int animSpeed;
    private static int animLoop;
    private static int animDelay;
    private static int animCount;
    private static int contentHeight;
    private static int particleX;
    private static int dialogX;
    private static int particleLife;
    private static int enemyCount;
    private static int enemyX;
    private static int enemyY;
    private static int dialogY;
    private static int bulletCount;
    private static int bulletX;
    private static String statusText;
    private static boolean statusVisible;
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
    private static int maxLineWidth;
    private static int alignment;
    private static int currentLine;
    private static boolean textWrapped;
    private static String titleText;
    private static int menuTopY;
    private static String footerText;
    private static boolean layoutDirty;
    private static int maxTextLen;
    private static int lastTextKey;
    private static int lastTextTime;
    private static int platformTimer;
    private static byte[] saveBuffer;
    private static byte[] loadBuffer;
    private static boolean saveLoaded;
    private static int textMode;
    private static Random random;
    private static short[] levelData;
    private static int minX;
    private static int minY;
    private static int maxGravity;
    private static int maxSpeed;
    private static int jumpSpeed;
    private static int bounceSpeed;
    private static int boardWidth;
    private static int brickWidth;
    private static int blendMode;
    private static int layerCount;
    private static int layerIndex;
    private static int layerOffset;
    private static int cameraSpeed;
    private static int cameraTarget;
    private static int cameraOffset;
    private static int cameraDelay;
    private static int bottomEdge;
    private static int bgmVolume;
    private static int sessionStart;
    private static boolean levelLoaded;
    private static short levelId;
    private static int bottomOffset;
    private static int[] bgmTable;
    private static int levelType;
    private static int obstacleTotal;
    private static short[] tileWidths;
    private static short[] tileHeights;
    private static boolean[] tileSolid;
    private static int[] tileOffsets;
    private static int trafficLane;
    private static Entity[] entities;
    private static boolean entitiesActive;
    private static boolean entitiesDirty;
    private static Platform[] platforms;
    private static boolean platformsActive;
    private static int trafficPhase;
    private static int warningTimer;
    private static boolean scrollLocked;
    private static boolean spawnPaused;
    private static int lateralSpeed;
    private static int[] laneOffsets;
    private static boolean pickupsActive;
    private static Pickup[] pickups;
    private static int menuCursor;
    private static int menuScroll;
    private static int menuTop;
    private static int menuBottom;
    private static int enemyLimit;
    private static byte[] animTable;
    private static int jumpY;
    private static int menuHeight;
    private static int menuPadX;
    private static int cameraX;
    private static int velocityY;
    private static int menuColor;
    private static int gravity2;
    private static int groundYBase;
    private static int distance;
    private static boolean facingLeft;
    private static int activeFlags;
    private static int actionTimer;
    private static int targetSpeed;
    private static int bonusSpeed;
    private static boolean menuDirty;
    private static int dropX;
    private static int dropY;
    private static int ticketLimit;
    private static int ticketCost;
    private static int ticketTimer;
    private static int ticketIndex;
    private static int comboTimer2;
    private static int nextBoss;
    private static int nextPickup;
    private static int nextCoin;
    private static int spawnCount;
    private static int bonusCount;
    private static int lastPeakY;
    private static int blockIndex;
    private static int segEnd;
    private static int displayHeight;
    private static int minGap;
    private static int paddleHalf;
    private static int eventLimit;
    private static short[] bitmapWidths;
    private static short[] bitmapHeights;
    private static boolean bitmapReadyFlag;
    private static Sprite[] bitmapList;
    private static int bitmapIndex;
    private static int bitmapOffsetX;
    private static int bitmapOffsetY;
    private static Effect[] effects;
    private static String playerName;
    private static boolean confirmed;
    private static boolean bulletFlag;
    private static int choiceIndex2;
    private static int levelNumber;
    private static String[] hintLines;
    private static boolean hasPendingInput;
    private static int menuDepth;
    private static boolean spriteLooping;
    private static int nextScreen;
    private static int accumulator;
    private static int bestHeight;
    private static boolean hasPendingAction;
    private static int menuTop2;
    private static int bonusCounter;
    private static int lastMarkMs;
    private static int gainAccum;
    private static int gainCurrent;
    private static int savedScore;
    private static boolean pickFlag;
    private static short pickCount;
    private static boolean textVisible;
    private static boolean introFlag;
    private static int textX;
    private static int keyState;
    private static int cooldown;
    private static int labelY;
    private static int textLines;
    private static boolean busy;
    private static int selectedIndex;
    private static char[] charBuffer;
    private static boolean charFlag;
    private static boolean bonusFlag;
    private static boolean charLocked;
    private static boolean inputActive;
    private static boolean inputConfirmed;
    private static boolean inputCancelled;
    private static String[] introText = new String[20];
    private static byte[] resourceData = new byte[510];

    static {
        try {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(resourceData);
            resourceAsStream.close();
        } catch (Exception ex) {
        }
    }

    private static void flipPixels(boolean flipX, boolean flipY) {
        int step = 1;
        int rowSkip = 0;
        int index = 0;
        int srcIndex = 0;
        if (flipX) {
            step = -1;
            index += frameWidth - 1;
            if (!flipY) {
                rowSkip = frameWidth << 1;
            }
        }
        if (flipY) {
            index += frameWidth * (frameCounter - 1);
            if (!flipX) {
                rowSkip = -frameWidth << 1;
            }
        }
        for (int row = 0; row < frameCounter; row++) {
            for (int col = 0; col < frameWidth; col++) {
                scoreTable[index] = rgbBuffer[srcIndex];
                index += step;
                srcIndex++;
            }
            index += rowSkip;
        }
    }

    private static void rotatePixels(boolean flipX, boolean flipY) {
        int stride = frameCounter;
        int step = -frameWidth * frameCounter + 1;
        int rowSkip = 0;
        int index = 0;
        if (flipX && flipY) {
            stride = -frameCounter;
            step = frameCounter * frameWidth - 1;
            rowSkip = frameWidth * frameCounter - 1;
        } else if (flipX) {
            step = -frameCounter * frameWidth - 1;
            rowSkip = frameCounter - 1;
        } else if (flipY) {
            step = frameCounter * frameWidth + 1;
            stride = -frameCounter;
            rowSkip = frameCounter * (frameWidth - 1);
        }
        for (int row = 0; row < frameCounter; row++) {
            for (int col = 0; col < frameWidth; col++) {
                scoreTable[rowSkip] = rgbBuffer[index];
                rowSkip += stride;
                index++;
            }
            rowSkip += step;
        }
    }

    private static int findFrame(int frame, int type) {
        int index = dataShorts[frame + 46];
        if (type != 0) {
            int value;
            while ((value = frameTypes[index]) != 15) {
                index++;
                if (value == type) {
                    return index;
                }
            }
        }
        return index;
    }

    private static int getFrameHeight(int frame) {
        int found = findFrame(frame, 0);
        if (images[found] == null) {
            return 0;
        } else {
            return images[found].getHeight();
        }
    }

    private static int getFrameWidth(int frame) {
        int found = findFrame(frame, 0);
        if (images[found] == null) {
            return 0;
        } else {
            return images[found].getWidth();
        }
    }

    private static void loadSprite(int spriteId) {
        int start = dataShorts[37 + spriteId];
        if (!running) {
            try {
                openDataStream("p", 0);
                int paletteCount;
                levelTiles = new short[paletteCount = dataStream.readUnsignedByte()][];
                for (int p = 0; p < paletteCount; p++) {
                    int entryCount = dataStream.readUnsignedByte();
                    levelTiles[p] = new short[entryCount];
                    for (int e = 1; e < entryCount; e++) {
                        levelTiles[p][e] = dataStream.readShort();
                    }
                }
                running = true;
            } catch (Exception ex) {
            }
        }
        if (images[start] != null) {
            return;
        }
        try {
            openDataStream("g".concat(String.valueOf(spriteId)), 0);
            for (; start < dataShorts[37 + (1 + spriteId)]; start = readFrame(start)) {
                updateGame(2, start);
            }
            drawSprites();
            return;
        } catch (Exception ex2) {
            return;
        }
    }

    private static void unloadSprite(int spriteId) {
        for (int i = dataShorts[37 + spriteId]; i < dataShorts[37 + (spriteId + 1)]; i++) {
            images[i] = null;
        }
    }

    // Decodes one frame image and its flipped or rotated variants; returns the next free slot.
    private static int readFrame(int frameId) {
        try {
            int w = dataStream.readUnsignedShort();
            int h = dataStream.readUnsignedShort();
            int mode;
            readFully(0, (5 + ((mode = dataStream.readUnsignedByte()) == 255 ? w << 2 : w) * h) - 5, bufferBytes);
            boolean hasTransparent = false;
            rgbBuffer = new int[w * h];
            frameWidth = w;
            frameCounter = h;
            scoreTable = rgbBuffer;
            if (mode == 255) {
                hasTransparent = true;
                for (int p = 0; p < w * h; p++) {
                    rgbBuffer[p] = (bufferBytes[(p << 2) + 3] << 24 & 0xff000000) | (bufferBytes[(p << 2) + 2] << 16 & 0xff0000) | (bufferBytes[(p << 2) + 1] << 8 & 0xff00) | (bufferBytes[p << 2] & 0xff);
                }
            } else {
                for (int p = 0; p < w * h; p++) {
                    int index = bufferBytes[p] & 0xff;
                    short entry = levelTiles[mode][index];
                    int argb = 0;
                    if (index != 0) {
                        argb = 255 << 24 | (entry << 3 & 248) | (entry << 5 & 64512) | (entry << 8 & 16252928);
                    } else {
                        hasTransparent = true;
                    }
                    rgbBuffer[p] = argb;
                }
            }
            images[frameId] = Image.createRGBImage(rgbBuffer, w, h, hasTransparent);
            int pixelCount = w * h;
            byte flags;
            int variants;
            if ((variants = (flags = dataStream.readByte()) & 15) > 0) {
                for (int v = 0; v < variants; v++) {
                    scoreTable = new int[pixelCount];
                    byte op;
                    int rotated = 0;
                    switch (op = dataStream.readByte()) {
                        case 1:
                            rotatePixels(true, false);
                            rotated = 1;
                        break;
                        case 2:
                            flipPixels(true, true);
                        break;
                        case 3:
                            rotatePixels(false, true);
                            rotated = 1;
                        break;
                        case 4:
                            flipPixels(true, false);
                        break;
                        case 5:
                            flipPixels(false, true);
                        break;
                        case 6:
                            rotatePixels(false, false);
                            rotated = 1;
                        break;
                        case 7:
                            rotatePixels(true, true);
                            rotated = 1;
                        break;
                        case 0:
                        default:
                     break;
                    }
                    if (rotated == 0) {
                        images[frameId + 1] = Image.createRGBImage(scoreTable, w, h, hasTransparent);
                    } else {
                        images[frameId + 1] = Image.createRGBImage(scoreTable, h, w, hasTransparent);
                    }
                    frameTypes[frameId] = op;
                    frameId++;
                    scoreTable = null;
                }
                frameTypes[frameId] = 15;
            }
        } catch (Exception ex) {
        }
        rgbBuffer = null;
        return frameId + 1;
    }

    private static void drawFrame(int frame, int x, int y, int anchor, int mode) {
        int w = getFrameWidth(frame);
        int h = getFrameHeight(frame);
        if ((mode == 1) || (mode == 3) || (mode == 6) || (mode == 7)) {
            int tmp = w;
            w = h;
            h = tmp;
        }
        int dx = x - alignOffsetX(anchor, w);
        int dy = y - alignOffsetY(anchor, h);
        int found = findFrame(frame, mode);
        graphics.drawImage(images[found], dx, dy, 0);
    }

    private static String getMimeType(int type) {
        switch (type) {
            case 1:
                return "audio/midi";
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            default:
                return null;
            case 3:
                return "audio/x-wav";
            case 4:
                return "audio/amr";
            case 9:
                return "audio/mpeg";
            case 15:
                return "audio/aac";
            case 16:
                return "audio/mp4";
        }
    }

    private static void setVolume(int percent) {
        if (!isReady) {
            initSound();
        }
        int level;
        if ((level = percent * 100 >> 6 << 8 >> 8) > 100) {
            level = 100;
        } else if (level < 0) {
            level = 0;
        }
        fps = level;
        for (int i = 0; i < 3; i++) {
            if (dataCache[i] instanceof Player) {
                try {
                    ((VolumeControl) ((Player) dataCache[i]).getControl("VolumeControl")).setLevel(fps);
                } catch (Exception ex) {
                }
            }
        }
        if (musicPlayer instanceof Player) {
            try {
                ((VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl")).setLevel(fps);
            } catch (Exception ex2) {
            }
        }
    }

    private static void initSound() {
        byteBuffer = new byte[1];
        dataCache = new Object[3];
        for (int i = 0; i < 1; i++) {
            byteBuffer[i] = (byte) 0;
        }
        isReady = true;
    }

    private static void loadSounds() {
        short slot;
        short start;
        short count;
        if (!isReady) {
            initSound();
        }
        for (int i = 0; i < 1; i++) {
            if (byteBuffer[i] == 1) {
                start = dataShorts[678 + i];
                count = dataShorts[677 + i];
                openDataStream("s", menuPositions[start + 4]);
                System.gc();
                for (int i2 = start; i2 < start + count; i2++) {
                    updateGame(3, i2);
                    byte type;
                    if ((type = fontWidths[i2 + 4]) != 0) {
                        int len = menuPositions[i2 + 66];
                        slot = dataShorts[i2 + 679];
                        try {
                            byte[] bytes = new byte[len];
                            readFully(0, len, bytes);
                            try {
                                if (type == 0) {
                                    dataCache[slot] = null;
                                } else if (type != 3) {
                                    dataCache[slot] = bytes;
                                } else {
                                    dataCache[slot] = Manager.createPlayer(new ByteArrayInputStream((byte[]) bytes), getMimeType(type));
                                    ((Player) dataCache[slot]).prefetch();
                                    try {
                                        ((VolumeControl) ((Player) dataCache[slot]).getControl("VolumeControl")).setLevel(fps);
                                    } catch (Exception ex) {
                                    }
                                }
                            } catch (Exception ex2) {
                            }
                        } catch (Exception ex3) {
                        }
                    }
                }
                byteBuffer[i] = (byte) 2;
            }
        }
    }

    private static void playSound(int soundId, int channel, int flags) {
        byte type = fontWidths[soundId + 4];
        if ((dataBytes[0] != 0) && (type != 0)) {
            if ((type != 3) && (128 < frameCount) && (elapsedTicks < frameIndex)) {
                return;
            }
            if (type != 3) {
                frameIndex = elapsedTicks + menuPositions[soundId + 35];
                frameCount = 128;
            }
            short slot = dataShorts[soundId + 679];
            if (type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) {
                try {
                    if (dataCache[slot] instanceof Player) {
                        ((Player) dataCache[slot]).setMediaTime(0);
                        ((Player) dataCache[slot]).start();
                        return;
                    }
                    if (musicPlayer != null) {
                        musicPlayer.close();
                    }
                    musicPlayer = Manager.createPlayer(new ByteArrayInputStream((byte[]) dataCache[slot]), getMimeType(type));
                    musicPlayer.realize();
                    try {
                        ((VolumeControl) ((Controllable) musicPlayer).getControl("VolumeControl")).setLevel(fps);
                    } catch (Exception ex) {
                    }
                    musicPlayer.prefetch();
                    musicPlayer.setMediaTime(0);
                    musicPlayer.start();
                    return;
                } catch (Exception ex2) {
                }
            }
        }
    }

    private static void stopSound(int index) {
        if (byteBuffer[index] == 2) {
            short start = dataShorts[678 + index];
            short count = dataShorts[677 + index];
            for (int i = start; i < start + count; i++) {
                int pos = i;
                short slot = dataShorts[679 + pos];
                byte type = fontWidths[4 + pos];
                if (isReady && (type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15)) {
                    if (type != 3) {
                        frameIndex = -2147483647;
                    }
                    try {
                        if (dataCache[slot] instanceof Player) {
                            ((Player) dataCache[slot]).stop();
                        } else if (musicPlayer != null) {
                            musicPlayer.close();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    private static void stopAllSounds() {
        if (isReady) {
            for (int i = 0; i < 1; i++) {
                stopSound(i);
            }
        }
    }
}
