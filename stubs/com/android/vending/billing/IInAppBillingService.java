// Stand-in for the Play Store's in-app billing service (AIDL interface, API 3). The store on
// this host sells nothing: it answers RESPONSE_CODE 3 (billing unavailable) until a test calls
// Stub.setProducts. A binder that is itself a local Stub is used as the service instead.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only getSkuDetails is declared here; the Play interface also has isBillingSupported,
 * getBuyIntent, getPurchases and consumePurchase.
 */
public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static Map<String, String> products;

        /** Test hook: in-app product id to its details JSON; null makes billing unavailable again. */
        public static synchronized void setProducts(Map<String, String> detailsById) {
            products = detailsById == null ? null : new LinkedHashMap<>(detailsById);
        }

        public static IInAppBillingService asInterface(final IBinder binder) {
            if (binder instanceof Stub) return (Stub) binder;
            // Any other binder, even null, is answered from the local table without a transaction;
            // generated AIDL code returns null for null and otherwise proxies calls.
            return new IInAppBillingService() {
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                    return storeSkuDetails(apiVersion, type, skus);
                }

                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        static synchronized Bundle storeSkuDetails(int apiVersion, String type, Bundle skus) {
            Bundle result = new Bundle();
            ArrayList<String> ids = skus == null ? null : skus.getStringArrayList("ITEM_ID_LIST");
            if (products == null || apiVersion < 3) {
                result.putInt("RESPONSE_CODE", 3);
            } else if (ids == null || !"inapp".equals(type) && !"subs".equals(type)) {
                result.putInt("RESPONSE_CODE", 5);
            } else {
                ArrayList<String> details = new ArrayList<>();
                for (String id : ids) {
                    if (type.equals("inapp") && products.containsKey(id)) details.add(products.get(id));
                }
                result.putInt("RESPONSE_CODE", 0);
                result.putStringArrayList("DETAILS_LIST", details);
            }
            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
