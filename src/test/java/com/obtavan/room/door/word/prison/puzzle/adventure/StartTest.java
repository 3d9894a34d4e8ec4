package com.obtavan.room.door.word.prison.puzzle.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        GameHost.reset();
    }

    @Test
    public void launcherStartsTheGameWithUnityInItsContainerAndTheSplashShowing() {
        UnityPlayerActivity activity = GameHost.launch().get();

        FrameLayout container = activity.findViewById(ViewIds.unityContainer);
        assertSame(activity.getUnityPlayerConnection().getFrameLayout(), container.getChildAt(0));
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.splashView).getVisibility());
    }
}
