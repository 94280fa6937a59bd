package com.tallalio.audio;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started as Android starts it, with the stub servers running; each test a new process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void endProcess() throws Exception {
        Host.reset();
    }
}
