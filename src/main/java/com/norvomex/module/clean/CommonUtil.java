/*
 * Formats a byte count as a short size string, stepping by 1024 per unit.
 */
package com.norvomex.module.clean;

import java.text.DecimalFormat;

public class CommonUtil {
    private static DecimalFormat twoDigitFormat = new DecimalFormat("#.00");
    private static DecimalFormat oneDigitFormat = new DecimalFormat("#.0");

    public static String formatSize(long nSize) {
        StringBuffer sb = new StringBuffer();

        // Zero and negative values both give "0.0B", and counts below 1024 print as whole bytes,
        // e.g. 500 gives "500B". Larger values keep one decimal: 1536 gives 1536 / 1024.0 = 1.5,
        // so "1.5K", and 3 * 1024^3 gives "3.0G".
        if (nSize <= 0) {
            sb.append("0.0");
            sb.append("B");
        } else if (nSize < 1024) {
            sb.append(nSize);
            sb.append("B");
        } else if (nSize < 1024 * 1024) {
            sb.append(oneDigitFormat.format(nSize / 1024.0));
            sb.append("K");
        } else if (nSize < 1024 * 1024 * 1024) {
            sb.append(oneDigitFormat.format(nSize / (1024.0 * 1024.0)));
            sb.append("M");
        } else {
            sb.append(oneDigitFormat.format(nSize / (1024.0 * 1024.0 * 1024.0)));
            sb.append("G");
        }
        return sb.toString();
    }
}
