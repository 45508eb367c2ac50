package InAppPackage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's Google Play billing helper (Play billing can't be had here): the user's purchases, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
