/*
 * Runs a JavaScript callback in the activity's web view. The callback name gets the suffix
 * "CallBack", and the optional argument is appended as raw script.
 */
package com.elnodex.omnivox.activity;

public class JsCallbackRunnable implements Runnable {
   public final OVXWebViewActivity activity;
   public final String argument;
   public final String callbackName;

   public JsCallbackRunnable(OVXWebViewActivity activity, String argument, String callbackName) {
      this.activity = activity;
      this.argument = argument;
      this.callbackName = callbackName;
   }

   public void run() {
      StringBuilder builder;
      String suffix;
      // For callbackName "Foo", a null argument yields Ovx.ExecuteCallback('FooCallBack'), and an
      // argument {'a':1} yields Ovx.ExecuteCallback('FooCallBack', {'a':1}).
      if (this.argument == null) {
         builder = new StringBuilder("Ovx.ExecuteCallback('");
         builder.append(this.callbackName);
         suffix = "CallBack')";
      } else {
         builder = new StringBuilder("Ovx.ExecuteCallback('");
         builder.append(this.callbackName);
         builder.append("CallBack', ");
         builder.append(this.argument);
         suffix = ")";
      }

      builder.append(suffix);
      // The value the script returns is ignored because no result callback is given.
      this.activity.webView.evaluateJavascript(builder.toString(), null);
   }
}
