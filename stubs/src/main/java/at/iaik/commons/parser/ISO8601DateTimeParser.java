// Stand-in for IAIK commons' ISO8601DateTimeParser: XML Schema date and time values over the JDK's
// javax.xml.datatype.
package at.iaik.commons.parser;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

public class ISO8601DateTimeParser {
    /** The XML Schema types a value may have. */
    public enum Type {
        dateTime(DatatypeConstants.DATETIME), date(DatatypeConstants.DATE), time(DatatypeConstants.TIME),
        gYearMonth(DatatypeConstants.GYEARMONTH), gYear(DatatypeConstants.GYEAR);

        private final QName schemaType;

        Type(QName schemaType) {
            this.schemaType = schemaType;
        }
    }

    /** Parses a value of one of the types; the time of a date-only value is midnight. */
    public static Date parse(String value, boolean trim, Type[] types) throws ParseException {
        String lexical = trim ? value.trim() : value;
        try {
            XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(lexical);
            if (Arrays.stream(types).noneMatch(t -> t.schemaType.equals(calendar.getXMLSchemaType()))) {
                throw new ParseException("\"" + value + "\" is not one of " + Arrays.toString(types), 0);
            }
            return calendar.toGregorianCalendar().getTime();
        } catch (IllegalArgumentException | IllegalStateException | DatatypeConfigurationException e) {
            throw new ParseException("\"" + value + "\" is not an ISO 8601 value: " + e.getMessage(), 0);
        }
    }

    public static Date parseTime(String value, boolean trim) throws ParseException {
        return parse(value, trim, new Type[] {Type.time});
    }
}
