/*
 * Each method wraps the value with Uri.fromParts, which encodes it, and starts either an
 * ACTION_SENDTO mail intent or an ACTION_DIAL intent from the given context. ACTION_DIAL only
 * opens the dialer with the number filled in, so it needs no call permission.
 */
package com.sollerix.android.attendee.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Hands an e-mail address or a phone number to the apps that send mail or dial; without one
 * nothing is started.
 */
public class IntentUtils {

    public static void sendEmail(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        context.startActivity(intent);
    }

    public static void callPhone(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        context.startActivity(intent);
    }
}
