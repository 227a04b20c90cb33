package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite. Its .sprite file gives the frame size ("width=", "height=") and the
 * animations ("anim0=0,1,2", ...), each a list of frame numbers of the image; frames lie left to
 * right, then in rows. The sprite is drawn centred on its point.
 */
public final class SpriteSheet implements Tickable {
	public int x;
	public int y;
	public int currentFrame;
	private Image image;
	private int frameWidth;
	private int frameHeight;
	private int[][] animations;
	private int animation;

	public SpriteSheet(String spriteFile, String imageFile) {
		PropertyFile file = PropertyFile.load(spriteFile);
		image = ResourceUtil.loadImage(imageFile);
		frameWidth = file.getInt("width");
		frameHeight = file.getInt("height");
		int count = 0;
		while (file.getString("anim" + count) != null) {
			count++;
		}
		animations = new int[count][];
		for (int i = 0; i < count; i++) {
			animations[i] = ResourceUtil.splitInts(file.getString("anim" + i), ",");
		}
	}

	/**
	 * Starts animation n from its first frame; the animation already playing goes on.
	 */
	public final void setAnimation(int n) {
		if (n != animation) {
			animation = n;
			currentFrame = 0;
		}
	}

	public final void setFrame(int n) {
		currentFrame = n;
	}

	public final int getFrameCount() {
		return animations[animation].length;
	}

	/**
	 * Steps to the next frame, back to the first after the last.
	 */
	public final void update() {
		currentFrame = (currentFrame + 1) % getFrameCount();
	}

	public final void draw(Graphics g) {
		draw(g, x, y);
	}

	public final void draw(Graphics g, int px, int py) {
		ResourceUtil.drawStrip(g, image, px, py, frameWidth, frameHeight, 0, animations[animation][currentFrame],
				Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void scroll(int dx, int dy) {
		x += dx;
		y += dy;
	}
}
