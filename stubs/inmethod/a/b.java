// Stand-in for the InMethod library's "SetGetRun" command (inmethod.a.b): starts an extended
// strap measuring.
package inmethod.a;

import java.nio.charset.Charset;

public class b extends inmethod.android.bt.a.b {
    public b() {
        super("SetGetRun".getBytes(Charset.forName("US-ASCII")));
    }
}
