package com.renletec.android.pizaiyang;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app test: the app joined as on a device (AppTestSupport) before each test, and cleared after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startApp() throws Exception {
        AppTestSupport.setUp();
    }

    @After
    public void clearApp() throws Exception {
        AppTestSupport.tearDown();
    }
}
