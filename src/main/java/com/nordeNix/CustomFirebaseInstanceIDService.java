/*
 * Subclasses FirebaseMessagingService without overriding anything, so the base class behavior is
 * unchanged.
 */
package com.nordeNix;

import com.google.firebase.messaging.FirebaseMessagingService;

public class CustomFirebaseInstanceIDService extends FirebaseMessagingService {
}
