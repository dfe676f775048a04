/*
 * Groups int operation codes with small holder classes whose public fields are written and read
 * directly, with no accessors. Each holder type identifies its own event; Delete carries no data,
 * so only its type tells it apart.
 */
package com.fenvavo.run.entity;

public class RxEvent {
    public static final int INZERT = 1;
    public static final int DELETE = 2;
    public static final int UPDATE = 3;
    public static final int SELECT = 4;
    public static final int DOWNLOAD = 5;
    public static final int UPLOAD = 6;
    public static final int DELETE2 = 5;

    public static class RecordId {

        public long id;
        public int code;

    }
    public static class Ble{
        public int code;

    }

    public static class Plan {
        public int code;
    }

    public static class Delete {

    }

    public static class LockScreenSender {

        public double totalDistance;
        public int totalTime;
        public int currentPace;
        public String type;


    }


}
