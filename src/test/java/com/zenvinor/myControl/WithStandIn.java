package com.zenvinor.myControl;

import org.junit.After;
import org.junit.Before;

import standin.DeviceStandIn;

/** Test base: the device stand-in of stubs/ for each test, and the app's session ended after it. */
public abstract class WithStandIn {
    /**
     * Replaced before each test; subclasses reach the device model through it.
     */
    protected DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        device = Login.standIn();
    }

    @After
    public void stopDevice() throws Exception {
        // As the app going to the background: pending requests dropped, logout sent and answered.
        // Then the session manager singleton goes, as with the process on a device, so that
        // nothing of this test answers into the next one in the same JVM.
        Login.endSession();
        device.stop();
    }
}
