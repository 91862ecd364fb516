package com.elnodex.omnivox.activity;

import android.content.DialogInterface;

public class OVXWebViewActivity$38 implements DialogInterface.OnClickListener {
   public final OVXWebViewActivity activity;

   public OVXWebViewActivity$38(OVXWebViewActivity activity) {
      this.activity = activity;
   }

   /**
    * Clears the pending label and action so a cancelled prompt leaves neither behind.
    */
   public void onClick(DialogInterface dialog, int which) {
      this.activity.pendingLabel = null;
      this.activity.pendingAction = null;
      dialog.cancel();
   }
}
