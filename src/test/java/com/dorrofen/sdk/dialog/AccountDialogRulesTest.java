/*
 * Robolectric tests of the account dialog rules. The saved-username list keeps the five newest
 * names, and a delete shifts the rest up. ConfirmDialog reports the pressed button's constant to
 * its listener. The user center shows or hides three views by user type and saved login type. The
 * login flag is set by reflection and reset after each test.
 */
package com.dorrofen.sdk.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.dorrofen.sdk.lib.R;
import com.dorrofen.sdk.minterface.RatelGameSDK;
import com.dorrofen.sdk.minterface.RatelGameTool;
import com.dorrofen.sdk.social.LoginStorage;
import com.dorrofen.sdk.storage.DataManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void setLogin(boolean login) throws Exception {
        // isLogin is private; set with a null target works because it is a static field.
        Field field = RatelGameSDK.class.getDeclaredField("isLogin");
        field.setAccessible(true);
        field.set(null, login);
    }

    @After
    public void tearDown() throws Exception {
        setLogin(false);
    }

    @Test
    public void savedUsernamesKeepFiveNewestAndDeleteShiftsUp() {
        // Traced as newest-first with repeats moved to the front, after fay the list is fay, eve,
        // dan, alice, carol, and bob, the oldest, has dropped off.
        for (String name : new String[]{"bob", "alice", "carol", "alice", "dan", "eve", "fay"}) {
            RatelGameTool.saveUsername(name, activity);
        }
        assertArrayEquals(new String[]{"fay", "eve", "dan", "alice", "carol"}, RatelGameTool.readStringArray("usernames", activity));

        new LoginDialog(activity, activity, 0);
        // Row 1 is eve, the second newest name.
        View row = LoginDialog.usernameAdapter.getView(1, null, LoginDialog.getUsernameListView());
        row.findViewById(R.id.login_listview_del).performClick();
        // the ConfirmDialog's first button carries the "yes, delete" action
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_del_no).performClick();
        // The array keeps five slots with "" in the freed last one, while the adapter counts only
        // the four names.
        assertArrayEquals(new String[]{"fay", "dan", "alice", "carol", ""}, RatelGameTool.readStringArray("usernames", activity));
        assertEquals(4, LoginDialog.usernameAdapter.getCount());
        assertEquals(View.GONE, LoginDialog.getUsernameListLayout().getVisibility());
    }

    @Test
    public void confirmDialogTellsItsListenersWhichButtonWasPressed() {
        List<Integer> pressed = new ArrayList<Integer>();
        // Records each which value in call order, so the assertion also checks that no was
        // reported before yes.
        DialogInterface.OnClickListener listener = (dialog, which) -> pressed.add(which);
        ConfirmDialog dialog = new ConfirmDialog.Builder(activity).setPositiveButton(R.string.dialog_del_yes, listener)
                .setNegativeButton(R.string.dialog_del_no, listener).create();
        dialog.findViewById(R.id.dialog_del_no).performClick();
        dialog.findViewById(R.id.dialog_del_yes).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), pressed);
    }

    @Test
    public void userCenterButtonsFollowUserTypeAndLoginType() throws Exception {
        DataManager.init();
        DataManager.getSdkConfig().setContext(activity);
        DataManager.getSdkConfig().setUserType("1");
        setLogin(true);
        LoginDialog2 center = new LoginDialog2(5);
        // userType, saved login type -> visibility of third-party bind, upgrade, change password
        String[][] cases = {{"1", "3", "GGV"}, {"0", "3", "VVG"}, {"1", "", "GGV"}, {"0", "4", "GGG"},
                {"1", "1", "GGG"}, {"1", "0", "VVG"}};
        for (String[] c : cases) {
            DataManager.getSdkConfig().setUserType(c[0]);
            new LoginStorage().saveLoginType(activity, c[1]);
            // The same LoginDialog2 is set up again for each case, so visibility must follow the
            // current values, not those from the first call.
            center.setupView(activity, 5);
            View root = center.getContentView();
            String seen = "";
            for (int id : new int[]{R.id.ll_third_login, R.id.user_button_7, R.id.user_button_8}) {
                seen += root.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "G";
            }
            // The message names the failing case, such as "0/4".
            assertEquals(c[0] + "/" + c[1], c[2], seen);
        }
    }
}
