/*
 * Logs in with a known account from the launcher and checks the effects of success: home opens,
 * the app holds the account and profile, the push alias is the ksid, and synced records leave a
 * timestamp.
 */
package com.fenvavo.run.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.activity.HomeActivity;
import com.fenvavo.run.service.DbService;
import com.igexin.sdk.PushManager;
import org.junit.Test;

public class LoginTest extends AccountSteps {

    @Test
    public void phoneAndPasswordOpenHomeWithTheAccountSavedItsDatabaseAndRecordsSynced() throws Exception {
        Activity home = logIn(openLogin(), "13800000001", "123456");
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("10001", AppContext.getInstance().getAuthAccount().getKsid());
        assertEquals("奥森团长", AppContext.getInstance().getUserInfo().getNickname());
        assertEquals("10001", PushManager.getInstance().getAlias());
        // The database path ends with the ksid, so each account gets its own file.
        assertTrue(AppContext.getInstance().get_dbHelper().getDb().getPath().endsWith("/10001"));
        assertFalse(DbService.getInstance(home).getRecentTimeStamp().isEmpty());
    }
}
