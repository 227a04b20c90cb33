package unnamed;

/**
 * A script sprite: made by initSprite, shown by playSprite and hidden by endSprite.
 */
public final class Overlay {
	public int id;
	public SpriteSheet sprite;
	public boolean active;
	public int anim;
	public int x;
	public int y;
}
