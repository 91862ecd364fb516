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

   /**
    * Runs off the UI thread. The data must be fed to the signature before sign(). On failure,
    * Error and Exception are reported and no Signature is set.
    */
   public Void doInBackground(Void... params) {
      byte[] signatureBytes;
      try {
         FingerprintSignTask signTask = this.resultHandler.signTask;
         signTask.signature.update(signTask.data);
         signatureBytes = this.resultHandler.signTask.signature.sign();
      } catch (SignatureException e) {
         this.resultHandler.signTask.result.put("Error", "SignatureFailed");
         this.resultHandler.signTask.result.put("Exception", e.toString());
         FingerprintSignTask signTask = this.resultHandler.signTask;
         signTask.activity.sendCallbackResult("Biometry.SignData", signTask.result);
         return null;
      }

      // Flag 0 is Base64.DEFAULT, which adds line breaks. For example, "ab" encodes as "YWI=\n",
      // then the dot, then the signature.
      String signedMessage = Base64.encodeToString(this.resultHandler.signTask.message.getBytes(StandardCharsets.UTF_8), 0) + "." + Base64.encodeToString(signatureBytes, 0);

      this.resultHandler.signTask.result.put("Signature", signedMessage);
      this.resultHandler.signTask.result.put("Success", true);
      FingerprintSignTask signTask = this.resultHandler.signTask;
      signTask.activity.sendCallbackResult("Biometry.SignData", signTask.result);
      return null;
   }
}
