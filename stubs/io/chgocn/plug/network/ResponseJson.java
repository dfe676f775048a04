package io.chgocn.plug.network;

/**
 * Stands in for the app's base library (io.chgocn.plug): the server's reply envelope
 * {"ret":200,"msg":"","time":"yyyy-MM-dd HH:mm:ss","unread":{"count":0},"data":"<JSON text>"},
 * read with fastjson. ret 2xx = ok, 401 = token invalid, 402 = logged in elsewhere (msg = JSON
 * {logintime, brand}), 403 = illegal request, 404 = account disabled, 500 = server database error.
 */
public class ResponseJson {

    private int ret;
    private String msg;
    private String data;
    private String time;
    private Unread unread;

    /** Unread messages waiting for the user. */
    public static class Unread {
        private int count;

        public void setCount(int count) {
            this.count = count;
        }

        public boolean hasMsg() {
            return count > 0;
        }
    }

    public boolean isSuccessful() {
        return ret >= 200 && ret < 300;
    }

    public boolean invalidToken() {
        return ret == 401;
    }

    public boolean multiLoginTip() {
        return ret == 402;
    }

    public boolean invalidRequest() {
        return ret == 403;
    }

    public boolean invalidAccount() {
        return ret == 404;
    }

    public boolean serverDbError() {
        return ret == 500;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Unread getUnread() {
        return unread;
    }

    public void setUnread(Unread unread) {
        this.unread = unread;
    }
}
