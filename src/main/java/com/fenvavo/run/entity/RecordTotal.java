/*
 * Holds a runner's aggregate record in three parts: lifetime history totals, a list of
 * per-distance scores, and a match summary with its own list of match entries. The nested static
 * classes mirror the nested JSON objects in the sample comment, so a mapper matching by name can
 * fill the whole tree from one document. Every leaf value is a String, even the numeric ones, so
 * each caller has to parse what it needs.
 */
package com.fenvavo.run.entity;

import java.io.Serializable;
import java.util.List;

public class RecordTotal implements Serializable {

    /**
     * history : {"totaltime":"356433","totaldistance":"55106.1","totalenergy":"86634.5","start":"1466757131000"}
     * score : [{"kmname":"5公里","kmtime":"356433"}]
     * match : {"data":[{"matchname":"2015罗马马拉松","matchcount":"1"}],"total":"1"}
     */

    private HistoryTotal history;
    /**
     * Null until set. getMatch returns the field directly, so callers must check for null before
     * reading data or total.
     */
    private Match match;
    /**
     * The list reference is stored and returned as is, so changes made through getScore affect
     * this object.
     */
    private List<Score> score;

    public HistoryTotal getHistory() {
        return history;
    }

    public Match getMatch() {
        return match;
    }

    public List<Score> getScore() {
        return score;
    }

    public void setHistory(HistoryTotal history) {
        this.history = history;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setScore(List<Score> score) {
        this.score = score;
    }

    /**
     * Builds its text from the nested toString methods. Score defines none, so each score element
     * prints in Object's default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "RecordTotal{" +
                "history=" + history +
                ", score=" + score +
                ", match=" + match +
                '}';
    }


    /**
     * Every total is kept as text. For the sample totaldistance of "55106.1", a caller needs a
     * parse such as Float.parseFloat before doing any arithmetic.
     */
    public static class HistoryTotal {
        /**
         * totaltime : 356433
         * totaldistance : 55106.1
         * totalenergy : 86634.5
         * start : 1466757131000
         */

        private String totaltime;
        private String totaldistance;
        private String totalenergy;
        private String start;

        public String getStart() {
            return start;
        }

        public String getTotaldistance() {
            return totaldistance;
        }

        public String getTotalenergy() {
            return totalenergy;
        }

        public String getTotaltime() {
            return totaltime;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public void setTotaldistance(String totaldistance) {
            this.totaldistance = totaldistance;
        }

        public void setTotalenergy(String totalenergy) {
            this.totalenergy = totalenergy;
        }

        public void setTotaltime(String totaltime) {
            this.totaltime = totaltime;
        }

        /**
         * Wraps each value in single quotes, so a null field prints as 'null' in quotes.
         */
        @Override
        public String toString() {
            return "HistoryTotal{" +
                    "totaltime='" + totaltime + '\'' +
                    ", totaldistance='" + totaldistance + '\'' +
                    ", totalenergy='" + totalenergy + '\'' +
                    ", start='" + start + '\'' +
                    '}';
        }
    }

    /**
     * One entry per named distance: kmname is the label and kmtime its value, both stored unparsed
     * as Strings.
     */
    public static class Score {
        /**
         * kmname : 5公里
         * kmtime : 356433
         */

        private String kmname;
        private String kmtime;

        public String getKmname() {
            return kmname;
        }

        public String getKmtime() {
            return kmtime;
        }

        public void setKmname(String kmname) {
            this.kmname = kmname;
        }

        public void setKmtime(String kmtime) {
            this.kmtime = kmtime;
        }
    }

    /**
     * total arrives as its own String, separate from data, so nothing here keeps it equal to
     * data.size().
     */
    public static class Match {
        /**
         * data : [{"matchname":"2015罗马马拉松","matchcount":"1"}]
         * total : 1
         */

        private String total;
        private List<MatchData> data;

        public List<MatchData> getData() {
            return data;
        }

        public String getTotal() {
            return total;
        }

        public void setData(List<MatchData> data) {
            this.data = data;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        @Override
        public String toString() {
            return "Match{" +
                    "data=" + data +
                    ", total='" + total + '\'' +
                    '}';
        }

        /**
         * One match line: matchname as text and matchcount as an unparsed String count.
         */
        public static class MatchData {
            /**
             * matchname : 2015罗马马拉松
             * matchcount : 1
             */

            private String matchname;
            private String matchcount;

            public String getMatchcount() {
                return matchcount;
            }

            public String getMatchname() {
                return matchname;
            }

            public void setMatchcount(String matchcount) {
                this.matchcount = matchcount;
            }

            public void setMatchname(String matchname) {
                this.matchname = matchname;
            }

            @Override
            public String toString() {
                return "MatchData{" +
                        "matchname='" + matchname + '\'' +
                        ", matchcount='" + matchcount + '\'' +
                        '}';
            }
        }
    }
}
