// Stand-in for the app store's in-app billing, which can't be reached here: every purchase answers unpaid.
package billing;

public class StoreBilling {

	/**
	 * Buys the product; true when it was paid.
	 */
	public boolean purchase(String productId) {
		return false;
	}
}
