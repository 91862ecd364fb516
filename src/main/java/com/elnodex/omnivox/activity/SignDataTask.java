/*
 * Signs the request data in the background once the fingerprint has been accepted. It feeds the
 * data to the Signature that the dialog unlocked and builds "Base64(message).Base64(signature)".
 * It stores the outcome in the shared result map and sends it to the "Biometry.SignData" callback.
 */
package com.elnodex.omnivox.activity;

import android.os.AsyncTask;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SignatureException;

public class SignDataTask extends AsyncTask<Void, Void, Void> {
   public final FingerprintResultHandler resultHandler;

   public SignDataTask(FingerprintResultHandler resultHandler) {
      this.resultHandler = resultHandler;
   }

   public Void doInBackground(Void... params) {
      byte[] signatureBytes;
      try {
         // The signature must already be initialized for signing and unlocked by the fingerprint
         // check, or update/sign throws SignatureException.
         this.resultHandler.signTask.signature.update(this.resultHandler.signTask.data);
         signatureBytes = this.resultHandler.signTask.signature.sign();
      } catch (SignatureException e) {
         // A failed signature is reported to the same callback with an error code and the
         // exception text.
         this.resultHandler.signTask.result.put("Error", "SignatureFailed");
         this.resultHandler.signTask.result.put("Exception", e.toString());
         this.resultHandler.signTask.activity.sendCallbackResult("Biometry.SignData", this.resultHandler.signTask.result);
         return null;
      }

      // Base64.DEFAULT adds line breaks. For example, "ab" encodes as "YWI=\n",
      // then the dot, then the signature.
      String signedMessage = Base64.encodeToString(this.resultHandler.signTask.message.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT) + "." + Base64.encodeToString(signatureBytes, Base64.DEFAULT);

      // The message, not the signed data, is what gets encoded before the dot, so the page
      // receives the message text together with the signature.
      this.resultHandler.signTask.result.put("Signature", signedMessage);
      this.resultHandler.signTask.result.put("Success", true);
      // Sent from the background thread, since doInBackground does the reporting and onPostExecute
      // is not used.
      this.resultHandler.signTask.activity.sendCallbackResult("Biometry.SignData", this.resultHandler.signTask.result);
      return null;
   }
}
