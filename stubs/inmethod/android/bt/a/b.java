// Stand-in for the InMethod BT library's command base (inmethod.android.bt.a.b).
package inmethod.android.bt.a;

/** Bytes to write to the device, and the handler told when the command times out. */
public abstract class b {
    private final byte[] data;
    private inmethod.android.bt.b.a callBackHandler;

    protected b(byte[] data) {
        this.data = data;
    }

    public void setCallBackHandler(inmethod.android.bt.b.a handler) {
        this.callBackHandler = handler;
    }

    public inmethod.android.bt.b.a getCallBackHandler() {
        return callBackHandler;
    }

    public byte[] getData() {
        return data;
    }
}
