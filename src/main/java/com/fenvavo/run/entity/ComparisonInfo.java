/*
 * Read-only holder of two Period objects, each carrying its amount as a string. There are no
 * setters, so the fields stay null until something writes them.
 */
package com.fenvavo.run.entity;

/**
 * 某项统计本周期(now)与上一周期(last)的数量，由 HistoryPagerFragment 叠加到本地数据库的统计上
 */
public class ComparisonInfo {

    private Period now;
    private Period last;

    public Period getNow() {
        return now;
    }

    public Period getLast() {
        return last;
    }

    public static class Period {
        /**
         * Kept as a string, so callers must parse it before doing arithmetic.
         */
        private String amount;

        public String getAmount() {
            return amount;
        }
    }
}
