/*
 * Extension helpers that compare dates at whole-second precision and render them as UTC ISO-8601
 * text.
 */
package at.asit.pruefdienst.date

import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date

fun Date?.isSameDateOnSecond(other: Date?): Boolean {
    // Two nulls compare equal, and a null never matches a non-null date.
    return this?.toInstant()?.truncatedTo(ChronoUnit.SECONDS) == other?.toInstant()?.truncatedTo(ChronoUnit.SECONDS)
}

fun Date.toIsoDateTimeUtc(): String {
    return ZonedDateTime.ofInstant(toInstant(), ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_DATE_TIME)
}
