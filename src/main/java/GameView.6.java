import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameView extends GameCanvas implements Runnable {
	private static short[][] shortTables;
	private static boolean started;
	private static byte[] buffer;
	private static Image[] images;
	private static int imageCount;
	private static int[] intTable;
	private static int state;
	private static Player player;
	private static Object[] resources;
	private static int frameCount;
	private static int tickCount;
	private static int currentTime;
	private static int keyStates;
	private static int keyPressed;
	private static int pointerX;
	private static int pointerY;
	private static int pointerStartX;
	private static int pointerStartY;
	private static int loadProgress;
	private static int loadTotal;
	private static short[] shortValues;
	private static boolean paused;
	private static long lastFrameTime;
	private static boolean[] switches;
	private static boolean soundEnabled;
	private static boolean vibrationEnabled;
	private static boolean repaintPending;
	private static boolean loaded;
	private static boolean pointerDown;
	private static boolean pointerDragged;
	private static boolean exitRequested;
	private static boolean groupsEnabled;
	private static int[] groups;
	private static int currentGroup;
	private static String statusText;
	private static boolean navigationEnabled;
	private static Block[] blocks;
	private static int blockCount;
	private static boolean wrapAround;
	private static int scrollLeft;
	private static int scrollRight;
	private static int scrollDown;
	private static int scrollUp;
	private static int heldKey;
	private static int repeatCount;
	private static int repeatTime;
	private static boolean actionFired;
	private static int boundsLeft;
	private static int boundsRight;
	private static int boundsTop;
	private static int boundsBottom;
	private static int spriteCount;
	private static Sprite2[] sprites;
	private static int[] drawOrder;
	private static boolean autoSelect;
	private static int selectedSprite;
	private static boolean inputLocked;
	private static boolean horizontalNavigation;
	private static boolean listMode;
	private static boolean dragging;
	private static boolean scrolling;
	private static boolean allowNoSelection;
	private static boolean animating;
	private static int scrollFromX;
	private static int scrollFromY;
	private static int scrollToX;
	private static int scrollToY;
	private static int scrollStep;
	private static int viewX;
	private static int viewY;
	private static int viewWidth;
	private static int viewHeight;
	private static boolean scrollActive;
	private static boolean snapping;
	private static int scrollTime;
	private static int scrollDuration;

	// Returns the candidate if it lies in the move direction and is closer than the best one so far.
	// The bits 0x0f000000 of a sprite index mark its wrapped-around copies.
	private static int pickCandidate(int dx, int dy, int currentX, int currentY, int currentWidth, int currentHeight,
			int candidateX, int candidateY, int candidateWidth, int candidateHeight, int candidate, int best) {
		if (dx > 0 && candidateX + candidateWidth <= currentX + currentWidth || dx < 0 && candidateX >= currentX
				|| dy > 0 && candidateY + candidateHeight <= currentY + currentHeight || dy < 0 && candidateY >= currentY
				|| !sprites[candidate & 0xf0ffffff].visible) {
			return best;
		}
		if (best == -1) {
			return candidate;
		}
		int selected = selectedSprite;
		int selectedX = layoutX(selected);
		int selectedY = layoutY(selected);
		int selectedWidth = sprites[selected & 0xf0ffffff].width;
		int selectedHeight = sprites[selected & 0xf0ffffff].height;
		int newX = layoutX(candidate);
		int newY = layoutY(candidate);
		int newWidth = sprites[candidate & 0xf0ffffff].width;
		int newHeight = sprites[candidate & 0xf0ffffff].height;
		int bestX = layoutX(best);
		int bestY = layoutY(best);
		int bestWidth = sprites[best & 0xf0ffffff].width;
		int bestHeight = sprites[best & 0xf0ffffff].height;
		if (listMode) {
			selectedX = 0;
			newX = 0;
			bestX = 0;
			selectedWidth = 1;
			newWidth = 1;
			bestWidth = 1;
		}
		boolean closer = dy == 0
				? compareCandidates(selectedX, selectedWidth, newX, newWidth, bestX, bestWidth, 0, selectedY,
						selectedHeight, newY, newHeight, bestY, bestHeight) == -1
				: dx == 0 && compareCandidates(selectedY, selectedHeight, newY, newHeight, bestY, bestHeight, 0,
						selectedX, selectedWidth, newX, newWidth, bestX, bestWidth) == -1;
		if (closer) {
			return candidate;
		}
		return best;
	}

	private static void updateKeyRepeat() {
		if (!isKeyHeld(heldKey)) {
			heldKey = 0;
			return;
		}
		int elapsed;
		// first repeat after 400 ms, then every 100 ms
		while ((elapsed = currentTime - repeatTime) > 400 && repeatCount < 1 || elapsed > 100 && repeatCount >= 1) {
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
		if (!inputLocked && spriteCount > 0) {
			boolean triggered = false;
			for (int i = 0; i < blockCount; i++) {
				if (keyMatches(key, blocks[i].keyMask)) {
					triggerSprite(indexOfId(blocks[i].targetId), blocks[i].event, 0);
					triggered = true;
				}
			}
			if (triggered) {
				actionFired = true;
				runActions();
				return;
			}
			if (!navigationEnabled) {
				return;
			}
			boolean hadSelection = selectedSprite != -1;
			if (autoSelect && selectedSprite == -1) {
				select(0);
			}
			if (!autoSelect) {
				setKeyMode(true);
				if (selectedSprite == -1) {
					selectFirst(0);
				}
			}
			boolean handled = false;
			if (hadSelection) {
				if (keyMatches(key, 196616)) {
					triggerSprite(selectedSprite, 0, 0);
					handled = true;
				} else if (selectedSprite != -1 && sprites[selectedSprite].type == 1) {
					if (keyMatches(key, 131076)) {
						triggerSprite(selectedSprite, 1, 0);
						handled = true;
					} else if (keyMatches(key, 131078)) {
						triggerSprite(selectedSprite, 2, 0);
						handled = true;
					}
				} else if (selectedSprite != -1 && sprites[selectedSprite].type == 2) {
					if (keyMatches(key, 131076)) {
						triggerSprite(selectedSprite, 4, 0);
						handled = true;
					} else if (keyMatches(key, 131078)) {
						triggerSprite(selectedSprite, 3, 0);
						handled = true;
					}
				}
				if (!handled) {
					int dx = 0;
					int dy = 0;
					if (keyMatches(key, 131076) && horizontalNavigation) {
						dx--;
					}
					if (keyMatches(key, 131078) && horizontalNavigation) {
						dx++;
					}
					if (keyMatches(key, 131072)) {
						dy--;
					}
					if (keyMatches(key, 131074)) {
						dy++;
					}
					if (dx != 0 || dy != 0) {
						int candidate = -1;
						int currentId = selectedSprite == -1 ? -1 : sprites[selectedSprite].id;
						int group = groupsEnabled && currentGroup >= 0 ? groups[currentGroup] : 0;
						int size = groupSize(group);
						int nextId;
						// step to the neighbour within the current group
						findNext: {
							if (dx + dy > 0) {
								for (int i = 0; i < size - 1; i++) {
									if (currentId == groupMember(group, i)) {
										nextId = groupMember(group, i + 1);
										break findNext;
									}
								}
								if (currentId == groupMember(group, size - 1)) {
									nextId = groupMember(group, 0);
								} else if (currentId == 1003) {
									nextId = groupMember(group, 0);
								} else {
									nextId = -1;
								}
							} else if (dx + dy < 0) {
								for (int i = 1; i < size; i++) {
									if (currentId == groupMember(group, i)) {
										nextId = groupMember(group, i - 1);
										break findNext;
									}
								}
								if (currentId == groupMember(group, 0)) {
									nextId = groupMember(group, size - 1);
								} else if (currentId == 1003) {
									nextId = groupMember(group, size - 1);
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
							currentX = layoutX(selectedSprite);
							currentY = layoutY(selectedSprite);
							currentWidth = sprites[selectedSprite].width;
							currentHeight = sprites[selectedSprite].height;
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
							if (sprites[i].fixed && sprites[i].visible) {
								int x = spriteX(i);
								int y = spriteY(i);
								int width = sprites[i].width;
								if (y + sprites[i].height > boundsTop && y < boundsBottom) {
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
							if (i != selectedSprite && sprites[i].focusable) {
								int x = layoutX(i);
								int y = layoutY(i);
								int width = sprites[i].width;
								int height = sprites[i].height;
								if (listMode) {
									candidate = pickCandidate(0, dy, 0, currentY, 1, currentHeight, 0, y, 1, height, i,
											candidate);
								} else {
									candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight, x, y,
											width, height, i, candidate);
								}
								if (wrapAround) {
									if (dy > 0) {
										y = layoutY(i | 0x2000000);
										candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight, x,
												y, width, height, i | 0x2000000, candidate);
									}
									if (dy < 0) {
										y = layoutY(i | 0x1000000);
										candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight, x,
												y, width, height, i | 0x1000000, candidate);
									}
									if (horizontalNavigation) {
										if (dx < 0) {
											candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight,
													layoutX(i | 0x4000000), y, width, height, i | 0x4000000, candidate);
										}
										if (dx > 0) {
											candidate = pickCandidate(dx, dy, currentX, currentY, currentWidth, currentHeight,
													layoutX(i | 0x8000000), y, width, height, i | 0x8000000, candidate);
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
		return sprites[selectedSprite].id;
	}

	private static int indexOfId(int id) {
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i].id == id) {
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
		if ((index = indexOfId(1004)) != -1) {
			return sprites[index].height;
		}
		return -1;
	}

	private static void hideById(int id, boolean hidden) {
		int index;
		if ((index = indexOfId(id)) != -1) {
			sprites[index].visible = false;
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

	private static void addSprite(Sprite2 sprite, int align, boolean fixed) {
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
		sprites[spriteCount] = new Sprite2();
		sprites[spriteCount].properties = new int[12];
		for (int i = 0; i < 12; i++) {
			sprites[spriteCount].properties[i] = Integer.MIN_VALUE;
		}
		Sprite2 copy = sprites[spriteCount];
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
		sprites[spriteCount].index = spriteCount;
		sprites[spriteCount].parent = -1;
		sprites[spriteCount].focusable = true;
		sprites[spriteCount].visible = true;
		sprites[spriteCount].enabled = true;
		sprites[spriteCount].frame = 0;
		sprites[spriteCount].changed = false;
		for (int i = spriteCount - 1; i >= 0; i--) {
			drawOrder[i + 1] = drawOrder[i];
		}
		drawOrder[0] = spriteCount;
		sprites[spriteCount].fixed = fixed;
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
		sendSpriteEvent(added, 6, false);
		bringToFront(0);
	}

	private static void resetSprites() {
		for (int i = 0; i < spriteCount; i++) {
			Sprite2 sprite;
			if ((sprite = sprites[i]).params != null) {
				sprite.params = null;
			}
			sprite.label = null;
			sprite.properties = null;
			sprites[i] = null;
		}
		spriteCount = 0;
		selectedSprite = -1;
		dragging = false;
		allowNoSelection = true;
		if (inputLocked) {
			for (int i = 0; i < spriteCount; i++) {
				sendSpriteEvent(i, 6, false);
			}
		}
		inputLocked = false;
		navigationEnabled = false;
		for (int i = 0; i < blockCount; i++) {
			blocks[i] = null;
		}
		blockCount = 0;
		setListMode(false);
		scrollTime = 0;
		scrollDuration = 400;
		wrapAround = false;
		snapping = false;
		setViewport(0, 0, 240, 320);
		scrollStep = 0;
		scrollToY = 0;
		scrollToX = 0;
		scrollFromY = 0;
		scrollFromX = 0;
		scrollActive = false;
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
		Sprite2 sprite;
		(sprite = new Sprite2()).type = 0;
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
		int width = sprites[i].width;
		if ((sprites[i].flags & 4) != 0) {
			return sprites[i].x + offset;
		}
		if ((sprites[i].flags & 0x10) != 0) {
			return 120 + sprites[i].x - (width >> 1) + offset;
		}
		return 240 - sprites[i].x + offset;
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
		int height = sprites[i].height;
		if ((sprites[i].flags & 1) != 0) {
			return sprites[i].y + offset;
		}
		if ((sprites[i].flags & 0x20) != 0) {
			return 160 + sprites[i].y - (height >> 1) + offset;
		}
		return 320 - sprites[i].y + offset;
	}

	private static int screenX(int index) {
		int i = index & 0xf0ffffff;
		if (!sprites[i].fixed) {
			return spriteX(i) + scrollOffsetX();
		}
		return spriteX(i);
	}

	private static int screenY(int index) {
		int i = index & 0xf0ffffff;
		if (!sprites[i].fixed) {
			return spriteY(i) + scrollOffsetY();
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
		if (index != -1 && !sprites[index].focusable) {
			return;
		}
		if (selectedSprite != index) {
			int previous = selectedSprite;
			selectedSprite = index;
			sendSpriteEvent(previous, 5, false);
			sendSpriteEvent(selectedSprite, 4, false);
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
}
