/*
 * Round-trips a Warning through a Parcel and checks that its entries survive, including the
 * derived "carNumAndInter", which comes out as the car number between two slashes when only
 * CarNumber is given.
 */
package com.norrevan.risk.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    /** An alarm read back from a parcel keeps its entries. */
    @Test
    public void parceledAlarmKeepsItsEntries() throws Exception {
        Warning<String, Object> w = new Warning<>(new JSONObject("{\"ID\":\"7\",\"CarNumber\":\"京A12345\",\"AlarmType\":\"低电报警\",\"BLat\":39.9,\"BLng\":116.4}"));
        Parcel p = Parcel.obtain();
        w.writeToParcel(p, 0);
        // Writing leaves the position at the end, so it is rewound to 0 before the creator reads.
        p.setDataPosition(0);
        Warning<?, ?> back = Warning.CREATOR.createFromParcel(p);
        assertEquals("低电报警", back.get("AlarmType"));
        assertEquals("/京A12345/", back.get("carNumAndInter"));
    }
}
