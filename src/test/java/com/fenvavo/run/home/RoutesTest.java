/*
 * Checks by reflection that each listed activity's static createIntent yields an intent whose
 * action the app's manifest resolves to exactly that activity. The ROUTED table drives the loop:
 * each row pairs a package suffix with space-separated simple names. These are joined into a full
 * class name, loaded and searched for createIntent, and the intent's action is then passed to the
 * package manager. A final count guards the table itself, so a name lost from a row fails the
 * test.
 */
package com.fenvavo.run.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.fenvavo.run.testing.ServerTest;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RoutesTest extends ServerTest {

    /** Every activity whose createIntent builds a route, by package under com.fenvavo.run. */
    private static final String[][] ROUTED = {
            {"activity.discover", "ActivityLocationActivity EditOrModifyActivity EnrolledMemberListActivity GroupActivityActivity " +
                "GroupActivityJoinInfoActivity GroupAddActivity GroupCreateActivity GroupCreateActivityActivity " +
                "GroupCreateNoticeActivity GroupCreateOrModifyActivity GroupDetailActivity GroupExportActivity " +
                "GroupMemberListActivity GroupMemberManageActivity GroupMemberRankActivity GroupModifyActivity " +
                "GroupModifyEditActivity GroupMoreActivity GroupMoreMemberActivity GroupNoticeActivity " +
                "GroupReportActivity GroupTransferActivity LocationSourceActivity MyFansActivity MyFocusActivity " +
                "MyFriendActivity MyFriendAddActivity MyFriendRankActivity MyGroupActivity NearFriendActivity " +
                "NearGroupActivity RunnerAliasActivity RunnerDetailActivity RunnerMoreActivity " +
                "SearchTextAddressActivity"},
            {"activity.discover.message", "MessageActivity MessageListActivity"},
            {"activity.discover.plan", "PlanPagerActivity PlanPagerMoreActivity TrainPlanChooseDateActivity " +
                "TrainPlanChooseStartDateActivity TrainPlanDetailActivity TrainPlanListActivity " +
                "TrainRecordActivity"},
            {"activity.discover.qrcode", "QRCodeDisplayActivity QRCodeSaveActivity QRCodeSignActivity"},
            {"activity.login", "ForgetPassActivity GuideActivity LoginActivity ProtocolActivity RegisterActivity"},
            {"activity.record", "BestScoreActivity MatchEditActivity PersonalMatchActivity RunHistoryActivity"},
            {"activity.run", "HRHelpActivity InDoorRunActivity InRunning InRunningActivity InsureAdActivity MicroShopActivity " +
                "OutDoorRunActivity OutRunning OutRunningActivity RunModeChooseActivity RunModeHeartRateActivity " +
                "RunResultActivity RxBleDiscoverActivity"},
            {"activity.run.bluetooth", "RxBleScanActivity"},
            {"activity.setting", "BindActivity FAQActivity LanguageActivity LocusActivity NickNameActivity OpinionActivity " +
                "PersonalActivity RebindEmailActivity RebindPhoneActivity SettingAliveActivity " +
                "SettingKeepAliveActivity SettingPrivacyActivity SettingPushActivity SettingTreadmillAnimActivity " +
                "SignActivity VoiceActivity"},
            {"activity.setting.developer", "DeveloperActivity"},
            {"heart", "HeartDiscoverActivity"},
            {"bluetooth", "BleDiscoverActivity"},
    };

    /** The class's own createIntent (any arguments left empty) names a route; the manifest resolves it to that class alone. */
    @Test
    public void everyRouteResolvesToItsActivity() throws Exception {
        int routes = 0;
        for (String[] group : ROUTED) {
            // Splitting on a single space means a doubled space would yield an empty name, and
            // Class.forName would then throw.
            for (String simpleName : group[1].split(" ")) {
                String name = "com.fenvavo.run." + group[0] + "." + simpleName;
                Intent intent = null;
                for (Method m : Class.forName(name).getDeclaredMethods()) {
                    // The intent == null test makes only the first static createIntent found be
                    // invoked, so a class with several overloads is checked through whichever one
                    // getDeclaredMethods lists first.
                    if (m.getName().equals("createIntent") && Modifier.isStatic(m.getModifiers()) && intent == null) {
                        Object[] args = new Object[m.getParameterCount()];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> type = m.getParameterTypes()[i];
                            // Parameters get empty values: 0L for long, false for boolean and null
                            // for everything else. An int or other primitive parameter would make
                            // invoke throw IllegalArgumentException.
                            args[i] = type == long.class ? 0L : type == boolean.class ? false : null;
                        }
                        intent = (Intent) m.invoke(null, args);
                    }
                }
                // A class without a static createIntent leaves intent null, so the test stops here
                // with a NullPointerException rather than this message.
                assertNotNull(name + " route", intent.getAction());
                List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
                // Exactly one match shows that no other activity claims the same action, and the
                // next check shows that the match is this very class.
                assertEquals(intent.getAction(), 1, found.size());
                assertEquals(intent.getAction(), name, found.get(0).activityInfo.name);
                routes++;
            }
        }
        // 89 is the number of names in ROUTED, so adding or removing an activity means changing
        // this count too.
        assertEquals(89, routes);
    }
}
