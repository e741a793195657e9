package com.elnoren.webkit.layer;

import java.util.Locale;

/**
 * Units of stored data; size formats an amount in this unit for display ("12.3MB").
 */
public enum StorageUnit {
    BYTES(1L);

    private static final String[] NAMES = {"B", "KB", "MB", "GB", "TB"};

    private final long bytes;

    StorageUnit(long bytes) {
        this.bytes = bytes;
    }

    public String size(long amount) {
        double value = amount * bytes;
        int unit = 0;
        while (value >= 1024 && unit < NAMES.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? (long) value + NAMES[0] : String.format(Locale.US, "%.1f%s", value, NAMES[unit]);
    }
}
