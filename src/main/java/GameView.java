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
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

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
    private static int imageCount;
    private static int[] frameTypes = new int[730];
    private static int frameWidth;
    private static int frameCounter;
    private static int[] scoreTable;
    private static int speed;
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
    // current frame time, used as the clock for all widget animations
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
    private static int[] counterTable = new int[20];
    private static boolean[] flagTable = new boolean[110];
    private static boolean[] visibleFlags = new boolean[20];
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
    private static int savedFrameW;
    private static int savedFrameH;
    private static int savedAnchorX;
    private static int savedAnchorY;
    private static int frameX;
    private static int frameY;
    private static int frameW;
    private static int frameHeight;
    private static int anchorX;
    private static int anchorY;
    private static int maxLineWidth;
    private static int textFont;
    private static int currentLine;
    private static boolean layoutReady;
    private static String hudText;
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
    private static int maxGravity;
    private static int steerLimit;
    private static int jumpSpeed;
    private static int turnLimit;
    private static int cdFloor;
    private static int boardWidth;
    private static int brickWidth;
    private static int bounceTimer;
    private static int blendMode;
    private static int layerCount;
    private static int groundY;
    private static int wrapSize;
    private static int cameraSpeed;
    private static int speedScale;
    private static int cameraOffset;
    private static int cameraDelay;
    private static int bottomEdge;
    private static int bgmVolume2;
    private static int sessionStart2;
    private static boolean actionFlag;
    private static short actionType;
    private static int bannerButtonTextId;
    private static int[] statCounters;
    private static int sessionStart;
    private static int bottomOffset;
    private static short[] sfxTable;
    private static short[] fadeTable;
    private static boolean[] entryUsed;
    private static int[] mapCells;
    private static int mapCount;
    private static Item[] dialogList;
    private static boolean leftAllowed;
    private static boolean rightAllowed;
    private static Car[] optionList;
    private static boolean optionSelected;
    private static int optionCount;
    private static int trafficPhase;
    private static boolean optionEnabled;
    private static boolean creditsMenu;
    private static int choiceIndex;
    private static int[] choiceValues;
    private static boolean choiceDone;
    private static Enemy[] enemies;
    private static int menuCursor;
    private static int menuScroll;
    private static int menuTop;
    private static int menuBottom;
    private static int enemyLimit;
    private static byte[] tileData;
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
    private static int nextBonusAt;
    private static int nextClimbAt;
    private static int nextSpecialAt;
    private static int specialCount;
    private static int boostJumps;
    private static int turnAnchorX;
    private static int blockIndex;
    private static int segEnd;
    private static int displayHeight;
    private static int minGap;
    private static int paddleHalf;
    private static int eventLimit;
    private static short[] tileHeights;
    private static short[] bitmapHeights;
    private static boolean platformsTrimmed;
    private static Platform[] bitmapList;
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
    private static int contentBottom;
    private static boolean hasPendingAction;
    private static int labelHeight;
    private static int bonusCounter;
    private static int lastMarkMs;
    private static int gainAccum;
    private static int gainCurrent;
    private static int titleStartTicks;
    private static boolean pickFlag;
    private static short pickCount;
    private static boolean textVisible;
    private static boolean introFlag;
    private static int textX;
    private static int keyState;
    private static int cooldown;
    private static int scoreDisplay;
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

    private static int alignOffsetX(int x, int width) {
        if ((x & 1) != 0) {
            return width >> 1;
        }
        if ((x & 8) != 0) {
            return width;
        }
        return 0;
    }

    private static int alignOffsetY(int y, int height) {
        if ((y & 2) != 0) {
            return height >> 1;
        }
        if ((y & 32) != 0) {
            return height;
        }
        return 0;
    }

    private static void drawText(int color, String text, int x, int y, int anchor) {
        if (text == null) {
            text = "";
        }
        if ((color & 127) >= 3) {
            x -= alignOffsetX(anchor, measureText(color, text));
            y -= alignOffsetY(anchor, getFontHeight(color));
        }
        Graphics g = graphics;
        int font = color & 127;
        if (currentGraphics != g || gameTime != coinCount || cursorRow2 != font) {
            currentGraphics = g;
            gameTime = coinCount;
            cursorRow2 = font;
            g.setFont(getFont(font));
        }
        if ((color & 127) >= 3) {
            // bitmap font: each glyph is drawn as a frame taken from the font tables
            String s = text;
            int penX = x;
            int penY = y;
            int fontIndex = color & 127;
            int j = 0;
            while (j < s.length()) {
                char c = s.charAt(j);
                int glyph = findCharIndex(fontIndex, c);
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

    private static int measureText(int color, String text) {
        int n;
        if ((color & 127) >= 3) {
            String s = text;
            int fontIndex = color & 127;
            n = 0;
            int n4 = 0;
            while (n4 < s.length()) {
                char c = s.charAt(n4);
                int glyph = findCharIndex(fontIndex, c);
                n += fontWidths[1 + (fontWidths[0 + (fontIndex - 3)] + glyph)];
                n4++;
            }
        } else {
            Font font = getFont(color);
            n = font.stringWidth(text);
        }
        return n;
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
                return largeFont;
            default:
                return null;
        }
    }

    private static int getFontHeight(int index) {
        int n;
        if ((n = index & 127) >= 3) {
            return fontWidths[4 + (n - 3)];
        }
        switch (n) {
            case 0:
                return smallFont.getHeight();
            case 1:
                return fontMedium.getHeight();
            case 2:
                return fontLarge.getHeight();
            case 16:
                return largeFont.getHeight();
            default:
                return -1;
        }
    }

    private static void setClipRect(int x, int y, int width, int height) {
        clipX2 = x;
        clipY2 = y;
        clipWidth2 = width;
        clipHeight2 = height;
        applyClip();
    }

    private static void applyClip() {
        graphics.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
    }

    private static void resetFrameTimer() {
        coinCount = 0;
        frameSteps = 0;
        frameCounter2 = 0;
        inputActive2 = false;
        elapsedTicks = (int) currentTimeMs() - counter;
        for (int i = 0; i < 4; i++) {
            keyBuffer[i] = 0;
        }
        elapsedTicks = accumulatedMs;
        animFrame2 = 0;
        avgDelta = 0;
        deathCount = 0;
        bonusValue = 0;
        cursorHidden = true;
        gravity3 = 0;
    }

    private static void updateFrameTimer() {
        coinCount++;
        cameraY = elapsedTicks;
        cameraX2 = (int) currentTimeMs() - counter;
        int n = cameraX2 - fadeLevel;
        fadeLevel = cameraX2;
        if ((animFrame2 = n) < 0) {
            animFrame2 = 1;
        }
        if (animFrame2 > 1000) {
            animFrame2 = 1000 + (animFrame2 - 1000) * 1000 / animFrame2;
        }
        accumulatedMs += animFrame2;
        if (animFrame2 == 0) {
            bonusValue++;
        } else {
            // smoothed frame delta in 1/16 ms; outliers are ignored unless they persist
            int n3 = (animFrame2 << 4) / (bonusValue + 1);
            bonusValue = 0;
            if ((n3 << 3) <= avgDelta * 3 || (n3 << 3) >= avgDelta * 12) {
                deathCount++;
            } else {
                int n4 = n3 - avgDelta;
                avgDelta += n4 + 8 >> 4;
                deathCount = 0;
            }
            if (deathCount > 3) {
                avgDelta = n3;
            }
        }
        if ((frameSteps = (frameSteps = (avgDelta + 8 >> 4)) + (accumulatedMs - elapsedTicks - frameSteps + 4 >> 3)) < accumulatedMs - elapsedTicks - 60) {
            frameSteps = accumulatedMs - elapsedTicks - 60;
        }
        if (frameSteps > accumulatedMs - elapsedTicks + 60) {
            frameSteps = accumulatedMs - elapsedTicks + 60;
        }
        if (frameSteps < 0) {
            frameSteps = 0;
        }
        elapsedTicks += frameSteps;
        if (inScene) {
            frameCounter2 += frameSteps;
        }
        if (elapsedTicks - gravity3 > 300) {
            cursorHidden = !cursorHidden;
            gravity3 = elapsedTicks;
        }
    }

    private static void saveRopt() {
        putCachedBytes("ropt", dataBytes);
    }

    private static void updateGame(int someParam, int someVal) {
        long currentTime;
        if ((currentTime = currentTimeMs() - lastTick) >= 0L && currentTime < 50L) {
            return;
        }
        if (!gameRunning) {
            return;
        }
        updateFrameTimer();
        inputActive = true;
        int stepTime = (frameSteps << 11) / 1000;
        if ((gainCurrent += mulFixed(-jumpSpeed, stepTime)) < cdFloor) {
            gainCurrent = cdFloor;
        }
        if ((gainAccum += mulFixed(gainCurrent, stepTime)) < 0) {
            gainCurrent = boardWidth;
            gainAccum = 0;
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
                byte[] record = store.getRecord(id.intValue());
                result = record;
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
            updateGame(4, (int) offset);
            closeDataStream();
            Class cls = instance.getClass();
            String path = new StringBuffer("/").append(name).toString();
            DataInputStream dis = new DataInputStream(openResource(cls, path));
            while (offset > 0L) {
                long skipped = dis.skip(offset);
                offset -= skipped;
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

    private static byte[] readByteBlock(int id, int index, int length, byte[] fallback) {
        byte[] buffer = new byte[length];
        try {
            openDataStream(new StringBuffer("b").append(id).toString(), (long) index);
            readFully(0, length, buffer);
            closeDataStream();
        } catch (Exception ex) {
        }
        return buffer;
    }

    private static int[] readIntArray(int id, int index, int length, int[] fallback) {
        int[] result = new int[length >> 2];
        byte[] buffer = readByteBlock(id, index, length, null);
        for (int i = 0; i < length; i += 4) {
            result[i >> 2] = ((buffer[i] & 255) << 24) + ((buffer[i + 1] & 255) << 16) + ((buffer[i + 2] & 255) << 8) + (buffer[i + 3] & 255);
        }
        return result;
    }

    private static short[] readShortArray(int id, int index, int length, short[] fallback) {
        short[] result = new short[length >> 1];
        byte[] buffer = readByteBlock(id, index, length, null);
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
            openDataStream("l", (long) menuPositions[id + 0]);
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
        String result = new StringBuffer().append(text.substring(0, index)).append(value).append(text.substring(index + key.length(), text.length())).toString();
        return result;
    }

    private static void resetKeys() {
        keyQueueLen = 0;
        for (int i = 0; i < 110; i++) {
            flagTable[i] = false;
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
        counterTable[keyQueueLen] = code + 50;
        visibleFlags[keyQueueLen] = true;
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
        counterTable[keyQueueLen] = code + 50;
        visibleFlags[keyQueueLen] = false;
        keyQueueLen++;
    }

    private static void processKeys() {
        for (int i = 0; i < keyQueueLen; i++) {
            int key = counterTable[i];
            if (visibleFlags[i]) {
                flagTable[key] = true;
                if (hudFlag) {
                    if (containsInTable(key, 46)) {
                        lastTextKey = -1;
                    } else {
                        // digit keys 0-9 are stored as 98..107
                        int offset = key - 98;
                        int digit = offset >= 0 && offset <= 9 ? offset : -1;
                        if (digit != -1) {
                            if (textInputMode == 1) {
                                if (hudText.length() == maxTextLen) {
                                    hudText = hudText.substring(0, hudText.length() - 1);
                                }
                                hudText = new StringBuffer().append(hudText).append(digit).toString();
                            } else if (lastTextKey == digit && elapsedTicks - lastTextTime < 1000) {
                                // same key pressed again quickly: cycle through its letters
                                if (++charCycleIndex == keyCharOffsets[digit + 1] - keyCharOffsets[digit]) {
                                    charCycleIndex = 0;
                                }
                                if (hudText.length() > 0) {
                                    hudText = hudText.substring(0, hudText.length() - 1);
                                }
                                hudText = new StringBuffer().append(hudText).append((char) keyCharTable[keyCharOffsets[digit] + charCycleIndex]).toString();
                            } else if (lastTextKey != digit || elapsedTicks - lastTextTime >= 1000) {
                                charCycleIndex = 0;
                                if (hudText.length() == maxTextLen) {
                                    hudText = hudText.substring(0, hudText.length() - 1);
                                }
                                hudText = new StringBuffer().append(hudText).append((char) keyCharTable[keyCharOffsets[digit] + charCycleIndex]).toString();
                            }
                            lastTextTime = elapsedTicks;
                            lastTextKey = digit;
                        } else if (containsInTable(key, 196625)) {
                            confirmTyped = true;
                        } else if (containsInTable(key, 131102)) {
                            if (hudText.length() > 0) {
                                hudText = hudText.substring(0, hudText.length() - 1);
                                charCycleIndex = 0;
                                cursorHidden = true;
                            }
                            lastTextTime = elapsedTicks;
                            lastTextKey = -1;
                        }
                    }
                    if (textInputMode == 3 && hudText.length() == 1) {
                        hudText = hudText.toUpperCase();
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
                                        handleCommand(1004);
                                    } else if (containsInTable(key, 43)) {
                                        handleCommand(1008);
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
            } else if (flagTable[key]) {
                flagTable[key] = false;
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
                            if (choiceIndex2 == levelNumber) {
                                handleCommand(28);
                            } else {
                                handleCommand(1006);
                            }
                        } else if (containsInTable(key, 43)) {
                            handleCommand(1004);
                        }
                    }
                }
            }
        }
        keyQueueLen = 0;
    }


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
        cursorRow2 = -1;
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
                    int squareY = toScreenY(gainAccum) - 160;
                    graphics.setColor(0);
                    graphics.fillRect(109, squareY - 1, 22, 22);
					graphics.setColor(0xCAC815);
					graphics.fillRect(110, squareY, 20, 20);
                } else {
                    drawBackdrop();
                    graphics.setColor(0);
                    drawText(0, stringTable[27].toLowerCase(), 120, 240, 0x11);
                    if (bonusCounter > 2000) {
                        drawFrame(41, 0x71, toScreenY(gainAccum) - 160, 33, 0);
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
                        int clipX = clipX2;
                        int clipY = clipY2;
                        int clipWidth = clipWidth2;
                        int clipHeight = clipHeight2;
                        setClipRect(33, promptY, 174, boxHeight - 26);
                        graphics.setColor(0);
                        drawText(0, promptText, 0x78, promptY, 0x11);
                        int inputY = promptY + rowGap;
                        int inputX = (screenW - measureText(0, hudText)) >> 1;
                        if (cursorHidden) {
                            graphics.setColor(0);
                            drawText(0, hudText, inputX, inputY, 20);
                        } else {
                            graphics.setColor(0);
                            drawText(0, new StringBuffer().append(hudText).append("_").toString(), inputX, inputY, 20);
                        }
                        setClipRect(clipX, clipY, clipWidth, clipHeight);
                        break;
                    }
                    break;
                case 2:
                    if (confirmed) {
                        drawScreen(13);
                        widgetsDrawn = true;
                        drawBackdrop(20, 160, 0xC8, getFontHeight(0) << 2);
                        graphics.setColor(0);
                        drawText(0, promptText, 0x21, 173, 20);
                        int inputY = 173 + getFontHeight(0);
                        if (cursorHidden) {
                            graphics.setColor(0);
                            drawText(0, hudText, 0x21, inputY, 20);
                            break;
                        } else {
                            graphics.setColor(0);
                            drawText(0, new StringBuffer().append(hudText).append("_").toString(), 0x21, inputY, 20);
                            break;
                        }
                    }
                    break;
            }
            drawIndicators(menuTopY, 0x5F);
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
                    drawHighScores(confirmed ? 1 : 0, themedFrame(0xB1));
                    drawEnemies();
                    if (optionSelected) {
                        switch (bottomOffset) {
                            case 4:
                                if (optionList[0].length == -1) {
                                    int frameId = 0;
                                    if ((optionCount >> 8) % 3 == 1) {
                                        frameId = 1;
                                    } else if ((optionCount >> 8) % 3 == 2) {
                                        frameId = 2;
                                    }
                                    if (optionList[0].kind == 5) {
                                        frameId += 623;
                                    } else {
                                        frameId += 626;
                                    }
                                    drawFrame(frameId, toCameraX(optionList[0].x), toScreenY(optionList[0].y - cooldown), 17, 0);
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    drawSpriteLayer();
                    drawObjects();
                    boolean showOverlays = true;
                    if ((activeFlags & 33280) == 0) {
                        if (!busy) {
                            drawPlayer();
                        } else {
                            showOverlays = false;
                        }
                    }
                    drawEffects();
                    if (optionSelected) {
                        switch (bottomOffset) {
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
                    if (busy && !hudFlag) {
                        renderSprites();
                        drawScoreList();
                    }
                    drawHud();
                    if (actionFlag) {
                        drawPanel(frameX, frameY, frameW + (6 - ((frameW - 32) % 6)), frameHeight + (6 - ((frameHeight - 30) % 6)), 59, 67);
                        paintText(textFont, anchorX, anchorY, scrollPos >> 10);
                        drawProgressBar();
                        drawButton(stringTable[bannerButtonTextId], 3, 0x121, measureText(0, new StringBuffer().append(stringTable[bannerButtonTextId]).append("(P)").toString()) + 26, getFontHeight(0) + 5, false);
                    }
                } else if (confirmed) {
                    drawOverlays();
                    drawHud();
                    int buttonHeight = panelHeight(menuId_back);
                    int itemIndex = indexOfId(menuId_back);
                    int valueY = buttonHeight + (itemIndex != -1 ? screenY(itemIndex) : -1) + 6;
                    if (scoreDisplay >= 0) {
                        drawLine(stringTable[97], scoreDisplay, valueY);
                    }
                    paintText(textFont, anchorX, anchorY, scrollPos >> 10);
                    drawProgressBar();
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
            counter = (int) System.currentTimeMillis();
            elapsedTicks = 0;
            cameraX2 = 0;
            cameraY = 0;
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
            minGap = 116736;
            paddleHalf = 30720;
            eventLimit = 30720 + (paddleHalf >> 1) >> 11;
            maxGravity = 1331200;
            steerLimit = 2048000;
            jumpSpeed = 1769472;
            turnLimit = 884736;
            cdFloor = -1105920;
            boardWidth = 1146880;
            brickWidth = 983040;
            groundY = 471040;
            cameraDelay = 532480;
            bottomEdge = 1843200;
            bounceTimer = 2730;
            blendMode = 3072;
            layerCount = 1024;
            wrapSize = 655360;
            cameraSpeed = 983040;
            readPickFlag();
            bonusCounter = 0;
            lastMarkMs = 0;
            gainAccum = 0;
            gainCurrent = boardWidth;
            minX = 491520;
            minY = 655360;
            keyState = 0;
            speedScale = divFixed(minX, wrapSize);
            cameraOffset = divFixed(minY, cameraSpeed);
            displayHeight = mulFixed(speedScale, minGap);
            barWidth2 = divFixed(40960, speedScale);
            barHeight = divFixed(67584, cameraOffset);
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
                        if (pickCount < 4 && pickFlag) {
                            pickCount--;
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
            bannerButtonTextId = -1;
            statCounters = null;
            bottomOffset = 1;
            sfxTable = null;
            fadeTable = null;
            entryUsed = null;
            initSound();
            leftAllowed = true;
            rightAllowed = true;
            dialogList = null;
            mapCells = null;
            mapCount = 0;
            choiceValues = null;
            bitmapList = new Platform[MAX_SPRITES];
            for (int i = 0; i < MAX_SPRITES; i++) {
                bitmapList[i] = new Platform();
            }
            resetPlatforms();
            tileHeights = null;
            enemies = new Enemy[MAX_ENEMIES];
            for (int i = 0; i < MAX_ENEMIES; i++) {
                enemies[i] = new Enemy();
            }
            resetEnemies();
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
                if (isFlagged(131085) && !isScrollAnimating() && scrollPos > 0) {
                    addScroll(-frameSteps * 48);
                }
                if (isFlagged(131087) && !isScrollAnimating() && scrollLineCount > 0 && scrollPos < lineOffsets[scrollLineCount - 1] << 10) {
                    addScroll(frameSteps * 48);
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
                    frameW = savedFrameW;
                    frameHeight = savedFrameH;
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
            readPickFlag();
            pickCount = 0;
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
        if (menuColor == bitmapList[blockIndex].x && menuId == 0 && !fireHeld && !allowAction) {
            int dt = (frameSteps << 11) / 1000;
            if (dt > 204) {
                dt = 204;
            }
            accumulator += dt;
            if (accumulator >= 34) {
                boolean collided = false;
                updateEnemies(accumulator);
                // Simulate in steps of 11/2048 s until the bounce lands on the paddle.
                while (accumulator > 11 && !collided) {
                    menuPadX += mulFixed(velocityY, 11);
                    if (menuPadX < cdFloor) {
                        menuPadX = cdFloor;
                    }
                    gravity2 += mulFixed(menuPadX, 11);
                    if (activeFlags == 0 || (activeFlags & 12424) != 0) {
                        int cx = bitmapList[blockIndex].x;
                        int paddleY = bitmapList[blockIndex].y - cooldown;
                        int paddleTop = paddleY - paddleHalf;
                        int paddleLeft = cx - (minGap >> 1) - (barWidth2 >> 1);
                        int paddleRight = cx + (minGap >> 1) + (barWidth2 >> 1);
                        boolean hit;
                        if (menuPadX < 0 && menuColor >= paddleLeft && menuColor <= paddleRight && gravity2 >= paddleTop && gravity2 <= paddleY) {
                            gravity2 = paddleY;
                            menuPadX = 3 * boardWidth >> 2;
                            velocityY = -jumpSpeed;
                            hit = true;
                        } else {
                            if (menuPadX > 0 && gravity2 >= paddleTop && gravity2 <= paddleY) {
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
            label = replacePlaceholder(stringTable[81], "" + (levelNumber + 1), 1).toLowerCase();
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
		if (!isFlagged(heldKey)) {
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
            levelNumber = getSliderValueById(id) + 1;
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

    int old_clip_x = clipX2;
    int old_clip_y = clipY2;
    int old_clip_w = clipWidth2;
    int old_clip_h = clipHeight2;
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
              if (selectedIndex != 0) {
                y += toScreenY(selectedIndex);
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
                  new StringBuffer().append("").append(levelNumber + 1).toString(), 1)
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
              drawSlider(levelNumber - 1, 6, x, y + height + quarter_y, width, 16);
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
          int id_i = i;
          int id_id     = items[id_i].id;
          int id_x      = screenX(id_i);
          int id_y      = screenY(id_i);
          int id_width  = items[id_i].width;
          int id_height = items[id_i].height;

          int scrollFraction = getScrollPosition(id_i) & 0x3ff;
          int itemId = wrapIndex(id_i, getScrollPosition(id_i) >> 10);
          if (items[id_i].params[1] == 0 && getScrollPosition(id_i) < 0) {
            itemId = -1;
          }

          int list_index = indexOfId(id_id);
          byte selectedEntry = (byte) wrapIndex(list_index, items[list_index].params[2] + 512 >> 10);
          dataBytes[5] = selectedEntry;
          bottomOffset = selectedEntry;

          int lineHeight = getFontHeight(0) * 3 >> 1;
          int marginX = id_width - 226 >> 1;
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
            drawFrame(itemId + 22, id_x + marginX, dialog_y + lineHeight, 20, 0);

            int prevClipX = clipX2;
            int prevClipY = clipY2;
            int prevClipWidth = clipWidth2;
            int prevClipHeight = clipHeight2;

            setClipRect(id_x + marginX - 28, dialog_y + lineHeight, 283, id_height);
            drawFrame(22 + (itemId - 1 + 5) % 5, id_x + marginX - 226, dialog_y + lineHeight, 20, 0);
            drawFrame(22 + (itemId + 1) % 5, id_x + marginX + 226, dialog_y + lineHeight, 20, 0);

            // arrows
            drawFrame(27, id_x + marginX + 226, dialog_y + lineHeight, 17, 4);
            drawFrame(27, id_x + marginX, dialog_y + lineHeight, 17, 0);

            setClipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
          } else {
            // swipe next image
            int prevClipX = clipX2;
            int prevClipY = clipY2;
            int prevClipWidth = clipWidth2;
            int prevClipHeight = clipHeight2;

            setClipRect(id_x + marginX - 28, dialog_y + lineHeight, 283, id_height);
            int slideX = id_width - (marginX << 1) - (id_width - (marginX << 1)) * scrollFraction / 1024;
            drawFrame(itemId + 22, id_x + slideX + marginX, dialog_y + lineHeight, 24, 0);
            drawFrame(22 + (itemId + 1) % 5, id_x + slideX + marginX, dialog_y + lineHeight, 20, 0);
            drawFrame(22 + (itemId - 1 + 5) % 5, id_x + slideX + marginX - 226, dialog_y + lineHeight, 24, 0);
            drawFrame(22 + (itemId + 2) % 5, id_x + slideX + marginX + 226, dialog_y + lineHeight, 20, 0);

            // arrows
            drawFrame(27, id_x + marginX + 226, dialog_y + lineHeight, 17, 4);
            drawFrame(27, id_x + marginX, dialog_y + lineHeight, 17, 0);

            setClipRect(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
          }

          if (bottomOffset != 0 || !hasPendingInput) {
            hasPendingInput = false;
          }

          int arrow_y = dialog_y + lineHeight + (getFrameHeight(22) >> 1);
          int left = id_x;
          if (id_x < 3) {
            left = 3;
          }
          int right;
          if ((right = id_x + id_width) > 237) {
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
            scrollTimeAccum += frameSteps;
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
                        size = (displayHeight >> 11) << 16 | 11;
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
        int savedClipX = clipX2;
        int savedClipY = clipY2;
        int savedClipW = clipWidth2;
        int savedClipH = clipHeight2;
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
                    int barMiddleWidth = (displayHeight >> 11) - 20 - 19;
                    int barOverflow = 0;
                    if (barMiddleWidth < 0) {
                        barOverflow = barMiddleWidth;
                        barMiddleWidth = 0;
                    }
                    drawRepeatedText(themedFrame(37), iconX, iconY, barMiddleWidth);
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
        frameW = width - (padX << 1);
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
                frameW -= spareWidth;
            } else if ((alignFlags & 0x1) != 0) {
                frameX += spareWidth >> 1;
                frameW -= spareWidth >> 1;
            } else if ((alignFlags & 0x2) != 0) {
                frameW -= spareWidth >> 1;
            }
        }
        frameX -= padX;
        frameY -= padY;
        frameW += padX << 1;
        frameHeight += padY << 1;
        textFont = font;
        currentLine = 0;
        savedFrameX = frameX;
        savedFrameY = frameY;
        savedFrameW = frameW;
        savedFrameH = frameHeight;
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
        if (initialText == null) hudText = "";
        else hudText = initialText;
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
        return hudText;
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
        int cx2 = clipX2;
        int cy2 = clipY2;
        int cw2 = clipWidth2;
        int ch2 = clipHeight2;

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
        int boxClipX = clipX2;
        int boxClipY = clipY2;
        int boxClipW = clipWidth2;
        int boxClipH = clipHeight2;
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
        int savedClipX = clipX2;
        int savedClipY = clipY2;
        int savedClipW = clipWidth2;
        int savedClipH = clipHeight2;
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
        if (confirmed) return;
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
        if (!(allowAction && bottomOffset != 0))
            return key;
        if (dialogList != null) {
            int i = 0;
            while (i < dialogList.length) {
                if (dialogList[i].first == key)
                    return dialogList[i].second;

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
        } while (entryUsed[pick]);
        entryUsed[pick] = true;
        boolean allUsed = true;
        for (int i = from; i < to; ++i)
            if (!entryUsed[i]) allUsed = false;
        if (allUsed)
            for (int i = from; i < to; ++i)
                entryUsed[i] = false;
        return sfxTable[pick];
    }

    private static int passThrough(int x) {
        return x;
    }

    private static void drawCars() {
        for (int i = 0; i < 60; ++i)
            drawFrame(optionList[i].kind + 275,
                    toCameraX(optionList[i].x),
                    toScreenY(optionList[i].y - cooldown),
                    3, 0);
    }

    private static void spawnCar(int index) {
        short kind = (short) ((nextRandom() % 3));
        int speed = (1 << 11) * (50 + nextRandom() % 50);
        int width = divFixed((1 << 11) * ((nextRandom() % 4) + 3), speedScale);
        int length = divFixed((1 << 11) * ((nextRandom() % 80) + 80), cameraOffset);
        int x = divFixed((1 << 11) * (nextRandom() % screenW), speedScale);
        int y = divFixed(screenH * (1 << 11), cameraOffset);
        optionList[index].x = x;
        optionList[index].y = y + cooldown;
        optionList[index].kind = kind;
        optionList[index].speed = speed;
        optionList[index].width = width;
        optionList[index].length = length;
    }

    private static void drawRoadCars() {
        for (int i = 0; i < optionCount; ++i)
            drawFrame(398,
                    toCameraX(optionList[i].x),
                    toScreenY(optionList[i].y - cooldown),
                    3, 0);
    }

    private static void spawnRoadCar(int index) {
        int speed = (1 << 11) * (300 + nextRandom() % 300);
        int x = divFixed((1 << 11) * (nextRandom() % 320), speedScale);
        int y = divFixed(screenH * (1 << 11), cameraOffset);
        optionList[index].x = x;
        optionList[index].y = y + cooldown;
        optionList[index].speed = speed;
    }

    private static void spawnPlayerCar() {
        short kind = (short) (5 + (nextRandom() % 2));
        optionList[0].length = (trafficPhase + (nextRandom() % 6144 + 2048));
        optionList[0].width = ((60 * (1 << 11)) + (8 * (1 << 11)) * (nextRandom() % 6)) / 100;
        optionList[0].kind = kind;
        int x, y;
        if ((nextRandom() % 2) == 1) {
            optionList[0].speed = 160;
            optionList[0].kind = 5;
            x = ((nextRandom() % 320) + 160) * (1 << 11);
            y = (500 + (nextRandom() % 40)) * (1 << 11);
        } else {
            optionList[0].speed = 230;
            optionList[0].kind = 6;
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
        int limit = divFixed(enemyLimit << 11, cameraOffset) >> 1;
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
                clearInputFlags();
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
                    drawFrame(themedFrame(39),
                            toCameraX(enemies[c].x),
                            toScreenY(enemies[c].y - cooldown),
                            3, 0);
                    break;
            }
            ++e;
        }
    }


    // Draws the objects held in the ring buffer of 30 slots between objectHead and objectTail.
    private static void drawObjects() {
        int index;
        for (int slot = menuCursor; slot < menuScroll + 30
                && (index = menuCursor < menuScroll ? slot : slot < 30 ? slot : slot - 30) != menuScroll; slot++) {
            switch (enemies[index].type) {
                case 5:
                    {
                        if (nextRandom() % 3 == 1) {
                            int lift = 33 - getRowOffset(6);
                            drawFrame(themedFrame(46), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown) - lift, 3, 0);
                            break;
                        }
                        int lift = 33 - getRowOffset(6);
                        drawFrame(themedFrame(46), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown) - lift, 3, 0);
                        drawFrame(themedFrame(45), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown) + 12, 3, 0);
                        break;
                    }
                case 7:
                    drawFrame(themedFrame(167), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                    break;
                case 8:
                    drawFrame(themedFrame(166), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                    break;
                case 9:
                    if (enemies[index].phaseX > 0) {
                        drawFrame(themedFrame(40), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                        break;
                    }
                    drawFrame(themedFrame(40), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 4);
                    break;
                case 10:
                    {
                        int animIndex = (elapsedTicks >> 5) % tileData.length;
                        int frame = tileData[animIndex];
                        frame += 151;
                        drawFrame(themedFrame(frame), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                        break;
                    }
                case 11:
                    drawFrame(themedFrame(themedFrame(156)), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                    break;
                case 22:
                    {
                        int frame = (elapsedTicks >> 5) % 4;
                        frame += 168;
                        drawFrame(themedFrame(frame), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                        if (enemies[index].timer < 204) {
                            drawFrame(themedFrame(173), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                        }
                        break;
                    }
                case 26:
                    if (enemies[index].phaseX < 204) {
                        drawFrame(themedFrame(175), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 33, 0);
                        break;
                    }
                    drawFrame(themedFrame(174), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 33, 0);
                    break;
                case 30:
                    {
                        int frame = (elapsedTicks >> 6) % 6;
                        frame += 159;
                        drawFrame(themedFrame(frame), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                        break;
                    }
                case 31:
                    {
                        int frame = (enemies[index].timer >> 6) % -2;
                        frame += 156;
                        drawFrame(themedFrame(frame), toCameraX(enemies[index].x), toScreenY(enemies[index].y - cooldown), 3, 0);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private static void resetPlayer() {
        menuHeight = 0;
        menuPadX = boardWidth;
        cameraX = 0;
        velocityY = -jumpSpeed;
        menuColor = wrapSize >> 1;
        gravity2 = 0;
        grabX = menuColor;
        groundOffset = gravity2;
        facingLeft = true;
        jumpY = -33;
        activeFlags = 0;
        actionTimer = 0;
        turnAnchorX = menuColor;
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
        if (menuHeight < 0 && facingLeft) {
            turnAnchorX = menuColor;
        } else if (menuHeight >= 0 && !facingLeft) {
            turnAnchorX = menuColor;
        }
        if (menuColor - turnAnchorX >= 11000) {
            facingLeft = false;
        }
        if (menuColor - turnAnchorX < -11000 && allowAction) {
            facingLeft = true;
        }
        int drawY = toScreenY(gravity2);
        if (gravity2 < 0 && (activeFlags & 0x400) != 0) {
            if (-gravity2 > groundY) {
                drawY = toScreenY(groundY);
            } else {
                drawY = toScreenY(0 - gravity2);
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
            drawFrame(themedFrame(frame), toCameraX(menuColor) + flameOffsetX, drawY - 16, 3, 0);
        } else if ((activeFlags & 0x2000) != 0) {
            int frame = nextRandom() % 4;
            frame += 138;
            if (frame <= 140) {
                drawFrame(themedFrame(frame), toCameraX(menuColor) + flameOffsetX, drawY - 16, 3, 0);
            }
        }
        int gaugeY = drawY - getRowOffset(5);
        int drawX;
        if (hasTarget() && allowAction) {
            drawX = toCameraX(menuColor);
            if (menuPadX > brickWidth) {
                drawY -= 2;
                drawFrame(themedFrame(68), drawX, drawY, 33, 0);
            } else {
                drawFrame(themedFrame(69), drawX, drawY, 33, 0);
            }
            topY -= 28;
            drawFrame(themedFrame(70), drawX, topY, 33, 0);
            if ((activeFlags & 0x20000) != 0) {
                if (menuPadX >= bottomEdge - 81920) {
                    drawFrame(themedFrame(149), drawX, gaugeY, 17, 0);
                } else if (menuPadX >= bottomEdge - 163840) {
                    drawFrame(themedFrame(148), drawX, gaugeY, 17, 0);
                } else if (menuPadX >= bottomEdge - 204800) {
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
                drawX = toCameraX(menuColor);
                drawFrame(613, drawX + shakeX, drawY - 74 + shakeY, 17, transform);
                drawFrame(frame, drawX + shakeX, drawY - 74 + shakeY + 74, 17, transform);
            } else {
                if (facingLeft) {
                    drawX = toCameraX(menuColor) - 7;
                } else {
                    drawX = toCameraX(menuColor) + 7;
                    transform = 4;
                }
                if ((activeFlags & 0x200000) != 0) {
                    int effectTransform = 0;
                    if (!menuDirty) {
                        effectTransform = 4;
                    }
                    drawFrame(612, toCameraX(dropX), toScreenY(dropY - cooldown), 3, effectTransform);
                }
                if ((activeFlags & 0x4000) != 0) {
                    drawY = jumpY;
                }
                if (menuPadX > brickWidth) {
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
                    if (menuPadX >= bottomEdge - 81920) {
                        drawFrame(themedFrame(144), gaugeX, gaugeY, anchor, transform);
                    } else if (menuPadX >= bottomEdge - 163840) {
                        drawFrame(themedFrame(143), gaugeX, gaugeY, anchor, transform);
                    } else if (menuPadX >= bottomEdge - 204800) {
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
            int attackY = toScreenY(gravity2) + 4 - 33;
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
            if (menuDirty) {
                drawFrame(themedFrame(132), toCameraX(dropX), toScreenY(dropY), 17, 0);
            } else {
                drawFrame(themedFrame(132), toCameraX(dropX), toScreenY(dropY), 17, 4);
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
            drawFrame(themedFrame(133), toCameraX(dropX), toScreenY(dropY), 33, 0);
        }
        if ((activeFlags & 0x40000) != 0) {
            int anchor = 24;
            int transform = 4;
            if (menuDirty) {
                transform = 0;
                anchor = 4;
            }
            drawFrame(themedFrame(141), toCameraX(dropX), toScreenY(dropY), anchor, transform);
        }
        // Darkens the screen around the player, leaving a lit circle in the middle.
        if (bottomOffset == 2 && !charFlag && allowAction && !bonusFlag) {
            int centerX = toCameraX(menuColor);
            int centerY = drawY - 9;
            drawFrame(490, centerX, centerY, 40, 0);
            drawFrame(490, centerX, centerY, 24, 5);
            drawFrame(490, centerX, centerY, 36, 4);
            drawFrame(490, centerX, centerY, 20, 2);
            int top = getFrameHeight(themedFrame(4)) * 10 / 15;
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
            int savedClipX = clipX2;
            int savedClipY = clipY2;
            int savedClipWidth = clipWidth2;
            int savedClipHeight = clipHeight2;
            setClipRect(centerX - 119, top, 238, centerY - 119 - top);
            for (int x = centerX - 119; x < centerX + 119; x += 64) {
                for (int y = top; y < centerY - 119; y += 64) {
                    drawFrame(491, x, y, 20, 0);
                }
            }
            setClipRect(centerX - 119, centerY + 119, 238, 320 - centerY - 119);
            for (int x = centerX - 119; x < centerX + 119; x += 64) {
                for (int y = centerY + 119; y < 320; y += 64) {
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
            if (menuCursor != menuScroll) {
                int targetX = 0;
                int targetY = 0;
                int index;
                for (int slot = menuCursor; slot < menuScroll + 30
                        && (index = menuCursor < menuScroll ? slot : slot < 30 ? slot : slot - 30) != menuScroll; slot++) {
                    if (enemies[index].type != 4 && enemies[index].type != 32 && enemies[index].y - cooldown > gravity2
                            && enemies[index].y - cooldown < cameraSpeed) {
                        targetX = enemies[index].x;
                        targetY = enemies[index].y - cooldown;
                        if (enemies[index].type == 5) {
                            targetY += divFixed(93184, cameraOffset);
                        }
                        if (targetY >= gravity2) {
                            targetFound = true;
                            break;
                        }
                        targetX = 0;
                        targetY = 0;
                    }
                }
                if (targetFound) {
                    shotVelocityX = (targetX - menuColor) * (2457600 / (targetY - gravity2 - barHeight));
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
        int startX = menuColor;
        int startY = gravity2 + barHeight;
        if (bitmapIndex < 0) {
            bitmapIndex = 0;
        }
        if (bitmapIndex < 10) {
            effects[bitmapIndex].x = startX;
            effects[bitmapIndex].y = startY + cooldown;
            effects[bitmapIndex].speedX = shotVelocityX;
            if (bottomOffset != 1 && bottomOffset != 3) {
                effects[bitmapIndex].speedY = 2457600;
                effects[bitmapIndex].accelY = 0;
            } else {
                effects[bitmapIndex].accelY = -6553600;
                effects[bitmapIndex].speedY = 2355200;
                effects[bitmapIndex].speedX = mulFixed(effects[bitmapIndex].speedX, divFixed(2355200, 2457600));
                if (targetFound) {
                    effects[bitmapIndex].speedY = mulFixed(2457, effects[bitmapIndex].speedY);
                    effects[bitmapIndex].speedX = mulFixed(2457, effects[bitmapIndex].speedX);
                }
            }
            bitmapIndex++;
            bitmapOffsetX = 0;
        }
        if (bottomOffset != 1 && bottomOffset != 3) {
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
        blockIndex = 0;
        segEnd = 0;
        resetEnemies();
        platformsTrimmed = false;
    }

    // Appends a platform to the ring buffer of 120 slots; y is snapped to the height grid.
    private static void addPlatform(int x, int y, int flags, int moveSpeed, int itemOffset) {
        int snappedY = divFixed((mulFixed(y, cameraOffset) >> 11) << 11, cameraOffset);
        bitmapList[segEnd].x = x;
        bitmapList[segEnd].y = snappedY;
        bitmapList[segEnd].flags = flags;
        bitmapList[segEnd].time = 0;
        bitmapList[segEnd].speed = moveSpeed;
        bitmapList[segEnd].offset = itemOffset;
        segEnd++;
        while (segEnd >= 120) {
            segEnd -= 120;
        }
    }

    private static void updatePlatforms() {
        if (isBoosting() && !platformsTrimmed) {
            // Drops the platforms and objects that lie below the visible area.
            platformsTrimmed = true;
            int cutY = 0;
            int slot = (segEnd - 1 + 120) % 120;
            int index;
            while (slot >= blockIndex - 120
                    && (index = blockIndex >= segEnd && slot < 0 ? slot + 120 : slot) != blockIndex - 1 && index != 120) {
                if (bitmapList[index].y - cooldown > cameraSpeed) {
                    slot--;
                    continue;
                }
                if (segEnd != (index + 1 + 120) % 120) {
                    segEnd = (index + 1 + 120) % 120;
                    cutY = bitmapList[index].y;
                }
                break;
            }
            if (cutY != 0) {
                int objectIndex;
                for (int objectSlot = (menuScroll - 1 + 30) % 30; objectSlot >= menuCursor - 30
                        && (objectIndex = menuCursor >= menuScroll && objectSlot < 0 ? objectSlot + 30 : objectSlot) != menuCursor - 1
                        && objectIndex != 30; objectSlot--) {
                    if (enemies[objectIndex].y - cooldown > cameraSpeed) {
                        enemies[objectIndex].type = 32;
                    }
                }
            }
        }
        int last;
        if ((last = segEnd - 1) < 0) {
            last += 120;
        }
        int lastY = bitmapList[last].y;
        if (segEnd == blockIndex) {
            lastY = 61440;
            addPlatform(327680, lastY, 1, 0, 0);
        }
        if (lastY > 6144000 && lastY - cooldown < cameraSpeed && nextRandom() % 20 == 10 && (activeFlags & 0x100007) == 0
                && (!isBoosting() || !platformsTrimmed)) {
            spawnLevelEvents();
        }
        generatePlatforms(true, cameraSpeed - lastY + cooldown);
    }

    private static void generatePlatforms(boolean allowExtras, int distance) {
        if (distance < 0) {
            return;
        }
        int last;
        if ((last = segEnd - 1) < 0) {
            last += 120;
        }
        int y = bitmapList[last].y;
        int flags = bitmapList[last].flags;
        if (segEnd == blockIndex) {
            y = 0;
            flags = 1;
        }
        int startY = y;
        int newFlags;
        int nextY;
        for (; y - startY < distance || (flags & 0x3c000000) != 0 || y - cooldown < cameraSpeed; y = nextY, flags = newFlags) {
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
                int scale = divFixed(240 << 11, wrapSize);
                int speedValue;
                if ((speedValue = 60 * (1024 + nextRandom() % 10 * 102 + divFixed(cooldown, 61440000))) > 307200) {
                    speedValue = 307200;
                }
                moveSpeed = mulFixed(speedValue, scale);
                newFlags |= 4;
            }
            int x = (minGap >> 1) + nextRandom() % (wrapSize - minGap);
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
            if (gap < eventLimit && (flags & 0x3c000000) == 0) {
                gap = eventLimit;
            }
            int nextRow;
            nextY = (nextRow = (y >> 11) + gap) << 11;
            if ((newFlags & 0x3c000000) == 0) {
                int edgeMargin = divFixed(24576, speedScale);
                if (bottomOffset == 4 && specialCount < 3 && nextSpecialAt < row && nextSpecialAt != 0 && nextRandom() % 10 == 1
                        && (activeFlags & 0x77) == 0 && (newFlags & 4) == 0) {
                    newFlags |= 0x400000;
                    nextSpecialAt = 0;
                    specialCount++;
                    int margin = 3 * minGap >> 1;
                    if (x < margin) {
                        x = margin;
                    } else if (x > wrapSize - margin) {
                        x = wrapSize - margin;
                    }
                } else if (specialCount < 3 && nextClimbAt < row && (activeFlags & 0x100077) == 0) {
                    newFlags |= 0x10;
                    specialCount++;
                    nextClimbAt = nextRandom() % 10000 + 10000 + nextClimbAt;
                    int range = minGap - divFixed(34816, speedScale) - edgeMargin;
                    itemOffset = nextRandom() % range - (range >> 1);
                } else if (nextBonusAt < row && leftAllowed) {
                    if ((activeFlags & 0x100077) != 0) {
                        nextBonusAt = nextRandom() % 10000 + 10000 + nextBonusAt;
                    } else {
                        newFlags |= 0x20;
                        nextBonusAt = nextRandom() % 10000 + 10000 + nextBonusAt;
                        int range = minGap - divFixed(47104, speedScale) - edgeMargin;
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
                        int range = minGap - edgeMargin - edgeMargin;
                        itemOffset = nextRandom() % range - (range >> 1);
                    }
                }
            }
            addPlatform(x, nextY, newFlags, moveSpeed, itemOffset);
        }
    }


    // Sprites and enemies are kept in ring buffers of these sizes

    private static void spawnLevelEvents()
    {
        spawn:
        while (true)
        {
            if (bitmapHeights == null || tileHeights == null)
            {
                return;
            }
            platformsTrimmed = false;

            int startSeg = ((segEnd - 1) + MAX_SPRITES) % MAX_SPRITES;
            int savedFrameB = menuScroll;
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
                generatePlatforms(false, (refY - refEndY) + 1138688);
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
                tileIndex = pickRandomEntry(false);
            }
            else
            {
                tileIndex = pickRandomEntry(true);
            }
            short startIndex = bitmapHeights[tileIndex];
            short stopIndex = bitmapHeights[tileIndex + 1];
            int jIdx = menuScroll % MAX_ENEMIES;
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
                int randomSpeed = divFixed(240 << 11, wrapSize);
                int nextLength = 60 * (1024 + (nextRandom() % 10) * 102 + divFixed(cooldown, 61440000));
                if (nextLength > 307200)
                {
                    nextLength = 307200;
                }
                randomSpeed = mulFixed(nextLength, randomSpeed);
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
                        addPlatform(startX, eventY, 9, 0, x);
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
                                addEnemy(startX, bitmapList[(segEnd - 1 + MAX_SPRITES) % MAX_SPRITES]
                                        .y, type);
                            }
                            else
                            {
                                addEnemy(startX, eventY, type);
                            }
                            continuationSeen = true;
                        }
                        else
                        {
                            // Unknown event type: roll back and pick another pattern
                            menuScroll = savedFrameB;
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
                int pan = divFixed(50 << 10, cameraOffset);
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
                    for (int n = jIdx; n < menuScroll + MAX_ENEMIES; n++)
                    {
                        int i2 = jIdx < menuScroll ? n : n < MAX_ENEMIES ? n : n - MAX_ENEMIES;
                        if (i2 == menuScroll)
                        {
                            break;
                        }
                        enemies[i2].y += pan;
                    }
                }
                return;
            }
            return;
        }
    }

    private static void dropPassedSprites()
    {
        while (blockIndex != segEnd && bitmapList[blockIndex].y - cooldown < -cameraSpeed)
        {
            blockIndex++;
            if (blockIndex >= MAX_SPRITES)
            {
                blockIndex -= MAX_SPRITES;
            }
        }
        while (menuCursor != menuScroll && enemies[menuCursor].y - cooldown < -cameraSpeed)
        {
            menuCursor++;
            if (menuCursor >= MAX_ENEMIES)
            {
                menuCursor -= MAX_ENEMIES;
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
                    int shift = mulFixed(cameraDelay, 11);
                    bitmapList[idx].y -= shift;
                    bitmapList[idx].offset += shift;
                    if (bitmapList[idx].offset > 1966080)
                    {
                        bitmapList[idx].flags = 1073741824;
                    }
                }

                if ((bitmapList[idx].flags & 4) == 4)
                {
                    bitmapList[idx].x += divFixed(mulFixed(bitmapList[idx].speed, 11), speedScale);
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
                    if (bitmapList[idx].offset == 0 && bitmapList[idx].y < cooldown + 307200)
                    {
                        bitmapList[idx].flags = 512;
                        bitmapList[idx].time = elapsedTicks;
                    }
                    else if (bitmapList[idx].time == 0 && bitmapList[idx].offset > 0
                            && bitmapList[idx].y - cooldown < cameraSpeed)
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
                                && bitmapList[idx].y - cooldown < cameraSpeed)
                        {
                            bitmapList[idx].speed = 1;
                        }
                        if ((bitmapList[idx].flags & 0xA0000) != 0 && bitmapList[idx].speed == 0
                                && bitmapList[idx].y - cooldown - range > cameraSpeed)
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
                        if (bitmapList[idx].y - cooldown < 0)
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
            y = toScreenY(bitmapList[idx].y - cooldown);
            if (y < -24)
            {
                continue;
            }
            if ((bitmapList[idx].flags & 0xfff01) != 0 || (bitmapList[idx].flags & 2) == 2 && bottomOffset != 3)
            {
                drawSpriteLabels(idx);
            }
            else
            {
                if ((bitmapList[idx].flags & 0x08000000) == 134217728)
                {
                    left = toCameraX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = toScreenY(bitmapList[idx].y - cooldown);
                    drawFrame(themedFrame(79), left, top, 20, 0);
                    center_queen = toCameraX(bitmapList[idx].x) + ((displayHeight >> 11) >> 1);
                    drawFrame(themedFrame(80), center_queen + spriteNumberMinY, top, 24, 0);
                }
                else if ((bitmapList[idx].flags & 0x10000000) == 268435456)
                {
                    left = toCameraX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = toScreenY(bitmapList[idx].y - cooldown);
                    drawFrame(themedFrame(81), left, top, 20, 0);
                    center_queen = toCameraX(bitmapList[idx].x) + ((displayHeight >> 11) >> 1);
                    drawFrame(themedFrame(82), center_queen + spriteNumberMinY, top, 24, 0);
                }
                else if ((bitmapList[idx].flags & 0x20000000) == 536870912)
                {
                    left = toCameraX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = toScreenY(bitmapList[idx].y - cooldown);
                    drawFrame(themedFrame(83), left, top, 20, 0);
                    center_queen = toCameraX(bitmapList[idx].x) + ((displayHeight >> 11) >> 1);
                    drawFrame(themedFrame(84), center_queen + spriteNumberMinY, top, 24, 0);
                }
                else if ((bitmapList[idx].flags & 67108864) == 67108864)
                {
                    left = toCameraX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = toScreenY(bitmapList[idx].y - cooldown);
                    drawFrame(themedFrame(74), left, top, 20, 0);
                    left += 12;
                    drawRepeatedText(themedFrame(75), left, top, w);
                    center_queen = left + w;
                    drawFrame(themedFrame(76), center_queen, top, 20, 0);
                    center_queen += 10;
                    drawRepeatedText(themedFrame(77), center_queen, top, w);
                    drawFrame(themedFrame(78), center_queen + w + spriteNumberMinY, top, 20, 0);
                }
                else if ((bitmapList[idx].flags & 2) == 2 && bottomOffset == 3)
                {
                    left = toCameraX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
                    top = toScreenY(bitmapList[idx].y - cooldown);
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
                mushY = toCameraX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = toScreenY(bitmapList[idx].y - cooldown);
                if (bottomOffset == 1)
                {
                    drawFrame(291, mushY, mushW, 33, 0);
                }
                else
                {
                    drawFrame(themedFrame(123), mushY, mushW, 33, 0);
                }
            }
            if ((bitmapList[idx].flags & 32) != 0)
            {
                mushY = toCameraX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = toScreenY(bitmapList[idx].y - cooldown);
                drawFrame(themedFrame(133), mushY, mushW, 33, 0);
            }
            if ((bitmapList[idx].flags & 8) != 0)
            {
                mushY = toCameraX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = toScreenY(bitmapList[idx].y - cooldown) + 1;
                drawFrame(themedFrame(118), mushY, mushW, 33, 0);
            }
            else
            if ((bitmapList[idx].flags & 64) != 0)
            {
                mushY = toCameraX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = toScreenY(bitmapList[idx].y - cooldown) + 1;
                drawFrame(themedFrame(119), mushY, mushW, 33, 0);
            }
            if ((bitmapList[idx].flags & 128) != 0)
            {
                mushY = toCameraX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = toScreenY(bitmapList[idx].y - cooldown);
                drawFrame(themedFrame(137), mushY, mushW, 33, 0);
            }
            if ((bitmapList[idx].flags & 1048576) != 0)
            {
                mushY = toCameraX(bitmapList[idx].x + bitmapList[idx].offset);
                mushW = toScreenY(bitmapList[idx].y - cooldown);
                if (bottomOffset == 1)
                {
                    drawFrame(292, mushY, mushW, 33, 0);
                }
                else
                {
                    drawFrame(themedFrame(141), mushY, mushW, 33, 0);
                }
            }
            if ((bitmapList[idx].flags & 2097152) != 0)
            {
                mushY = toCameraX(bitmapList[idx].x);
                mushFrameTop = (toScreenY(bitmapList[idx].y - cooldown) + 1);
                if (bitmapList[idx].offset == 1)
                {
                    drawFrame(themedFrame(120), mushY, mushFrameTop, 33, 0);
                }
                else if (bitmapList[idx].offset == 3)
                {
                    drawFrame(themedFrame(122), mushY, mushFrameTop, 33, 0);
                }
                else
                {
                    drawFrame(themedFrame(121), mushY, mushFrameTop, 33, 0);
                }
            }
            if ((bitmapList[idx].flags & 4194304) != 0)
            {
                mushY = toCameraX(bitmapList[idx].x);
                mushFrameTop = toScreenY(bitmapList[idx].y - cooldown);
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

        int temp_w_w = w - getFrameWidth(themedFrame(sprite_w1)) - getFrameWidth(themedFrame(sprite_w3));
        int center_offset = 0;
        if (temp_w_w < 0)
        {
            center_offset = temp_w_w;
            temp_w_w = 0;
        }

        int x = toCameraX(bitmapList[idx].x) - ((displayHeight >> 11) >> 1);
        int y = toScreenY(bitmapList[idx].y - cooldown);

        drawFrame(themedFrame(sprite_w1),
                x, y, 20, 0);

        x += getFrameWidth(themedFrame(sprite_w1));

        drawRepeatedText(themedFrame(sprite_w2), x, y, temp_w_w);

        x += temp_w_w + center_offset;
        drawFrame(themedFrame(sprite_w3), x, y, 20, 0);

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
                drawFrame(themedFrame(sprite_w2),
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
            x = toCameraX(effects[idx].x);
            y = toScreenY(effects[idx].y - cooldown);
            if (bottomOffset == 4 && effects[idx].speedX > 819200)
            {
                drawFrame(611, x, y, 3, 0);
            }
            else if (bottomOffset == 4 && effects[idx].speedX < -819200)
            {
                drawFrame(610, x, y, 3, 0);
            }
            else
            {
                drawFrame(themedFrame(176), x, y, 3, 0);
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
                effects[idx].speedX = effects[idx + 1].speedX;
                effects[idx].speedY = effects[idx + 1].speedY;
            }
            bitmapIndex--;
            bitmapOffsetY = -1;
            if (enemies[menuBottom].type == 11)
            {
                enemies[menuBottom].type = 31;
            }
            else if (enemies[menuBottom].type == 22 && enemies[menuBottom].offsetY > 0)
            {
                enemies[menuBottom].offsetY--;
                enemies[menuBottom].timer = 1;
            }
            else if (enemies[menuBottom].type == 26 && enemies[menuBottom].offsetX > 0)
            {
                enemies[menuBottom].offsetX--;
                enemies[menuBottom].phaseX = 0;
            }
            else
            {
                enemies[menuBottom].type = 32;
            }
            menuBottom = -1;
        }
    }


  // Stores the index of the first effect inside the box around the given point and reports whether one was found.
  private static boolean hitTestPlatform(int platformX, int platformY, int platformWidth, int platformHeight) {
    int scaledW = divFixed(16384, speedScale);
    int scaledH = divFixed(16384, cameraOffset);
    int left = platformX - (platformWidth >> 1) - (scaledW >> 1);
    int right = platformX + (platformWidth >> 1) + (scaledW >> 1);
    int top = platformY + cooldown - (platformHeight >> 1) - (scaledH >> 1);
    int bottom = platformY + cooldown + (platformHeight >> 1) + (scaledH >> 1);
    int hit = -1;
    for (int i = 0; i < bitmapIndex; i++) {
      if (effects[i].x > left && effects[i].x < right && effects[i].y > top && effects[i].y < bottom) {
        hit = i;
        break;
      }
    }
    if (hit != -1) {
      bitmapOffsetY = hit;
      return true;
    }
    return false;
  }

  private static boolean hasTarget() {
    if (bitmapOffsetY != -1) {
      return true;
    }
    if (bitmapIndex <= 0 || bitmapOffsetX >= 1024) {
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
    if (confirmed) {
      return -1;
    }
    return addScore(0, playerName, score, 0, 0, "");
  }

  private static void drawHighScores(int barWidth, int barHeight) {
    int rank = getScoreRank(barWidth, scoreDisplay + (minY >> 11));
    if (rank == -1) {
      return;
    }
    for (int i2 = rank; i2 < 10; i2++) {
      int amount = highScores[i2];
      if (amount <= 0) {
        continue;
      }
      int scaled = amount << 11;
      if (amount >= scoreDisplay + (minY >> 11) || scaled - (scoreDisplay << 11) <= 0) {
        return;
      }
      int i4 = toScreenY(scaled - cooldown);
      drawFrame(passThrough(barHeight), 240, i4, 10, 0);
      int i8 = i4 - getFontHeight(0);
      graphics.setColor(0);
      drawText(0, highScoreNames[i2], 240, i8, 24);
    }
  }

  private static int getBestScore(int scrollSpeed) {
    if (loadedScoreTable != 0) {
      loadScores(0);
    }
    int i2 = 0;
    for (int i3 = 0; i3 < 10; i3++) {
      int i4 = highScores[i3];
      if (i4 > i2) {
        i2 = i4;
      }
    }
    return i2;
  }

  private static boolean hasAnyScore(int levelHeight) {
    if (loadedScoreTable != 0) {
      loadScores(0);
    }
    for (int i2 = 0; i2 < 10; i2++) {
      if (highScores[i2] > 0) {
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
    StringBuffer stringBuffer = new StringBuffer();
    for (int i = 0; i < 1; i++) {
      if (hasAnyScore(0)) {
        stringBuffer.append("s");
        stringBuffer.append(0);
        stringBuffer.append(getBestScore(0));
      }
    }
    String str = stringBuffer.toString();
    String str3 = str;
    String requestUrl;
    if (str != null) {
      StringBuffer stringBuffer2 = new StringBuffer().append("i");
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
      String str2a = stringBuffer2.append(messageText).append("_o").append("1").append("_").toString();
      String str4 = str2a + str3;
      int i = hashString(str4);
      String str5 = str4 + "_z" + i;
      requestUrl = "http://www.game-portal.example/H_NOKS60E3X1/?request=" + encodeUrl(str5, 27);
    } else {
      requestUrl = null;
    }
    if (requestUrl != null) {
      openUrl(requestUrl);
    }
    exitApp();
  }

  private static void loadMultiplayerState() {
    int i = -1;
    int i2 = -1;
    byte[] rb = getCachedBytes("multi");
    if (rb != null) {
      try {
        byteIn = new ByteArrayInputStream(rb);
        dataIn = new DataInputStream(byteIn);
        i = dataIn.readInt();
        i2 = dataIn.readInt();
        if (i != -1 && i2 != -1) {
          for (int i3 = 0; i3 < 8; i3++) {
            hintLines[i3] = dataIn.readUTF();
          }
        }
        byteIn = null;
        dataIn = null;
      } catch (Exception e) {
      }
    }
    if (i == -1 && i2 == -1) {
      loadScores(1);
      choiceIndex2 = 0;
      bulletFlag = false;
    } else {
      choiceIndex2 = i2;
      levelNumber = i;
      loadScores(1);
      bulletFlag = true;
    }
  }

  private static void clearMultiplayerState(boolean z2) {
    if (levelNumber == choiceIndex2) {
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
      choiceIndex2 = -1;
      if (z2) {
        for (int i = 0; i < 8; i++) {
          hintLines[i] = "";
        }
      }
    }
  }

  private static String getCurrentName() {
    if (choiceIndex2 < 0 || choiceIndex2 >= 8) {
      return "";
    }
    return hintLines[choiceIndex2];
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
      case 1004:
        if (allowAction) {
          if (choiceIndex2 == levelNumber) {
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
        choiceIndex2++;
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
      case 1008:
        setBaseline(0, true);
        clearMultiplayerState(false);
        choiceIndex2 = 0;
        confirmed = true;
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
      if (selectedIndex != 0 && (inScene || !allowAction)) {
        y += toScreenY(selectedIndex);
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

  private static void drawSlider(int currentIndex, int count, int screenW, int top, int top1, int screenH) {
    drawFrame(14, screenW, top + 5, 20, 0);
    int w = screenW;
    for (int i = 21; i < top1 - 21; i += 4) {
      drawFrame(15, w + i, top + 5, 20, 0);
    }
    drawFrame(16, top1 + w, top + 5, 16 | 8, 0);
    int i2 = (top1 - 15) / 6;
    drawFrame(17, i2 * currentIndex + w + 7, top, 16 | 1, 0);
  }

  private static void showScreen(int actionType) {
    dataShorts[922] = 0;
    resetSprites();
    contentBottom = 0;
    if (actionType == 0) {
      confirmed = false;
      hasPendingAction = false;
      if (getFontHeight(0) > getFontHeight(0)) {
        getFontHeight(0);
      } else {
        getFontHeight(0);
      }
      labelHeight = 260;

      addList(15, 5, true, false, 5, 20, 0, labelHeight, 240, 60);
      jumpTo(15, bottomOffset);
      setSpriteFixed(15, true);
      setDragging(15, false);
      hasPendingAction = true;
    }
    if (getMenuType(actionType) == 0 || getMenuType(actionType) == 5) {
      getFontHeight(1);
      getFontHeight(0);
      getFontHeight(0);
      getFontHeight(0);
      int fontHeight = getFontHeight(0);
      if (actionType == 0 || actionType == 14) {
        int sliderWide = 250 - (screenH - labelHeight + 15);
        setViewport(0, 70, screenW, sliderWide);
      } else {
        int bottom = topBarH + (42 + getFontHeight(0));
        setViewport(0, 42 + getFontHeight(0), screenW, screenH - bottom);
        getFontHeight(0);
      }
      if (actionType == 12) {
        setViewport(0, 0, screenW, screenH);
      }
      dataShorts[914] = 0;
      int v0 = countVisibleItems(actionType);
      for (int i8 = v0 - 1; i8 >= 0; i8--) {
        int i9 = getVisibleItem(actionType, i8);
        if (i9 != 25 || hasAnyScore(0)) {
          continue;
        }
        dataShorts[812 + ((i9 << 2) + 2)] = 2;
      }
      int numItems = countVisibleItems(actionType);
      int y = viewY;
      for (int i10 = 0; i10 < numItems; i10++) {
        int itemId = getVisibleItem(actionType, i10);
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
          jumpTo(itemId, bottomOffset);
          setSpriteFixed(itemId, true);
          setDragging(itemId, false);
        } else if (dataShorts[812 + (itemId << 2)] == 5) {
          textHeight = fontHeight * 5 >> 1;
          int frame = dataBytes[1] / 8;
          addProgressBar(itemId, 0, 8, frame, false, 5, 20, 56, y, 128, textHeight);
        } else {
          int xOffset = 0;
          int yOffset = 17;
          int padTop = 17;

          if (actionType == 0 || actionType == 5 || actionType == 4) {
            textWidth = measureText(0, stringTable[s]) + 16 + 8;
            if (60 > textWidth) {
              textWidth = 60;
            }
            if (fireHeld || allowAction) {
            } else {
              // the first four entries of these menus sit at fixed places
              int ypos = y;
              if (i10 < 4) {
                yOffset = 5;
                padTop = 20;
              }
              if (i10 == 0) {
                xOffset = 18;
                ypos = 80;
              } else if (i10 == 1) {
                xOffset = 30;
                ypos = 120;
              } else if (i10 == 2) {
                xOffset = 240 - 15 - textWidth;
                ypos = 120 + 40;
              } else if (i10 == 3) {
                xOffset = 240 - 30 - textWidth;
                ypos = 120 + 40 + 40;
              }
              y = ypos;
            }
          }
          addTextSprite(itemId, stringTable[s], yOffset, padTop, xOffset, y, textWidth, textHeight);
        }
        if (actionType == 1) {
          if (itemId != 8 && itemId != 5 && itemId != 19 && itemId != 20) {
            y += (textHeight / 2) + (textHeight / 3);
          } else {
            y += textHeight + 6;
          }
        } else {
          y += textHeight + 6;
        }
      }
      int firstVisibleIndex = getVisibleItem(actionType, 0);
      contentBottom = y;

      setListMode(true);
      inverted = isScrollingScreen(actionType);
      bossFlag = true;
      wrapAround = true;
      if (buttonY[cursorIndex] != -1) {
        selectById(buttonY[cursorIndex]);
      } else {
        selectById(firstVisibleIndex);
      }
    }

    if (getMenuType(actionType) == 1 || getMenuType(actionType) == 4) {
      int textTop = 42 + getFontHeight(0);
      if (actionType == 3) {
        getScoreRank(0, 0);
        String scoreText = "";
        for (int i12 = 0; i12 < 10; i12++) {
          String entryText = buildEntryText(i12 + 1, highScores[i12], highScoreNames[i12]);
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

    if (actionType == 13) {
      resetSprites();
      bossFlag = false;
      resetKeys();
      confirmed = true;
      int fontHeight = getFontHeight(0);
      int frameHeight = fontHeight * 5 >> 1;
      int y = 58 + getFontHeight(0);

      addProgressBar(1009, 0, 6, levelNumber - 1, false, 5, 20, 56, y, 128, frameHeight);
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
    if (actionType == 6) {
      resetSprites();
      bossFlag = false;
      resetKeys();
      int startY = 42 + getFontHeight(0);
      setViewport(0, buildStatsText(), 11, startY, 218, 282 - startY, 0, 0, 8, true);
      setBaseline(-1, true);
    }

    if (actionType == 14) {
      resetSprites();
      bossFlag = false;
      resetKeys();
      drawOptionPair(menuId_back, menuId_nextMultiplayerFresh, 78, 84);
      drawHighScores2(16, 48);
      setListMode(true);
    }
    if (actionType == 10) {
      resetSprites();
      short s19 = dataShorts[819];
      measureText(0, stringTable[s19]);
      getFontHeight(0);
      int textTop = 42 + getFontHeight(0);
      String scoreText = replacePlaceholder(stringTable[90], new StringBuffer().append("").append(highScores[0]).toString(), 1);
      setViewport(0, scoreText, 15, textTop, 210, screenH - textTop - 38, 0, 0, 8, true);
      setBaseline(-1, true);
      resetKeys();
      bossFlag = true;
    }
    if (actionType == 11) {
      resetSprites();
      short s51 = dataShorts[819];
      measureText(0, stringTable[s51]);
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

        if ((what == 0 || what == 1 || what == 13 || what == 4 || what == 5 || what == 12) && !fireHeld && !allowAction)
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

        if ((getMenuType(what) == 1 || getMenuType(what) == 4 || what == 14 || what == 9 || what == 10 || what == 11 || what == 6) && !fireHeld && !allowAction)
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

        if (getMenuType(what) == 1 || getMenuType(what) == 4 || what == 10 || what == 11 || what == 6 || what == 14)
        {
            graphics.setColor(0);
            paintText(textFont, anchorX, anchorY, scrollPos >> 10);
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
            if (42 + getFontHeight(0) > frameY)
            {
                temp = frameY - getFontHeight(0);
            }
            String szInt = replacePlaceholder(stringTable[86], highScoreNames[0], 1).toLowerCase();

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

        if ((what == 0 || what == 1 || what == 13 || what == 4 || what == 5 || what == 12) && !fireHeld && !allowAction && what == 0)
        {
            drawPlayer();
            drawOverlays();
            drawSpriteLayer();
        }

        if (!fireHeld && what != 14)
        {
            int x;
            if (dataReady)
            {
                if (onTitleScreen)
                {
                    x = 100;
                }
                else if (fireHeld)
                {
                    x = 1;
                }
                else
                {
                    int i = selectedId();
                    int i2 = indexOfId(i);
                    if ((i2 < 0 ? -1 : items[i2].type) == 0)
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

            int i = !dataReady ? -1 : fireHeld ? 2 : cursorIndex > 0 ? 5 : allowAction ? 8 : 7;

            if (what == 10 || what == 11)
            {
                x = 1;
            }
            drawIndicators(x, i);

            if (!fireHeld)
            {
                // Scroll arrows
                if (boundsTop + cameraToY < viewY)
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
            if (contentBottom > viewY + viewHeight && isBelowView())
            {
                return true;
            }
            return false;
        }
        if (what == 14)
        {
            if (contentBottom > viewY + viewHeight)
            {
                return true;
            }
            return false;
        }
        return isBelowView();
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
            y = viewY - getFontHeight(0);
            x = 33;
        }
        else
        {
            y = 10;
            x = 17;
        }

        if (what == 13 || what == 14 || what == 10 || what == 11)
        {
            y = frameY - 1;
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
        int y = viewY + viewHeight + 1;

        if (getMenuType(what) == 1 || getMenuType(what) == 4 || what == 13 || what == 14 || what == 6 || what == 3 || what == 10 || what == 11)
        {
            y = frameY + frameHeight + 1;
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

        x = 120 + (frameW >> 1);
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
        int i;
        int lineHeight;

        lineHeight = panelHeight(1004);

        i = 0;
        if (selectedIndex != 0)
        {
            i += toScreenY(selectedIndex);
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
            drawPlayer();
            drawOverlays();
            drawSpriteLayer();
            drawEnemies();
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

        busy = false;

        if (bonusFlag && !bulletFlag)
        {
            return;
        }

        bonusFlag = true;

        resetSprites();

        resetKeys();

        hideActionBanner();

        if (!confirmed)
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

        if (confirmed)
        {
            bossFlag = false;

            if (!bulletFlag)
            {
                resetKeys();

                menuDepth = 1;
                autoScroll = true;

                String szInt = runDialog(stringTable[80].toLowerCase(), getCurrentName(), 96, 8, 0);

                if (choiceIndex2 >= 0 && choiceIndex2 < 8)
                {
                    hintLines[choiceIndex2] = szInt;
                }
                autoScroll = false;

                addScore(1, getCurrentName(), scoreDisplay, 0, 0, "");

                try
                {
                    byteOut = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(byteOut);

                    dataOut.writeInt(levelNumber);

                    dataOut.writeInt(choiceIndex2);
                    for (int i = 0; i < 8; i++)
                    {
                        dataOut.writeUTF(hintLines[i]);
                    }

                    byte[] n = byteOut.toByteArray();

                    byteOut = null;
                    dataOut = null;

                    putCachedBytes("multi", n);
                }
                catch (Exception e)
                {
                }

                if (choiceIndex2 == levelNumber)
                {
                    handleCommand(28);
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

        if (confirmed)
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

        setListMode(true);

        s1 = 1006;
        s2 = 28;
        if (choiceIndex2 == levelNumber)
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
        setSpriteFixed(item1, true);

        drawTextItem(item2, stringTable[item4], 9, 24, 0, y);
        setSpriteFixed(item2, true);

        addBinding(item2, 43, 0);

        addBinding(item1, 0x30008, 0);
    }

    private static void drawHighScores2(int count, int nameMargin)
    {
        String szInt;

        getScoreRank(1, 0);

        szInt = "";
        for (int a = 0; a <= levelNumber; a++)
        {
            String szInt1 = buildEntryText(a + 1, highScores[a], highScoreNames[a]);
            szInt = szInt + szInt1;
        }

        setViewport(0, szInt, 16, nameMargin + 15, 208, 320 - nameMargin - 32 - 15 - 15, 0, 0, 8, true);

        setBaseline(-1, true);
    }

    private static String buildEntryText(int position, int value, String name)
    {
        String rankText = "" + position;
        String valueText;
        String a;

        a = replacePlaceholder(stringTable[85], rankText, 1);

        a = replacePlaceholder(a, name, 2);

        if (value != -1)
        {
            valueText = insertSeparators("" + value, stringTable[35]);
        }
        else
        {
            valueText = "\n";
        }

        return replacePlaceholder(a, valueText, 3);
    }

    /* ------------------------------ Levels & Tracks ------------------------------ */
    private static void resetGame()
    {
        dataBytes[4] = 1;
        readPickFlag();

        dataBytes[6] = 1;
        clearEntryUsed();

        choiceIndex2 = levelNumber;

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

        cameraX = 0;
        menuHeight = 0;
        menuColor = bitmapList[blockIndex].x;
        velocityY = 0;
        menuPadX = 1105920;

        gravity2 = -163840;
        gravity2 = -81920;
        menuPadX = 3 * boardWidth >> 2;

        facingLeft = false;
        accumulator = 0;

        clearEffects();

        addEnemy(532480, 778240, 5);

        cooldown = 0;
    }

    private static void handleSoftKey(int action)
    {
        if (action == 4)
        {
            readPickFlag();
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

        addTextSprite(id, szStr, h, width, topY, v, t, getRowHeight());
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


    private static void stepPhysics(int delta) {
        if (bonusFlag) {
            return;
        }

        int speed = 11;

        for (int i = 0; i < bitmapIndex; ++i) {
            if (i == bitmapOffsetY) continue;
            effects[i].x += mulFixed(speed, effects[i].speedX);
            effects[i].speedY += mulFixed(speed, effects[i].accelY);
            effects[i].y += mulFixed(speed, effects[i].speedY);
        }
        bitmapOffsetX += speed;

        // Drop effects that left the visible area
        for (int i = bitmapIndex - 1; i >= 0; --i) {
            if (effects[i].y - cooldown <= cameraSpeed &&
                    effects[i].y - cooldown >= 0 &&
                    effects[i].x <= wrapSize &&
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

            menuPadX += mulFixed(velocityY, speed);
            if (menuPadX < cdFloor) {
                menuPadX = cdFloor;
            }
            gravity2 += mulFixed(menuPadX, speed);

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
                    clearStateFlags(0x400);
                    setStateFlags(0x10000);
                    clearStateFlags(0x80);
                    clearStateFlags(0x200000);
                    clearStateFlags(8);
                    clearStateFlags(0x40000);
                    gravity2 = groundY;
                    selectedIndex = 0;
                    return;
                }
                if (!busy && !confirmed) {
                    busy = true;
                    showMainMenu();
                    bossFlag = false;
                    selectedIndex = -983040;
                }
                cooldown = cooldown - 13200;
                textLines = scoreDisplay - (cooldown >> 11);
                textLines = textLines % 364;
                selectedIndex = selectedIndex + 13200;
                int v12 = divFixed(655360, cameraOffset);
                if (selectedIndex > v12) {
                    selectedIndex = v12;
                }
                return;
            }
        } else {

            updateEnemies(speed);

            menuPadX += mulFixed(velocityY, speed);
            if (menuPadX < cdFloor) {
                menuPadX = cdFloor;
            }
            gravity2 += mulFixed(menuPadX, speed);
            if (gravity2 < 0 &&
                    (activeFlags & 0x10C300) == 0 &&
                    !checkCollisions()) {

                playSound(7, 128, 1);
                recordStat(16);
                setStateFlags(0x400);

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
                scoreDisplay = cooldown >> 11;
            }
            if ((activeFlags & 1) != 0 && actionTimer > 2048) {
                clearStateFlags(1);
                setStateFlags(2);
                velocityY = 0;
            }
            if ((activeFlags & 2) != 0 && actionTimer > 2048) {
                clearStateFlags(2);
                setStateFlags(4);
                velocityY = -884736;
            }
            if ((activeFlags & 4) != 0 && actionTimer > 2048) {
                clearStateFlags(4);
                setStateFlags(8);
                int v6 = 43008;
                velocityY = -jumpSpeed;
                menuDirty = facingLeft;
                int v7 = divFixed(v6, speedScale);
                if (facingLeft) {
                    dropX = menuColor + v7;
                } else {
                    dropX = menuColor - v7;
                }
                int v8 = -59392;
                int v9 = divFixed(v8, cameraOffset);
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
                ticketCost += mulFixed(ticketIndex, speed);
                if (ticketCost < -614400) {
                    ticketCost = -614400;
                }
                dropY += mulFixed(ticketCost, speed) - v4;
                if (dropY < 0) {
                    clearStateFlags(8);
                }
                ticketLimit += mulFixed(ticketTimer, speed);
                dropX += mulFixed(ticketLimit, speed);
            }
            if ((activeFlags & 0x10) != 0 && actionTimer > bounceTimer) {
                clearStateFlags(16);
                setStateFlags(32);
                velocityY = 0;
            }
            if ((activeFlags & 0x20) != 0 && actionTimer > blendMode) {
                clearStateFlags(32);
                setStateFlags(64);
                velocityY = -737280;
            }
            if ((activeFlags & 0x40) != 0 && actionTimer > layerCount) {
                clearStateFlags(64);
                setStateFlags(0x80);
                int v10 = 8192;
                velocityY = -jumpSpeed;
                menuDirty = facingLeft;
                int v11 = divFixed(v10, speedScale);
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
                int v13 = divFixed(v12, cameraOffset);
                dropY = gravity2 - v13;
                ticketCost = menuPadX + 245760;
                ticketIndex = -3686400;
            }
            if ((activeFlags & 0x80) != 0) {
                ticketCost += mulFixed(ticketIndex, speed);
                if (ticketCost < -614400) {
                    ticketCost = -614400;
                }
                dropY += mulFixed(ticketCost, speed) - v4;
                if (dropY < 0) {
                    clearStateFlags(0x80);
                }
                ticketLimit += mulFixed(ticketTimer, speed);
                dropX += mulFixed(ticketLimit, speed);
            }
            if ((activeFlags & 0x40000) != 0) {
                ticketCost += mulFixed(ticketIndex, speed);
                if (ticketCost < -614400) {
                    ticketCost = -614400;
                }
                dropY += mulFixed(ticketCost, speed) - v4;
                if (dropY < 0) {
                    clearStateFlags(0x40000);
                }
                ticketLimit += mulFixed(ticketTimer, speed);
                dropX += mulFixed(ticketLimit, speed);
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
                    clearStateFlags(0x4000);
                    setStateFlags(32768);
                } else {
                    int v15 = 0x3800;
                    if (facingLeft) {
                        v15 = -14336;
                    }
                    int v16 = grabX - enemies[menuTop].x + v15;
                    int v17 = actionTimer * v16 / 819;
                    menuColor = grabX - v17;
                    int v17_1 = toScreenY(enemies[menuTop].y - cooldown) - (33 - getRowOffset(6)) + 24;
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
                    offset = v3 - divFixed(33792, speedScale) - (barWidth2 >> 1);
                    int v19 = v3 + divFixed(33792, speedScale) + (barWidth2 >> 1);
                    int v6 = x - divFixed(33792, cameraOffset) - barHeight;
                    int v7 = x + divFixed(33792, cameraOffset);
                    if ((menuColor >= offset) && (menuColor <= v19) && (gravity2 >= v6) && (gravity2 <= v7)) {
                        grabX = menuColor;
                        groundOffset = gravity2;
                        int v10 = 256;
                        setStateFlags(v10);
                        int v11 = 19;
                        recordStat(v11);
                        menuTop = v17;
                        cameraX = 0;
                        velocityY = 0;
                        menuHeight = 0;
                        menuPadX = -(gravity2 + cooldown + (barHeight >> 1) - enemies[v17].y);
                        clearInputFlags();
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
                        v8_1 = divFixed(58368, speedScale);
                        v9 = divFixed(24576, cameraOffset);
                        x += divFixed(93184, cameraOffset);
                        break;
                    case 7:
                        v8_1 = divFixed(39936, speedScale);
                        v9 = divFixed(35840, cameraOffset);
                        break;
                    case 8:
                        v8_1 = divFixed(33792, speedScale);
                        v9 = divFixed(27648, cameraOffset);
                        break;
                    case 9:
                        v8_1 = divFixed(27648, speedScale);
                        v9 = divFixed(35840, cameraOffset);
                        break;
                    case 10:
                        v8_1 = divFixed(59392, speedScale);
                        v9 = divFixed(33792, cameraOffset);
                        break;
                    case 11:
                    case 30:
                        v8_1 = divFixed(61440, speedScale);
                        v9 = divFixed(44032, cameraOffset);
                        break;
                    case 22:
                        v8_1 = divFixed(48128, speedScale);
                        v9 = divFixed(0x10000, cameraOffset);
                        break;
                    case 26:
                        v8_1 = divFixed(66560, speedScale);
                        v9 = divFixed(22528, cameraOffset);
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
                        clearInputFlags();
                        if (enemies[v17].type != 5) {
                            recordStat(6);
                            if (bottomOffset != 1) {
                            } else {
                            }
                        } else {
                            recordStat(8);
                        }
                    }
                } else if ((activeFlags & 0x70) != 0) {
                    offset = v11_1 + divFixed(55296, cameraOffset);
                    if ((menuColor >= (v3 - v10_1)) && (menuColor <= (v3 + v10_1)) && (gravity2 >= (x - offset - (barHeight >> 1))) && (gravity2 <= (x + offset - (barHeight >> 1)))) {
                        if (enemies[v17].speedY >= 0) {
                            enemies[v17].type = 32;
                            clearInputFlags();
                        }
                    }
                } else if ((activeFlags & 0x100007) == 0) {
                    int v20 = v11_1;
                    if (enemies[v17].type == 5) {
                        x = enemies[v17].y - cooldown;
                        v10_1 = divFixed(63488, speedScale);
                        v20 = divFixed(93184, cameraOffset);
                    }
                    offset = v10_1 + (barWidth2 >> 1);
                    if ((menuColor >= (v3 - offset)) && (menuColor <= (v3 + offset)) && (gravity2 >= (x - v20 - (barHeight >> 1))) && (gravity2 <= (x + v20 - (barHeight >> 1)))
                            && enemies[v17].speedY >= 0) {

                        if (menuPadX >= 0 && (activeFlags & 0x3000) == 0) {
                            if (enemies[v17].type != 5) {
                                setStateFlags(2048);
                                menuPadX = 0;
                                cameraX = -cameraX;
                                clearInputFlags();
                                recordStat(17);
                            } else {
                                if ((activeFlags & 0x4000) == 0) {
                                    recordStat(18);
                                }
                                setStateFlags(0x4000);
                                clearInputFlags();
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
                            clearInputFlags();
                            if (enemies[v17].type == 5) {
                                recordStat(9);
                            } else {
                                recordStat(7);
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
                int v7_8 = divFixed(22528, cameraOffset);
                int v9_7 = v18_4 - (v7_8 > minGap ? v7_8 : minGap);
                int v11_7 = v17_7 - (displayHeight >> 1) - (barWidth2 >> 1);
                int v12_5 = v17_7 + (displayHeight >> 1) + (barWidth2 >> 1);
                if ((v19_4 & 8) != 0) {
                    int v5_2 = v17_7 + bitmapList[v17_6].offset - divFixed(12288, speedScale) - (barWidth2 >> 1);
                    int v6_2 = v17_7 + bitmapList[v17_6].offset + divFixed(12288, speedScale) + (barWidth2 >> 1);
                    int v7_9 = v9_7;
                    int v8_7 = v18_4 + divFixed(16384, cameraOffset);
                    if (menuPadX < 0 && menuColor >= v5_2 && menuColor <= v6_2 && gravity2 >= v7_9 && gravity2 <= v8_7) {
                        gravity2 = v18_4 + divFixed(38912, cameraOffset);
                        menuPadX = bottomEdge;
                        velocityY = -jumpSpeed;
                        bitmapList[v17_6].flags &= ~8;
                        bitmapList[v17_6].flags |= 0x40;
                        recordStat(10);
                        return true;
                    }
                } else if ((v19_4 & 0x100000) != 0) {
                    int v5_3 = v17_7 + bitmapList[v17_6].offset - divFixed(19456, speedScale) - (barWidth2 >> 1);
                    int v6_3 = v17_7 + bitmapList[v17_6].offset + divFixed(19456, speedScale) + (barWidth2 >> 1);
                    int v7_10 = v18_4;
                    int v8_8 = v18_4 + divFixed(30720, cameraOffset);
                    if (menuPadX < 0 && menuColor >= v5_3 && menuColor <= v6_3 && gravity2 >= v7_10 && gravity2 <= v8_8) {
                        gravity2 = v18_4 + divFixed(2048, cameraOffset);
                        menuPadX = bottomEdge;
                        velocityY = -jumpSpeed;
                        bitmapList[v17_6].flags &= ~0x100000;
                        activeFlags |= 0x20000;
                        boostJumps = 4;
                        recordStat(10);
                        return true;
                    }
                } else if ((v19_4 & 0x200000) != 0) {
                    int v5_4 = v17_7 + bitmapList[v17_6].offset - divFixed(26624, speedScale) - (barWidth2 >> 1);
                    int v6_4 = v17_7 + bitmapList[v17_6].offset + divFixed(26624, speedScale) + (barWidth2 >> 1);
                    int v7_11 = v18_4;
                    int v8_9 = v18_4 + divFixed(26624, cameraOffset);
                    if (menuPadX < 0 && menuColor >= v5_4 && menuColor <= v6_4 && gravity2 >= v7_11 && gravity2 <= v8_9) {
                        gravity2 = v18_4 + divFixed(14336, cameraOffset);
                        menuPadX = 2048000;
                        velocityY = -jumpSpeed;
                        bitmapList[v17_6].offset = 1;
                        bitmapList[v17_6].time = 0;
                        activeFlags |= 0x80000;
                        menuDirty = facingLeft;
                        recordStat(10);
                        return true;
                    }
                } else if ((v19_4 & 0x400000) != 0 && (activeFlags & 0x77) == 0) {
                    int v5_5 = v17_7 + bitmapList[v17_6].offset - divFixed(51200, speedScale) - (barWidth2 >> 1);
                    int v6_5 = v17_7 + bitmapList[v17_6].offset + divFixed(51200, speedScale) + (barWidth2 >> 1);
                    int v7_12 = v18_4;
                    int v8_10 = v18_4 + divFixed(151552, cameraOffset);
                    if (menuColor >= v5_5 && menuColor <= v6_5 && gravity2 >= v7_12 && gravity2 <= v8_10) {
                        gravity2 = v18_4;
                        menuColor = v17_7;
                        menuPadX = 0;
                        velocityY = 1253376;
                        bitmapList[v17_6].time = 0;
                        setStateFlags(1048576);
                        activeFlags = (activeFlags &= ~0x3000) & ~0x10C00;
                        bitmapList[v17_6].flags &= ~0x400000;
                        return true;
                    }
                } else if ((v19_4 & 0x10) != 0 && (activeFlags & 0x100077) == 0) {
                    int v5_6 = v17_7 + bitmapList[v17_6].offset - divFixed(17408, speedScale) - (barWidth2 >> 1);
                    int v6_6 = v17_7 + bitmapList[v17_6].offset + divFixed(17408, speedScale) + (barWidth2 >> 1);
                    int v7_13 = v18_4 - barHeight;
                    int v8_11 = v18_4 + divFixed(53248, cameraOffset);
                    if (menuColor >= v5_6 && menuColor <= v6_6 && gravity2 >= v7_13 && gravity2 <= v8_11) {
                        menuPadX = 1105920;
                        velocityY = 1253376;
                        bitmapList[v17_6].flags &= ~0x10;
                        setStateFlags(1);
                        recordStat(14);
                        return true;
                    }
                } else if ((v19_4 & 0x20) != 0 && (activeFlags & 0x100077) == 0) {
                    int v5_7 = v17_7 + bitmapList[v17_6].offset - divFixed(23552, speedScale) - (barWidth2 >> 1);
                    int v6_7 = v17_7 + bitmapList[v17_6].offset + divFixed(23552, speedScale) + (barWidth2 >> 1);
                    int v7_14 = v18_4 - barHeight;
                    int v8_12 = v18_4 + divFixed(40960, cameraOffset);
                    if (menuColor >= v5_7 && menuColor <= v6_7 && gravity2 >= v7_14 && gravity2 <= v8_12) {
                        bitmapList[v17_6].flags &= ~0x20;
                        setStateFlags(16);
                        recordStat(15);
                        if (menuPadX > 0) {
                            velocityY = divFixed(1228800 - menuPadX, 2730);
                        } else {
                            menuPadX = 245760;
                            velocityY = 737280;
                        }
                    }
                } else if ((v19_4 & 0x80) != 0 && (activeFlags & 0x100000) == 0) {
                    int v5_8 = v17_7 + bitmapList[v17_6].offset - divFixed(26624, speedScale) - (barWidth2 >> 1);
                    int v6_8 = v17_7 + bitmapList[v17_6].offset + divFixed(26624, speedScale) + (barWidth2 >> 1);
                    int v7_15 = v18_4 - barHeight;
                    int v8_13 = v18_4 + divFixed(51200, cameraOffset);
                    if (menuColor >= v5_8 && menuColor <= v6_8 && gravity2 >= v7_15 && gravity2 <= v8_13) {
                        bitmapList[v17_6].flags &= ~0x80;
                        setStateFlags(4096);
                    }
                }
                int v9_10 = v9_7;
                int v10_5 = v18_4;
                if ((activeFlags & 0x20000) != 0) {
                    int v17_8 = divFixed(18432, cameraOffset);
                    v9_10 += v17_8;
                    v10_5 += v17_8;
                }
                if ((v19_4 <= 67108868) && menuPadX < 0 && menuColor >= v11_7 && menuColor <= v12_5 && gravity2 >= v9_10 && gravity2 <= v10_5) {
                    if (v19_4 < 0x4000000) {
                        if ((activeFlags & 0x20000) != 0) {
                            gravity2 = v10_5 - divFixed(14336, cameraOffset);
                            menuPadX = bottomEdge;
                            boostJumps--;
                        } else {
                            gravity2 = v10_5 - divFixed(6144, cameraOffset);
                            menuPadX = boardWidth;
                            if (v19_4 == 2) {
                                bitmapList[v17_6].flags = 0x40000000;
                            }
                        }
                        velocityY = -jumpSpeed;
                        recordStat(10);
                        return true;
                    } else {
                        int keep = bitmapList[v17_6].flags & 4;
                        bitmapList[v17_6].flags = 0x08000000 | keep;
                        bitmapList[v17_6].time = elapsedTicks;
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
                    hideActionBanner();
                    pickFlag = false;
                    return;
                }
            }
        }
        showActionBanner(v6, 109, ((short) (1)));
    }

    private static void resetRound() {
        resetPlatforms();
        resetPlayer();
        textVisible = false;
        cooldown = 0;
        scoreDisplay = 0;
        textLines = 0;
        charLocked = false;
        clearEffects();
        textX = 0;

        clearEntryUsed();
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
        trafficPhase = 0;

        switch (bottomOffset) {
            default:
                optionSelected = false;
                break;
            case 1:
                for (int i = 0; i < 60; i++) {
                    spawnCar(i);
                    int x = divFixed(nextRandom() % 320 << 11, cameraOffset);
                    (optionList[i]).y = x + cooldown;
                }
                break;
            case 3:
                optionCount = 0;
                for (int i = 0; i < optionCount; i++) {
                    spawnRoadCar(i);
                    int x = divFixed(nextRandom() % 320 << 11, cameraOffset);
                    optionList[i].y = x + cooldown;
                }
                break;
            case 4:
                spawnPlayerCar();
                break;
        }

        if (!confirmed && statCounters != null) {
            statCounters[12] = 0;
            sessionStart = elapsedTicks;
        }

        busy = false;
    }

    private static void startGame() {
        resetRound();
        bonusFlag = false;
        busy = false;
        selectedIndex = 0;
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
		
		bottomOffset=dataBytes[5];
		
		if (bottomOffset == 0)
		{
			leftAllowed = true;
			rightAllowed = true;
		}
		else if(bottomOffset == 1)
		{ rightAllowed = false;
			leftAllowed = false;
			loadSprite(4);
			int[] dataIntArray_2 = readIntArray(menuPositions[382],menuPositions[383],menuPositions[384], null);
			dialogList = new Item[dataIntArray_2.length / 2];
			for(int i = 0; i < dialogList.length; i++)
			{ 
				dialogList[i]=new Item();
				dialogList[i].first = dataIntArray_2[i * 2];
				dialogList[i].second = dataIntArray_2[i * 2 + 1];
			}
		}
		else if(bottomOffset == 3)
		{
			leftAllowed = false;
			rightAllowed = false;
			loadSprite(5);
			int[] dataIntArray_2 = readIntArray(menuPositions[385],menuPositions[386],menuPositions[387], null);
			dialogList = new Item[(dataIntArray_2.length - 8) / 2];
			for(int i = 0; i < dialogList.length; i++)
			{ 
				dialogList[i] = new Item();
				dialogList[i].first = dataIntArray_2[i * 2];
				dialogList[i].second = dataIntArray_2[i * 2 + 1];
			}
			choiceValues = new int[8];
			int iii = dataIntArray_2.length - 8;
			for(int i =0; i < 8; i++)
			{
				choiceValues[i] = dataIntArray_2[iii++];
			}
		}
		else if(bottomOffset == 2)
		{
			leftAllowed = true;
			rightAllowed = true;
			loadSprite(6);
			int[] dataIntArray_2=readIntArray(menuPositions[388],menuPositions[389],menuPositions[390], null);
  
			dialogList = new Item[dataIntArray_2.length / 2];
			for(int i = 0; i < dialogList.length; i++)
			{
				dialogList[i] = new Item();
				dialogList[i].first = dataIntArray_2[i * 2];
				dialogList[i].second = dataIntArray_2[i * 2 + 1];
			}
		}
		else if(bottomOffset == 4)
		{
			leftAllowed = true;
			rightAllowed = false;
			loadSprite(7);
			int[] dataIntArray_2 = readIntArray(menuPositions[391],menuPositions[392],menuPositions[393], null);
			dialogList = new Item[dataIntArray_2.length / 2];
			for(int i = 0; i < dialogList.length; i++)
			{ 
				dialogList[i] = new Item();
				dialogList[i].first = dataIntArray_2[i * 2];
				dialogList[i].second = dataIntArray_2[i * 2 + 1];
			}
			dataIntArray_2 = readIntArray(menuPositions[394],menuPositions[395],menuPositions[396],null);
			mapCells = dataIntArray_2;			
			int cellsLength = dataIntArray_2.length;
			mapCount = 0;
			for(int i = 0; i < cellsLength; i += 4) {
				dataIntArray_2[i] = (mulFixed(dataIntArray_2[i] << 11, cameraOffset) >> 11); 
					mapCount += dataIntArray_2[i];
			}
		}	
		loadStringRange(3);
		
		if (!isReady)
		{ initSound();
		}		
		
		if ((byteBuffer[0]) <= 0)
		{
			byteBuffer[0] = 1;
			if (dataBytes[0]!=0 )
			{ 
				loadSounds();
			}
		}	
		
		tileData = readByteBlock(menuPositions[103],menuPositions[104],menuPositions[105], null);
		
		bitmapHeights = new short[73];
		short startIndex=0;
		for(short i = 0; i < 72; i++)
		{
			short[] dataShortArray_1 = readShortArray(menuPositions[97 + (i + 3) * 3],menuPositions[97 + (i + 3) * 3 + 1],menuPositions[97 + (i + 3) * 3 + 2], null);
			bitmapHeights[i] = startIndex;
			startIndex += dataShortArray_1.length;
		}
		bitmapHeights[72] = startIndex;
		tileHeights = new short[startIndex];
		for(short i = 0; i < 72; i++)
		{
			short[] dataShortArray_1 = readShortArray(menuPositions[97 + (i + 3) * 3],menuPositions[97 + (i + 3) * 3 + 1],menuPositions[97 + (i + 3) * 3 + 2], null);
			System.arraycopy(dataShortArray_1, 0, tileHeights, bitmapHeights[i], dataShortArray_1.length);
		}
				
		
		fadeTable = new short[21];
		startIndex=0;
		for(int i = 0; i < 20; i++)
		{
			short[] dataShortArray_1 = readShortArray(menuPositions[97 + (i + 75) * 3],menuPositions[97 + (i + 75) * 3 + 1],menuPositions[97 + (i + 75) * 3 + 2], null);
			fadeTable[i] = startIndex;
			startIndex += dataShortArray_1.length;
		}
		fadeTable[20] = startIndex;
		
		sfxTable = new short[startIndex];
		entryUsed = new boolean[startIndex];
		for(int i = 0; i < 20; i++)
		{
			short[] dataShortArray_1 = readShortArray(menuPositions[97 + (i + 75) * 3],menuPositions[97 + (i + 75) * 3 + 1],menuPositions[97 + (i + 75) * 3 + 2], null);
			System.arraycopy(dataShortArray_1, 0, sfxTable, fadeTable[i], dataShortArray_1.length);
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
		
		if (isReady)
		{
			stopSound(0);
			if ((byteBuffer[0]) == 2)
			{
				byte otype;
				short a = dataShorts[678];
				short b = dataShorts[677];

				for(int i = a; i < a + b; i++)
				{
					otype = fontWidths[i + 4];
					if ((otype==1)||(otype==4)||(otype==3)||(otype==9)||(otype==16)||(otype==15))
					{
						short j = dataShorts[i + 679];
						try
						{
							if (dataCache[j] instanceof Player)
								((Player)dataCache[j]).close();
							dataCache[j] = null;
						}
						catch(Exception ex)
						{
						}
					}
				}
			}
			byteBuffer[0] = 0;
		}
		 
		if(bottomOffset != 0)
		{
			if(bottomOffset == 1)
				unloadSprite(4);
			else if(bottomOffset == 3)
			{
				unloadSprite(5);
				choiceValues=null;
				choiceValues=null;
			}
			else if(bottomOffset == 2)
				unloadSprite(6);
			else if(bottomOffset == 4)
			{
				unloadSprite(7);
				mapCells=null;
				mapCells=null;
			}
			int bc = dialogList.length;
			for (int i = 0; i < bc; i++)
			{
				dialogList[i] = null;
			}
			dialogList = null;
			dialogList = null;
		}  
		 
		
		
		tileData = null;	tileData = null;

		tileHeights = null; tileHeights = null;
		bitmapHeights = null; bitmapHeights = null;
		
		sfxTable = null; sfxTable = null;
		fadeTable = null; fadeTable = null;
		entryUsed = null; entryUsed = null;
		
		bonusFlag = true;
		savePlayerName();
		initLevel();  
		cooldown = 0;       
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
		int iDelta10=0;
		if(bonusFlag || bulletFlag)
		{
		    fastMode = true;
		    return true;
		}
		
		updatePlatforms();
		
		iDelta=(((frameSteps)<<11)/1000);
		
		if(pickFlag && pickCount == 0)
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
		
		textX+=iDelta;
		
		iDelta10 = iDelta;
		if(!bonusFlag && iDelta10 != 0)
		{
		    
			boolean normalizeSteering = false;
			if((activeFlags & 18688) == 0) {
				if (isFlagged(131076)) {
					if(menuHeight > 0)
						cameraX = -steerLimit;
					else
						cameraX = -maxGravity;
				}
				else
				if (isFlagged(131078)) {
					if(menuHeight < 0)
						cameraX = steerLimit;
					else
						cameraX = maxGravity;
				} 
				else
				{
					if(menuHeight > 0)
						cameraX = -steerLimit;
					else
					if(menuHeight < 0)
						cameraX = steerLimit;
					else
						cameraX = 0;
						
					normalizeSteering = true;
				}
			}
			
			if((activeFlags & 68608) != 0 ) {
				if(menuHeight > 0)
					cameraX = -steerLimit;
				else
				if(menuHeight < 0)
					cameraX = steerLimit;	
				else
					cameraX = 0;
					
				normalizeSteering = true;
			}
			

			int prevLateral = menuHeight;
			
			menuHeight += mulFixed(cameraX, iDelta10);
			if(normalizeSteering)
			{
				if((prevLateral > 0 && menuHeight < 0) || (prevLateral < 0 && menuHeight > 0))
					menuHeight = 0;
			}
			if(menuHeight > turnLimit)
				menuHeight = turnLimit;
			else
			if(menuHeight < -turnLimit)
				menuHeight = -turnLimit;
			
			menuColor += mulFixed(menuHeight, iDelta10);
			if(menuColor < 0)
			{
				menuColor += wrapSize;
				turnAnchorX += wrapSize;
			}
			if(menuColor > wrapSize)
			{
				menuColor -= wrapSize;
				turnAnchorX -= wrapSize;
			}
		}		
		boolean crashed = false;
		// fixed steps of 11 time units
		while(textX > 11 && !crashed)
		{			
			updateSprites(11);
 
			int synchDelta = 11;
			if(optionSelected)
			{
				switch(bottomOffset)
				{
					case 4:
						synchDelta = 11;
						trafficPhase += synchDelta;  					
						if (trafficPhase > optionList[0].length || optionList[0].length == -1)
						{
							if (optionList[0].length != -1)
							{ optionList[0].length=-1;
							  optionList[0].y+=cooldown; 
							}
							optionList[0].x += mulFixed(optionList[0].velocityX, synchDelta);
							optionList[0].y += mulFixed(optionList[0].velocityY, synchDelta);
								
							if (optionList[0].y - cooldown < -60*1024 ||
								(optionList[0].x < -60*1024 && optionList[0].speed <= 170 && optionList[0].speed >= 145) ||
								(optionList[0].x > 700*1024 && (optionList[0].speed > 170 || optionList[0].speed < 145)))
								spawnPlayerCar();
						}
					break;
					case 1:
						synchDelta = 11;
						for(int i = 0; i < 60; i++)
						{
							int prevY=optionList[i].y;      
							optionList[i].y -= mulFixed(optionList[i].speed, synchDelta);

							if(optionList[i].y - cooldown < 0)
								spawnCar(i);
							else
							{
								int moved = prevY-optionList[i].y;
								optionList[i].velocityY = optionList[i].velocityY + moved;
							
								int f=optionList[i].velocityY;
								int a=optionList[i].length;
								int pf_e=divFixed(f,a)>>11<<11;
								
								f=f-mulFixed(a,pf_e);
								f=mulFixed(f, 737280);
								
                      			f=divFixed(f,optionList[i].length);
								
								iDelta=(f>>11);
				
								iDelta+=360;
								iDelta%=360;
								
								int sway = mulFixed(sinTable[iDelta]>>3, optionList[i].width);
								optionList[i].x += sway - optionList[i].velocityX;
								optionList[i].velocityX = sway;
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
								creditsMenu = true;
								choiceIndex += synchDelta;
								if(!choiceDone)
								{
									choiceDone = true;
								}
							}else{
								choiceIndex = 0;
								creditsMenu = false;
								choiceDone = false;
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
							optionList[i].y -= mulFixed(optionList[i].speed, synchDelta);
							optionList[i].x -= mulFixed(optionList[i].speed, synchDelta)/3;
							if(optionList[i].y - cooldown < 0 && i < optionCount){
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
				if((activeFlags & 131072) != 0 && menuPadX <= brickWidth)
				{
					actionTimer = 0;
					clearStateFlags(131072);
					
					activeFlags |= 262144;
					
					menuDirty = facingLeft;
					ticketIndex = -jumpSpeed;
					ticketCost = menuPadX;
					
					dropY = gravity2 + divFixed(randomSpan(5) << 11, cameraOffset);
					ticketIndex   = -3686400;
					dropX = menuColor;
					
					if(menuDirty)
					{
						dropX -= divFixed(6 << 12, speedScale);
						ticketLimit    = menuHeight - (90 << 12);
						ticketTimer = 90 << 12;
					}else{
						dropX += divFixed(6 << 12, speedScale);
						ticketLimit    = menuHeight + (90 << 12);
						ticketTimer  = -(90 << 12);
					}
				}
			} 
			
			
			
			if((activeFlags & 524288) != 0 && menuPadX < brickWidth)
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
						
						menuDirty = facingLeft;
						
						ticketLimit = menuHeight;
						ticketTimer = -menuHeight;
						dropX = menuColor;
						dropY = gravity2 + cooldown + 40000;
						ticketCost = menuPadX + 200000;
						ticketIndex = -jumpSpeed;
						velocityY = -jumpSpeed;
						break launch;
					}
					if(actionTimer > 8022)
						velocityY = -1032192;
					else if(actionTimer > 6281)
						velocityY = -1032192;
					else if(actionTimer > 3241)
						velocityY = 0;
					else if(actionTimer > 681)
						velocityY = 2506752;
				}			
				if((activeFlags & 2097152) != 0)
				{ 
					ticketCost += mulFixed(ticketIndex, 11);
					dropY += mulFixed(ticketCost, 11);
					
					ticketLimit += mulFixed(ticketTimer, 11);
					dropX+= mulFixed(ticketLimit, 11);
					
					if(dropY - cooldown < -divFixed(151552, cameraOffset))
					{
						clearStateFlags(2097152);
					}
				} 
			}
			
			textX -= 11;
			if(menuCursor==menuScroll)
			 clearInputFlags();
		} 
		updatePlatforms();
		
		dropPassedSprites();
		
		fastMode = true;
		return true;
	}

	private static void drawBackdrop()
	{
		
			int fx = 0 - textLines;
			drawTiled(themedFrame(0), 0, fx, 240, 684);
		if(creditsMenu && choiceIndex < 10*28)
		{
			int frame = choiceIndex/35;
			int cValue = choiceValues[frame];
			int cHex = cValue << 16 | cValue << 8 | cValue;
			graphics.setColor(cHex);
			graphics.fillRect(0, 0, 240, 320);
		}
		if((bonusFlag || charFlag) && bottomOffset != 2 && bottomOffset != 4)
		{
			if(bottomOffset == 0 || inputActive);
			else if(bottomOffset == 1)
			{
				int frame = themedFrame(29);
				int rf_w = getFrameWidth(frame);
				int rf_h = getFrameHeight(frame);
				int actual_w = 240 - (rf_w + rf_w);
				drawTiled(frame, rf_w, 320-rf_h, actual_w, rf_h);
				
				drawFrame(themedFrame(28), 0, 320, 36, 0);
				drawFrame(themedFrame(30), 240, 320, 40, 0);
			}
			else 
			{
				int t_fr = 28;
				for(int x=0;x<240;)
				{	
					int pos_y=0;
					if (bottomOffset==0) pos_y=textLines;
					drawFrame(themedFrame(t_fr), x, pos_y+320, 36, 0);
					x=x+38;
					t_fr++;
					if (t_fr>30) t_fr=28;
				}
			}
		}
		if((bottomOffset == 4) && allowAction && !inputActive)
		{
			if(mapCells == null) 
				return;
			
			int l = (mulFixed(cooldown, cameraOffset) >> 11) >> 4;
			
			int b = mulFixed(460*1024,cameraOffset) >> 11;
			int c = mulFixed(860*1024,cameraOffset) >> 11;
			
			if(b - l > 0){
				drawFrame(607, 240, l+b, 24, 0);
			}
			if(c - l > 0){	  
				drawFrame(603, 0, l, 20, 4);
			}
			l-=b;
			l-=c;
			// each map cell is four ints: length, frame, right side flag, flip flag
			int a = 0;
			int length = mapCells.length;
			while(l > 320 + getFrameHeight(mapCells[a + 1])){
				l -= mapCells[a];
				a = (a+4) % length;
			}
			while(l > 0 - getFrameHeight(mapCells[a + 1]))
			{
				int flipSprite = 0;
				int xx = 0;
				int el  = 20;
				
				if(mapCells[a + 2] == 1)
				{
					xx = 240;
					el = 24;
				}
				if(mapCells[a + 3] == 1)
					flipSprite = 4;
				if(l < 0){
					el&=~32;
					el|=16;
				}
				drawFrame(mapCells[a + 1], xx, l, el, flipSprite);
				l -= mapCells[a];
				a = (a+4) % length;
			}
		}
	}

	private static void drawOverlays()
	{
		
		if(bottomOffset == 3 && allowAction && !inputActive)
		{
			int sx = clipX2;
			int sy = clipY2;
			int sw = clipWidth2;
			int sh = clipHeight2;

			int first_road=themedFrame(4);

			setClipRect(sx, getFrameHeight(first_road) , sw, sh);  
			int l = (mulFixed(cooldown + 4000*1024 , cameraOffset) >> 11) * 11 / 10 % 364;
			for(int a = l - 364; a < 320; a+=364){
				drawFrame(391, 0, a, 20 , 0);
				drawFrame(392, 240, a, 24 , 0);
			}	
											
			setClipRect(sx, sy, sw, sh);
						
			l = getFrameHeight(themedFrame(first_road))*10/15; 
			
			drawFrame(393, 0, l, 20 , 0);
			drawFrame(394, 240, l, 24 , 0);
			
			drawFrame(395, 25, l, 20 , 0);
			drawFrame(396, 216, l, 24 , 0);
			
			
			int xflip = 0;
			for(int x = 0; x < 240; x += 227)
			{
				if(xflip == 0)
					xflip = 4;
				else
					xflip = 0;
					
				drawFrame(397, x, 320, 36, xflip);
			}
		}
		if(bottomOffset == 2 && allowAction && !inputActive)
		{
			drawFrame(489, 180, 320-280, 20, 0);
			int x = 0;
			int frameIndex = 0;
			setClipRect(0, 253, 240, 67);
			
			
			while(x < 240)
			{
				drawFrame(frameIndex + 460, x, 320, 36, 0);		
				x += getFrameWidth(frameIndex + 460);
				frameIndex = ((frameIndex + 1) % 3);
			}
			setClipRect(0, 0, 240, 320);
		}
	}

	private static void drawHud()
	{
		int fr = themedFrame(4);				
		int hW = getFrameWidth(fr);
		int hH = getFrameHeight(fr);
		drawFrame(fr-1, 0, 0, 20, 0);
		drawFrame(fr+1, 240, 0, 24, 0);
		drawTiled(fr, hW, 0, 240-(hW<<1), hH);;
		
		
		if(scoreDisplay >=0)
		{
		int maxZero = 0;
		 
	 	String sToWrite=stringTable[35];
		int length=charBuffer.length;
	 	int pos=0;
	 	int score=scoreDisplay;
	 	if (score>0)
	 	{
			maxZero=score;
		}
		else
		{
			maxZero=-score; 
		}
		charBuffer[--length] = (char)('0'+(maxZero % 10));
		while((maxZero = maxZero/10)>0)
		{
			pos++;
		 	if(pos%3==0)
			{
			 for (int i=sToWrite.length()-1 ; i>=0 ; --i ) 
			 {
				charBuffer[--length] = sToWrite.charAt(i);	 
			 }			 
			}
			charBuffer[--length]=(char)('0'+(maxZero%10));
		}

		if (score<0) 
		{
			charBuffer[--length]='-';
		}
		int font_type=0;
		graphics.setColor(0);
		drawText(font_type, new String(charBuffer, length, charBuffer.length-length), 15, 22, 0x0024);	
		}
		if(!bonusFlag)
		{	
			drawIndicators(-1, 16);
		}
		
		if (confirmed)
		{
			int font_type=0;
			String label=stringTable[82];
			
			int coordX_str=225;
			int coordY_str=0;
			int playerNumber=(choiceIndex2+1);
			String playerText=playerNumber+"";
			label=replacePlaceholder(label, playerText, 1);
			label=label.toLowerCase();
			
			int scoreWidth=measureText(font_type, "9,999,999");
			int labelWidth=measureText(font_type, label)+15;
			
			if (scoreWidth+labelWidth>240)
			{
				label="P"+(choiceIndex2+1);
			}           
			
			graphics.setColor(0);
			drawText(font_type, label, coordX_str, coordY_str, 24);
		}

		
	}

	private static int toCameraX(int worldY)
	{
	    return mulFixed(worldY, speedScale) >> 11;
	}

	private static int toScreenY(int worldY)
	{
	    return 0 - (mulFixed(worldY, cameraOffset) >> 11) + 320;
	}

	private static void clearInputFlags()
	{
			if (inputCancelled)
			   inputCancelled = false;			
			if (inputConfirmed)
			   inputConfirmed = false;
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
	private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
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
