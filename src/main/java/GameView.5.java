import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
    private static short[][] shortTables;
    private static boolean ready;
    private static int frameCount;
    private static int[] intTable;
    private static int counter;
    private static int state;
    private static byte[] resourceData;
    private static int nextState;
    private static Object[] resources;
    private static boolean loaded;
    private static Font smallFont;
    private static Font mediumFont;
    private static Font largeFont;
    private static int screenWidth;
    private static int screenHeight;
    private static int keyState;
    private static int keyPressed;
    private static int keyReleased;
    private static int lastKey;
    // current frame time, used as the clock for all widget animations
    private static int frameTime;
    private static int pointerX;
    private static int pointerY;
    private static boolean pointerDown;
    private static boolean pointerMoved;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragX;
    private static int dragY;
    private static int tick;
    // [0] sound on/off, [1] volume
    private static byte[] settings;
    private static short[] menuData;
    private static int[] soundIds;
    private static boolean soundLoaded;
    private static boolean soundPlaying;
    private static boolean vibrationEnabled;
    private static boolean repaintNeeded;
    private static long lastFrameTime;
    private static byte savedVolume;
    private static boolean firstRun;
    private static String[] texts;
    private static boolean textsLoaded;
    private static Graphics graphics;
    private static boolean screenShown;
    private static boolean screenHidden;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean directExit;
    private static boolean gameStarted;
    private static boolean gameOver;
    private static boolean exitRequested;
    private static boolean silentMenu;
    private static boolean confirmShown;
    private static boolean menuActive;
    private static int pendingItem;
    private static int[] menuStack;
    private static int[] selectionStack;
    private static int[] visibleItems;
    private static int menuDepth;
    private static int selectedIndex;
    private static int itemCount;
    private static int menuType;
    private static int scrollOffset;
    private static int visibleRows;
    private static String menuText;
    private static String userId;
    private static Binding[] bindings;
    private static int bindingCount;
    private static int padLeft;
    private static int padRight;
    private static int padBottom;
    private static int padTop;
    private static int widgetCount;
    private static Widget[] widgets;
    private static boolean inputReleased;
    private static int activeWidget;
    private static int pendingWidget;
    private static boolean dragging;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int screenMode;
    private static int focusLine;
    private static int levelIndex;

    private static void activateItem(int item, int source) {
        short action = menuData[812 + (item << 2)];
        short target = menuData[812 + ((item << 2) + 1)];
        if (action == 1) {
            pushMenu(target);
        }
        if (action == 4) {
            settings[target] = (byte) (1 - settings[target]);
            saveSettings();
            if (target == 0) {
                stopSound();
            }
            onSettingChanged(target);
        }
        if (action == 5) {
            int step = 100;
            if (target == 0) {
                byte previousVolume = settings[1];
                if (step == 100) {
                    if (settings[1] > 0) {
                        settings[1] = 0;
                    } else {
                        settings[1] = 64;
                    }
                } else if (step > 0) {
                    if ((settings[1] += 8) > 64) {
                        settings[1] = 0;
                    }
                } else if ((settings[1] -= 8) < 0) {
                    settings[1] = 64;
                }
                if (settings[1] == 0) {
                    settings[0] = 0;
                } else {
                    settings[0] = 1;
                    startSound();
                }
                if (settings[1] == 0 && previousVolume != 0 || settings[1] != 0 && previousVolume == 0) {
                    onSettingChanged(1);
                }
                setVolume(settings[1]);
            }
            if (target == 0 && settings[target] == 0) {
                stopSound();
            }
            saveSettings();
            onSettingChanged(target);
        }
        if (action == 2 && canActivate(item)) {
            if (item == 9) {
                exitRequested = true;
            }
            if (item == 3) {
                resumeGame();
            }
            if (item == 11) {
                popMenu();
            }
            if (item == 12) {
                if (pendingItem != -1) {
                    activateItem(pendingItem, 1);
                    confirmShown = false;
                    refreshLine(focusLine, false);
                } else {
                    confirmShown = false;
                }
                fireMenuEvent(menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0, 3, pendingItem);
            }
            if (item == 13) {
                confirmShown = false;
                if (pendingItem != -1) {
                    refreshLine(focusLine, false);
                }
                fireMenuEvent(menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0, 3, pendingItem != 7 ? -1 : pendingItem);
            }
            if (item == 8) {
                showInstructions();
            }
            if (item == 5) {
                showScores();
            }
            if (item == 7) {
                settings[1] = savedVolume;
                if (settings[1] == 0) {
                    settings[1] = 32;
                }
                settings[0] = 1;
                setVolume(settings[1]);
                startSound();
            }
        }
        if (action == 3 && canActivate(item)) {
            if (item == 26) {
                exitRequested = true;
            }
            if (item == 10) {
                exitRequested = true;
                stopSound();
                quitGame();
            }
            if (item == 8) {
                resetProgress();
            }
            if (item == 5) {
                startLevel(0);
            }
        }
    }

    private static int getMenuType(int menuId) {
        short offset = menuData[menuId + 797];
        return (short) (menuData[710 + offset] & ~0x8000);
    }

    private static int countVisibleItems(int menuId) {
        short offset = menuData[menuId + 797];
        short type;
        if ((type = menuData[710 + offset]) != 5 && type != 0) {
            return 0;
        }
        int count = 0;
        for (int i = 3; i < menuData[710 + (offset + 2)] + 3; i++) {
            short item;
            if ((item = menuData[710 + (offset + i)]) != -1 && menuData[812 + ((item << 2) + 2)] != 2) {
                count++;
            }
        }
        return count;
    }

    private static int getVisibleItem(int menuId, int position) {
        short offset = menuData[menuId + 797];
        int count = 0;
        for (int i = 3; i < menuData[710 + (offset + 2)] + 3; i++) {
            short item;
            if ((item = menuData[710 + (offset + i)]) != -1 && menuData[812 + ((item << 2) + 2)] != 2) {
                if (count == position) {
                    return item;
                }
                count++;
            }
        }
        return -1;
    }

    private static void buildMenu() {
        int menuId = menuStack[menuDepth];
        short offset = menuData[menuId + 797];
        menuType = (short) (menuData[710 + offset] & ~0x8000);
        itemCount = 0;
        scrollOffset = 0;
        refreshLine(0, false);
        int lineHeight = getFontHeight(0);
        if (lineHeight != 0) {
            visibleRows = (319 - getFontHeight(0) - (24 + getFontHeight(1))) / lineHeight;
        }
        if (scrollOffset > selectedIndex) {
            scrollOffset = selectedIndex;
        }
        if (scrollOffset <= selectedIndex - visibleRows) {
            scrollOffset = selectedIndex - visibleRows + 1;
        }
        if (menuType == 0) {
            for (int i = 3; i < menuData[710 + (offset + 2)] + 3; i++) {
                short item;
                if ((item = menuData[710 + (offset + i)]) != -1 && menuData[812 + ((item << 2) + 2)] != 2) {
                    visibleItems[itemCount] = item;
                    itemCount++;
                }
            }
        } else if (menuType == 1) {
            String text = "";
            short source = menuData[710 + (offset + 2)];
            short textIndex = menuData[710 + (offset + 3)];
            switch (source) {
                case 1:
                    text = texts[textIndex];
                    if (menuId == 8) {
                        text = text + "\n\n" + texts[20];
                    }
                    break;
                case 2:
                    if (textIndex < 256) {
                        text = getRecordText(textIndex);
                    }
                    break;
                default:
                    break;
            }
            menuText = text;
            itemCount++;
        }
        menuData[898] = 2;
        if (!silentMenu && !confirmShown) {
            fireMenuEvent(menuId, 0, 0);
        }
        if (menuType == 0) {
            getFontHeight(0);
            getFontHeight(1);
        }
    }

    private static void saveSelection(int selection) {
        if (menuDepth >= 0) {
            selectionStack[menuDepth] = selection;
        }
    }

    private static void pushMenu(int menuId) {
        if (menuDepth >= 0) {
            fireMenuEvent(menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0, 1, 0);
        }
        menuDepth++;
        menuStack[menuDepth] = menuId;
        if (getMenuType(menuId) == 0 || getMenuType(menuId) == 5) {
            selectionStack[menuDepth] = -1;
        }
        buildMenu();
    }

    private static void goBack() {
        if (menuDepth > 0) {
            popMenu();
            return;
        }
        if (!directExit) {
            activateItem(3, 1);
            return;
        }
        exitRequested = true;
    }

    private static void popMenu() {
        fireMenuEvent(menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0, 1, 0);
        menuDepth--;
        selectedIndex = selectionStack[menuDepth];
        buildMenu();
    }

    private static boolean saveUserId() {
        if (userId == null) {
            return false;
        }
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeUTF(userId);
            byte[] data = byteOut.toByteArray();
            byteOut = null;
            dataOut = null;
            writeRecord("p_uid_uid", data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean loadUserId() {
        byte[] data;
        if ((data = readRecord("p_uid_uid")) != null) {
            try {
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                userId = dataIn.readUTF();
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
        if (!widgets[index].tracking) {
            return interpolate(widgets[index].params[4], widgets[index].params[3] << 10, frameTime - widgets[index].params[5], 250);
        }
        int min = widgets[index].params[0];
        int range = widgets[index].params[1] - min;
        if (widgets[index].params[2] == 0) {
            int offset = 0 - getOffsetX(index);
            int width = widgets[index].width;
            if (offset < 0) {
                offset = 0;
            }
            if (offset > width) {
                offset = width;
            }
            return (min + range * offset << 10) / width;
        }
        int offset = 0 - getOffsetY(index);
        int height = widgets[index].height;
        if (offset < 0) {
            offset = 0;
        }
        if (offset > height) {
            offset = height;
        }
        return (min + range * offset << 10) / height;
    }

    private static int getSliderValue(int index) {
        return widgets[index].params[3];
    }

    private static int getSliderValueById(int id) {
        int index;
        if ((index = findWidget(id)) != -1) {
            return getSliderValue(index);
        }
        return 0;
    }

    private static void setSliderValue(int index, int value) {
        Widget widget = widgets[index];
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
            widget.params[5] = frameTime;
            widget.params[3] = value;
            postWidgetEvent(index, 12, false);
        }
    }

    private static void drawSlider(int index) {
        int id = widgets[index].id;
        int offsetX = getOffsetX(index);
        int offsetY = getOffsetY(index);
        int width = widgets[index].width;
        int height = widgets[index].height;
        int position = getSliderPosition(index);
        int knob;
        if (widgets[index].params[2] == 0) {
            knob = position * width / (widgets[index].params[1] - widgets[index].params[0]) >> 10;
        } else {
            knob = position * height / (widgets[index].params[1] - widgets[index].params[0]) >> 10;
        }
        int menuId = menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0;
        boolean highlighted = false;
        if (menuId == 1 && getFocusedItem() == 6 || menuId == 13 && getFocusedItem() == 1009) {
            highlighted = true;
        }
        String label = texts[menuData[839]].toLowerCase();
        if (id == 1009) {
            label = replacePlaceholder(texts[81], "" + (levelIndex + 1), 1).toLowerCase();
        }
        getFontHeight(0);
        getFontHeight(0);
        int lineHeight = getFontHeight(0);
        if (highlighted) {
            graphics.setColor(52224);
            drawString(0, label, 120, offsetY + (lineHeight >> 2), 17);
        } else {
            graphics.setColor(0);
            drawString(0, label, 120, offsetY + (lineHeight >> 2), 17);
        }
        int top = -15 - lineHeight;
        drawSprite(14, offsetX - 21, offsetY - top, 4, 0);
        for (int i = 21; i < width + 21; i += 4) {
            drawSprite(15, offsetX + i - 21, offsetY - top, 4, 0);
        }
        drawSprite(16, offsetX + width + 21, offsetY - top, 8, 0);
        drawSprite(17, offsetX + knob, offsetY - top, 3, 0);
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
        widget.state = 1;
        widget.style = 5;
        widget.enabled = true;
        widget.locked = false;
        widget.params = new int[6];
        widget.params[0] = 0;
        widget.params[1] = maxValue;
        widget.params[2] = 0;
        widget.params[3] = value;
        widget.params[4] = value << 10;
        registerWidget(widget, 20, false);
        widget.params = null;
    }

    // snaps a dragged list to the nearest index, limited to the maximum step
    private static void finishScroll(int index) {
        Widget widget = widgets[index];
        widget.tracking = true;
        int start = widget.params[5] + 512;
        int current = getScrollPosition(index) + 512 >> 10;
        int direction = getScrollPosition(index) + 512 - start >= 0 ? 1 : -1;
        int bias = direction * (512 - widget.params[13]);
        int position = getScrollPosition(index) + 512;
        int target = position - (0 >> 10) + bias >> 10;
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
        boolean wraps = widgets[index].params[1] != 0;
        int count = widgets[index].params[0];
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
        Widget widget = widgets[index];
        int listIndex = findWidget(widgets[index].id);
        int position;
        if ((position = wrapIndex(listIndex, getScrollPosition(listIndex) + 512 >> 10)) != widget.params[8]) {
            postWidgetEvent(index, 11, false);
        }
        widget.params[8] = position;
    }

    private static int getTargetIndex(int index) {
        return widgets[index].params[2] >> 10;
    }

    private static int getScrollPosition(int index) {
        Widget widget = widgets[index];
        return interpolate(widget.params[5], widget.params[2], frameTime - widget.params[4], widget.params[3]);
    }

    private static void scrollTo(int index, int target) {
        if (widgets[index].params[1] == 0) {
            target = target < 0 ? 0 : target > widgets[index].params[0] - 1 ? widgets[index].params[0] - 1 : target;
        }
        widgets[index].params[5] = getScrollPosition(index);
        widgets[index].params[2] = target << 10;
        widgets[index].params[4] = frameTime;
    }

    private static void scrollPrev(int id) {
        int index;
        if ((index = findWidget(id)) != -1) {
            scrollTo(index, getTargetIndex(index) - 1);
        }
    }

    private static void scrollNext(int id) {
        int index;
        if ((index = findWidget(id)) != -1) {
            scrollTo(index, getTargetIndex(index) + 1);
        }
    }

    private static void jumpTo(int id, int target) {
        int index = findWidget(id);
        scrollTo(index, target);
        widgets[index].params[4] -= widgets[index].params[3];
        postWidgetEvent(index, 11, false);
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
        widget.state = 1;
        widget.style = 5;
        widget.enabled = true;
        widget.locked = false;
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
        registerWidget(widget, 20, false);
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
                    postWidgetEvent(index, 1, true);
                    return;
                }
                break;
            case 1:
                if (phase == 0) {
                    scrollPrev(widgets[index].id);
                    return;
                }
                break;
            case 2:
                if (phase == 0) {
                    scrollNext(widgets[index].id);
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

    private static boolean handleKey(int key) {
        boolean handled = false;
        for (int i = 0; i < bindingCount; i++) {
            if (keyMatches(key, bindings[i].key)) {
                int index;
                performAction(index = findWidget(bindings[i].widgetId), bindings[i].action, 1);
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
        if (widgets[index].focusable) {
            activateWidget(index);
        }
    }

    private static void releaseInput(boolean force) {
        if (!inputReleased) {
            inputReleased = true;
            if (widgetCount > 0) {
                if (pendingWidget != -1) {
                    postWidgetEvent(pendingWidget, 9, false);
                    pendingWidget = -1;
                }
                dragging = false;
                if (activeWidget == -1) {
                    int first;
                    if ((first = findWidget(0)) != -1) {
                        focusWidget(first);
                    }
                }
            }
        }
    }

    private static int getPaddedX(int index) {
        int x = getWidgetX(index);
        if (!widgets[index & 0xf0ffffff].padded) {
            return x;
        }
        if (x < viewX + (viewWidth >> 1)) {
            return x - padLeft;
        }
        return x + padRight;
    }

    private static int getPaddedY(int index) {
        int y = getWidgetY(index);
        if (!widgets[index & 0xf0ffffff].padded) {
            return y;
        }
        if (y < viewY + (viewHeight >> 1)) {
            return y - padTop;
        }
        return y + padBottom;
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
}
