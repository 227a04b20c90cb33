package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of frames side by side, played while animating; loops -1 plays for ever. Given points,
 * it walks from one to the next a few pixels per frame drawn.
 */
public final class FrameSprite {
	public int frameWidth;
	public int frameHeight;
	public boolean animating = true;
	private Image image;
	private int frames;
	private int frame;
	private int loops;
	private int x;
	private int y;
	private int[] points;
	private int pointIndex;

	public FrameSprite(Image image, int frames, int startFrame, int loops) {
		this.image = image;
		this.frames = frames;
		this.frame = startFrame;
		this.loops = loops;
		frameWidth = image.getWidth() / frames;
		frameHeight = image.getHeight();
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * points holds x0, y0, x1, y1, ...: the path the sprite walks.
	 */
	public final void setPoints(int[] points) {
		this.points = points;
		pointIndex = 0;
	}

	public final void draw(Graphics g) {
		if (points != null && pointIndex < points.length - 1) {
			int dx = points[pointIndex] - x;
			int dy = points[pointIndex + 1] - y;
			x += Math.max(-3, Math.min(3, dx));
			y += Math.max(-3, Math.min(3, dy));
			if (dx == 0 && dy == 0) {
				pointIndex += 2;
			}
		}
		draw(g, x, y);
	}

	public final void draw(Graphics g, int px, int py) {
		ResourceUtil.drawFrame(g, image, px, py, frameWidth, frameHeight, frame, 1);
		if (animating && loops != 0) {
			frame++;
			if (frame >= frames) {
				frame = 0;
				if (loops > 0) {
					loops--;
				}
			}
		}
	}
}
