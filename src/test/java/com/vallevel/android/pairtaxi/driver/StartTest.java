package com.vallevel.android.pairtaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrerel.android.BaseFragment;
import com.alrerel.android.IAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheLoginScreenWithNoSavedDriver() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertEquals(RuntimeEnvironment.getApplication(), IAware.$CONTEXT);
        assertNotNull(Constant.$ASYNC_CLIENT);
        assertNotNull(Constant.Local.$DATABASE_HELPER);
        Robolectric.buildActivity(MainActivity_.class).setup();
        assertTrue(BaseFragment.mFragment instanceof LoginFragment_);
    }
}
