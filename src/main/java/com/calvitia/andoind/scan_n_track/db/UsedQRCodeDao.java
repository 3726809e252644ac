/*
 * Contract for storing scan records and reading back the distinct codes already used.
 */
package com.calvitia.andoind.scan_n_track.db;

import java.util.List;

public interface UsedQRCodeDao {
    List<String> getAllCodes();

    void insert(ScanRecord scanRecord);
}
