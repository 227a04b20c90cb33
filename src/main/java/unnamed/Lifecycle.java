package unnamed;

/**
 * Told the answer of an OverlayDialog: result 0 is yes or OK, 1 is no; type is the dialog's type.
 */
public interface Lifecycle {

	public void onResult(int result, int type);
}
