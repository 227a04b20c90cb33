package billing;

import java.util.Vector;

/**
 * STAND-IN for the operator's billing service, which cannot be had here. No payment can be made:
 * every product answers unpaid. Nothing in the program adds to the paid list.
 */
public final class BillingService {
	private static final Vector paid = new Vector();

	public static final boolean isPaid(String productId) {
		return paid.contains(productId);
	}

	/**
	 * Asks to buy a product; true only if it is paid, which here it never becomes.
	 */
	public static final boolean purchase(String productId) {
		return isPaid(productId);
	}
}
