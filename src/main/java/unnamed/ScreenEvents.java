package unnamed;

/**
 * Told when a PopupMenu closes (the chosen index, or -1) and when a purchase notice closes.
 */
public interface ScreenEvents {

	public void onDialogClosed(int result);

	public void onNoticeClosed(int result);
}
