// Stand-in for the InMethod library's "SetGetRun" command (inmethod.a.b).
package inmethod.a;

import java.nio.charset.Charset;

/** Starts an extended strap measuring. */
public class b extends inmethod.android.bt.a.b {
    public b() {
        super("SetGetRun".getBytes(Charset.forName("US-ASCII")));
    }
}
