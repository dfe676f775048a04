// Stand-in for ShareSDK's cn.sharesdk.framework.Platform.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Signs in as the account set up for the stand-in with setStandInUser, and reports shares as done.
 * Results reach the listener on the main looper.
 */
public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    /** Action codes passed to the listener. */
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private static final HashMap<String, String[]> STAND_IN_USERS = new HashMap<>();

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    /**
     * Sets the account that showUser signs in as on this platform; a null userId removes it, and
     * sign-in is then cancelled as if the person backed out.
     */
    public static synchronized void setStandInUser(String platformName, String userId, String token,
                                                   String userName, String userIcon, String unionid) {
        if (userId == null) {
            STAND_IN_USERS.remove(platformName);
        } else {
            STAND_IN_USERS.put(platformName, new String[]{userId, token, userName, userIcon, unionid});
        }
    }

    public String getName() {
        return name;
    }

    /** The "Id" set with ShareSDK.setPlatformDevInfo, 0 when none. */
    public int getId() {
        HashMap<String, Object> info = ShareSDK.getDevInfo(name);
        Object id = info == null ? null : info.get("Id");
        return id instanceof Integer ? (Integer) id : 0;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Authorized: an account with a token is signed in. */
    public boolean isValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Signs in as the stand-in account and reports its user info. */
    public void showUser(String account) {
        final String[] user;
        synchronized (Platform.class) {
            user = STAND_IN_USERS.get(name);
        }
        if (user == null) {
            report(ACTION_USER_INFOR, null);
            return;
        }
        db.put("userID", user[0]);
        db.put("token", user[1]);
        db.put("nickname", user[2]);
        db.put("icon", user[3]);
        db.put("unionid", user[4]);
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", user[0]);
        res.put("nickname", user[2]);
        res.put("icon", user[3]);
        res.put("unionid", user[4]);
        report(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        report(ACTION_SHARE, new HashMap<String, Object>(params.values));
    }

    /** A null res reports a cancel. */
    private void report(final int action, final HashMap<String, Object> res) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (res != null) {
                    listener.onComplete(Platform.this, action, res);
                } else {
                    listener.onCancel(Platform.this, action);
                }
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageData(android.graphics.Bitmap imageData) {
            values.put("imageData", imageData);
        }
    }
}
