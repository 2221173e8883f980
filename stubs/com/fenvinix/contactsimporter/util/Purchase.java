// Stand-in for the in-app billing helper's purchase (the Play Store billing service is not
// rebuilt); the stand-in helper never makes one.
package com.fenvinix.contactsimporter.util;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
