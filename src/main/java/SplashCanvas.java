import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class SplashCanvas extends GameCanvas implements Runnable {
	private static boolean running;
	private static int score;
	private static int contentTop;
	private static String[] introText;
	private static byte[] data;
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
	private static int enabledLevel;
	private static long expectedHash5 = 2033422223L;
	private static int expectedHash6 = 466737962;
	private static long expectedHash9 = -1340965521L;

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
		((MainMidlet) midlet).loadGame();
		((MainMidlet) midlet).startGame();
	}

	private void doNothing() {
	}

	public SplashCanvas(MIDlet dlet, int mode) {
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

}
