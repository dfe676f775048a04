/*
 * Covers the feedback form and the FAQ page reached from settings. Feedback is typed on the
 * opinion screen and confirmed through two dialogs, the log-upload prompt and then the thank-you
 * message. It is then checked in the Settings store of user 10001, together with the zipped log
 * upload. A second test walks the client-side checks and the server's daily limit, and a third
 * loads the FAQ page from the address in the ks.server system property.
 */
package com.fenvavo.run.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.setting.FAQActivity;
import com.fenvavo.run.activity.setting.SettingActivity;
import com.fenvavo.run.testing.Screens;
import io.chgocn.plug.util.Logger;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;
import ksserver.Settings;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackFaqTest extends SettingSteps {

    /** Types contact and content and taps submit. */
    private static void submit(Activity opinion, String contact, String content) {
        type(opinion, R.id.setting_contact_edit, contact);
        type(opinion, R.id.opinion_edit, content);
        action(opinion, R.string.submit);
    }

    @Test
    public void feedbackGoesWithTheZippedLogsAndIsThanked() throws Exception {
        // Writes a line through Logger so that a log file exists to be zipped and sent with the
        // feedback.
        Logger.e("FeedbackFaqTest", "a line in today's log");
        Activity opinion = open(openSettings("13800000001"), R.id.setting_opinion);
        submit(opinion, "13800000001", "希望增加间歇跑训练");
        // The log prompt comes first and the success message second; the screen finishes only
        // after both are confirmed.
        confirm(waitDialog(opinion.getString(R.string.tip_upload_log_choose)));
        confirm(waitDialog(opinion.getString(R.string.toast_opinion_success)));
        assertTrue(opinion.isFinishing());

        JSONObject kept = Settings.stored("10001");
        String sent = kept.getJSONArray("feedback").getJSONObject(0).getString("content");
        // The sent content carries the platform, version and phone model before the contact and
        // the typed text, so only its start and its end are fixed.
        assertTrue(sent, sent.startsWith("平台：android，版本号：1.0，手机型号："));
        assertTrue(sent, sent.endsWith("，联系方式：13800000001，反馈内容：希望增加间歇跑训练"));
        // The log upload lands after the feedback, so the test waits for the logs array to be
        // non-empty before reading its first entry as zip bytes.
        Screens.waitFor("user.uploadLog", () -> !Settings.stored("10001").getJSONArray("logs").isEmpty());
        byte[] zip = (byte[]) Settings.stored("10001").getJSONArray("logs").get(0);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            assertTrue(in.getNextEntry().getName().endsWith(".log"));
        }
    }

    /** Contact (up to 40) and content (up to 200, counted with CJK as 2) are needed, without emoji; past three a day the server says "16". */
    @Test
    public void feedbackChecksAndTheDailyLimit() {
        SettingActivity settings = openSettings("13800000001");
        Activity opinion = open(settings, R.id.setting_opinion);
        String long41 = "12345678901234567890123456789012345678901";
        // Each row gives the contact, the content and the name of the string resource whose toast
        // is expected; getIdentifier resolves that name at run time.
        String[][] refused = {{"", "内容", "setting_contact_hint"}, {"qq 1234", "", "setting_opinion_hint"},
                {long41, "内容", "tip_opinion_contact_length"}, {"qq 1234", "好用👍", "error_include"}};
        for (String[] c : refused) {
            submit(opinion, c[0], c[1]);
            int id = opinion.getResources().getIdentifier(c[2], "string", opinion.getPackageName());
            assertEquals(opinion.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // 150 CJK characters count as 300 against the limit of 200, so the field keeps 100 of them
        // and the counter reads "200/200".
        type(opinion, R.id.opinion_edit, new String(new char[150]).replace('\0', '跑'));
        assertEquals("200/200", text(opinion, R.id.opinion_count));

        // Four submissions are sent in a row on fresh opinion screens. The first three are
        // accepted and thanked, the fourth gets the limit toast after the log prompt, and only
        // three entries are stored.
        for (int i = 0; i < 4; i++) {
            opinion = open(settings, R.id.setting_opinion);
            submit(opinion, "qq 1234", "第" + i + "条");
            confirm(waitDialog(opinion.getString(R.string.tip_upload_log_choose)));
            if (i < 3) {
                confirm(waitDialog(opinion.getString(R.string.toast_opinion_success)));
            }
        }
        waitToast(opinion.getString(R.string.toast_opinion_count));
        JSONArray feedback = Settings.stored("10001").getJSONArray("feedback");
        assertEquals(3, feedback.size());
    }

    /** The FAQ page comes from the server the ks.server setting names. */
    @Test
    public void faqPageIsLoadedFromTheServer() throws Exception {
        SettingActivity settings = openSettings("13800000001");
        Activity faq = open(settings, R.id.setting_faq);
        assertEquals(FAQActivity.class, faq.getClass());
        String url = shadowOf(Screens.<WebView>view(faq, R.id.webview)).getLastLoadedUrl();
        // The WebView address is the ks.server value with "QA.html" appended. The same address is
        // then fetched directly to check the page content.
        assertEquals(System.getProperty("ks.server") + "QA.html", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("常见问题"));
        }
    }
}
