// Stand-in for the in-app billing helper's inventory (the Play Store billing service is not
// rebuilt): it holds no purchase.
package com.fenvinix.contactsimporter.util;

public class Inventory {
	Inventory() {
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}
