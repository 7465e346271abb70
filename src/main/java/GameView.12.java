import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
  private static final int topBarH = 38;
  private static final int entryDefaultW = 52;
  private static final int entryDefaultH = 29;
  private static final int screenW = 240;
  private static final int screenH = 320;

  private static final int menuId_back = 1004;
  private static final int menuId_nextMultiplayerFresh = 1008;

  private static short[][] levels;
  private static boolean running;
  private static int[] counters;
  private static int state;
  private static byte[] buffer;
  private static boolean paused;
  private static Font smallFont;
  private static Font mediumFont;
  private static Font largeFont;
  private static int canvasWidth;
  private static int canvasHeight;
  private static int keyStates;
  private static int keysPressed;
  private static int elapsedTicks;
  private static int frameTime;
  private static int frameIndex;
  private static boolean soundEnabled;
  private static int randomSeed;
  private static int scrollX;
  private static int scrollY;
  private static int delay;
  private static byte[] dataBytes;
  private static byte[] recordBytes;
  private static short[] data2;
  private static int[] stepTable;
  private static boolean loaded;
  private static long startTime;
  private static byte mode;
  private static Hashtable cache;
  private static String[] stringTable;
  private static boolean[] flags;
  private static int counter;
  private static Graphics g;
  private static ByteArrayOutputStream byteArrayOutputStream;
  private static DataOutputStream dataOutputStream;
  private static ByteArrayInputStream byteArrayInputStream;
  private static DataInputStream dataInputStream;
  private static boolean overlayActionActive;
  private static boolean inScene;
  private static boolean redraw;
  private static boolean dialogFlag;
  private static boolean vibrate;
  private static boolean fastMode;
  private static boolean visible;
  private static int[] buttonY;
  private static int cursorIndex;
  private static int previousScreen;
  private static int currentScreen;
  private static String nameText;
  private static String messageText;
  private static boolean overlayActionAllowed;
  private static boolean actorsDirty;
  private static int scrollOffset;
  private static int scrollTarget;
  private static int scrollSpeed;
  private static Sprite2[] items;
  private static int menuItemCount;
  private static boolean touched;
  private static boolean autoScroll;
  private static int selectionTimer;
  private static int lastKey;
  private static int ballY;
  private static int holdTime;
  private static boolean scrollingScreen;
  private static int bounceTime;
  private static int loadedTable;
  private static int[] highScores;
  private static String[] highScoreNames;
  private static int actionCount;
  private static String statusText;
  private static byte[] keymap;
  private static int viewSpan;
  private static int scaleFactorX;
  private static int scaleFactorY;
  private static int stepCount;
  private static short[] fadeTable;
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
  private static int menuDepth;
  private static int nextScreen;
  private static int labelY;
  private static boolean hasPendingAction;
  private static int labelHeight;
  private static int cooldown;
  private static int currentScore;
  private static int selectedIndex;
  private int logoState;

  // Stores the index of the first effect inside the box around the given point and reports whether one was found.
  private static boolean hitTestPlatform(int platformX, int platformY, int platformWidth, int platformHeight) {
    int scaledW = scaleByFactor(16384, scaleFactorX);
    int scaledH = scaleByFactor(16384, scaleFactorY);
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
        byteArrayInputStream = new ByteArrayInputStream(rb);
        dataInputStream = new DataInputStream(byteArrayInputStream);
        playerName = dataInputStream.readUTF();
        byteArrayInputStream = null;
        dataInputStream = null;
      } catch (Exception ex) {
        return;
      }
    }
  }

  private static void savePlayerName() {
    try {
      byteArrayOutputStream = new ByteArrayOutputStream();
      dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      dataOutputStream.writeUTF(playerName);
      byte[] res = byteArrayOutputStream.toByteArray();
      byteArrayOutputStream = null;
      dataOutputStream = null;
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
    int rank = getScoreRank(barWidth, currentScore + (viewSpan >> 11));
    if (rank == -1) {
      return;
    }
    for (int i2 = rank; i2 < 10; i2++) {
      int amount = highScores[i2];
      if (amount <= 0) {
        continue;
      }
      int scaled = amount << 11;
      if (amount >= currentScore + (viewSpan >> 11) || scaled - (currentScore << 11) <= 0) {
        return;
      }
      int i4 = worldToScreenY(scaled - cooldown);
      drawFrame(getBarColor(barHeight), 240, i4, 10, 0);
      int i8 = i4 - getFontHeight(0);
      g.setColor(0);
      drawText(0, highScoreNames[i2], 240, i8, 24);
    }
  }

  private static int getBestScore(int scrollSpeed) {
    if (loadedTable != 0) {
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
    if (loadedTable != 0) {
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
    quitApp();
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
        loadUid();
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
        saveUid();
      }
      String str2a = stringBuffer2.append(messageText).append("_o").append("1").append("_").toString();
      String str4 = str2a + str3;
      int i = hashString(str4);
      String str5 = str4 + "_z" + i;
      requestUrl = "http://www.game-portal.example/H_NOKS60E3X1/?request=" + encodeRequest(str5, 27);
    } else {
      requestUrl = null;
    }
    if (requestUrl != null) {
      openUrl(requestUrl);
    }
    quitApp();
  }

  private static void loadMultiplayerState() {
    int i = -1;
    int i2 = -1;
    byte[] rb = getCachedBytes("multi");
    if (rb != null) {
      try {
        byteArrayInputStream = new ByteArrayInputStream(rb);
        dataInputStream = new DataInputStream(byteArrayInputStream);
        i = dataInputStream.readInt();
        i2 = dataInputStream.readInt();
        if (i != -1 && i2 != -1) {
          for (int i3 = 0; i3 < 8; i3++) {
            hintLines[i3] = dataInputStream.readUTF();
          }
        }
        byteArrayInputStream = null;
        dataInputStream = null;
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
        byteArrayOutputStream = new ByteArrayOutputStream();
        dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeInt(-1);
        dataOutputStream.writeInt(-1);
        byte[] res = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream = null;
        dataOutputStream = null;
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
        int itemIndex = findItemIndex(15);
        int itemX = itemIndex != -1 ? getItemX(itemIndex) : -1;
        itemIndex = findItemIndex(15);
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
        clearActions();
        nextScreen = 14;
        return;
      case 1002:
        resetLevel2();
        return;
      case 1003:
        popOrExit();
        return;
      case 1004:
        if (overlayActionActive) {
          if (choiceIndex2 == levelNumber) {
            clearMultiplayerState(true);
          }
          clearActions();
          setBaseline(-1, true);
          submitScore(playerName, currentScore);
          resetKeys();
        } else {
          popMenu();
        }
        return;
      case 1005:
        submitScore(playerName, currentScore);
        resetBounce();
        return;
      case 1006:
        setBaseline(0, true);
        choiceIndex2++;
        playerName = "";
        reset();
        resetBounce();
        return;
      case 1007:
        overlayActionAllowed = false;
        int item = getSelectedId();
        selectById(-1);
        menuDepth = 1;
        autoScroll = true;
        playerName = formatName(stringTable[80].toLowerCase(), playerName, 96, 8, 0);
        autoScroll = false;
        selectById(item);
        resetKeys();
        overlayActionAllowed = true;
        return;
      case 1008:
        setBaseline(0, true);
        clearMultiplayerState(false);
        choiceIndex2 = 0;
        confirmed = true;
        reset();
        dialogFlag = true;
        resetBounce();
        return;
      case 1009:
        return;
      case 1010:
        resetAnim();
        return;
      case 1000:
        requestScreen(12, 1);
        return;
      case 1001:
        requestScreen(13, 1);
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
        flushKeyQueue();
        handleGameOver();
        return;
      default:
        if (overlayActionActive && (inScene || !overlayActionActive)) {
          break;
        }
        requestScreen(actionType, 1);
        break;
    }
  }

  private static void drawButton(String label, int x, int y, int width, int height, boolean highlighted) {
    label = label.toLowerCase();

    if (overlayActionActive) {
      if (selectedIndex != 0 && (inScene || !overlayActionActive)) {
        y += worldToScreenY(selectedIndex);
      }
    }
    getFontHeight(0);

    height -= 2;
    g.setColor(highlighted ? 14257788 : 16049353);
    g.fillRect(x, y, width, height);
    g.setColor(1118481);
    g.drawRect(x, y, width, height);

    g.setColor(0);
    g.setColor(0);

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
    data2[922] = 0;
    reset();
    labelY = 0;
    if (actionType == 0) {
      confirmed = false;
      hasPendingAction = false;
      if (getFontHeight(0) > getFontHeight(0)) {
        getFontHeight(0);
      } else {
        getFontHeight(0);
      }
      labelHeight = 260;

      addBoxSprite(15, 5, true, false, 5, 20, 0, labelHeight, 240, 60);
      setItemSteps(15, stepCount);
      markSpriteReady(15, true);
      hideSprite(15, false);
      hasPendingAction = true;
    }
    if (getFlags(actionType) == 0 || getFlags(actionType) == 5) {
      getFontHeight(1);
      getFontHeight(0);
      getFontHeight(0);
      getFontHeight(0);
      int fontHeight = getFontHeight(0);
      if (actionType == 0 || actionType == 14) {
        int sliderWide = 250 - (screenH - labelHeight + 15);
        setMenuArea(0, 70, screenW, sliderWide);
      } else {
        int bottom = topBarH + (42 + getFontHeight(0));
        setMenuArea(0, 42 + getFontHeight(0), screenW, screenH - bottom);
        getFontHeight(0);
      }
      if (actionType == 12) {
        setMenuArea(0, 0, screenW, screenH);
      }
      data2[914] = 0;
      int v0 = countVisibleItems(actionType);
      for (int i8 = v0 - 1; i8 >= 0; i8--) {
        int i9 = getItemAt(actionType, i8);
        if (i9 != 25 || hasAnyScore(0)) {
          continue;
        }
        data2[812 + ((i9 << 2) + 2)] = 2;
      }
      int numItems = countVisibleItems(actionType);
      int y = ballY;
      for (int i10 = 0; i10 < numItems; i10++) {
        int itemId = getItemAt(actionType, i10);
        int textWidth = 0;
        int textHeight = 0;
        short s = data2[812 + ((itemId << 2) + 3)];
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
        if (data2[812 + (itemId << 2)] == 4) {
          textHeight = fontHeight * 5 >> 1;
          textWidth = 226;
        }
        if (data2[812 + (itemId << 2)] == 6) {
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
          addBoxSprite(itemId, 5, true, false,
              5,
              20,
              120 - (boxWidth >> 1),
              y,
              boxWidth,
              textHeight);
          setItemSteps(itemId, stepCount);
          markSpriteReady(itemId, true);
          hideSprite(itemId, false);
        } else if (data2[812 + (itemId << 2)] == 5) {
          textHeight = fontHeight * 5 >> 1;
          int frame = dataBytes[1] / 8;
          addFrameSprite(itemId, 0, 8, frame, false, 5, 20, 56, y, 128, textHeight);
        } else {
          int xOffset = 0;
          int yOffset = 17;
          int padTop = 17;

          if (actionType == 0 || actionType == 5 || actionType == 4) {
            textWidth = measureText(0, stringTable[s]) + 16 + 8;
            if (60 > textWidth) {
              textWidth = 60;
            }
            if (fastMode || overlayActionActive) {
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
          addSprite(itemId, stringTable[s], yOffset, padTop, xOffset, y, textWidth, textHeight);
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
      int firstVisibleIndex = getItemAt(actionType, 0);
      labelY = y;

      setAxisMode(true);
      scrollingScreen = isScrollingScreen(actionType);
      overlayActionAllowed = true;
      actorsDirty = true;
      if (buttonY[cursorIndex] != -1) {
        selectById(buttonY[cursorIndex]);
      } else {
        selectById(firstVisibleIndex);
      }
    }

    if (getFlags(actionType) == 1 || getFlags(actionType) == 4) {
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
      reset();
      overlayActionAllowed = false;
      resetKeys();
      confirmed = true;
      int fontHeight = getFontHeight(0);
      int frameHeight = fontHeight * 5 >> 1;
      int y = 58 + getFontHeight(0);

      addFrameSprite(1009, 0, 6, levelNumber - 1, false, 5, 20, 56, y, 128, frameHeight);
      int yi = y + (frameHeight + 6);
      short s = data2[919];
      int width = measureText(0, stringTable[s]);
      if (width <= entryDefaultW) {
        width = entryDefaultW;
      }
      int height = fontHeight * 3 >> 1;
      if (height <= entryDefaultH) {
        height = entryDefaultH;
      }
      addSprite(26, stringTable[s], 17, 17, 0, yi, width, height);
      selectById(1009);
      loadMultiplayerState();

      if (bulletFlag) {
        reset();
        dialogFlag = true;
        return;
      }
      setAxisMode(true);
      overlayActionAllowed = true;
    }
    if (actionType == 6) {
      reset();
      overlayActionAllowed = false;
      resetKeys();
      int startY = 42 + getFontHeight(0);
      setViewport(0, buildCacheText(), 11, startY, 218, 282 - startY, 0, 0, 8, true);
      setBaseline(-1, true);
    }

    if (actionType == 14) {
      reset();
      overlayActionAllowed = false;
      resetKeys();
      drawOptionPair(menuId_back, menuId_nextMultiplayerFresh, 78, 84);
      drawHighScores2(16, 48);
      setAxisMode(true);
    }
    if (actionType == 10) {
      reset();
      short s19 = data2[819];
      measureText(0, stringTable[s19]);
      getFontHeight(0);
      int textTop = 42 + getFontHeight(0);
      String scoreText = replacePlaceholder(stringTable[90], new StringBuffer().append("").append(highScores[0]).toString(), 1);
      setViewport(0, scoreText, 15, textTop, 210, screenH - textTop - 38, 0, 0, 8, true);
      setBaseline(-1, true);
      resetKeys();
      overlayActionAllowed = true;
    }
    if (actionType == 11) {
      reset();
      short s51 = data2[819];
      measureText(0, stringTable[s51]);
      getFontHeight(0);
      int textTop = 42 + getFontHeight(0) + 15;
      setViewport(0, stringTable[91], 15, textTop, 210, screenH - textTop - 53, 0, 0, 8, true);
      setBaseline(-1, true);
      resetKeys();
      overlayActionAllowed = true;
    }
  }
}
