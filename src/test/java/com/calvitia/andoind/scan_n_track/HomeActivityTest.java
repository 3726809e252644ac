/*
 * Checks HomeActivity's phone-number gate: an empty or non-numeric entry gets a field error and
 * starts nothing, a valid number is stored and starts MainActivity, and a second launch with the
 * number stored goes straight to MainActivity.
 */
package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String submit(HomeActivity activity, String number) {
        EditText input = activity.findViewById(R.id.mobile_number);
        input.setText(number);
        activity.findViewById(R.id.submission).performClick();
        // Returns the field's error text, or null when none is set.
        return input.getError() == null ? null : input.getError().toString();
    }

    @Test
    public void phoneNumberGate() {
        HomeActivity activity = launch();
        assertEquals("Enter your phone number to proceed", submit(activity, ""));
        assertEquals("Enter a valid phone number to proceed", submit(activity, "abc"));
        // Neither refused entry started another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        submit(activity, "+1 555 123 4567");
        assertEquals("+1 555 123 4567", UserPreferences.getMobileNumber(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Launched again after the number was stored, HomeActivity forwards at once without input.
        HomeActivity again = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
