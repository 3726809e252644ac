/*
 * Declares reading all stored QR records, and inserting or deleting a single record.
 */
package com.calvitia.andoind.scan_n_track.db;

import java.util.List;

public interface QRDataDao {

    List<QRData> getAll();

    void insert(QRData qrData);

    void delete(QRData qrData);

}
