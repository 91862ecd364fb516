/*
 * Runs a product-details query against the bound billing service for the comma-separated ids the
 * page sent. It hands the reply bundle to SkuDetailsRunnable on the UI thread, which passes it to
 * the page's callback.
 */
package com.elnodex.omnivox.activity;

import android.os.Bundle;
import android.os.RemoteException;

import app.camera.ErrorReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class InAppQueryRunnable implements Runnable {
   public final OVXWebViewActivity activity;
   public final Map params;
   public final String callback;

   public InAppQueryRunnable(OVXWebViewActivity activity, Map params, String callback) {
      this.activity = activity;
      this.params = params;
      this.callback = callback;
   }

   public void run() {
      if (this.activity.billingService == null) {
         // With no bound service only an error is logged, and the page gets no callback.
         ErrorReporter.instance.reportError("0017", "Le service pour les inapps est null il a probablement crash", "");
      } else {
         ArrayList productIds;
         String identifiers = (String)this.params.get("ProductIdentifiers");
         // "a,b" becomes [a, b]; a value without a comma becomes a one-element list holding the
         // whole string.
         if (identifiers.contains(",")) {
            productIds = new ArrayList(Arrays.asList(identifiers.split(",")));
         } else {
            productIds = new ArrayList();
            productIds.add(identifiers);
         }

         Bundle itemBundle = new Bundle();
         itemBundle.putStringArrayList("ITEM_ID_LIST", productIds);

         try {
            OVXWebViewActivity activity = this.activity;
            // Billing API version 3 is queried for the "inapp" product type; the call blocks, so
            // this runnable is meant to run off the UI thread.
            Bundle skuDetails = activity.billingService.getSkuDetails(3, activity.getPackageName(), "inapp", itemBundle);
            this.activity.runOnUiThread(new SkuDetailsRunnable(this, skuDetails));
         } catch (RemoteException e) {
            // On a remote failure only the error is logged, and the page gets no callback.
            this.activity.logError("0010", "RemoteException dans GetSKUDetails", e);
            e.printStackTrace();
         }
      }

   }
}
