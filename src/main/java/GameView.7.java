import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
  private static short[][] shortTables;
  private static boolean loaded;
  private static byte[] byteBuffer;
  private static int[] intTable;
  private static Image[] images;
  private static int imageCount;
  private static int[] intData;
  private static int currentVolume;
  private static byte[] resourceBytes;
  private static int gameState;
  private static Font smallFont;
  private static Font largeFont;
  private static int screenWidth;
  private static int screenHeight;
  private static int clipX;
  private static int clipY;
  private static int clipWidth;
  private static int clipHeight;
  private static int lastTick;
  private static int elapsedTicks;
  private static int frameCount;
  private static int keysDown;
  private static int keysPressed;
  private static int keysReleased;
  private static int repeatKey;
  private static int repeatTicks;
  private static int pointerX;
  private static int pointerY;
  private static int pointerStartX;
  private static int pointerStartY;
  private static int pointerState;
  private static int[] intBuffer;
  private static byte[] dataBytes;
  private static byte[] saveData;
  private static short[] menuItemFlags;
  private static boolean soundLoaded;
  private static boolean musicPlaying;
  private static boolean redrawPending;
  private static String[] stringTable;
  private static boolean[] keyFlags;
  private static boolean pauseRequested;
  private static Graphics screenGraphics;
  private static ByteArrayOutputStream byteOut;
  private static DataOutputStream dataOut;
  private static ByteArrayInputStream byteIn;
  private static DataInputStream dataIn;
  private static boolean interrupted;
  private static boolean exitRequested;
  private static boolean isPaused;
  private static boolean isShown;
  private static boolean hasCursorMap;
  private static int[] buttonX;
  private static int cursorIndex;
  private static int commandId;
  private static int sceneId;
  private static String statusText;
  private static boolean renderSpritesPending;
  private static boolean hasPendingAction;
  private static int contentLeft;
  private static int contentRight;
  private static int contentTop;
  private static int contentBottom;
  private static int spriteCount;
  private static Sprite[] items;
  private static int[] drawOrder;
  private static int activeLane;
  private static boolean menuOpen;
  private static boolean horizontalScroll;
  private static boolean dialogPending;
  private static int cameraX;
  private static int cameraY;
  private static int cameraFromX;
  private static int cameraFromY;
  private static int cameraMoveTick;
  private static int viewX;
  private static int viewY;
  private static int viewWidth;
  private static int viewHeight;
  private static int scrollMargin;
  private static int cameraMoveDuration;
  private static int fireCount;
  private static int[] highScores;
  private static String[] highScoreNames;
  private static String lastEnteredName;
  private static boolean textHidden;
  private static int selectedIndex;
  private static String playerName;
  private static int selectedCamera;
  private static boolean hasPendingInput;
  private static boolean showListArrows;
  private static int nameOffsetId;
  private int tick;

  /* Sprite operations */
  private static void setSpriteState(int index, int state, boolean next) {
    if (!menuOpen && index >= 0) {
      if (!items[index].ready && state != 7) {
        return;
      }
      renderSpritesPending = true;
      if (state == 1) {
        hasPendingAction = true;
      }
      items[index].state = state;
      items[index].stateTick = elapsedTicks;
      items[index].stateTicks[state - 1] = elapsedTicks;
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
          if (target < -1 || items[target].ready) {
            if (id == 268435456) {
              reset();
              runCommand(12, 1);
              resetKeys();
              break;
            }
            if (id == 268435457) {
              reset();
              runCommand(13, 1);
              resetKeys();
              break;
            }
            if (id == 268435458) {
              reset();
              runCommand(11, 1);
            }
            if (items[target].kind == 1) {
              updateWidget(target);
            }
            if (!next && items[target].kind == 2) {
              int size = items[target].values[1] - items[target].values[0];
              int defaultValue = items[target].values[0];
              int offset;
              int length;
              if (items[target].values[2] == 0) {
                offset = 0 - getSpriteLeft(target);
                length = items[target].width;
              } else {
                offset = 0 - getSpriteTop(target);
                length = items[target].height;
              }
              setItemValue(target, defaultValue + (offset * size + (length >> 1)) / length);
            }
            handleCommand(id);
          }
          return;
        }
        break;
      case 6:
        return;
      case 9:
        setSpriteHidden(items[index].id, false);
        return;
      case 10:
        setSpriteHidden(items[index].id, true);
        return;
      case 12:
        {
          int id;
          switch (id = items[index].id) {
          case 6:
            menuItemFlags[837] = (short) getValueOf(id);
            dataBytes[1] = (byte) (getValueOf(id) << 3);
            if (dataBytes[1] == 0) {
              dataBytes[0] = 0;
              updateSound(0);
            } else {
              dataBytes[0] = 1;
              loadSounds();
              updateSound(0);
            }
            setVolume(dataBytes[1]);
            return;
          case 1009:
            selectedCamera = getValueOf(id) + 1;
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
   * Show/hide sprite
   */
  private static void setSpriteHidden(int id, boolean paused) {
    int index;
    if ((index = getItem(id)) != -1) {
      items[index].paused = paused;
      if (paused) {
        items[index].vx = 0;
        items[index].vy = 0;
      }
      if (items[index].kind == 1) {
        Sprite list = items[index];
        if (paused) {
          // closing list
          list.values[12] = 1;
          list.paused = false;
          list.values[5] = getTargetPos(index);
          list.paused = true;
        } else {
          // open list
          list.values[12] = 0;
          updateWidget(index);
        }
      }
      if (items[index].kind == 2) {
        if (!paused) {
          int size = items[index].values[1] - items[index].values[0];
          int defaultValue = items[index].values[0];
          int offset;
          int length;
          if (items[index].values[2] == 0) {
            offset = 0 - getSpriteLeft(index);
            length = items[index].width;
          } else {
            offset = 0 - getSpriteTop(index);
            length = items[index].height;
          }
          int v = defaultValue + (offset * size + (length >> 1)) / length;
          items[index].values[4] = (defaultValue + size * offset << 10) / length;
          items[index].values[5] = elapsedTicks;
          setItemValue(index, v);
        }
      }
    }
  }

  private static void renderSprites() {
    dialogPending = true;
    if (menuOpen) {
      return;
    }

    int old_clip_x = clipX;
    int old_clip_y = clipY;
    int old_clip_w = clipWidth;
    int old_clip_h = clipHeight;
    int last_type = 0;

    for (int order = 0; order < spriteCount; order++) {
      int i = drawOrder[order];

      int id     = items[i].id;
      int x      = getSpriteLeft(i);
      int y      = getSpriteTop(i);
      int width  = items[i].width;
      int height = items[i].height;

      if (!items[i].visible) {
        continue;
      }

      // sprites inside the view are clipped to it, the others to the whole screen
      if (!items[i].selected) {
        if (last_type != 1) {
          last_type = 1;
          setClipRect(viewX, viewY, viewWidth, viewHeight);
        }
      } else if (last_type != 2) {
        last_type = 2;
        setClipRect(0, 0, 240, 320);
      }

      switch (items[i].kind) {
      case 0:
        {
          String label = items[i].label;
          boolean selected = activeLane == i;
          String low = label.toLowerCase();

          if (!textHidden) {
            switch (id) {
            case 14: {
              int font_height = getFontHeight(0);
              if (selected) {
                screenGraphics.setColor(0xCC00);
                drawText(0, low, 120, y, 17);
              } else {
                screenGraphics.setColor(0);
                drawText(0, low, 120, y, 17);
              }
              if (dataBytes[3] == 0) {
                screenGraphics.setColor(0xCCCCCC);
                drawText(0, stringTable[26], 120, y + font_height + 2, 17);
                break;
              }
              if (dataBytes[3] == 1) {
                screenGraphics.setColor(0xCCCCCC);
                drawText(0, stringTable[24], 120, y + font_height + 2, 17);
                break;
              }
              screenGraphics.setColor(0xCCCCCC);
              drawText(0, stringTable[25], 120, y + font_height + 2, 17);
              break;
            }

            case 21: {
              int font_height = getFontHeight(0);
              if (selected) {
                screenGraphics.setColor(0xCC00);
                drawText(0, low, 120, y, 17);
              } else {
                screenGraphics.setColor(0);
                drawText(0, low, 120, y, 17);
              }
              if (dataBytes[6] == 0) {
                screenGraphics.setColor(0xCCCCCC);
                drawText(0, stringTable[32], 120, y + font_height + 2, 17);
                break;
              }
              screenGraphics.setColor(0xCCCCCC);
              drawText(0, stringTable[33], 120, y + font_height + 2, 17);
              break;
            }

            case 1007: {
              if (nameOffsetId != 0) {
                y += getScrollOffset(nameOffsetId);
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
                screenGraphics.setColor(0xCC00);
              } else {
                screenGraphics.setColor(0);
              }
              drawText(0, constructedMessage, 120, y, 17);
              break;
            }

            case 1009: {
              String text = replacePlaceholder(stringTable[81],
                  new StringBuffer().append("").append(selectedCamera + 1).toString(), 1)
                  .toLowerCase();
              if (selected) {
                screenGraphics.setColor(0xCC00);
                drawText(0, text, x, y, 20);
              } else {
                screenGraphics.setColor(0);
                drawText(0, text, x, y, 20);
              }
              getFontHeight(0);
              getFontHeight(0);
              int font_height = getFontHeight(0);
              int quarter_y = font_height >> 2;
              drawIndicator(selectedCamera - 1, 6, x, y + height + quarter_y, width, 16);
              break;
            }

            default:
              if (id < 1000 && menuItemFlags[812 + (id << 2)] == 4) {
                getFontHeight(0);
                getFontHeight(0);
                int font_height = getFontHeight(0);
                int quarter_y = font_height >> 2;
                if (selected) {
                  screenGraphics.setColor(0xCC00);
                  drawText(0, stringTable[menuItemFlags[812 + ((id << 2) + 3)]].toLowerCase(), 120,
                      y + quarter_y, 17);
                } else {
                  screenGraphics.setColor(0);
                  drawText(0, stringTable[menuItemFlags[812 + ((id << 2) + 3)]].toLowerCase(), 120,
                      y + quarter_y, 17);
                }
                if (dataBytes[menuItemFlags[812 + ((id << 2) + 1)]] == 1) {
                  screenGraphics.setColor(0xCCCCCC);
                  drawText(0, stringTable[9], 120, y + height - quarter_y - font_height, 17);
                  break;
                }
                screenGraphics.setColor(0xCCCCCC);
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
          int id_x      = getSpriteLeft(id_i);
          int id_y      = getSpriteTop(id_i);
          int id_width  = items[id_i].width;
          int id_height = items[id_i].height;

          int pointer = getTargetPos(id_i) & 0x3ff;
          int itemId = clampIndex(id_i, getTargetPos(id_i) >> 10);
          if (items[id_i].values[1] == 0 && getTargetPos(id_i) < 0) {
            itemId = -1;
          }

          int list_index = getItem(id_id);
          byte r = (byte) clampIndex(list_index, items[list_index].values[2] + 512 >> 10);
          dataBytes[5] = (byte) toByteValue(r);
          selectedIndex = toByteValue(r);

          int height2 = getFontHeight(0) * 3 >> 1;
          int game_width = id_width - 226 >> 1;
          int dialog_y = 320 - height2 - 45;
          dialog_y -= 24;

          if ((hasCursorMap && cursorIndex >= 0 ? buttonX[cursorIndex] : 0) == 0) {
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, dialog_y + height2, 240, 320 - (dialog_y + height2));
          }

          screenGraphics.setColor(0x444240);
          screenGraphics.fillRect(0, 296, 240, 1);

          if (pointer == 0) {
            // last selected image
            drawFrame(itemId + 22, id_x + game_width, dialog_y + height2, 20, 0);

            int old_clip_x2 = clipX;
            int old_clip_y2 = clipY;
            int old_clip_width2 = clipWidth;
            int old_clip_height2 = clipHeight;

            setClipRect(id_x + game_width - 28, dialog_y + height2, 283, id_height);
            drawFrame(22 + (itemId - 1 + 5) % 5, id_x + game_width - 226, dialog_y + height2, 20, 0);
            drawFrame(22 + (itemId + 1) % 5, id_x + game_width + 226, dialog_y + height2, 20, 0);

            // arrows
            drawFrame(27, id_x + game_width + 226, dialog_y + height2, 17, 4);
            drawFrame(27, id_x + game_width, dialog_y + height2, 17, 0);

            setClipRect(old_clip_x2, old_clip_y2, old_clip_width2, old_clip_height2);
          } else {
            // swipe next image
            int old_clip_x2 = clipX;
            int old_clip_y2 = clipY;
            int old_clip_width2 = clipWidth;
            int old_clip_height2 = clipHeight;

            setClipRect(id_x + game_width - 28, dialog_y + height2, 283, id_height);
            int x2 = id_width - (game_width << 1) - (id_width - (game_width << 1)) * pointer / 1024;
            drawFrame(itemId + 22, id_x + x2 + game_width, dialog_y + height2, 24, 0);
            drawFrame(22 + (itemId + 1) % 5, id_x + x2 + game_width, dialog_y + height2, 20, 0);
            drawFrame(22 + (itemId - 1 + 5) % 5, id_x + x2 + game_width - 226, dialog_y + height2, 24, 0);
            drawFrame(22 + (itemId + 2) % 5, id_x + x2 + game_width + 226, dialog_y + height2, 20, 0);

            // arrows
            drawFrame(27, id_x + game_width + 226, dialog_y + height2, 17, 4);
            drawFrame(27, id_x + game_width, dialog_y + height2, 17, 0);

            setClipRect(old_clip_x2, old_clip_y2, old_clip_width2, old_clip_height2);
          }

          if (selectedIndex != 0 || !hasPendingInput) {
            hasPendingInput = false;
          }

          int arrow_y = dialog_y + height2 + (getImageHeight(22) >> 1);
          int left = id_x;
          if (id_x < 3) {
            left = 3;
          }
          int right;
          if ((right = id_x + id_width) > 237) {
            right = 237;
          }
          if (showListArrows) {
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

    if (last_type != 0) {
      setClipRect(old_clip_x, old_clip_y, old_clip_w, old_clip_h);
    }
  }

  private static int currentCameraX() {
    return interpolate(cameraFromX, cameraX, elapsedTicks - cameraMoveTick, cameraMoveDuration);
  }

  private static int currentCameraY() {
    return interpolate(cameraFromY, cameraY, elapsedTicks - cameraMoveTick, cameraMoveDuration);
  }

  private static int clampCameraX(int x) {
    if (!horizontalScroll) {
      return cameraX;
    }
    int span = contentRight - contentLeft + 2 * scrollMargin;
    boolean pastLeft = contentLeft - scrollMargin + x > viewX;
    boolean beforeRight = contentRight + scrollMargin + x < viewX + viewWidth;
    if (span < viewWidth) {
      if (pastLeft && !beforeRight) {
        x = viewX + viewWidth - scrollMargin - contentRight - 1;
      }
      if (!pastLeft && beforeRight || !pastLeft) {
        x = viewX + scrollMargin - contentLeft + 1;
      }
    } else {
      if (pastLeft && !beforeRight) {
        x = viewX + scrollMargin - contentLeft;
      }
      if (!pastLeft && beforeRight) {
        x = viewX + viewWidth - scrollMargin - contentRight;
      }
    }
    return x;
  }

  private static int clampCameraY(int y) {
    int span = contentBottom - contentTop + 2 * scrollMargin;
    boolean pastTop = contentTop - scrollMargin + y > viewY;
    boolean beforeBottom = contentBottom + scrollMargin + y < viewY + viewHeight;
    if (span < viewHeight) {
      if (pastTop && !beforeBottom) {
        y = viewY + viewHeight - scrollMargin - contentBottom - 1;
      }
      if (!pastTop && beforeBottom || !pastTop) {
        y = viewY + scrollMargin - contentTop + 1;
      }
    } else {
      if (pastTop && !beforeBottom) {
        y = viewY + scrollMargin - contentTop;
      }
      if (!pastTop && beforeBottom) {
        y = viewY + viewHeight - scrollMargin - contentBottom;
      }
    }
    return y;
  }

  private static boolean isBelowView() {
    if (contentBottom + cameraY > viewY + viewHeight) {
      return true;
    }
    return false;
  }

  private static void setViewport(int x, int y, int width, int height) {
    viewX = 0;
    viewY = y;
    viewWidth = 240;
    viewHeight = height;
  }

  /**
   * Moves the camera so that the item is inside the view.
   */
  private static void scrollToItem(int index) {
    int itemX = getItemX(index) + cameraX;
    int itemY = getItemY(index) + cameraY;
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
    int targetX = clampCameraX(cameraX + dx);
    int targetY = clampCameraY(cameraY + dy);
    if (targetX != cameraX || targetY != cameraY) {
      cameraMoveDuration = 400;
      cameraFromX = currentCameraX();
      cameraFromY = currentCameraY();
      cameraX = targetX;
      cameraY = targetY;
      cameraMoveTick = elapsedTicks;
    }
  }

  private static void markSpriteReady(int id, boolean paused) {
    int index;
    if ((index = getItem(id)) != -1) {
      items[index].selected = true;
    }
  }

  public static int getScoreRank(int table, int score) {
    if (fireCount != table || highScores == null) {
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
    if (fireCount != table || highScores == null) {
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
    int rank2 = 1;
    int old_score2 = -1;
    for (rank = 0; rank < 10; rank++) {
      if (highScores[rank] == old_score2 && highScores[rank + 40] != 0) {
        highScores[rank + 10] = rank2;
      } else {
        highScores[rank + 10] = rank + 1;
        rank2 = rank + 1;
        old_score2 = highScores[rank];
      }
    }

    saveScores();
    return entryIndex;
  }

  private static boolean loadScores(int scene) {
    if (highScores == null) {
      highScores = new int[50];
      highScoreNames = new String[20];
    }

    fireCount = scene;

    byte[] data;
    if ((data = getCachedBytes(new StringBuffer().append("420").append(fireCount).toString())) != null) {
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
    initScores(scene);
    return false;
  }

  private static boolean saveScores() {
    if (fireCount < 0) {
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

      success = putCachedBytes(new StringBuffer().append("420").append(fireCount).toString(), data);
    } catch (Exception e) {}
    return success;
  }

  private static void resetScores() {
    int old_index = fireCount;

    for (int i = 0; i < 2; i++) {
      initScores(i);
    }

    fireCount = old_index;
  }
}
