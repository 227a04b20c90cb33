package unnamed;

/**
 * Follows the pieces of a board's grid and is asked to steer its snake before every step.
 */
public interface ItemListener {

	public void onAdd(Piece piece);

	public void onRemove(Piece piece);

	public void onStep(Session board);
}
