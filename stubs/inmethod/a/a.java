// Stand-in for the InMethod library's profile command (inmethod.a.a): writes a user profile.
package inmethod.a;

public class a extends inmethod.android.bt.a.b {
    public a(c profile) {
        super(profile.toBytes());
    }
}
