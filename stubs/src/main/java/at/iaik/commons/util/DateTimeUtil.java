// Stand-in for IAIK commons' DateTimeUtil.
package at.iaik.commons.util;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateTimeUtil {
    /** An xsd:dateTime in the JVM's zone, with its offset. */
    public static String formatXMLDateTimeString(Date date) {
        return OffsetDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault())
            .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }
}
