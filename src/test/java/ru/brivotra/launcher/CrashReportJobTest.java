package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.core.CrashReporter;

/**
 * RedeskApp's start installs the crash handler; a crash is written to last_crash.json
 * before its upload, and a report that could not be sent stays for the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RedeskApp.class)
public class CrashReportJobTest {

    @Test
    public void appStartInstallsHandlerAndCrashIsKeptUntilSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(CrashReporter.installed.get());

        CrashReporter.recordCrash(app, Thread.currentThread(), new IllegalStateException("boom"));
        File saved = new File(app.getFilesDir(), "last_crash.json");
        JSONObject report = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals(Thread.currentThread().getName(), report.getString("thread"));
        assertTrue(report.getString("stack").startsWith("java.lang.IllegalStateException: boom"));

        try {
            CrashReporter.deleteOldCrashFiles(app); // no report server here: the upload fails
        } catch (Throwable ignored) {
        }
        assertTrue(saved.exists());
    }
}
