package com.sydetia.hive.models;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarTest {

    /** Decimal readings from the server are kept, in the car and in its OBD data. */
    @Test
    public void decimalReadingsAreKept() throws Exception {
        Car c = new Car(new JSONObject("{\"DeviceID\":\"1001\",\"Speed\":12.5,\"YdayMileage\":3.2,\"obdField\":{\"mileage\":1500.5,\"rpm\":800}}"));
        assertEquals(12.5f, c.Speed, 0);
        assertEquals(3.2f, c.YdayMileage, 0);
        assertEquals(1500.5f, c.obdField.mileage, 0);
        assertEquals(800, c.obdField.rpm);
    }
}
