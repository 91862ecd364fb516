/*
 * Turns a billing product-details reply into JSON for the page. The reply holds a "ResponseCode"
 * and, on success, a "ProductList" of the detail strings, and is sent to the callback saved in the
 * originating query.
 */
package com.elnodex.omnivox.activity;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsRunnable implements Runnable {
   public final InAppQueryRunnable query;
   public final Bundle bundle;

   public SkuDetailsRunnable(InAppQueryRunnable query, Bundle bundle) {
      this.query = query;
      this.bundle = bundle;
   }

   public void run() {
      JSONObject response = new JSONObject();
      // Bundle.getInt returns 0 when the key is missing, so a reply without a code is treated like
      // a success.
      int responseCode = this.bundle.getInt("RESPONSE_CODE");

      try {
         response.put("ResponseCode", responseCode);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // Any non-zero code sends only the ResponseCode, with no product list.
      if (responseCode == 0) {
         ArrayList<String> details = this.bundle.getStringArrayList("DETAILS_LIST");
         JSONArray products = new JSONArray(details);

         try {
            response.put("ProductList", products);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      InAppQueryRunnable query = this.query;
      // An empty JSON object is sent if both puts fail.
      query.activity.sendToWebView(query.callback, response.toString());
   }
}
