package com.valtavo.euvpn.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.valtavo.euvpn.AppTestSupport;
import com.valtavo.euvpn.R;
import com.valtavo.euvpn.utils.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsUnderTheAppAndShowsTheFirstLoadingStep() throws Exception {
        Activity activity = AppTestSupport.launch().get();

        assertTrue(activity instanceof SplashActivity);
        assertTrue(activity.getApplication() instanceof MainApplication);
        TextView text = (TextView) ((TextSwitcher) activity.findViewById(R.id.tsText)).getCurrentView();
        assertEquals(activity.getString(R.string.splash_text_1), text.getText().toString());
        View firstStep = activity.findViewById(R.id.slv1);
        assertEquals(View.VISIBLE, firstStep.findViewById(R.id.slvProgress).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.slv2).findViewById(R.id.slvProgress).getVisibility());
    }
}
