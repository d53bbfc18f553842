/*
 * Checks the number helpers of NumberUtility and the date helpers of Iso8601DateFormat and
 * XmlUtility against fixed inputs. Expected strings for locale-dependent formats are built from
 * the grouping and decimal separators that NumberUtility reports, so the checks hold in any
 * default locale. The locale-independent formatter is compared with plain dot notation. One test
 * runs formatting and parsing on four threads at once over disjoint value ranges and re-raises any
 * assertion failure through Future.get. Dates are built with GregorianCalendar in the default time
 * zone, and unparsable input is expected to give null rather than an exception.
 */
package com.landavex.foundation.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.datatype.XMLGregorianCalendar;

import org.junit.jupiter.api.Test;

class NumberAndDateTest
{
  /**
   * Read once from NumberUtility so every expected string below uses the same separators the
   * formatter uses in the running locale.
   */
  private static final char GROUP = NumberUtility.getGroupingSeparator();
  private static final char DECIMAL = NumberUtility.getDecimalSeparator();

  @Test
  void formatAndParseNumbers()
  {
    // Two fraction digits with rounding: 1234.565 is expected to print as 1,234.57 in a comma and
    // dot locale, and the false argument on the following calls drops only the grouping, not the
    // decimals.
    assertEquals("1" + GROUP + "234" + DECIMAL + "57", NumberUtility.format(1234.565));
    assertEquals("1234" + DECIMAL + "50", NumberUtility.format(1234.5f, false));
    assertEquals("1" + GROUP + "234" + GROUP + "567", NumberUtility.format(1234567L));
    assertEquals("1234567", NumberUtility.format(1234567, false));
    assertEquals("1234.50", NumberUtility.formatLocaleIndependent(1234.5));

    // A third argument true lets parse accept the grouping separator, while the same text without
    // it gives null. With the second argument true a decimal fraction gives null; with false it is
    // accepted and surrounding blanks are ignored. Trailing junk such as 12x gives null.
    assertEquals(1234L, NumberUtility.parse("1" + GROUP + "234", true, true).longValue());
    assertNull(NumberUtility.parse("1" + GROUP + "234", true));
    assertEquals(12.5, NumberUtility.parse(" 12" + DECIMAL + "5 ", false).doubleValue());
    assertNull(NumberUtility.parse("12" + DECIMAL + "5", true));
    assertNull(NumberUtility.parse("abc", false));
    assertNull(NumberUtility.parse("12x", true));
  }

  @Test
  void formatAndParseFromSeveralThreads() throws Exception
  {
    // Offsets of one billion per thread keep the four ranges of 20,000 values apart, so no two
    // threads ever format or parse the same number.
    final ExecutorService pool = Executors.newFixedThreadPool(4);
    try
    {
      final List<Future<?>> tasks = new ArrayList<>();
      for (int t = 0; t < 4; t++)
      {
        final long offset = t * 1_000_000_000L;
        tasks.add(pool.submit(() -> {
          for (long value = offset; value < offset + 20_000; value++)
          {
            // Adding 0.25 is exact in binary for these values, so the locale-independent format
            // must print the long followed by .25, for example 1000000000.25.
            assertEquals(value + ".25", NumberUtility.formatLocaleIndependent(value + 0.25));
            assertEquals(value, NumberUtility.parse(String.valueOf(value), true).longValue());
          }
        }));
      }
      for (final Future<?> next : tasks)
      {
        // get rethrows a failed assertion from the task wrapped in ExecutionException, which fails
        // the test; shutdownNow in finally stops the pool in that case as well.
        next.get();
      }
    }
    finally
    {
      pool.shutdownNow();
    }
  }

  @Test
  void roundPercentageAndMegabytes()
  {
    assertEquals(1.24, NumberUtility.round(1.237));
    assertEquals(1.23f, NumberUtility.round(1.2349f));
    assertEquals(2.5, NumberUtility.round(2.3, 2));
    // getPercentage(1, 3) is expected to give 33.33, and getPercentage(0, 0) to give 0 rather than
    // NaN.
    assertEquals(33.33f, NumberUtility.getPercentage(1, 3));
    assertEquals(0f, NumberUtility.getPercentage(0, 0));
    // bytesToMegabytes truncates: 5 MiB plus 1048575 bytes is one byte short of 6 MiB and still
    // prints 5.
    assertEquals("5", NumberUtility.bytesToMegabytes(5 * 1048576L + 1048575L));
  }

  @Test
  void iso8601FormatsAndParses()
  {
    // The calendar fields are read in the default zone, so the local formatters print the same
    // wall-clock fields back, and the zero millisecond field is why the file-name form ends in
    // _000.
    final Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9).getTime();
    assertEquals("2024-03-05", Iso8601DateFormat.formatDate(date));
    assertEquals("14:07:09", Iso8601DateFormat.formatTime(date));
    assertEquals("2024-03-05 14:07:09", Iso8601DateFormat.formatDateAndTime(date));
    assertEquals("2024-03-05_14-07-09_000", Iso8601DateFormat.formatDateAndTimeForFileName(date));

    // parseDate is expected to give midnight of that day, equal to a calendar built without time
    // fields.
    assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime(), Iso8601DateFormat.parseDate("2024-03-05"));
    assertEquals("14:07:09", Iso8601DateFormat.formatTime(Iso8601DateFormat.parseTime("14:07:09")));
    assertEquals(date, Iso8601DateFormat.parseDateAndTime("2024-03-05 14:07:09"));
    // A round trip through the universal-time format must restore the same instant whatever the
    // local zone is.
    assertEquals(date, Iso8601DateFormat.parseDateAndTimeForUniversalTimezone(Iso8601DateFormat.formatDateAndTimeForUniversalTimezone(date)));
    assertEquals(date, Iso8601DateFormat.parseDataAndTime("05.03.2024 14:07:09", "dd.MM.yyyy HH:mm:ss"));

    // Text that does not fit the expected pattern gives null, including a date without its time
    // part and local text fed to the universal-time parser.
    assertNull(Iso8601DateFormat.parseDate("March"));
    assertNull(Iso8601DateFormat.parseTime("noon"));
    assertNull(Iso8601DateFormat.parseDateAndTime("2024-03-05"));
    assertNull(Iso8601DateFormat.parseDateAndTimeForUniversalTimezone("2024-03-05 14:07:09"));
    assertNull(Iso8601DateFormat.parseDataAndTime("2024", "dd.MM.yyyy"));
  }

  @Test
  void xmlDateTimeObject()
  {
    final long timeStamp = 1_700_000_000_123L;
    // The 123 milliseconds must survive the conversion to XMLGregorianCalendar and back.
    assertEquals(timeStamp, XmlUtility.createDateTimeObject(timeStamp).toGregorianCalendar().getTimeInMillis());
    final XMLGregorianCalendar now = XmlUtility.createDateTimeObject();
    // The no-argument variant is checked only by its year, compared with a fresh calendar.
    assertEquals(new GregorianCalendar().get(Calendar.YEAR), now.getYear());
  }
}
