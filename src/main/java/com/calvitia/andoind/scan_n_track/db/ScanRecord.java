package com.calvitia.andoind.scan_n_track.db;

/**
 * A row of the UsedQRCode table: a code already used, offered again as a suggestion. id stays null
 * until the row is stored, so the database assigns it.
 */
public class ScanRecord {
    /**
     * Package-private with no setter, so only code in this package can assign the id.
     */
    Long id;
    private String code;

    public ScanRecord(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
