/*
 * Names stay lowercase with underscores because valueOf matches them exactly and throws
 * IllegalArgumentException for anything else.
 */
package com.sollerix.android.attendee.enums

/**
 * Kind of a form field. Constant names are the server's type strings, looked up with valueOf.
 */
enum class FieldType {
    text,
    textarea,
    email,
    tel,
    date,
    title,
    paragraph,
    single_choice,
    multiple_choice,
    file,
    multiple_file,
}
