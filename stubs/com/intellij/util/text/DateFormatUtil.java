// Stand-in for the platform's DateFormatUtil: dates as the user reads them.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

import java.text.DateFormat;
import java.util.Date;

public final class DateFormatUtil {
  private DateFormatUtil() {
  }

  /** The date and time of the moment (milliseconds since the epoch) in the default locale's short form. */
  public static @NotNull String formatDateTime(long time) {
    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
  }

  /** The date and time of the moment (milliseconds since the epoch) in the default locale's medium date and short time form. */
  public static @NotNull String formatPrettyDateTime(long time) {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
  }
}
