import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

    private static short[][] levelTiles;
    private static boolean assetsLoaded;
    private static int[] scoreTable;
    private static int frameCount;
    private static int fps;
    private static Font largeFont;

    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int currentTime;
    private static int frameCounter;
    private static int frameDelta;
    private static int frameSteps;

    private static byte[] fontWidths;
    private static byte checksumSeed;
    private static boolean busyFlag;
    private static int animCount;
    private static int[] counterTable;

    private static Graphics graphics;
    private static boolean allowAction;
    private static boolean inScene;
    private static boolean hasChanged;
    private static boolean coinCollected;
    private static boolean platformMoving;
    private static boolean soundEnabled;
    private static boolean musicEnabled;

    private static int loadedTable;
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
    private static int friction;

    private static String currentText;
    private static short[] textRuns;
    private static short[] lineOffsets;
    private static short[] iconRuns;
    private static int textRunCount;
    private static int iconRunCount;
    private static int scrollLineCount;
    private static int lineCount;
    private static int viewHeight;
    private static int contentHeight;
    private static int layoutStyle;
    private static int savedStyle;
    private static int lastLineIndex;
    private static int linesPerPage;
    private static int pageCount;
    private static int maxLine;
    private static int savedFont;
    private static int savedWidth;
    private static int savedHeight;
    private static String savedText;
    private static boolean savedCentered;
    private static int savedFrameX;
    private static int savedFrameY;
    private static int savedFrameWidth;
    private static int savedFrameHeight;
    private static int savedTextX;
    private static int savedTextY;
    private static int frameX;
    private static int frameY;
    private static int frameWidth;
    private static int frameHeight;
    private static int textX;
    private static int textY;
    private static int maxLineWidth;
    private static int viewFont;
    private static int currentLine;
    private static boolean layoutReady;
    private static String hudText;
    private static byte[] keyBuffer;
    private static int progressWidth;
    private int logoState;

    private static void initRecords(int amount) {
        if (highScores == null) {
            highScores = new int[50];
            highScoreNames = new String[20];
        }
        loadedTable = amount;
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

    private static String buildRecord(int i) {
        if (loadedTable != i) {
            tryRead(i);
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
        int i = 29917;
        int i1 = 0;
        for (int j = 0; j < s.length(); j++) {
            i1 = (i1 % 32768) * i + s.charAt(j) - 48 + 1;
            i = i * 32749 % 32768;
        }

        return i1;
    }

    // Shifts every character of the URL-safe alphabet by a fixed amount; the second argument is not used.
    private static String encodeUrl(String s, int i) {
        StringBuffer s1 = new StringBuffer();
        String s2 = "0123456789ABCDEFGHIJKLMNOP" + "QRSTUVWXYZabcdefghijklmnop" + "qrstuvwxyz-_.!~*'()";
        for (int j = 0; j < s.length(); j++) {
            char c = s.charAt(j);
            int k = s2.indexOf(c);
            if (k == -1) {
                s1.append(c);
            } else {
                int l = s2.length();
                k += 27 % (l - 1) + 1;
                if (k >= l) {
                    k -= l;
                }
                s1.append(s2.charAt(k));
            }
        }

        String ret = s1.toString();
        return ret;
    }

    private static boolean atBottom() {
        if (scrollStartTime + scrollDuration > currentTime) {
            return true;
        } else {
            return false;
        }
    }

    private static void startScroll(int i, int j) {
        scrollStart = scrollPos;
        scrollStartTime = currentTime;
        scrollDistance = j;
        scrollDuration = i;
        scrollVelocity = 0;
    }

    private static void addScroll(int i) {
        scrollVelocity += i;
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
        if (scrollStartTime + scrollDuration > currentTime && scrollDuration != 0) {
            int leftTime = currentTime - scrollStartTime;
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
            scrollTimeAccum += frameDelta;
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

    private static void setBaseline(int i, boolean flag) {
        if (flag) {
            friction = i;
        }
        baseline = i;
    }

    // Breaks the text into positioned runs. A text run takes six shorts (start, length, x, y, width, height),
    // a style or color change one negative short, an icon four shorts (id, x, y, height).
    private static void layoutText(int i, int j, String s, int k, int l, boolean flag, boolean flag1) {
        currentLine = 0;
        lineCount = 0;
        scrollPos = 0;
        startScroll(0, 0);
        int lastYield = (int) currentTimeMs();
        layoutReady = false;
        if (flag) {
            savedStyle = i;
            savedFont = j;
            savedWidth = k;
            savedHeight = l;
            savedText = s;
            savedCentered = flag1;
        }
        layoutStyle = i;
        currentText = null;
        currentText = s;
        viewHeight = l;
        textRunCount = 0;
        scrollLineCount = 0;
        maxLineWidth = 0;
        lastLineIndex = -1;
        int runPos = 0;
        int pos = 0;
        int x = 0;
        int lineY = 0;
        int fontHeight = getFontHeight(j);
        int spaceWidth = measureText(j, " ");
        int lineHeight = 0;
        int align = flag1 ? 2 : 0;
        lineOffsets[0] = 0;
        int lineIndex = 1;
        int cursorX = 0;
        int rightEdge = k;
        int iconPos = 0;
        int leftMargin = 0;
        int rightMargin = k;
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
                        j = fontForStyle(value);
                        spaceWidth = measureText(j, " ");
                        fontHeight = getFontHeight(j);
                        if (cursorX == segmentStart) {
                            lineHeight = fontHeight;
                        }
                        break;
                    }
                    int size;
                    if (value == 1) {
                        size = (progressWidth >> 11) << 16 | 11;
                    } else {
                        int frame = getLevelCode(value);
                        size = getFrameWidth(frame) << 16 | getFrameHeight(frame);
                    }
                    int iconWidth = size >> 16 & 0xffff;
                    int iconHeight = size & 0xffff;
                    if (c == '\u0019') {
                        // inline icon
                        x = cursorX;
                        cursorX += iconWidth;
                        if (cursorX > rightEdge && k >= iconWidth) {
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
                                int edge = k - iconWidth;
                                x = edge;
                                rightMargin = edge;
                                rightEdge = edge;
                                break;
                            }
                            case 2:
                                x = (k - iconWidth) / 2;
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
                    if (flag1 && align == 1 && nextAlign == 0 && cursorX > segmentStart) {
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
                            int w = measureText(j, s.substring(wordStart, pos));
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
                                int fit = measureText(j, s.substring(wordStart, pos));
                                int prev = fit;
                                for (; fit < available; fit = measureText(j, s.substring(wordStart, pos))) {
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
                                    wordWidth = measureText(j, s.substring(wordStart, pos));
                                }
                                break;
                            }
                            lastBreak = pos;
                            wordWidth = w;
                            if (next != 32) {
                                for (; s.charAt(pos - 1) == ' '; pos--) {
                                }
                                wordWidth = pos > wordStart ? measureText(j, s.substring(wordStart, pos)) : 0;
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
                    rightEdge = k;
                    leftMargin = 0;
                    rightMargin = k;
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
            if (lineOffsets[lineCount - 1] - lineOffsets[lineIndex - 1] > l) {
                lineIndex++;
                break;
            }
        }
        scrollLineCount = lineIndex;
        layoutReady = true;
        busyFlag = false;
    }

    private static void paintText(int i, int j, int k, int l) {
        if (!layoutReady) {
            return;
        }
        int i1 = graphics.getColor();
        int j1 = i;
        int k1 = 0;
        int l1 = clipX;
        int i2 = clipY;
        int j2 = clipWidth;
        int k2 = clipHeight;
        int l2 = l1 + j2;
        int i3 = i2 + k2;
        int j3 = k - 1;
        int k3 = j3 + frameHeight - (textY - frameY) * 2 + 2;
        int left = l1 < 0 ? 0 : l1;
        int top = j3 > i2 ? j3 : i2;
        setClipRect(left, top, (240 < l2 ? 240 : l2) - left, (k3 < i3 ? k3 : i3) - top);
        int i4 = l;
        int j4 = lastLineIndex < 0 ? viewHeight + 1 : ((int) (lineOffsets[lastLineIndex]));
        int l4 = contentHeight - viewHeight;
        if (l4 > 0 && l > l4) {
            i4 = l4;
        }
        while (k1 < textRunCount) {
            if (textRuns[k1] < 0) {
                int j5 = -textRuns[k1] - 1;
                if (j5 < 16383) {
                    i = j5 != 0 ? fontForStyle(j5) : j1;
                } else {
                    j5 -= 16383;
                    int color;
                    if (j5 == 0) {
                        color = i1;
                    } else {
                        switch (j5) {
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
                k1++;
                continue;
            }
            int j6 = textRuns[k1 + 3] - i4;
            if (j6 >= j4) {
                break;
            }
            if (j6 > -textRuns[k1 + 5] && j6 <= viewHeight) {
                int k5 = k + j6;
                int k6 = j + textRuns[k1 + 2];
                short start = textRuns[k1];
                drawText(i, currentText.substring(start, start + textRuns[k1 + 1]), k6, k5, 20);
            } else if (j6 >= 0) {
                break;
            }
            k1 += 6;
        }
        int k4;
        for (int l3 = 0; l3 < iconRunCount && (k4 = iconRuns[l3 + 2] - i4) < j4; l3 += 4) {
            if (k4 >= -iconRuns[l3 + 3] && k4 < viewHeight) {
                int k9 = j + iconRuns[l3 + 1];
                int word1 = k + k4;
                short word2 = iconRuns[l3];
                if (word2 == 1) {
                    // icon 1 is a bar: left cap, stretched middle, right cap
                    drawFrame(getFrameId(36), k9, word1, 20, 0);
                    k9 += 20;
                    int k10 = (progressWidth >> 11) - 20 - 19;
                    int j7 = 0;
                    if (k10 < 0) {
                        j7 = k10;
                        k10 = 0;
                    }
                    drawRepeatedText(getFrameId(37), k9, word1, k10);
                    drawFrame(getFrameId(38), k9 + (k10 + j7), word1, 20, 0);
                } else {
                    drawFrame(getFrameId(getLevelCode(word2)), k9, word1, 20, 0);
                }
            } else if (k4 >= 0) {
                break;
            }
        }
        setClipRect(l1, i2, j2, k2);
        graphics.setColor(i1);
    }

    private static void setViewport(int i, String s, int j, int k, int l, int i1, int j1, int k1, int l1, boolean flag) {
        int i2 = i1 - (k1 << 1);
        int j2 = l - (j1 << 1);
        String s1 = s;
        int i3 = i;
        layoutText(-1, i3, s1, j2 - 2, i2, true, true);
        aEInit:
        {
            linesPerPage = i2 / getFontHeight(i3);
            if (linesPerPage < 1) {
                linesPerPage = 1;
            }
        }
        pageCount = 1;
        for (int l2 = 1; l2 < lineCount; l2++) {
            if (lineOffsets[l2] - lineOffsets[currentLine] >= viewHeight) {
                currentLine = l2 - 1;
                pageCount++;
            }
        }
        maxLine = scrollLineCount - 1;
        frameX = j + j1;
        frameY = k + k1;
        frameWidth = l - (j1 << 1);
        frameHeight = i1 - (k1 << 1);
        textX = frameX;
        textY = frameY;
        int k2 = contentHeight;
        if (k2 < frameHeight) {
            textY += frameHeight - k2 >> 1;
        }
        if (l1 != 0) {
            if (pageCount == 1) {
                int k3 = i1 - (k1 << 1) - k2;
                if ((l1 & 0x4) != 0 && (l1 & 0x8) != 0) {
                    frameY += k3 >> 1;
                    frameHeight -= k3;
                } else if ((l1 & 0x4) != 0) {
                    textY = frameY + frameHeight - k2;
                    frameY = textY;
                    frameHeight = k2;
                } else if ((l1 & 0x8) != 0) {
                    textY = frameY;
                    frameHeight = k2;
                }
            }
            int l3 = l - (j1 << 1) - maxLineWidth;
            if ((l1 & 0x1) != 0 && (l1 & 0x2) != 0) {
                frameX += l3 >> 1;
                frameWidth -= l3;
            } else if ((l1 & 0x1) != 0) {
                frameX += l3 >> 1;
                frameWidth -= l3 >> 1;
            } else if ((l1 & 0x2) != 0) {
                frameWidth -= l3 >> 1;
            }
        }
        frameX -= j1;
        frameY -= k1;
        frameWidth += j1 << 1;
        frameHeight += k1 << 1;
        viewFont = i;
        currentLine = 0;
        savedFrameX = frameX;
        savedFrameY = frameY;
        savedFrameWidth = frameWidth;
        savedFrameHeight = frameHeight;
        savedTextX = textX;
        savedTextY = textY;
    }

    private static boolean handleKey(int i) {
        if (i == 4 && (scrollPos & 0x3ff) != 0 && !atBottom()) {
            startScroll(250, -(scrollPos - (lineOffsets[currentLine] << 10)));
            return true;
        }
        if (i == 2) {
            if (++currentLine > maxLine) {
                currentLine = maxLine;
                return false;
            }
        } else if (i == 4 && --currentLine < 0) {
            currentLine = 0;
            return false;
        }
        startScroll(250, (lineOffsets[currentLine] << 10) - scrollPos);
        return true;
    }

}
