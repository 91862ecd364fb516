/*
 * Subclasses the Firebase instance ID service and overrides nothing, so it keeps the base class
 * behavior.
 */
package com.elnodex.omnivox.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class OmnivoxInstanceIdService extends FirebaseInstanceIdService {
}
