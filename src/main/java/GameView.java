import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// Game canvas: the whole game in one class (resources, drawing, sound, input, menus, gameplay, records).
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
    private static short[][] palettes;
    private static boolean palettesLoaded = false;
    private static byte[] bufferBytes = new byte[253641];
    private static int[] rgbBuffer;
    private static Image[] images = new Image[730];
    private static int imageCount;
    private static int[] frameTypes = new int[730];
    private static int srcWidth;
    private static int srcHeight;
    private static int[] variantPixels;
    private static int speed;
    private static int soundBusyUntil = 0;
    private static int soundPriority = 0;
    private static byte[] soundBankState;
    private static Player musicPlayer;
    private static int soundVolume = 100;
    private static Object[] soundSlots;
    private static boolean soundInitialized = false;
    private static Font smallFont = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    private static Font fontMedium = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    private static Font fontLarge = Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE);
    private static Font systemFont = Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
    private static int lastFontIndex = -1;
    private static int lastFontFrame = -1;
    private static Graphics currentGraphics = null;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int frameNumber;
    // current frame time, used as the clock for all widget animations
    private static int elapsedTicks;
    private static int sceneTimeMs;
    private static int frameDeltaMs;
    private static boolean cursorHidden;
    private static int cursorBlinkTime;
    private static boolean inputActive2;
    private static int clockMs;
    private static int prevElapsedTicks;
    private static int clockBase;
    private static int lastClockMs;
    private static int accumulatedMs;
    private static int rawDeltaMs;
    private static int avgDelta;
    private static int outlierCount;
    private static int zeroDeltaCount;
    private static int[] keyBuffer = new int[4];
    // [0] sound on/off, [1] volume
    private static byte[] dataBytes;
    private static byte[] fontWidths;
    private static short[] dataShorts;
    private static int[] menuPositions;
    private static boolean gameRunning;
    private static boolean gameOver;
    private static boolean keyFlag;
    private static boolean dataReady;
    private static long lastTick;
    private static byte savedVolume;
    private static boolean busyFlag;
    private static int dotPhase;
    private static Hashtable cacheTable = null;
    private static DataInputStream dataStream;
    private static String[] stringTable = new String[112];
    private static int[] keyQueueCodes = new int[20];
    private static boolean[] keysDown = new boolean[110];
    private static boolean[] keyQueuePressed = new boolean[20];
    private static int keyQueueLen = 0;
    private static boolean hasKeyInput;
    private static Graphics graphics;
    private static boolean repaintPending = false;
    private static boolean paintDone;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean allowAction;
    private static boolean inScene;
    private static boolean loadingRepaint;
    public static boolean debugMode;
    private static boolean fastMode;
    private static boolean effectsOn = false;
    private static MainMidlet mainMidlet;
    public static Thread gameThread;
    private static GameView instance;
    private static boolean dialogFlag;
    private static boolean onTitleScreen;
    private static boolean fireHeld;
    private static boolean titleStarted;
    private static boolean hasCursorMap;
    private static int pendingItem;
    private static int sceH;
    private static int laneOffset;
    private static String dialogText;
    private static int[] buttonX = new int[5];
    private static int[] buttonY = new int[5];
    private static int[] visibleItems = new int[8];
    private static int cursorIndex;
    private static int commandId;
    private static int itemCount;
    private static boolean optionSelected2;
    private static int menuType;
    private static int maxSpeed;
    private static int scrollOffset;
    private static int[] buttonState;
    private static int menuMode;
    private static int pageIndex;
    private static int visibleRows;
    private static String nameText;
    private static String messageText;
    private static boolean bossFlag;
    private static Binding[] bindings;
    private static int bindingCount;
    private static boolean wrapAround;
    private static int scrollLeft;
    private static int scrollRight;
    private static int scrollDown;
    private static int scrollUp;
    private static int heldKey;
    private static int repeatCount;
    private static int repeatTime;
    private static boolean keyConsumed;
    private static boolean itemKeyHandled;
    private static int boundsLeft;
    private static int boundsRight;
    private static int boundsTop;
    private static int boundsBottom;
    private static int spriteCount;
    private static Widget[] items;
    private static int[] drawOrder;
    private static int[] offsetTable;
    private static boolean autoSelect;
    private static int selectedSprite;
    private static boolean menuOpen;
    private static boolean horizontalNavigation;
    private static boolean listMode;
    private static boolean inputLocked;
    private static boolean scrolling;
    private static boolean autoScroll;
    private static boolean allowNoSelection;
    private static int pendingWidget;
    private static boolean animating;
    private static boolean widgetsDrawn;
    private static int cameraToX;
    private static int cameraToY;
    private static int cameraFromX;
    private static int cameraFromY;
    private static int cameraMoveTick;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean inverted;
    private static boolean snapping;
    private static boolean soundEnabled;
    private static boolean musicEnabled;
    private static int scrollMargin;
    private static int cameraMoveDuration;
    private static int loadedScoreTable;
    private static int[] highScores;
    private static String[] highScoreNames;
    private static int scrollPos;
    private static int scrollStart;
    private static int scrollDuration;
    private static int scrollStartTime;
    private static int scrollDistance;
    private static int scrollVelocity;
    private static int scrollTimeAccum;
    private static int baseline;
    private static int confirmBaseline;
    private static int savedBaseline;
    private static String currentText;
    private static short[] textRuns = new short[1800];
    private static short[] lineOffsets = new short[300];
    private static short[] iconRuns = new short[80];
    private static int textRunCount;
    private static int iconRunCount;
    private static int scrollLineCount;
    private static int lineCount;
    private static int textViewHeight;
    private static int contentHeight;
    private static int layoutStyle;
    private static int savedLayoutStyle;
    private static int lastLineIndex;
    private static int linesPerPage;
    private static int pageCount;
    private static int maxLine;
    private static int savedLayoutFont;
    private static int savedLayoutWidth;
    private static int savedLayoutHeight;
    private static String savedLayoutText;
    private static boolean savedLayoutCentered;
    private static int savedFrameX;
    private static int savedFrameY;
    private static int savedFrameWidth;
    private static int savedFrameHeight;
    private static int savedAnchorX;
    private static int savedAnchorY;
    private static int frameX;
    private static int frameY;
    private static int frameWidth;
    private static int frameHeight;
    private static int anchorX;
    private static int anchorY;
    private static int maxLineWidth;
    private static int textFont;
    private static int currentLine;
    private static boolean layoutReady;
    private static String typedText;
    private static int menuTopY;
    private static String promptText;
    private static boolean hudFlag;
    private static int maxTextLen;
    private static int lastTextKey;
    private static int lastTextTime;
    private static int charCycleIndex;
    private static byte[] keyCharOffsets;
    private static byte[] keyCharTable;
    private static boolean confirmTyped;
    private static int textInputMode;
    private static Random randomGenerator;
    private static short[] sinTable;
    private static int minX;
    private static int minY;
    private static int steerAccel;
    private static int brakeAccel;
    private static int gravityAccel;
    private static int maxSpeedX;
    private static int cdFloor;
    private static int boardWidth;
    private static int brickWidth;
    private static int bounceTimer;
    private static int blendMode;
    private static int layerCount;
    private static int scrollLineY;
    private static int wrapSize;
    private static int worldViewHeight;
    private static int screenScaleX;
    private static int screenScaleY;
    private static int cameraDelay;
    private static int bottomEdge;
    private static int bgmVolume2;
    private static int sessionStart2;
    private static boolean actionFlag;
    private static short actionType;
    private static int bannerButtonTextId;
    private static int[] statCounters;
    private static int sessionStart;
    private static int gameMode;
    private static short[] entryPool;
    private static short[] entryRangeStart;
    private static boolean[] entryUsed;
    private static int[] mapCells;
    private static int mapLength;
    private static Item[] themeFrameMap;
    private static boolean leftAllowed;
    private static boolean rightAllowed;
    private static Car[] cars;
    private static boolean optionSelected;
    private static int optionCount;
    private static int trafficPhase;
    private static boolean optionEnabled;
    private static boolean flashOn;
    private static int flashTime;
    private static int[] flashShades;
    private static boolean flashStarted;
    private static Enemy[] enemies;
    private static int enemyHead;
    private static int enemyTail;
    private static int grabbedEnemy;
    private static int hitEnemy;
    private static int enemyLimit;
    private static byte[] enemyAnimFrames;
    private static int jumpY;
    private static int playerVelX;
    private static int playerVelY;
    private static int playerAccelX;
    private static int playerAccelY;
    private static int playerX;
    private static int playerY;
    private static int grabX;
    private static int grabY;
    private static boolean facingLeft;
    private static int playerWidth;
    private static int playerHeight;
    private static int activeFlags;
    private static int actionTimer;
    private static int targetSpeed;
    private static int bonusSpeed;
    private static boolean dropFacingLeft;
    private static int dropX;
    private static int dropY;
    private static int dropVelX;
    private static int dropVelY;
    private static int dropAccelX;
    private static int dropAccelY;
    private static int comboTimer2;
    private static int nextBonusAt;
    private static int nextClimbAt;
    private static int nextSpecialAt;
    private static int specialCount;
    private static int boostJumps;
    private static int turnAnchorX;
    private static int platformHead;
    private static int platformTail;
    private static int platformScreenW;
    private static int platformW;
    private static int paddleHalf;
    private static int minPlatformGap;
    private static short[] patternEvents;
    private static short[] patternStarts;
    private static boolean platformsTrimmed;
    private static Platform[] platforms;
    private static int effectCount;
    private static int timeSinceShot;
    private static int hitEffect;
    private static Effect[] effects;
    private static String playerName;
    private static boolean multiplayerMode;
    private static boolean bulletFlag;
    private static int currentPlayer;
    private static int lastPlayer;
    private static String[] playerNames;
    private static boolean hasPendingInput;
    private static int menuDepth;
    private static boolean spriteLooping;
    private static int nextScreen;
    private static int accumulator;
    private static int contentBottom;
    private static boolean hasPendingAction;
    private static int listTopY;
    private static int bonusCounter;
    private static int lastMarkMs;
    private static int bounceHeight;
    private static int bounceVelocity;
    private static int titleStartTicks;
    private static boolean hintsEnabled;
    private static short hintStep;
    private static boolean textVisible;
    private static boolean introFlag;
    private static int pendingTime;
    private static int keyState;
    private static int worldScrollY;
    private static int scoreDisplay;
    private static int backdropScrollY;
    private static boolean gameOverShown;
    private static int menuSlideY;
    private static char[] charBuffer;
    private static boolean charFlag;
    private static boolean bonusFlag;
    private static boolean charLocked;
    private static boolean inputActive;
    private static boolean monsterNear;
    private static boolean ufoNear;
    private static String[] introText = new String[20];
    private static byte[] data = new byte[510];

    static {
        try {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(data);
            resourceAsStream.close();
        } catch (Exception ex) {
        }
    }

    private static void flipPixels(boolean flipX, boolean flipY) {
        int step = 1;
        int rowSkip = 0;
        int dstIndex = 0;
        int srcIndex = 0;
        if (flipX) {
            step = -1;
            dstIndex += srcWidth - 1;
            if (!flipY) {
                rowSkip = srcWidth << 1;
            }
        }
        if (flipY) {
            dstIndex += srcWidth * (srcHeight - 1);
            if (!flipX) {
                rowSkip = -srcWidth << 1;
            }
        }
        for (int row = 0; row < srcHeight; row++) {
            for (int col = 0; col < srcWidth; col++) {
                variantPixels[dstIndex] = rgbBuffer[srcIndex];
                dstIndex += step;
                srcIndex++;
            }
            dstIndex += rowSkip;
        }
    }

    private static void rotatePixels(boolean flipX, boolean flipY) {
        int stride = srcHeight;
        int rowStep = -srcWidth * srcHeight + 1;
        int dstIndex = 0;
        int srcIndex = 0;
        if (flipX && flipY) {
            stride = -srcHeight;
            rowStep = srcHeight * srcWidth - 1;
            dstIndex = srcWidth * srcHeight - 1;
        } else if (flipX) {
            rowStep = -srcHeight * srcWidth - 1;
            dstIndex = srcHeight - 1;
        } else if (flipY) {
            rowStep = srcHeight * srcWidth + 1;
            stride = -srcHeight;
            dstIndex = srcHeight * (srcWidth - 1);
        }
        for (int row = 0; row < srcHeight; row++) {
            for (int col = 0; col < srcWidth; col++) {
                variantPixels[dstIndex] = rgbBuffer[srcIndex];
                dstIndex += stride;
                srcIndex++;
            }
            dstIndex += rowStep;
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
        if (!palettesLoaded) {
            try {
                openDataStream("p", 0);
                int paletteCount;
                palettes = new short[paletteCount = dataStream.readUnsignedByte()][];
                for (int p = 0; p < paletteCount; p++) {
                    int entryCount = dataStream.readUnsignedByte();
                    palettes[p] = new short[entryCount];
                    for (int e = 1; e < entryCount; e++) {
                        palettes[p][e] = dataStream.readShort();
                    }
                }
                palettesLoaded = true;
            } catch (Exception ex) {
            }
        }
        if (images[start] != null) {
            return;
        }
        try {
            openDataStream("g".concat(String.valueOf(spriteId)), 0);
            for (; start < dataShorts[37 + (1 + spriteId)]; start = readFrame(start)) {
                updateLoadingScreen(2, start);
            }
            closeDataStream();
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
            srcWidth = w;
            srcHeight = h;
            variantPixels = rgbBuffer;
            if (mode == 255) {
                hasTransparent = true;
                for (int p = 0; p < w * h; p++) {
                    rgbBuffer[p] = (bufferBytes[(p << 2) + 3] << 24 & 0xff000000) | (bufferBytes[(p << 2) + 2] << 16 & 0xff0000) | (bufferBytes[(p << 2) + 1] << 8 & 0xff00) | (bufferBytes[p << 2] & 0xff);
                }
            } else {
                for (int p = 0; p < w * h; p++) {
                    int index = bufferBytes[p] & 0xff;
                    short entry = palettes[mode][index];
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
                    variantPixels = new int[pixelCount];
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
                        images[frameId + 1] = Image.createRGBImage(variantPixels, w, h, hasTransparent);
                    } else {
                        images[frameId + 1] = Image.createRGBImage(variantPixels, h, w, hasTransparent);
                    }
                    frameTypes[frameId] = op;
                    frameId++;
                    variantPixels = null;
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
        graphics.drawImage(images[findFrame(frame, mode)], dx, dy, 0);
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
        if (!soundInitialized) {
            initSound();
        }
        int level;
        if ((level = percent * 100 >> 6 << 8 >> 8) > 100) {
            level = 100;
        } else if (level < 0) {
            level = 0;
        }
        soundVolume = level;
        for (int i = 0; i < 3; i++) {
            if (soundSlots[i] instanceof Player) {
                try {
                    ((VolumeControl) ((Player) soundSlots[i]).getControl("VolumeControl")).setLevel(soundVolume);
                } catch (Exception ex) {
                }
            }
        }
        if (musicPlayer instanceof Player) {
            try {
                ((VolumeControl) musicPlayer.getControl("VolumeControl")).setLevel(soundVolume);
            } catch (Exception ex2) {
            }
        }
    }

    private static void initSound() {
        soundBankState = new byte[1];
        soundSlots = new Object[3];
        for (int i = 0; i < 1; i++) {
            soundBankState[i] = 0;
        }
        soundInitialized = true;
    }

    private static void loadSounds() {
        short slot;
        short start;
        short count;
        if (!soundInitialized) {
            initSound();
        }
        for (int i = 0; i < 1; i++) {
            if (soundBankState[i] == 1) {
                start = dataShorts[678 + i];
                count = dataShorts[677 + i];
                openDataStream("s", menuPositions[start + 4]);
                System.gc();
                for (int soundId = start; soundId < start + count; soundId++) {
                    updateLoadingScreen(3, soundId);
                    byte type;
                    if ((type = fontWidths[soundId + 4]) != 0) {
                        int len = menuPositions[soundId + 66];
                        slot = dataShorts[soundId + 679];
                        try {
                            byte[] bytes = new byte[len];
                            readFully(0, len, bytes);
                            try {
                                if (type == 0) {
                                    soundSlots[slot] = null;
                                } else if (type != 3) {
                                    soundSlots[slot] = bytes;
                                } else {
                                    soundSlots[slot] = Manager.createPlayer(new ByteArrayInputStream(bytes), getMimeType(type));
                                    ((Player) soundSlots[slot]).prefetch();
                                    try {
                                        ((VolumeControl) ((Player) soundSlots[slot]).getControl("VolumeControl")).setLevel(soundVolume);
                                    } catch (Exception ex) {
                                    }
                                }
                            } catch (Exception ex2) {
                            }
                        } catch (Exception ex3) {
                        }
                    }
                }
                soundBankState[i] = 2;
            }
        }
    }

    private static void playSound(int soundId, int channel, int flags) {
        byte type = fontWidths[soundId + 4];
        if ((dataBytes[0] != 0) && (type != 0)) {
            if ((type != 3) && (128 < soundPriority) && (elapsedTicks < soundBusyUntil)) {
                return;
            }
            if (type != 3) {
                soundBusyUntil = elapsedTicks + menuPositions[soundId + 35];
                soundPriority = 128;
            }
            short slot = dataShorts[soundId + 679];
            if (type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) {
                try {
                    if (soundSlots[slot] instanceof Player) {
                        ((Player) soundSlots[slot]).setMediaTime(0);
                        ((Player) soundSlots[slot]).start();
                        return;
                    }
                    if (musicPlayer != null) {
                        musicPlayer.close();
                    }
                    musicPlayer = Manager.createPlayer(new ByteArrayInputStream((byte[]) soundSlots[slot]), getMimeType(type));
                    musicPlayer.realize();
                    try {
                        ((VolumeControl) musicPlayer.getControl("VolumeControl")).setLevel(soundVolume);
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
        if (soundBankState[index] == 2) {
            short start = dataShorts[678 + index];
            short count = dataShorts[677 + index];
            for (int i = start; i < start + count; i++) {
                short slot = dataShorts[679 + i];
                byte type = fontWidths[4 + i];
                if (soundInitialized && (type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15)) {
                    if (type != 3) {
                        soundBusyUntil = -2147483647;
                    }
                    try {
                        if (soundSlots[slot] instanceof Player) {
                            ((Player) soundSlots[slot]).stop();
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
        if (soundInitialized) {
            for (int i = 0; i < 1; i++) {
                stopSound(i);
            }
        }
    }

    private static final int MAX_SPRITES = 120;
    private static final int MAX_ENEMIES = 30;
    private static final int STEP_DURATION_MS = 34;
    private static final int topBarH = 38;
    private static final int entryDefaultW = 52;
    private static final int entryDefaultH = 29;
    private static final int screenW = 240;
    private static final int screenH = 320;
    private static final int menuId_back = 1004;
    private static final int menuId_nextMultiplayerFresh = 1008;

    private static int alignOffsetX(int anchor, int width) {
        if ((anchor & 1) != 0) {
            return width >> 1;
        }
        if ((anchor & 8) != 0) {
            return width;
        }
        return 0;
    }

    private static int alignOffsetY(int anchor, int height) {
        if ((anchor & 2) != 0) {
            return height >> 1;
        }
        if ((anchor & 32) != 0) {
            return height;
        }
        return 0;
    }

    private static void drawText(int fontType, String text, int x, int y, int anchor) {
        if (text == null) {
            text = "";
        }
        if ((fontType & 127) >= 3) {
            x -= alignOffsetX(anchor, measureText(fontType, text));
            y -= alignOffsetY(anchor, getFontHeight(fontType));
        }
        Graphics g = graphics;
        int font = fontType & 127;
        if (currentGraphics != g || lastFontFrame != frameNumber || lastFontIndex != font) {
            currentGraphics = g;
            lastFontFrame = frameNumber;
            lastFontIndex = font;
            g.setFont(getFont(font));
        }
        if ((fontType & 127) >= 3) {
            // bitmap font: each glyph is drawn as a frame taken from the font tables
            int penX = x;
            int penY = y;
            int fontIndex = fontType & 127;
            int j = 0;
            while (j < text.length()) {
                int glyph = findCharIndex(fontIndex, text.charAt(j));
                byte frame;
                if ((frame = fontWidths[36 + (fontWidths[35 + (fontIndex - 3)] + glyph)]) > 0) {
                    drawFrame(frame - 1, penX + fontWidths[2 + (fontWidths[1 + (fontIndex - 3)] + glyph)], penY + fontWidths[3 + (fontWidths[2 + (fontIndex - 3)] + glyph)], 20, 0);
                }
                penX += fontWidths[1 + (fontWidths[0 + (fontIndex - 3)] + glyph)];
                j++;
            }
            return;
        }
        graphics.drawString(text, x, y, anchor);
    }

    private static int measureText(int fontType, String text) {
        int width;
        if ((fontType & 127) >= 3) {
            int fontIndex = fontType & 127;
            width = 0;
            int i = 0;
            while (i < text.length()) {
                int glyph = findCharIndex(fontIndex, text.charAt(i));
                width += fontWidths[1 + (fontWidths[0 + (fontIndex - 3)] + glyph)];
                i++;
            }
        } else {
            width = getFont(fontType).stringWidth(text);
        }
        return width;
    }

    private static Font getFont(int index) {
        switch (index & 127) {
            case 0:
                return smallFont;
            case 1:
                return fontMedium;
            case 2:
                return fontLarge;
            case 16:
                return systemFont;
            default:
                return null;
        }
    }

    private static int getFontHeight(int index) {
        int font;
        if ((font = index & 127) >= 3) {
            return fontWidths[4 + (font - 3)];
        }
        switch (font) {
            case 0:
                return smallFont.getHeight();
            case 1:
                return fontMedium.getHeight();
            case 2:
                return fontLarge.getHeight();
            case 16:
                return systemFont.getHeight();
            default:
                return -1;
        }
    }

    private static void setClipRect(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        applyClip();
    }

    private static void applyClip() {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void resetFrameTimer() {
        frameNumber = 0;
        frameDeltaMs = 0;
        sceneTimeMs = 0;
        inputActive2 = false;
        elapsedTicks = (int) currentTimeMs() - clockBase;
        for (int i = 0; i < 4; i++) {
            keyBuffer[i] = 0;
        }
        elapsedTicks = accumulatedMs;
        rawDeltaMs = 0;
        avgDelta = 0;
        outlierCount = 0;
        zeroDeltaCount = 0;
        cursorHidden = true;
        cursorBlinkTime = 0;
    }

    private static void updateFrameTimer() {
        frameNumber++;
        prevElapsedTicks = elapsedTicks;
        clockMs = (int) currentTimeMs() - clockBase;
        int n = clockMs - lastClockMs;
        lastClockMs = clockMs;
        if ((rawDeltaMs = n) < 0) {
            rawDeltaMs = 1;
        }
        if (rawDeltaMs > 1000) {
            rawDeltaMs = 1000 + (rawDeltaMs - 1000) * 1000 / rawDeltaMs;
        }
        accumulatedMs += rawDeltaMs;
        if (rawDeltaMs == 0) {
            zeroDeltaCount++;
        } else {
            // smoothed frame delta in 1/16 ms; outliers are ignored unless they persist
            int scaledDelta = (rawDeltaMs << 4) / (zeroDeltaCount + 1);
            zeroDeltaCount = 0;
            if ((scaledDelta << 3) <= avgDelta * 3 || (scaledDelta << 3) >= avgDelta * 12) {
                outlierCount++;
            } else {
                avgDelta += scaledDelta - avgDelta + 8 >> 4;
                outlierCount = 0;
            }
            if (outlierCount > 3) {
                avgDelta = scaledDelta;
            }
        }
        if ((frameDeltaMs = (frameDeltaMs = (avgDelta + 8 >> 4)) + (accumulatedMs - elapsedTicks - frameDeltaMs + 4 >> 3)) < accumulatedMs - elapsedTicks - 60) {
            frameDeltaMs = accumulatedMs - elapsedTicks - 60;
        }
        if (frameDeltaMs > accumulatedMs - elapsedTicks + 60) {
            frameDeltaMs = accumulatedMs - elapsedTicks + 60;
        }
        if (frameDeltaMs < 0) {
            frameDeltaMs = 0;
        }
        elapsedTicks += frameDeltaMs;
        if (inScene) {
            sceneTimeMs += frameDeltaMs;
        }
        if (elapsedTicks - cursorBlinkTime > 300) {
            cursorHidden = !cursorHidden;
            cursorBlinkTime = elapsedTicks;
        }
    }

    private static void saveRopt() {
        putCachedBytes("ropt", dataBytes);
    }

    private static void updateLoadingScreen(int stage, int item) {
        long currentTime;
        if ((currentTime = currentTimeMs() - lastTick) >= 0L && currentTime < 50L) {
            return;
        }
        if (!gameRunning) {
            return;
        }
        updateFrameTimer();
        inputActive = true;
        int stepTime = (frameDeltaMs << 11) / 1000;
        if ((bounceVelocity += mulFixed(-gravityAccel, stepTime)) < cdFloor) {
            bounceVelocity = cdFloor;
        }
        if ((bounceHeight += mulFixed(bounceVelocity, stepTime)) < 0) {
            bounceVelocity = boardWidth;
            bounceHeight = 0;
        }
        if (lastMarkMs > elapsedTicks) {
            lastMarkMs = elapsedTicks - 1000;
        }
        if (elapsedTicks - lastMarkMs > 100) {
            waitForRepaint();
            lastMarkMs = elapsedTicks;
            bonusCounter += 100;
        }
        lastTick = currentTimeMs();
    }

    public final void hideNotify() {
        if (enabledLevel == 1) {
            enabledLevel++;
            return;
        }
        gameOver = true;
        debugMode = true;
    }

    public final void showNotify() {
        keyFlag = true;
        debugMode = false;
    }

    private static Hashtable readIndex(RecordStore store) {
        Hashtable hashtable = new Hashtable();
        try {
            byte[] record = store.getRecord(1);
            if (record != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
                int id;
                while ((id = dis.readInt()) != Integer.MAX_VALUE) {
                    String name = dis.readUTF();
                    hashtable.put(name, new Integer(id));
                }
            }
        } catch (InvalidRecordIDException ex) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(Integer.MAX_VALUE);
                dos.writeUTF("foo");
                byte[] data = baos.toByteArray();
                store.addRecord(data, 0, data.length);
            } catch (Exception ex2) {
            }
        } catch (Exception ex) {
        }
        return hashtable;
    }

    private static void writeIndex(RecordStore store, Hashtable hashtable) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            Enumeration keys = hashtable.keys();
            while (keys.hasMoreElements()) {
                String name = (String) keys.nextElement();
                Integer id = (Integer) hashtable.get(name);
                dos.writeInt(id.intValue());
                dos.writeUTF(name);
            }

            byte[] data = baos.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
        }
    }

    private static byte[] loadRecord(String name) {
        byte[] result = null;
        try {
            RecordStore store = RecordStore.openRecordStore("mrg_rms", true);
            Hashtable hashtable = readIndex(store);
            Integer id = (Integer) hashtable.get(name);
            if (id != null) {
                result = store.getRecord(id.intValue());
            }
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return result;
    }

    private static boolean saveRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("mrg_rms", true);
            Hashtable hashtable = readIndex(store);
            Integer id = (Integer) hashtable.get(name);
            if (id == null) {
                id = new Integer(store.addRecord(data, 0, data.length));
                hashtable.put(name, id);
            } else {
                store.setRecord(id.intValue(), data, 0, data.length);
            }

            writeIndex(store, hashtable);
            if (store != null) {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception ex) {
            ex.getMessage();
            return false;
        }
    }

    private static void deleteAllRecords() {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; i < stores.length; i++) {
            try {
                RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception ex) {
            }
        }
        exitApp();
    }

    private static byte[] getCachedBytes(String name) {
        if (cacheTable == null) {
            try {
                byte[] index = loadRecord("mrg_rms");
                cacheTable = new Hashtable();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(index));
                int size;
                while ((size = dis.readInt()) != Integer.MAX_VALUE) {
                    byte[] data = new byte[size];
                    dis.read(data, 0, data.length);
                    String key = dis.readUTF();
                    cacheTable.put(key, data);
                }
            } catch (Exception ex) {
            }
        }
        return (byte[]) cacheTable.get(name);
    }

    private static boolean putCachedBytes(String name, byte[] data) {
        cacheTable.put(name, data);
        return true;
    }

    private static void closeDataStream() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (Exception ex) {
            }
            dataStream = null;
        }
    }

    private static void openDataStream(String name, long offset) {
        try {
            updateLoadingScreen(4, (int) offset);
            closeDataStream();
            Class cls = instance.getClass();
            DataInputStream dis = new DataInputStream(openResource(cls, new StringBuffer("/").append(name).toString()));
            while (offset > 0L) {
                offset -= dis.skip(offset);
            }

            dataStream = dis;
        } catch (Exception ex) {
        }
    }

    private static void readFully(int offset, int length, byte[] buffer) throws IOException {
        while (length > 0) {
            int bytesRead = dataStream.read(buffer, offset, length);
            offset += bytesRead;
            length -= bytesRead;
        }
    }

    private static byte[] readByteBlock(int id, int offset, int length, byte[] fallback) {
        byte[] buffer = new byte[length];
        try {
            openDataStream(new StringBuffer("b").append(id).toString(), offset);
            readFully(0, length, buffer);
            closeDataStream();
        } catch (Exception ex) {
        }
        return buffer;
    }

    private static int[] readIntArray(int id, int offset, int length, int[] fallback) {
        int[] result = new int[length >> 2];
        byte[] buffer = readByteBlock(id, offset, length, null);
        for (int i = 0; i < length; i += 4) {
            result[i >> 2] = ((buffer[i] & 255) << 24) + ((buffer[i + 1] & 255) << 16) + ((buffer[i + 2] & 255) << 8) + (buffer[i + 3] & 255);
        }
        return result;
    }

    private static short[] readShortArray(int id, int offset, int length, short[] fallback) {
        short[] result = new short[length >> 1];
        byte[] buffer = readByteBlock(id, offset, length, null);
        for (int i = 0; i < length; i += 2) {
            result[i >> 1] = (short) (((buffer[i] & 255) << 8) + (buffer[i + 1] & 255));
        }
        return result;
    }

    private static void clearStringRange(int id) {
        for (int i = dataShorts[id + 32]; i < dataShorts[(id + 1) + 32]; i++) {
            stringTable[i] = null;
        }
    }

    private static void loadStringRange(int id) {
        if (stringTable[dataShorts[id + 32]] != null) {
            return;
        }
        try {
            openDataStream("l", menuPositions[id + 0]);
            for (int i = dataShorts[id + 32]; i < dataShorts[(id + 1) + 32]; i++) {
                stringTable[i] = dataStream.readUTF();
            }
            closeDataStream();
        } catch (Exception ex) {
        }
    }

    private static String replacePlaceholder(String text, String value, int idx) {
        String key = new StringBuffer("%").append(idx).toString();
        int index = text.indexOf(key);
        if (index == -1) {
            return text;
        }
        return new StringBuffer().append(text.substring(0, index)).append(value).append(text.substring(index + key.length(), text.length())).toString();
    }

    private static void resetKeys() {
        keyQueueLen = 0;
        for (int i = 0; i < 110; i++) {
            keysDown[i] = false;
        }
    }

    public final void keyPressed(int code) {
        if (code + 50 >= 110 | code < -50) {
            return;
        }
        hasKeyInput = true;
        if (keyQueueLen >= 19) {
            resetKeys();
        }
        // key codes are shifted by 50 so negative codes fit the tables
        keyQueueCodes[keyQueueLen] = code + 50;
        keyQueuePressed[keyQueueLen] = true;
        keyQueueLen++;
    }

    public final void keyReleased(int code) {
        if (code + 50 >= 110 | code < -50) {
            return;
        }
        hasKeyInput = true;
        if (keyQueueLen >= 19) {
            resetKeys();
        }
        keyQueueCodes[keyQueueLen] = code + 50;
        keyQueuePressed[keyQueueLen] = false;
        keyQueueLen++;
    }

    private static void processKeys() {
        for (int i = 0; i < keyQueueLen; i++) {
            int key = keyQueueCodes[i];
            if (keyQueuePressed[i]) {
                keysDown[key] = true;
                if (hudFlag) {
                    if (containsInTable(key, 46)) {
                        lastTextKey = -1;
                    } else {
                        // digit keys 0-9 are stored as 98..107
                        int offset = key - 98;
                        int digit = offset >= 0 && offset <= 9 ? offset : -1;
                        if (digit != -1) {
                            if (textInputMode == 1) {
                                if (typedText.length() == maxTextLen) {
                                    typedText = typedText.substring(0, typedText.length() - 1);
                                }
                                typedText = new StringBuffer().append(typedText).append(digit).toString();
                            } else if (lastTextKey == digit && elapsedTicks - lastTextTime < 1000) {
                                // same key pressed again quickly: cycle through its letters
                                if (++charCycleIndex == keyCharOffsets[digit + 1] - keyCharOffsets[digit]) {
                                    charCycleIndex = 0;
                                }
                                if (typedText.length() > 0) {
                                    typedText = typedText.substring(0, typedText.length() - 1);
                                }
                                typedText = new StringBuffer().append(typedText).append((char) keyCharTable[keyCharOffsets[digit] + charCycleIndex]).toString();
                            } else if (lastTextKey != digit || elapsedTicks - lastTextTime >= 1000) {
                                charCycleIndex = 0;
                                if (typedText.length() == maxTextLen) {
                                    typedText = typedText.substring(0, typedText.length() - 1);
                                }
                                typedText = new StringBuffer().append(typedText).append((char) keyCharTable[keyCharOffsets[digit] + charCycleIndex]).toString();
                            }
                            lastTextTime = elapsedTicks;
                            lastTextKey = digit;
                        } else if (containsInTable(key, 196625)) {
                            confirmTyped = true;
                        } else if (containsInTable(key, 131102)) {
                            if (typedText.length() > 0) {
                                typedText = typedText.substring(0, typedText.length() - 1);
                                charCycleIndex = 0;
                                cursorHidden = true;
                            }
                            lastTextTime = elapsedTicks;
                            lastTextKey = -1;
                        }
                    }
                    if (textInputMode == 3 && typedText.length() == 1) {
                        typedText = typedText.toUpperCase();
                    }
                } else {
                    if (baseline != 0) {
                        if (baseline == 0) {
                            continue;
                        }
                        boolean handled;
                        if ((baseline & 1) == 1) {
                            if (containsInTable(key, 131085)) {
                                handleMenuScroll(4);
                                handled = true;
                            } else if (containsInTable(key, 131087)) {
                                handleMenuScroll(2);
                                handled = true;
                            } else {
                                handled = false;
                            }
                        } else {
                            handled = false;
                        }
                        if (handled) {
                            continue;
                        }
                    }
                    keyConsumed = false;
                    itemKeyHandled = false;
                    if (!inputLocked) {
                        heldKey = key;
                        repeatCount = 0;
                        repeatTime = elapsedTicks;
                        handleKey(key);
                    }
                    if (!keyConsumed || selectedSprite == -1 && !itemKeyHandled) {
                        if (!inScene) {
                            if (!dialogFlag) {
                                int itemType = hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0;
                                if (itemType == 14) {
                                    if (containsInTable(key, 196616)) {
                                        handleCommand(menuId_back);
                                    } else if (containsInTable(key, 43)) {
                                        handleCommand(menuId_nextMultiplayerFresh);
                                    }
                                }
                                if (containsInTable(key, 43) && !onTitleScreen) {
                                    if (itemType != 2 && itemType != 14) {
                                        goBack();
                                    } else if (!inScene && allowAction) {
                                        dialogFlag = true;
                                    }
                                }
                                if (itemType == 0 && containsInTable(key, 131076)) {
                                    scrollPrev(15);
                                }
                                if (itemType == 0 && containsInTable(key, 131078)) {
                                    scrollNext(15);
                                }
                                if (!fireHeld && onTitleScreen && titleStarted && containsInTable(key, 262166)) {
                                    onTitleScreen = false;
                                    unloadSprite(1);
                                    clearStringRange(1);
                                    initGame();
                                    resetKeys();
                                }
                            }
                        } else {
                            if (!bonusFlag && !bulletFlag && !actionFlag) {
                                if (containsInTable(key, 43) && !bonusFlag) {
                                    returnToMenu();
                                }
                                if (containsInTable(key, 131083) && !bonusFlag) {
                                    launchProjectile();
                                }
                            }
                        }
                    }
                }
            } else if (keysDown[key]) {
                keysDown[key] = false;
                if (!hudFlag) {
                    keyConsumed = false;
                    if (!inputLocked && (!menuOpen && spriteCount > 0)) {
                        if (consumeKeyRelease(key)) {
                            keyConsumed = true;
                        } else if (bossFlag && selectedSprite != -1) {
                            if (containsInTable(key, 196616)) {
                                performAction(selectedSprite, 0, 1);
                            } else if (selectedSprite != -1 && items[selectedSprite].type == 1) {
                                if (containsInTable(key, 131076)) {
                                    performAction(selectedSprite, 1, 1);
                                } else if (containsInTable(key, 131078)) {
                                    performAction(selectedSprite, 2, 1);
                                }
                            }
                        }
                    }
                    if (!keyConsumed || selectedSprite == -1) {
                        if (!inScene) {
                            int itemType = hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0;
                            if (containsInTable(key, 196616)) {
                                if (itemType == 10) {
                                    openOnlineScores();
                                }
                                if (itemType == 11) {
                                    openHomeLink();
                                }
                            }
                        } else if (!bonusFlag && !bulletFlag) {
                            if (actionFlag) {
                                switch (actionType) {
                                    case 1:
                                        if (containsInTable(key, 196616)) {
                                            advanceMessage();
                                        }
                                        break;
                                    case 2:
                                        if (!containsInTable(key, 196616) && !containsInTable(key, 131083)) {
                                            break;
                                        }
                                        hideActionBanner();
                                        resetFrameTimer();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (containsInTable(key, 196616)) {
                            if (currentPlayer == lastPlayer) {
                                handleCommand(28);
                            } else {
                                handleCommand(1006);
                            }
                        } else if (containsInTable(key, 43)) {
                            handleCommand(menuId_back);
                        }
                    }
                }
            }
        }
        keyQueueLen = 0;
    }


    // Values from 65536 up hold a count in the high 16 bits and an offset into dataShorts in the low 16 bits.
    private static boolean isKeyDown(int keySpec) {
        if (keySpec < 65536) {
            if (keySpec < 110) {
                return keysDown[keySpec];
            }
        } else {
            for (int i = 0; i < (keySpec >> 16); i++) {
                short key = dataShorts[(keySpec & 65535) + i];
                if (key < 110) {
                    if (keysDown[key]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean containsInTable(int key, int keySpec) {
        if (keySpec < 65536) {
            if (key == keySpec) {
                return true;
            }
        } else {
            for (int i = 0; i < (keySpec >> 16); i++) {
                if (dataShorts[(keySpec & 65535) + i] == key) {
                    return true;
                }
            }
        }
        return false;
    }

    private void requestRepaint() {
        paintDone = false;
        repaintPending = true;
        repaint();
        serviceRepaints();
    }

    public final void paint(final Graphics g) {
        if (enabledLevel < 1) {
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
        lastFontIndex = -1;
        if (!repaintPending) {
            return;
        }
        repaintPending = false;
        graphics = g;
        widgetsDrawn = false;
        if (loadingRepaint) {
            if (busyFlag) {
                String str = stringTable[18];
                for (int i = 0; i < 1 + (dotPhase % 3); i++) {
                    str = new StringBuffer().append(str).append(".").toString();
                }
                dotPhase++;
                int textWidth = measureText(0, new StringBuffer().append(stringTable[18]).append("...").toString());
                int boxWidth = (textWidth >> 2) + textWidth;
                int fontHeight = smallFont.getHeight();
			    int boxY = 160 - (fontHeight >> 1) - fontHeight;
                graphics.setColor(0);
				graphics.fillRect(120 - (boxWidth >> 1) - 1, boxY + 2, boxWidth, fontHeight << 1);
				graphics.setColor(0x777777);
				graphics.fillRect(120 - (boxWidth >> 1), boxY, boxWidth, fontHeight << 1);
				graphics.setColor(0xFFFFFF);
				graphics.drawRect(120 - (boxWidth >> 1), boxY, boxWidth, fontHeight << 1);
                drawText(0, str, 120 - (measureText(0, new StringBuffer().append(stringTable[18]).append("...").toString()) >> 1), 160, 20 | 16);
                busyFlag = false;
            } else {
                widgetsDrawn = true;
                if (!dataReady) {
                    graphics.setColor(0xF4EFEA);
                    graphics.fillRect(0, 0, screenW, screenH);
                    int squareY = toScreenY(bounceHeight) - 160;
                    graphics.setColor(0);
                    graphics.fillRect(109, squareY - 1, 22, 22);
					graphics.setColor(0xCAC815);
					graphics.fillRect(110, squareY, 20, 20);
                } else {
                    drawBackdrop();
                    graphics.setColor(0);
                    drawText(0, stringTable[27].toLowerCase(), 120, 240, 0x11);
                    if (bonusCounter > 2000) {
                        drawFrame(41, 0x71, toScreenY(bounceHeight) - 160, 33, 0);
                    }
                    drawFrame(36, 100, 160, 20, 0);
                    drawFrame(38, 0x78, 160, 20, 0);
                }
            }
        } else if (hudFlag) {
            graphics.setColor(0xF4EFEA);
            graphics.fillRect(0, 0, screenW, screenH);
            switch (menuDepth) {
                case 1:
                    if (bonusFlag) {
                        drawBackdrop();
                        drawOverlays();
                        drawHud();
                        int halfLine = getFontHeight(0) >> 1;
                        int boxHeight = 26 + (8 * halfLine);
                        int boxTop = 160 - (boxHeight >> 1);
                        int rowGap = (boxHeight - 26) / 3;
                        drawPanel(20, boxTop, 0xC8, boxHeight, 59, 67);
                        int promptY = boxTop + 13 + rowGap;
                        int savedClipX = clipX;
                        int savedClipY = clipY;
                        int savedClipWidth = clipWidth;
                        int savedClipHeight = clipHeight;
                        setClipRect(33, promptY, 174, boxHeight - 26);
                        graphics.setColor(0);
                        drawText(0, promptText, 0x78, promptY, 0x11);
                        int inputY = promptY + rowGap;
                        int inputX = (screenW - measureText(0, typedText)) >> 1;
                        if (cursorHidden) {
                            graphics.setColor(0);
                            drawText(0, typedText, inputX, inputY, 20);
                        } else {
                            graphics.setColor(0);
                            drawText(0, new StringBuffer().append(typedText).append("_").toString(), inputX, inputY, 20);
                        }
                        setClipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                        break;
                    }
                    break;
                case 2:
                    if (multiplayerMode) {
                        drawScreen(13);
                        widgetsDrawn = true;
                        drawBackdrop(20, 160, 0xC8, getFontHeight(0) << 2);
                        graphics.setColor(0);
                        drawText(0, promptText, 0x21, 173, 20);
                        int inputY = 173 + getFontHeight(0);
                        if (cursorHidden) {
                            graphics.setColor(0);
                            drawText(0, typedText, 0x21, inputY, 20);
                            break;
                        } else {
                            graphics.setColor(0);
                            drawText(0, new StringBuffer().append(typedText).append("_").toString(), 0x21, inputY, 20);
                            break;
                        }
                    }
                    break;
            }
            drawSoftKeys(menuTopY, 0x5F);
        } else if (!inScene) {
            setClipRect(0, 0, screenW, screenH);
            if (fireHeld) {
                drawScreen((hasCursorMap && cursorIndex >= 0) ? buttonX[cursorIndex] : 0);
            } else if (onTitleScreen) {
                int elapsedTime = elapsedTicks - titleStartTicks;
                drawBackdrop();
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
                drawScreen((hasCursorMap && cursorIndex >= 0) ? buttonX[cursorIndex] : 0);
            }
        } else {
            if (inputActive) {
                inputActive = false;
            }
            if (!dataReady) {
                g.setColor(0);
                g.fillRect(0, 0, screenW, screenH);
            } else {
                drawBackdrop();
                if (!bonusFlag) {
                    drawHighScores(multiplayerMode ? 1 : 0, themedFrame(0xB1));
                    drawEnemies();
                    if (optionSelected) {
                        switch (gameMode) {
                            case 4:
                                if (cars[0].length == -1) {
                                    int frameId = 0;
                                    if ((optionCount >> 8) % 3 == 1) {
                                        frameId = 1;
                                    } else if ((optionCount >> 8) % 3 == 2) {
                                        frameId = 2;
                                    }
                                    if (cars[0].kind == 5) {
                                        frameId += 623;
                                    } else {
                                        frameId += 626;
                                    }
                                    drawFrame(frameId, toScreenX(cars[0].x), toScreenY(cars[0].y - worldScrollY), 17, 0);
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    drawPlatforms();
                    drawObjects();
                    boolean showOverlays = true;
                    if ((activeFlags & 33280) == 0) {
                        if (!gameOverShown) {
                            drawPlayer();
                        } else {
                            showOverlays = false;
                        }
                    }
                    drawEffects();
                    if (optionSelected) {
                        switch (gameMode) {
                            case 1:
                                drawCars();
                                break;
                            case 3:
                                drawRoadCars();
                                break;
                        }
                    }
                    if (showOverlays) {
                        drawOverlays();
                    }
                    if (gameOverShown && !hudFlag) {
                        renderSprites();
                        drawScoreList();
                    }
                    drawHud();
                    if (actionFlag) {
                        drawPanel(frameX, frameY, frameWidth + (6 - ((frameWidth - 32) % 6)), frameHeight + (6 - ((frameHeight - 30) % 6)), 59, 67);
                        paintText(textFont, anchorX, anchorY, scrollPos >> 10);
                        drawTextScrollArrows();
                        drawButton(stringTable[bannerButtonTextId], 3, 0x121, measureText(0, new StringBuffer().append(stringTable[bannerButtonTextId]).append("(P)").toString()) + 26, getFontHeight(0) + 5, false);
                    }
                } else if (multiplayerMode) {
                    drawOverlays();
                    drawHud();
                    int buttonHeight = panelHeight(menuId_back);
                    int itemIndex = indexOfId(menuId_back);
                    int valueY = buttonHeight + (itemIndex != -1 ? screenY(itemIndex) : -1) + 6;
                    if (scoreDisplay >= 0) {
                        drawLine(stringTable[97], scoreDisplay, valueY);
                    }
                    paintText(textFont, anchorX, anchorY, scrollPos >> 10);
                    drawTextScrollArrows();
                } else if (((hasCursorMap && cursorIndex >= 0) ? buttonX[cursorIndex] : 0) != 10 && ((hasCursorMap && cursorIndex >= 0) ? buttonX[cursorIndex] : 0) != 11) {
                    drawOverlays();
                    drawScoreList();
                    renderSprites();
                    drawHud();
                }
            }
        }
        if (!widgetsDrawn) {
            renderSprites();
        }
        paintDone = true;
    }

    private static void waitForRepaint() {
        if (!paintDone) {
            return;
        }
        fastMode = false;
        loadingRepaint = true;
        instance.requestRepaint();
        do {
            try {
                Thread.yield();
            } catch (Exception ex) {
            }
        } while (!paintDone);
        loadingRepaint = false;
    }

    public GameView(MainMidlet midlet) {
        super(false);
        mainMidlet = midlet;
        instance = this;
        setFullScreenMode(true);
        gameThread = new Thread(this);
    }

    public GameView() {
        super(false);
    }

    private static boolean openUrl(String str) {
        try {
            if (mainMidlet.platformRequest(str)) {
                exitApp();
            }
            return true;
        } catch (Exception th) {
            return false;
        }
    }


    @Override
    public final void run() {
        if (enabledLevel < 1) {
            // Fixed-rate frame loop: each frame waits out the rest of its time slice.
            while (counterC < counterB) {
                if (isShown()) {
                    long startMs = System.currentTimeMillis();
                    doNothing();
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
            bumpEnabledLevel();
            try {
                launchGame();
            } catch (Exception e) {
            }
            return;
        }
        gameOver = false;
        keyFlag = false;
        gameRunning = false;
        loadedScoreTable = -1;
        paintDone = true;
        baseline = 0;
        startScroll(0, 0);
        scrollPos = 0;
        scrollTimeAccum = 0;
        scrollStartTime = 0;
        currentText = null;
        try {
            openDataStream("i", 0L);
            fontWidths = new byte[36];
            readFully(0, 36, fontWidths);
            dataShorts = new short[928];
            for (int i = 0; i < 928; i++) {
                dataShorts[i] = dataStream.readShort();
            }
            menuPositions = new int[397];
            for (int i = 0; i < 397; i++) {
                menuPositions[i] = dataStream.readInt();
            }
            closeDataStream();
        } catch (Exception e) {
        }
        allowAction = false;
        inScene = false;
        loadingRepaint = false;
        fastMode = false;
        if (!gameRunning) {
            clockBase = (int) System.currentTimeMillis();
            elapsedTicks = 0;
            clockMs = 0;
            prevElapsedTicks = 0;
            accumulatedMs = 0;
            resetFrameTimer();
            if ((dataBytes = getCachedBytes("ropt")) == null || dataBytes.length != 7) {
                if (dataBytes != null) {
                    dataBytes = null;
                }
                dataBytes = new byte[7];
                for (int i = 0; i < 7; i++) {
                    dataBytes[i] = 0;
                }
                dataBytes[0] = 1;
                dataBytes[1] = 0;
            }
            dataBytes[0] = 0;
            savedVolume = dataBytes[1];
            dataBytes[1] = 0;
            items = new Widget[10];
            drawOrder = new int[10];
            spriteCount = 0;
            selectedSprite = -1;
            pendingWidget = -1;
            horizontalNavigation = false;
            menuOpen = false;
            bossFlag = false;
            bindings = new Binding[10];
            bindingCount = 0;
            releaseInput(true);
            resetSprites();
            onTitleScreen = true;
            menuMode = -1;
            titleStarted = false;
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
            platformW = 116736;
            paddleHalf = 30720;
            minPlatformGap = 30720 + (paddleHalf >> 1) >> 11;
            steerAccel = 1331200;
            brakeAccel = 2048000;
            gravityAccel = 1769472;
            maxSpeedX = 884736;
            cdFloor = -1105920;
            boardWidth = 1146880;
            brickWidth = 983040;
            scrollLineY = 471040;
            cameraDelay = 532480;
            bottomEdge = 1843200;
            bounceTimer = 2730;
            blendMode = 3072;
            layerCount = 1024;
            wrapSize = 655360;
            worldViewHeight = 983040;
            readHintsEnabled();
            bonusCounter = 0;
            lastMarkMs = 0;
            bounceHeight = 0;
            bounceVelocity = boardWidth;
            minX = 491520;
            minY = 655360;
            keyState = 0;
            screenScaleX = divFixed(minX, wrapSize);
            screenScaleY = divFixed(minY, worldViewHeight);
            platformScreenW = mulFixed(screenScaleX, platformW);
            playerWidth = divFixed(40960, screenScaleX);
            playerHeight = divFixed(67584, screenScaleY);
            if (allowAction && (inScene || !allowAction || bonusFlag)) {
                if (!bonusFlag && !actionFlag) {
                    returnToMenu();
                }
                if (bonusFlag) {
                    resetSprites();
                    if (!hudFlag) {
                        resumeSession();
                    }
                }
            } else if (dataReady && !fireHeld) {
                int selected = hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0;
                saveSelection(selectedId());
                resetSprites();
                showScreen(selected);
            }
            if (actionFlag) {
                switch (actionType) {
                    case 1:
                        if (hintStep < 4 && hintsEnabled) {
                            hintStep--;
                            advanceMessage();
                        }
                        break;
                    case 2:
                        hideActionBanner();
                        showActionBanner(stringTable[110], 111, (short) 2);
                        break;
                    default:
                        break;
                }
            }
            multiplayerMode = false;
            bulletFlag = false;
            lastPlayer = 1;
            currentPlayer = -1;
            playerNames = new String[8];
            for (int i = 0; i < 8; i++) {
                playerNames[i] = "";
            }
            nextScreen = 0;
            actionFlag = false;
            actionType = 0;
            bannerButtonTextId = -1;
            statCounters = null;
            gameMode = 1;
            entryPool = null;
            entryRangeStart = null;
            entryUsed = null;
            initSound();
            leftAllowed = true;
            rightAllowed = true;
            themeFrameMap = null;
            mapCells = null;
            mapLength = 0;
            flashShades = null;
            platforms = new Platform[MAX_SPRITES];
            for (int i = 0; i < MAX_SPRITES; i++) {
                platforms[i] = new Platform();
            }
            resetPlatforms();
            patternEvents = null;
            enemies = new Enemy[MAX_ENEMIES];
            for (int i = 0; i < MAX_ENEMIES; i++) {
                enemies[i] = new Enemy();
            }
            resetEnemies();
            enemyLimit = 67;
            enemyAnimFrames = null;
            cars = new Car[60];
            for (int i = 0; i < 60; i++) {
                cars[i] = new Car();
            }
            optionSelected = false;
            optionEnabled = false;
            flashOn = false;
            flashTime = 0;
            flashStarted = false;
            if (sinTable == null) {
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
                sinTable = new short[360];
                for (int i = 0; i < 360; i++) {
                    sinTable[i] = (short) (table[(i + 270) % 360] >> 2);
                }
            }
            initLevel();
            keyCharTable = readByteBlock(0, 0, 51, (byte[]) null);
            keyCharOffsets = readByteBlock(0, 51, 11, (byte[]) null);
            loadStringRange(0);
            gameRunning = true;
            loadSprite(0);
            dataReady = true;
        }
        allowAction = false;
        inScene = false;
        loadingRepaint = false;
        fastMode = false;
        hudFlag = false;
        busyFlag = false;
        debugMode = false;
        initGame();
        resetKeys();
        while (gameThread != null) {
            if (gameOver) {
                gameOver = false;
                if (onTitleScreen && !fireHeld && !effectsOn) {
                    instance.keyPressed(dataShorts[17] - 50);
                }
                stopAllSounds();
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
                    resetKeys();
                    fastMode = true;
                    stopAllSounds();
                    returnToMenu();
                }
                resetKeys();
                fastMode = true;
                if (onTitleScreen && !fireHeld && !effectsOn) {
                    instance.keyPressed(dataShorts[17] - 50);
                }
            }
            processKeys();
            updateFrameTimer();
            if (gameThread == null) {
                return;
            }
            if (baseline != 0 && (baseline & 1) != 0) {
                if (isKeyDown(131085) && !isScrollAnimating() && scrollPos > 0) {
                    addScroll(-frameDeltaMs * 48);
                }
                if (isKeyDown(131087) && !isScrollAnimating() && scrollLineCount > 0 && scrollPos < lineOffsets[scrollLineCount - 1] << 10) {
                    addScroll(frameDeltaMs * 48);
                }
            }
            if (hudFlag) {
                fastMode = true;
            } else {
                if (autoScroll) {
                    selectById(-1);
                }
                if (inverted && selectedSprite != -1 && !items[selectedSprite].fixed) {
                    scrollToItem(selectedSprite);
                }
                for (int i = 0; i < spriteCount; i++) {
                    switch (items[i].type) {
                        case 1:
                            updateListIndex(i);
                            break;
                        default:
                            break;
                    }
                }
                updateKeyRepeat();
            }
            if (inScene) {
                if (!updateFrame()) {
                    effectsOn = true;
                    if (gameThread == null) {
                        return;
                    }
                    unloadLevel();
                    resetFrameTimer();
                    allowAction = false;
                    inScene = false;
                    fastMode = false;
                    initGame();
                    resetKeys();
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
                    unloadSprite(2);
                    clearStringRange(2);
                    dialogText = null;
                    resetFrameTimer();
                    allowAction = true;
                    loadLevel();
                } else if (savedLayoutText != null) {
                    layoutText(savedLayoutStyle, savedLayoutFont, savedLayoutText, savedLayoutWidth, savedLayoutHeight, false, savedLayoutCentered);
                    frameX = savedFrameX;
                    frameY = savedFrameY;
                    frameWidth = savedFrameWidth;
                    frameHeight = savedFrameHeight;
                    anchorX = savedAnchorX;
                    anchorY = savedAnchorY;
                    baseline = savedBaseline;
                }
                resetKeys();
                effectsOn = false;
            }
            if (gameThread == null) {
                return;
            }
            updateScroll();
            if (fastMode) {
                instance.requestRepaint();
                // Wait until the frame has been drawn and no new key input arrived.
                do {
                    hasKeyInput = false;
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }
                } while (!paintDone || hasKeyInput);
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
        stopAllSounds();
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
        mainMidlet.destroyApp(false);
    }

    private static void returnToMenu() {
        stopAllSounds();
        inScene = false;
        initGame();
    }

    private static void initGame() {
        if (onTitleScreen) {
            loadSprite(1);
            loadStringRange(1);
            dataBytes[0] = 0;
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
            stopAllSounds();
            return;
        }
        loadSprite(2);
        loadStringRange(2);
        if (!hasCursorMap && !hasCursorMap) {
            spriteLooping = false;
            hasPendingInput = true;
            loadMultiplayerState();
            loadStats();
            if (statCounters == null) {
                int[] table = statCounters = new int[20];
                for (int i = 0; i < table.length; i++) {
                    table[i] = 0;
                }
            }
            loadPlayerName();
            effects = new Effect[10];
            for (int i = 0; i < 10; i++) {
                effects[i] = new Effect();
            }
            clearEffects();
            readHintsEnabled();
            hintStep = 0;
            if (getCachedBytes("player") == null) {
                resetGame();
                savePlayerName();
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
        if (onTitleScreen) {
            if (!titleStarted && !fireHeld) {
                titleStartTicks = elapsedTicks;
                titleStarted = true;
            }
            fastMode = true;
            return true;
        }
        if (dialogFlag) {
            handleCommand((!hasCursorMap || cursorIndex < 0) ? 0 : buttonX[cursorIndex], 1, 1);
            return false;
        }
        int menuId = (!hasCursorMap || cursorIndex < 0) ? 0 : buttonX[cursorIndex];
        if (!inScene && allowAction) {
            introFlag = true;
        }
        if (playerX == platforms[platformHead].x && menuId == 0 && !fireHeld && !allowAction) {
            int dt = (frameDeltaMs << 11) / 1000;
            if (dt > 204) {
                dt = 204;
            }
            accumulator += dt;
            if (accumulator >= 34) {
                boolean collided = false;
                updateEnemies(accumulator);
                // Simulate in steps of 11/2048 s until the bounce lands on the paddle.
                while (accumulator > 11 && !collided) {
                    playerVelY += mulFixed(playerAccelY, 11);
                    if (playerVelY < cdFloor) {
                        playerVelY = cdFloor;
                    }
                    playerY += mulFixed(playerVelY, 11);
                    if (activeFlags == 0 || (activeFlags & 12424) != 0) {
                        int cx = platforms[platformHead].x;
                        int paddleY = platforms[platformHead].y - worldScrollY;
                        int paddleTop = paddleY - paddleHalf;
                        int paddleLeft = cx - (platformW >> 1) - (playerWidth >> 1);
                        int paddleRight = cx + (platformW >> 1) + (playerWidth >> 1);
                        boolean hit;
                        if (playerVelY < 0 && playerX >= paddleLeft && playerX <= paddleRight && playerY >= paddleTop && playerY <= paddleY) {
                            playerY = paddleY;
                            playerVelY = 3 * boardWidth >> 2;
                            playerAccelY = -gravityAccel;
                            hit = true;
                        } else {
                            if (playerVelY > 0 && playerY >= paddleTop && playerY <= paddleY) {
                                playerAccelY = -gravityAccel;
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
                resetKeys();
                resetSprites();
                showScreen(screen);
                if (screen == 0 && nextScreen != 0) {
                    pushMenu(nextScreen);
                    nextScreen = 0;
                    return;
                }
                break;
            case 1:
                resetKeys();
                saveSelection(selectedId());
                resetSprites();
                if (screen == 14) {
                    clearMultiplayerState(true);
                }
                return;
            case 2:
                saveSelection(selectedId());
                resetSprites();
                int fontHeight = getFontHeight(0);
                int pad = fontHeight + 4;
                int h = pad > entryDefaultH ? pad : entryDefaultH;
                int dc = 42;
                int y0 = dc + (fontHeight << 1) + 6;
                int y1 = y0 + (h + 6);
                addTextSprite(1000, stringTable[1], 17, 17, 0, y0, 120, h);
                addTextSprite(1001, stringTable[2], 17, 17, 0, y1, 120, h);
                addBinding(1001, dc + 1, 0);
                inverted = true;
                bossFlag = true;
                wrapAround = true;
                selectById(1001);
                return;
            case 3:
                resetSprites();
                if (!spriteLooping) {
                    showScreen(screen);
                }
                break;
            default:
                break;
        }
    }

    private static boolean startDialog(int item) {
        short kind = dataShorts[812 + ((item << 2) + 1)];
        if (!fireHeld && kind == 1) {
            fireHeld = true;
            pendingItem = item;
            confirmBaseline = baseline;
            dialogText = replacePlaceholder(stringTable[3], stringTable[dataShorts[812 + ((item << 2) + 3)]], 1);
            handleCommand((!hasCursorMap || cursorIndex < 0) ? 0 : buttonX[cursorIndex], 2, item);
            return false;
        }
        return true;
    }

    private static void activateItem(int item, int source) {
        short action = dataShorts[812 + (item << 2)];
        short target = dataShorts[812 + ((item << 2) + 1)];
        if (action == 1) {
            pushMenu(target);
        }
        if (action == 4) {
            dataBytes[target] = (byte) (1 - dataBytes[target]);
            saveRopt();
            if (target == 0) {
                stopAllSounds();
            }
            handleSoftKey(target);
        }
        if (action == 5) {
            int step = 100;
            if (target == 0) {
                byte previousVolume = dataBytes[1];
                if (step == 100) {
                    if (dataBytes[1] > 0) {
                        dataBytes[1] = 0;
                    } else {
                        dataBytes[1] = 64;
                    }
                } else if (step > 0) {
                    if ((dataBytes[1] += 8) > 64) {
                        dataBytes[1] = 0;
                    }
                } else if ((dataBytes[1] -= 8) < 0) {
                    dataBytes[1] = 64;
                }
                if (dataBytes[1] == 0) {
                    dataBytes[0] = 0;
                } else {
                    dataBytes[0] = 1;
                    loadSounds();
                }
                if (dataBytes[1] == 0 && previousVolume != 0 || dataBytes[1] != 0 && previousVolume == 0) {
                    handleSoftKey(1);
                }
                setVolume(dataBytes[1]);
            }
            if (target == 0 && dataBytes[target] == 0) {
                stopAllSounds();
            }
            saveRopt();
            handleSoftKey(target);
        }
        if (action == 2 && startDialog(item)) {
            if (item == 9) {
                dialogFlag = true;
            }
            if (item == 3) {
                exitApp();
            }
            if (item == 11) {
                popMenu();
            }
            if (item == 12) {
                if (pendingItem != -1) {
                    activateItem(pendingItem, 1);
                    fireHeld = false;
                    setBaseline(confirmBaseline, false);
                } else {
                    fireHeld = false;
                }
                handleCommand(hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0, 3, pendingItem);
            }
            if (item == 13) {
                fireHeld = false;
                if (pendingItem != -1) {
                    setBaseline(confirmBaseline, false);
                }
                handleCommand(hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0, 3, pendingItem != 7 ? -1 : pendingItem);
            }
            if (item == 8) {
                showInstructions();
            }
            if (item == 5) {
                showScores();
            }
            if (item == 7) {
                dataBytes[1] = savedVolume;
                if (dataBytes[1] == 0) {
                    dataBytes[1] = 32;
                }
                dataBytes[0] = 1;
                setVolume(dataBytes[1]);
                loadSounds();
            }
        }
        if (action == 3 && startDialog(item)) {
            if (item == 26) {
                dialogFlag = true;
            }
            if (item == 10) {
                dialogFlag = true;
                stopAllSounds();
                showIntro();
            }
            if (item == 8) {
                resetGame();
            }
            if (item == 5) {
                initRecords(0);
            }
        }
    }

    private static int getMenuType(int menuId) {
        short offset = dataShorts[menuId + 797];
        return (short) (dataShorts[710 + offset] & ~0x8000);
    }

    private static int countVisibleItems(int menuId) {
        short offset = dataShorts[menuId + 797];
        short type;
        if ((type = dataShorts[710 + offset]) != 5 && type != 0) {
            return 0;
        }
        int count = 0;
        for (int i = 3; i < dataShorts[710 + (offset + 2)] + 3; i++) {
            short item;
            if ((item = dataShorts[710 + (offset + i)]) != -1 && dataShorts[812 + ((item << 2) + 2)] != 2) {
                count++;
            }
        }
        return count;
    }

    private static int getVisibleItem(int menuId, int position) {
        short offset = dataShorts[menuId + 797];
        int count = 0;
        for (int i = 3; i < dataShorts[710 + (offset + 2)] + 3; i++) {
            short item;
            if ((item = dataShorts[710 + (offset + i)]) != -1 && dataShorts[812 + ((item << 2) + 2)] != 2) {
                if (count == position) {
                    return item;
                }
                count++;
            }
        }
        return -1;
    }

    private static void buildMenu() {
        int menuId = buttonX[cursorIndex];
        short offset = dataShorts[menuId + 797];
        menuType = (short) (dataShorts[710 + offset] & ~0x8000);
        itemCount = 0;
        scrollOffset = 0;
        setBaseline(0, false);
        int lineHeight = getFontHeight(0);
        if (lineHeight != 0) {
            visibleRows = (319 - getFontHeight(0) - (24 + getFontHeight(1))) / lineHeight;
        }
        if (scrollOffset > commandId) {
            scrollOffset = commandId;
        }
        if (scrollOffset <= commandId - visibleRows) {
            scrollOffset = commandId - visibleRows + 1;
        }
        if (menuType == 0) {
            for (int i = 3; i < dataShorts[710 + (offset + 2)] + 3; i++) {
                short item;
                if ((item = dataShorts[710 + (offset + i)]) != -1 && dataShorts[812 + ((item << 2) + 2)] != 2) {
                    visibleItems[itemCount] = item;
                    itemCount++;
                }
            }
        } else if (menuType == 1) {
            String text = "";
            short source = dataShorts[710 + (offset + 2)];
            short textIndex = dataShorts[710 + (offset + 3)];
            switch (source) {
                case 1:
                    text = stringTable[textIndex];
                    if (menuId == 8) {
                        text = text + "\n\n" + stringTable[20];
                    }
                    break;
                case 2:
                    if (textIndex < 256) {
                        text = buildRecord(textIndex);
                    }
                    break;
                default:
                    break;
            }
            nameText = text;
            itemCount++;
        }
        dataShorts[898] = 2;
        if (!onTitleScreen && !fireHeld) {
            handleCommand(menuId, 0, 0);
        }
        if (menuType == 0) {
            getFontHeight(0);
            getFontHeight(1);
        }
    }

    private static void saveSelection(int selection) {
        if (cursorIndex >= 0) {
            buttonY[cursorIndex] = selection;
        }
    }

    private static void pushMenu(int menuId) {
        if (cursorIndex >= 0) {
            handleCommand(hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0, 1, 0);
        }
        cursorIndex++;
        buttonX[cursorIndex] = menuId;
        if (getMenuType(menuId) == 0 || getMenuType(menuId) == 5) {
            buttonY[cursorIndex] = -1;
        }
        buildMenu();
    }

    private static void goBack() {
        if (cursorIndex > 0) {
            popMenu();
            return;
        }
        if (!allowAction) {
            activateItem(3, 1);
            return;
        }
        dialogFlag = true;
    }

    private static void popMenu() {
        handleCommand(hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0, 1, 0);
        cursorIndex--;
        commandId = buttonY[cursorIndex];
        buildMenu();
    }

    private static boolean saveUserId() {
        if (messageText == null) {
            return false;
        }
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeUTF(messageText);
            byte[] data = byteOut.toByteArray();
            byteOut = null;
            dataOut = null;
            putCachedBytes("p_uid_uid", data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean loadUserId() {
        byte[] data;
        if ((data = getCachedBytes("p_uid_uid")) != null) {
            try {
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                messageText = dataIn.readUTF();
                byteIn = null;
                dataIn = null;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private static int getSliderPosition(int index) {
        if (!items[index].tracking) {
            return ease(items[index].params[4], items[index].params[3] << 10, elapsedTicks - items[index].params[5], 250);
        }
        int min = items[index].params[0];
        int range = items[index].params[1] - min;
        if (items[index].params[2] == 0) {
            int offset = 0 - screenX(index);
            int width = items[index].width;
            if (offset < 0) {
                offset = 0;
            }
            if (offset > width) {
                offset = width;
            }
            return (min + range * offset << 10) / width;
        }
        int offset = 0 - screenY(index);
        int height = items[index].height;
        if (offset < 0) {
            offset = 0;
        }
        if (offset > height) {
            offset = height;
        }
        return (min + range * offset << 10) / height;
    }

    private static int getSliderValue(int index) {
        return items[index].params[3];
    }

    private static int getSliderValueById(int id) {
        int index;
        if ((index = indexOfId(id)) != -1) {
            return getSliderValue(index);
        }
        return 0;
    }

    private static void setSliderValue(int index, int value) {
        Widget widget = items[index];
        int min = widget.params[0];
        int max = widget.params[1];
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        if (value != widget.params[3]) {
            widget.params[4] = getSliderPosition(index);
            widget.params[5] = elapsedTicks;
            widget.params[3] = value;
            setSpriteState(index, 12, false);
        }
    }

    private static void drawSlider(int index) {
        int id = items[index].id;
        int offsetX = screenX(index);
        int offsetY = screenY(index);
        int width = items[index].width;
        int height = items[index].height;
        int position = getSliderPosition(index);
        int knob;
        if (items[index].params[2] == 0) {
            knob = position * width / (items[index].params[1] - items[index].params[0]) >> 10;
        } else {
            knob = position * height / (items[index].params[1] - items[index].params[0]) >> 10;
        }
        int menuId = hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0;
        boolean highlighted = false;
        if (menuId == 1 && selectedId() == 6 || menuId == 13 && selectedId() == 1009) {
            highlighted = true;
        }
        String label = stringTable[dataShorts[839]].toLowerCase();
        if (id == 1009) {
            label = replacePlaceholder(stringTable[81], "" + (lastPlayer + 1), 1).toLowerCase();
        }
        getFontHeight(0);
        getFontHeight(0);
        int lineHeight = getFontHeight(0);
        if (highlighted) {
            graphics.setColor(52224);
            drawText(0, label, 120, offsetY + (lineHeight >> 2), 17);
        } else {
            graphics.setColor(0);
            drawText(0, label, 120, offsetY + (lineHeight >> 2), 17);
        }
        int top = -15 - lineHeight;
        drawFrame(14, offsetX - 21, offsetY - top, 4, 0);
        for (int i = 21; i < width + 21; i += 4) {
            drawFrame(15, offsetX + i - 21, offsetY - top, 4, 0);
        }
        drawFrame(16, offsetX + width + 21, offsetY - top, 8, 0);
        drawFrame(17, offsetX + knob, offsetY - top, 3, 0);
    }

    private static void addProgressBar(int id, int group, int maxValue, int value, boolean silent, int marginLeft,
            int marginTop, int marginRight, int y, int marginBottom, int height) {
        Widget widget = new Widget();
        widget.type = 2;
        widget.id = id;
        widget.x = 56;
        widget.y = y;
        widget.width = 128;
        widget.height = height;
        widget.label = "";
        widget.lineCount = 1;
        widget.flags = 5;
        widget.pressed = true;
        widget.checked = false;
        widget.params = new int[6];
        widget.params[0] = 0;
        widget.params[1] = maxValue;
        widget.params[2] = 0;
        widget.params[3] = value;
        widget.params[4] = value << 10;
        addSprite(widget, 20, false);
        widget.params = null;
    }

    // snaps a dragged list to the nearest index, limited to the maximum step
    private static void finishScroll(int index) {
        Widget widget = items[index];
        widget.tracking = true;
        int start = widget.params[5] + 512;
        int current = getScrollPosition(index) + 512 >> 10;
        int direction = getScrollPosition(index) + 512 - start >= 0 ? 1 : -1;
        int bias = direction * (512 - widget.params[13]);
        int target = getScrollPosition(index) + 512 + bias >> 10;
        int maxStep;
        if ((maxStep = widget.params[11]) > 0 && (current - target < 0 ? -(current - target) : current - target) > maxStep) {
            if (target - current < 0) {
                target = current - maxStep;
            } else {
                target = current + maxStep;
            }
        }
        widget.params[5] = getScrollPosition(index);
        widget.tracking = false;
        scrollTo(index, target);
    }

    private static int wrapIndex(int index, int value) {
        boolean wraps = items[index].params[1] != 0;
        int count = items[index].params[0];
        if (!wraps) {
            if (value < 0) {
                return 0;
            }
            if (value > count - 1) {
                return count - 1;
            }
            return value;
        }
        if (value >= 0) {
            return value % count;
        }
        return value - count * ((value + 1) / count - 1);
    }

    private static void updateListIndex(int index) {
        Widget widget = items[index];
        int listIndex = indexOfId(items[index].id);
        int position;
        if ((position = wrapIndex(listIndex, getScrollPosition(listIndex) + 512 >> 10)) != widget.params[8]) {
            setSpriteState(index, 11, false);
        }
        widget.params[8] = position;
    }

    private static int getTargetIndex(int index) {
        return items[index].params[2] >> 10;
    }

    private static int getScrollPosition(int index) {
        Widget widget = items[index];
        return ease(widget.params[5], widget.params[2], elapsedTicks - widget.params[4], widget.params[3]);
    }

    private static void scrollTo(int index, int target) {
        if (items[index].params[1] == 0) {
            target = target < 0 ? 0 : target > items[index].params[0] - 1 ? items[index].params[0] - 1 : target;
        }
        items[index].params[5] = getScrollPosition(index);
        items[index].params[2] = target << 10;
        items[index].params[4] = elapsedTicks;
    }

    private static void scrollPrev(int id) {
        int index;
        if ((index = indexOfId(id)) != -1) {
            scrollTo(index, getTargetIndex(index) - 1);
        }
    }

    private static void scrollNext(int id) {
        int index;
        if ((index = indexOfId(id)) != -1) {
            scrollTo(index, getTargetIndex(index) + 1);
        }
    }

    private static void jumpTo(int id, int target) {
        int index = indexOfId(id);
        scrollTo(index, target);
        items[index].params[4] -= items[index].params[3];
        setSpriteState(index, 11, false);
    }

    private static void addList(int id, int count, boolean wrap, boolean silent, int group, int layer, int x, int y,
            int width, int height) {
        Widget widget = new Widget();
        widget.type = 1;
        widget.id = id;
        widget.x = x;
        widget.y = y;
        widget.width = width;
        widget.height = height;
        widget.label = "";
        widget.lineCount = 1;
        widget.flags = 5;
        widget.pressed = true;
        widget.checked = false;
        widget.params = new int[14];
        widget.params[0] = count;
        widget.params[1] = 1;
        widget.params[2] = 0;
        widget.params[5] = 0;
        widget.params[8] = 0;
        widget.params[3] = 500;
        widget.params[4] = 0;
        widget.params[6] = 0;
        widget.params[7] = 1024;
        widget.params[10] = 1024;
        widget.params[9] = 512;
        widget.params[12] = 0;
        widget.params[11] = 1;
        widget.params[13] = 512;
        addSprite(widget, 20, false);
        widget.params = null;
    }

    // phase 2 runs the action as phase 0 first, then as phase 1
    private static void performAction(int index, int action, int phase) {
        while (true) {
            if (index == -1) {
                return;
            }
            if (phase != 2) {
                break;
            }
            performAction(index, action, 0);
            phase = 1;
        }
        switch (action) {
            case 0:
                if (phase == 0) {
                    setSpriteState(index, 1, true);
                    return;
                }
                break;
            case 1:
                if (phase == 0) {
                    scrollPrev(items[index].id);
                    return;
                }
                break;
            case 2:
                if (phase == 0) {
                    scrollNext(items[index].id);
                    return;
                }
                break;
            case 3:
                if (phase == 0) {
                    setSliderValue(index, getSliderValue(index) + 1);
                    return;
                }
                break;
            case 4:
                if (phase == 0) {
                    setSliderValue(index, getSliderValue(index) - 1);
                }
                break;
            default:
                return;
        }
    }

    private static boolean consumeKeyRelease(int key) {
        boolean handled = false;
        for (int i = 0; i < bindingCount; i++) {
            if (containsInTable(key, bindings[i].key)) {
                performAction(indexOfId(bindings[i].widgetId), bindings[i].action, 1);
                handled = true;
            }
        }
        return handled;
    }

    private static void addBinding(int widgetId, int key, int unused) {
        bindings[bindingCount] = new Binding();
        Binding binding = bindings[bindingCount];
        bindingCount++;
        binding.widgetId = widgetId;
        binding.key = key;
        binding.action = 0;
    }

    private static void focusWidget(int index) {
        if (items[index].focusable) {
            select(index);
        }
    }

    private static void releaseInput(boolean force) {
        if (!autoSelect) {
            autoSelect = true;
            if (spriteCount > 0) {
                if (pendingWidget != -1) {
                    setSpriteState(pendingWidget, 9, false);
                    pendingWidget = -1;
                }
                animating = false;
                if (selectedSprite == -1) {
                    int first;
                    if ((first = indexOfId(0)) != -1) {
                        focusWidget(first);
                    }
                }
            }
        }
    }

    private static int getPaddedX(int index) {
        int x = spriteX(index);
        if (!items[index & 0xf0ffffff].fixed) {
            return x;
        }
        if (x < viewX + (viewWidth >> 1)) {
            return x - scrollLeft;
        }
        return x + scrollRight;
    }

    private static int getPaddedY(int index) {
        int y = spriteY(index);
        if (!items[index & 0xf0ffffff].fixed) {
            return y;
        }
        if (y < viewY + (viewHeight >> 1)) {
            return y - scrollUp;
        }
        return y + scrollDown;
    }

    // compares how close the two candidate boxes lie to the reference box; -1 if the first is closer, 1 if the second
    private static int compareDistance(int x, int width, int x1, int width1, int x2, int width2, int unused, int y,
            int height, int y1, int height1, int y2, int height2) {
        int dx1 = x + (width >> 1) - (x1 + (width1 >> 1)) < 0 ? -(x + (width >> 1) - (x1 + (width1 >> 1)))
                : x + (width >> 1) - (x1 + (width1 >> 1));
        int dx2 = x + (width >> 1) - (x2 + (width2 >> 1)) < 0 ? -(x + (width >> 1) - (x2 + (width2 >> 1)))
                : x + (width >> 1) - (x2 + (width2 >> 1));
        int dy1 = y + (height >> 1) - (y1 + (height1 >> 1)) < 0 ? -(y + (height >> 1) - (y1 + (height1 >> 1)))
                : y + (height >> 1) - (y1 + (height1 >> 1));
        int dy2 = y + (height >> 1) - (y2 + (height2 >> 1)) < 0 ? -(y + (height >> 1) - (y2 + (height2 >> 1)))
                : y + (height >> 1) - (y2 + (height2 >> 1));
        int weight1 = (dx1 << 16) / (dx1 * dx1 + dy1 * dy1);
        int weight2 = (dx2 << 16) / (dx2 * dx2 + dy2 * dy2);
        if (weight1 == weight2) {
            return 0;
        }
        if (weight1 > weight2) {
            return -1;
        }
        return 1;
    }


	// Returns the candidate if it lies in the move direction and is closer than the best one so far.
	// The bits 0x0f000000 of a sprite index mark its wrapped-around copies.
	private static int pickCandidate(int dx, int dy, int currentX, int currentY, int currentWidth, int currentHeight,
			int candidateX, int candidateY, int candidateWidth, int candidateHeight, int candidate, int best) {
		if (dx > 0 && candidateX + candidateWidth <= currentX + currentWidth || dx < 0 && candidateX >= currentX
				|| dy > 0 && candidateY + candidateHeight <= currentY + currentHeight || dy < 0 && candidateY >= currentY
				|| !items[candidate & 0xf0ffffff].visible) {
			return best;
		}
		if (best == -1) {
			return candidate;
		}
		int selected = selectedSprite;
		int selectedX = getPaddedX(selected);
		int selectedY = getPaddedY(selected);
		int selectedWidth = items[selected & 0xf0ffffff].width;
		int selectedHeight = items[selected & 0xf0ffffff].height;
		int newX = getPaddedX(candidate);
		int newY = getPaddedY(candidate);
		int newWidth = items[candidate & 0xf0ffffff].width;
		int newHeight = items[candidate & 0xf0ffffff].height;
		int bestX = getPaddedX(best);
		int bestY = getPaddedY(best);
		int bestWidth = items[best & 0xf0ffffff].width;
		int bestHeight = items[best & 0xf0ffffff].height;
		if (listMode) {
			selectedX = 0;
			newX = 0;
			bestX = 0;
			selectedWidth = 1;
			newWidth = 1;
			bestWidth = 1;
		}
		boolean closer = dy == 0
				? compareDistance(selectedX, selectedWidth, newX, newWidth, bestX, bestWidth, 0, selectedY,
						selectedHeight, newY, newHeight, bestY, bestHeight) == -1
				: dx == 0 && compareDistance(selectedY, selectedHeight, newY, newHeight, bestY, bestHeight, 0,
						selectedX, selectedWidth, newX, newWidth, bestX, bestWidth) == -1;
		if (closer) {
			return candidate;
		}
		return best;
	}

	private static void updateKeyRepeat() {
		if (!isKeyDown(heldKey)) {
			heldKey = 0;
			return;
		}
		int elapsed;
		// first repeat after 400 ms, then every 100 ms
		while ((elapsed = elapsedTicks - repeatTime) > 400 && repeatCount < 1 || elapsed > 100 && repeatCount >= 1) {
			handleKey(heldKey);
			if (repeatCount < 1) {
				repeatTime += 400;
			} else {
				repeatTime += 100;
			}
			repeatCount++;
		}
	}

	private static void handleKey(int key) {
		if (!menuOpen && spriteCount > 0) {
			boolean triggered = false;
			for (int i = 0; i < bindingCount; i++) {
				if (containsInTable(key, bindings[i].key)) {
					performAction(indexOfId(bindings[i].widgetId), bindings[i].action, 0);
					triggered = true;
				}
			}
			if (triggered) {
				keyConsumed = true;
				resetKeys();
				return;
			}
			if (!bossFlag) {
				return;
			}
			boolean hadSelection = selectedSprite != -1;
			if (autoSelect && selectedSprite == -1) {
				select(0);
			}
			if (!autoSelect) {
				releaseInput(true);
				if (selectedSprite == -1) {
					focusWidget(0);
				}
			}
			boolean handled = false;
			if (hadSelection) {
				if (containsInTable(key, 196616)) {
					performAction(selectedSprite, 0, 0);
					handled = true;
				} else if (selectedSprite != -1 && items[selectedSprite].type == 1) {
					if (containsInTable(key, 131076)) {
						performAction(selectedSprite, 1, 0);
						handled = true;
					} else if (containsInTable(key, 131078)) {
						performAction(selectedSprite, 2, 0);
						handled = true;
					}
				} else if (selectedSprite != -1 && items[selectedSprite].type == 2) {
					if (containsInTable(key, 131076)) {
						performAction(selectedSprite, 4, 0);
						handled = true;
					} else if (containsInTable(key, 131078)) {
						performAction(selectedSprite, 3, 0);
						handled = true;
					}
				}
				if (!handled) {
					int dx = 0;
					int dy = 0;
					if (containsInTable(key, 131076) && horizontalNavigation) {
						dx--;
					}
					if (containsInTable(key, 131078) && horizontalNavigation) {
						dx++;
					}
					if (containsInTable(key, 131072)) {
						dy--;
					}
					if (containsInTable(key, 131074)) {
						dy++;
					}
					if (dx != 0 || dy != 0) {
						int candidate = -1;
						int currentId = selectedSprite == -1 ? -1 : items[selectedSprite].id;
						int group = hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0;
						int size = countVisibleItems(group);
						int nextId;
						// step to the neighbour within the current group
						findNext: {
							if (dx + dy > 0) {
								for (int i = 0; i < size - 1; i++) {
									if (currentId == getVisibleItem(group, i)) {
										nextId = getVisibleItem(group, i + 1);
										break findNext;
									}
								}
								if (currentId == getVisibleItem(group, size - 1)) {
									nextId = getVisibleItem(group, 0);
								} else if (currentId == 1003) {
									nextId = getVisibleItem(group, 0);
								} else {
									nextId = -1;
								}
							} else if (dx + dy < 0) {
								for (int i = 1; i < size; i++) {
									if (currentId == getVisibleItem(group, i)) {
										nextId = getVisibleItem(group, i - 1);
										break findNext;
									}
								}
								if (currentId == getVisibleItem(group, 0)) {
									nextId = getVisibleItem(group, size - 1);
								} else if (currentId == 1003) {
									nextId = getVisibleItem(group, size - 1);
								} else {
									nextId = -1;
								}
							} else {
								nextId = -1;
							}
						}
						if (nextId != -1) {
							selectById(nextId);
							return;
						}
						int currentX;
						int currentY;
						int currentWidth;
						int currentHeight;
						if (selectedSprite != -1) {
							currentX = getPaddedX(selectedSprite);
							currentY = getPaddedY(selectedSprite);
							currentWidth = items[selectedSprite].width;
							currentHeight = items[selectedSprite].height;
						} else {
							currentX = 0;
							currentY = 0;
							currentHeight = 1;
							currentWidth = 1;
						}
						scrollLeft = 0;
						scrollRight = 0;
						scrollDown = 0;
						scrollUp = 0;
						// how far visible sprites reach beyond the view
						for (int i = 0; i < spriteCount; i++) {
							if (items[i].fixed && items[i].visible) {
								int x = spriteX(i);
								int y = spriteY(i);
								int width = items[i].width;
								if (y + items[i].height > boundsTop && y < boundsBottom) {
									if (x < viewX && x > boundsLeft) {
										int distance;
										if ((distance = x - boundsLeft) > scrollLeft) {
											scrollLeft = distance;
										}
									} else {
										int distance;
										if (x > viewX + viewWidth && x < boundsRight
												&& (distance = boundsRight - x) > scrollRight) {
											scrollRight = distance;
										}
									}
								}
								if (x + width > boundsLeft && x < boundsRight) {
									if (y < viewY && y > boundsTop) {
										int distance;
										if ((distance = y - boundsTop) > scrollUp) {
											scrollUp = distance;
										}
									} else {
										int distance;
										if (y > viewY + viewHeight && y < boundsBottom
												&& (distance = boundsBottom - y) > scrollDown) {
											scrollDown = distance;
										}
									}
								}
							}
						}
						for (int i = 0; i < spriteCount; i++) {
							if (i != selectedSprite && items[i].focusable) {
								int x = getPaddedX(i);
								int y = getPaddedY(i);
								int width = items[i].width;
								int height = items[i].height;
								if (listMode) {
									candidate = pickCandidate(0, dy, 0, currentY, 1, currentHeight, 0, y, 1, height, i,
											candidate);
								} else {
									candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight, x, y,
											width, height, i, candidate);
								}
								if (wrapAround) {
									if (dy > 0) {
										y = getPaddedY(i | 0x2000000);
										candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight, x,
												y, width, height, i | 0x2000000, candidate);
									}
									if (dy < 0) {
										y = getPaddedY(i | 0x1000000);
										candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight, x,
												y, width, height, i | 0x1000000, candidate);
									}
									if (horizontalNavigation) {
										if (dx < 0) {
											candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight,
													getPaddedX(i | 0x4000000), y, width, height, i | 0x4000000, candidate);
										}
										if (dx > 0) {
											candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight,
													getPaddedX(i | 0x8000000), y, width, height, i | 0x8000000, candidate);
										}
									}
								}
							}
						}
						if (candidate != -1) {
							select(candidate & 0xf0ffffff);
						}
					}
				}
			}
			return;
		}
	}

	private static int ease(int from, int to, int time, int duration) {
		if (time < 0) {
			return from;
		}
		if (time > duration) {
			return to;
		}
		int value;
		if ((value = (from * (duration - (time * (-(time << 8) / duration + 512) >> 8))
				+ to * (time * (-(time << 8) / duration + 512) >> 8)) / duration) < (from < to ? from : to)) {
			value = from < to ? from : to;
		}
		if (value > (from > to ? from : to)) {
			value = from > to ? from : to;
		}
		return value;
	}

	private static int selectedId() {
		if (selectedSprite == -1) {
			return -1;
		}
		return items[selectedSprite].id;
	}

	private static int indexOfId(int id) {
		for (int i = 0; i < spriteCount; i++) {
			if (items[i].id == id) {
				return i;
			}
		}
		return -1;
	}

	private static void setListMode(boolean enabled) {
		horizontalNavigation = !enabled;
		listMode = enabled;
	}

	private static int panelHeight(int id) {
		int index;
		if ((index = indexOfId(menuId_back)) != -1) {
			return items[index].height;
		}
		return -1;
	}

	private static void hideById(int id, boolean hidden) {
		int index;
		if ((index = indexOfId(id)) != -1) {
			items[index].visible = false;
		}
	}

	// Moves the entry at the given draw position to the end of the draw order.
	private static void bringToFront(int position) {
		int index = drawOrder[position];
		int end;
		for (end = position + 1; end < spriteCount; end++) {}
		for (int i = position; i < end - 1; i++) {
			drawOrder[i] = drawOrder[i + 1];
		}
		drawOrder[end - 1] = index;
	}

	private static void addSprite(Widget sprite, int align, boolean fixed) {
		sprite.baseX = sprite.x;
		sprite.baseY = sprite.y;
		sprite.align = align;
		int alignment = sprite.align;
		int flags = sprite.flags;
		int shiftX = 0;
		int shiftY = 0;
		if ((flags & 0x10) == 0) {
			if ((alignment & 8) != 0) {
				shiftX = 2;
			}
			if ((alignment & 1) != 0) {
				shiftX = 1;
			}
			if ((flags & 8) != 0) {
				shiftX = -shiftX;
			}
		} else {
			if ((alignment & 4) != 0) {
				shiftX = 1;
			}
			if ((alignment & 8) != 0) {
				shiftX = -1;
			}
		}
		if ((flags & 0x20) == 0) {
			if ((alignment & 0x20) != 0) {
				shiftY = 2;
			}
			if ((alignment & 2) != 0) {
				shiftY = 1;
			}
			if ((flags & 2) != 0) {
				shiftY = -shiftY;
			}
		} else {
			if ((alignment & 0x10) != 0) {
				shiftY = 1;
			}
			if ((alignment & 0x20) != 0) {
				shiftY = -1;
			}
		}
		sprite.x = sprite.baseX - (shiftX * sprite.width >> 1);
		sprite.y = sprite.baseY - (shiftY * sprite.height >> 1);
		items[spriteCount] = new Widget();
		items[spriteCount].properties = new int[12];
		for (int i = 0; i < 12; i++) {
			items[spriteCount].properties[i] = Integer.MIN_VALUE;
		}
		Widget copy = items[spriteCount];
		copy.type = sprite.type;
		copy.id = sprite.id;
		copy.index = sprite.index;
		copy.flags = sprite.flags;
		copy.align = sprite.align;
		copy.x = sprite.x;
		copy.y = sprite.y;
		copy.width = sprite.width;
		copy.height = sprite.height;
		copy.label = sprite.label;
		copy.lineCount = sprite.lineCount;
		copy.pressed = sprite.pressed;
		copy.checked = sprite.checked;
		if (sprite.params == null) {
			copy.params = null;
		} else {
			copy.params = new int[sprite.params.length];
			for (int i = 0; i < sprite.params.length; i++) {
				copy.params[i] = sprite.params[i];
			}
		}
		items[spriteCount].index = spriteCount;
		items[spriteCount].parent = -1;
		items[spriteCount].focusable = true;
		items[spriteCount].visible = true;
		items[spriteCount].enabled = true;
		items[spriteCount].frame = 0;
		items[spriteCount].changed = false;
		for (int i = spriteCount - 1; i >= 0; i--) {
			drawOrder[i + 1] = drawOrder[i];
		}
		drawOrder[0] = spriteCount;
		items[spriteCount].fixed = fixed;
		if (!fixed) {
			int left = spriteX(spriteCount);
			int top = spriteY(spriteCount);
			int right = left + sprite.width;
			int bottom = top + sprite.height;
			if (left < boundsLeft) {
				boundsLeft = left;
			}
			if (top < boundsTop) {
				boundsTop = top;
			}
			if (right > boundsRight) {
				boundsRight = right;
			}
			if (bottom > boundsBottom) {
				boundsBottom = bottom;
			}
		}
		int added = ++spriteCount - 1;
		setSpriteState(added, 6, false);
		bringToFront(0);
	}

	private static void resetSprites() {
		for (int i = 0; i < spriteCount; i++) {
			Widget sprite;
			if ((sprite = items[i]).params != null) {
				sprite.params = null;
			}
			sprite.label = null;
			sprite.properties = null;
			items[i] = null;
		}
		spriteCount = 0;
		selectedSprite = -1;
		inputLocked = false;
		allowNoSelection = true;
		if (menuOpen) {
			for (int i = 0; i < spriteCount; i++) {
				setSpriteState(i, 6, false);
			}
		}
		menuOpen = false;
		bossFlag = false;
		for (int i = 0; i < bindingCount; i++) {
			bindings[i] = null;
		}
		bindingCount = 0;
		setListMode(false);
		scrollMargin = 0;
		cameraMoveDuration = 400;
		wrapAround = false;
		snapping = false;
		setViewport(0, 0, screenW, screenH);
		cameraMoveTick = 0;
		cameraFromY = 0;
		cameraFromX = 0;
		cameraToY = 0;
		cameraToX = 0;
		inverted = false;
		scrolling = false;
		heldKey = 0;
		horizontalNavigation = true;
		animating = false;
		boundsLeft = Integer.MAX_VALUE;
		boundsTop = Integer.MAX_VALUE;
		boundsRight = Integer.MIN_VALUE;
		boundsBottom = Integer.MIN_VALUE;
	}

	private static void addTextSprite(int id, String label, int flags, int align, int x, int y, int width, int height) {
		Widget sprite;
		(sprite = new Widget()).type = 0;
		sprite.id = id;
		sprite.x = x;
		sprite.y = y;
		sprite.width = width;
		sprite.height = height;
		sprite.label = label;
		sprite.lineCount = 1;
		sprite.flags = flags;
		sprite.params = null;
		sprite.pressed = false;
		sprite.checked = false;
		addSprite(sprite, align, false);
	}

	private static int spriteX(int index) {
		int span = boundsRight - boundsLeft;
		int offset = 0;
		if ((index & 0x4000000) != 0) {
			offset = -span << 2;
		}
		if ((index & 0x8000000) != 0) {
			offset = span << 2;
		}
		int i = index & 0xf0ffffff;
		int width = items[i].width;
		if ((items[i].flags & 4) != 0) {
			return items[i].x + offset;
		}
		if ((items[i].flags & 0x10) != 0) {
			return 120 + items[i].x - (width >> 1) + offset;
		}
		return screenW - items[i].x + offset;
	}

	private static int spriteY(int index) {
		int span = boundsBottom - boundsTop;
		int offset = 0;
		if ((index & 0x1000000) != 0) {
			offset = -span << 2;
		}
		if ((index & 0x2000000) != 0) {
			offset = span << 2;
		}
		int i = index & 0xf0ffffff;
		int height = items[i].height;
		if ((items[i].flags & 1) != 0) {
			return items[i].y + offset;
		}
		if ((items[i].flags & 0x20) != 0) {
			return 160 + items[i].y - (height >> 1) + offset;
		}
		return screenH - items[i].y + offset;
	}

	private static int screenX(int index) {
		int i = index & 0xf0ffffff;
		if (!items[i].fixed) {
			return spriteX(i) + currentCameraX();
		}
		return spriteX(i);
	}

	private static int screenY(int index) {
		int i = index & 0xf0ffffff;
		if (!items[i].fixed) {
			return spriteY(i) + currentCameraY();
		}
		return spriteY(i);
	}

	private static void selectById(int id) {
		if (id == -1) {
			select(-1);
		}
		int index;
		if ((index = indexOfId(id)) != -1) {
			select(index);
		}
	}

	private static void select(int index) {
		if (index == -1 && !allowNoSelection) {
			return;
		}
		if (index != -1 && !items[index].focusable) {
			return;
		}
		if (selectedSprite != index) {
			int previous = selectedSprite;
			selectedSprite = index;
			setSpriteState(previous, 5, false);
			setSpriteState(selectedSprite, 4, false);
		}
		if (index != -1) {
			for (int position = 0; position < spriteCount; position++) {
				if (drawOrder[position] == index) {
					bringToFront(position);
					return;
				}
			}
		}
	}


  /* Sprite operations */
  private static void setSpriteState(int index, int state, boolean byKey) {
    if (!menuOpen && index >= 0) {
      if (!items[index].enabled && state != 7) {
        return;
      }
      keyConsumed = true;
      if (state == 1) {
        itemKeyHandled = true;
      }
      items[index].state = state;
      items[index].stateTick = elapsedTicks;
      items[index].properties[state - 1] = elapsedTicks;
      switch (state) {
      case 1:
        if ((items[index].flags & 1) != 0) {
          int id = items[index].id;
          // look up the item that carries the pressed id
          int target = -1;
          for (int k = 0; k < spriteCount; k++) {
            if (items[k].id == id) {
              target = k;
              break;
            }
          }
          if (target < -1 || items[target].enabled) {
            if (id == 268435456) {
              resetSprites();
              activateItem(12, 1);
              resetKeys();
              break;
            }
            if (id == 268435457) {
              resetSprites();
              activateItem(13, 1);
              resetKeys();
              break;
            }
            if (id == 268435458) {
              resetSprites();
              activateItem(11, 1);
            }
            if (items[target].type == 1) {
              finishScroll(target);
            }
            if (!byKey && items[target].type == 2) {
              int size = items[target].params[1] - items[target].params[0];
              int min = items[target].params[0];
              int offset;
              int length;
              if (items[target].params[2] == 0) {
                offset = 0 - screenX(target);
                length = items[target].width;
              } else {
                offset = 0 - screenY(target);
                length = items[target].height;
              }
              setSliderValue(target, min + (offset * size + (length >> 1)) / length);
            }
            handleCommand(id);
          }
          return;
        }
        break;
      case 6:
        return;
      case 9:
        setDragging(items[index].id, false);
        return;
      case 10:
        setDragging(items[index].id, true);
        return;
      case 12:
        {
          int id;
          switch (id = items[index].id) {
          case 6:
            dataShorts[837] = (short) getSliderValueById(id);
            dataBytes[1] = (byte) (getSliderValueById(id) << 3);
            if (dataBytes[1] == 0) {
              dataBytes[0] = 0;
              stopSound(0);
            } else {
              dataBytes[0] = 1;
              loadSounds();
              stopSound(0);
            }
            setVolume(dataBytes[1]);
            return;
          case 1009:
            lastPlayer = getSliderValueById(id) + 1;
            return;
          default:
            return;
          }
        }
      default:
        return;
      }
      return;
    }
  }

  /**
   * Starts (true) or ends (false) dragging the widget with the pointer.
   */
  private static void setDragging(int id, boolean dragging) {
    int index;
    if ((index = indexOfId(id)) != -1) {
      items[index].tracking = dragging;
      if (dragging) {
        items[index].vx = 0;
        items[index].vy = 0;
      }
      if (items[index].type == 1) {
        Widget list = items[index];
        if (dragging) {
          // drag starts: hold the list at its current scroll position
          list.params[12] = 1;
          list.tracking = false;
          list.params[5] = getScrollPosition(index);
          list.tracking = true;
        } else {
          // drag ends: snap to the nearest entry
          list.params[12] = 0;
          finishScroll(index);
        }
      }
      if (items[index].type == 2) {
        if (!dragging) {
          int size = items[index].params[1] - items[index].params[0];
          int min = items[index].params[0];
          int offset;
          int length;
          if (items[index].params[2] == 0) {
            offset = 0 - screenX(index);
            length = items[index].width;
          } else {
            offset = 0 - screenY(index);
            length = items[index].height;
          }
          int v = min + (offset * size + (length >> 1)) / length;
          items[index].params[4] = (min + size * offset << 10) / length;
          items[index].params[5] = elapsedTicks;
          setSliderValue(index, v);
        }
      }
    }
  }

  private static void renderSprites() {
    widgetsDrawn = true;
    if (menuOpen) {
      return;
    }

    int old_clip_x = clipX;
    int old_clip_y = clipY;
    int old_clip_w = clipWidth;
    int old_clip_h = clipHeight;
    int clipMode = 0;

    for (int order = 0; order < spriteCount; order++) {
      int i = drawOrder[order];

      int id     = items[i].id;
      int x      = screenX(i);
      int y      = screenY(i);
      int width  = items[i].width;
      int height = items[i].height;

      if (!items[i].visible) {
        continue;
      }

      // sprites inside the view are clipped to it, the others to the whole screen
      if (!items[i].fixed) {
        if (clipMode != 1) {
          clipMode = 1;
          setClipRect(viewX, viewY, viewWidth, viewHeight);
        }
      } else if (clipMode != 2) {
        clipMode = 2;
        setClipRect(0, 0, screenW, screenH);
      }

      switch (items[i].type) {
      case 0:
        {
          String label = items[i].label;
          boolean selected = selectedSprite == i;
          String low = label.toLowerCase();

          if (!hudFlag) {
            switch (id) {
            case 14: {
              int font_height = getFontHeight(0);
              if (selected) {
                graphics.setColor(0xCC00);
                drawText(0, low, 120, y, 17);
              } else {
                graphics.setColor(0);
                drawText(0, low, 120, y, 17);
              }
              if (dataBytes[3] == 0) {
                graphics.setColor(0xCCCCCC);
                drawText(0, stringTable[26], 120, y + font_height + 2, 17);
                break;
              }
              if (dataBytes[3] == 1) {
                graphics.setColor(0xCCCCCC);
                drawText(0, stringTable[24], 120, y + font_height + 2, 17);
                break;
              }
              graphics.setColor(0xCCCCCC);
              drawText(0, stringTable[25], 120, y + font_height + 2, 17);
              break;
            }

            case 21: {
              int font_height = getFontHeight(0);
              if (selected) {
                graphics.setColor(0xCC00);
                drawText(0, low, 120, y, 17);
              } else {
                graphics.setColor(0);
                drawText(0, low, 120, y, 17);
              }
              if (dataBytes[6] == 0) {
                graphics.setColor(0xCCCCCC);
                drawText(0, stringTable[32], 120, y + font_height + 2, 17);
                break;
              }
              graphics.setColor(0xCCCCCC);
              drawText(0, stringTable[33], 120, y + font_height + 2, 17);
              break;
            }

            case 1007: {
              if (menuSlideY != 0) {
                y += toScreenY(menuSlideY);
              }

              String constructedMessage = new StringBuffer()
                                       .append(stringTable[22])
                                       .append("")
                                       .append(playerName)
                                       .toString();

              // drop the prefix when the whole line does not fit
              if (measureText(0, constructedMessage) > 216) {
                constructedMessage = playerName;
                measureText(0, constructedMessage);
              }

              if (selected) {
                graphics.setColor(0xCC00);
              } else {
                graphics.setColor(0);
              }
              drawText(0, constructedMessage, 120, y, 17);
              break;
            }

            case 1009: {
              String text = replacePlaceholder(stringTable[81],
                  new StringBuffer().append("").append(lastPlayer + 1).toString(), 1)
                  .toLowerCase();
              if (selected) {
                graphics.setColor(0xCC00);
                drawText(0, text, x, y, 20);
              } else {
                graphics.setColor(0);
                drawText(0, text, x, y, 20);
              }
              getFontHeight(0);
              getFontHeight(0);
              int font_height = getFontHeight(0);
              int quarter_y = font_height >> 2;
              drawSlider(lastPlayer - 1, 6, x, y + height + quarter_y, width, 16);
              break;
            }

            default:
              if (id < 1000 && dataShorts[812 + (id << 2)] == 4) {
                getFontHeight(0);
                getFontHeight(0);
                int font_height = getFontHeight(0);
                int quarter_y = font_height >> 2;
                if (selected) {
                  graphics.setColor(0xCC00);
                  drawText(0, stringTable[dataShorts[812 + ((id << 2) + 3)]].toLowerCase(), 120,
                      y + quarter_y, 17);
                } else {
                  graphics.setColor(0);
                  drawText(0, stringTable[dataShorts[812 + ((id << 2) + 3)]].toLowerCase(), 120,
                      y + quarter_y, 17);
                }
                if (dataBytes[dataShorts[812 + ((id << 2) + 1)]] == 1) {
                  graphics.setColor(0xCCCCCC);
                  drawText(0, stringTable[9], 120, y + height - quarter_y - font_height, 17);
                  break;
                }
                graphics.setColor(0xCCCCCC);
                drawText(0, stringTable[10], 120, y + height - quarter_y - font_height, 17);
                break;
              }
              drawButton(low, x, y, width, height, selected);
              break;
            }
          }
          break;
        }

      case 1:
        {
          int scrollFraction = getScrollPosition(i) & 0x3ff;
          int itemId = wrapIndex(i, getScrollPosition(i) >> 10);
          if (items[i].params[1] == 0 && getScrollPosition(i) < 0) {
            itemId = -1;
          }

          int list_index = indexOfId(id);
          byte selectedEntry = (byte) wrapIndex(list_index, items[list_index].params[2] + 512 >> 10);
          dataBytes[5] = selectedEntry;
          gameMode = selectedEntry;

          int lineHeight = getFontHeight(0) * 3 >> 1;
          int marginX = width - 226 >> 1;
          int dialog_y = screenH - lineHeight - 45;
          dialog_y -= 24;

          if ((hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0) == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, dialog_y + lineHeight, screenW, screenH - (dialog_y + lineHeight));
          }

          graphics.setColor(0x444240);
          graphics.fillRect(0, 296, screenW, 1);

          if (scrollFraction == 0) {
            // last selected image
            drawFrame(itemId + 22, x + marginX, dialog_y + lineHeight, 20, 0);

            int prevClipX = clipX;
            int prevClipY = clipY;
            int prevClipWidth = clipWidth;
            int prevClipHeight = clipHeight;

            setClipRect(x + marginX - 28, dialog_y + lineHeight, 283, height);
            drawFrame(22 + (itemId - 1 + 5) % 5, x + marginX - 226, dialog_y + lineHeight, 20, 0);
            drawFrame(22 + (itemId + 1) % 5, x + marginX + 226, dialog_y + lineHeight, 20, 0);

            // arrows
            drawFrame(27, x + marginX + 226, dialog_y + lineHeight, 17, 4);
            drawFrame(27, x + marginX, dialog_y + lineHeight, 17, 0);

            setClipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
          } else {
            // swipe next image
            int prevClipX = clipX;
            int prevClipY = clipY;
            int prevClipWidth = clipWidth;
            int prevClipHeight = clipHeight;

            setClipRect(x + marginX - 28, dialog_y + lineHeight, 283, height);
            int slideX = width - (marginX << 1) - (width - (marginX << 1)) * scrollFraction / 1024;
            drawFrame(itemId + 22, x + slideX + marginX, dialog_y + lineHeight, 24, 0);
            drawFrame(22 + (itemId + 1) % 5, x + slideX + marginX, dialog_y + lineHeight, 20, 0);
            drawFrame(22 + (itemId - 1 + 5) % 5, x + slideX + marginX - 226, dialog_y + lineHeight, 24, 0);
            drawFrame(22 + (itemId + 2) % 5, x + slideX + marginX + 226, dialog_y + lineHeight, 20, 0);

            // arrows
            drawFrame(27, x + marginX + 226, dialog_y + lineHeight, 17, 4);
            drawFrame(27, x + marginX, dialog_y + lineHeight, 17, 0);

            setClipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
          }

          if (gameMode != 0 || !hasPendingInput) {
            hasPendingInput = false;
          }

          int arrow_y = dialog_y + lineHeight + (getFrameHeight(22) >> 1);
          int left = x;
          if (x < 3) {
            left = 3;
          }
          int right;
          if ((right = x + width) > 237) {
            right = 237;
          }
          if (spriteLooping) {
            drawFrame(18, left, arrow_y, 6, 1);
            drawFrame(19, right, arrow_y, 10, 1);
          }
          break;
        }

      case 2:
        drawSlider(i);
        break;

      default:
        break;
      }
    }

    if (clipMode != 0) {
      setClipRect(old_clip_x, old_clip_y, old_clip_w, old_clip_h);
    }
  }

  private static int currentCameraX() {
    return ease(cameraFromX, cameraToX, elapsedTicks - cameraMoveTick, cameraMoveDuration);
  }

  private static int currentCameraY() {
    return ease(cameraFromY, cameraToY, elapsedTicks - cameraMoveTick, cameraMoveDuration);
  }

  private static int clampCameraX(int x) {
    if (!horizontalNavigation) {
      return cameraToX;
    }
    int span = boundsRight - boundsLeft + 2 * scrollMargin;
    boolean pastLeft = boundsLeft - scrollMargin + x > viewX;
    boolean beforeRight = boundsRight + scrollMargin + x < viewX + viewWidth;
    if (span < viewWidth) {
      if (pastLeft && !beforeRight) {
        x = viewX + viewWidth - scrollMargin - boundsRight - 1;
      }
      if (!pastLeft && beforeRight || !pastLeft) {
        x = viewX + scrollMargin - boundsLeft + 1;
      }
    } else {
      if (pastLeft && !beforeRight) {
        x = viewX + scrollMargin - boundsLeft;
      }
      if (!pastLeft && beforeRight) {
        x = viewX + viewWidth - scrollMargin - boundsRight;
      }
    }
    return x;
  }

  private static int clampCameraY(int y) {
    int span = boundsBottom - boundsTop + 2 * scrollMargin;
    boolean pastTop = boundsTop - scrollMargin + y > viewY;
    boolean beforeBottom = boundsBottom + scrollMargin + y < viewY + viewHeight;
    if (span < viewHeight) {
      if (pastTop && !beforeBottom) {
        y = viewY + viewHeight - scrollMargin - boundsBottom - 1;
      }
      if (!pastTop && beforeBottom || !pastTop) {
        y = viewY + scrollMargin - boundsTop + 1;
      }
    } else {
      if (pastTop && !beforeBottom) {
        y = viewY + scrollMargin - boundsTop;
      }
      if (!pastTop && beforeBottom) {
        y = viewY + viewHeight - scrollMargin - boundsBottom;
      }
    }
    return y;
  }

  private static boolean isBelowView() {
    if (boundsBottom + cameraToY > viewY + viewHeight) {
      return true;
    }
    return false;
  }

  private static void setViewport(int x, int y, int width, int height) {
    viewX = 0;
    viewY = y;
    viewWidth = screenW;
    viewHeight = height;
  }

  /**
   * Moves the camera so that the item is inside the view.
   */
  private static void scrollToItem(int index) {
    int itemX = spriteX(index) + cameraToX;
    int itemY = spriteY(index) + cameraToY;
    int width = items[index].width;
    int height = items[index].height;
    int dx = 0;
    int dy = 0;
    if (itemX + width + scrollMargin > viewX + viewWidth) {
      dx = viewX + viewWidth - itemX - width - scrollMargin;
    }
    if (itemY + height + scrollMargin > viewY + viewHeight) {
      dy = viewY + viewHeight - itemY - height - scrollMargin;
    }
    if (itemX - scrollMargin < viewX) {
      dx = viewX - itemX + scrollMargin;
    }
    if (itemY - scrollMargin < viewY) {
      dy = viewY - itemY + scrollMargin;
    }
    int targetX = clampCameraX(cameraToX + dx);
    int targetY = clampCameraY(cameraToY + dy);
    if (targetX != cameraToX || targetY != cameraToY) {
      cameraMoveDuration = 400;
      cameraFromX = currentCameraX();
      cameraFromY = currentCameraY();
      cameraToX = targetX;
      cameraToY = targetY;
      cameraMoveTick = elapsedTicks;
    }
  }

  private static void setSpriteFixed(int id, boolean unused) {
    int index;
    if ((index = indexOfId(id)) != -1) {
      items[index].fixed = true;
    }
  }

  public static int getScoreRank(int table, int score) {
    if (loadedScoreTable != table || highScores == null) {
      loadScores(table);
    }

    for (int scoreIndex = 0; scoreIndex < 10; scoreIndex++) {
      if (score > highScores[scoreIndex]) {
        return scoreIndex;
      }
    }
    return -1;
  }

  public static int addScore(int table, String name, int score,
      int scene, int positions, String label) {
    if (loadedScoreTable != table || highScores == null) {
      loadScores(table);
    }

    int entryIndex = -1;
    int rank = 0;
    while (rank < 10) {
      if (score <= highScores[rank]) {
        rank++;
        continue;
      }

      for (int i = 8; i >= rank; i--) {
        for (int j = 0; j < 5; j++) {
          highScores[i + 1 + j * 10] = highScores[i + j * 10];
        }
        for (int j = 0; j < 2; j++) {
          highScoreNames[i + 1 + j * 10] = highScoreNames[i + j * 10];
        }
      }

      highScores[rank] = score; // points
      highScores[rank + 10] = rank; // ranking
      highScores[rank + 20] = 0;
      highScores[rank + 30] = (int) (currentTimeMs() / 1000L);
      highScores[rank + 40] = 0;
      highScoreNames[rank] = name; // names
      highScoreNames[rank + 10] = label == null ? "" : label;

      entryIndex = rank;
      break;
    }

    if (entryIndex < 0) {
      return -1;
    }

    // rank scores
    int tieRank = 1;
    int previousScore = -1;
    for (rank = 0; rank < 10; rank++) {
      if (highScores[rank] == previousScore && highScores[rank + 40] != 0) {
        highScores[rank + 10] = tieRank;
      } else {
        highScores[rank + 10] = rank + 1;
        tieRank = rank + 1;
        previousScore = highScores[rank];
      }
    }

    saveScores();
    return entryIndex;
  }

  private static boolean loadScores(int table) {
    if (highScores == null) {
      highScores = new int[50];
      highScoreNames = new String[20];
    }

    loadedScoreTable = table;

    byte[] data;
    if ((data = getCachedBytes(new StringBuffer().append("420").append(loadedScoreTable).toString())) != null) {
      try {
        byteIn = new ByteArrayInputStream(data);
        dataIn = new DataInputStream(byteIn);

        for (int i = 0; i < highScores.length; i++) {
          highScores[i] = dataIn.readInt();
        }

        for (int i = 0; i < highScoreNames.length; i++) {
          highScoreNames[i] = dataIn.readUTF();
        }

        byteIn = null;
        dataIn = null;
      } catch (Exception e) {}
      return true;
    }

    // init scores
    initRecords(table);
    return false;
  }

  private static boolean saveScores() {
    if (loadedScoreTable < 0) {
      return false;
    }

    boolean success = false;
    try {
      byteOut = new ByteArrayOutputStream();
      dataOut = new DataOutputStream(byteOut);

      for (int i = 0; i < highScores.length; i++) {
        dataOut.writeInt(highScores[i]);
      }

      for (int i = 0; i < highScoreNames.length; i++) {
        dataOut.writeUTF(highScoreNames[i]);
      }

      byte[] data = byteOut.toByteArray();

      byteOut = null;
      dataOut = null;

      success = putCachedBytes(new StringBuffer().append("420").append(loadedScoreTable).toString(), data);
    } catch (Exception e) {}
    return success;
  }

  private static void resetScores() {
    int savedTable = loadedScoreTable;

    for (int i = 0; i < 2; i++) {
      initRecords(i);
    }

    loadedScoreTable = savedTable;
  }


    private static void initRecords(int table) {
        if (highScores == null) {
            highScores = new int[50];
            highScoreNames = new String[20];
        }
        loadedScoreTable = table;
        for (int i = 0; i < 10; i++) {

            highScores[10 + i] = 1 + i;
            highScores[i] = -1;
            highScores[20 + i] = 0;
            highScoreNames[i] = "" + "";
            highScores[40 + i] = 0;
            highScores[30 + i] = (int) (currentTimeMs() / 1000);
            highScoreNames[10 + i] = "";
        }

        saveScores();
    }

    private static String buildRecord(int table) {
        if (loadedScoreTable != table) {
            loadScores(table);
        }
        StringBuffer s = new StringBuffer();
        for (int j = 0; j < 10; j++) {
            s.append('\024');
            s.append(highScores[j + 10]);
            s.append(' ');
            s.append(highScoreNames[j]);
            s.append('\025');
            s.append(highScores[j]);
        }

        return s.toString();
    }

    private static int hashString(String s) {
        int multiplier = 29917;
        int hash = 0;
        for (int j = 0; j < s.length(); j++) {
            hash = (hash % 32768) * multiplier + s.charAt(j) - 48 + 1;
            multiplier = multiplier * 32749 % 32768;
        }

        return hash;
    }

    // Shifts every character of the URL-safe alphabet by a fixed amount; the second argument is not used.
    private static String encodeUrl(String s, int shift) {
        StringBuffer out = new StringBuffer();
        String alphabet = "0123456789ABCDEFGHIJKLMNOP" + "QRSTUVWXYZabcdefghijklmnop" + "qrstuvwxyz-_.!~*'()";
        for (int j = 0; j < s.length(); j++) {
            char c = s.charAt(j);
            int index = alphabet.indexOf(c);
            if (index == -1) {
                out.append(c);
            } else {
                int alphabetLength = alphabet.length();
                index += 27 % (alphabetLength - 1) + 1;
                if (index >= alphabetLength) {
                    index -= alphabetLength;
                }
                out.append(alphabet.charAt(index));
            }
        }

        return out.toString();
    }

    private static boolean isScrollAnimating() {
        if (scrollStartTime + scrollDuration > elapsedTicks) {
            return true;
        } else {
            return false;
        }
    }

    private static void startScroll(int duration, int distance) {
        scrollStart = scrollPos;
        scrollStartTime = elapsedTicks;
        scrollDistance = distance;
        scrollDuration = duration;
        scrollVelocity = 0;
    }

    private static void addScroll(int velocityDelta) {
        scrollVelocity += velocityDelta;
        scrollDistance = 0;
    }

    private static void clampScroll() {
        if (scrollPos < 0) {
            scrollPos = 0;
        } else if (scrollLineCount > 0) {
            if (scrollPos > lineOffsets[scrollLineCount - 1] << 10) {
                scrollPos = lineOffsets[scrollLineCount - 1] << 10;
            }
        }
    }

    private static void updateScroll() {
        if (currentText == null) {
            return;
        }
        if (scrollStartTime + scrollDuration > elapsedTicks && scrollDuration != 0) {
            int leftTime = elapsedTicks - scrollStartTime;
            int distance = leftTime - (scrollDuration >> 1);
            if (distance < 0) {
                distance = -distance;
            }
            int newDistance = (scrollDuration >> 1) - distance;
            int t = newDistance * newDistance / (scrollDuration >> 1);
            int bounceFactor = (scrollDuration >> 1) - t;
            if (leftTime - (scrollDuration >> 1) < 0) {
                bounceFactor = -bounceFactor;
            }
            leftTime = (scrollDuration >> 1) + bounceFactor;
            scrollPos = scrollStart + leftTime * scrollDistance / scrollDuration;
            return;
        } else if (scrollVelocity != 0) {
            scrollTimeAccum += frameDeltaMs;
            for (; scrollTimeAccum > 10; scrollTimeAccum -= 10) {
                scrollPos += scrollVelocity;
                scrollStart = scrollPos;
                scrollVelocity = scrollVelocity * 920 >> 10;
                if (scrollVelocity > -10 && scrollVelocity < 10) {
                    scrollVelocity = 0;
                }
                clampScroll();
            }

        } else {
            scrollPos = scrollStart + scrollDistance;
        }
        clampScroll();
        for (int i = 0; i < scrollLineCount; i++) {
            if (lineOffsets[i] <= scrollPos >> 10 && lineOffsets[i + 1] > scrollPos >> 10) {
                currentLine = i;
                break;
            }
        }

    }

    private static void setBaseline(int i, boolean remember) {
        if (remember) {
            savedBaseline = i;
        }
        baseline = i;
    }

    // Breaks the text into positioned runs. A text run takes six shorts (start, length, x, y, width, height),
    // a style or color change one negative short, an icon four shorts (id, x, y, height).
    private static void layoutText(int i, int font, String s, int width, int height, boolean remember, boolean centered) {
        currentLine = 0;
        lineCount = 0;
        scrollPos = 0;
        startScroll(0, 0);
        int lastYield = (int) currentTimeMs();
        layoutReady = false;
        if (remember) {
            savedLayoutStyle = i;
            savedLayoutFont = font;
            savedLayoutWidth = width;
            savedLayoutHeight = height;
            savedLayoutText = s;
            savedLayoutCentered = centered;
        }
        layoutStyle = i;
        currentText = null;
        currentText = s;
        textViewHeight = height;
        textRunCount = 0;
        scrollLineCount = 0;
        maxLineWidth = 0;
        lastLineIndex = -1;
        int runPos = 0;
        int pos = 0;
        int x = 0;
        int lineY = 0;
        int fontHeight = getFontHeight(font);
        int spaceWidth = measureText(font, " ");
        int lineHeight = 0;
        int align = centered ? 2 : 0;
        lineOffsets[0] = 0;
        int lineIndex = 1;
        int cursorX = 0;
        int rightEdge = width;
        int iconPos = 0;
        int leftMargin = 0;
        int rightMargin = width;
        int floatBottom = -1;
        int iconLineStart = 0;
        int iconAlignStart = 0;
        int wordWidth = 0;
        int runLineStart = 0;
        boolean alignChanged = false;
        int runAlignStart = 0;
        int segmentStart = 0;
        int segmentEnd = 0;
        int nextAlign = align;
        int length = s.length();
        while (pos < length) {
            // let the display repaint during long layouts
            if (!allowAction || !inScene && allowAction) {
                if ((int) (currentTimeMs() - lastYield) > 250) {
                    busyFlag = true;
                    waitForRepaint();
                    lastYield = (int) currentTimeMs();
                }
            }
            char c = s.charAt(pos);
            pos++;
            boolean lineBreak = false;
            switch (c) {
                case '\n':
                    if (lineY < floatBottom - lineHeight) {
                        lineY = floatBottom - lineHeight;
                    }
                    floatBottom = -1;
                    lineBreak = true;
                    break;
                case '\u0013':
                case '\u0019':
                case '\u001b':
                case '\u001c': {
                    // tag with a decimal argument ended by ':'
                    int tagStart = pos - 1;
                    int value = 0;
                    for (; s.charAt(pos) != ':'; pos++) {
                        value = value * 10 + (s.charAt(pos) - 48);
                    }
                    pos++;
                    if (c != '\u0019' && c != '\u001c') {
                        if (c == '\u001b') {
                            textRuns[runPos++] = (short) -(value + 1 + 16383);
                            break;
                        }
                        textRuns[runPos++] = (short) -(value + 1);
                        font = canShowMenuTier(value);
                        spaceWidth = measureText(font, " ");
                        fontHeight = getFontHeight(font);
                        if (cursorX == segmentStart) {
                            lineHeight = fontHeight;
                        }
                        break;
                    }
                    int size;
                    if (value == 1) {
                        size = (platformScreenW >> 11) << 16 | 11;
                    } else {
                        int frame = getLevelCodeFor(value);
                        size = getFrameWidth(frame) << 16 | getFrameHeight(frame);
                    }
                    int iconWidth = size >> 16 & 0xffff;
                    int iconHeight = size & 0xffff;
                    if (c == '\u0019') {
                        // inline icon
                        x = cursorX;
                        cursorX += iconWidth;
                        if (cursorX > rightEdge && width >= iconWidth) {
                            pos = tagStart;
                            lineBreak = true;
                            cursorX -= iconWidth;
                            break;
                        }
                        iconRuns[iconPos++] = (short) value;
                        iconRuns[iconPos++] = (short) x;
                        iconRuns[iconPos++] = (short) lineY;
                        iconRuns[iconPos++] = (short) iconHeight;
                        if (lineHeight < iconHeight) {
                            lineHeight = iconHeight;
                        }
                        segmentEnd = cursorX;
                        if (pos == length) {
                            lineBreak = true;
                        }
                        break;
                    }
                    if (cursorX == 0) {
                        // floating icon at the start of a line
                        switch (align) {
                            case 0:
                                x = 0;
                                leftMargin = iconWidth;
                                cursorX = iconWidth;
                                break;
                            case 1: {
                                int edge = width - iconWidth;
                                x = edge;
                                rightMargin = edge;
                                rightEdge = edge;
                                break;
                            }
                            case 2:
                                x = (width - iconWidth) / 2;
                                lineHeight = iconHeight;
                                lineBreak = true;
                                for (int offset = fontHeight; offset < iconHeight; offset += fontHeight) {
                                    lineOffsets[lineIndex] = (short) (lineY + offset);
                                    lineIndex++;
                                }
                                break;
                            default:
                                break;
                        }
                        segmentStart = cursorX;
                        floatBottom = lineY + iconHeight + 2;
                        iconRuns[iconPos++] = (short) value;
                        iconRuns[iconPos++] = (short) x;
                        iconRuns[iconPos++] = (short) lineY;
                        iconRuns[iconPos++] = (short) iconHeight;
                        iconLineStart = iconPos;
                        iconAlignStart = iconPos;
                        break;
                    }
                    lineBreak = true;
                    pos = tagStart;
                    break;
                }
                case '\u0014':
                case '\u0015':
                case '\u0016':
                    alignChanged = true;
                    nextAlign = c - 20;
                    if (centered && align == 1 && nextAlign == 0 && cursorX > segmentStart) {
                        lineBreak = true;
                    }
                    if (align == 2 && nextAlign != 2 && cursorX > segmentStart) {
                        lineBreak = true;
                    }
                    break;
                case ' ':
                    if (cursorX > segmentStart) {
                        cursorX += spaceWidth;
                    }
                    for (; pos < length && s.charAt(pos) == ' '; pos++) {
                    }
                    break;
                default: {
                    pos--;
                    int wordStart = pos;
                    int lastBreak = -1;
                    int available = rightEdge - cursorX;
                    boolean breakAfter = false;
                    int fullWidth = rightMargin - leftMargin;
                    for (; pos <= length; pos++) {
                        int next = pos == length ? -1 : (int) s.charAt(pos);
                        if (next == 32 || next == 10 || next == 9 || next >= 19 && next <= 28 || next == -1) {
                            int w = measureText(font, s.substring(wordStart, pos));
                            if (w > available) {
                                if (lastBreak >= 0) {
                                    pos = lastBreak;
                                    if (next == 32 && w - wordWidth < fullWidth) {
                                        breakAfter = true;
                                    }
                                    break;
                                }
                                if (available < fullWidth && w < fullWidth) {
                                    pos = wordStart;
                                    lineBreak = true;
                                    break;
                                }
                                // the word alone is too wide: cut it where it still fits
                                pos = wordStart + 1;
                                int fit = measureText(font, s.substring(wordStart, pos));
                                int prev = fit;
                                for (; fit < available; fit = measureText(font, s.substring(wordStart, pos))) {
                                    pos++;
                                    prev = fit;
                                }
                                wordWidth = prev;
                                if (wordStart == --pos) {
                                    if (fit < fullWidth) {
                                        lineBreak = true;
                                        break;
                                    }
                                    pos++;
                                    wordWidth = measureText(font, s.substring(wordStart, pos));
                                }
                                break;
                            }
                            lastBreak = pos;
                            wordWidth = w;
                            if (next != 32) {
                                for (; s.charAt(pos - 1) == ' '; pos--) {
                                }
                                wordWidth = pos > wordStart ? measureText(font, s.substring(wordStart, pos)) : 0;
                                break;
                            }
                        }
                    }
                    if (!lineBreak) {
                        x = cursorX;
                        cursorX += wordWidth;
                        segmentEnd = cursorX;
                        textRuns[runPos++] = (short) wordStart;
                        textRuns[runPos++] = (short) (pos - wordStart);
                        textRuns[runPos++] = (short) x;
                        textRuns[runPos++] = (short) lineY;
                        textRuns[runPos++] = (short) wordWidth;
                        textRuns[runPos++] = (short) fontHeight;
                        if (breakAfter) {
                            lineBreak = true;
                        }
                        if (lineHeight < fontHeight) {
                            lineHeight = fontHeight;
                        }
                    }
                    break;
                }
            }
            if (pos == length) {
                lineBreak = true;
            }
            if (alignChanged || lineBreak) {
                if (maxLineWidth < cursorX) {
                    maxLineWidth = cursorX;
                }
                if (align != 0) {
                    // shift the finished segment right or to the center
                    int shift = rightEdge - segmentEnd;
                    if (align == 2) {
                        shift = (shift + 1) / 2;
                    }
                    while (runAlignStart < runPos) {
                        if (textRuns[runAlignStart] >= 0) {
                            textRuns[runAlignStart + 2] += shift;
                            runAlignStart += 6;
                            continue;
                        }
                        runAlignStart++;
                    }
                    for (; iconAlignStart < iconPos; iconAlignStart += 4) {
                        iconRuns[iconAlignStart + 1] += shift;
                    }
                    if (align == 1) {
                        maxLineWidth = rightEdge;
                        cursorX = segmentStart;
                        rightEdge = segmentStart + shift;
                    } else if (nextAlign == 1) {
                        cursorX = segmentEnd;
                    } else {
                        cursorX = segmentStart;
                        rightEdge -= segmentEnd;
                    }
                } else {
                    runAlignStart = runPos;
                    iconAlignStart = iconPos;
                }
                segmentStart = cursorX;
                alignChanged = false;
                align = nextAlign;
            }
            if (lineBreak) {
                // center the runs of the finished line vertically
                while (runLineStart < runPos) {
                    if (textRuns[runLineStart] >= 0) {
                        textRuns[runLineStart + 3] += (lineHeight - textRuns[runLineStart + 5]) / 2;
                        runLineStart += 6;
                        continue;
                    }
                    runLineStart++;
                }
                for (; iconLineStart < iconPos; iconLineStart += 4) {
                    iconRuns[iconLineStart + 2] += (lineHeight - iconRuns[iconLineStart + 3]) / 2;
                }
                lineY += lineHeight;
                lineHeight = fontHeight;
                if (lineY > floatBottom) {
                    cursorX = 0;
                    rightEdge = width;
                    leftMargin = 0;
                    rightMargin = width;
                } else {
                    cursorX = leftMargin;
                    rightEdge = rightMargin;
                }
                segmentStart = cursorX;
                segmentEnd = cursorX;
                lineOffsets[lineIndex] = (short) lineY;
                lineIndex++;
            }
        }
        while (lineY <= floatBottom) {
            lineY += fontHeight;
            lineOffsets[lineIndex] = (short) lineY;
            lineIndex++;
        }
        contentHeight = lineY;
        textRunCount = runPos;
        iconRunCount = iconPos;
        lineCount = lineIndex;
        while (lineIndex > 1) {
            lineIndex--;
            if (lineOffsets[lineCount - 1] - lineOffsets[lineIndex - 1] > height) {
                lineIndex++;
                break;
            }
        }
        scrollLineCount = lineIndex;
        layoutReady = true;
        busyFlag = false;
    }

    private static void paintText(int font, int x, int y, int scrollY) {
        if (!layoutReady) {
            return;
        }
        int savedColor = graphics.getColor();
        int baseFont = font;
        int runIndex = 0;
        int savedClipX = clipX;
        int savedClipY = clipY;
        int savedClipW = clipWidth;
        int savedClipH = clipHeight;
        int clipRight = savedClipX + savedClipW;
        int clipBottom = savedClipY + savedClipH;
        int boxTop = y - 1;
        int boxBottom = boxTop + frameHeight - (anchorY - frameY) * 2 + 2;
        int left = savedClipX < 0 ? 0 : savedClipX;
        int top = boxTop > savedClipY ? boxTop : savedClipY;
        setClipRect(left, top, (screenW < clipRight ? screenW : clipRight) - left, (boxBottom < clipBottom ? boxBottom : clipBottom) - top);
        int clampedScrollY = scrollY;
        int stopY = lastLineIndex < 0 ? textViewHeight + 1 : lineOffsets[lastLineIndex];
        int maxScrollY = contentHeight - textViewHeight;
        if (maxScrollY > 0 && scrollY > maxScrollY) {
            clampedScrollY = maxScrollY;
        }
        while (runIndex < textRunCount) {
            if (textRuns[runIndex] < 0) {
                int tag = -textRuns[runIndex] - 1;
                if (tag < 16383) {
                    font = tag != 0 ? canShowMenuTier(tag) : baseFont;
                } else {
                    tag -= 16383;
                    int color;
                    if (tag == 0) {
                        color = savedColor;
                    } else {
                        switch (tag) {
                            case 1:
                                color = 0;
                                break;
                            case 2:
                                color = 0xcc00;
                                break;
                            case 3:
                                color = 0xcccccc;
                                break;
                            case 4:
                                color = 0;
                                break;
                            case 5:
                                color = 0;
                                break;
                            default:
                                color = -1;
                                break;
                        }
                    }
                    graphics.setColor(color);
                }
                runIndex++;
                continue;
            }
            int runOffsetY = textRuns[runIndex + 3] - clampedScrollY;
            if (runOffsetY >= stopY) {
                break;
            }
            if (runOffsetY > -textRuns[runIndex + 5] && runOffsetY <= textViewHeight) {
                int runY = y + runOffsetY;
                int runX = x + textRuns[runIndex + 2];
                short start = textRuns[runIndex];
                drawText(font, currentText.substring(start, start + textRuns[runIndex + 1]), runX, runY, 20);
            } else if (runOffsetY >= 0) {
                break;
            }
            runIndex += 6;
        }
        int iconOffsetY;
        for (int iconIndex = 0; iconIndex < iconRunCount && (iconOffsetY = iconRuns[iconIndex + 2] - clampedScrollY) < stopY; iconIndex += 4) {
            if (iconOffsetY >= -iconRuns[iconIndex + 3] && iconOffsetY < textViewHeight) {
                int iconX = x + iconRuns[iconIndex + 1];
                int iconY = y + iconOffsetY;
                short iconId = iconRuns[iconIndex];
                if (iconId == 1) {
                    // icon 1 is a bar: left cap, stretched middle, right cap
                    drawFrame(themedFrame(36), iconX, iconY, 20, 0);
                    iconX += 20;
                    int barMiddleWidth = (platformScreenW >> 11) - 20 - 19;
                    int barOverflow = 0;
                    if (barMiddleWidth < 0) {
                        barOverflow = barMiddleWidth;
                        barMiddleWidth = 0;
                    }
                    drawTiledFrame(themedFrame(37), iconX, iconY, barMiddleWidth);
                    drawFrame(themedFrame(38), iconX + (barMiddleWidth + barOverflow), iconY, 20, 0);
                } else {
                    drawFrame(themedFrame(getLevelCodeFor(iconId)), iconX, iconY, 20, 0);
                }
            } else if (iconOffsetY >= 0) {
                break;
            }
        }
        setClipRect(savedClipX, savedClipY, savedClipW, savedClipH);
        graphics.setColor(savedColor);
    }

    private static void setViewport(int font, String text, int x, int y, int width, int height, int padX, int padY, int alignFlags, boolean flag) {
        int innerHeight = height - (padY << 1);
        int innerWidth = width - (padX << 1);
        layoutText(-1, font, text, innerWidth - 2, innerHeight, true, true);
        aEInit:
        {
            linesPerPage = innerHeight / getFontHeight(font);
            if (linesPerPage < 1) {
                linesPerPage = 1;
            }
        }
        pageCount = 1;
        for (int l2 = 1; l2 < lineCount; l2++) {
            if (lineOffsets[l2] - lineOffsets[currentLine] >= textViewHeight) {
                currentLine = l2 - 1;
                pageCount++;
            }
        }
        maxLine = scrollLineCount - 1;
        frameX = x + padX;
        frameY = y + padY;
        frameWidth = width - (padX << 1);
        frameHeight = height - (padY << 1);
        anchorX = frameX;
        anchorY = frameY;
        int textHeight = contentHeight;
        if (textHeight < frameHeight) {
            anchorY += frameHeight - textHeight >> 1;
        }
        if (alignFlags != 0) {
            if (pageCount == 1) {
                int spareHeight = height - (padY << 1) - textHeight;
                if ((alignFlags & 0x4) != 0 && (alignFlags & 0x8) != 0) {
                    frameY += spareHeight >> 1;
                    frameHeight -= spareHeight;
                } else if ((alignFlags & 0x4) != 0) {
                    anchorY = frameY + frameHeight - textHeight;
                    frameY = anchorY;
                    frameHeight = textHeight;
                } else if ((alignFlags & 0x8) != 0) {
                    anchorY = frameY;
                    frameHeight = textHeight;
                }
            }
            int spareWidth = width - (padX << 1) - maxLineWidth;
            if ((alignFlags & 0x1) != 0 && (alignFlags & 0x2) != 0) {
                frameX += spareWidth >> 1;
                frameWidth -= spareWidth;
            } else if ((alignFlags & 0x1) != 0) {
                frameX += spareWidth >> 1;
                frameWidth -= spareWidth >> 1;
            } else if ((alignFlags & 0x2) != 0) {
                frameWidth -= spareWidth >> 1;
            }
        }
        frameX -= padX;
        frameY -= padY;
        frameWidth += padX << 1;
        frameHeight += padY << 1;
        textFont = font;
        currentLine = 0;
        savedFrameX = frameX;
        savedFrameY = frameY;
        savedFrameWidth = frameWidth;
        savedFrameHeight = frameHeight;
        savedAnchorX = anchorX;
        savedAnchorY = anchorY;
    }

    private static boolean handleMenuScroll(int direction) {
        if (direction == 4 && (scrollPos & 0x3ff) != 0 && !isScrollAnimating()) {
            startScroll(250, -(scrollPos - (lineOffsets[currentLine] << 10)));
            return true;
        }
        if (direction == 2) {
            if (++currentLine > maxLine) {
                currentLine = maxLine;
                return false;
            }
        } else if (direction == 4 && --currentLine < 0) {
            currentLine = 0;
            return false;
        }
        startScroll(250, (lineOffsets[currentLine] << 10) - scrollPos);
        return true;
    }


    private static String runDialog(String prompt, String initialText, int topY, int maxLength, int c) {
        promptText = prompt;
        menuTopY = 96;
        maxTextLen = 8;
        if (initialText == null) typedText = "";
        else typedText = initialText;
        charCycleIndex = 0;
        hudFlag = true;
        confirmTyped = false;
        lastTextKey = -1;
        lastTextTime = elapsedTicks;

        boolean savedInScene = inScene;
        inScene = false;

        resetKeys();
        fastMode = true;
        textInputMode = 0;

        while (!confirmTyped) {
            if (gameThread == null) break;
            while (debugMode) {
                try {Thread.sleep(100);} catch (Exception e) {}
                if (gameThread == null) break;
            }

            updateFrameTimer();
            processKeys();

            if (gameThread == null) break;
            do {
                instance.requestRepaint();
                hasKeyInput = false;
                try {Thread.yield();} catch (Exception e) {}
            }
            while (!paintDone || hasKeyInput);

            fastMode = false;
        }
        hudFlag = false;
        inScene = savedInScene;
        return typedText;
    }

    private static int findCharIndex(int fontIndex, char ch) {
        int start = fontWidths[3 + (fontIndex - 3)];
        int glyphCount = fontWidths[3 + (fontIndex + 1 - 3)] - start;
        for (int k = 0; k < glyphCount; k++)
            if (fontWidths[4 + (start + k)] == ch) return k;

        return 0;
    }

    private static int nextRandom() {
        if (randomGenerator == null) randomGenerator = new Random();
        return randomGenerator.nextInt() & 0x7fffffff;
    }

    private static void drawTiled(int frame, int x, int y, int w, int h) {
        int cx2 = clipX;
        int cy2 = clipY;
        int cw2 = clipWidth;
        int ch2 = clipHeight;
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
        return (int)(((long) a * b) >> 11);
    }

    // fixed-point divide with 11 fraction bits
    private static int divFixed(int a, int b) {
        return (int) (((long) a << 11) / b);
    }

    /**
     * draw background box and border
     */
    private static void drawBackdrop(int x, int y, int width, int h) {
        int cx2 = clipX;
        int cy2 = clipY;
        int cw2 = clipWidth;
        int ch2 = clipHeight;

        final int left = 20;
        final int right = 220;

        setClipRect(left, 160, 200, h);

        for (int dy = 160; dy < 160 + h; dy += 364)
            for (int dx = left; dx < right; dx += 227) drawFrame(0, dx, dy, 20, 0);

        /**
         * Draws the borders of 200 * h.
         */
        setClipRect(left, 160, 200, h);

        final int
                boxH = h,
                boxW = 200,
                boxY = 160,
                boxX = left;

        final int cornerSize;
        cornerSize = 13;
        final int bothCorners = cornerSize * 2;
        final int edgeInset = 10;
        final int bothInsets = edgeInset * 2;
        int boxClipX = clipX;
        int boxClipY = clipY;
        int boxClipW = clipWidth;
        int boxClipH = clipHeight;
        drawFrame(20, boxX, boxY, 20, 0);
        drawFrame(20, boxX + boxW, boxY, 24, 1);
        drawFrame(20, boxX, boxY + boxH, 36, 3);
        drawFrame(20, boxX + boxW, boxY + boxH, 40, 2);

        setClipRect(boxX + cornerSize, boxY + edgeInset, boxW - bothCorners, boxH - bothInsets);
        for (int i = boxX + cornerSize; i < boxX + boxW - cornerSize; ++i) {
            drawFrame(21, i, boxY + edgeInset, 20, 0);
            drawFrame(21, i, boxY + boxH - edgeInset, 36, 2);
        }
        setClipRect(boxX + edgeInset, boxY + cornerSize, boxW - bothInsets, boxH - bothCorners);
        for (int i = boxY + cornerSize; i < boxY + boxH - cornerSize; ++i) {
            drawFrame(21, boxX + edgeInset, i, 20, 3);
            drawFrame(21, boxX + boxW - edgeInset, i, 24, 1);
        }
        setClipRect(boxClipX, boxClipY, boxClipW, boxClipH);
        setClipRect(cx2, cy2, cw2, ch2);
    }

    /**
     * Draws the information panel.
     */
    private static void drawPanel(int x, int y, int w, int h, int firstFrame, int fillFrame) {
        int savedClipX = clipX;
        int savedClipY = clipY;
        int savedClipW = clipWidth;
        int savedClipH = clipHeight;
        final int cornerW = getFrameWidth(59);
        final int cornerH = getFrameHeight(59);
        drawFrame(59, x, y, 20, 0);

        drawFrame(61, x + w, y, 24, 0);

        drawFrame(64, x, y + h, 36, 0);

        drawFrame(66, x + w, y + h, 40, 0);


        setClipRect(x + cornerW, y, w - (cornerW << 1), h);

        for (int i = x + cornerW; i < x + w - cornerW; i += getFrameWidth(60)) {
            drawFrame(60, i, y, 20, 0);
            drawFrame(65, i, y + h, 36, 0);
        }
        setClipRect(x, y + cornerH, w, h - (cornerH << 1));
        for (int i = y + cornerH; i < y + h - cornerH; i += getFrameHeight(62)) {
            drawFrame(62, x, i, 20, 0);
            drawFrame(63, x + w, i, 24, 0);
        }
        setClipRect(x + cornerW, y + cornerH, w - (cornerW << 1), h - (cornerH << 1));
        for (int i = y + cornerH; i < y + cornerH + h; i += getFrameHeight(67)) {
            for (int j = x + cornerW; j < x + cornerW + w; j += getFrameWidth(67)) {
                drawFrame(67, j, i, 20, 0);
            }
        }
        setClipRect(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    private static void showActionBanner(String text, int buttonTextId, short type) {
        actionFlag = true;
        actionType = type;
        bannerButtonTextId = buttonTextId;

        int boxHeight = 306;
        if (type == 1) boxHeight -= 15;
        setViewport(0, text,
                4, 4,
                232, boxHeight,
                16, 15, 15, true);
        setBaseline(-1, true);
    }

    private static void hideActionBanner() {
        setBaseline(0, true);
        actionFlag = false;
        bannerButtonTextId = -1;
        actionType = 0;
        actionFlag = false;
        resetSprites();
    }

    private static void loadStats() {
        byte data[];
        if ((data = getCachedBytes("stats")) != null) {
            statCounters = new int[20];
            for (int i = 0, len = statCounters.length; i < len; ++i)
                statCounters[i] = 0;
            try {
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                int version = dataIn.readInt();
                if (version == 1) {
                    for (int i = 0; i < 20; ++i)
                        statCounters[i] = dataIn.readInt();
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
                dataOut.writeInt(statCounters[i]);
            byte[] data = byteOut.toByteArray();
            byteOut = null;
            dataOut = null;
            putCachedBytes("stats", data);
        } catch (Exception ex) {
        }
    }

    private static void recordStat(int statIndex) {
        if (multiplayerMode) return;
        ++statCounters[statIndex];
        if (statIndex == 10)
            ++statCounters[12];
    }

    private static String buildStatsText() {
        String s = "";
        for (int i = 0; i < 20; i++) {
            String line = replacePlaceholder(stringTable[66], stringTable[45 + i], 1);
            String totals = "";
            int gamesPlayed = statCounters[0];
            if (gamesPlayed == 0)
                gamesPlayed = 1;

            totals = (i == 13) ? (((""
                    + (statCounters[10] / gamesPlayed))))
                    : (i == 5) ? (((""
                    + (statCounters[i] / gamesPlayed)))) : (((""
                    + statCounters[i])));

            switch (i) {
                case 3:
                case 4:
                case 2:
                    int time = statCounters[i];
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

    private static void clearEntryUsed() {
        if (entryUsed != null)
            for (int i = 0; i < entryUsed.length; ++i)
                entryUsed[i] = false;
    }

    private static int themedFrame(int key) {
        if (!(allowAction && gameMode != 0))
            return key;
        if (themeFrameMap != null) {
            int i = 0;
            while (i < themeFrameMap.length) {
                if (themeFrameMap[i].first == key)
                    return themeFrameMap[i].second;

                ++i;
                continue;
            }
        }

        return key;

    }

    private static int getRowOffset(int row) {

        if (row == 6 && !allowAction) return 3;

        if (gameMode == 1)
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
        else if (gameMode == 4)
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
        else if (gameMode == 3)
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
        else if (gameMode == 2)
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
        short from = entryRangeStart[(gameMode << 2) + offset];
        short to = entryRangeStart[(gameMode << 2) + offset + 1];
        int pick;
        do {
            pick = nextRandom() % (to - from) + from;
        } while (entryUsed[pick]);
        entryUsed[pick] = true;
        boolean allUsed = true;
        for (int i = from; i < to; ++i)
            if (!entryUsed[i]) allUsed = false;
        if (allUsed)
            for (int i = from; i < to; ++i)
                entryUsed[i] = false;
        return entryPool[pick];
    }

    private static void drawCars() {
        for (int i = 0; i < 60; ++i)
            drawFrame(cars[i].kind + 275,
                    toScreenX(cars[i].x),
                    toScreenY(cars[i].y - worldScrollY),
                    3, 0);
    }

    private static void spawnCar(int index) {
        short kind = (short) ((nextRandom() % 3));
        int speed = (1 << 11) * (50 + nextRandom() % 50);
        int width = divFixed((1 << 11) * ((nextRandom() % 4) + 3), screenScaleX);
        int length = divFixed((1 << 11) * ((nextRandom() % 80) + 80), screenScaleY);
        int x = divFixed((1 << 11) * (nextRandom() % screenW), screenScaleX);
        int y = divFixed(screenH * (1 << 11), screenScaleY);
        cars[index].x = x;
        cars[index].y = y + worldScrollY;
        cars[index].kind = kind;
        cars[index].speed = speed;
        cars[index].width = width;
        cars[index].length = length;
    }

    private static void drawRoadCars() {
        for (int i = 0; i < optionCount; ++i)
            drawFrame(398,
                    toScreenX(cars[i].x),
                    toScreenY(cars[i].y - worldScrollY),
                    3, 0);
    }

    private static void spawnRoadCar(int index) {
        int speed = (1 << 11) * (300 + nextRandom() % 300);
        int x = divFixed((1 << 11) * (nextRandom() % 320), screenScaleX);
        int y = divFixed(screenH * (1 << 11), screenScaleY);
        cars[index].x = x;
        cars[index].y = y + worldScrollY;
        cars[index].speed = speed;
    }

    private static void spawnPlayerCar() {
        short kind = (short) (5 + (nextRandom() % 2));
        cars[0].length = (trafficPhase + (nextRandom() % 6144 + 2048));
        cars[0].width = ((60 * (1 << 11)) + (8 * (1 << 11)) * (nextRandom() % 6)) / 100;
        cars[0].kind = kind;
        int x, y;
        if ((nextRandom() % 2) == 1) {
            cars[0].speed = 160;
            cars[0].kind = 5;
            x = ((nextRandom() % 320) + 160) * (1 << 11);
            y = (500 + (nextRandom() % 40)) * (1 << 11);
        } else {
            cars[0].speed = 230;
            cars[0].kind = 6;
            x = ((nextRandom() % 320) - 160) * (1 << 11);
            y = (500 + (nextRandom() % 40)) * (1 << 11);
        }
        cars[0].x = x;
        cars[0].y = y;
        // velocity along the heading: -sin for x, cos for y
        cars[0].velocityX = ((-sinTable[cars[0].speed] * 6) >> 3) * 60;
        cars[0].velocityY = ((sinTable[(cars[0].speed + 90) % 360] * 6) >> 3) * 60;

    }

    private static void resetEnemies() {
        enemyHead = 0;
        enemyTail = 0;
        grabbedEnemy = 0;
        hitEnemy = -1;
    }

    private static void addEnemy(int x, int y, int type) {
        int slot = enemyTail;
        enemies[slot].x = x;
        enemies[slot].y = y;
        enemies[slot].type = type;
        enemies[slot].speedY = 0;
        enemies[slot].phaseX = 0;
        enemies[slot].phaseY = 0;
        enemies[slot].offsetX = 0;
        enemies[slot].offsetY = 0;
        enemies[slot].timer = 0;
        enemyTail++;
        while (enemyTail >= MAX_ENEMIES) enemyTail -= MAX_ENEMIES;
    }

    private static void updateEnemies(int deltaTime) {
        int limit = divFixed(enemyLimit << 11, screenScaleY) >> 1;
        int e = enemyHead;

        // enemies live in a ring buffer of 30 slots
        while (e < enemyTail + MAX_ENEMIES) {
            int c;
            if (enemyHead < enemyTail) c = e;
            else if (e < MAX_ENEMIES) c = e;
            else c = e - MAX_ENEMIES;

            if (c == enemyTail) break;
            if (enemies[c].y - worldScrollY < -limit && enemies[c].type != 32) {
                enemies[c].type = 32;
                clearNearFlags();
            } else if (enemies[c].type == 32) {
            } else if (c == hitEnemy) {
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
                        int half = mulFixed(27 * (1 << 11), screenScaleX) >> 1;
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
                        if (enemies[c].timer == 0 && enemies[c].y - worldScrollY < worldViewHeight) {
                            enemies[c].phaseX = nextRandom() % 360;
                            enemies[c].phaseY = 120 * (1 << 11);
                            enemies[c].timer += 100 * (1 << 11);
                            enemies[c].speedY = 108 * (1 << 11);
                            enemies[c].offsetY = 4;
                        } else if (enemies[c].y - worldScrollY < worldViewHeight || enemies[c].timer != 0) {
                            int value;
                            enemies[c].timer = enemies[c].timer + deltaTime;
                            enemies[c].y += mulFixed(enemies[c].speedY, deltaTime);
                            value = 5 * (sinTable[enemies[c].phaseX] >> 3);
                            enemies[c].x += mulFixed(((value - enemies[c].offsetX) * 60) + enemies[c].phaseY, deltaTime);
                            enemies[c].phaseX = (enemies[c].phaseX + 8) % 360;
                            enemies[c].offsetX = value;
                            value = mulFixed(47 * (1 << 11), screenScaleX) >> 1;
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
        int e = enemyHead;

        while (e < enemyTail + MAX_ENEMIES) {
            int c;
            if (enemyHead < enemyTail) c = e;
            else if (e < MAX_ENEMIES) c = e;
            else c = e - MAX_ENEMIES;

            if (c == enemyTail) break;
            switch (enemies[c].type) {
                case 4:
                    drawFrame(themedFrame(39),
                            toScreenX(enemies[c].x),
                            toScreenY(enemies[c].y - worldScrollY),
                            3, 0);
                    break;
            }
            ++e;
        }
    }


    // Draws the objects held in the ring buffer of 30 slots between enemyHead and enemyTail.
    private static void drawObjects() {
        int index;
        for (int slot = enemyHead; slot < enemyTail + MAX_ENEMIES
                && (index = enemyHead < enemyTail ? slot : slot < MAX_ENEMIES ? slot : slot - MAX_ENEMIES) != enemyTail; slot++) {
            switch (enemies[index].type) {
                case 5:
                    {
                        if (nextRandom() % 3 == 1) {
                            int lift = 33 - getRowOffset(6);
                            drawFrame(themedFrame(46), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY) - lift, 3, 0);
                            break;
                        }
                        int lift = 33 - getRowOffset(6);
                        drawFrame(themedFrame(46), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY) - lift, 3, 0);
                        drawFrame(themedFrame(45), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY) + 12, 3, 0);
                        break;
                    }
                case 7:
                    drawFrame(themedFrame(167), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                    break;
                case 8:
                    drawFrame(themedFrame(166), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                    break;
                case 9:
                    if (enemies[index].phaseX > 0) {
                        drawFrame(themedFrame(40), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                        break;
                    }
                    drawFrame(themedFrame(40), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 4);
                    break;
                case 10:
                    {
                        int frame = enemyAnimFrames[(elapsedTicks >> 5) % enemyAnimFrames.length];
                        frame += 151;
                        drawFrame(themedFrame(frame), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                        break;
                    }
                case 11:
                    drawFrame(themedFrame(themedFrame(156)), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                    break;
                case 22:
                    {
                        int frame = (elapsedTicks >> 5) % 4;
                        frame += 168;
                        drawFrame(themedFrame(frame), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                        if (enemies[index].timer < 204) {
                            drawFrame(themedFrame(173), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                        }
                        break;
                    }
                case 26:
                    if (enemies[index].phaseX < 204) {
                        drawFrame(themedFrame(175), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 33, 0);
                        break;
                    }
                    drawFrame(themedFrame(174), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 33, 0);
                    break;
                case 30:
                    {
                        int frame = (elapsedTicks >> 6) % 6;
                        frame += 159;
                        drawFrame(themedFrame(frame), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                        break;
                    }
                case 31:
                    {
                        int frame = (enemies[index].timer >> 6) % -2;
                        frame += 156;
                        drawFrame(themedFrame(frame), toScreenX(enemies[index].x), toScreenY(enemies[index].y - worldScrollY), 3, 0);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private static void resetPlayer() {
        playerVelX = 0;
        playerVelY = boardWidth;
        playerAccelX = 0;
        playerAccelY = -gravityAccel;
        playerX = wrapSize >> 1;
        playerY = 0;
        grabX = playerX;
        grabY = playerY;
        facingLeft = true;
        jumpY = -33;
        activeFlags = 0;
        actionTimer = 0;
        turnAnchorX = playerX;
        nextBonusAt = nextRandom() % 9000 + 1000;
        nextClimbAt = nextRandom() % 9500 + 2500;
        nextSpecialAt = nextRandom() % 9000 + 3000;
        specialCount = 0;
        boostJumps = 0;
    }

    private static void setStateFlags(int flags) {
        activeFlags |= flags;
        actionTimer = 0;
        if ((flags & 0x3000) != 0) {
            comboTimer2 = 0;
        }
    }

    private static void clearStateFlags(int flags) {
        activeFlags &= ~flags;
    }

    private static void drawPlayer() {
        if (playerVelX < 0 && facingLeft) {
            turnAnchorX = playerX;
        } else if (playerVelX >= 0 && !facingLeft) {
            turnAnchorX = playerX;
        }
        if (playerX - turnAnchorX >= 11000) {
            facingLeft = false;
        }
        if (playerX - turnAnchorX < -11000 && allowAction) {
            facingLeft = true;
        }
        int drawY = toScreenY(playerY);
        if (playerY < 0 && (activeFlags & 0x400) != 0) {
            if (-playerY > scrollLineY) {
                drawY = toScreenY(scrollLineY);
            } else {
                drawY = toScreenY(0 - playerY);
            }
        }
        int bodyFrame = 41;
        if ((activeFlags & 0x4000) != 0) {
            bodyFrame = actionTimer / 409;
            bodyFrame += 41;
            drawY -= 33 - getFrameHeight(bodyFrame) >> 1;
        }
        if ((activeFlags & 0x8000) != 0) {
            bodyFrame = 43;
            drawY -= 33 - getFrameHeight(43) >> 1;
        }
        if ((activeFlags & 0x100) != 0) {
            bodyFrame = actionTimer / 204;
            bodyFrame += 41;
            drawY -= 33 - getFrameHeight(bodyFrame) >> 1;
        }
        if ((activeFlags & 0x200) != 0) {
            bodyFrame = 43;
            drawY -= 33 - getFrameHeight(43) >> 1;
        }
        int topY = drawY;
        int flameOffsetX;
        if (facingLeft) {
            flameOffsetX = -3;
        } else {
            flameOffsetX = 8;
        }
        if (hasTarget() && allowAction) {
            flameOffsetX = -4;
        }
        if ((activeFlags & 0x1000) != 0) {
            int frame = nextRandom() % 2;
            frame += 138;
            drawFrame(themedFrame(frame), toScreenX(playerX) + flameOffsetX, drawY - 16, 3, 0);
        } else if ((activeFlags & 0x2000) != 0) {
            int frame = nextRandom() % 4;
            frame += 138;
            if (frame <= 140) {
                drawFrame(themedFrame(frame), toScreenX(playerX) + flameOffsetX, drawY - 16, 3, 0);
            }
        }
        int gaugeY = drawY - getRowOffset(5);
        int drawX;
        if (hasTarget() && allowAction) {
            drawX = toScreenX(playerX);
            if (playerVelY > brickWidth) {
                drawY -= 2;
                drawFrame(themedFrame(68), drawX, drawY, 33, 0);
            } else {
                drawFrame(themedFrame(69), drawX, drawY, 33, 0);
            }
            topY -= 28;
            drawFrame(themedFrame(70), drawX, topY, 33, 0);
            if ((activeFlags & 0x20000) != 0) {
                if (playerVelY >= bottomEdge - 81920) {
                    drawFrame(themedFrame(149), drawX, gaugeY, 17, 0);
                } else if (playerVelY >= bottomEdge - 163840) {
                    drawFrame(themedFrame(148), drawX, gaugeY, 17, 0);
                } else if (playerVelY >= bottomEdge - 204800) {
                    drawFrame(themedFrame(147), drawX, gaugeY, 17, 0);
                } else {
                    drawFrame(themedFrame(146), drawX, gaugeY, 17, 0);
                }
            }
        } else {
            int transform = 0;
            if ((activeFlags & 0x100000) != 0) {
                if (facingLeft) {
                    transform = 4;
                }
                int shakeX = 0;
                int shakeY = 0;
                int frame;
                if (actionTimer > 6281) {
                    frame = (actionTimer >> 4) % 3 + 620;
                    if (nextRandom() % 4 > 2) {
                        shakeX = nextRandom() % 3 - 1;
                        shakeY = nextRandom() % 3 - 1;
                    }
                } else if (actionTimer > 3241) {
                    frame = (actionTimer >> 4) % 3 + 617;
                    shakeX = nextRandom() % 3 - 1;
                    shakeY = nextRandom() % 3 - 1;
                } else {
                    frame = (actionTimer >> 4) % 3 + 614;
                }
                drawX = toScreenX(playerX);
                drawFrame(613, drawX + shakeX, drawY - 74 + shakeY, 17, transform);
                drawFrame(frame, drawX + shakeX, drawY - 74 + shakeY + 74, 17, transform);
            } else {
                if (facingLeft) {
                    drawX = toScreenX(playerX) - 7;
                } else {
                    drawX = toScreenX(playerX) + 7;
                    transform = 4;
                }
                if ((activeFlags & 0x200000) != 0) {
                    int effectTransform = 0;
                    if (!dropFacingLeft) {
                        effectTransform = 4;
                    }
                    drawFrame(612, toScreenX(dropX), toScreenY(dropY - worldScrollY), 3, effectTransform);
                }
                if ((activeFlags & 0x4000) != 0) {
                    drawY = jumpY;
                }
                if (playerVelY > brickWidth) {
                    drawY -= 3;
                    drawFrame(themedFrame(44), drawX, drawY, 33, transform);
                } else {
                    drawFrame(themedFrame(bodyFrame), drawX, drawY, 33, transform);
                }
                if ((activeFlags & 0x20000) != 0) {
                    int anchor = 24;
                    int gaugeX = drawX + 7 + getRowOffset(2);
                    if (facingLeft) {
                        anchor = 20;
                        gaugeX = drawX - 7 - getRowOffset(2);
                    }
                    if (playerVelY >= bottomEdge - 81920) {
                        drawFrame(themedFrame(144), gaugeX, gaugeY, anchor, transform);
                    } else if (playerVelY >= bottomEdge - 163840) {
                        drawFrame(themedFrame(143), gaugeX, gaugeY, anchor, transform);
                    } else if (playerVelY >= bottomEdge - 204800) {
                        drawFrame(themedFrame(142), gaugeX, gaugeY, anchor, transform);
                    } else {
                        drawFrame(themedFrame(141), gaugeX, gaugeY, anchor, transform);
                    }
                }
                topY -= 33;
            }
        }
        if ((activeFlags & 0x800) != 0) {
            int frame = (elapsedTicks >> 6) % 2 + 71;
            int offsetX = -7;
            int transform = 4;
            if (facingLeft) {
                offsetX = 7;
                transform = 0;
            }
            drawFrame(themedFrame(frame), drawX + offsetX, topY, 3, transform);
        }
        if ((activeFlags & 7) != 0) {
            int baseX = drawX;
            int transform = 4;
            int attackX;
            if (facingLeft) {
                attackX = baseX + (24 + getRowOffset(1));
                transform = 0;
            } else {
                attackX = baseX - (24 + getRowOffset(1));
            }
            int attackY = toScreenY(playerY) + 4 - 33;
            int frame;
            if ((activeFlags & 1) == 1 && actionTimer > 61) {
                frame = elapsedTicks % 3 + 124;
            } else if ((activeFlags & 4) == 4 && actionTimer > 102) {
                frame = elapsedTicks % 3 + 130;
            } else {
                frame = elapsedTicks % 3 + 127;
            }
            drawFrame(themedFrame(frame), attackX, attackY, 17, transform);
        }
        if ((activeFlags & 8) != 0) {
            if (dropFacingLeft) {
                drawFrame(themedFrame(132), toScreenX(dropX), toScreenY(dropY), 17, 0);
            } else {
                drawFrame(themedFrame(132), toScreenX(dropX), toScreenY(dropY), 17, 4);
            }
        }
        if ((activeFlags & 0x70) != 0) {
            int climbY = topY - getRowOffset(4);
            int baseX = drawX;
            int transform = 4;
            int climbX;
            if (facingLeft) {
                climbX = baseX + (7 + getRowOffset(3));
                transform = 0;
            } else {
                climbX = baseX - (7 + getRowOffset(3));
            }
            int frame = elapsedTicks % 3 + 134;
            drawFrame(themedFrame(frame), climbX, climbY, 33, transform);
        }
        if ((activeFlags & 0x80) != 0) {
            drawFrame(themedFrame(133), toScreenX(dropX), toScreenY(dropY), 33, 0);
        }
        if ((activeFlags & 0x40000) != 0) {
            int anchor = 24;
            int transform = 4;
            if (dropFacingLeft) {
                transform = 0;
                anchor = 4;
            }
            drawFrame(themedFrame(141), toScreenX(dropX), toScreenY(dropY), anchor, transform);
        }
        // Darkens the screen around the player, leaving a lit circle in the middle.
        if (gameMode == 2 && !charFlag && allowAction && !bonusFlag) {
            int centerX = toScreenX(playerX);
            int centerY = drawY - 9;
            drawFrame(490, centerX, centerY, 40, 0);
            drawFrame(490, centerX, centerY, 24, 5);
            drawFrame(490, centerX, centerY, 36, 4);
            drawFrame(490, centerX, centerY, 20, 2);
            int top = getFrameHeight(themedFrame(4)) * 10 / 15;
            for (int x = centerX - 119; x > 0; x -= 64) {
                for (int y = top; y < screenH; y += 64) {
                    drawFrame(491, x, y, 24, 0);
                }
            }
            for (int x = centerX + 119; x < screenW; x += 64) {
                for (int y = top; y < screenH; y += 64) {
                    drawFrame(491, x, y, 20, 0);
                }
            }
            int savedClipX = clipX;
            int savedClipY = clipY;
            int savedClipWidth = clipWidth;
            int savedClipHeight = clipHeight;
            setClipRect(centerX - 119, top, 238, centerY - 119 - top);
            for (int x = centerX - 119; x < centerX + 119; x += 64) {
                for (int y = top; y < centerY - 119; y += 64) {
                    drawFrame(491, x, y, 20, 0);
                }
            }
            setClipRect(centerX - 119, centerY + 119, 238, screenH - centerY - 119);
            for (int x = centerX - 119; x < centerX + 119; x += 64) {
                for (int y = centerY + 119; y < screenH; y += 64) {
                    drawFrame(491, x, y, 20, 0);
                }
            }
            setClipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        }
    }

    private static void launchProjectile() {
        if ((activeFlags & 0x194d77) != 0) {
            return;
        }
        int shotVelocityX = 0;
        byte aimMode = dataBytes[3];
        boolean targetFound = false;
        if (aimMode == 0) {
            if (enemyHead != enemyTail) {
                int targetX = 0;
                int targetY = 0;
                int index;
                for (int slot = enemyHead; slot < enemyTail + MAX_ENEMIES
                        && (index = enemyHead < enemyTail ? slot : slot < MAX_ENEMIES ? slot : slot - MAX_ENEMIES) != enemyTail; slot++) {
                    if (enemies[index].type != 4 && enemies[index].type != 32 && enemies[index].y - worldScrollY > playerY
                            && enemies[index].y - worldScrollY < worldViewHeight) {
                        targetX = enemies[index].x;
                        targetY = enemies[index].y - worldScrollY;
                        if (enemies[index].type == 5) {
                            targetY += divFixed(93184, screenScaleY);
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
                    shotVelocityX = (targetX - playerX) * (2457600 / (targetY - playerY - playerHeight));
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
        int startY = playerY + playerHeight;
        if (effectCount < 0) {
            effectCount = 0;
        }
        if (effectCount < 10) {
            effects[effectCount].x = startX;
            effects[effectCount].y = startY + worldScrollY;
            effects[effectCount].speedX = shotVelocityX;
            if (gameMode != 1 && gameMode != 3) {
                effects[effectCount].speedY = 2457600;
                effects[effectCount].accelY = 0;
            } else {
                effects[effectCount].accelY = -6553600;
                effects[effectCount].speedY = 2355200;
                effects[effectCount].speedX = mulFixed(effects[effectCount].speedX, divFixed(2355200, 2457600));
                if (targetFound) {
                    effects[effectCount].speedY = mulFixed(2457, effects[effectCount].speedY);
                    effects[effectCount].speedX = mulFixed(2457, effects[effectCount].speedX);
                }
            }
            effectCount++;
            timeSinceShot = 0;
        }
        if (gameMode != 1 && gameMode != 3) {
            nextRandom();
        } else if (nextRandom() % 2 == 0) {
            return;
        }
    }

    private static boolean isBoosting() {
        if ((activeFlags & 0x3000c7) == 0 && ((activeFlags & 0x20) == 0 || actionTimer <= 1536)) {
            return false;
        }
        return true;
    }

    private static void resetPlatforms() {
        platformHead = 0;
        platformTail = 0;
        resetEnemies();
        platformsTrimmed = false;
    }

    // Appends a platform to the ring buffer of 120 slots; y is snapped to the height grid.
    private static void addPlatform(int x, int y, int flags, int moveSpeed, int itemOffset) {
        int snappedY = divFixed((mulFixed(y, screenScaleY) >> 11) << 11, screenScaleY);
        platforms[platformTail].x = x;
        platforms[platformTail].y = snappedY;
        platforms[platformTail].flags = flags;
        platforms[platformTail].time = 0;
        platforms[platformTail].speed = moveSpeed;
        platforms[platformTail].offset = itemOffset;
        platformTail++;
        while (platformTail >= MAX_SPRITES) {
            platformTail -= MAX_SPRITES;
        }
    }

    private static void updatePlatforms() {
        if (isBoosting() && !platformsTrimmed) {
            // Drops the platforms and objects that lie below the visible area.
            platformsTrimmed = true;
            int cutY = 0;
            int slot = (platformTail - 1 + MAX_SPRITES) % MAX_SPRITES;
            int index;
            while (slot >= platformHead - MAX_SPRITES
                    && (index = platformHead >= platformTail && slot < 0 ? slot + MAX_SPRITES : slot) != platformHead - 1 && index != MAX_SPRITES) {
                if (platforms[index].y - worldScrollY > worldViewHeight) {
                    slot--;
                    continue;
                }
                if (platformTail != (index + 1 + MAX_SPRITES) % MAX_SPRITES) {
                    platformTail = (index + 1 + MAX_SPRITES) % MAX_SPRITES;
                    cutY = platforms[index].y;
                }
                break;
            }
            if (cutY != 0) {
                int objectIndex;
                for (int objectSlot = (enemyTail - 1 + MAX_ENEMIES) % MAX_ENEMIES; objectSlot >= enemyHead - MAX_ENEMIES
                        && (objectIndex = enemyHead >= enemyTail && objectSlot < 0 ? objectSlot + MAX_ENEMIES : objectSlot) != enemyHead - 1
                        && objectIndex != MAX_ENEMIES; objectSlot--) {
                    if (enemies[objectIndex].y - worldScrollY > worldViewHeight) {
                        enemies[objectIndex].type = 32;
                    }
                }
            }
        }
        int last;
        if ((last = platformTail - 1) < 0) {
            last += MAX_SPRITES;
        }
        int lastY = platforms[last].y;
        if (platformTail == platformHead) {
            lastY = 61440;
            addPlatform(327680, lastY, 1, 0, 0);
        }
        if (lastY > 6144000 && lastY - worldScrollY < worldViewHeight && nextRandom() % 20 == 10 && (activeFlags & 0x100007) == 0
                && (!isBoosting() || !platformsTrimmed)) {
            spawnLevelEvents();
        }
        generatePlatforms(true, worldViewHeight - lastY + worldScrollY);
    }

    private static void generatePlatforms(boolean allowExtras, int distance) {
        if (distance < 0) {
            return;
        }
        int last;
        if ((last = platformTail - 1) < 0) {
            last += MAX_SPRITES;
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
        for (; y - startY < distance || (flags & 0x3c000000) != 0 || y - worldScrollY < worldViewHeight; y = nextY, flags = newFlags) {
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
                int scale = divFixed(screenW << 11, wrapSize);
                int speedValue;
                if ((speedValue = 60 * (1024 + nextRandom() % 10 * 102 + divFixed(worldScrollY, 61440000))) > 307200) {
                    speedValue = 307200;
                }
                moveSpeed = mulFixed(speedValue, scale);
                newFlags |= 4;
            }
            int x = (platformW >> 1) + nextRandom() % (wrapSize - platformW);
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
            if ((activeFlags & 0x20) != 0 && actionTimer > 2901 || (activeFlags & 4) != 0 && actionTimer > 1792
                    || (activeFlags & 0x100000) != 0 && actionTimer > 5652) {
                gap >>= 1;
            }
            if (gap < minPlatformGap && (flags & 0x3c000000) == 0) {
                gap = minPlatformGap;
            }
            int nextRow;
            nextY = (nextRow = (y >> 11) + gap) << 11;
            if ((newFlags & 0x3c000000) == 0) {
                int edgeMargin = divFixed(24576, screenScaleX);
                if (gameMode == 4 && specialCount < 3 && nextSpecialAt < row && nextSpecialAt != 0 && nextRandom() % 10 == 1
                        && (activeFlags & 0x77) == 0 && (newFlags & 4) == 0) {
                    newFlags |= 0x400000;
                    nextSpecialAt = 0;
                    specialCount++;
                    int margin = 3 * platformW >> 1;
                    if (x < margin) {
                        x = margin;
                    } else if (x > wrapSize - margin) {
                        x = wrapSize - margin;
                    }
                } else if (specialCount < 3 && nextClimbAt < row && (activeFlags & 0x100077) == 0) {
                    newFlags |= 0x10;
                    specialCount++;
                    nextClimbAt = nextRandom() % 10000 + 10000 + nextClimbAt;
                    int range = platformW - divFixed(34816, screenScaleX) - edgeMargin;
                    itemOffset = nextRandom() % range - (range >> 1);
                } else if (nextBonusAt < row && leftAllowed) {
                    if ((activeFlags & 0x100077) != 0) {
                        nextBonusAt = nextRandom() % 10000 + 10000 + nextBonusAt;
                    } else {
                        newFlags |= 0x20;
                        nextBonusAt = nextRandom() % 10000 + 10000 + nextBonusAt;
                        int range = platformW - divFixed(47104, screenScaleX) - edgeMargin;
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
                        int range = platformW - edgeMargin - edgeMargin;
                        itemOffset = nextRandom() % range - (range >> 1);
                    }
                }
            }
            addPlatform(x, nextY, newFlags, moveSpeed, itemOffset);
        }
    }


    private static void spawnLevelEvents()
    {
        spawn:
        while (true)
        {
            if (patternStarts == null || patternEvents == null)
            {
                return;
            }
            platformsTrimmed = false;

            int startSeg = ((platformTail - 1) + MAX_SPRITES) % MAX_SPRITES;
            int savedEnemyTail = enemyTail;
            int savedSegEnd = platformTail;
            int refY = platforms[startSeg].y;
            int refEndY = 0;
            for (int i = ((platformTail - 1) + MAX_SPRITES) % MAX_SPRITES; i >= platformHead - MAX_SPRITES;)
            {
                int idx = i;
                if (platformHead >= platformTail && idx < 0)
                {
                    idx += MAX_SPRITES;
                }
                if (idx != platformHead - 1 && idx != MAX_SPRITES)
                {
                    if ((platforms[idx].flags & 2097160) != 0)
                    {
                        refEndY = platforms[idx].y;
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
                generatePlatforms(false, (refY - refEndY) + 1138688);
            }
            int prev = platformTail - 1;
            if (prev < 0)
            {
                prev += MAX_SPRITES;
            }
            int baseY = platforms[prev].y;
            int baseFlags = platforms[prev].flags;
            if (platformTail == platformHead)
            {
                baseY = 0;
                baseFlags = 1;
            }
            int endSeg = ((platformTail - 1) + MAX_SPRITES) % MAX_SPRITES;
            boolean enemyAdded = false;
            short patternIndex;
            if (baseY < 30720000)
            {
                patternIndex = pickRandomEntry(false);
            }
            else
            {
                patternIndex = pickRandomEntry(true);
            }
            short startIndex = patternStarts[patternIndex];
            short stopIndex = patternStarts[patternIndex + 1];
            int firstNewEnemy = enemyTail % MAX_ENEMIES;
            // Each event is stored as three shorts: type, x, height
            for (int j = startIndex; j < stopIndex; j += 3)
            {
                int startX = patternEvents[j + 1] << 11;
                short height = patternEvents[j + 2];
                if (j == startIndex && height < minPlatformGap && (baseFlags & 1006632960) == 0)
                {
                    baseY += (minPlatformGap - height) << 11;
                }
                int eventY = baseY + (height << 11);
                short type = patternEvents[j];
                int itemOffset = nextRandom() % (platformW - 24576) - ((platformW - 24576) >> 1);
                int randomSpeed = divFixed(screenW << 11, wrapSize);
                int speedValue = 60 * (1024 + (nextRandom() % 10) * 102 + divFixed(worldScrollY, 61440000));
                if (speedValue > 307200)
                {
                    speedValue = 307200;
                }
                randomSpeed = mulFixed(speedValue, randomSpeed);
                switch (type)
                {
                    case 0:
                        addPlatform(startX, eventY, 1, 0, 0);
                        break;
                    case 1:
                        addPlatform(startX, eventY, 5, randomSpeed, 0);
                        break;
                    case 2:
                        addPlatform(startX, eventY, 67108864, 0, 0);
                        break;
                    case 3:
                        addPlatform(startX, eventY, 2, 0, 0);
                        break;
                    case 4:
                        addEnemy(startX, eventY, 4);
                        break;
                    case 6:
                        addPlatform(startX, eventY, 9, 0, itemOffset);
                        break;
                    case 12:
                        addPlatform(startX, eventY, 65536, 0, 0);
                        break;
                    case 13:
                        addPlatform(startX, eventY, 131072, 0, 409600);
                        break;
                    case 14:
                        addPlatform(startX, eventY, 262144, 0, 0);
                        break;
                    case 15:
                        addPlatform(startX, eventY, 524288, 0, 266240);
                        break;
                    case 16:
                        addPlatform(startX, eventY, 256, 0, 0);
                        break;
                    case 17:
                        addPlatform(startX, eventY, 256, 0, nextRandom() % 2000 + 1000);
                        break;
                    case 23:
                        addPlatform(startX, eventY, 1048577, 0, 0);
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
                                addEnemy(startX, platforms[(platformTail - 1 + MAX_SPRITES) % MAX_SPRITES]
                                        .y, type);
                            }
                            else
                            {
                                addEnemy(startX, eventY, type);
                            }
                            enemyAdded = true;
                        }
                        else
                        {
                            // Unknown event type: roll back and pick another pattern
                            enemyTail = savedEnemyTail;
                            platformTail = savedSegEnd;
                            continue spawn;
                        }
                        break;
                }
            }
            if (rightAllowed && enemyAdded && nextRandom() % 8 > 2)
            {
                if (startSeg == endSeg)
                {
                    return;
                }
                dropPassedSprites();
                int k = nextRandom() % ((endSeg - startSeg) % MAX_SPRITES) + startSeg;
                int segmentIndex = k % MAX_SPRITES;
                while ((platforms[segmentIndex].flags & 0x1) == 0 || (platforms[segmentIndex].flags & 0x700038) != 0)
                {
                    k = nextRandom() % ((endSeg - startSeg) % MAX_SPRITES) + startSeg;
                    segmentIndex = k % MAX_SPRITES;
                }
                platforms[segmentIndex].flags |= 0x80;
                int nextIndex = (segmentIndex + 1) % MAX_SPRITES;
                int pan = divFixed(50 << 10, screenScaleY);
                if (nextIndex != platformTail && platforms[nextIndex].y - platforms[segmentIndex].y <= pan)
                {
                    for (int m = nextIndex; m < platformTail + MAX_SPRITES; m++)
                    {
                        int sIdx = nextIndex < platformTail ? m : m < MAX_SPRITES ? m : m - MAX_SPRITES;
                        if (sIdx == platformTail)
                        {
                            break;
                        }
                        platforms[sIdx].y += pan;
                    }
                    for (int n = firstNewEnemy; n < enemyTail + MAX_ENEMIES; n++)
                    {
                        int enemyIdx = firstNewEnemy < enemyTail ? n : n < MAX_ENEMIES ? n : n - MAX_ENEMIES;
                        if (enemyIdx == enemyTail)
                        {
                            break;
                        }
                        enemies[enemyIdx].y += pan;
                    }
                }
                return;
            }
            return;
        }
    }

    private static void dropPassedSprites()
    {
        while (platformHead != platformTail && platforms[platformHead].y - worldScrollY < -worldViewHeight)
        {
            platformHead++;
            if (platformHead >= MAX_SPRITES)
            {
                platformHead -= MAX_SPRITES;
            }
        }
        while (enemyHead != enemyTail && enemies[enemyHead].y - worldScrollY < -worldViewHeight)
        {
            enemyHead++;
            if (enemyHead >= MAX_ENEMIES)
            {
                enemyHead -= MAX_ENEMIES;
            }
        }
    }

    private static void animatePlatforms(int dt)
    {
        for (int i = platformHead; i < platformTail + MAX_SPRITES; i++)
        {
            int idx = platformHead < platformTail ? i : i < MAX_SPRITES ? i : i - MAX_SPRITES;
            if (idx != platformTail)
            {
                if (platforms[idx].flags >= 134217728 && platforms[idx].flags < 536870912 && elapsedTicks
                        - platforms[idx].time > STEP_DURATION_MS)
                {
                    while (elapsedTicks - platforms[idx].time > STEP_DURATION_MS && platforms[idx].flags < 536870912)
                    {
                        int bit = platforms[idx].flags & 4;
                        platforms[idx].flags &= -5;
                        platforms[idx].flags <<= 1;
                        platforms[idx].flags |= bit;
                        platforms[idx].time += STEP_DURATION_MS;
                    }
                }
                else if ((platforms[idx].flags & 536870912) == 536870912)
                {
                    int shift = mulFixed(cameraDelay, 11);
                    platforms[idx].y -= shift;
                    platforms[idx].offset += shift;
                    if (platforms[idx].offset > 1966080)
                    {
                        platforms[idx].flags = 1073741824;
                    }
                }

                if ((platforms[idx].flags & 4) == 4)
                {
                    platforms[idx].x += divFixed(mulFixed(platforms[idx].speed, 11), screenScaleX);
                    if (platforms[idx].x - (platformW >> 1) < 0)
                    {
                        platforms[idx].speed = -platforms[idx].speed > platforms[idx].speed ? -platforms[idx].speed
                                : platforms[idx].speed;
                    }
                    else if (platforms[idx].x + (platformW >> 1) > wrapSize)
                    {
                        platforms[idx].speed = -platforms[idx].speed < platforms[idx].speed
                                ? -platforms[idx].speed
                                : platforms[idx].speed;
                    }
                }
                if ((platforms[idx].flags & 256) == 256)
                {
                    if (platforms[idx].offset == 0 && platforms[idx].y < worldScrollY + 307200)
                    {
                        platforms[idx].flags = 512;
                        platforms[idx].time = elapsedTicks;
                    }
                    else if (platforms[idx].time == 0 && platforms[idx].offset > 0
                            && platforms[idx].y - worldScrollY < worldViewHeight)
                    {
                        platforms[idx].time = elapsedTicks;
                    }
                    else if (platforms[idx].time > 0 && platforms[idx].offset > 0
                            && elapsedTicks - platforms[idx].time > platforms[idx].offset)
                    {
                        platforms[idx].flags = 512;
                        platforms[idx].time = elapsedTicks;
                    }
                }
                else if ((platforms[idx].flags & 0x200) == 512)
                {
                    if (elapsedTicks - platforms[idx].time > 120)
                    {
                        platforms[idx].flags = 1024;
                        platforms[idx].time = elapsedTicks;
                    }
                }
                else if ((platforms[idx].flags & 0x400) == 1024)
                {
                    if (elapsedTicks - platforms[idx].time > 120)
                    {
                        platforms[idx].flags = 2048;
                        platforms[idx].time = elapsedTicks;
                    }
                }
                else if ((platforms[idx].flags & 0x800) == 2048)
                {
                    if (elapsedTicks - platforms[idx].time > 120)
                    {
                        platforms[idx].flags = 4096;
                        platforms[idx].time = elapsedTicks;
                    }
                }
                else if ((platforms[idx].flags & 0x1000) == 4096)
                {
                    if (elapsedTicks - platforms[idx].time > 380)
                    {
                        platforms[idx].flags = 8192;
                        platforms[idx].time = elapsedTicks;
                        if (nextRandom() % 2 == 1)
                        {
                        }
                    }
                }
                else if ((platforms[idx].flags & 0x2000) == 8192)
                {
                    if (elapsedTicks - platforms[idx].time > 55)
                    {
                        platforms[idx].flags = 16384;
                        platforms[idx].time = elapsedTicks;
                    }
                }
                else if ((platforms[idx].flags & 0x4000) == 16384)
                {
                    if (elapsedTicks - platforms[idx].time > 55)
                    {
                        platforms[idx].flags = 32768;
                        platforms[idx].time = elapsedTicks;
                    }
                }
                else if ((platforms[idx].flags & 0x8000) == 32768)
                {
                    if (elapsedTicks - platforms[idx].time > 56)
                    {
                        platforms[idx].flags = 1073741824;
                    }
                }
                else
                {
                    if ((platforms[idx].flags & 0x10000) == 65536 || (platforms[idx].flags
                            &
                            0x20000) == 131072 || (platforms[idx].flags & 0x40000) == 262144 || (platforms[idx]
                                    .flags & 0x80000) == 524288)
                    {
                        int range;
                        if ((platforms[idx].flags & 0x30000) != 0)
                        {
                            range = 409600;
                        }
                        else
                        {
                            range = 266240;
                        }
                        if ((platforms[idx].flags & 0x50000) != 0 && platforms[idx].speed == 0
                                && platforms[idx].y - worldScrollY < worldViewHeight)
                        {
                            platforms[idx].speed = 1;
                        }
                        if ((platforms[idx].flags & 0xA0000) != 0 && platforms[idx].speed == 0
                                && platforms[idx].y - worldScrollY - range > worldViewHeight)
                        {
                            platforms[idx].speed = -1;
                        }
                        int newOffset = platforms[idx].offset + 660 * platforms[idx].speed;
                        // Bounce back at the ends of the travel range
                        if (newOffset > range && platforms[idx].speed > 0)
                        {
                            platforms[idx].speed = 0 - platforms[idx].speed;
                            newOffset = (range << 1) - newOffset;
                        }
                        if (platforms[idx].offset < 0 && platforms[idx].speed < 0)
                        {
                            platforms[idx].speed = 0 - platforms[idx].speed;
                            newOffset = 0 - newOffset;
                        }
                        platforms[idx].y += newOffset - platforms[idx].offset;
                        platforms[idx].offset = newOffset;
                        if (platforms[idx].y - worldScrollY < 0)
                        {
                            platforms[idx].flags = 1073741824;
                        }
                    }
                }
                if ((platforms[idx].flags & 2097152) != 0 && platforms[idx].offset > 0
                        && platforms[idx].offset < 4)
                {
                    platforms[idx].time += 11;
                    while (platforms[idx].time > 81)
                    {
                        platforms[idx].time -= 81;
                        platforms[idx].offset++;
                    }
                }
            }
            else
            {
                break;
            }
        }
    }

    private static void drawPlatforms()
    {
        int y;
        int i;
        int w;

        int pieceX;
        int left;
        int top;
        int itemX;
        int itemY;
        int itemTop;
        int shortfall;
        int idx;

        w = (platformScreenW >> 11);
        y = w - 12 - 11 - 10;

        shortfall = 0;
        if (y < 0)
        {
            shortfall = y;
            y = 0;
        }

        w = y - (y >> 1);

        for (i = platformHead; i < platformTail + MAX_SPRITES; i++)
        {
            idx = platformHead < platformTail ? i : i < MAX_SPRITES ? i : i - MAX_SPRITES;
            if (idx == platformTail)
            {
                break;
            }
            y = toScreenY(platforms[idx].y - worldScrollY);
            if (y < -24)
            {
                continue;
            }
            if ((platforms[idx].flags & 0xfff01) != 0 || (platforms[idx].flags & 2) == 2 && gameMode != 3)
            {
                drawPlatform(idx);
            }
            else
            {
                if ((platforms[idx].flags & 0x08000000) == 134217728)
                {
                    left = toScreenX(platforms[idx].x) - ((platformScreenW >> 11) >> 1);
                    top = toScreenY(platforms[idx].y - worldScrollY);
                    drawFrame(themedFrame(79), left, top, 20, 0);
                    pieceX = toScreenX(platforms[idx].x) + ((platformScreenW >> 11) >> 1);
                    drawFrame(themedFrame(80), pieceX + shortfall, top, 24, 0);
                }
                else if ((platforms[idx].flags & 0x10000000) == 268435456)
                {
                    left = toScreenX(platforms[idx].x) - ((platformScreenW >> 11) >> 1);
                    top = toScreenY(platforms[idx].y - worldScrollY);
                    drawFrame(themedFrame(81), left, top, 20, 0);
                    pieceX = toScreenX(platforms[idx].x) + ((platformScreenW >> 11) >> 1);
                    drawFrame(themedFrame(82), pieceX + shortfall, top, 24, 0);
                }
                else if ((platforms[idx].flags & 0x20000000) == 536870912)
                {
                    left = toScreenX(platforms[idx].x) - ((platformScreenW >> 11) >> 1);
                    top = toScreenY(platforms[idx].y - worldScrollY);
                    drawFrame(themedFrame(83), left, top, 20, 0);
                    pieceX = toScreenX(platforms[idx].x) + ((platformScreenW >> 11) >> 1);
                    drawFrame(themedFrame(84), pieceX + shortfall, top, 24, 0);
                }
                else if ((platforms[idx].flags & 67108864) == 67108864)
                {
                    left = toScreenX(platforms[idx].x) - ((platformScreenW >> 11) >> 1);
                    top = toScreenY(platforms[idx].y - worldScrollY);
                    drawFrame(themedFrame(74), left, top, 20, 0);
                    left += 12;
                    drawTiledFrame(themedFrame(75), left, top, w);
                    pieceX = left + w;
                    drawFrame(themedFrame(76), pieceX, top, 20, 0);
                    pieceX += 10;
                    drawTiledFrame(themedFrame(77), pieceX, top, w);
                    drawFrame(themedFrame(78), pieceX + w + shortfall, top, 20, 0);
                }
                else if ((platforms[idx].flags & 2) == 2 && gameMode == 3)
                {
                    left = toScreenX(platforms[idx].x) - ((platformScreenW >> 11) >> 1);
                    top = toScreenY(platforms[idx].y - worldScrollY);
                    drawFrame(322, left, top, 20, 0);
                    left += 5;
                    drawTiledFrame(323, left, top, w);
                    pieceX = left + w;
                    drawFrame(324, pieceX, top, 20, 0);
                    pieceX += 9;
                    drawTiledFrame(325, pieceX, top, w);
                    drawFrame(326, pieceX + w + shortfall, top, 20, 0);
                }
            }
        }

        for (i = (platformTail - 1 + MAX_SPRITES) % MAX_SPRITES; i >= platformHead - MAX_SPRITES; i--)
        {
            idx = i;
            if (platformHead >= platformTail && idx < 0)
            {
                idx += MAX_SPRITES;
            }
            if (idx == platformHead - 1 || idx == MAX_SPRITES)
            {
                break;
            }
            if ((platforms[idx].flags & 16) != 0)
            {
                itemX = toScreenX(platforms[idx].x + platforms[idx].offset);
                itemY = toScreenY(platforms[idx].y - worldScrollY);
                if (gameMode == 1)
                {
                    drawFrame(291, itemX, itemY, 33, 0);
                }
                else
                {
                    drawFrame(themedFrame(123), itemX, itemY, 33, 0);
                }
            }
            if ((platforms[idx].flags & 32) != 0)
            {
                itemX = toScreenX(platforms[idx].x + platforms[idx].offset);
                itemY = toScreenY(platforms[idx].y - worldScrollY);
                drawFrame(themedFrame(133), itemX, itemY, 33, 0);
            }
            if ((platforms[idx].flags & 8) != 0)
            {
                itemX = toScreenX(platforms[idx].x + platforms[idx].offset);
                itemY = toScreenY(platforms[idx].y - worldScrollY) + 1;
                drawFrame(themedFrame(118), itemX, itemY, 33, 0);
            }
            else
            if ((platforms[idx].flags & 64) != 0)
            {
                itemX = toScreenX(platforms[idx].x + platforms[idx].offset);
                itemY = toScreenY(platforms[idx].y - worldScrollY) + 1;
                drawFrame(themedFrame(119), itemX, itemY, 33, 0);
            }
            if ((platforms[idx].flags & 128) != 0)
            {
                itemX = toScreenX(platforms[idx].x + platforms[idx].offset);
                itemY = toScreenY(platforms[idx].y - worldScrollY);
                drawFrame(themedFrame(137), itemX, itemY, 33, 0);
            }
            if ((platforms[idx].flags & 1048576) != 0)
            {
                itemX = toScreenX(platforms[idx].x + platforms[idx].offset);
                itemY = toScreenY(platforms[idx].y - worldScrollY);
                if (gameMode == 1)
                {
                    drawFrame(292, itemX, itemY, 33, 0);
                }
                else
                {
                    drawFrame(themedFrame(141), itemX, itemY, 33, 0);
                }
            }
            if ((platforms[idx].flags & 2097152) != 0)
            {
                itemX = toScreenX(platforms[idx].x);
                itemTop = (toScreenY(platforms[idx].y - worldScrollY) + 1);
                if (platforms[idx].offset == 1)
                {
                    drawFrame(themedFrame(120), itemX, itemTop, 33, 0);
                }
                else if (platforms[idx].offset == 3)
                {
                    drawFrame(themedFrame(122), itemX, itemTop, 33, 0);
                }
                else
                {
                    drawFrame(themedFrame(121), itemX, itemTop, 33, 0);
                }
            }
            if ((platforms[idx].flags & 4194304) != 0)
            {
                itemX = toScreenX(platforms[idx].x);
                itemTop = toScreenY(platforms[idx].y - worldScrollY);
                drawFrame(612, itemX, itemTop, 33, 0);
            }
        }
    }

    private static void drawPlatform(int idx)
    {
        int w = (platformScreenW >> 11);

        int leftFrame = 36;
        int middleFrame = 37;
        int rightFrame = 38;

        if ((platforms[idx].flags & 5) == 5)
        {
            leftFrame = 85;
            middleFrame = 86;
            rightFrame = 87;
        }
        else if ((platforms[idx].flags & 2) == 2)
        {
            leftFrame = 88;
            middleFrame = 89;
            rightFrame = 90;
        }
        else if ((platforms[idx].flags & 256) == 256)
        {
            leftFrame = 94;
            middleFrame = 95;
            rightFrame = 96;
        }
        else if ((platforms[idx].flags & 512) == 512)
        {
            leftFrame = 97;
            middleFrame = 98;
            rightFrame = 99;
        }
        else if ((platforms[idx].flags & 1024) == 1024)
        {
            leftFrame = 100;
            middleFrame = 101;
            rightFrame = 102;
        }
        else if ((platforms[idx].flags & 2048) == 2048)
        {
            leftFrame = 103;
            middleFrame = 104;
            rightFrame = 105;
        }
        else if ((platforms[idx].flags & 4096) == 4096)
        {
            leftFrame = 106;
            middleFrame = 107;
            rightFrame = 108;
        }
        else if ((platforms[idx].flags & 8192) == 8192)
        {
            leftFrame = 109;
            middleFrame = 110;
            rightFrame = 111;
        }
        else if ((platforms[idx].flags & 16384) == 16384)
        {
            leftFrame = 112;
            middleFrame = 113;
            rightFrame = 114;
        }
        else if ((platforms[idx].flags & 32768) == 32768)
        {
            leftFrame = 115;
            middleFrame = 116;
            rightFrame = 117;
        }
        else if ((platforms[idx].flags & 65536) == 65536 || (platforms[idx].flags & 131072) == 131072
                || (platforms[idx].flags & 262144) == 262144 || (platforms[idx].flags & 524288) == 524288)
        {
            leftFrame = 91;
            middleFrame = 92;
            rightFrame = 93;
        }

        int middleW = w - getFrameWidth(themedFrame(leftFrame)) - getFrameWidth(themedFrame(rightFrame));
        int center_offset = 0;
        if (middleW < 0)
        {
            center_offset = middleW;
            middleW = 0;
        }

        int x = toScreenX(platforms[idx].x) - ((platformScreenW >> 11) >> 1);
        int y = toScreenY(platforms[idx].y - worldScrollY);

        drawFrame(themedFrame(leftFrame),
                x, y, 20, 0);

        x += getFrameWidth(themedFrame(leftFrame));

        drawTiledFrame(themedFrame(middleFrame), x, y, middleW);

        x += middleW + center_offset;
        drawFrame(themedFrame(rightFrame), x, y, 20, 0);

    }

    private static void drawTiledFrame(int frame, int x, int y, int width)
    {
        int tileW;
        int tileH;
        int tileX;
        int tileY;

        int clipLeft;
        int clipTop;
        int clipRight;
        int clipBottom;

        tileW = getFrameWidth(frame);
        tileH = getFrameHeight(frame);

        if (width >= tileW)
        {
            int tileCount = width / tileW;
            for (int tile_index = 0; tile_index < tileCount; tile_index++)
            {
                drawFrame(themedFrame(frame),
                        x, y, 20, 0);
                x += tileW;
                width -= tileW;
            }

        }
        // Draw the remaining partial tile clipped to the leftover width
        if (width > 0)
        {
            tileX = x - alignOffsetX(20, width);
            tileY = y - alignOffsetY(20, tileH);
            if (tileX < screenW && tileY < screenH && tileX + width >= 0 && tileY + tileH >= 0)
            {
                clipLeft = tileX;
                clipTop = tileY;
                clipRight = tileX + width;
                clipBottom = clipTop + tileH;
                if (clipLeft < clipX)
                {
                    clipLeft = clipX;
                }
                if (clipTop < clipY)
                {
                    clipTop = clipY;
                }
                if (clipRight > clipWidth + clipX)
                {
                    clipRight = clipWidth + clipX;
                }
                if (clipBottom > clipHeight + clipY)
                {
                    clipBottom = clipHeight + clipY;
                }
                graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                drawFrame(frame,
                        tileX, tileY, 0, 0);
                applyClip();
            }
        }
    }

    private static void clearEffects()
    {
        effectCount = 0;
        timeSinceShot = 0;
        hitEffect = -1;
    }

    private static void drawEffects()
    {
        int idx;
        int x;
        int y;

        for (idx = 0; idx < effectCount; idx++)
        {
            x = toScreenX(effects[idx].x);
            y = toScreenY(effects[idx].y - worldScrollY);
            if (gameMode == 4 && effects[idx].speedX > 819200)
            {
                drawFrame(611, x, y, 3, 0);
            }
            else if (gameMode == 4 && effects[idx].speedX < -819200)
            {
                drawFrame(610, x, y, 3, 0);
            }
            else
            {
                drawFrame(themedFrame(176), x, y, 3, 0);
            }
        }

        // Remove the effect that hit an enemy and apply the hit to that enemy
        if (hitEffect != -1)
        {
            for (idx = hitEffect; idx < effectCount - 1; idx++)
            {
                effects[idx].x = effects[idx + 1].x;
                effects[idx].y = effects[idx + 1].y;
                effects[idx].speedX = effects[idx + 1].speedX;
                effects[idx].speedY = effects[idx + 1].speedY;
            }
            effectCount--;
            hitEffect = -1;
            if (enemies[hitEnemy].type == 11)
            {
                enemies[hitEnemy].type = 31;
            }
            else if (enemies[hitEnemy].type == 22 && enemies[hitEnemy].offsetY > 0)
            {
                enemies[hitEnemy].offsetY--;
                enemies[hitEnemy].timer = 1;
            }
            else if (enemies[hitEnemy].type == 26 && enemies[hitEnemy].offsetX > 0)
            {
                enemies[hitEnemy].offsetX--;
                enemies[hitEnemy].phaseX = 0;
            }
            else
            {
                enemies[hitEnemy].type = 32;
            }
            hitEnemy = -1;
        }
    }


  // Stores the index of the first effect inside the box around the given point and reports whether one was found.
  private static boolean hitTestEffects(int centerX, int centerY, int boxWidth, int boxHeight) {
    int scaledW = divFixed(16384, screenScaleX);
    int scaledH = divFixed(16384, screenScaleY);
    int left = centerX - (boxWidth >> 1) - (scaledW >> 1);
    int right = centerX + (boxWidth >> 1) + (scaledW >> 1);
    int top = centerY + worldScrollY - (boxHeight >> 1) - (scaledH >> 1);
    int bottom = centerY + worldScrollY + (boxHeight >> 1) + (scaledH >> 1);
    int hit = -1;
    for (int i = 0; i < effectCount; i++) {
      if (effects[i].x > left && effects[i].x < right && effects[i].y > top && effects[i].y < bottom) {
        hit = i;
        break;
      }
    }
    if (hit != -1) {
      hitEffect = hit;
      return true;
    }
    return false;
  }

  private static boolean hasTarget() {
    if (hitEffect != -1) {
      return true;
    }
    if (effectCount <= 0 || timeSinceShot >= 1024) {
      return false;
    }
    return true;
  }

  private static void loadPlayerName() {
    loadScores(0);
    playerName = "";
    byte[] rb = getCachedBytes("player");
    if (rb != null) {
      try {
        byteIn = new ByteArrayInputStream(rb);
        dataIn = new DataInputStream(byteIn);
        playerName = dataIn.readUTF();
        byteIn = null;
        dataIn = null;
      } catch (Exception ex) {
        return;
      }
    }
  }

  private static void savePlayerName() {
    try {
      byteOut = new ByteArrayOutputStream();
      dataOut = new DataOutputStream(byteOut);
      dataOut.writeUTF(playerName);
      byte[] res = byteOut.toByteArray();
      byteOut = null;
      dataOut = null;
      putCachedBytes("player", res);
    } catch (Exception ex) {
      return;
    }
  }

  private static int submitScore(String playerName, int score) {
    if (multiplayerMode) {
      return -1;
    }
    return addScore(0, playerName, score, 0, 0, "");
  }

  private static void drawHighScores(int table, int markerFrame) {
    int rank = getScoreRank(table, scoreDisplay + (minY >> 11));
    if (rank == -1) {
      return;
    }
    for (int i = rank; i < 10; i++) {
      int amount = highScores[i];
      if (amount <= 0) {
        continue;
      }
      int scaled = amount << 11;
      if (amount >= scoreDisplay + (minY >> 11) || scaled - (scoreDisplay << 11) <= 0) {
        return;
      }
      int markerY = toScreenY(scaled - worldScrollY);
      drawFrame(markerFrame, screenW, markerY, 10, 0);
      int nameY = markerY - getFontHeight(0);
      graphics.setColor(0);
      drawText(0, highScoreNames[i], 240, nameY, 24);
    }
  }

  private static int getBestScore(int table) {
    if (loadedScoreTable != 0) {
      loadScores(0);
    }
    int best = 0;
    for (int i = 0; i < 10; i++) {
      int score = highScores[i];
      if (score > best) {
        best = score;
      }
    }
    return best;
  }

  private static boolean hasAnyScore(int table) {
    if (loadedScoreTable != 0) {
      loadScores(0);
    }
    for (int i = 0; i < 10; i++) {
      if (highScores[i] > 0) {
        return true;
      }
    }
    return false;
  }

  private static void openHomeLink() {
    openUrl("http://www.game-portal.example/H_NOKS60E3X1/?mb=1&cid=1");
    exitApp();
  }

  private static void openOnlineScores() {
    StringBuffer scoreBuffer = new StringBuffer();
    for (int i = 0; i < 1; i++) {
      if (hasAnyScore(0)) {
        scoreBuffer.append("s");
        scoreBuffer.append(0);
        scoreBuffer.append(getBestScore(0));
      }
    }
    String scoreText = scoreBuffer.toString();
    String requestUrl;
    if (scoreText != null) {
      StringBuffer idBuffer = new StringBuffer().append("i");
      if (messageText == null) {
        loadUserId();
      }
      if (messageText == null) {
        // build an id from the clock and the tick counter when none is stored
        messageText = new StringBuffer().append("").append((int) currentTimeMs()).toString();
        messageText = messageText.substring(messageText.length() - 9 < 0 ? 0 : messageText.length() - 9);
        String num = new StringBuffer().append("").append(elapsedTicks).toString();
        num = num.substring(num.length() - 6 < 0 ? 0 : num.length() - 6);
        messageText = messageText + num;
        if (messageText.length() > 15) {
          messageText = messageText.substring(0, 14);
        }
        saveUserId();
      }
      String idPart = idBuffer.append(messageText).append("_o").append("1").append("_").toString();
      String payload = idPart + scoreText;
      int i = hashString(payload);
      String signedPayload = payload + "_z" + i;
      requestUrl = "http://www.game-portal.example/H_NOKS60E3X1/?request=" + encodeUrl(signedPayload, 27);
    } else {
      requestUrl = null;
    }
    if (requestUrl != null) {
      openUrl(requestUrl);
    }
    exitApp();
  }

  private static void loadMultiplayerState() {
    int savedLastPlayer = -1;
    int savedCurrentPlayer = -1;
    byte[] rb = getCachedBytes("multi");
    if (rb != null) {
      try {
        byteIn = new ByteArrayInputStream(rb);
        dataIn = new DataInputStream(byteIn);
        savedLastPlayer = dataIn.readInt();
        savedCurrentPlayer = dataIn.readInt();
        if (savedLastPlayer != -1 && savedCurrentPlayer != -1) {
          for (int i3 = 0; i3 < 8; i3++) {
            playerNames[i3] = dataIn.readUTF();
          }
        }
        byteIn = null;
        dataIn = null;
      } catch (Exception e) {
      }
    }
    if (savedLastPlayer == -1 && savedCurrentPlayer == -1) {
      loadScores(1);
      currentPlayer = 0;
      bulletFlag = false;
    } else {
      currentPlayer = savedCurrentPlayer;
      lastPlayer = savedLastPlayer;
      loadScores(1);
      bulletFlag = true;
    }
  }

  private static void clearMultiplayerState(boolean clearNames) {
    if (lastPlayer == currentPlayer) {
      try {
        byteOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream(byteOut);
        dataOut.writeInt(-1);
        dataOut.writeInt(-1);
        byte[] res = byteOut.toByteArray();
        byteOut = null;
        dataOut = null;
        putCachedBytes("multi", res);
      } catch (Exception e) {
      }
      initRecords(1);
      currentPlayer = -1;
      if (clearNames) {
        for (int i = 0; i < 8; i++) {
          playerNames[i] = "";
        }
      }
    }
  }

  private static String getCurrentName() {
    if (currentPlayer < 0 || currentPlayer >= 8) {
      return "";
    }
    return playerNames[currentPlayer];
  }

  private static void handleCommand(int actionType) {
    switch (actionType) {
      case 14:
        dataBytes[3] = (byte) ((dataBytes[3] + 1) % 2);
        return;
      case 15: {
        int itemIndex = indexOfId(15);
        int itemX = itemIndex != -1 ? screenX(itemIndex) : -1;
        itemIndex = indexOfId(15);
        int itemWidth = itemIndex != -1 ? items[itemIndex].width : -1;
        getFontHeight(0);
        getFrameHeight(22);
        if (itemX + itemWidth > 237) {
          return;
        }
        break;
      }
      case 28:
        dialogFlag = true;
        showIntro();
        nextScreen = 14;
        return;
      case 1002:
        startGame();
        return;
      case 1003:
        goBack();
        return;
      case menuId_back:
        if (allowAction) {
          if (currentPlayer == lastPlayer) {
            clearMultiplayerState(true);
          }
          showIntro();
          setBaseline(-1, true);
          submitScore(playerName, scoreDisplay);
          resetKeys();
        } else {
          popMenu();
        }
        return;
      case 1005:
        submitScore(playerName, scoreDisplay);
        startGame();
        return;
      case 1006:
        setBaseline(0, true);
        currentPlayer++;
        playerName = "";
        resetSprites();
        startGame();
        return;
      case 1007:
        bossFlag = false;
        int item = selectedId();
        selectById(-1);
        menuDepth = 1;
        autoScroll = true;
        playerName = runDialog(stringTable[80].toLowerCase(), playerName, 96, 8, 0);
        autoScroll = false;
        selectById(item);
        resetKeys();
        bossFlag = true;
        return;
      case menuId_nextMultiplayerFresh:
        setBaseline(0, true);
        clearMultiplayerState(false);
        currentPlayer = 0;
        multiplayerMode = true;
        resetSprites();
        dialogFlag = true;
        startGame();
        return;
      case 1009:
        return;
      case 1010:
        initLevel();
        return;
      case 1000:
        activateItem(12, 1);
        return;
      case 1001:
        activateItem(13, 1);
        return;
      case 1013:
        openOnlineScores();
        return;
      case 1014:
        openHomeLink();
        return;
      case 1015:
        popMenu();
        return;
      case 1016:
        resetKeys();
        handleGameOver();
        return;
      default:
        if (allowAction && (inScene || !allowAction)) {
          break;
        }
        activateItem(actionType, 1);
        break;
    }
  }

  private static void drawButton(String label, int x, int y, int width, int height, boolean highlighted) {
    label = label.toLowerCase();

    if (allowAction) {
      if (menuSlideY != 0 && (inScene || !allowAction)) {
        y += toScreenY(menuSlideY);
      }
    }
    getFontHeight(0);

    height -= 2;
    graphics.setColor(highlighted ? 14257788 : 16049353);
    graphics.fillRect(x, y, width, height);
    graphics.setColor(1118481);
    graphics.drawRect(x, y, width, height);

    graphics.setColor(0);
    graphics.setColor(0);

    drawText(0, label, x + (width >> 1), y + height - (height - getFontHeight(0) >> 1), 1 | 32);
  }

  private static void drawSlider(int currentIndex, int count, int x, int y, int width, int height) {
    drawFrame(14, x, y + 5, 20, 0);
    for (int i = 21; i < width - 21; i += 4) {
      drawFrame(15, x + i, y + 5, 20, 0);
    }
    drawFrame(16, width + x, y + 5, 16 | 8, 0);
    int step = (width - 15) / 6;
    drawFrame(17, step * currentIndex + x + 7, y, 16 | 1, 0);
  }

  private static void showScreen(int screen) {
    dataShorts[922] = 0;
    resetSprites();
    contentBottom = 0;
    if (screen == 0) {
      multiplayerMode = false;
      hasPendingAction = false;
      if (getFontHeight(0) > getFontHeight(0)) {
        getFontHeight(0);
      } else {
        getFontHeight(0);
      }
      listTopY = 260;

      addList(15, 5, true, false, 5, 20, 0, listTopY, screenW, 60);
      jumpTo(15, gameMode);
      setSpriteFixed(15, true);
      setDragging(15, false);
      hasPendingAction = true;
    }
    if (getMenuType(screen) == 0 || getMenuType(screen) == 5) {
      getFontHeight(1);
      getFontHeight(0);
      getFontHeight(0);
      getFontHeight(0);
      int fontHeight = getFontHeight(0);
      if (screen == 0 || screen == 14) {
        int viewportHeight = 250 - (screenH - listTopY + 15);
        setViewport(0, 70, screenW, viewportHeight);
      } else {
        int bottom = topBarH + (42 + getFontHeight(0));
        setViewport(0, 42 + getFontHeight(0), screenW, screenH - bottom);
        getFontHeight(0);
      }
      if (screen == 12) {
        setViewport(0, 0, screenW, screenH);
      }
      dataShorts[914] = 0;
      int visibleCount = countVisibleItems(screen);
      for (int i = visibleCount - 1; i >= 0; i--) {
        int entryId = getVisibleItem(screen, i);
        if (entryId != 25 || hasAnyScore(0)) {
          continue;
        }
        dataShorts[812 + ((entryId << 2) + 2)] = 2;
      }
      int numItems = countVisibleItems(screen);
      int y = viewY;
      for (int i = 0; i < numItems; i++) {
        int itemId = getVisibleItem(screen, i);
        int textWidth = 0;
        int textHeight = 0;
        short s = dataShorts[812 + ((itemId << 2) + 3)];
        if (stringTable[s] != null) {
          textWidth = measureText(0, stringTable[s]) + 8 + 8;
        }
        if (textWidth <= entryDefaultW) {
          textWidth = entryDefaultW;
        }
        textHeight = getFontHeight(0) + 3 + 5;
        if (textHeight <= entryDefaultH) {
          textHeight = entryDefaultH;
        }
        if (dataShorts[812 + (itemId << 2)] == 4) {
          textHeight = fontHeight * 5 >> 1;
          textWidth = 226;
        }
        if (dataShorts[812 + (itemId << 2)] == 6) {
          textHeight = fontHeight * 5 >> 1;
          textWidth = 226;
        }
        if (itemId == 15) {
          textHeight = fontHeight * 3 >> 1;
          textHeight += getFrameHeight(22);
          int boxWidth = getFrameWidth(22);
          boxWidth += 15;
          if (boxWidth > screenW) {
            boxWidth = screenW;
          }
          addList(itemId, 5, true, false,
              5,
              20,
              120 - (boxWidth >> 1),
              y,
              boxWidth,
              textHeight);
          jumpTo(itemId, gameMode);
          setSpriteFixed(itemId, true);
          setDragging(itemId, false);
        } else if (dataShorts[812 + (itemId << 2)] == 5) {
          textHeight = fontHeight * 5 >> 1;
          int frame = dataBytes[1] / 8;
          addProgressBar(itemId, 0, 8, frame, false, 5, 20, 56, y, 128, textHeight);
        } else {
          int x = 0;
          int flags = 17;
          int align = 17;

          if (screen == 0 || screen == 5 || screen == 4) {
            textWidth = measureText(0, stringTable[s]) + 16 + 8;
            if (60 > textWidth) {
              textWidth = 60;
            }
            if (fireHeld || allowAction) {
            } else {
              // the first four entries of these menus sit at fixed places
              int ypos = y;
              if (i < 4) {
                flags = 5;
                align = 20;
              }
              if (i == 0) {
                x = 18;
                ypos = 80;
              } else if (i == 1) {
                x = 30;
                ypos = 120;
              } else if (i == 2) {
                x = screenW - 15 - textWidth;
                ypos = 120 + 40;
              } else if (i == 3) {
                x = screenW - 30 - textWidth;
                ypos = 120 + 40 + 40;
              }
              y = ypos;
            }
          }
          addTextSprite(itemId, stringTable[s], flags, align, x, y, textWidth, textHeight);
        }
        if (screen == 1) {
          if (itemId != 8 && itemId != 5 && itemId != 19 && itemId != 20) {
            y += (textHeight / 2) + (textHeight / 3);
          } else {
            y += textHeight + 6;
          }
        } else {
          y += textHeight + 6;
        }
      }
      int firstVisibleIndex = getVisibleItem(screen, 0);
      contentBottom = y;

      setListMode(true);
      inverted = isScrollingScreen(screen);
      bossFlag = true;
      wrapAround = true;
      if (buttonY[cursorIndex] != -1) {
        selectById(buttonY[cursorIndex]);
      } else {
        selectById(firstVisibleIndex);
      }
    }

    if (getMenuType(screen) == 1 || getMenuType(screen) == 4) {
      int textTop = 42 + getFontHeight(0);
      if (screen == 3) {
        getScoreRank(0, 0);
        String scoreText = "";
        for (int i = 0; i < 10; i++) {
          String entryText = buildEntryText(i + 1, highScores[i], highScoreNames[i]);
          scoreText += entryText;
        }
        setViewport(0, scoreText, 11, textTop, 218, 282 - textTop, 0, 0, 8, true);
        setBaseline(-1, true);
      } else {
        if (nameText != null) {
          setViewport(0, nameText, 7, textTop, 226, 282 - textTop, 0, 0, 8, true);
        }
      }
      setBaseline(-1, true);
    }

    if (screen == 13) {
      resetSprites();
      bossFlag = false;
      resetKeys();
      multiplayerMode = true;
      int fontHeight = getFontHeight(0);
      int frameHeight = fontHeight * 5 >> 1;
      int y = 58 + getFontHeight(0);

      addProgressBar(1009, 0, 6, lastPlayer - 1, false, 5, 20, 56, y, 128, frameHeight);
      int yi = y + (frameHeight + 6);
      short s = dataShorts[919];
      int width = measureText(0, stringTable[s]);
      if (width <= entryDefaultW) {
        width = entryDefaultW;
      }
      int height = fontHeight * 3 >> 1;
      if (height <= entryDefaultH) {
        height = entryDefaultH;
      }
      addTextSprite(26, stringTable[s], 17, 17, 0, yi, width, height);
      selectById(1009);
      loadMultiplayerState();

      if (bulletFlag) {
        resetSprites();
        dialogFlag = true;
        return;
      }
      setListMode(true);
      bossFlag = true;
    }
    if (screen == 6) {
      resetSprites();
      bossFlag = false;
      resetKeys();
      int startY = 42 + getFontHeight(0);
      setViewport(0, buildStatsText(), 11, startY, 218, 282 - startY, 0, 0, 8, true);
      setBaseline(-1, true);
    }

    if (screen == 14) {
      resetSprites();
      bossFlag = false;
      resetKeys();
      drawOptionPair(menuId_back, menuId_nextMultiplayerFresh, 78, 84);
      showPlayerScores(16, 48);
      setListMode(true);
    }
    if (screen == 10) {
      resetSprites();
      short stringId = dataShorts[819];
      measureText(0, stringTable[stringId]);
      getFontHeight(0);
      int textTop = 42 + getFontHeight(0);
      String scoreText = replacePlaceholder(stringTable[90], new StringBuffer().append("").append(highScores[0]).toString(), 1);
      setViewport(0, scoreText, 15, textTop, 210, screenH - textTop - 38, 0, 0, 8, true);
      setBaseline(-1, true);
      resetKeys();
      bossFlag = true;
    }
    if (screen == 11) {
      resetSprites();
      short stringId = dataShorts[819];
      measureText(0, stringTable[stringId]);
      getFontHeight(0);
      int textTop = 42 + getFontHeight(0) + 15;
      setViewport(0, stringTable[91], 15, textTop, 210, screenH - textTop - 53, 0, 0, 8, true);
      setBaseline(-1, true);
      resetKeys();
      bossFlag = true;
    }
  }


    /* ------------------------------ Drawing ------------------------------ */

    /** Draws the background, decorations, titles and soft keys for the given screen. */
    private static void drawScreen(int screen)
    {
        int tilesBottom = screenH;
        if (screen != 2)
        {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 275, screenW, 45);

            int n = 38;
            if (screen == 0)
            {
                n = 45;
            }
            if (screen == 0)
            {
                tilesBottom = screenH - n;
            }
        }

        // Ground tiles
        for (int i = tilesBottom; i > 0; i -= 69)
        {
            drawFrame(1, 0, i, 36, 0);
        }
        for (int i = tilesBottom; i > 0; i -= 69)
        {
            for (int j = 19; j < screenW; j += 227)
            {
                drawFrame(0, j, i, 36, 0);
            }
        }

        if ((screen == 0 || screen == 1 || screen == 13 || screen == 4 || screen == 5 || screen == 12) && !fireHeld && !allowAction)
        {
            if (screen == 0)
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

        if ((getMenuType(screen) == 1 || getMenuType(screen) == 4 || screen == 14 || screen == 9 || screen == 10 || screen == 11 || screen == 6) && !fireHeld && !allowAction)
        {
            drawFrame(52, 218, 0, 24, 0);
            drawFrame(53, 233, 42, 24, 0);
            drawFrame(56, 210, 21, 24, 0);
        }

        if (screen == 0 || screen == 1 || screen == 3 || screen == 13 || screen == 14 || screen == 8 || screen == 7 || screen == 2 || screen == 6 || screen == 4
                || screen == 5 || screen == 12 || screen == 9 || screen == 10 || screen == 11)
        {
            int i = 0;

            if (screen == 0)
            {
                i = 28;
            }

            drawFrame(34, 0, i, 20, 0);

            if (screen != 0 && screen != 14)
            {
                graphics.setColor(0);
                // Screen title looked up through the data table
                drawText(0, stringTable[dataShorts[710 + (dataShorts[screen + 797] + 1)]].toLowerCase(), 202, 37, 24);
            }
        }

        if (getMenuType(screen) == 1 || getMenuType(screen) == 4 || screen == 10 || screen == 11 || screen == 6 || screen == 14)
        {
            graphics.setColor(0);
            paintText(textFont, anchorX, anchorY, scrollPos >> 10);
            drawTextScrollArrows();
        }

        if (fireHeld)
        {
            graphics.setColor(0x000000);

            int fontHeight = getFontHeight(0);

            drawText(0, dialogText.toLowerCase(), 120, fontHeight + 42 + 6, 17);
        }

        if (screen == 14)
        {
            int textY = 42;
            if (42 + getFontHeight(0) > frameY)
            {
                textY = frameY - getFontHeight(0);
            }
            String message = replacePlaceholder(stringTable[86], highScoreNames[0], 1).toLowerCase();

            graphics.setColor(0x000000);

            drawText(0, message, 120, textY, 17);
        }

        drawPlayer();

        if (screen == 0)
        {
            int frame = 31;
            for (int i = 0; i < screenW; i += 38)
            {
                if (fireHeld)
                {
                    drawFrame(frame, i, 268, 20, 0);
                }
                else
                {
                    drawFrame(frame, i, 244, 20, 0);
                }

                frame++;
                if (frame > 33)
                {
                    frame = 31;
                }
            }
        }

        if ((screen == 0 || screen == 1 || screen == 13 || screen == 4 || screen == 5 || screen == 12) && !fireHeld && !allowAction && screen == 0)
        {
            drawPlayer();
            drawOverlays();
            drawPlatforms();
        }

        if (!fireHeld && screen != 14)
        {
            int leftLabel;
            if (dataReady)
            {
                if (onTitleScreen)
                {
                    leftLabel = 100;
                }
                else if (fireHeld)
                {
                    leftLabel = 1;
                }
                else
                {
                    int itemIndex = indexOfId(selectedId());
                    if ((itemIndex < 0 ? -1 : items[itemIndex].type) == 0)
                    {
                        leftLabel = 4;
                    }
                    else
                    {
                        leftLabel = -1;
                    }
                }
            }
            else
            {
                leftLabel = -1;
            }

            int rightLabel = !dataReady ? -1 : fireHeld ? 2 : cursorIndex > 0 ? 5 : allowAction ? 8 : 7;

            if (screen == 10 || screen == 11)
            {
                leftLabel = 1;
            }
            drawSoftKeys(leftLabel, rightLabel);

            if (!fireHeld)
            {
                // Scroll arrows
                if (boundsTop + cameraToY < viewY)
                {
                    drawFrame(19, 120, getUpArrowCoord(false, screen), getUpArrowCoord(true, screen), 0);
                }

                if (canScrollDown(screen))
                {
                    drawFrame(18, 120, getDownArrowCoord(false, screen), getDownArrowCoord(true, screen), 0);
                }
            }
        }
    }

    private static boolean canScrollDown(int screen)
    {
        if (screen == 0)
        {
            if (contentBottom > viewY + viewHeight && isBelowView())
            {
                return true;
            }
            return false;
        }
        if (screen == 14)
        {
            if (contentBottom > viewY + viewHeight)
            {
                return true;
            }
            return false;
        }
        return isBelowView();
    }

    /** Returns the anchor when {@code wantAnchor} is set, the y position otherwise. */
    private static int getUpArrowCoord(boolean wantAnchor, int screen)
    {
        int anchor, y;
        if (screen == 1)
        {
            getFontHeight(0);
        }
        if (screen == 1)
        {
            y = viewY - getFontHeight(0);
            anchor = 33;
        }
        else
        {
            y = 10;
            anchor = 17;
        }

        if (screen == 13 || screen == 14 || screen == 10 || screen == 11)
        {
            y = frameY - 1;
            if (screen == 14)
            {
                y -= (getFontHeight(0) << 1) / 3;
            }
        }
        if (wantAnchor)
        {
            return anchor;
        }
        return y;
    }

    /** Returns the anchor when {@code wantAnchor} is set, the y position otherwise. */
    private static int getDownArrowCoord(boolean wantAnchor, int screen)
    {
        int y = viewY + viewHeight + 1;

        if (getMenuType(screen) == 1 || getMenuType(screen) == 4 || screen == 13 || screen == 14 || screen == 6 || screen == 3 || screen == 10 || screen == 11)
        {
            y = frameY + frameHeight + 1;
        }
        if (wantAnchor)
        {
            return 17;
        }
        return y;
    }

    private static void drawSoftKey(int labelId, boolean pressed, int side)
    {
        if (labelId < 0)
        {
            return;
        }
        if (labelId == 16)
        {
            int x = 0, y = 0, anchor = 0;
            if (side == 0)
            {
                x = 15;
                y = screenH;
                anchor = 36;
            }
            else if (side == 1)
            {
                x = 225;
                y = screenH;
                anchor = 40;
            }
            drawFrame(178, x, y, anchor, 0);

            return;
        }

        int sz = measureText(0, stringTable[labelId]) + 26;
        if (sz < 52)
        {
            sz = 52;
        }

        int keyY;
        if (side != 0 && side != 1)
        {
            keyY = 0;
        }
        else
        {
            keyY = screenH;
        }
        int keyX;
        if (side == 0)
        {
            keyX = 0;
        }
        else
        {
            keyX = screenW;
            keyX--;
        }

        if (side == 1 || side == 2)
        {
            drawFrame(7, keyX, keyY, 40, 0);
            return;
        }
        drawFrame(6, keyX, keyY, 36, 0);
    }

    private static void drawSoftKeys(int leftLabel, int rightLabel)
    {
        if (leftLabel >= 0)
        {
            drawSoftKey(leftLabel, false, 0);
        }

        if (rightLabel >= 0)
        {
            drawSoftKey(rightLabel, false, 1);
        }
    }

    /* ------------------------------ HUD ------------------------------ */
    private static void drawTextScrollArrows()
    {
        int x;
        int y1;
        int y2;

        x = 120 + (frameWidth >> 1);
        if (x >= 225)
        {
            x = 224;
        }

        y1 = frameY - 1;
        y2 = frameY + frameHeight + 1;

        if ((hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0) == 14)
        {
            y1 -= (getFontHeight(0) << 1) / 3;
        }

        graphics.setColor(0xFFCC33);

        if (scrollPos > 0)
        {
            drawFrame(19, x, y1, 33, 0);
        }

        if (scrollLineCount > 0 && scrollPos < lineOffsets[scrollLineCount - 1] << 10)
        {
            drawFrame(18, x, y2, 17, 0);
        }
    }

    private static void drawScoreList()
    {
        int lineY;
        int lineHeight;

        lineHeight = panelHeight(menuId_back);

        lineY = 0;
        if (menuSlideY != 0)
        {
            lineY += toScreenY(menuSlideY);
        }

        lineY += 33;
        drawFrame(35, 120, lineY, 17, 0);
        lineY += 53;

        if (scoreDisplay >= 0 && drawLine(stringTable[97], scoreDisplay, lineY))
        {
            lineY += getFontHeight(0);
        }
        int y = lineY + ((lineHeight >> 1) + 6);

        // Best score, or the current one when it is higher
        int best = highScores[0];
        if (best <= 0 || best < scoreDisplay)
        {
            best = scoreDisplay;
        }
        if (best >= 0)
        {
            drawLine(stringTable[98], best, y);
        }

        if (!bonusFlag)
        {
            drawPlayer();
            drawOverlays();
            drawPlatforms();
            drawEnemies();
        }
    }

    /** Draws a label followed by a value, on two lines if they do not fit the width. */
    private static boolean drawLine(String label, int value, int y)
    {
        String labelText = label.toLowerCase();
        String valueText = " " + value;

        int labelW;
        int valueW;
        int w;

        labelW = measureText(0, labelText);
        valueW = measureText(0, valueText);
        w = labelW + valueW;

        int x = 120 - w / 2;

        if (w > screenW)
        {
            graphics.setColor(0x000000);
            drawText(0, labelText, 120 - labelW / 2, y, 20);
            drawText(0, valueText, 120 - valueW / 2, y + getFontHeight(0), 20);

            return true;
        }

        graphics.setColor(0x000000);
        drawText(0, labelText, x, y, 20);
        drawText(0, valueText, x + labelW, y, 20);

        return false;
    }

    /* ------------------------------ Level/Game transitions ------------------------------ */
    private static void handleGameOver()
    {
        stopAllSounds();

        gameOverShown = false;

        if (bonusFlag && !bulletFlag)
        {
            return;
        }

        bonusFlag = true;

        resetSprites();

        resetKeys();

        hideActionBanner();

        if (!multiplayerMode)
        {
            if (statCounters[12] > statCounters[11])
            {
                statCounters[11] = statCounters[12];
            }

            ++statCounters[0];

            // Play time in seconds
            statCounters[3] = (elapsedTicks - sessionStart) / 1000;
            statCounters[2] += statCounters[3];

            if (statCounters[3] > statCounters[4])
            {
                statCounters[4] = statCounters[3];
            }

            statCounters[1] = scoreDisplay;
            statCounters[5] += scoreDisplay;

            saveStats();
        }

        if (multiplayerMode)
        {
            bossFlag = false;

            if (!bulletFlag)
            {
                resetKeys();

                menuDepth = 1;
                autoScroll = true;

                String name = runDialog(stringTable[80].toLowerCase(), getCurrentName(), 96, 8, 0);

                if (currentPlayer >= 0 && currentPlayer < 8)
                {
                    playerNames[currentPlayer] = name;
                }
                autoScroll = false;

                addScore(1, getCurrentName(), scoreDisplay, 0, 0, "");

                try
                {
                    byteOut = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(byteOut);

                    dataOut.writeInt(lastPlayer);

                    dataOut.writeInt(currentPlayer);
                    for (int i = 0; i < 8; i++)
                    {
                        dataOut.writeUTF(playerNames[i]);
                    }

                    byte[] res = byteOut.toByteArray();

                    byteOut = null;
                    dataOut = null;

                    putCachedBytes("multi", res);
                }
                catch (Exception e)
                {
                }

                if (currentPlayer == lastPlayer)
                {
                    handleCommand(28);
                }
                else
                {
                    showContinueMenu();
                    resetKeys();
                    showPlayerScores(16, 33);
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

        int newHighScore = 0;
        for (int i = 0; i < 10; i++)
        {
            if (scoreDisplay > highScores[i])
            {
                newHighScore = 1;
                break;
            }
        }
        if (newHighScore != 0)
        {
            bossFlag = false;

            resetKeys();
            menuDepth = 1;
            autoScroll = true;

            if (playerName.equals(""))
            {
                playerName = runDialog(stringTable[80].toLowerCase(), playerName, 96, 8, 0);
            }
            autoScroll = false;
            resetKeys();
        }

        showMainMenu();

        bossFlag = true;
        setListMode(true);
        wrapAround = true;

        selectById(1005);
    }

    private static void resumeSession()
    {
        hideActionBanner();

        if (multiplayerMode)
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
        setClipRect(0, 0, screenW, screenH);

        h = getFontHeight(0) + 7;
        if (h <= entryDefaultH)
        {
            h = entryDefaultH;
        }

        y = 86 + (((h >> 1) + 6) << 1);

        drawTextItem(1007, stringTable[80].toLowerCase(), 17, 17, 0, y);
        y += 35;

        padY = (282 - y - 70) >> 2;

        getRowHeight();

        int playAgainY = y + 6 + padY;
        int backY = y + (padY + 35) + 6 + (padY >> 1);

        drawTextItem(1005, stringTable[79], 17, 17, 0, playAgainY);

        drawTextItem(menuId_back, stringTable[78], 5, 17, 165, backY);
    }

    private static int showContinueMenu()
    {
        int leftItem, leftLabel;

        getFontHeight(0);
        setClipRect(0, 0, screenW, screenH);

        setListMode(true);

        leftItem = 1006;
        leftLabel = 28;
        if (currentPlayer == lastPlayer)
        {
            leftItem = 28;
            leftLabel = 94;
        }
        drawOptionPair(leftItem, menuId_back, leftLabel, 78);
        showPlayerScores(16, 74);

        return -1;
    }

    private static void drawOptionPair(int leftItem, int rightItem, int leftLabel, int rightLabel)
    {
        int y = screenH - getFontHeight(0) - 7;

        drawTextItem(leftItem, stringTable[leftLabel], 5, 20, 0, y);
        setSpriteFixed(leftItem, true);

        drawTextItem(rightItem, stringTable[rightLabel], 9, 24, 0, y);
        setSpriteFixed(rightItem, true);

        addBinding(rightItem, 43, 0);

        addBinding(leftItem, 0x30008, 0);
    }

    private static void showPlayerScores(int count, int top)
    {
        String text;

        getScoreRank(1, 0);

        text = "";
        for (int a = 0; a <= lastPlayer; a++)
        {
            text = text + buildEntryText(a + 1, highScores[a], highScoreNames[a]);
        }

        setViewport(0, text, 16, top + 15, 208, screenH - top - 32 - 15 - 15, 0, 0, 8, true);

        setBaseline(-1, true);
    }

    private static String buildEntryText(int position, int value, String name)
    {
        String rankText = "" + position;
        String valueText;
        String text;

        text = replacePlaceholder(stringTable[85], rankText, 1);

        text = replacePlaceholder(text, name, 2);

        if (value != -1)
        {
            valueText = insertSeparators("" + value, stringTable[35]);
        }
        else
        {
            valueText = "\n";
        }

        return replacePlaceholder(text, valueText, 3);
    }

    /* ------------------------------ Levels ------------------------------ */
    private static void resetGame()
    {
        dataBytes[4] = 1;
        readHintsEnabled();

        dataBytes[6] = 1;
        clearEntryUsed();

        currentPlayer = lastPlayer;

        clearMultiplayerState(true);

        if (statCounters != null)
        {
            int[] scores = statCounters;
            int length = scores.length;
            for (int i = 0; i < length; i++)
            {
                scores[i] = 0;
            }
        }

        saveStats();

        playerName = "";
        loadPlayerName();
    }

    private static void initLevel()
    {
        resetPlatforms();

        // Positions are fixed-point with 10 fractional bits
        addPlatform(122880, 83 << 11, 1, 0, 0);

        resetPlayer();

        playerAccelX = 0;
        playerVelX = 0;
        playerX = platforms[platformHead].x;
        playerAccelY = 0;
        playerVelY = 1105920;

        playerY = -163840;
        playerY = -81920;
        playerVelY = 3 * boardWidth >> 2;

        facingLeft = false;
        accumulator = 0;

        clearEffects();

        addEnemy(532480, 778240, 5);

        worldScrollY = 0;
    }

    private static void handleSoftKey(int action)
    {
        if (action == 4)
        {
            readHintsEnabled();
        }
    }

    private static void drawTextItem(int id, String label, int flags, int align, int x, int y)
    {
        int width;

        width = measureText(0, label) + 15;
        if (width <= entryDefaultW)
        {
            width = entryDefaultW;
        }

        addTextSprite(id, label, flags, align, x, y, width, getRowHeight());
    }

    private static int getRowHeight()
    {
        int height = getFontHeight(0) + 7;
        if (height <= entryDefaultH)
        {
            height = entryDefaultH;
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


    private static void stepPhysics(int delta) {
        if (bonusFlag) {
            return;
        }

        int stepTime = 11;

        for (int i = 0; i < effectCount; ++i) {
            if (i == hitEffect) continue;
            effects[i].x += mulFixed(stepTime, effects[i].speedX);
            effects[i].speedY += mulFixed(stepTime, effects[i].accelY);
            effects[i].y += mulFixed(stepTime, effects[i].speedY);
        }
        timeSinceShot += stepTime;

        // Drop effects that left the visible area
        for (int i = effectCount - 1; i >= 0; --i) {
            if (effects[i].y - worldScrollY <= worldViewHeight &&
                    effects[i].y - worldScrollY >= 0 &&
                    effects[i].x <= wrapSize &&
                    effects[i].x >= 0) continue;
            for (int j = i; j < effectCount - 1; ++j) {
                effects[j].x = effects[j + 1].x;
                effects[j].y = effects[j + 1].y;
                effects[j].speedX = effects[j + 1].speedX;
                effects[j].speedY = effects[j + 1].speedY;
            }
            --effectCount;
        }

        if (((activeFlags & 0x10400) != 0) && ((activeFlags & 0xC300) == 0)) {
            if (gameMode == 0) {
                charFlag = false;
            }

            playerVelY += mulFixed(playerAccelY, stepTime);
            if (playerVelY < cdFloor) {
                playerVelY = cdFloor;
            }
            playerY += mulFixed(playerVelY, stepTime);

            if ((activeFlags & 0x10000) != 0) {
                backdropScrollY = 0;
                charFlag = true;
                if (actionTimer > 1269) {
                    handleGameOver();
                }
            }
            if ((activeFlags & 0x400) != 0) {
                if (actionTimer > 1638) {
                    backdropScrollY = 0;
                    charFlag = true;
                }
                if (actionTimer > 1751) {
                    clearStateFlags(0x400);
                    setStateFlags(0x10000);
                    clearStateFlags(0x80);
                    clearStateFlags(0x200000);
                    clearStateFlags(8);
                    clearStateFlags(0x40000);
                    playerY = scrollLineY;
                    menuSlideY = 0;
                    return;
                }
                if (!gameOverShown && !multiplayerMode) {
                    gameOverShown = true;
                    showMainMenu();
                    bossFlag = false;
                    menuSlideY = -983040;
                }
                worldScrollY = worldScrollY - 13200;
                backdropScrollY = scoreDisplay - (worldScrollY >> 11);
                backdropScrollY = backdropScrollY % 364;
                menuSlideY = menuSlideY + 13200;
                int slideLimit = divFixed(655360, screenScaleY);
                if (menuSlideY > slideLimit) {
                    menuSlideY = slideLimit;
                }
                return;
            }
        } else {

            updateEnemies(stepTime);

            playerVelY += mulFixed(playerAccelY, stepTime);
            if (playerVelY < cdFloor) {
                playerVelY = cdFloor;
            }
            playerY += mulFixed(playerVelY, stepTime);
            if (playerY < 0 &&
                    (activeFlags & 0x10C300) == 0 &&
                    !checkCollisions()) {

                playSound(7, 128, 1);
                recordStat(16);
                setStateFlags(0x400);

                while (platformHead != platformTail &&
                        platforms[platformHead].y - worldScrollY < 0) {
                    ++platformHead;
                    if (platformHead >= MAX_SPRITES) {
                        platformHead -= MAX_SPRITES;
                    }
                }
                while (enemyHead != enemyTail &&
                        enemies[enemyHead].y - worldScrollY < -worldViewHeight) {
                    ++enemyHead;
                    if (enemyHead >= MAX_ENEMIES) {
                        enemyHead -= MAX_ENEMIES;
                    }
                }

                return;
            }
            int scrollDelta = 0;
            if (playerY > scrollLineY) {
                scrollDelta = playerY - scrollLineY;
                worldScrollY += scrollDelta;
                playerY = scrollLineY;
                scoreDisplay = worldScrollY >> 11;
            }
            if ((activeFlags & 1) != 0 && actionTimer > 2048) {
                clearStateFlags(1);
                setStateFlags(2);
                playerAccelY = 0;
            }
            if ((activeFlags & 2) != 0 && actionTimer > 2048) {
                clearStateFlags(2);
                setStateFlags(4);
                playerAccelY = -884736;
            }
            if ((activeFlags & 4) != 0 && actionTimer > 2048) {
                clearStateFlags(4);
                setStateFlags(8);
                playerAccelY = -gravityAccel;
                dropFacingLeft = facingLeft;
                int offsetX = divFixed(43008, screenScaleX);
                if (facingLeft) {
                    dropX = playerX + offsetX;
                } else {
                    dropX = playerX - offsetX;
                }
                dropY = playerY - divFixed(-59392, screenScaleY);
                dropVelY = playerVelY;
                dropAccelY = -3686400;
                dropFacingLeft = facingLeft;
                if (!facingLeft) {
                    dropVelX = -46080;
                    dropAccelX = 46080;
                } else {
                    dropVelX = 46080;
                    dropAccelX = -46080;
                }
            }
            if ((activeFlags & 8) != 0) {
                dropVelY += mulFixed(dropAccelY, stepTime);
                if (dropVelY < -614400) {
                    dropVelY = -614400;
                }
                dropY += mulFixed(dropVelY, stepTime) - scrollDelta;
                if (dropY < 0) {
                    clearStateFlags(8);
                }
                dropVelX += mulFixed(dropAccelX, stepTime);
                dropX += mulFixed(dropVelX, stepTime);
            }
            if ((activeFlags & 0x10) != 0 && actionTimer > bounceTimer) {
                clearStateFlags(16);
                setStateFlags(32);
                playerAccelY = 0;
            }
            if ((activeFlags & 0x20) != 0 && actionTimer > blendMode) {
                clearStateFlags(32);
                setStateFlags(64);
                playerAccelY = -737280;
            }
            if ((activeFlags & 0x40) != 0 && actionTimer > layerCount) {
                clearStateFlags(64);
                setStateFlags(0x80);
                playerAccelY = -gravityAccel;
                dropFacingLeft = facingLeft;
                int offsetX = divFixed(8192, screenScaleX);
                if (facingLeft) {
                    dropX = playerX + offsetX;
                    dropVelX = -368640;
                    dropAccelX = 368640;
                } else {
                    dropX = playerX - offsetX;
                    dropVelX = 368640;
                    dropAccelX = -368640;
                }
                dropY = playerY - divFixed(-59392, screenScaleY);
                dropVelY = playerVelY + 245760;
                dropAccelY = -3686400;
            }
            if ((activeFlags & 0x80) != 0) {
                dropVelY += mulFixed(dropAccelY, stepTime);
                if (dropVelY < -614400) {
                    dropVelY = -614400;
                }
                dropY += mulFixed(dropVelY, stepTime) - scrollDelta;
                if (dropY < 0) {
                    clearStateFlags(0x80);
                }
                dropVelX += mulFixed(dropAccelX, stepTime);
                dropX += mulFixed(dropVelX, stepTime);
            }
            if ((activeFlags & 0x40000) != 0) {
                dropVelY += mulFixed(dropAccelY, stepTime);
                if (dropVelY < -614400) {
                    dropVelY = -614400;
                }
                dropY += mulFixed(dropVelY, stepTime) - scrollDelta;
                if (dropY < 0) {
                    clearStateFlags(0x40000);
                }
                dropVelX += mulFixed(dropAccelX, stepTime);
                dropX += mulFixed(dropVelX, stepTime);
            }
            if (((activeFlags & 0x1000) != 0) && (comboTimer2 > 8533)) {
                clearStateFlags(0x1000);
                setStateFlags(0x2000);
            }
            if (((activeFlags & 0x2000) != 0) && (comboTimer2 > 4096)) {
                clearStateFlags(0x2000);
            }
            if ((activeFlags & 0x100) != 0) {
                if (actionTimer > 409) {
                    clearStateFlags(0x100);
                    setStateFlags(0x200);
                } else {
                    int sideOffset = 14336;
                    if (facingLeft) {
                        sideOffset = -14336;
                    }
                    int distX = grabX - enemies[grabbedEnemy].x + sideOffset;
                    playerX = grabX - actionTimer * distX / 409;
                    int targetY = enemies[grabbedEnemy].y - worldScrollY - (playerHeight >> 1);
                    int distY = grabY - targetY;
                    playerY = grabY - actionTimer * distY / 409;
                }
            }
            if ((activeFlags & 0x4000) != 0) {
                if (actionTimer > 819) {
                    clearStateFlags(0x4000);
                    setStateFlags(32768);
                } else {
                    int sideOffset = 0x3800;
                    if (facingLeft) {
                        sideOffset = -14336;
                    }
                    int distX = grabX - enemies[grabbedEnemy].x + sideOffset;
                    playerX = grabX - actionTimer * distX / 819;
                    int targetScreenY = toScreenY(enemies[grabbedEnemy].y - worldScrollY) - (33 - getRowOffset(6)) + 24;
                    int startScreenY = toScreenY(grabY);
                    jumpY = startScreenY + actionTimer * (targetScreenY - startScreenY) / 819;
                }
            }
            if ((activeFlags & 0x8200) != 0) {
                if (actionTimer > 1000) {
                    handleGameOver();
                    return;
                }
                playerVelX = 0;
                playerVelY = 0;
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
        int enemyIdx;
        // Enemies live in a ring buffer of 30 entries
        for (int i = enemyHead; i < enemyTail + MAX_ENEMIES; ++i) {
            if (enemyHead < enemyTail) {
                enemyIdx = i;
            } else {
                if (i < MAX_ENEMIES) {
                    enemyIdx = i;
                } else {
                    enemyIdx = i - MAX_ENEMIES;
                }
            }
            if (enemyIdx == enemyTail) {
                break;
            }
            int enemyX = enemies[enemyIdx].x;
            int enemyY = enemies[enemyIdx].y - worldScrollY;
            if (enemies[enemyIdx].type == 4) {
                if ((activeFlags & 0x100177) == 0) {
                    offset = enemyX - divFixed(33792, screenScaleX) - (playerWidth >> 1);
                    int right = enemyX + divFixed(33792, screenScaleX) + (playerWidth >> 1);
                    int bottom = enemyY - divFixed(33792, screenScaleY) - playerHeight;
                    int top = enemyY + divFixed(33792, screenScaleY);
                    if ((playerX >= offset) && (playerX <= right) && (playerY >= bottom) && (playerY <= top)) {
                        grabX = playerX;
                        grabY = playerY;
                        setStateFlags(256);
                        recordStat(19);
                        grabbedEnemy = enemyIdx;
                        playerAccelX = 0;
                        playerAccelY = 0;
                        playerVelX = 0;
                        playerVelY = -(playerY + worldScrollY + (playerHeight >> 1) - enemies[enemyIdx].y);
                        clearNearFlags();
                        playSound(5, 128, 1);
                    }
                }
            } else {

                int halfH;
                int halfW;
                switch (enemies[enemyIdx].type) {
                    default:
                        continue;
                    case 5:
                        halfW = divFixed(58368, screenScaleX);
                        halfH = divFixed(24576, screenScaleY);
                        enemyY += divFixed(93184, screenScaleY);
                        break;
                    case 7:
                        halfW = divFixed(39936, screenScaleX);
                        halfH = divFixed(35840, screenScaleY);
                        break;
                    case 8:
                        halfW = divFixed(33792, screenScaleX);
                        halfH = divFixed(27648, screenScaleY);
                        break;
                    case 9:
                        halfW = divFixed(27648, screenScaleX);
                        halfH = divFixed(35840, screenScaleY);
                        break;
                    case 10:
                        halfW = divFixed(59392, screenScaleX);
                        halfH = divFixed(33792, screenScaleY);
                        break;
                    case 11:
                    case 30:
                        halfW = divFixed(61440, screenScaleX);
                        halfH = divFixed(44032, screenScaleY);
                        break;
                    case 22:
                        halfW = divFixed(48128, screenScaleX);
                        halfH = divFixed(0x10000, screenScaleY);
                        break;
                    case 26:
                        halfW = divFixed(66560, screenScaleX);
                        halfH = divFixed(22528, screenScaleY);
                        enemyY += halfH;
                        break;
                }
                int hitHalfW = halfW - (halfW >> 4);
                int hitHalfH = halfH - (halfH >> 4);
                if (hitTestEffects(enemyX, enemyY, hitHalfW << 1, hitHalfH << 1)) {
                    boolean isNewHit = false;
                    if (hitEnemy != enemyIdx) {
                        hitEnemy = enemyIdx;
                        isNewHit = true;
                    }
                    if (enemies[enemyIdx].type != 11 && isNewHit) {
                        clearNearFlags();
                        if (enemies[enemyIdx].type != 5) {
                            recordStat(6);
                            if (gameMode != 1) {
                            } else {
                            }
                        } else {
                            recordStat(8);
                        }
                    }
                } else if ((activeFlags & 0x70) != 0) {
                    offset = hitHalfH + divFixed(55296, screenScaleY);
                    if ((playerX >= (enemyX - hitHalfW)) && (playerX <= (enemyX + hitHalfW)) && (playerY >= (enemyY - offset - (playerHeight >> 1))) && (playerY <= (enemyY + offset - (playerHeight >> 1)))) {
                        if (enemies[enemyIdx].speedY >= 0) {
                            enemies[enemyIdx].type = 32;
                            clearNearFlags();
                        }
                    }
                } else if ((activeFlags & 0x100007) == 0) {
                    int stompHalfH = hitHalfH;
                    if (enemies[enemyIdx].type == 5) {
                        enemyY = enemies[enemyIdx].y - worldScrollY;
                        hitHalfW = divFixed(63488, screenScaleX);
                        stompHalfH = divFixed(93184, screenScaleY);
                    }
                    offset = hitHalfW + (playerWidth >> 1);
                    if ((playerX >= (enemyX - offset)) && (playerX <= (enemyX + offset)) && (playerY >= (enemyY - stompHalfH - (playerHeight >> 1))) && (playerY <= (enemyY + stompHalfH - (playerHeight >> 1)))
                            && enemies[enemyIdx].speedY >= 0) {

                        if (playerVelY >= 0 && (activeFlags & 0x3000) == 0) {
                            if (enemies[enemyIdx].type != 5) {
                                setStateFlags(2048);
                                playerVelY = 0;
                                playerAccelX = -playerAccelX;
                                clearNearFlags();
                                recordStat(17);
                            } else {
                                if ((activeFlags & 0x4000) == 0) {
                                    recordStat(18);
                                }
                                setStateFlags(0x4000);
                                clearNearFlags();
                                playSound(17, 128, 1);
                                grabX = playerX;
                                grabY = playerY;
                                grabbedEnemy = enemyIdx;
                                playerVelX = 0;
                                playerVelY = 0;
                                playerAccelX = 0;
                                playerAccelY = 0;
                            }
                        } else if (playerVelY < 0) {
                            enemies[enemyIdx].speedY = -1105920;
                            playerVelY = 1433600;
                            clearNearFlags();
                            if (enemies[enemyIdx].type == 5) {
                                recordStat(9);
                            } else {
                                recordStat(7);
                            }
                        }
                    } else if (enemies[enemyIdx].y - worldScrollY < ((worldViewHeight << 2) - worldViewHeight) >> 1) {
                        if (enemies[enemyIdx].y - worldScrollY > 0 && enemies[enemyIdx].type != 4 && enemies[enemyIdx].type != 32) {
                            if (enemies[enemyIdx].type == 5 && !ufoNear) {
                                ufoNear = true;
                            }
                            if (enemies[enemyIdx].type != 5 && !monsterNear) {
                                monsterNear = true;
                            }
                        }
                    }
                }
            }

        }

        // Platforms live in a ring buffer of 120 entries
        for (int i = platformHead; i < platformTail + MAX_SPRITES; ++i) {
            int platIdx = platformHead < platformTail ? i : i < MAX_SPRITES ? i : i - MAX_SPRITES;
            if (platIdx != platformTail) {
                int platX = platforms[platIdx].x;
                int platY = platforms[platIdx].y - worldScrollY;
                int platFlags = platforms[platIdx].flags;
                int landDepth = divFixed(22528, screenScaleY);
                int landBottom = platY - (landDepth > platformW ? landDepth : platformW);
                int landLeft = platX - (platformScreenW >> 1) - (playerWidth >> 1);
                int landRight = platX + (platformScreenW >> 1) + (playerWidth >> 1);
                if ((platFlags & 8) != 0) {
                    int left = platX + platforms[platIdx].offset - divFixed(12288, screenScaleX) - (playerWidth >> 1);
                    int right = platX + platforms[platIdx].offset + divFixed(12288, screenScaleX) + (playerWidth >> 1);
                    int bottom = landBottom;
                    int top = platY + divFixed(16384, screenScaleY);
                    if (playerVelY < 0 && playerX >= left && playerX <= right && playerY >= bottom && playerY <= top) {
                        playerY = platY + divFixed(38912, screenScaleY);
                        playerVelY = bottomEdge;
                        playerAccelY = -gravityAccel;
                        platforms[platIdx].flags &= ~8;
                        platforms[platIdx].flags |= 0x40;
                        recordStat(10);
                        return true;
                    }
                } else if ((platFlags & 0x100000) != 0) {
                    int left = platX + platforms[platIdx].offset - divFixed(19456, screenScaleX) - (playerWidth >> 1);
                    int right = platX + platforms[platIdx].offset + divFixed(19456, screenScaleX) + (playerWidth >> 1);
                    int bottom = platY;
                    int top = platY + divFixed(30720, screenScaleY);
                    if (playerVelY < 0 && playerX >= left && playerX <= right && playerY >= bottom && playerY <= top) {
                        playerY = platY + divFixed(2048, screenScaleY);
                        playerVelY = bottomEdge;
                        playerAccelY = -gravityAccel;
                        platforms[platIdx].flags &= ~0x100000;
                        activeFlags |= 0x20000;
                        boostJumps = 4;
                        recordStat(10);
                        return true;
                    }
                } else if ((platFlags & 0x200000) != 0) {
                    int left = platX + platforms[platIdx].offset - divFixed(26624, screenScaleX) - (playerWidth >> 1);
                    int right = platX + platforms[platIdx].offset + divFixed(26624, screenScaleX) + (playerWidth >> 1);
                    int bottom = platY;
                    int top = platY + divFixed(26624, screenScaleY);
                    if (playerVelY < 0 && playerX >= left && playerX <= right && playerY >= bottom && playerY <= top) {
                        playerY = platY + divFixed(14336, screenScaleY);
                        playerVelY = 2048000;
                        playerAccelY = -gravityAccel;
                        platforms[platIdx].offset = 1;
                        platforms[platIdx].time = 0;
                        activeFlags |= 0x80000;
                        dropFacingLeft = facingLeft;
                        recordStat(10);
                        return true;
                    }
                } else if ((platFlags & 0x400000) != 0 && (activeFlags & 0x77) == 0) {
                    int left = platX + platforms[platIdx].offset - divFixed(51200, screenScaleX) - (playerWidth >> 1);
                    int right = platX + platforms[platIdx].offset + divFixed(51200, screenScaleX) + (playerWidth >> 1);
                    int bottom = platY;
                    int top = platY + divFixed(151552, screenScaleY);
                    if (playerX >= left && playerX <= right && playerY >= bottom && playerY <= top) {
                        playerY = platY;
                        playerX = platX;
                        playerVelY = 0;
                        playerAccelY = 1253376;
                        platforms[platIdx].time = 0;
                        setStateFlags(1048576);
                        activeFlags = (activeFlags &= ~0x3000) & ~0x10C00;
                        platforms[platIdx].flags &= ~0x400000;
                        return true;
                    }
                } else if ((platFlags & 0x10) != 0 && (activeFlags & 0x100077) == 0) {
                    int left = platX + platforms[platIdx].offset - divFixed(17408, screenScaleX) - (playerWidth >> 1);
                    int right = platX + platforms[platIdx].offset + divFixed(17408, screenScaleX) + (playerWidth >> 1);
                    int bottom = platY - playerHeight;
                    int top = platY + divFixed(53248, screenScaleY);
                    if (playerX >= left && playerX <= right && playerY >= bottom && playerY <= top) {
                        playerVelY = 1105920;
                        playerAccelY = 1253376;
                        platforms[platIdx].flags &= ~0x10;
                        setStateFlags(1);
                        recordStat(14);
                        return true;
                    }
                } else if ((platFlags & 0x20) != 0 && (activeFlags & 0x100077) == 0) {
                    int left = platX + platforms[platIdx].offset - divFixed(23552, screenScaleX) - (playerWidth >> 1);
                    int right = platX + platforms[platIdx].offset + divFixed(23552, screenScaleX) + (playerWidth >> 1);
                    int bottom = platY - playerHeight;
                    int top = platY + divFixed(40960, screenScaleY);
                    if (playerX >= left && playerX <= right && playerY >= bottom && playerY <= top) {
                        platforms[platIdx].flags &= ~0x20;
                        setStateFlags(16);
                        recordStat(15);
                        if (playerVelY > 0) {
                            playerAccelY = divFixed(1228800 - playerVelY, 2730);
                        } else {
                            playerVelY = 245760;
                            playerAccelY = 737280;
                        }
                    }
                } else if ((platFlags & 0x80) != 0 && (activeFlags & 0x100000) == 0) {
                    int left = platX + platforms[platIdx].offset - divFixed(26624, screenScaleX) - (playerWidth >> 1);
                    int right = platX + platforms[platIdx].offset + divFixed(26624, screenScaleX) + (playerWidth >> 1);
                    int bottom = platY - playerHeight;
                    int top = platY + divFixed(51200, screenScaleY);
                    if (playerX >= left && playerX <= right && playerY >= bottom && playerY <= top) {
                        platforms[platIdx].flags &= ~0x80;
                        setStateFlags(4096);
                    }
                }
                int catchBottom = landBottom;
                int catchTop = platY;
                if ((activeFlags & 0x20000) != 0) {
                    int boostShift = divFixed(18432, screenScaleY);
                    catchBottom += boostShift;
                    catchTop += boostShift;
                }
                if ((platFlags <= 67108868) && playerVelY < 0 && playerX >= landLeft && playerX <= landRight && playerY >= catchBottom && playerY <= catchTop) {
                    if (platFlags < 0x4000000) {
                        if ((activeFlags & 0x20000) != 0) {
                            playerY = catchTop - divFixed(14336, screenScaleY);
                            playerVelY = bottomEdge;
                            boostJumps--;
                        } else {
                            playerY = catchTop - divFixed(6144, screenScaleY);
                            playerVelY = boardWidth;
                            if (platFlags == 2) {
                                platforms[platIdx].flags = 0x40000000;
                            }
                        }
                        playerAccelY = -gravityAccel;
                        recordStat(10);
                        return true;
                    } else {
                        int keep = platforms[platIdx].flags & 4;
                        platforms[platIdx].flags = 0x08000000 | keep;
                        platforms[platIdx].time = elapsedTicks;
                    }
                }
            } else {
                break;
            }
        }
        return false;
    }

    private static void readHintsEnabled() {
        hintsEnabled = dataBytes[4] == 1;
    }

    private static void advanceMessage() {
        String message;

        ++hintStep;
        if (hintStep == 1) {
            message = new StringBuffer().append(stringTable[105]).append("\n").append(stringTable[107]).toString();
        } else {
            if (hintStep == 2) {
                message = stringTable[106];
            } else {
                if (hintStep == 3) {
                    message = stringTable[108];
                } else {
                    hideActionBanner();
                    hintsEnabled = false;
                    return;
                }
            }
        }
        showActionBanner(message, 109, ((short) (1)));
    }

    private static void resetRound() {
        resetPlatforms();
        resetPlayer();
        textVisible = false;
        worldScrollY = 0;
        scoreDisplay = 0;
        backdropScrollY = 0;
        charLocked = false;
        clearEffects();
        pendingTime = 0;

        clearEntryUsed();
        monsterNear = false;
        ufoNear = false;
        charFlag = false;
        if (((gameMode = dataBytes[5]) == 1) || (gameMode == 3)) {
            charFlag = true;
            leftAllowed = false;
        } else {
            leftAllowed = true;
        }
        if ((gameMode == 4) || (gameMode == 3) || (gameMode == 1)) {
            rightAllowed = false;
        } else {
            rightAllowed = true;
        }
        optionSelected = true;
        trafficPhase = 0;

        switch (gameMode) {
            default:
                optionSelected = false;
                break;
            case 1:
                for (int i = 0; i < 60; i++) {
                    spawnCar(i);
                    (cars[i]).y = divFixed(nextRandom() % screenH << 11, screenScaleY) + worldScrollY;
                }
                break;
            case 3:
                optionCount = 0;
                for (int i = 0; i < optionCount; i++) {
                    spawnRoadCar(i);
                    cars[i].y = divFixed(nextRandom() % screenH << 11, screenScaleY) + worldScrollY;
                }
                break;
            case 4:
                spawnPlayerCar();
                break;
        }

        if (!multiplayerMode && statCounters != null) {
            statCounters[12] = 0;
            sessionStart = elapsedTicks;
        }

        gameOverShown = false;
    }

    private static void startGame() {
        resetRound();
        bonusFlag = false;
        gameOverShown = false;
        menuSlideY = 0;
        resetSprites();
    }


	private static void loadLevel() 
	{
		dataShorts[834]=2; 
		dataShorts[846]=2; 
		dataShorts[898]=2;
		
		
		resetRound();
		if(!bulletFlag)
		{ 			
			bonusFlag = false;
		}
		else
		{ scoreDisplay =-1;
			handleGameOver();
			bulletFlag = false;
		}
		
		loadSprite(3);
		
		gameMode=dataBytes[5];
		
		if (gameMode == 0)
		{
			leftAllowed = true;
			rightAllowed = true;
		}
		else if(gameMode == 1)
		{ rightAllowed = false;
			leftAllowed = false;
			loadSprite(4);
			int[] values = readIntArray(menuPositions[382],menuPositions[383],menuPositions[384], null);
			themeFrameMap = new Item[values.length / 2];
			for(int i = 0; i < themeFrameMap.length; i++)
			{ 
				themeFrameMap[i]=new Item();
				themeFrameMap[i].first = values[i * 2];
				themeFrameMap[i].second = values[i * 2 + 1];
			}
		}
		else if(gameMode == 3)
		{
			leftAllowed = false;
			rightAllowed = false;
			loadSprite(5);
			int[] values = readIntArray(menuPositions[385],menuPositions[386],menuPositions[387], null);
			themeFrameMap = new Item[(values.length - 8) / 2];
			for(int i = 0; i < themeFrameMap.length; i++)
			{ 
				themeFrameMap[i] = new Item();
				themeFrameMap[i].first = values[i * 2];
				themeFrameMap[i].second = values[i * 2 + 1];
			}
			flashShades = new int[8];
			int from = values.length - 8;
			for(int i =0; i < 8; i++)
			{
				flashShades[i] = values[from++];
			}
		}
		else if(gameMode == 2)
		{
			leftAllowed = true;
			rightAllowed = true;
			loadSprite(6);
			int[] values=readIntArray(menuPositions[388],menuPositions[389],menuPositions[390], null);
  
			themeFrameMap = new Item[values.length / 2];
			for(int i = 0; i < themeFrameMap.length; i++)
			{
				themeFrameMap[i] = new Item();
				themeFrameMap[i].first = values[i * 2];
				themeFrameMap[i].second = values[i * 2 + 1];
			}
		}
		else if(gameMode == 4)
		{
			leftAllowed = true;
			rightAllowed = false;
			loadSprite(7);
			int[] values = readIntArray(menuPositions[391],menuPositions[392],menuPositions[393], null);
			themeFrameMap = new Item[values.length / 2];
			for(int i = 0; i < themeFrameMap.length; i++)
			{ 
				themeFrameMap[i] = new Item();
				themeFrameMap[i].first = values[i * 2];
				themeFrameMap[i].second = values[i * 2 + 1];
			}
			values = readIntArray(menuPositions[394],menuPositions[395],menuPositions[396],null);
			mapCells = values;			
			int cellsLength = values.length;
			mapLength = 0;
			for(int i = 0; i < cellsLength; i += 4) {
				values[i] = (mulFixed(values[i] << 11, screenScaleY) >> 11); 
					mapLength += values[i];
			}
		}	
		loadStringRange(3);
		
		if (!soundInitialized)
		{ initSound();
		}		
		
		if ((soundBankState[0]) <= 0)
		{
			soundBankState[0] = 1;
			if (dataBytes[0]!=0 )
			{ 
				loadSounds();
			}
		}	
		
		enemyAnimFrames = readByteBlock(menuPositions[103],menuPositions[104],menuPositions[105], null);
		
		patternStarts = new short[73];
		short startIndex=0;
		for(short i = 0; i < 72; i++)
		{
			short[] block = readShortArray(menuPositions[97 + (i + 3) * 3],menuPositions[97 + (i + 3) * 3 + 1],menuPositions[97 + (i + 3) * 3 + 2], null);
			patternStarts[i] = startIndex;
			startIndex += block.length;
		}
		patternStarts[72] = startIndex;
		patternEvents = new short[startIndex];
		for(short i = 0; i < 72; i++)
		{
			short[] block = readShortArray(menuPositions[97 + (i + 3) * 3],menuPositions[97 + (i + 3) * 3 + 1],menuPositions[97 + (i + 3) * 3 + 2], null);
			System.arraycopy(block, 0, patternEvents, patternStarts[i], block.length);
		}
				
		
		entryRangeStart = new short[21];
		startIndex=0;
		for(int i = 0; i < 20; i++)
		{
			short[] block = readShortArray(menuPositions[97 + (i + 75) * 3],menuPositions[97 + (i + 75) * 3 + 1],menuPositions[97 + (i + 75) * 3 + 2], null);
			entryRangeStart[i] = startIndex;
			startIndex += block.length;
		}
		entryRangeStart[20] = startIndex;
		
		entryPool = new short[startIndex];
		entryUsed = new boolean[startIndex];
		for(int i = 0; i < 20; i++)
		{
			short[] block = readShortArray(menuPositions[97 + (i + 75) * 3],menuPositions[97 + (i + 75) * 3 + 1],menuPositions[97 + (i + 75) * 3 + 2], null);
			System.arraycopy(block, 0, entryPool, entryRangeStart[i], block.length);
			entryUsed[i] = false;
		}
		clearEntryUsed();
		
		accumulator = 0;
		
		
	}

	private static void unloadLevel()
	{
		dataShorts[834]  =0; 
		dataShorts[846]  =0; 
		dataShorts[898] =0;      
		
		unloadSprite(3);
		clearStringRange(3);
		
		if (soundInitialized)
		{
			stopSound(0);
			if ((soundBankState[0]) == 2)
			{
				byte otype;
				short first = dataShorts[678];
				short count = dataShorts[677];

				for(int i = first; i < first + count; i++)
				{
					otype = fontWidths[i + 4];
					if ((otype==1)||(otype==4)||(otype==3)||(otype==9)||(otype==16)||(otype==15))
					{
						short cacheSlot = dataShorts[i + 679];
						try
						{
							if (soundSlots[cacheSlot] instanceof Player)
								((Player)soundSlots[cacheSlot]).close();
							soundSlots[cacheSlot] = null;
						}
						catch(Exception ex)
						{
						}
					}
				}
			}
			soundBankState[0] = 0;
		}
		 
		if(gameMode != 0)
		{
			if(gameMode == 1)
				unloadSprite(4);
			else if(gameMode == 3)
			{
				unloadSprite(5);
				flashShades=null;
				flashShades=null;
			}
			else if(gameMode == 2)
				unloadSprite(6);
			else if(gameMode == 4)
			{
				unloadSprite(7);
				mapCells=null;
				mapCells=null;
			}
			for (int i = 0; i < themeFrameMap.length; i++)
			{
				themeFrameMap[i] = null;
			}
			themeFrameMap = null;
			themeFrameMap = null;
		}  
		 
		
		
		enemyAnimFrames = null;	enemyAnimFrames = null;

		patternEvents = null; patternEvents = null;
		patternStarts = null; patternStarts = null;
		
		entryPool = null; entryPool = null;
		entryRangeStart = null; entryRangeStart = null;
		entryUsed = null; entryUsed = null;
		
		bonusFlag = true;
		savePlayerName();
		initLevel();  
		worldScrollY = 0;       
	}

	private static void showIntro()
	{	  
		textVisible=true;
		nextScreen=0;
		
		return;
	}

	private static boolean updateFrame()
	{      		
		if(textVisible)
		    return false;
		
		if(introFlag)
		{ 
		    introFlag = false;
			if(bonusFlag)
			{
				resumeSession();
			}
		} 
		
		int iDelta=0;
		int frameDelta=0;
		if(bonusFlag || bulletFlag)
		{
		    fastMode = true;
		    return true;
		}
		
		updatePlatforms();
		
		iDelta=(((frameDeltaMs)<<11)/1000);
		
		if(hintsEnabled && hintStep == 0)
		{
		  advanceMessage();
		}		
		if(actionFlag)
		{
		  fastMode = true;
		  return true;
		}
		
		if(iDelta > 204)
		    iDelta = 204;
		
		pendingTime+=iDelta;
		
		frameDelta = iDelta;
		if(!bonusFlag && frameDelta != 0)
		{
		    
			boolean normalizeSteering = false;
			if((activeFlags & 18688) == 0) {
				if (isKeyDown(131076)) {
					if(playerVelX > 0)
						playerAccelX = -brakeAccel;
					else
						playerAccelX = -steerAccel;
				}
				else
				if (isKeyDown(131078)) {
					if(playerVelX < 0)
						playerAccelX = brakeAccel;
					else
						playerAccelX = steerAccel;
				} 
				else
				{
					if(playerVelX > 0)
						playerAccelX = -brakeAccel;
					else
					if(playerVelX < 0)
						playerAccelX = brakeAccel;
					else
						playerAccelX = 0;
						
					normalizeSteering = true;
				}
			}
			
			if((activeFlags & 68608) != 0 ) {
				if(playerVelX > 0)
					playerAccelX = -brakeAccel;
				else
				if(playerVelX < 0)
					playerAccelX = brakeAccel;	
				else
					playerAccelX = 0;
					
				normalizeSteering = true;
			}
			

			int prevLateral = playerVelX;
			
			playerVelX += mulFixed(playerAccelX, frameDelta);
			if(normalizeSteering)
			{
				if((prevLateral > 0 && playerVelX < 0) || (prevLateral < 0 && playerVelX > 0))
					playerVelX = 0;
			}
			if(playerVelX > maxSpeedX)
				playerVelX = maxSpeedX;
			else
			if(playerVelX < -maxSpeedX)
				playerVelX = -maxSpeedX;
			
			playerX += mulFixed(playerVelX, frameDelta);
			if(playerX < 0)
			{
				playerX += wrapSize;
				turnAnchorX += wrapSize;
			}
			if(playerX > wrapSize)
			{
				playerX -= wrapSize;
				turnAnchorX -= wrapSize;
			}
		}		
		boolean crashed = false;
		// fixed steps of 11 time units
		while(pendingTime > 11 && !crashed)
		{			
			animatePlatforms(11);
 
			int synchDelta = 11;
			if(optionSelected)
			{
				switch(gameMode)
				{
					case 4:
						synchDelta = 11;
						trafficPhase += synchDelta;  					
						if (trafficPhase > cars[0].length || cars[0].length == -1)
						{
							if (cars[0].length != -1)
							{ cars[0].length=-1;
							  cars[0].y+=worldScrollY; 
							}
							cars[0].x += mulFixed(cars[0].velocityX, synchDelta);
							cars[0].y += mulFixed(cars[0].velocityY, synchDelta);
								
							if (cars[0].y - worldScrollY < -60*1024 ||
								(cars[0].x < -60*1024 && cars[0].speed <= 170 && cars[0].speed >= 145) ||
								(cars[0].x > 700*1024 && (cars[0].speed > 170 || cars[0].speed < 145)))
								spawnPlayerCar();
						}
					break;
					case 1:
						synchDelta = 11;
						for(int i = 0; i < 60; i++)
						{
							int prevY=cars[i].y;      
							cars[i].y -= mulFixed(cars[i].speed, synchDelta);

							if(cars[i].y - worldScrollY < 0)
								spawnCar(i);
							else
							{
								int moved = prevY-cars[i].y;
								cars[i].velocityY = cars[i].velocityY + moved;
							
								int f=cars[i].velocityY;
								int period=cars[i].length;
								int wholeCycles=divFixed(f,period)>>11<<11;
								
								f=f-mulFixed(period,wholeCycles);
								f=mulFixed(f, 737280);
								
                      			f=divFixed(f,cars[i].length);
								
								iDelta=(f>>11);
				
								iDelta+=360;
								iDelta%=360;
								
								int sway = mulFixed(sinTable[iDelta]>>3, cars[i].width);
								cars[i].x += sway - cars[i].velocityX;
								cars[i].velocityX = sway;
							}
						}
					break;
					case 3:
						synchDelta = 11;
						trafficPhase += synchDelta;  
						trafficPhase %= 120*1024;
						if(trafficPhase > 60*1024){
							if(trafficPhase < 90*1024){
								optionCount = (((trafficPhase - 60*1024) / 15) * 60) >> 11;
							} else if(trafficPhase < 120*1024){
								optionCount = (((120*1024 - trafficPhase) / 15) * 60) >> 11;
							}
							if(trafficPhase < 92672 && trafficPhase > 91648){
								flashOn = true;
								flashTime += synchDelta;
								if(!flashStarted)
								{
									flashStarted = true;
								}
							}else{
								flashTime = 0;
								flashOn = false;
								flashStarted = false;
							}
							if(!optionEnabled){
								optionEnabled = true;
							}
						}else{
							if(optionEnabled){
								optionEnabled = false;
							}
							optionCount = 0;
						}
						for(int i = 0; i < 60; i++){                            
							cars[i].y -= mulFixed(cars[i].speed, synchDelta);
							cars[i].x -= mulFixed(cars[i].speed, synchDelta)/3;
							if(cars[i].y - worldScrollY < 0 && i < optionCount){
								spawnRoadCar(i);
							}
						}
					break;
					default:
					break;
				}
			}
			stepPhysics(synchDelta);
			if(0 == (activeFlags & 85248))
					crashed = checkCollisions();			
						
			actionTimer += 11;			
			if((activeFlags & 12288) != 0)
				comboTimer2+= 11;
					
		
			if(boostJumps <= 0)
			{
				if((activeFlags & 131072) != 0 && playerVelY <= brickWidth)
				{
					actionTimer = 0;
					clearStateFlags(131072);
					
					activeFlags |= 262144;
					
					dropFacingLeft = facingLeft;
					dropAccelY = -gravityAccel;
					dropVelY = playerVelY;
					
					dropY = playerY + divFixed(randomSpan(5) << 11, screenScaleY);
					dropAccelY   = -3686400;
					dropX = playerX;
					
					if(dropFacingLeft)
					{
						dropX -= divFixed(6 << 12, screenScaleX);
						dropVelX    = playerVelX - (90 << 12);
						dropAccelX = 90 << 12;
					}else{
						dropX += divFixed(6 << 12, screenScaleX);
						dropVelX    = playerVelX + (90 << 12);
						dropAccelX  = -(90 << 12);
					}
				}
			} 
			
			
			
			if((activeFlags & 524288) != 0 && playerVelY < brickWidth)
			{
				clearStateFlags(524288);
			}
			launch:
			{
				if((activeFlags & 1048576) != 0)
				{
					if(actionTimer > 10070)
					{ 
						actionTimer = 0;
						clearStateFlags(1048576);
						
						activeFlags |= 2097152;
						
						dropFacingLeft = facingLeft;
						
						dropVelX = playerVelX;
						dropAccelX = -playerVelX;
						dropX = playerX;
						dropY = playerY + worldScrollY + 40000;
						dropVelY = playerVelY + 200000;
						dropAccelY = -gravityAccel;
						playerAccelY = -gravityAccel;
						break launch;
					}
					if(actionTimer > 8022)
						playerAccelY = -1032192;
					else if(actionTimer > 6281)
						playerAccelY = -1032192;
					else if(actionTimer > 3241)
						playerAccelY = 0;
					else if(actionTimer > 681)
						playerAccelY = 2506752;
				}			
				if((activeFlags & 2097152) != 0)
				{ 
					dropVelY += mulFixed(dropAccelY, 11);
					dropY += mulFixed(dropVelY, 11);
					
					dropVelX += mulFixed(dropAccelX, 11);
					dropX+= mulFixed(dropVelX, 11);
					
					if(dropY - worldScrollY < -divFixed(151552, screenScaleY))
					{
						clearStateFlags(2097152);
					}
				} 
			}
			
			pendingTime -= 11;
			if(enemyHead==enemyTail)
			 clearNearFlags();
		} 
		updatePlatforms();
		
		dropPassedSprites();
		
		fastMode = true;
		return true;
	}

	private static void drawBackdrop()
	{
		
			drawTiled(themedFrame(0), 0, 0 - backdropScrollY, screenW, 684);
		if(flashOn && flashTime < 10*28)
		{
			int frame = flashTime/35;
			int cValue = flashShades[frame];
			int cHex = cValue << 16 | cValue << 8 | cValue;
			graphics.setColor(cHex);
			graphics.fillRect(0, 0, screenW, screenH);
		}
		if((bonusFlag || charFlag) && gameMode != 2 && gameMode != 4)
		{
			if(gameMode == 0 || inputActive);
			else if(gameMode == 1)
			{
				int frame = themedFrame(29);
				int rf_w = getFrameWidth(frame);
				int rf_h = getFrameHeight(frame);
				int actual_w = screenW - (rf_w + rf_w);
				drawTiled(frame, rf_w, screenH-rf_h, actual_w, rf_h);
				
				drawFrame(themedFrame(28), 0, screenH, 36, 0);
				drawFrame(themedFrame(30), screenW, screenH, 40, 0);
			}
			else 
			{
				int t_fr = 28;
				for(int x=0;x<screenW;)
				{	
					int pos_y=0;
					if (gameMode==0) pos_y=backdropScrollY;
					drawFrame(themedFrame(t_fr), x, pos_y+screenH, 36, 0);
					x=x+38;
					t_fr++;
					if (t_fr>30) t_fr=28;
				}
			}
		}
		if((gameMode == 4) && allowAction && !inputActive)
		{
			if(mapCells == null) 
				return;
			
			int mapY = (mulFixed(worldScrollY, screenScaleY) >> 11) >> 4;
			
			int b = mulFixed(460*1024,screenScaleY) >> 11;
			int c = mulFixed(860*1024,screenScaleY) >> 11;
			
			if(b - mapY > 0){
				drawFrame(607, screenW, mapY+b, 24, 0);
			}
			if(c - mapY > 0){	  
				drawFrame(603, 0, mapY, 20, 4);
			}
			mapY-=b;
			mapY-=c;
			// each map cell is four ints: length, frame, right side flag, flip flag
			int cellIdx = 0;
			int length = mapCells.length;
			while(mapY > screenH + getFrameHeight(mapCells[cellIdx + 1])){
				mapY -= mapCells[cellIdx];
				cellIdx = (cellIdx+4) % length;
			}
			while(mapY > 0 - getFrameHeight(mapCells[cellIdx + 1]))
			{
				int flipSprite = 0;
				int cellX = 0;
				int anchor  = 20;
				
				if(mapCells[cellIdx + 2] == 1)
				{
					cellX = screenW;
					anchor = 24;
				}
				if(mapCells[cellIdx + 3] == 1)
					flipSprite = 4;
				if(mapY < 0){
					anchor&=~32;
					anchor|=16;
				}
				drawFrame(mapCells[cellIdx + 1], cellX, mapY, anchor, flipSprite);
				mapY -= mapCells[cellIdx];
				cellIdx = (cellIdx+4) % length;
			}
		}
	}

	private static void drawOverlays()
	{
		
		if(gameMode == 3 && allowAction && !inputActive)
		{
			int sx = clipX;
			int sy = clipY;
			int sw = clipWidth;
			int sh = clipHeight;

			int topBarFrame=themedFrame(4);

			setClipRect(sx, getFrameHeight(topBarFrame) , sw, sh);  
			int l = (mulFixed(worldScrollY + 4000*1024 , screenScaleY) >> 11) * 11 / 10 % 364;
			for(int tileY = l - 364; tileY < screenH; tileY+=364){
				drawFrame(391, 0, tileY, 20 , 0);
				drawFrame(392, screenW, tileY, 24 , 0);
			}	
											
			setClipRect(sx, sy, sw, sh);
						
			l = getFrameHeight(themedFrame(topBarFrame))*10/15; 
			
			drawFrame(393, 0, l, 20 , 0);
			drawFrame(394, screenW, l, 24 , 0);
			
			drawFrame(395, 25, l, 20 , 0);
			drawFrame(396, 216, l, 24 , 0);
			
			
			int xflip = 0;
			for(int x = 0; x < screenW; x += 227)
			{
				if(xflip == 0)
					xflip = 4;
				else
					xflip = 0;
					
				drawFrame(397, x, screenH, 36, xflip);
			}
		}
		if(gameMode == 2 && allowAction && !inputActive)
		{
			drawFrame(489, 180, 320-280, 20, 0);
			int x = 0;
			int frameIndex = 0;
			setClipRect(0, 253, screenW, 67);
			
			
			while(x < screenW)
			{
				drawFrame(frameIndex + 460, x, screenH, 36, 0);		
				x += getFrameWidth(frameIndex + 460);
				frameIndex = ((frameIndex + 1) % 3);
			}
			setClipRect(0, 0, screenW, screenH);
		}
	}

	private static void drawHud()
	{
		int fr = themedFrame(4);				
		int hW = getFrameWidth(fr);
		int hH = getFrameHeight(fr);
		drawFrame(fr-1, 0, 0, 20, 0);
		drawFrame(fr+1, screenW, 0, 24, 0);
		drawTiled(fr, hW, 0, screenW-(hW<<1), hH);;
		
		
		if(scoreDisplay >=0)
		{
		int remaining = 0;
		 
	 	String separator=stringTable[35];
		int start=charBuffer.length;
	 	int pos=0;
	 	int score=scoreDisplay;
	 	if (score>0)
	 	{
			remaining=score;
		}
		else
		{
			remaining=-score; 
		}
		charBuffer[--start] = (char)('0'+(remaining % 10));
		while((remaining = remaining/10)>0)
		{
			pos++;
		 	if(pos%3==0)
			{
			 for (int i=separator.length()-1 ; i>=0 ; --i ) 
			 {
				charBuffer[--start] = separator.charAt(i);	 
			 }			 
			}
			charBuffer[--start]=(char)('0'+(remaining%10));
		}

		if (score<0) 
		{
			charBuffer[--start]='-';
		}
		int font_type=0;
		graphics.setColor(0);
		drawText(font_type, new String(charBuffer, start, charBuffer.length-start), 15, 22, 0x0024);	
		}
		if(!bonusFlag)
		{	
			drawSoftKeys(-1, 16);
		}
		
		if (multiplayerMode)
		{
			int font_type=0;
			String label=stringTable[82];
			
			int labelX=225;
			int labelY=0;
			String playerText=(currentPlayer+1)+"";
			label=replacePlaceholder(label, playerText, 1);
			label=label.toLowerCase();
			
			int scoreWidth=measureText(font_type, "9,999,999");
			int labelWidth=measureText(font_type, label)+15;
			
			if (scoreWidth+labelWidth>screenW)
			{
				label="P"+(currentPlayer+1);
			}           
			
			graphics.setColor(0);
			drawText(font_type, label, labelX, labelY, 24);
		}

		
	}

	private static int toScreenX(int worldX)
	{
	    return mulFixed(worldX, screenScaleX) >> 11;
	}

	private static int toScreenY(int worldY)
	{
	    return 0 - (mulFixed(worldY, screenScaleY) >> 11) + screenH;
	}

	private static void clearNearFlags()
	{
			if (ufoNear)
			   ufoNear = false;			
			if (monsterNear)
			   monsterNear = false;
	}


	// RC4 key schedule
	private void initKeyState(byte[] key) {
		for(int n = 0; n < 256; ++n) {
			this.logoBuffer[n] = (byte)n;
		}

		int j = 0;

		for(int n = 0; n < 256; ++n) {
			j = j + this.logoBuffer[n] + key[n % key.length] & 255;
			byte tmp = this.logoBuffer[n];
			this.logoBuffer[n] = this.logoBuffer[j];
			this.logoBuffer[j] = tmp;
		}

		this.frameTick = 0;
		this.frameSkip = 0;
	}

	private static final int hashName(String name) {
		byte[] bytes = name.getBytes();
		int h = 147;

		try {
			for(int len = bytes.length; len > 0; h ^= bytes[len]) {
				--len;
				h *= 147;
			}
		} catch (Exception ignored) {
		}

		return h;
	}

	public static long currentTimeMs() {
		return enabledLevel >= 1 ? System.currentTimeMillis() : 0L;
	}

	public static InputStream openResource(Class type, String name) {
		if(enabledLevel < 1) {
			return null;
		} else {
			if(type != null) {
				return type.getResourceAsStream(name);
			} else {
				if(!name.startsWith("/")) {
					name = "" + "/" + name;
				}

				return "".getClass().getResourceAsStream(name);
			}
		}
	}

	private String decodeString(String s) {
		char[] chars = new char[s.length()];
		s.getChars(0, s.length(), chars, 0);
		int k = 0;

		for(int i = 0; i < chars.length; ++i) {
			{
				chars[i] = (char)(chars[i] - 1 ^ k++);
			}

		}

		return new String(chars);
	}

	// RC4 keystream applied to len bytes of src into dst
	private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		int i = this.frameTick;
		int j = this.frameSkip;

		for(int n = 0; n < len; ++n) {
			i = i + 1 & 255;
			j = j + this.logoBuffer[i] & 255;
			byte tmp = this.logoBuffer[i];
			this.logoBuffer[i] = this.logoBuffer[j];
			this.logoBuffer[j] = tmp;
			dst[dstOff + n] = (byte)(src[srcOff + n] ^ this.logoBuffer[this.logoBuffer[i] + this.logoBuffer[j] & 255]);
		}

		this.frameTick = i;
		this.frameSkip = j;
	}

	private final void resetSha1State() {
		this.logoWidth = 1732584193;
		this.logoHeight = -271733879;
		this.logoFrame = -1732584194;
		this.elapsedBase = 271733878;
		this.logoState = 0;
		this.digestByteCount = 0L;
		this.bufferLength = 0;
		this.logoState = -1009589776;
		this.digestBuffer = new byte[64];
		this.logoOffsets = new int[80];
	}

	private static void writeIntBigEndian(byte[] dst, int off, int value) {
		dst[off] = (byte)(value >>> 24);
		dst[off + 1] = (byte)(value >>> 16);
		dst[off + 2] = (byte)(value >>> 8);
		dst[off + 3] = (byte)value;
	}

	private void processSha1Block(byte[] src, int off) {
		int[] w = this.logoOffsets;

		int p;
		for(p = 0; p < 16; off += 4) {
			w[p] = src[off] << 24 | (src[off + 1] & 255) << 16 | (src[off + 2] & 255) << 8 | src[off + 3] & 255;
			++p;
		}

		int t;
		for(t = 16; t < 80; ++t) {
			p = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
			w[t] = p << 1 | p >>> 31;
		}

		p = this.logoWidth;
		t = this.logoHeight;
		int b = this.logoFrame;
		int c = this.elapsedBase;
		int d = this.logoState;

		int e;
		for(e = 0; e < 20; ++e) {
			int tmp = (p << 5 | p >>> 27) + (t & b | ~t & c) + d + w[e] + 1518500249;
			d = c;
			c = b;
			b = t << 30 | t >>> 2;
			t = p;
			p = tmp;
		}

		for(; e < 40; ++e) {
			int tmp = (p << 5 | p >>> 27) + (t ^ b ^ c) + d + w[e] + 1859775393;
			d = c;
			c = b;
			b = t << 30 | t >>> 2;
			t = p;
			p = tmp;
		}

		for(; e < 60; ++e) {
			int tmp = (p << 5 | p >>> 27) + (t & b | t & c | b & c) + d + w[e] - 1894007588;
			d = c;
			c = b;
			b = t << 30 | t >>> 2;
			t = p;
			p = tmp;
		}

		for(; e < 80; ++e) {
			int tmp = (p << 5 | p >>> 27) + (t ^ b ^ c) + d + w[e] - 899497514;
			d = c;
			c = b;
			b = t << 30 | t >>> 2;
			t = p;
			p = tmp;
		}

		this.logoWidth += p;
		this.logoHeight += t;
		this.logoFrame += b;
		this.elapsedBase += c;
		this.logoState += d;
		this.digestByteCount += 512L;
	}

	private final void finishDigest(byte[] out, int off) {
		byte[] buf = this.digestBuffer;
		int len;
		if(buf != null) {
			len = this.bufferLength;
			long bits = this.digestByteCount + ((long)len << 3);
			buf[len++] = -128;
			if(len > 56) {
				while(len < 64) {
					buf[len++] = 0;
				}

				this.processSha1Block(buf, 0);
				len = 0;
			}

			while(len < 56) {
				buf[len++] = 0;
			}

			writeIntBigEndian(buf, 56, (int)(bits >> 32));
			writeIntBigEndian(buf, 60, (int)bits);
			this.processSha1Block(buf, 0);
			this.digestBuffer = null;
			this.logoOffsets = null;
		}

		writeIntBigEndian(out, off, this.logoWidth);
		writeIntBigEndian(out, off + 4, this.logoHeight);
		writeIntBigEndian(out, off + 8, this.logoFrame);
		writeIntBigEndian(out, off + 12, this.elapsedBase);
		writeIntBigEndian(out, off + 16, this.logoState);
	}

	private final byte[] digest() {
		byte[] out = new byte[20];
		this.finishDigest(out, 0);
		return out;
	}

	private final void updateDigest(byte[] src, int off, int len) {
		int room;
		if(this.bufferLength > 0) {
			room = 64 - this.bufferLength;
			if(len >= room) {
				System.arraycopy(src, off, this.digestBuffer, this.bufferLength, room);
				this.processSha1Block(this.digestBuffer, 0);
				this.bufferLength = 0;
				off += room;
				len -= room;
			}
		}

		while(len >= 64) {
			this.processSha1Block(src, off);
			off += 64;
			len -= 64;
		}

		System.arraycopy(src, off, this.digestBuffer, this.bufferLength, len);
		this.bufferLength += len;
	}

	public static Displayable getActiveDisplayable() {
		return Display.getDisplay(midlet).getCurrent() == null ? null : (enabledLevel < 1 ? null : Display.getDisplay(midlet).getCurrent());
	}

	private void bumpEnabledLevel() {
		++enabledLevel;
	}

	private static int readIntBigEndian(byte[] src, int off) {
		return (src[off] & 255) << 24 | (src[off + 1] & 255) << 16 | (src[off + 2] & 255) << 8 | src[off + 3] & 255;
	}

	// Decrypts the packed blob and verifies its trailing SHA-1 checksum
	private byte[] unpackData(byte[] key, byte[] packed) {
		int length = packed.length;
		if(length >= 36 && packed[0] == this.frameRate) {
			this.resetSha1State();
			this.updateDigest(packed, 1, 7);
			this.updateDigest(key, 0, key.length);
			this.initKeyState(this.digest());
			byte[] plain = new byte[length - 8];
			this.rc4Crypt(packed, 8, plain, 0, length - 8);
			this.resetSha1State();
			this.updateDigest(packed, 0, 8);
			this.updateDigest(plain, 0, length - 28);
			byte[] check = this.digest();

			for(int k = 0; k < 20; ++k) {
				if(check[k] != plain[length - 28 + k]) {
					throw new IllegalArgumentException();
				}
			}

			int size = readIntBigEndian(plain, 0);
			int marker = readIntBigEndian(plain, 4);
			byte[] result = new byte[size];
			if(marker == -1) {
				System.arraycopy(plain, 8, result, 0, length - 36);
				return result;
			} else {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
	}

	private byte[] loadData() {
		try {
			byte[] key = new byte[16];
			System.arraycopy(this.decodeString("45a6hbcb").getBytes(), 0, key, 0, 8);
			System.arraycopy(this.decodeString("5fga3b3b").getBytes(), 0, key, 8, 8);
			return this.unpackData(key, data);
		} catch (Exception e) {
			return null;
		}
	}

	private void loadResources() {
		try {
			data = this.loadData();
			int offset = 0;

			int k;
			for(k = 0; k < introText.length; ++k) {
				introText[k] = new StringBuffer().append("").append((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255).toString();
				offset += 4;
			}

			this.logoImage = Image.createImage(data, 80, data.length - 80);
			data = null;
			if(this.logoImage == null) {
				midlet.notifyDestroyed();
			}
		} catch (Exception e) {
			data = null;
			midlet.notifyDestroyed();
		}

	}

	// Draws text in white with a one-pixel black outline
	private static final void drawOutlinedText(Graphics graphics, String text, int x, int y) {
		graphics.setColor(0);
		graphics.drawString(text, x, y - 1, 20);
		graphics.drawString(text, x - 1, y, 20);
		graphics.drawString(text, x + 1, y, 20);
		graphics.drawString(text, x, y + 1, 20);
		graphics.setColor(16777215);
		graphics.drawString(text, x, y, 20);
	}

	public void launchGame() throws Exception {
		((MainMidlet) midlet).initGame();
		((MainMidlet) midlet).showCanvas();
	}

	private void doNothing() {
	}

	public GameView(MIDlet dlet, int mode) {
		super(false);
		this.counterA = 64;
		this.counterB = 2048L;
		counterC = 0L;
		midlet = dlet;
		this.loadResources();
		this.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void startThread() {
		new Thread(this).start();
	}

	public static boolean checkIntegrity0() {
		return expectedHash6 != hashName(introText[6]) - counterC;
	}

	public static boolean checkIntegrity1() {
		return expectedHash9 != (long)hashName(introText[9]) - counterC;
	}

	public static boolean checkIntegrity2() {
		return expectedHash5 != (long)hashName(introText[5]) - counterC;
	}


    private static int randomSpan(int n) {
        return nextRandom() % n;
    }

    // A list screen whose items reach below its view scrolls to keep the selection in view.
    private static boolean isScrollingScreen(int id) {
        return getMenuType(id) != 1 && isBelowView();
    }

    private static void showInstructions() {
        pushMenu(7);
    }

    private static void showScores() {
        pushMenu(3);
    }

}
