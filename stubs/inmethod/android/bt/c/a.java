// Stand-in for the InMethod BT library's command protocol (inmethod.android.bt.c.a).
package inmethod.android.bt.c;

import java.util.List;

/** The characteristics a connection enables notifications on. */
public abstract class a {
    private final List<String> requiredUUIDs;

    protected a(List<String> requiredUUIDs) {
        this.requiredUUIDs = requiredUUIDs;
    }

    public List<String> getRequiredUUIDs() {
        return requiredUUIDs;
    }
}
