package com.calritia.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeSet;
import java.util.stream.Collectors;

public class AppOpenManagerTest extends AppTest {

    @Test
    public void foregroundWithNoAdLoadsAgainAndShowsNothing() {
        // A new process has no started activity; ProcessLifecycleOwner is a singleton that outlives earlier tests.
        Object owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ShadowLog.clear();

        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle();

        // Managers of earlier tests' applications still observe the singleton and log the same lines.
        assertEquals("[Can not show ad., call onStart]", ShadowLog.getLogsForTag("AppOpenManager").stream()
                .map(log -> log.msg).collect(Collectors.toCollection(TreeSet::new)).toString());
        assertNull(nextStarted(main));
        // The shared instance is the running application, which holds this manager.
        assertSame(RuntimeEnvironment.getApplication(), PhotoFrameApplication.getInstance());
        assertNotNull(PhotoFrameApplication.getInstance().appOpenManager);
    }
}
