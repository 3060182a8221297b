/*
 * Maps each banner template name to a drawable. EventFeedBean matches the server's templateId
 * against the constant names exactly, so renaming a constant changes which templateId selects it.
 */
package com.sollerix.android.attendee.enums

import android.support.annotation.DrawableRes

import com.sollerix.android.attendee.R

/**
 * Banner template of an event, with the drawable shown when the event has no banner image.
 */
enum class BannerTemplate(@DrawableRes val banner: Int) {
    defaultTemplate(R.drawable.banner_default),
    cardif(R.drawable.banner_cardif),
    pool(R.drawable.banner_pool),
    eventify(R.drawable.banner_eventify),
    chamber(R.drawable.banner_chamber),
    conference(R.drawable.banner_conference),
    webinar(R.drawable.banner_webinar);

    /** The default banner drawable, as the home feed reads it. */
    @DrawableRes
    fun getDefaultBannerResId(): Int = banner

    /** The default banner drawable, as the event dashboard reads it. */
    @DrawableRes
    fun getDrawableRes(): Int = banner
}
