package com.sydetia.hive;

import com.sydetia.hive.models.Customer;

import org.junit.Before;
import testing.AppTest;

/** Base of the hive tests that need a session: signs in as the data file's main account through the app's own model. */
public abstract class HiveTest extends AppTest {

    @Before
    public void signIn() throws Exception {
        Customer.token = "";
        new Customer(false).login("demo", "123456", Customer::loadData);
        waitFor(() -> !"".equals(Customer.token));
    }
}
