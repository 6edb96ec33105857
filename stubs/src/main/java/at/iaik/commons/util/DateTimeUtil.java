// Stand-in for IAIK commons' DateTimeUtil: xsd:dateTime formatting and parsing.
package at.iaik.commons.util;

import at.iaik.commons.parser.ISO8601DateTimeParser;

import java.text.ParseException;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    /** An xsd:dateTime in the JVM's zone, with its offset. */
    public static String formatXMLDateTimeString(Date date) {
        return OffsetDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
            .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** An xsd:dateTime in UTC, to the second, e.g. 2026-12-17T10:15:00Z. */
    public static String formatUTCDateTimeString(Date date) {
        return OffsetDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS)
            .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    /** Parses an xsd:dateTime; without a zone it is taken in the JVM's zone. */
    public static Date parseXMLDateTimeString(String dateTime) throws ParseException {
        return ISO8601DateTimeParser.parse(dateTime, true, new ISO8601DateTimeParser.Type[] {ISO8601DateTimeParser.Type.dateTime});
    }

    /** The day of the date at the time of day of the time; the day alone (at midnight) without one. */
    public static Date mergeDateTime(Date date, Date time) {
        Calendar merged = Calendar.getInstance();
        merged.setTime(date);
        merged.set(Calendar.HOUR_OF_DAY, 0);
        merged.set(Calendar.MINUTE, 0);
        merged.set(Calendar.SECOND, 0);
        merged.set(Calendar.MILLISECOND, 0);
        if (time != null) {
            Calendar t = Calendar.getInstance();
            t.setTime(time);
            for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
                merged.set(field, t.get(field));
            }
        }
        return merged.getTime();
    }
}
