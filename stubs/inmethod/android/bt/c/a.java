// Stand-in for the InMethod BT library's command protocol (inmethod.android.bt.c.a): the
// characteristics a connection enables notifications on.
package inmethod.android.bt.c;

import java.util.List;

public abstract class a {
    private final List<String> requiredUUIDs;

    protected a(List<String> requiredUUIDs) {
        this.requiredUUIDs = requiredUUIDs;
    }

    public List<String> getRequiredUUIDs() {
        return requiredUUIDs;
    }
}
