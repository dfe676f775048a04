/*
 * Tests following, fans, focus, the friends' distance ranking, search and nearby runners against
 * seeded server accounts. The tests bear out that 13800000001 is userid 10001 "奥森团长", 13800000002
 * is 10002 "晨跑小王" and 13800000003 is 10003 "深圳湾老李". follow logs a runner in and feeds a follow
 * link to LinkDecoder as if it had been scanned. Each test sets up its relations that way, drives
 * the Discover screens, and checks both what is shown and the counters KsServer keeps.
 */
package com.fenvavo.run.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.activity.discover.MyFansActivity;
import com.fenvavo.run.activity.discover.MyFocusActivity;
import com.fenvavo.run.activity.discover.MyFriendRankActivity;
import com.fenvavo.run.activity.discover.RunnerDetailActivity;
import com.fenvavo.run.home.HomeScreens;
import com.fenvavo.run.network.ApiClient;
import com.fenvavo.run.testing.Screens;
import com.fenvavo.run.utils.LinkDecoder;
import com.fenvavo.run.view.RedPointTextView;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import java.lang.reflect.Field;
import ksserver.KsServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends FriendSteps {

    /** Logs in and follows through a scanned code, which answers with this toast. */
    static void follow(String phone, String userid, String toast) {
        HomeActivity home = HomeScreens.logIn(phone);
        // Clearing toasts first keeps waitToast from matching a same-text toast left over from an
        // earlier follow.
        ShadowToast.reset();
        // This is the same JSON a scanned follow code carries: service follow.follow with the
        // target userid.
        LinkDecoder.decode(home, "{\"service\":\"follow.follow\",\"info\":{\"userid\":\"" + userid + "\"}}");
        waitToast(toast);
    }

    static void follow(String phone, String userid) {
        follow(phone, userid, "关注成功");
    }

    /** Whether the view draws its red point (RedPointTextView keeps that to itself). */
    static boolean redPoint(View view) {
        try {
            // redPointVisibility is private to RedPointTextView, so it is read by reflection; if
            // the field is renamed, this fails with an AssertionError instead of returning false.
            Field shown = RedPointTextView.class.getDeclaredField("redPointVisibility");
            shown.setAccessible(true);
            return (int) shown.get(view) == View.VISIBLE;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aNewFanShowsWithARedPointAndFollowingBackMakesAFriend() {
        // 10002 follows 10001, so 10001 has one new fan and, since 10001 follows nobody, no
        // friends yet.
        follow("13800000002", "10001");

        Activity friends = discover("13800000001", R.id.discover_friend);
        waitShown(friends, "暂无跑友");
        Screens.waitFor("the new-fan red point", () -> redPoint(Screens.view(friends, R.id.tv_fans)));
        Screens.view(friends, R.id.myfriend_header_rl_fans).performClick();
        Activity fans = open();
        assertEquals(MyFansActivity.class, fans.getClass());
        waitShown(fans, "晨跑小王");
        View fan = row(fans, "晨跑小王");
        assertTrue(texts(fan).contains("|每天五公里|关注|"));
        // Following the fan back makes the pair mutual, so 10001's friends list shows 晨跑小王 and his
        // followNum goes to "1".
        fan.findViewById(R.id.friend_focus).performClick();
        waitToast("关注成功");
        waitShown(fans, "取消关注");
        waitShown(friends, "晨跑小王");
        assertEquals("1", KsServer.user("13800000001").getString("followNum"));

        Screens.view(friends, R.id.myfriend_header_rl_focus).performClick();
        Activity focus = open();
        assertEquals(MyFocusActivity.class, focus.getClass());
        waitShown(focus, "晨跑小王");
    }

    static Activity addFriend(String phone) {
        Activity friends = discover(phone, R.id.discover_friend);
        Screens.view(friends, R.id.menu_add).performClick();
        return open();
    }

    static void search(Activity add, String word) {
        // The word is put straight into the field and the search button tapped, and idling lets
        // the validation toast or request run.
        Screens.<EditText>view(add, R.id.friend_add_search).setText(word);
        Screens.view(add, R.id.friend_add_btn_search).performClick();
        Screens.idle();
    }

    @Test
    public void aRunnerFoundBySearchIsFollowedFromHisPage() {
        Activity add = addFriend("13800000002");
        search(add, "奥森");
        waitShown(add, "奥森团长");
        tapRow(add, "奥森团长");
        Activity runner = open();
        assertEquals(RunnerDetailActivity.class, runner.getClass());
        waitShown(runner, "奥森团长");
        assertEquals("北京 - 北京", text(runner, R.id.user_city));
        Screens.view(runner, R.id.user_btn_focus).performClick();
        waitToast("关注成功");
        assertEquals("取消关注", text(runner, R.id.user_btn_focus));
        assertEquals("1", KsServer.user("13800000001").getString("fansNum"));
        assertEquals("fans", KsServer.messages("10001").get(0).getString("type"));
    }

    @Test
    public void searchSendsNothingForAnEmptyWordRefusesOtherCharactersAndFindsById() {
        Activity add = addFriend("13800000002");
        ShadowToast.reset();
        // A blank word sends no request and shows no toast, while "a b" is refused for its space,
        // so the refusal is the latest toast.
        search(add, "  ");
        search(add, "a b");
        assertEquals("请输入汉字、英文、数字、下划线或减号", ShadowToast.getTextOfLatestToast());
        search(add, "无名氏");
        waitToast("没有找到该跑友");
        waitShown(add, "暂无跑友");
        // A search by userid also finds the runner.
        search(add, "10003");
        waitShown(add, "深圳湾老李");
        // the empty word asked nothing: only the refusal and the "no such runner" toasts were shown
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aCancelledFollowLeavesFocusAndFriends() {
        // The two follows go both ways, so 10001 and 10002 are friends and the focus row shows the
        // mutual mark.
        follow("13800000002", "10001");
        follow("13800000001", "10002");
        Activity friends = discover("13800000001", R.id.discover_friend);
        waitShown(friends, "晨跑小王");
        Screens.view(friends, R.id.myfriend_header_rl_focus).performClick();
        Activity focus = open();
        waitShown(focus, "晨跑小王");
        View friend = row(focus, "晨跑小王");
        assertTrue(friend.findViewById(R.id.friend_each).isShown());
        assertTrue(texts(friend).endsWith("|取消关注|"));
        // Unfollowing takes the runner off both focus and friends, and brings 10002's fansNum and
        // 10001's followNum back to "0".
        friend.findViewById(R.id.friend_focus).performClick();
        waitToast("取消关注成功");
        waitShown(focus, "暂无关注");
        waitGone(friends, "晨跑小王");
        assertEquals("0", KsServer.user("13800000002").getString("fansNum"));
        assertEquals("0", KsServer.user("13800000001").getString("followNum"));
    }

    @Test
    public void anUnfollowTappedWhileTheEndOfTheListIsUnhandledStillRemovesTheRow() throws Exception {
        follow("13800000001", "10002");
        follow("13800000001", "10003");
        Activity friends = discover("13800000001", R.id.discover_friend);
        Screens.view(friends, R.id.myfriend_header_rl_focus).performClick();
        Activity focus = open();
        waitShown(focus, "晨跑小王");
        waitShown(focus, "深圳湾老李");

        // pull the list up for more; the end-of-list reply ("15") comes in and waits for the main thread
        View frame = Screens.view(focus, R.id.refresh_frame);
        // A drag from y 900 up to 300 on the refresh frame pulls the list up and asks for the next
        // page.
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 900, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 850, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 300, 300, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 300, 300, 0));
        // The static OkHttp client inside ApiClient is reached by reflection so the loop can wait
        // up to 10 s for its running calls to finish. The end-of-list reply then sits waiting for
        // the main thread, which has not been idled.
        Field client = ApiClient.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).getDispatcher();
        for (long end = System.currentTimeMillis() + 10_000; calls.getRunningCallCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }

        // The unfollow is tapped while that reply is still queued, and the row must still go while
        // the other followed runner stays.
        row(focus, "晨跑小王").findViewById(R.id.friend_focus).performClick();
        waitToast("取消关注成功");
        waitGone(focus, "晨跑小王");
        assertTrue(screen(focus).contains("|深圳湾老李|"));
        assertEquals("1", KsServer.user("13800000001").getString("followNum"));
    }

    @Test
    public void friendsRankByDistanceWithMedalsAndAFilter() {
        // 10003 follows 10001 and 10001 follows 10003, so 10003 is 10001's friend, while 10001
        // also ranks himself.
        follow("13800000003", "10001");
        follow("13800000001", "10003");
        Activity friends = discover("13800000001", R.id.discover_friend);
        Screens.view(friends, R.id.myfriend_header_rl_rank).performClick();
        Activity rank = open();
        assertEquals(MyFriendRankActivity.class, rank.getClass());
        // all time: 10003's three seeded runs, 57.70 km at 4'17" a km, ahead of 10001 who has none
        waitShown(rank, "57.70 公里");
        View first = row(rank, "57.70 公里");
        assertTrue(texts(first).contains("|深圳湾老李|4'17\"/公里|"));
        // The top row shows a medal image instead of its rank number.
        assertTrue(first.findViewById(R.id.rank_img).isShown());
        assertFalse(first.findViewById(R.id.rank).isShown());
        // this week nobody ran
        assertTrue(screen(rank).contains("|奥森团长|0'00\"/公里|0.00 公里|"));

        // The filter menu opens a MaterialDialog list once 100 ms have been idled.
        Screens.view(rank, R.id.menu_filter).performClick();
        Screens.idleFor(100);
        MaterialDialog filter = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = filter.getListView();
        // Item 1 is tapped with the dialog's own list row, position 1 and id 1.
        items.performItemClick(items.getChildAt(1), 1, 1);
        // outdoor runs only: 10.5 + 42.2 km
        waitShown(rank, "52.70 公里");
    }

    @Test
    public void nearbyRunnersFromTheSentPositionNearestFirstWithRecommendedRunners() {
        // Opening the nearby screen sends the device position, which the server saves as 10002's
        // latitude "39.9042".
        Activity near = discover("13800000002", R.id.discover_friend_near);
        waitShown(near, "11 公里以内");
        assertEquals("39.9042", KsServer.user("13800000002").getString("latitude"));
        String shown = screen(near);
        // Nearer runners come first, so 奥森团长 must appear before 深圳湾老李.
        assertTrue(shown, shown.indexOf("|奥森团长|") < shown.indexOf("|深圳湾老李|"));
        assertTrue(texts(row(near, "深圳湾老李")).contains("|最近一次跑步 5.00 公里|"));
        // recommended: the others, most runs first
        LinearLayout recommended = Screens.view(near, R.id.content_ll);
        assertEquals(2, recommended.getChildCount());
        // Recommended runners carry their userid as tag, and tapping 10003 opens his runner page.
        recommended.findViewWithTag("10003").performClick();
        Activity runner = open();
        waitShown(runner, "深圳湾老李");
    }
}
