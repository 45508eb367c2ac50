package InAppPackage;

/**
 * Stand-in for the app's Google Play billing helper (Play billing can't be had here): one purchase.
 * The stand-in's billing never makes one; only a test builds one.
 */
public class Purchase {
    private final String mSku;
    private final String mOrderId;
    private final String mToken;
    private final String mDeveloperPayload;

    public Purchase(String sku, String orderId, String token, String developerPayload) {
        mSku = sku;
        mOrderId = orderId;
        mToken = token;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
