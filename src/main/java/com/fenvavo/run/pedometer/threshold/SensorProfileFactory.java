/*
 * Picks a threshold profile for the running device by matching manufacturer plus model against a
 * table of id-tagged entries. The first entry whose text ends with that name supplies its leading
 * character as the id. A switch then maps the id to a new profile instance on every call.
 */
package com.fenvavo.run.pedometer.threshold;

import android.os.Build;

import io.chgocn.plug.util.DeviceInfo;
import io.chgocn.plug.util.Log2;

public class SensorProfileFactory {
    private static final String TAG = "DEBUG-DEV: " + SensorProfileFactory.class.getSimpleName();

    // "<profile id>@<manufacturer><model>"
    public final static String[] MODEL_TABLE = {
            "0@TBD",
            "1@TBD",
            "2@MeizuM353",
            "3@samsungSCH-N719",
            "4@TBD",
            "5@XiaomiHM NOTE 1TD",
            "6@XiaomiMI 3",
            "2@Meizum2",
            "3@samsungSM-G9006V",
            "7@HUAWEI MHA-AL00",
    };

    public static SensorProfile getSensorParameter() {
        SensorProfile profile;
        String name = Build.MANUFACTURER + Build.MODEL;
        Log2.e(TAG, DeviceInfo.printSystemInfo());
        // With no match the id stays 0, which gives SensorProfileB.
        char channel = '0';
        for (String s : MODEL_TABLE){
            // The device name must be a suffix of the entry, so the entry 0@TBD matches the name
            // TBD and also just D. Only the first character is read, so each id is a single
            // character.
            if (s.endsWith(name)) {
                channel = s.charAt(0);
                break;
            }
        }
        switch (channel){
            case '0':
                profile = new SensorProfileB();
                break;

            case '1':
                profile = new SensorProfileA();
                break;

            case '2':
                profile = new SensorProfileE();
                break;

            case '3':
                profile = new DefaultSensorProfile();
                break;

            case '5':
                profile = new SensorProfileC();
                break;

            case '6':
                profile = new SensorProfileD();
                break;
            case '7':
                profile = new SensorProfileF();
                break;

            default:
                profile = new DefaultSensorProfile();
                break;
        }

        return profile;
    }
}
