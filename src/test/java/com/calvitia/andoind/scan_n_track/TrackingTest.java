package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.db.QRDataRepository;
import com.calvitia.andoind.scan_n_track.ui.CustomFormFragment;
import com.calvitia.andoind.scan_n_track.ui.FragmentFactory;
import com.calvitia.andoind.scan_n_track.ui.ScannerFragment;
import com.calvitia.andoind.scan_n_track.ui.TrackFragment;
import com.calvitia.andoind.scan_n_track.util.InternetBroadcastReceiver;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppHarness {

    /**
     * QRCodeID 4 is the code lastScan(4) reads back; RETURN_MSG is the text the completion screen
     * shows.
     */
    private static final String ENTRY = "{\"SNTCodeID\":\"BAKERY-ENTRY\",\"QRCodeID\":\"4\",\"RETURN_MSG\":\"Welcome in, your visit is logged.\"}";

    private View track() {
        return waitForScreen(TrackFragment.class).getView();
    }

    /** Track, the scan button, then the camera's decoded text handed to the scanner. */
    private void scan(String text) {
        click(track(), R.id.checkin);
        ScannerFragment scanner = waitForScreen(ScannerFragment.class);
        // The decoded text is handed over as the camera's decoder would hand it, so no camera is
        // needed.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        idle();
    }

    private String completion() {
        return text(waitForScreen(FragmentFactory.class).getView(), R.id.completion_text);
    }

    @Test
    public void mainScreenAsksForGpsThenShowsNavigationByLogin() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Turned off before startMain so MainActivity finds GPS disabled when it starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startMain();
        assertEquals("Please Turn ON your GPS Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no location yet, Scan stays on Track: after code entry its button shows again.
        View track = track();
        click(track, R.id.btn_type_code);
        click(track, R.id.btn_type_scan);
        assertEquals(View.VISIBLE, track.findViewById(R.id.scan_container).getVisibility());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Clears the earlier alert, so the null check sees only this start's dialogs.
        ShadowAlertDialog.reset();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Track, Login, Sign up", menu());
        track();

        // Login status 1 changes the menu from the next start on.
        UserPreferences.putInt(app, "user.login.status", 1);
        startMain();
        assertEquals("Track, Edit, Logout", menu());
        track();
    }

    @Test
    public void scanSendsTheCodeAndShowsItsMessage() {
        startMain();
        scan(ENTRY);
        assertEquals("Welcome in, your visit is logged.", completion());
        JSONObject sent = lastScan(4);
        assertEquals("5550199", sent.optString("MOBILE_NO"));
        assertEquals("51.5", sent.optString("LATITUDE"));
        assertEquals("4", sent.optString("QRCodeID"));
        // SECURE is true for a scanned code and, as the typed-code test shows, for a typed one
        // too.
        assertTrue(sent.optBoolean("SECURE"));
        click(shown().getView(), R.id.done);
        track();

        // The payload may also come inside a URL's "a" parameter; a multi-scan code goes straight back.
        int stamps = backend.scansOf(3).size();
        scan("http://track.example/s?a={\"SNTCodeID\":\"BAKERY-STAMP\",\"QRCodeID\":\"3\",\"RETURN_MSG\":\"Stamp\"}");
        // Waited for rather than asserted, since a multi-scan code shows no completion screen and
        // goes straight back to Track.
        waitFor("the multi-scan code sent", () -> backend.scansOf(3).size() == stamps + 1);
        track();
        // Both codes scanned in this test, the entry and the stamp, are remembered.
        waitFor("the scanned codes remembered", () -> new com.calvitia.andoind.scan_n_track.db.UsedQRCodeRepository(app).getAllCodes().size() == 2);
    }

    @Test
    public void typedCodeIsCheckedSentAndSuggestedLater() {
        startMain();
        View track = track();
        click(track, R.id.btn_type_code);
        assertEquals(View.VISIBLE, track.findViewById(R.id.code_container).getVisibility());
        click(track, R.id.go);
        // Empty input is rejected on the field and nothing is sent.
        assertEquals("Enter a valid code to proceed", ((AutoCompleteTextView) track.findViewById(R.id.scan_id)).getError().toString());

        type(track, R.id.scan_id, "BAKERY-ENTRY");
        click(track, R.id.go);
        assertEquals("Welcome in, your visit is logged.", completion());
        // A typed code is sent as QR_CODE under its SNT id, yet it is still filed under code 4.
        assertEquals("BAKERY-ENTRY", lastScan(4).optString("QR_CODE"));
        assertTrue(lastScan(4).optBoolean("SECURE"));

        click(shown().getView(), R.id.done);
        AutoCompleteTextView input = track().findViewById(R.id.scan_id);
        // After a successful send, the typed code becomes the first suggestion.
        assertEquals("BAKERY-ENTRY", input.getAdapter().getItem(0));
    }

    @Test
    public void formValuesAreSentWithTheScan() throws Exception {
        startMain();
        // Code 1 has input fields, so a form opens instead of the completion screen.
        scan("{\"SNTCodeID\":\"BAKERY-DOOR\",\"QRCodeID\":\"1\",\"RETURN_MSG\":\"Hi\"}");
        View form = waitForScreen(CustomFormFragment.class).getView();
        assertEquals("Corner Bakery", text(form, R.id.txt_business_name));
        assertEquals("Tell us about your visit", text(form, R.id.txt_msg));
        // Fields appear in form order. The JSON below lists field 1 then field 2 in the same
        // order.
        View first = ((android.view.ViewGroup) form.findViewById(R.id.custom_input_form)).getChildAt(0);
        View second = ((android.view.ViewGroup) form.findViewById(R.id.custom_input_form)).getChildAt(1);
        assertEquals("Table number", text(second, R.id.text_input_label_text));
        type(first, R.id.text_input_edit_text, "Sam");
        type(second, R.id.text_input_edit_text, "7");
        click(form, R.id.done);
        assertEquals("Thanks for visiting Corner Bakery!", completion());
        assertEquals("[{\"LABEL\":\"Your name\",\"PK_QR_USER_INPUT_FIELD\":1,\"VALUE\":\"Sam\"},"
                + "{\"LABEL\":\"Table number\",\"PK_QR_USER_INPUT_FIELD\":2,\"VALUE\":\"7\"}]",
                lastScan(1).getJSONArray("INPUT_FIELDS").toString());

        // Shown as buttons: the choice is the value sent.
        click(shown().getView(), R.id.done);
        scan("{\"SNTCodeID\":\"BAKERY-RATE\",\"QRCodeID\":\"2\",\"RETURN_MSG\":\"Hi\"}");
        form = waitForScreen(CustomFormFragment.class).getView();
        RadioGroup group = form.findViewById(R.id.input_button_group);
        // Code 2's choice field is shown as two radio buttons.
        assertEquals(2, group.getChildCount());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        click(form, R.id.done);
        completion();
        // The choice field is code 2's second input, with key 4, and the checked button's text is
        // sent as its value.
        JSONObject chosen = lastScan(2).getJSONArray("INPUT_FIELDS").getJSONObject(1);
        assertEquals("Bad", chosen.getString("VALUE"));
        assertEquals(4, chosen.getInt("PK_QR_USER_INPUT_FIELD"));
    }

    @Test
    public void invalidCodeOffersRetryIntoCodeEntry() {
        startMain();
        View track = track();
        click(track, R.id.btn_type_code);
        type(track, R.id.scan_id, "NO-SUCH-CODE");
        click(track, R.id.go);
        assertEquals("This is not a valid Scan n Track code", completion());
        View retry = shown().getView().findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        click(shown().getView(), R.id.retry);
        assertEquals(View.VISIBLE, track().findViewById(R.id.code_container).getVisibility());
    }

    @Test
    public void offlineScanIsStoredThenUploadedWhenTheNetworkReturns() throws Exception {
        startMain();
        // Online, but the server is lost while the form is filled in: the scan is kept for later.
        scan("{\"SNTCodeID\":\"BAKERY-DOOR\",\"QRCodeID\":\"1\",\"RETURN_MSG\":\"Hi\"}");
        View form = waitForScreen(CustomFormFragment.class).getView();
        // Stopped after the form has loaded its fields and before done, so the send fails while
        // the device still counts as online.
        Backend.stop();
        click(form, R.id.done);
        // Lets the failed request end before the store is read.
        finishRequests();
        QRDataRepository stored = new QRDataRepository(app);
        assertEquals("1", stored.getAll().get(0).getQrId());
        // The thanks text still shows although the send failed.
        assertEquals("Thanks for visiting Corner Bakery!", completion());
        click(shown().getView(), R.id.done);

        // Offline now: the ENTRY scan still shows its message and becomes the second stored row.
        setOnline(false);
        scan(ENTRY);
        assertEquals("Welcome in, your visit is logged.", completion());
        waitFor("the scan stored", () -> stored.getAll().size() == 2);
        assertEquals("4", stored.getAll().get(1).getQrId());
        // Storing a scan offline enables the connectivity receiver that uploads later.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, InternetBroadcastReceiver.class)));
        // Counted now, so each later wait looks for exactly one upload per code.
        int sent = backend.scansOf(4).size();
        int filled = backend.scansOf(1).size();

        // The network is back, the server not yet: the uploads fail and the scans stay stored.
        setOnline(true);
        // setOnline broadcasts nothing, so the connectivity change is sent by hand.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        finishRequests();
        // A failed upload keeps both rows.
        assertEquals(2, stored.getAll().size());

        // Uploaded in a zone where it is now mid-afternoon: the time goes on the 24-hour clock.
        Backend.start();
        TimeZone zone = TimeZone.getDefault();
        // An offset that makes the local hour 15: at 09:xx UTC the zone is GMT+06:00, at 20:xx UTC
        // it is GMT-05:00. Hours 0 to 23 give offsets +15 to -8.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the stored scans uploaded", () -> backend.scansOf(4).size() == sent + 1 && backend.scansOf(1).size() == filled + 1);
        // Restored as soon as the upload is seen, before the assertions.
        TimeZone.setDefault(zone);
        // On the 24-hour clock, so 15 rather than 03. The pattern also allows 16 in case the hour
        // passes before the upload.
        assertTrue(lastScan(4).optString("USER_DATE_TIME").matches("\\d{4}-\\d\\d-\\d\\d 1[56]:\\d\\d"));
        // Rows are deleted only after their upload, so this is waited for.
        waitFor("the rows deleted", () -> stored.getAll().isEmpty());
    }

    @Test
    public void otherCodesShowWhatWasScanned() {
        startMain();
        scan("https://example.org/menu");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("URI", shadowOf(dialog).getTitle().toString());
        assertEquals("https://example.org/menu", shadowOf(dialog).getMessage().toString());

        ShadowAlertDialog.reset();
        // Passed to the activity directly, without the scanner screen.
        activity.onResult(new Result("MECARD:N:Ann Baker;TEL:5550100;;", null, null, BarcodeFormat.QR_CODE));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ADDRESSBOOK", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("5550100"));
    }

    @Test
    public void cameraPermissionIsAskedThenStartsOrCloses() {
        // Denied, so opening the scanner has to ask for the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        startMain();
        click(track(), R.id.checkin);
        waitForScreen(ScannerFragment.class);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces front. A new CameraInfo's facing is 0, which is back-facing, so camera 1
        // is the back one that the wait below expects to open.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // The permission result is replayed by hand, since Robolectric shows no system dialog.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the camera opened", () -> ShadowCamera.getLastOpenedCameraId() == 1);

        // A denial brings up the rationale dialog tagged "dialog", and its negative button
        // finishes the activity.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(rationale);
        ((AlertDialog) rationale.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
