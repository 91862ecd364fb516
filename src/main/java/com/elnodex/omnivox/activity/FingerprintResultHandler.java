/*
 * Receives the fingerprint dialog's outcome for a signing request. On OK it starts a background
 * signing task, which later reports the result. On any other outcome it flags the reason in the
 * shared result map and sends that map to the "Biometry.SignData" callback right away.
 */
package com.elnodex.omnivox.activity;

import android.os.AsyncTask;

import com.elnodex.omnivox.fingerprint.DialogFingerprint;

public class FingerprintResultHandler implements DialogFingerprint.ResultCallback {
   public final FingerprintSignTask signTask;

   public FingerprintResultHandler(FingerprintSignTask signTask) {
      this.signTask = signTask;
   }

   public void onResult(DialogFingerprint.FingerprintResult fingerprintResult) {
      if (fingerprintResult == DialogFingerprint.FingerprintResult.OK) {
         // Signing runs on the thread pool so the sign call stays off the UI thread; SignDataTask
         // sends the callback itself, so nothing is sent here.
         new SignDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
         if (fingerprintResult == DialogFingerprint.FingerprintResult.TOO_MANY_ATTEMPTS) {
            this.signTask.result.put("ReaderLockedOut", true);
         } else if (fingerprintResult == DialogFingerprint.FingerprintResult.USER_CANCELED) {
            this.signTask.result.put("UserCancelled", true);
         }

         // Every non-OK result reaches this line, including ones that set no flag above, so the
         // page still gets an answer.
         this.signTask.activity.sendCallbackResult("Biometry.SignData", this.signTask.result);
      }
   }
}
