package billing;

/**
 * Stand-in for the app store's billing service, which cannot be had here. It answers unpaid:
 * a purchase goes through only after a test's own call to approvePurchasesForTest(true).
 */
public final class PlayBilling {
    private static boolean approved;

    private PlayBilling() {
    }

    /** Tests only: whether the store takes the payment of the purchases that follow. */
    public static void approvePurchasesForTest(boolean approve) {
        approved = approve;
    }

    /** Buys the plan productId; true when it was paid. */
    public static boolean purchase(String productId) {
        return approved;
    }
}
