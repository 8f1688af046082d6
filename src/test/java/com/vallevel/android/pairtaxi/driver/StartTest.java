/*
 * Runs straight under RobolectricTestRunner without the shared test base, checking what
 * Application setup leaves in place at startup and how an uncaught exception is written to the
 * error folder.
 */
package com.vallevel.android.pairtaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrerel.android.BaseFragment;
import com.alrerel.android.IAware;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnTheLoginScreenWithNoSavedDriver() {
        // Before any activity exists, the application must already have filled the static context,
        // async client, database helper and cookie store, and the default language must be
        // English.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertEquals(RuntimeEnvironment.getApplication(), IAware.$CONTEXT);
        assertNotNull(Constant.$ASYNC_CLIENT);
        assertNotNull(Constant.Local.$DATABASE_HELPER);
        assertNotNull(Constant.$COOKIE_STORE);
        assertEquals("en", Locale.getDefault().getLanguage());
        // With no saved driver, building and setting up MainActivity_ must land on the login
        // fragment.
        Robolectric.buildActivity(MainActivity_.class).setup();
        assertTrue(BaseFragment.mFragment instanceof LoginFragment_);
    }

    @Test
    public void aCrashIsWrittenToTheErrorFolder() throws Exception {
        ((Application) RuntimeEnvironment.getApplication()).onUncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] logs = new File(Constant.Local.$ERROR).listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("1-0-1-\\d+\\.txt"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }
}
