/*
 * Gathers stateless helpers shared across screens: name, initials and address formatting,
 * localized JSON field lookup, date and date-range text from Joda-Time, SimpleDateFormat and the
 * device's date settings, MD5 hex digests, download status logging, network checks and API URL
 * construction. The only shared state is SharedState.sharedValue. buildApiUrl fills it from saved
 * preferences when it is null, while getApiScheme reads it with no such fallback, so it must
 * already be set before getApiScheme runs. Text resources come from the passed Context.
 */
package com.sollerix.android.attendee.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import com.sollerix.android.attendee.R;
import com.sollerix.android.attendee.api.SharedState;
import com.sollerix.android.attendee.models.Location;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.DateTime;
import org.json.JSONObject;

public class CommonUtils {

  private static final int MILLISECONDS_IN_SECONDS = 1000;

  /**
   * Cutoff in milliseconds, built from a seconds count times 1000; isAfterCutoff compares against
   * it.
   */
  private static final long cutoffMillis =
      1325376000L * MILLISECONDS_IN_SECONDS;//01/01/2012

  public static final String[] SUPPORTED_LANGUAGES = new String[]{"zh", "en", "es"};

  /**
   * Returns the JVM default locale's language code, for example "en"; getLocalizedField and
   * formatMillisRange base their choices on it.
   */
  public static String getLanguage(Context context) {
    return Locale.getDefault().getLanguage();
  }

  public static long getCutoffMillis() {
    return cutoffMillis;
  }

