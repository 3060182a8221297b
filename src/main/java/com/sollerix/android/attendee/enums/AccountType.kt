/*
 * Declares three account type constants: BASIC, CRM and CUSTOM.
 */
package com.sollerix.android.attendee.enums

enum class AccountType {
    BASIC,
    CRM,
    CUSTOM,
}
