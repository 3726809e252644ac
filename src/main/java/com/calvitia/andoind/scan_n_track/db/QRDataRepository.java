/*
 * Gives callers one entry point to the QRData DAO, which it takes from SNTDatabase. Inserts run on
 * a background task, while reads and deletes run on the calling thread.
 */
package com.calvitia.andoind.scan_n_track.db;

import android.app.Application;
import android.os.AsyncTask;

import java.util.List;

public class QRDataRepository {
    private QRDataDao dao;
    public QRDataRepository(Application application) {
        dao = SNTDatabase.getInstance(application).qrDataDao();
    }

    public List<QRData> getAll() {
        return dao.getAll();
    }

    public void insert(QRData data){
        // execute returns at once and the row is written later, so a getAll called right
        // afterwards may not see it yet.
        new InsertQRDataTask(dao).execute(data);
    }

    public void delete(QRData data) {
        dao.delete(data);
    }

    private static class InsertQRDataTask extends AsyncTask<QRData, Void, Void> {
        private QRDataDao dao;

        InsertQRDataTask(QRDataDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(QRData... qrDatas) {
            // Only the first argument is stored, so callers must pass exactly one record.
            dao.insert(qrDatas[0]);
            return null;
        }
    }
}
