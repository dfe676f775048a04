// Stand-in for the InMethod BT library's advertisement record (inmethod.android.bt.b_2).
package inmethod.android.bt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One length-type-data structure of a BLE scan record. */
public class b_2 {
    private final int type;
    private final byte[] data;

    private b_2(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /** The records up to the first zero length or the end; null gives none. */
    public static List<b_2> parseScanRecord(byte[] scanRecord) {
        List<b_2> records = new ArrayList<>();
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) break;
            records.add(new b_2(scanRecord[i + 1] & 0xFF, Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
            i += length + 1;
        }
        return records;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
