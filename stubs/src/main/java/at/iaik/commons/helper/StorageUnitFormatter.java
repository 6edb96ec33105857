// Stand-in for IAIK commons' StorageUnitFormatter: a byte count in the largest fitting unit.
package at.iaik.commons.helper;

import java.text.NumberFormat;
import java.util.Locale;

public class StorageUnitFormatter {
    public static final String[] SI_SYMBOLS = {"B", "kB", "MB", "GB", "TB"};

    private final int base;
    private final NumberFormat numberFormat;
    private final String[] symbols;

    /** Units of 1024 when binary, else of 1000. */
    public StorageUnitFormatter(boolean binary, String... symbols) {
        this(binary, Locale.getDefault(), symbols);
    }

    public StorageUnitFormatter(boolean binary, Locale locale, String... symbols) {
        this.base = binary ? 1024 : 1000;
        this.numberFormat = NumberFormat.getNumberInstance(locale);
        this.numberFormat.setMaximumFractionDigits(1);
        this.symbols = symbols;
    }

    public String format(Number bytes) {
        double value = bytes.doubleValue();
        int unit = 0;
        while (value >= base && unit < symbols.length - 1) {
            value /= base;
            unit++;
        }
        return numberFormat.format(value) + " " + symbols[unit];
    }
}
