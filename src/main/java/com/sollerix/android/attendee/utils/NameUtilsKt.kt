/*
 * Name helpers that order and format given and family names. When the family name starts with a
 * Han character, it goes first with no space. There is also a check of a timestamp against a fixed
 * cutoff.
 */
@file:JvmName("NameUtilsKt")

package com.sollerix.android.attendee.utils

/**
 * Only the first character is tested. For an empty string, substring throws, and the catch returns
 * false.
 */
fun startsWithHan(s: String?): Boolean =
  try { s != null && s.substring(0, 1).matches(Regex("^[\\p{sc=Han}]+\$")) } catch (e: StringIndexOutOfBoundsException) { false }

fun joinStrings(strings: List<String>, infix: String): String =
  strings.joinToString(infix)

fun joinNames(firstName: String?, lastName: String?): String =
  (if (startsWithHan(lastName)) lastName + firstName
  else "$firstName $lastName").trim { it <= ' ' }

/** Name for HTML display with the last name in bold. */
fun formatBoldName(firstName: String, lastName: String): String =
  (if (startsWithHan(lastName)) "<b>$lastName</b>$firstName" else "$firstName <b>$lastName</b>").trim { it <= ' ' }

fun formatInitials(firstName: String, lastName: String): String =
  if (startsWithHan(lastName)) lastName
  else buildString {
    if (firstName.isNotBlank()) append(firstName[0])
    if (lastName.isNotBlank()) append(lastName[0])
  }

/** 2012-01-01T00:00:00Z in epoch milliseconds. */
fun cutoffMillis(): Long = 1_325_376_000_000L

/**
 * The comparison is strict, so a value exactly equal to the cutoff gives false.
 */
fun isAfterCutoff(createdDateMillis: Long): Boolean =
  createdDateMillis > cutoffMillis()
