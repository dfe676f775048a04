/*
 * Tests the message centre of 10003 after 10002 follows him and applies to join his group 2002,
 * both by scanned links. The messages screen groups the server messages by kind, with a red point
 * for unread kinds. Accepting or refusing the application changes the group's members, and
 * deleting a kind or a single message removes it on the server. A message sent straight to the
 * server after every kind is gone must show up once the screen resumes.
 */
package com.fenvavo.run.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.discover.RunnerDetailActivity;
import com.fenvavo.run.activity.discover.message.MessageActivity;
import com.fenvavo.run.activity.discover.message.MessageListActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.LinkDecoder;
import ksserver.KsServer;
import java.io.IOException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MessagesTest extends FriendSteps {

    /** 10002 follows 10003 and asks to join his group 2002 (which checks applications), by scanning their codes. */
    static void followAndApply() {
        HomeActivity home = HomeScreens.logIn("13800000002");
        LinkDecoder.decode(home, "{\"service\":\"follow.follow\",\"info\":{\"userid\":\"10003\"}}");
        LinkDecoder.decode(home, "{\"service\":\"group.application\",\"info\":{\"groupid\":\"2002\"}}");
        // Both links only reach the server through the app, so the test waits until 10003 holds
        // both messages.
        Screens.waitFor("both messages", () -> KsServer.messages("10003").size() == 2);
    }

    static boolean redPoint(Activity screen, String kind) {
        // The kind row's title view is the RedPointTextView read by FriendsTest.redPoint.
        return FriendsTest.redPoint(row(screen, kind).findViewById(R.id.message_type_title));
    }

    /** Swipes the row open, taps its delete button and confirms. */
    static void delete(Activity screen, String text) {
        // The row's second child is its swipe menu, whose first child must be the delete button;
        // it is clicked directly and the confirm dialog's positive button accepted.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(screen, text)).getChildAt(1);
        assertEquals("删除", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aFollowAndAGroupApplicationArriveAndTheApplicationIsAcceptedFromTheList() {
        followAndApply();
        Activity messages = discover("13800000003", R.id.menu_message);
        assertEquals(MessageActivity.class, messages.getClass());
        waitShown(messages, "跑团消息");
        assertTrue(texts(row(messages, "跑团消息")).contains("|晨跑小王 申请加入跑团 深圳湾夜跑团|"));
        assertTrue(texts(row(messages, "新的粉丝")).contains("|晨跑小王 关注了你|"));
        // The group application is unread, so its kind shows a red point.
        assertTrue(redPoint(messages, "跑团消息"));

        tapRow(messages, "跑团消息");
        Activity groupMessages = open();
        assertEquals(MessageListActivity.class, groupMessages.getClass());
        waitShown(groupMessages, "晨跑小王 申请加入跑团 深圳湾夜跑团");
        row(groupMessages, "晨跑小王 申请加入跑团 深圳湾夜跑团").findViewById(R.id.accept).performClick();
        waitShown(groupMessages, "已同意");
        assertTrue(KsServer.groupMembers("2002").contains("10002"));
        // Reading the group messages clears that kind's red point on the still-open kinds screen,
        // while the fans kind keeps its own.
        Screens.waitFor("the group messages read", () -> {
            Screens.idleFor(20);
            return !redPoint(messages, "跑团消息") && redPoint(messages, "新的粉丝");
        });

        tapRow(messages, "新的粉丝");
        Activity fans = open();
        waitShown(fans, "晨跑小王 关注了你");
        tapRow(fans, "晨跑小王 关注了你");
        Activity runner = open();
        assertEquals(RunnerDetailActivity.class, runner.getClass());
        waitShown(runner, "晨跑小王");
    }

    @Test
    public void aRefusedApplicationLeavesTheGroupAndDeletingClearsOneMessageOrAKind() {
        followAndApply();
        Activity messages = discover("13800000003", R.id.menu_message);
        waitShown(messages, "新的粉丝");
        // Deleting the fans kind removes that message on the server, leaving only the group_apply
        // one.
        delete(messages, "新的粉丝");
        Screens.waitFor("the fans deleted", () -> KsServer.messages("10003").size() == 1);
        assertEquals("group_apply", KsServer.messages("10003").get(0).getString("type"));
        waitGone(messages, "新的粉丝");

        tapRow(messages, "跑团消息");
        Activity groupMessages = open();
        waitShown(groupMessages, "晨跑小王 申请加入跑团 深圳湾夜跑团");
        row(groupMessages, "晨跑小王 申请加入跑团 深圳湾夜跑团").findViewById(R.id.refuse).performClick();
        waitShown(groupMessages, "已拒绝");
        assertFalse(KsServer.groupMembers("2002").contains("10002"));
        // A single message is deleted from the list of its kind, which empties 10003's messages on
        // the server.
        delete(groupMessages, "晨跑小王 申请加入跑团 深圳湾夜跑团");
        waitGone(groupMessages, "晨跑小王 申请加入跑团 深圳湾夜跑团");
        assertTrue(KsServer.messages("10003").isEmpty());
    }

    /** The seed runner on this phone (password 123456) follows userid from his own phone: user.login, then follow.follow. */
    static void followedElsewhere(String phone, String userid) throws IOException {
        // This logs the seed runner in by posting to the server directly, without going through
        // the app, and follows userid with the returned ksid and token.
        JSONObject account = post(new JSONObject().fluentPut("service", "user.login").fluentPut("phone", phone)
                .fluentPut("pwd", CommonUtils.getInstance().getMD5("123456"))).getJSONObject("info");
        post(new JSONObject().fluentPut("service", "follow.follow").fluentPut("ksid", account.getString("ksid"))
                .fluentPut("token", account.getString("token")).fluentPut("userid", userid));
    }

    @Test
    public void aMessageArrivingAfterEveryKindWasDeletedShowsWhenTheScreenComesBack() throws Exception {
        followAndApply();
        Activity messages = discover("13800000003", R.id.menu_message);
        waitShown(messages, "新的粉丝");
        delete(messages, "新的粉丝");
        waitGone(messages, "新的粉丝");
        delete(messages, "跑团消息");
        // With both kinds deleted, the screen shows the empty "暂无消息" text.
        waitShown(messages, "暂无消息");

        followedElsewhere("13800000001", "10003");
        // Calling onResume directly is what makes the screen load again and pick up the new fan
        // message.
        new Instrumentation().callActivityOnResume(messages);
        waitShown(messages, "新的粉丝");
        assertFalse(screen(messages).contains("|暂无消息|"));
    }
}
