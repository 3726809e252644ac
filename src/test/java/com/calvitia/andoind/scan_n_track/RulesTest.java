/*
 * Tests one part at a time under AppHarness's phone: the Room DAOs for scans and used codes, an
 * upgrade of a version-1 database file, JsonRequestTask's failure replies, PermissionUtils, the
 * login rules in UserPreferences, and the handler ResultHandler picks for a scanned code.
 */
package com.calvitia.andoind.scan_n_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.calvitia.andoind.scan_n_track.db.QRData;
import com.calvitia.andoind.scan_n_track.db.QRDataDao;
import com.calvitia.andoind.scan_n_track.db.SNTDatabase;
import com.calvitia.andoind.scan_n_track.db.ScanRecord;
import com.calvitia.andoind.scan_n_track.db.UsedQRCodeDao;
import com.calvitia.andoind.scan_n_track.network.JsonRequestTask;
import com.calvitia.andoind.scan_n_track.result.DefaultResultHandler;
import com.calvitia.andoind.scan_n_track.result.ResultHandler;
import com.calvitia.andoind.scan_n_track.result.UriResultHandler;
import com.calvitia.andoind.scan_n_track.util.PermissionUtils;
import com.calvitia.andoind.scan_n_track.util.UserPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the jobs rest on, part by part. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppHarness {

    @Test
    public void storedScansKeepTheirValuesAndAreDeletedByKey() {
        QRDataDao scans = SNTDatabase.getInstance(app).qrDataDao();
        // Built with its qr id, its code and its message; fields not set stay null once stored.
        QRData scan = new QRData("4", "BAKERY-ENTRY", "Welcome");
        scan.setLatitude("51.5");
        scans.insert(scan);
        scans.insert(new QRData("3", "BAKERY-STAMP", "Stamp"));
        List<QRData> stored = scans.getAll();
        assertEquals(2, stored.size());
        assertEquals("BAKERY-ENTRY", stored.get(0).getSntId());
        assertEquals("51.5", stored.get(0).getLatitude());
        assertNull(stored.get(0).getFieldType());
        assertNull(stored.get(0).getInputFields());

        scans.delete(scan); // never read back: no key, so no row matches
        assertEquals(2, scans.getAll().size());
        // A row read back carries its key, so this delete removes it and leaves only the code with
        // qr id 3.
        scans.delete(stored.get(0));
        assertEquals("3", scans.getAll().get(0).getQrId());

        UsedQRCodeDao used = SNTDatabase.getInstance(app).usedQrCodeDao();
        used.insert(new ScanRecord("BAKERY-ENTRY"));
        used.insert(new ScanRecord("BAKERY-ENTRY"));
        used.insert(new ScanRecord("4"));
        // Three inserts of two distinct codes give two entries: the duplicate adds none.
        assertEquals(2, used.getAllCodes().size());
    }

    @Test
    public void storedScansOutliveAnUpdateOfTheDatabase() {
        // Builds a version-1 file by hand, with the old lattitude column spelling and one stored
        // scan.
        SQLiteDatabase first = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("snt-database"), null);
        first.execSQL("CREATE TABLE QRData (pkId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id TEXT, sntId TEXT, qrMessage TEXT, lattitude TEXT, longitude TEXT)");
        first.execSQL("INSERT INTO QRData (id, sntId, qrMessage, lattitude) VALUES ('4', 'BAKERY-ENTRY', 'Welcome', '51.5')");
        first.setVersion(1);
        first.close();

        // Opening through SNTDatabase upgrades the file; the row survives and its lattitude value
        // is read as the latitude.
        List<QRData> stored = SNTDatabase.getInstance(app).qrDataDao().getAll();
        assertEquals(1, stored.size());
        assertEquals("BAKERY-ENTRY", stored.get(0).getSntId());
        assertEquals("51.5", stored.get(0).getLatitude());
        // The used-codes table works after the upgrade too.
        SNTDatabase.getInstance(app).usedQrCodeDao().insert(new ScanRecord("BAKERY-ENTRY"));
        assertEquals("BAKERY-ENTRY", SNTDatabase.getInstance(app).usedQrCodeDao().getAllCodes().get(0));
    }

    @Test
    public void requestsSucceedOnlyOn200() {
        JSONObject[] reply = new JSONObject[1];
        Boolean[] success = new Boolean[1];
        // A missing path and an unknown host: each reply must arrive with success false.
        for (String url : new String[]{"https://qr-service.example/json/no_such.php", "http://unknown.example/json/data.php"}) {
            reply[0] = null;
            new JsonRequestTask(null, (ok, response) -> {
                success[0] = ok;
                reply[0] = response;
            }).execute(url);
            waitFor(url, () -> reply[0] != null);
            assertFalse(success[0]);
        }
        // For the unknown host no HTTP status came back, so status is 0 and the response text
        // names the host.
        assertEquals(0, reply[0].optInt("status"));
        assertTrue(reply[0].optString("response").contains("unknown.example"));
    }

    @Test
    public void permissionIsGrantedOnlyWhenListedAndGranted() {
        String camera = "android.permission.CAMERA";
        // Granted only when the permission is in the list and the result at the same index is
        // granted; here index 1.
        assertTrue(PermissionUtils.isPermissionGranted(new String[]{"android.permission.INTERNET", camera},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, camera));
        assertFalse(PermissionUtils.isPermissionGranted(new String[]{camera}, new int[]{PackageManager.PERMISSION_DENIED}, camera));
        assertFalse(PermissionUtils.isPermissionGranted(new String[]{"android.permission.INTERNET"},
                new int[]{PackageManager.PERMISSION_GRANTED}, camera));
    }

    @Test
    public void loginStatusIsOnlyOneAndLogoutKeepsTheNumber() {
        assertFalse(UserPreferences.isLoggedIn(app));
        // Only status 1 counts as logged in; 2 does not.
        UserPreferences.putInt(app, "user.login.status", 2);
        assertFalse(UserPreferences.isLoggedIn(app));
        UserPreferences.putInt(app, "user.login.status", 1);
        UserPreferences.putInt(app, "user.account.pk", 9);
        assertTrue(UserPreferences.isLoggedIn(app));
        UserPreferences.clearUserData(app);
        assertFalse(UserPreferences.isLoggedIn(app));
        assertEquals(0, UserPreferences.getAccountPk(app));
        assertEquals("5550199", UserPreferences.getMobileNumber(app));
    }

    @Test
    public void scannedCodesGetTheHandlerOfTheirType() {
        // Built but not set up: the handler only needs the activity as a context.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).get();
        assertTrue(ResultHandler.createHandler(host, new Result("https://example.org", null, null, BarcodeFormat.QR_CODE)) instanceof UriResultHandler);
        // An EAN-13 product number also gets the URI handler, while plain text gets the default
        // one.
        assertTrue(ResultHandler.createHandler(host, new Result("4006381333931", null, null, BarcodeFormat.EAN_13)) instanceof UriResultHandler);
        assertTrue(ResultHandler.createHandler(host, new Result("just words", null, null, BarcodeFormat.QR_CODE)) instanceof DefaultResultHandler);
    }
}
