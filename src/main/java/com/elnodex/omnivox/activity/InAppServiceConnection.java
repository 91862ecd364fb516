/*
 * Keeps the activity's billingService field in step with the service binding. It holds the service
 * interface while connected and null after a disconnect, which InAppQueryRunnable checks before
 * querying.
 */
package com.elnodex.omnivox.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public class InAppServiceConnection implements ServiceConnection {
   public final OVXWebViewActivity activity;

   public InAppServiceConnection(OVXWebViewActivity activity) {
      this.activity = activity;
   }

   public void onServiceConnected(ComponentName name, IBinder service) {
      this.activity.billingService = IInAppBillingService.Stub.asInterface(service);
   }

   public void onServiceDisconnected(ComponentName name) {
      this.activity.billingService = null;
   }
}
