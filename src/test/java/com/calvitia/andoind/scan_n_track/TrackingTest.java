package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.FragmentFactory;
import com.calvitia.andoind.scan_n_track.ui.TrackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppHarness {

    @Test
    public void typedCode() {
        startMain();
        View track = waitForScreen(TrackFragment.class).getView();
        click(track, R.id.btn_type_code);
        type(track, R.id.scan_id, "BAKERY-ENTRY");
        click(track, R.id.go);
        View done = waitForScreen(FragmentFactory.class).getView();
        assertEquals("Welcome in, your visit is logged.", text(done, R.id.completion_text));
        assertEquals(1, backend.scansOf(4).size());
    }
}
