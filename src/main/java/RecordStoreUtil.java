import javax.microedition.rms.RecordStore;

// RecordStoreUtil handles save/load of game data.
// Uses the MIDP Record Management System (RMS); each store holds a single record.
public final class RecordStoreUtil {

    // Read the first record of the given store; null if it cannot be read
    public static byte[] readRecord(String storeName) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);
            // RMS numbers records from 1, and writeRecord recreates the store before adding, so
            // the single record has ID 1.
            byte[] rawData = rs.getRecord(1);
            rs.closeRecordStore();
            return rawData;
        } catch (Exception e) {
            // If opening failed, rs is still null. The resulting NullPointerException is caught
            // here.
            try { rs.closeRecordStore(); } catch (Exception e2) {}
            return null;
        }
    }

    /**
     * Writes data to RMS by deleting the store and recreating it.
     *
     * @param storeName Unique store identifier
     * @param data Raw byte data to persist
     */
    public static void writeRecord(String storeName, byte[] data) {
        // Deleting first makes the new record ID 1 again, which readRecord expects. A missing
        // store is not an error here.
        deleteRecord(storeName);  // Clear previous data
        // Write new data to store
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();  // Log write failure
            try { rs.closeRecordStore(); } catch (Exception e2) {}
        }
    }

    /**
     * Deletes the record store, ignoring any failure.
     *
     * @param storeName Unique store identifier
     */
    private static void deleteRecord(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
        }
    }
}
