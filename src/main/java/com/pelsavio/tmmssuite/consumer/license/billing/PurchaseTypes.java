package com.pelsavio.tmmssuite.consumer.license.billing;

public class PurchaseTypes {
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED,
        EXPIRED;

        public static PurchaseState fromOrdinal(int ordinal) {
            PurchaseState[] values = PurchaseState.values();

            if (ordinal >= 0 && ordinal < values.length) {
                return values[ordinal];
            } else {
                return CANCELED;
            }
        }
    }

    public static class PurchaseKeys {
        public static String getPurchaseKey(String productID, PurchaseState state) {
            String key = null;
            switch (state) {
                case PURCHASED:
                    key = "A-" + productID;
                    break;
                case CANCELED:
                case REFUNDED:
                    key = "D-" + productID;
                    break;
                default:
                    // No key for EXPIRED.
                    break;
            }

            return key;
        }
    }
}
