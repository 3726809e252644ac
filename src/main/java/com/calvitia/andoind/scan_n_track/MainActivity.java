/*
 * Hosts the main screen, swapping fragments into one content frame in response to bottom
 * navigation and to callbacks from the track, scanner, form, login, registration and completion
 * fragments. A scan reaches fetchQrDetails from onResult or onCodeSubmitted. fetchQrDetails asks a
 * server for the code's details, then either opens an input form or calls sendScanData, which
 * posts the scan and picks the next screen. The latitude and longitude strings, filled by
 * requestLocation from last known fixes, are attached to each scan. When the device is offline or
 * a post fails, the scan is stored in a local repository and a connectivity receiver is enabled.
 */
package com.calvitia.andoind.scan_n_track;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.persistence.room.Room;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.zxing.Result;
import com.calvitia.andoind.scan_n_track.scan.ScanResultHandler;
import com.calvitia.andoind.scan_n_track.business.R;
import com.calvitia.andoind.scan_n_track.ui.BaseFragment;
import com.calvitia.andoind.scan_n_track.ui.CustomFormFragment;
import com.calvitia.andoind.scan_n_track.ui.FragmentFactory;
import com.calvitia.andoind.scan_n_track.ui.LoginFragment;
import com.calvitia.andoind.scan_n_track.ui.RegistrationFragment;
import com.calvitia.andoind.scan_n_track.ui.ScannerFragment;
import com.calvitia.andoind.scan_n_track.ui.TrackFragment;
import com.calvitia.andoind.scan_n_track.db.QRData;
import com.calvitia.andoind.scan_n_track.db.QRDataRepository;
import com.calvitia.andoind.scan_n_track.db.QrDataParcel;
import com.calvitia.andoind.scan_n_track.db.SNTDatabase;
import com.calvitia.andoind.scan_n_track.db.ScanRecord;
import com.calvitia.andoind.scan_n_track.db.UsedQRCodeRepository;
import com.calvitia.andoind.scan_n_track.util.ConnectivityChecker;
import com.calvitia.andoind.scan_n_track.util.InternetBroadcastReceiver;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;
import com.calvitia.andoind.scan_n_track.network.JsonRequestTask;
import com.calvitia.andoind.scan_n_track.network.JsonResponseListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements TrackFragment.CheckInListener,
        FragmentFactory.CompletionListener,
        CustomFormFragment.OnFormSubmitListener,
        LoginFragment.LoginListener,
        RegistrationFragment.RegistrationListener,
        ScannerFragment.ScannerListener {
    /**
     * Used to check whether GPS is on and to read last known fixes in requestLocation.
     */
    LocationManager locationManager;

    /**
     * Both stay null until requestLocation finds a fix, and onScanRequested and onCodeSubmitted
     * refuse to go on while either is null.
     */
    String latitude, longitude;
    /**
     * Replaced by a new repository on each captureCode call.
     */
    UsedQRCodeRepository scanCapture;
    private BottomNavigationView bottomNavigation;
    private TrackFragment trackFragment;
    private ScannerFragment scannerFragment;
    /**
     * With 1, fetchQrDetails uses the id-based lookup and sendScanData sends the "QRCodeID" key.
     * With 2, both use the code-based endpoints and the key is "QR_CODE".
     */
    private int mode = 1;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    LoginFragment loginFragment;
    SNTDatabase database = null;
    /**
     * Shared by the signup and edit items. It is cleared when the track item is chosen, so the
     * next signup or edit gets a fresh fragment.
     */
    RegistrationFragment editFragment = null;
    /**
     * Set in onCompleted and read through getShouldClose.
     */
    private boolean shouldClose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the Room database named "snt-db", and onDestroy calls SNTDatabase.destroyInstance
        // before the activity goes away.
        database = Room.databaseBuilder(getApplicationContext(), SNTDatabase.class, "snt-db")
                .build();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the user is asked to turn it on and no location is read now. The first
        // scan attempt then calls requestLocation again.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDialog();

        } else {

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                requestLocation();
            }


        }
        setContentView(R.layout.activity_main);

        // The literal "business" does not contain "lite", so the bottom-navigation branch is the
        // one that runs.
        if ("business".contains("lite")) {
            navigateTo(R.id.navigation_track);
        } else {
            bottomNavigation = findViewById(R.id.bottom_navigation);

            findViewById(R.id.bottom_navigation_border).setVisibility(View.VISIBLE);

            bottomNavigation.setVisibility(View.VISIBLE);
            // Logged-in users keep edit and logout, and others keep signup and login, so the menu
            // matches the current session.
            if (UserPreferences.isLoggedIn(this)) {
                bottomNavigation.getMenu().removeItem(R.id.navigation_signup);
                bottomNavigation.getMenu().removeItem(R.id.navigation_login);
            } else {
                bottomNavigation.getMenu().removeItem(R.id.navigation_edit);
                bottomNavigation.getMenu().removeItem(R.id.navigation_logout);
            }
            bottomNavigation.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            navigateTo(item.getItemId());
                            return true;
                        }
                    });

            // Selecting the track item fires the listener above, which shows the track fragment as
            // the first screen.
            bottomNavigation.setSelectedItemId(R.id.navigation_track);
        }
    }

    /**
     * Maps a menu id to a screen. Each fragment is created once and reused, except that going to
     * track drops the registration fragment. Logout clears stored user data and recreates the
     * activity, so onCreate rebuilds the menu for a signed-out user. Ids other than these five do
     * nothing.
     */
    private void navigateTo(int id) {
        switch (id) {

            case R.id.navigation_track:
                editFragment = null;
                showTrackFragment();
                break;
            case R.id.navigation_login:
                if (loginFragment == null) {
                    loginFragment = LoginFragment.newInstance();
                }
                showFragment(loginFragment);
                break;
            case R.id.navigation_signup:
                if (editFragment == null) {
                    editFragment = RegistrationFragment.newInstance();
                }

                showFragment(editFragment);
                break;
            case R.id.navigation_edit:
                if (editFragment == null) {
                    editFragment = RegistrationFragment.newInstance();
                }
                showFragment(editFragment);
                break;

            case R.id.navigation_logout:
                UserPreferences.clearUserData(getApplicationContext());
                recreate();
                break;
        }

    }

    /**
     * Each call replaces the content frame and adds the swap to the back stack, so Back steps to
     * the previous fragment.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentframe, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

    /**
     * "LOGIN" switches to the login tab. "TRACKER_LOGIN" pops the top fragment and recreates the
     * activity, which rebuilds the menu. Any other action, null included, selects the track tab.
     */
    @Override
    public void onTrackerAction(String action) {
        if ("LOGIN".equalsIgnoreCase(action))
            bottomNavigation.setSelectedItemId(R.id.navigation_login);
        else if ("TRACKER_LOGIN".equalsIgnoreCase(action)) {
            getSupportFragmentManager().popBackStack();
            recreate();
        } else
            bottomNavigation.setSelectedItemId(R.id.navigation_track);
    }

    private void showTrackFragment() {

        Log.d("PRESENT CHECK IN", "TRUE");
        if (trackFragment == null) {
            trackFragment = TrackFragment.newInstance();
        }
        showFragment(trackFragment);
    }

    public boolean getShouldClose() {
        return shouldClose;
    }

    /**
     * The scanner opens only once both coordinates are known. Otherwise a toast is shown and a new
     * location read is tried, so a later tap can succeed.
     */
    @Override
    public void onScanRequested() {
        if (null == scannerFragment) {
            scannerFragment = ScannerFragment.newInstance();
        }
        if (latitude != null && longitude != null)
            showFragment(scannerFragment);
        else {
            Toast.makeText(this, "Unable to fetch location, please try again later", Toast.LENGTH_LONG)
                    .show();
            requestLocation();
        }
    }

    @Override
    public void onCodeSubmitted(String code) {

        if (this.latitude != null && longitude != null) {
            // A typed code has no SNT id or message yet; the details lookup fills in the message.
            QRData qrData = new QRData(code, "", "");
            qrData.setLatitude(this.latitude);
            qrData.setLongitude(this.longitude);
            fetchQrDetails(qrData);
        } else {
            Toast.makeText(this, "Unable to fetch location, please try again later", Toast.LENGTH_LONG)
                    .show();
            requestLocation();
        }
    }

    /**
     * Scanned text is expected to be JSON with SNTCodeID, QRCodeID and RETURN_MSG. When it is a
     * valid URL that mentions all three names, the JSON is read from its "a" query parameter
     * instead. Text that does not parse, or that lacks one of the keys, ends in the catch block.
     */
    @Override
    public void onResult(Result rawResult) {
        Log.d("SCAN_RESULT", rawResult.toString());
        try {
            String origResult = rawResult.toString();
            String message = rawResult.toString();
            Log.d("CONTAINS", origResult.contains("SNTCodeID") + " && " + origResult.contains("QRCodeID") + " && "
                    + origResult.contains("RETURN_MSG"));
            if (origResult.contains("SNTCodeID") && origResult.contains("QRCodeID") && origResult.contains("RETURN_MSG") && URLUtil.isValidUrl(origResult)) {
                Uri link = Uri.parse(origResult);
                String payload = link.getQueryParameter("a");
                if (payload != null)
                    message = payload;
            }

            Log.i("MESSAGE", message);
            JSONObject result = new JSONObject(message);
            // getString throws when a key is missing, which sends the scan to the generic handler
            // below.
            String SNTCodeID = result.getString("SNTCodeID");

            if (SNTCodeID != null && !SNTCodeID.isEmpty()) {
                String QRCodeID = result.getString("QRCodeID");
                String RETURN_MSG = result.getString("RETURN_MSG");

                QRData qrData = new QRData(QRCodeID, SNTCodeID, RETURN_MSG);
                qrData.setLatitude(this.latitude);
                qrData.setLongitude(this.longitude);

                boolean isConnected = ConnectivityChecker.getInstance(this).isNetworkAvailable();
                // Offline, the scan is saved locally and the connectivity receiver is turned on to
                // send it later. The code's own RETURN_MSG is shown at once, with no server
                // lookup.
                if (!isConnected) {

                    Log.d("NETWORK", "OFFLIEN");

                    QRDataRepository repository = new QRDataRepository(this.getApplication());

                    repository.insert(qrData);
                    enableBroadcastReceiver();

                    showFragment(FragmentFactory.newInstance(RETURN_MSG, 0));
                } else //fetches details only when network is available
                {
                    Log.d("NETWORK", "ONLINE");

                    fetchQrDetails(qrData);
                }
            }
        } catch (JSONException e) {
            // Content that is not the expected JSON falls back to generic scan handling.
            e.printStackTrace();
            ScanResultHandler.handle(this, rawResult);
        }
    }

    /**
     * Turns on InternetBroadcastReceiver through the package manager without killing the app.
     */
    public void enableBroadcastReceiver() {
        getPackageManager().setComponentEnabledSetting(new ComponentName(this,
                        InternetBroadcastReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Looks up a code's details and branches on them. An invalid code only shows its message with
     * flag 1. A valid code is recorded as used, then either opens a form for its input fields or
     * is sent at once. The callback fills in the same qrData passed here, so those fields reach
     * the form or sendScanData.
     */
    private void fetchQrDetails(QRData qrData) {
        String url = "";

        // The id is URL-encoded, so an id of "A B" is sent as "A%20B".
        if (getMode() == 1) {
            url = "http://qr-api.example/json/get_qr_details.php?id=" + Uri.encode(qrData.getQrId());
        } else if (getMode() == 2) {
            url = "http://qr-api.example/json/get_qr_details_by_code.php?id=" + Uri.encode(qrData.getQrId());
        }
        Log.d("API", url);

        JsonRequestTask fetchQrDetailsRequest = new JsonRequestTask(null, new JsonResponseListener() {
            @Override
            public void onResponse(Boolean status, JSONObject object) throws JSONException {

                // A failed request leaves the current screen as it is. The "response" field holds
                // the details as a JSON string, hence the second parse.
                if (status.equals(true)) {
                    String response = object.getString("response");
                    JSONObject qrDetails = new JSONObject(response);

                    qrData.setQrMessage(qrDetails.getString("RETURN_MSG"));
                    qrData.setFormTitle(qrDetails.getString("FORM_TITLE"));
                    if ("business".equalsIgnoreCase("business")) {
                        qrData.setExtraInfo(qrDetails.getString("BUSINESS_NAME"));

                    }

                    // IS_INVALID_CODE is optional, and a code without it counts as valid.
                    try {
                        int invalid = qrDetails.getInt("IS_INVALID_CODE");
                        if (invalid == 1) {
                            showCodeFragment(qrData.getQrMessage());
                            return;
                        }
                    } catch (JSONException e) {
                        Log.d("INVALID CODE NOT EXIST", "It's Okay");

                    }
                    // The code is recorded as used before any form is shown or any data is sent.
                    captureCode(qrData.getQrId());
                    int skip = 0;
                    // ALLOW_MULTIPLE_SCAN defaults to 0 when absent.
                    try {
                         skip =
                                qrDetails.getInt("ALLOW_MULTIPLE_SCAN");

                    } catch (JSONException jsonException) {

                    }

                    qrData.setSkipScanningCompletion(
                          skip);
                    // SHOW_INPUT_AS_BUTTON and HAS_USER_INPUT_FIELDS are required; if either is
                    // missing, onResponse throws before anything is shown or sent.
                    qrData.setFieldType(qrDetails.getInt("SHOW_INPUT_AS_BUTTON"));
                    if (qrDetails.getInt("HAS_USER_INPUT_FIELDS") == 1) {
                        JSONArray customFields = qrDetails.getJSONArray("INPUT_FIELDS");
                        for (int i = 0; i < customFields.length(); i++) {
                            // Each server field becomes a parcel built from its id and label and
                            // is added to the list that CustomFormFragment receives.
                            QrDataParcel item = new QrDataParcel(customFields.getJSONObject(i).getInt("PK_QR_USER_INPUT_FIELD"), 1, customFields.getJSONObject(i).getString("LABEL")
                            );
                            qrData.getInputFields().add(item);
                        }

                        showFragment(CustomFormFragment.newInstance(qrData));
                    } else {

                        sendScanData(qrData);
                    }
                }
            }
        });
        fetchQrDetailsRequest.execute(url);
    }

    /**
     * Stores the id as a ScanRecord through a new UsedQRCodeRepository.
     */
    private void captureCode(String id) {
        Log.d("TATGGGG", "Capturing" + id);

        scanCapture = new UsedQRCodeRepository(this.getApplication());
        ScanRecord scanRecord = new ScanRecord(id);
        scanCapture.insert(scanRecord);

    }

    /**
     * The form hands back the scan, which is then sent the same way as one without fields.
     */
    @Override
    public void onFormSubmitted(QRData qrData) {
        sendScanData(qrData);
    }

    /**
     * Posts the mobile number, the local time, the coordinates, the id under a mode-specific key
     * and any input fields as an array. The next screen is chosen whether or not the post worked.
     */
    private void sendScanData(QRData qrData) {
        String url = "";
        // Mode 2 posts to the code-based endpoint; any other mode, 1 included, posts to the data
        // endpoint.
        if (getMode() == 2)
            url = "https://qr-api.example/json/data_by_code.php";
        else
            url = "https://qr-data.example/json/data.php";

        try {
            Map<String, Object> jsonParams = new HashMap<>();
            jsonParams.put("MOBILE_NO", UserPreferences.getMobileNumber(this));
            // Minute precision with a 24-hour clock, so 3 pm is written as 15.
            String currentDate = (String) DateFormat.format("yyyy-MM-dd HH:mm", new Date());
            Log.d("*****DATE****", currentDate);
            jsonParams.put("USER_DATE_TIME",
                    currentDate);
            jsonParams.put("LATITUDE", latitude);
            jsonParams.put("LONGITUDE", longitude);
            // With a mode other than 1 or 2, no id key is added.
            if (getMode() == 1)
                jsonParams.put("QRCodeID", qrData.getQrId());
            else if (getMode() == 2)
                jsonParams.put("QR_CODE", qrData.getQrId());
            // Copying the coordinates onto the scan means a copy stored after a failed post still
            // carries where the scan was made.
            qrData.setLatitude(this.latitude);
            qrData.setLongitude(this.longitude);
            // Each field becomes an object with LABEL, PK_QR_USER_INPUT_FIELD and VALUE, and the
            // key is left out when there are no fields.
            if (null != qrData.getInputFields()
                    && !qrData.getInputFields().isEmpty()) {

                JSONArray inputFields = new JSONArray();
                for (QrDataParcel item : qrData.getInputFields()) {
                    JSONObject object = new JSONObject();
                    object.put("LABEL", item.getLabel());
                    object.put("PK_QR_USER_INPUT_FIELD", item.getPkId());
                    object.put("VALUE", item.getValue());
                    inputFields.put(object);
                }
                jsonParams.put("INPUT_FIELDS", inputFields);
            }
            JsonRequestTask sendTask = new JsonRequestTask(jsonParams, new JsonResponseListener() {
                @Override
                public void onResponse(Boolean status, JSONObject object) {
                    // A scan that did not reach the server is stored and sent again later.
                    if (!status) {
                        new QRDataRepository(getApplication()).insert(qrData);
                        enableBroadcastReceiver();
                    }
                    // A value of 1 from ALLOW_MULTIPLE_SCAN returns straight to tracking. Any
                    // other value shows the code's message with flag 0.
                    if (qrData.getSkipScanningCompletion() == 1) {
                        showTrackFragment();

                    } else {
                        showFragment(FragmentFactory.newInstance(qrData.getQrMessage(), 0));
                    }
                }
            });

            sendTask.execute(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 1 is passed for invalid codes, against 0 after a sent scan.
     */
    private void showCodeFragment(String message) {
        showFragment(FragmentFactory.newInstance(message, 1));
    }

    /**
     * Goes back through the menu, so the selected tab matches the track screen.
     */
    @Override
    public void onCloseClicked() {

        if ("business".contains("lite")) {
            navigateTo(R.id.navigation_track);

        } else {
            bottomNavigation.setSelectedItemId(R.id.navigation_track);


        }
    }

    /**
     * Stores the opposite of the flag it receives, so getShouldClose gives false after
     * onCompleted(true) and true after onCompleted(false). It then returns to the track tab.
     */
    @Override
    public void onCompleted(boolean shouldClose) {
        Log.d("SHOULD CLOSE ", shouldClose + "");
        if (shouldClose) {
            this.shouldClose = false;
        } else
            this.shouldClose = true;

        if ("business".contains("lite")) {
            navigateTo(R.id.navigation_track);
        } else
            bottomNavigation.setSelectedItemId(R.id.navigation_track);// Take us home
    }


    /**
     * Without either location permission, only fine location is requested, with request code 1,
     * and the coordinates stay as they were. With permission, the first cached fix among the
     * network, GPS and passive providers is used. No new fix is requested, so the values may be
     * old.
     */
    private void requestLocation() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);

        } else {
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (networkLocation != null) {
                latitude = String.valueOf(networkLocation.getLatitude());
                this.longitude = String.valueOf(networkLocation.getLongitude());
                Log.d("LATNLOG_NW", "Your current location is" + "\n" + "Lattitude = " + latitude
                        + "\n" + "Longitude = " + this.longitude);
            } else if (gpsLocation != null) {
                latitude = String.valueOf(gpsLocation.getLatitude());
                this.longitude = String.valueOf(gpsLocation.getLongitude());
                Log.d("LATNLOG_GPS", "Your current location is" + "\n" + "Lattitude = " + latitude
                        + "\n" + "Longitude = " + this.longitude);

            } else if (passiveLocation != null) {
                latitude = String.valueOf(passiveLocation.getLatitude());
                this.longitude = String.valueOf(passiveLocation.getLongitude());
                Log.d("LATNLOG_PASS", "Your current location is" + "\n" + "Lattitude = " + latitude
                        + "\n" + "Longitude = " + this.longitude);
            } else {
                // With no cached fix on any provider, the earlier coordinates are kept, and these
                // may still be null.
                Toast.makeText(this, "Unble to Trace your location", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside it. "Yes" opens the system location
     * settings, and "No" only closes the dialog, so location stays unread until requestLocation
     * runs again.
     */
    protected void showGpsDialog() {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setMessage("Please Turn ON your GPS Connection")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                        startActivity(new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog,
                                    final int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = alert_box.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the database build in onCreate.
        SNTDatabase.destroyInstance();
        super.onDestroy();
    }

    /**
     * Recreating reruns onCreate, so the menu now shows edit and logout.
     */
    @Override
    public void onLoginSucceeded() {
        recreate();
    }


    /**
     * The result is forwarded only while the scanner fragment is on screen. The location request
     * from requestLocation also ends here, and nothing here reads the location again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scanner asks through this activity, so its answer arrives here.
        if (scannerFragment != null && scannerFragment.isVisible()) {
            scannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Fragments get the first chance to handle Back, and the default behaviour runs only when none
     * of them does.
     */
    @Override
    public void onBackPressed() {
        if (!BaseFragment.anyChildHandlesBack(getSupportFragmentManager())) {
            super.onBackPressed();
        }

    }
}
