package com.elnodex.omnivox.activity;

import android.content.DialogInterface;
import android.widget.EditText;

public class OVXWebViewActivity$37 implements DialogInterface.OnClickListener {
   public final OVXWebViewActivity activity;
   public final EditText firstInput;
   public final EditText secondInput;

   public OVXWebViewActivity$37(OVXWebViewActivity activity, EditText firstInput, EditText secondInput) {
      this.activity = activity;
      this.firstInput = firstInput;
      this.secondInput = secondInput;
   }

   /**
    * Both inputs are copied into the activity before the pending message is loaded. Empty fields
    * give empty strings, never null.
    */
   public void onClick(DialogInterface dialog, int which) {
      this.activity.pendingLabel = this.firstInput.getText().toString();
      this.activity.pendingAction = this.secondInput.getText().toString();
      OVXWebViewActivity activity = this.activity;
      activity.webView.loadPage(activity.pendingMessage);
   }
}
