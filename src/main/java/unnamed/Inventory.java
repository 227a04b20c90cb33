package unnamed;

import billing.BillingService;

/**
 * What the player has bought; product n is GameState.productIds[n].
 */
public final class Inventory {

	public static final boolean isAvailable(int product) {
		return BillingService.isPaid(GameState.productIds[product]);
	}
}
