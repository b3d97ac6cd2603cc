/*
 * Starts the app through its launcher with no device and checks that it opens on the login screen
 * with every field of the new-system form visible.
 */
package com.zenvinor.myControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherOpensTheLoginScreenWithItsFields() throws Exception {
        Activity activity = Screens.startLauncher();

        assertTrue(activity instanceof LoginActivity);
        // The app's static instance is set by the time the launcher Activity has started.
        assertTrue(myControlApp.instance != null);
        // With no saved system the screen opens on the form for a new one.
        for (int id : new int[] {R.id.txt_config_name, R.id.txt_system_url, R.id.txt_altern_system_url,
                R.id.txt_username, R.id.txt_password, R.id.save_config_button}) {
            View view = activity.findViewById(id);
            assertNotNull(view);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // The Login button is only required to exist, not to be visible.
        assertNotNull(activity.findViewById(R.id.login_button));
    }
}
