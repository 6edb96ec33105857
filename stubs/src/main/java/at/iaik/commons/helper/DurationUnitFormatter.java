// Stand-in for IAIK commons' DurationUnitFormatter: milliseconds as ms, or as s from one second on.
package at.iaik.commons.helper;

import java.text.NumberFormat;

public class DurationUnitFormatter {
    private final NumberFormat numberFormat;

    public DurationUnitFormatter(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public String format(long milliseconds) {
        return milliseconds < 1000 ? numberFormat.format(milliseconds) + " ms"
            : numberFormat.format(milliseconds / 1000.0) + " s";
    }
}
