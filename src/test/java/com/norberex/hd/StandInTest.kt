package com.norberex.hd

import org.junit.After
import org.junit.Before
import org.junit.BeforeClass

/**
 * What every test of a job shares: the API server stand-in running before the app is made (its
 * address is the app's hd.api.url setting), a fresh start (Ui.fresh) and, at the end, no request
 * left on its way into the next test (Ui.drain).
 */
abstract class StandInTest {
    /**
     * The stub server has to be running before Robolectric makes the application, which reads its
     * address.
     */
    companion object {
        @BeforeClass @JvmStatic fun server() { ApiStub.port }
    }

    @Before fun fresh() = Ui.fresh()
    @After fun drain() = Ui.drain()
}