  /**
   * Hashes the message with MD5 and returns a 32-character lowercase hex string, or null if the
   * platform has no MD5 provider.
   */
  public static String md5Hex(String message) {

    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      String hex = null;
      md.update(message.getBytes(), 0, message.length());
      // Signum 1 makes the digest positive, but toString(16) drops leading zero digits, so a
      // digest whose first byte is 0x0A yields only 31 characters; the loop pads back to 32.
      hex = new BigInteger(1, md.digest()).toString(16);
      while (hex.length() < 32) {
        hex = "0" + hex;
      }
      System.out.println("Signature: " + hex);
      return hex;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String getSelectedTenant(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Null when no tenant has been stored under this key.
    return prefs.getString("SELECTED_TENANT", null);
  }

  /**
   * Null and empty input return false before the platform email pattern runs; the pattern must
   * match the whole sequence.
   */
  public static final boolean isValidEmail(CharSequence target) {
    if (TextUtils.isEmpty(target)) {
      return false;
    } else {
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }

  public static String buildQrPath(String defaultName, long eventId) {
    // For example defaultName "abc" and eventId 7 give "/event/7/attendee-abc-QR.png".
    return "/event/" + eventId + "/attendee-" + defaultName + "-QR.png";
  }

  public static String joinNames(String firstName, String lastName) {
    // A family name written entirely in Han characters goes first with no space, in Chinese order;
    // otherwise the given name leads with one space, and trim removes that space when either name
    // is empty.
    if (isHanCharacters(lastName)) {
      return (lastName + firstName).trim();
    } else {
      return (firstName + " " + lastName).trim();
    }
  }

  /**
   * For an all-Han family name the whole family name is the result; otherwise it is the first
   * character of each non-empty name, so "Anna" and "Berg" give "AB", and two empty names give "".
   */
  public static String getInitials(String firstName, String lastName) {
    String initials = firstName;
    if (isHanCharacters(lastName)) {
      if (lastName.trim().length() > 0) {
        initials = lastName;
      }
    } else {
      initials = "";
      if (firstName != null && !"".equals(firstName)) {
        initials += String.valueOf(firstName.charAt(0));
      }
      if (lastName != null && !"".equals(lastName)) {
        initials += String.valueOf(lastName.charAt(0));
      }
    }
    return initials;
  }

  public static String getLocalizedField(Context context, JSONObject field) {
    String locale = getLanguage(context);
    // optString returns "" for a missing key, so an absent translation and an empty one both
    // trigger the fallback.
    String value = field.optString(locale);

    // Since some fields aren't translated we should attempt some fallbacks
    if (value.isEmpty()) {
      // Fallbacks are tried in SUPPORTED_LANGUAGES order (zh, en, es), and the first non-empty
      // value wins; if all are empty the result is "".
      for (String language : SUPPORTED_LANGUAGES) {
        value = field.optString(language);
        if (!value.isEmpty()) {
          value = field.optString(language);
          break;
        }
      }
    }
    return value;
  }

  public static String joinWithSeparator(Context context, String... parts) {
    List<String> partsList = new ArrayList<>();
    for (String part : parts) {
      // Empty parts become null, so skipNulls drops them along with null parts and no doubled
      // separators appear; the separator text is the me_at string resource.
      partsList.add(Strings.emptyToNull(part));
    }

    return Joiner.on(context.getString(R.string.me_at)).skipNulls().join(partsList);

  }

  public static String formatMillisRange(Context context, long startDateMillis, long endDateMillis) {
    // sometimes api can return null date, which mess up order
    // based on the order we start and end events
    if (startDateMillis < 1262329200
        || endDateMillis < 1262329200) {
      return "";
    }
    Date startDate = new Date(startDateMillis);
    Date endDate = new Date(endDateMillis);

    Calendar startCal = Calendar.getInstance();
    startCal.setTime(startDate);
    Calendar endCal = Calendar.getInstance();
    endCal.setTime(endDate);

    SimpleDateFormat simpleFormatYearMonth;
    SimpleDateFormat simpleFormatYearMonthDate;
    SimpleDateFormat simpleFormatMonth;
    SimpleDateFormat simpleFormatDate;
    // Only zh switches to patterns carrying the Chinese day and year suffixes; every other
    // language uses the plain patterns, with month names from the default locale.
    if (getLanguage(context).equals("zh")) {
      simpleFormatYearMonth = new SimpleDateFormat("MMM , yyyy年");
      simpleFormatYearMonthDate = new SimpleDateFormat("MMM d日, yyyy年");
      simpleFormatMonth = new SimpleDateFormat("MMM");
      simpleFormatDate = new SimpleDateFormat("d日");
    } else {
      simpleFormatYearMonth = new SimpleDateFormat("MMM , yyyy");
      simpleFormatYearMonthDate = new SimpleDateFormat("MMM d, yyyy");
      simpleFormatMonth = new SimpleDateFormat("MMM");
      simpleFormatDate = new SimpleDateFormat("d");
    }

    String year1 = simpleFormatYearMonth.format(new Date(startDateMillis));
    String year2 = simpleFormatYearMonth.format(new Date(endDateMillis));
    // Three cases. The same calendar day prints one full date. The same year and month, which
    // truncatedEquals at MONTH compares, prints month, start day " - " end day, then the year.
    // Anything else prints two full dates joined by " - ".
    if (DateUtils.isSameDay(startDate, endDate)) {
      return simpleFormatYearMonthDate.format(startDate);
    } else if (DateUtils.truncatedEquals(startDate, endDate, Calendar.MONTH)) {
      String monthDate = simpleFormatMonth.format(startDate) + " ";
      monthDate += simpleFormatDate.format(startDate) + " - ";
      monthDate += simpleFormatDate.format(endDate) + ", ";
      monthDate += startCal.get(Calendar.YEAR);
      return monthDate;
    } else {
      return (simpleFormatYearMonthDate.format(new Date(startDateMillis))) + " - " + simpleFormatYearMonthDate.format(new Date(endDateMillis));
    }
  }

  public static String formatDateTimeRange(Context context, DateTime startDate, DateTime endDate) {
    // The same-day and same-month tests compare yyyyMMdd and yyyyMM strings, which include the
    // year, so equal months in different years do not match. Ranges across months use the
    // localized "to" word instead of a dash.
    String start = startDate.toString("yyyyMMdd");
    String end = endDate.toString("yyyyMMdd");
    String startMonth = startDate.toString("yyyyMM");
    String endMonth = endDate.toString("yyyyMM");
    String result = "";
    if (start.equals(end)) {
      // display just one date if start and end date are on the same day
      result = startDate.toString(context.getString(R.string.date_format_year_month_date));
    } else if (startMonth.equals(endMonth)) {
      // The same-month form is always month abbreviation, both day numbers and the year, whatever
      // the date_format_year_month_date resource says.
      result = startDate.toString("MMM") + " ";
      result += startDate.getDayOfMonth() + " - ";
      result += endDate.getDayOfMonth() + ", ";
      result += startDate.getYear();
    } else {
      result = (startDate.toString(context.getString(R.string.date_format_year_month_date))) + " " + context.getString(R.string.to) +
          " " + endDate.toString(context.getString(R.string.date_format_year_month_date));
    }

    return result;
  }

  public static String formatDateMillis(Context context, long dateMillis) {
    DateTime time = new DateTime(dateMillis);
    // Joda receives the device's localized long-date pattern, so the output follows the system
    // date settings.
    return time.toString(getLongDatePattern(context));
  }

  public static String joinLines(List<String> partsList) {
    List<String> nullPartsList = new ArrayList<>();
    for (String part : partsList) {
      nullPartsList.add(Strings.emptyToNull(part));
    }

    // Same as joinWithSeparator but with a newline between lines: empty and null entries are
    // dropped, so no blank lines appear.
    return Joiner.on("\n").skipNulls().join(nullPartsList);
  }

  public static String formatDateTimeMillis(Context context, long dateMillis) {
    // Joins the long-date and time patterns with a space; the time pattern follows the device's
    // 12- or 24-hour setting.
    String formatPattern = getLongDatePattern(context) + " " + getTimePattern(context);
    DateTime time = new DateTime(dateMillis);
    return time.toString(formatPattern);
  }

  public static String formatDateTime(Context context, DateTime dateTime) {
    String formatPattern = getLongDatePattern(context) + " " + getTimePattern(context);
    return dateTime.toString(formatPattern);
  }

  public static String getTimePattern(Context context) {
    // The cast expects the platform formatter to be a SimpleDateFormat, whose localized pattern
    // string is then handed to Joda's toString by the callers above.
    SimpleDateFormat df = (SimpleDateFormat) DateFormat.getTimeFormat(context);
    return df.toLocalizedPattern();
  }

  public static String getLongDatePattern(Context context) {
    SimpleDateFormat df = (SimpleDateFormat) DateFormat.getLongDateFormat(context);
    return df.toLocalizedPattern();
  }

  public static void logDownloadStatus(Intent intent, DownloadManager downloadManager) {
    DownloadManager.Query query = new DownloadManager.Query();
    //set the query filter to our previously Enqueued download
    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
    query.setFilterById(downloadId);

    //Query the download manager about downloads that have been requested.
    Cursor cursor = downloadManager.query(query);
    // Nothing is logged when no row matches the id. The reason column is read for every status but
    // decoded only for failed and paused downloads, where it holds an error code or a pause cause.
    if (cursor.moveToFirst()) {
      int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
      int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
      switch (status) {
        case DownloadManager.STATUS_FAILED:
          String statusText = "";
          switch (reason) {
            case DownloadManager.ERROR_CANNOT_RESUME:
              statusText = "ERROR_CANNOT_RESUME";
              break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
              statusText = "ERROR_DEVICE_NOT_FOUND";
              break;
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
              statusText = "ERROR_FILE_ALREADY_EXISTS";
              break;
            case DownloadManager.ERROR_FILE_ERROR:
              statusText = "ERROR_FILE_ERROR";
              break;
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
              statusText = "ERROR_HTTP_DATA_ERROR";
              break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
              statusText = "ERROR_INSUFFICIENT_SPACE";
              break;
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
              statusText = "ERROR_TOO_MANY_REDIRECTS";
              break;
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
              statusText = "ERROR_UNHANDLED_HTTP_CODE";
              break;
            case DownloadManager.ERROR_UNKNOWN:
              statusText = "ERROR_UNKNOWN";
              break;
          }
          Log.i("Download file:::", ":::::::::::::::FAILED:" + statusText);
          break;
        case DownloadManager.STATUS_PAUSED:
          String statusPausedText = "";
          switch (reason) {
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
              statusPausedText = "PAUSED_QUEUED_FOR_WIFI";
              break;
            case DownloadManager.PAUSED_UNKNOWN:
              statusPausedText = "PAUSED_UNKNOWN";
              break;
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
              statusPausedText = "PAUSED_WAITING_FOR_NETWORK";
              break;
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
              statusPausedText = "PAUSED_WAITING_TO_RETRY";
              break;
          }
          Log.i("Download file:::", ":::::::::::::::PAUSED:" + statusPausedText);
          break;
        case DownloadManager.STATUS_PENDING:
          Log.i("Download file:::", ":::::::::::::::PENDING");
          break;
        case DownloadManager.STATUS_RUNNING:
          Log.i("Download file:::", ":::::::::::::::RUNNING");
          break;
        case DownloadManager.STATUS_SUCCESSFUL:
          Log.i("Download file:::", ":::::::::::::::SUCCESSFUL");
          break;
      }
    }
  }

  public static String getApiScheme() {
    // Reads SharedState.sharedValue with no null fallback, so it must be set first; only the two
    // api hosts give https here.
    if (SharedState.sharedValue.equals("api.cn.example") || SharedState.sharedValue.equals("api.global.example")) {
      return "https";
    }
    return "http";
  }

  public static String buildApiUrl(Context context, String path) {
    StringBuilder builder = new StringBuilder();

    // Restores the saved server once, so later calls and getApiScheme see the same host.
    if (SharedState.sharedValue == null) {
      SharedState.sharedValue = AppPreferences.getInstance(context).getUserLoginSavedServer();
    }

    if (SharedState.sharedValue.equals("api.cn.example") || SharedState.sharedValue.equals("api.global.example")
        || SharedState.sharedValue.equals("demo.cn.example") || SharedState.sharedValue.equals("demo.global.example")
        || SharedState.sharedValue.equals("sg.global.example") || SharedState.sharedValue.equals("staging.global.example")) {
      builder.append("https://");
      switch (SharedState.sharedValue) {
        case "api.cn.example":
          builder.append("www.cn.example");
          builder.append(path);
          break;
        case "api.global.example":
          builder.append("www.global.example");
          builder.append(path);
          break;
        default:
          builder.append(SharedState.sharedValue);
          builder.append(path);
      }
    } else {
      builder.append("http://");
      builder.append(SharedState.sharedValue);
      builder.append(path);
    }
    return builder + "";
  }

  public static String formatDecimal(double value) {
    // Always two decimal places and at least one integer digit, with no grouping: 3.456 becomes
    // "3.46" and 0.5 becomes "0.50".
    DecimalFormat df = new DecimalFormat("#############0.00");
    return df.format(value);
  }

  public static boolean isAlphabetic(String text) {
    // The * quantifier lets an empty string match, so "" counts as alphabetic; null throws.
    return text.matches("^[a-zA-Z]*$");
  }

  public static boolean isHanCharacters(String text) {
    // Needs at least one character, and every character must be in the Han script; null and ""
    // return false, and a space or Latin letter anywhere fails.
    return (text != null && text.matches("^[\\p{sc=Han}]+$"));
  }

  public static int scaleByDensity(Context context, int size) {
    //DisplayMetrics.DENSITY_DEFAULT = 160
    return (int) (size * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
  }

  public static boolean isAfterCutoff(DateTime dateTime) {
    return isAfterCutoff(dateTime.getMillis());
  }

  public static boolean isAfterCutoff(long millis) {
    // Strictly greater, so a value equal to the cutoff does not count as after it.
    return millis > getCutoffMillis();
  }

  public static String formatAddress(Location location) {
    String country = null;
    // A missing country leaves null, which skipNulls drops.
    if (location.country != null) {
      country = location.country.name;
    }

    // Parts join with ", " in the order name, street, city, province, country name, zip code, and
    // empty or null parts are left out, so a location with only a city and a zip code gives "city,
    // zip".
    return Joiner.on(", ").skipNulls().join(
        Strings.emptyToNull(location.name),
        Strings.emptyToNull(location.streetAddress),
        Strings.emptyToNull(location.cityName),
        Strings.emptyToNull(location.province),
        Strings.emptyToNull(country),
        Strings.emptyToNull(location.zipCode)
    );
  }

  public static String getFieldLabel(Context context, String field) {
    // Unknown keys fall through and come back unchanged as the label. Dotted address keys and
    // their bare forms map to the same string, and "name" maps to the company label.
    String result = field;
    switch (field) {
      case "familyName": {
        result = context.getString(R.string.sign_up_last_name);
        break;
      }
      case "givenName": {
        result = context.getString(R.string.sign_up_first_name);
        break;
      }
      case "companyName": {
        result = context.getString(R.string.membership_contact_company);
        break;
      }
      case "positionTitle": {
        result = context.getString(R.string.profile_position);
        break;
      }
      case "industryCode": {
        result = context.getString(R.string.profile_industry);
        break;
      }
      case "Industry": {
        result = context.getString(R.string.profile_industry);
        break;
      }
      case "address.streetAddress": {
        result = context.getString(R.string.profile_address);
        break;
      }
      case "streetAddress": {
        result = context.getString(R.string.profile_address);
        break;
      }
      case "address.cityName": {
        result = context.getString(R.string.profile_city);
        break;
      }
      case "cityName": {
        result = context.getString(R.string.profile_city);
        break;
      }
      case "address.province": {
        result = context.getString(R.string.profile_province);
        break;
      }
      case "province": {
        result = context.getString(R.string.profile_province);
        break;
      }
      case "address.zipCode": {
        result = context.getString(R.string.profile_zip_code);
        break;
      }
      case "zipCode": {
        result = context.getString(R.string.profile_zip_code);
        break;
      }
      case "address.country.code": {
        result = context.getString(R.string.profile_country);
        break;
      }
      case "country": {
        result = context.getString(R.string.profile_country);
        break;
      }
      case "emailAddress": {
        result = context.getString(R.string.profile_email);
        break;
      }
      case "email": {
        result = context.getString(R.string.profile_email);
        break;
      }
      case "phone": {
        result = context.getString(R.string.profile_phone);
        break;
      }
      case "name": {
        result = context.getString(R.string.profile_company);
        break;
      }
      case "companyWebsiteAddress": {
        result = context.getString(R.string.profile_website);
        break;
      }
      case "address": {
        result = context.getString(R.string.profile_address);
        break;
      }
      case "fax": {
        result = context.getString(R.string.profile_fax);
        break;
      }
    }

    return result;
  }

  public static String formatDurationMonths(Context context, int durationMonths) {
    int years = durationMonths / 12;
    int months = durationMonths % 12;
    String result;
    // Whole years appear only when the count divides by 12: 24 gives "2" plus the years string, 12
    // gives "1" plus the year string. Otherwise the full month count is used, not the remainder,
    // so 14 gives "14" plus the months string. Zero or negative means lifetime.
    if (durationMonths > 0) {
      if (months == 0) {
        if (years > 1) {
          result = years + context.getString(R.string.years);
        } else {
          result = years + context.getString(R.string.year);
        }
      } else {
        if (durationMonths > 1) {
          result = durationMonths + context.getString(R.string.months);
        } else {
          result = durationMonths + context.getString(R.string.month);
        }
      }
    } else {
      result = context.getString(R.string.lifetime);
    }
    return result;
  }

  public static boolean isNetworkConnected(Context context) {
    NetworkInfo info = getActiveNetwork(context);
    // False when there is no ConnectivityManager, no active network, or the active network is not
    // connected.
    return info != null && info.isConnected();
  }

  /**
   * The suppression only silences lint; getActiveNetworkInfo still needs the ACCESS_NETWORK_STATE
   * permission to be declared.
   */
  @SuppressLint("MissingPermission")
  private static NetworkInfo getActiveNetwork(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return null;
    }
    return connectivityManager.getActiveNetworkInfo();
  }
}
