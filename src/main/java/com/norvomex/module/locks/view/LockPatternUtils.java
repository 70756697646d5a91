package com.norvomex.module.locks.view;

import java.util.List;

/**
 * 图案密码的存取: a pattern as a printable string, one digit a cell ('1'..'9', row by row), so it
 * can be stored as an account password and compared with String.equals.
 */
public class LockPatternUtils {

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // For example, top-left is '1', the centre (1,1) is '5' and bottom-right is '9'.
            sb.append((char) ('1' + cell.row * 3 + cell.column));
        }
        return sb.toString();
    }

    /**
     * The same cells in the same order.
     */
    public static boolean patternsMatch(List<LockPatternView.Cell> a, List<LockPatternView.Cell> b) {
        // Two empty patterns match.
        return patternToString(a).equals(patternToString(b));
    }
}
