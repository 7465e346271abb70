import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class GameView extends GameCanvas implements Runnable {
    private static short[][] levelTiles;
    private static boolean busyFlag;
    private static Image[] images;
    private static int[] intData;
    private static int screenMode;
    private static int[] offsetTable;
    private static int stateValue;
    private static Object[] dataCache;
    private static Font smallFont;
    private static Font fontMedium;
    private static Font fontLarge;
    private static Font largeFont;
    private static int cursorRow2;
    private static int gameTime;
    private static Graphics currentGraphics;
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
    private static int[] keyBuffer;
    private static byte[] dataBytes;
    private static byte[] fontWidths;
    private static short[] dataShorts;
    private static int[] menuPositions;
    private static boolean gameRunning;
    private static boolean gameOver;
    private static boolean keyFlag;
    private static long lastTick;
    private static Hashtable cacheTable;
    private static DataInputStream dataStream;
    private static String[] stringTable;
    private static int[] counterTable;
    private static boolean[] flagTable;
    private static boolean[] visibleFlags;
    private static int keyQueueLen;
    private static boolean hasKeyInput;
    private static Graphics graphics;
    private static boolean backAllowed;
    private static boolean inScene;
    public static boolean debugMode;
    private static GameView instance;
    private static boolean backRequested;
    private static boolean messageShown;
    private static boolean messageBusy;
    private static boolean messageReady;
    private static boolean hasMenu;
    private static int[] menuItemTypes;
    private static int menuIndex;
    private static int menuSize;
    private static boolean itemControl;
    private static int modeValue;
    private static int lastPressedKey;
    private static int keyRepeatCount;
    private static int keyPressTime;
    private static boolean keyConsumed;
    private static boolean itemKeyHandled;
    private static int itemCount;
    private static Sprite2[] items;
    private static int selectedItem;
    private static boolean itemsLocked;
    private static boolean inputLocked;
    private static int auxCounter;
    private static int auxTimer;
    private static int menuFlags;
    private static String inputText;
    private static boolean textInputActive;
    private static int maxTextLength;
    private static int lastTextKey;
    private static int lastTextTime;
    private static int charCycleIndex;
    private static byte[] keyCharOffsets;
    private static byte[] keyCharTable;
    private static boolean confirmTyped;
    private static int textInputMode;
    private static int jumpSpeed;
    private static int cdFloor;
    private static int boardWidth;
    private static boolean dialogOpen;
    private static short dialogType;
    private static boolean gameFinished;
    private static int currentLevel;
    private static int lastLevel;
    private static int bonusCounter;
    private static int lastMarkMs;
    private static int gainAccum;
    private static int gainCurrent;
    private static boolean levelFinished;
    private static boolean inputActive;
    private int logoState;
    private int elapsedBase;
    private static int enabledLevel;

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
                int glyph = findFrame(fontIndex, c);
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
                int glyph = findFrame(fontIndex, c);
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
        if ((gainCurrent += scaleStep(-jumpSpeed, stepTime)) < cdFloor) {
            gainCurrent = cdFloor;
        }
        if ((gainAccum += scaleStep(gainCurrent, stepTime)) < 0) {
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
        quitApp();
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
                if (textInputActive) {
                    if (matchesKey(key, 46)) {
                        lastTextKey = -1;
                    } else {
                        // digit keys 0-9 are stored as 98..107
                        int offset = key - 98;
                        int digit = offset >= 0 && offset <= 9 ? offset : -1;
                        if (digit != -1) {
                            if (textInputMode == 1) {
                                if (inputText.length() == maxTextLength) {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                inputText = new StringBuffer().append(inputText).append(digit).toString();
                            } else if (lastTextKey == digit && elapsedTicks - lastTextTime < 1000) {
                                // same key pressed again quickly: cycle through its letters
                                if (++charCycleIndex == keyCharOffsets[digit + 1] - keyCharOffsets[digit]) {
                                    charCycleIndex = 0;
                                }
                                if (inputText.length() > 0) {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                inputText = new StringBuffer().append(inputText).append((char) keyCharTable[keyCharOffsets[digit] + charCycleIndex]).toString();
                            } else if (lastTextKey != digit || elapsedTicks - lastTextTime >= 1000) {
                                charCycleIndex = 0;
                                if (inputText.length() == maxTextLength) {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                inputText = new StringBuffer().append(inputText).append((char) keyCharTable[keyCharOffsets[digit] + charCycleIndex]).toString();
                            }
                            lastTextTime = elapsedTicks;
                            lastTextKey = digit;
                        } else if (matchesKey(key, 196625)) {
                            confirmTyped = true;
                        } else if (matchesKey(key, 131102)) {
                            if (inputText.length() > 0) {
                                inputText = inputText.substring(0, inputText.length() - 1);
                                charCycleIndex = 0;
                                cursorHidden = true;
                            }
                            lastTextTime = elapsedTicks;
                            lastTextKey = -1;
                        }
                    }
                    if (textInputMode == 3 && inputText.length() == 1) {
                        inputText = inputText.toUpperCase();
                    }
                } else {
                    if (menuFlags != 0) {
                        if (menuFlags == 0) {
                            continue;
                        }
                        boolean handled;
                        if ((menuFlags & 1) == 1) {
                            if (matchesKey(key, 131085)) {
                                handleMenuScroll(4);
                                handled = true;
                            } else if (matchesKey(key, 131087)) {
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
                        lastPressedKey = key;
                        keyRepeatCount = 0;
                        keyPressTime = elapsedTicks;
                        processKeyDown(key);
                    }
                    if (!keyConsumed || selectedItem == -1 && !itemKeyHandled) {
                        if (!inScene) {
                            if (!backRequested) {
                                int itemType = hasMenu && menuIndex >= 0 ? menuItemTypes[menuIndex] : 0;
                                if (itemType == 14) {
                                    if (matchesKey(key, 196616)) {
                                        handleCommand(1004);
                                    } else if (matchesKey(key, 43)) {
                                        handleCommand(1008);
                                    }
                                }
                                if (matchesKey(key, 43) && !messageShown) {
                                    if (itemType != 2 && itemType != 14) {
                                        handleSoftKey();
                                    } else if (!inScene && backAllowed) {
                                        backRequested = true;
                                    }
                                }
                                if (itemType == 0 && matchesKey(key, 131076)) {
                                    stepBack(15);
                                }
                                if (itemType == 0 && matchesKey(key, 131078)) {
                                    stepForward(15);
                                }
                                if (!messageBusy && messageShown && messageReady && matchesKey(key, 262166)) {
                                    messageShown = false;
                                    changeState(1);
                                    clearStringRange(1);
                                    resumePlay();
                                    resetKeys();
                                }
                            }
                        } else {
                            if (!levelFinished && !gameFinished && !dialogOpen) {
                                if (matchesKey(key, 43) && !levelFinished) {
                                    handlePlayAction();
                                }
                                if (matchesKey(key, 131083) && !levelFinished) {
                                    handlePlayBack();
                                }
                            }
                        }
                    }
                }
            } else if (flagTable[key]) {
                flagTable[key] = false;
                if (!textInputActive) {
                    keyConsumed = false;
                    if (!inputLocked && (!itemsLocked && itemCount > 0)) {
                        if (consumeKeyRelease(key)) {
                            keyConsumed = true;
                        } else if (itemControl && selectedItem != -1) {
                            if (matchesKey(key, 196616)) {
                                triggerItem(selectedItem, 0, 1);
                            } else if (selectedItem != -1 && items[selectedItem].type == 1) {
                                if (matchesKey(key, 131076)) {
                                    triggerItem(selectedItem, 1, 1);
                                } else if (matchesKey(key, 131078)) {
                                    triggerItem(selectedItem, 2, 1);
                                }
                            }
                        }
                    }
                    if (!keyConsumed || selectedItem == -1) {
                        if (!inScene) {
                            int itemType = hasMenu && menuIndex >= 0 ? menuItemTypes[menuIndex] : 0;
                            if (matchesKey(key, 196616)) {
                                if (itemType == 10) {
                                    selectSettingItem();
                                }
                                if (itemType == 11) {
                                    selectOptionItem();
                                }
                            }
                        } else if (!levelFinished && !gameFinished) {
                            if (dialogOpen) {
                                switch (dialogType) {
                                    case 1:
                                        if (matchesKey(key, 196616)) {
                                            confirmDialog();
                                        }
                                        break;
                                    case 2:
                                        if (!matchesKey(key, 196616) && !matchesKey(key, 131083)) {
                                            break;
                                        }
                                        closeDialog();
                                        finishDialog();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (matchesKey(key, 196616)) {
                            if (currentLevel == lastLevel) {
                                handleCommand(28);
                            } else {
                                handleCommand(1006);
                            }
                        } else if (matchesKey(key, 43)) {
                            handleCommand(1004);
                        }
                    }
                }
            }
        }
        keyQueueLen = 0;
    }
}
