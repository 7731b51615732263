package com.norrevan.risk;

import com.norrevan.risk.models.Car;
import com.norrevan.risk.models.Customer;

import org.junit.Before;
import testing.AppTest;

/** Base of the risk tests that need a session: signs in as the data file's main account through the app's own model. */
public abstract class RiskTest extends AppTest {

    @Before
    public void signIn() throws Exception {
        Customer.token = "";
        new Customer(false).login("demo", "123456", Customer::loadData);
        waitFor(() -> !"".equals(Customer.token));
    }

    /** A device as the app's Car, parsed from the server's reply as the home map's info window holds it. */
    protected static Car car(String deviceId) throws Exception {
        Car[] car = new Car[1];
        new Customer(false).GetDevicePositionByDeviceID(deviceId, rs -> car[0] = new Car(rs.optJSONArray("DataList").optJSONObject(0)));
        waitFor(() -> car[0] != null);
        return car[0];
    }
}
