/*
 * Wraps the UsedQRCode DAO from SNTDatabase. Reads run on the calling thread, while inserts run on
 * a background task and return before the row is written.
 */
package com.calvitia.andoind.scan_n_track.db;

import android.app.Application;
import android.os.AsyncTask;

import java.util.List;

public class UsedQRCodeRepository {
    private UsedQRCodeDao dao;

    public UsedQRCodeRepository(Application app) {
        dao = SNTDatabase.getInstance(app).usedQrCodeDao();
    }

    public List<String> getAllCodes() {
        return dao.getAllCodes();
    }

    public void insert(ScanRecord scanRecord) {
        new InsertUsedQRCodeTask(dao).execute(scanRecord);
    }

    private static class InsertUsedQRCodeTask extends AsyncTask<ScanRecord, Void, Void> {
        private UsedQRCodeDao dao;

        InsertUsedQRCodeTask(UsedQRCodeDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(ScanRecord... scanRecords) {
            // Only the first record is stored, so callers should pass exactly one.
            dao.insert(scanRecords[0]);
            return null;
        }
    }
}
