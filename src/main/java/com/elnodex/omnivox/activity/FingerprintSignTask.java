/*
 * Builds and shows the fingerprint dialog that must succeed before the stored Signature may sign
 * the data. It wraps the crypto primitive in a FingerprintManager.CryptoObject for the scanner and
 * configures the dialog. It then hands the dialog a FingerprintResultHandler that keeps this task,
 * so the handler and SignDataTask can read signature, data, message and result from here. If the
 * dialog cannot be shown, an error is reported through the same "Biometry.SignData" callback.
 */
package com.elnodex.omnivox.activity;

import android.hardware.fingerprint.FingerprintManager;

import app.fingerprint.FrameworkFingerprint;

import com.elnodex.omnivox.fingerprint.DialogFingerprint;

import java.security.Signature;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class FingerprintSignTask implements Runnable {
   public final OVXWebViewActivity activity;
   /**
    * Must already be initialized for signing; SignDataTask calls update and sign on it after the
    * fingerprint succeeds.
    */
   public final Signature signature;
   public final String description;
   public final byte[] data;
   /**
    * Shared result map that the dialog handler and the signing task fill before each callback.
    */
   public final Map result;
   public final String message;

   public FingerprintSignTask(OVXWebViewActivity activity, Signature signature, String description, byte[] data, Map result, String message) {
      this.activity = activity;
      this.signature = signature;
      this.description = description;
      this.data = data;
      this.result = result;
      this.message = message;
   }

   public void run() {
      DialogFingerprint dialog = new DialogFingerprint();
      FrameworkFingerprint fingerprint = new FrameworkFingerprint(this.activity.getApplicationContext(), dialog);
      Signature signature = this.signature;
      Mac mac = null;
      Signature signatureObject;
      // The field is typed Signature, so this test fails only when it is null; then the Cipher and
      // Mac checks fail too and no crypto object is assigned.
      if (signature instanceof Signature) {
         signatureObject = signature;
      } else {
         signatureObject = null;
      }

      if (signatureObject != null) {
         fingerprint.cryptoObject = new FingerprintManager.CryptoObject(signatureObject);
      } else {
         Cipher cipher;
         if ((Object) signature instanceof Cipher) {
            cipher = (Cipher) (Object) signature;
         } else {
            cipher = null;
         }

         if (cipher != null) {
            fingerprint.cryptoObject = new FingerprintManager.CryptoObject(cipher);
         } else {
            if ((Object) signature instanceof Mac) {
               mac = (Mac) (Object) signature;
            }

            if (mac != null) {
               fingerprint.cryptoObject = new FingerprintManager.CryptoObject(mac);
            }
         }
      }

      dialog.description = this.description;
      dialog.scanner = fingerprint;
      // Only a fingerprint is offered, with no password fallback in the dialog.
      dialog.noPassword = true;
      // The handler keeps this task so it can reach the signature, data and result map once the
      // user has answered.
      dialog.callback = new FingerprintResultHandler(this);

      try {
         // Showing a dialog fragment can throw IllegalStateException, for example after the
         // activity has saved its state; the catch turns this into an error result instead of a
         // crash.
         dialog.show(this.activity.getFragmentManager(), "DialogHardwareBiometry");
      } catch (IllegalStateException e) {
         this.result.put("Error", "IllegalStateException");
         this.result.put("Exception", e.toString());
         this.activity.sendCallbackResult("Biometry.SignData", this.result);
      }

   }
}
