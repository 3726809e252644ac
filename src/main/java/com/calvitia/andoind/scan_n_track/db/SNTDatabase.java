package com.calvitia.andoind.scan_n_track.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

/**
 * <h2> SNTDatabase </h2>
 * The class holds app's database object
 * and creates the database
 * if necessary
 *
 * @see RoomDatabase
 */
public abstract class SNTDatabase extends RoomDatabase {

    /**
     * Single shared instance, built lazily in getInstance.
     */
    private static SNTDatabase instance;

    public static SNTDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the database from holding on to an activity.
            // Main-thread queries are allowed, so DAO calls may block the UI thread. Older
            // versions are migrated; without a migration path, tables are dropped and recreated,
            // and all rows are lost.
            instance = Room.databaseBuilder(context.getApplicationContext(), SNTDatabase.class, "snt-database")
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    /**
     * The next getInstance call builds a fresh database object.
     */
    public static void destroyInstance() {
        instance = null;
    }

    public abstract QRDataDao qrDataDao();
    public abstract UsedQRCodeDao usedQrCodeDao();

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `AutoSuggestQRCodes` (id TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        }
    };

    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE QRData ADD COLUMN formTitle TEXT NULL");
            database.execSQL("ALTER TABLE QRData ADD COLUMN fieldType INTEGER NULL");
            database.execSQL("ALTER TABLE QRData ADD COLUMN skipScanningCompletionScreen INTEGER NULL");
        }
    };

    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Drops the table and recreates it, discarding any stored codes.
            database.execSQL("DROP TABLE IF EXISTS `UsedQRCode`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `UsedQRCode` (id TEXT NOT NULL, `code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Recreates UsedQRCode with an integer id as primary key instead of code. Existing
            // rows are discarded.
            database.execSQL("DROP TABLE IF EXISTS `UsedQRCode`");
            database.execSQL("CREATE TABLE IF NOT EXISTS `UsedQRCode` (id INTEGER NOT NULL, `code` TEXT, PRIMARY KEY(`id`))");
        }
    };
}
