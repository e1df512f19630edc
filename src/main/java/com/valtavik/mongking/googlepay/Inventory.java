/*
 * Filled directly through mPurchases by IabHelper; getAllPurchases returns a new list, so changing
 * that list leaves mPurchases as it was.
 */
package com.valtavik.mongking.googlepay;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns, as the inventory query found them.
 */
public class Inventory {
	List<Purchase> mPurchases = new ArrayList<Purchase>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
