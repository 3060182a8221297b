/*
 * Shows a campaign notification when a push broadcast arrives. Strings from the broadcast's extras
 * build a campaign URL and an organization id, which are packed into an intent for
 * EBWebviewActivity. That intent becomes the notification's tap action on the "campaign" channel.
 */
package com.sollerix.android.attendee.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.NotificationCompat

import com.sollerix.android.attendee.R
import com.sollerix.android.attendee.ui.activities.EBWebviewActivity

class PushReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {

        // getStringExtra returns null for an absent key, and Kotlin's string templates render null
        // as "null", so a missing givenName puts "first_name=null" into the URL.
        val title  = intent.getStringExtra("title")
        val body  = intent.getStringExtra("body")
        val campaignId  = intent.getStringExtra("campaignId")
        val campaignType  = intent.getStringExtra("campaignType")
        val organizationId  = intent.getStringExtra("organizationId")
        val eventId  = intent.getStringExtra("eventId")
        val familyName  = intent.getStringExtra("familyName")
        val givenName  = intent.getStringExtra("givenName")
        val trackingID  = intent.getStringExtra("trackingId")



        val redirectUrl = CommonUtils.buildApiUrl(context, "/organization/$organizationId/campaign/$campaignId?first_name=$givenName&last_name=$familyName")

        val extras = Bundle()
        extras.putBoolean("has_token", true)
        // A missing or non-numeric organizationId is stored as 0.
        extras.putLong("org_id", organizationId?.toLongOrNull() ?: 0)
        extras.putString("redirect_url", redirectUrl)

        // This local intent shadows the received one; from here on "intent" is the one that opens
        // the web view.
        val intent = Intent(context, EBWebviewActivity::class.java)
        intent.putExtras(extras)

        val builder = NotificationCompat.Builder(context, "campaign")

                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.app_icon))
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setLights(Color.RED, 1000, 1000)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))

        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

// The id allows you to update the notification later on.
        mNotificationManager.notify(1, builder.build())
    }
}
