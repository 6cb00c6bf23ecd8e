package com.pelredor.lib;

import static org.junit.Assert.assertNotNull;

import com.brataren.ab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SLaunchActivityTest {

    @Test
    public void opensItsLauncherLayout() {
        SLaunchActivity activity = Robolectric.buildActivity(SLaunchActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.mainframe));
        assertNotNull(activity.findViewById(R.id.show));
    }
}
