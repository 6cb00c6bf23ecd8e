package com.taltevel.channel;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.brataren.ab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithItsFiveButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.bt_login, R.id.bt_pay, R.id.bt_exit, R.id.bt_enterGame, R.id.bt_logout};
        String[] texts = {"Login", "Pay", "Exit", "Enter game", "Logout"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
    }
}
