/*
 * Collects event payload types as static nested classes, plus four integer operation codes. Each
 * nested class is a plain holder with public fields. Events that carry a list create an empty
 * ArrayList in their constructor, so receivers can iterate without null checks. Events that carry
 * a single value leave it at the Java default until the sender fills it.
 */
package com.fenvavo.run.entity;

import com.fenvavo.run.dao.KSGroup;
import com.fenvavo.run.dao.KSUserInfo;

import inmethod.android.bt.BTInfo;

import java.util.ArrayList;

public class Event {

    /**
     * The four operation constants are 1 to 4, for insert, delete, update and select. Compare
     * against the constants, not the literal numbers.
     */
    public final static int INZERT = 1;
    public final static int DELETE = 2;
    public final static int UPDATE = 3;
    public final static int SELECT = 4;

    /**
     * The list starts empty rather than null. Senders add activities to it and set code.
     */
    public static class GroupActivityEvent {
        public int code;
        public ArrayList<GroupActivity> groupActivities;

        public GroupActivityEvent() {
            groupActivities = new ArrayList<>();
        }
    }

    public static class GroupNoticeEvent {
        public int code;
        public ArrayList<GroupNotice> groupNotices;

        public GroupNoticeEvent() {
            groupNotices = new ArrayList<>();
        }
    }

    public static class FriendEvent {
        public int code;
        public ArrayList<KSUserInfo> userInfos;

        public FriendEvent() {
            userInfos = new ArrayList<>();
        }
    }

    public static class FansEvent {
        public int code;
        public ArrayList<KSUserInfo> userInfos;

        public FansEvent() {
            userInfos = new ArrayList<>();
        }
    }

    public static class FocusEvent {
        public int code;
        public ArrayList<KSUserInfo> userInfos;

        public FocusEvent() {
            userInfos = new ArrayList<>();
        }
    }

    /**
     * These red-point events carry a single boolean, named type, and default to false.
     */
    public static class FocusRedPointMsgEvent {
        public boolean type;
    }

    public static class TrainPlanRedPointMsgEvent {
        public boolean type;
    }

    public static class GroupRedPointMsgEvent {
        public boolean type;
    }

    public static class ClearPwdMsgEvent {
        public boolean type;
    }

    /**
     * Discovered Bluetooth devices are added to this list, which starts empty.
     */
    public static class HeartSensorScanEvent {
        public int code;
        public ArrayList<BTInfo> scanDeviceList;

        public HeartSensorScanEvent() {
            scanDeviceList = new ArrayList<>();
        }
    }

    public static class HeartSensorEvent {
        public int code;
        public BTInfo aBTInfo;
    }

    public static class HeartSensorConnectSuccessEvent {
        public int code;
        public String address;
        public String name;
        public BTInfo aBTInfo;
    }

    /**
     * Heart rate and date arrive as strings, so receivers must parse them.
     */
    public static class HeartRateEvent {
        public String sHR;
        public String sDate;
    }

    /**
     * Carries no data; the event type alone signals the loss.
     */
    public static class HeartRateLostEvent {
    }

    public static class GroupAliasEvent {
        public String ksid;
        public String alisa;
        public String groupid;

        /**
         * The constructor takes groupid first, but the fields are declared ksid first. All three
         * are strings, so swapped arguments would still compile.
         */
        public GroupAliasEvent(String groupid,String ksid, String alisa) {
            this.ksid = ksid;
            this.alisa = alisa;
            this.groupid = groupid;
        }
    }

    public static class RunnerAliasEvent {
        public String ksid;
        public String alisa;

        /**
         * The argument order here is ksid then alisa, the same as the field order.
         */
        public RunnerAliasEvent(String ksid, String alisa) {
            this.ksid = ksid;
            this.alisa = alisa;
        }
    }

    public static class GroupRemoveRunnerEvent {
        public int code;

    }

    /**
     * Carries the removed user along with the result code.
     */
    public static class LeaderGroupRemoveRunnerEvent {
        public int code;
        public KSUserInfo userInfo;
    }

    public static class GroupCreateEvent {
        public int code;

    }

    /**
     * Carries a changed field as a keyWord and content pair, along with the code.
     */
    public static class GroupModifyEvent {
        public int code;
        public String keyWord;
        public String content;
    }

    public static class GroupTransferEvent {
        public int code;
    }

    public static class DongTaiEvent {
        public int code;
    }

    public static class GroupUpdateInfoEvent {
        public int code;
    }

    /**
     * Carries the group whose activity red point was clicked.
     */
    public static class GroupActivityClickRedPointEvent {
        public int code;
        public KSGroup group;
    }

    public static class MessageTypeRedPointEvent {
        public String type;
    }

    public static class DiscoverRedPointEvent {
        public boolean visible;
    }

    public static class PlanCheckChangeEvent {
        public int code;
        public String data;
    }
}
