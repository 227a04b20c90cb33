package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading of images, drawing of frames, numbers and wrapped text, and string helpers.
 */
public final class ResourceUtil {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int lineHeight = font.getHeight();
	private static Random random = new Random();

	public static final Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("no image " + path);
			return null;
		}
	}

	public static final void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * Draws frame index of img at (x, y); dir 0 takes the frames stacked in rows, 1 side by side.
	 */
	public static final void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int index, int dir) {
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		if (dir == 0) {
			g.drawImage(img, x, y - index * h, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(img, x - index * w, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Draws frame number frame of a strip of w x h frames (laid out left to right, then in rows),
	 * transformed and anchored as Graphics.drawRegion does; anchor 0 is the top left corner.
	 */
	public static final void drawStrip(Graphics g, Image img, int x, int y, int w, int h, int transform, int frame, int anchor) {
		int columns = img.getWidth() / w;
		g.drawRegion(img, frame % columns * w, frame / columns * h, w, h, transform, x, y,
				anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/**
	 * Draws value with img, a strip of frames digit images side by side.
	 */
	public static final void drawNumber(Graphics g, Image img, int value, int x, int y, int frames) {
		String digits = Integer.toString(Math.abs(value));
		int w = img.getWidth() / frames;
		for (int i = 0; i < digits.length(); i++) {
			drawFrame(g, img, x + i * w, y, w, img.getHeight(), digits.charAt(i) - '0', 1);
		}
	}

	private static final Vector wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (font.substringWidth(text, start, i - start + 1) > width && i > start) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		lines.addElement(text.substring(start));
		return lines;
	}

	/**
	 * Draws text wrapped to w inside the box, moved up by offset; returns how far the text overruns
	 * the box's height (not positive when it fits).
	 */
	public static final int drawTextScroll(Graphics g, String text, int x, int y, int w, int h, int color, int offset) {
		Vector lines = wrap(text, w);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.setColor(color);
		g.setFont(font);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), x, y - offset + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(cx, cy, cw, ch);
		return lines.size() * lineHeight - h;
	}

	/**
	 * Draws text wrapped between x and right, line by line from y while lines fit above bottom.
	 */
	public static final void drawWrappedText(Graphics g, String text, int x, int y, int right, int bottom, int color, int anchor) {
		Vector lines = wrap(text, right - x);
		g.setColor(color);
		g.setFont(font);
		for (int i = 0; i < lines.size() && y + lineHeight <= bottom; i++) {
			g.drawString((String) lines.elementAt(i), x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
			y += lineHeight;
		}
	}

	public static final String[] split(String s, String sep) {
		Vector parts = new Vector();
		int start = 0;
		int i;
		while ((i = s.indexOf(sep, start)) >= 0) {
			parts.addElement(s.substring(start, i));
			start = i + sep.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static final int[] splitInts(String s, String sep) {
		String[] parts = split(s, sep);
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i].trim());
		}
		return result;
	}

	/**
	 * A random number from lo to hi, both ends included.
	 */
	public static final int randomInt(int lo, int hi) {
		return lo + Math.abs(random.nextInt() % (hi - lo + 1));
	}
}
