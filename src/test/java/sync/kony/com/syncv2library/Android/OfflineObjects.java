/*
 * Helpers shared by the offline-objects tests. setup installs the orders metadata on the
 * ObjectServiceServer, runs the sync setup with a fixed encryption key and blocks until the
 * completion handler fires. perform wraps data in a record and hands it to the ORM manager chosen
 * by the action, and rows reads a table back in a stable order. Tests call setup before any record
 * operation, rows query or sync, because those work on the tables that setup creates.
 */
package sync.kony.com.syncv2library.Android;

import static org.junit.Assert.assertNull;

import com.solvavo.android.KonyMain;
import com.solvavo.stubs.ObjectServiceServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Engine.ApplicationSyncHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.ORMManager.KSORMManagerFactory;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

/**
 * What the offline-objects tests share: the "orders" object service the sync server stand-in
 * serves (Customer 1-n Order, not cascading; Order 1-n OrderLine, cascading), its setup, record
 * operations as a caller makes them, and an application sync waited for.
 */
final class OfflineObjects {
    /**
     * Customer's name is limited to 20 characters. Order and OrderLine point to their parents
     * through customerId and orderId. The timestamp t1 is what a later incremental setup filters
     * on.
     */
    static final String METADATA = "{\"name\": \"orders\", \"timestamp\": \"t1\", \"objects\": ["
            + "{\"name\": \"Customer\", \"primaryKeys\": [\"id\"], \"attributes\": [{\"name\": \"id\", \"type\": \"integer\", \"nullable\": false},"
            + " {\"name\": \"name\", \"type\": \"string\", \"length\": 20}]},"
            + "{\"name\": \"Order\", \"primaryKeys\": [\"id\"], \"attributes\": [{\"name\": \"id\", \"type\": \"integer\", \"nullable\": false},"
            + " {\"name\": \"customerId\", \"type\": \"integer\"}, {\"name\": \"total\", \"type\": \"numeric\"}, {\"name\": \"paid\", \"type\": \"boolean\"}]},"
            + "{\"name\": \"OrderLine\", \"primaryKeys\": [\"id\"], \"attributes\": [{\"name\": \"id\", \"type\": \"integer\", \"nullable\": false},"
            + " {\"name\": \"orderId\", \"type\": \"integer\"}, {\"name\": \"item\", \"type\": \"string\"}]}],"
            + " \"relationships\": ["
            + "{\"source\": \"Customer\", \"target\": \"Order\", \"type\": \"OneToMany\", \"cascade\": false, \"sourceAttributes\": [\"id\"], \"targetAttributes\": [\"customerId\"]},"
            + "{\"source\": \"Order\", \"target\": \"OrderLine\", \"type\": \"OneToMany\", \"cascade\": true, \"sourceAttributes\": [\"id\"], \"targetAttributes\": [\"orderId\"]}]}";

    private OfflineObjects() {
    }

    /** Sets up the orders service from the server; gives the setup status. */
    static Map<String, Object> setup(ObjectServiceServer server) throws Exception {
        return setup(server, METADATA, false);
    }

    /**
     * The metadata is put on the server before setup, so the metadata request finds it.
     * incrementalSetup is added only when true, so a plain setup sends no such key.
     */
    static Map<String, Object> setup(ObjectServiceServer server, String metadata, boolean incrementalSetup) throws Exception {
        server.setMetadata("orders", metadata);
        Map<String, Object> service = new HashMap<>();
        service.put("url", server.getUrl("orders"));
        service.put("version", "1.0");
        Map<String, Object> services = new HashMap<>();
        services.put("orders", service);
        Map<String, Object> options = new HashMap<>();
        options.put("objectServices", services);
        options.put("encryptionKey", "k3y");
        if (incrementalSetup) {
            options.put("incrementalSetup", true);
        }
        // The array carries response and error out of the anonymous handler, and the latch makes
        // this thread wait for it.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        SetupManager.getSharedInstance().setup(KonyMain.getAppContext(), options, new ICompletionHandler() {
            @Override
            public void completion(Object response, OfflineObjectsException error) {
                result[0] = response;
                result[1] = error;
                done.countDown();
            }
        });
        // The await result is not checked: with no callback within 20 seconds, result[1] is still
        // null, the assertion passes and null is returned.
        done.await(20, TimeUnit.SECONDS);
        assertNull(result[1]);
        return (Map<String, Object>) result[0];
    }

    /**
     * Pairs consecutive arguments as key and value, so map("id", 1) gives {id=1}. An odd count
     * throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Object perform(SDKObjectRecordAction action, String object, Map<String, Object> data, Map<String, Object> options) throws OfflineObjectsException {
        // The data is copied into a new map, so the record holds its own map rather than the
        // caller's. Null options become an empty map.
        SDKObjectRecord record = new SDKObjectRecord(new HashMap<>(data), new SDKObject(object));
        record.setAction(action);
        return KSORMManagerFactory.getORMManager(action).perform(record, options == null ? new HashMap<String, Object>() : options);
    }

    static void create(String object, Object... keysAndValues) throws OfflineObjectsException {
        perform(SDKObjectRecordAction.create, object, map(keysAndValues), null);
    }

    /** Deletes by primary key; the options carry the object's metadata, as the key check reads it. */
    static void delete(String object, int id) throws OfflineObjectsException {
        // The record data is empty; the row is named only by the primaryKeys option.
        perform(SDKObjectRecordAction.delete, object, map(), map("primaryKeys", map("id", id), "metadata", new SDKObject(object).getMetadata()));
    }

    static List<HashMap<String, Object>> rows(String table) throws OfflineObjectsException {
        // History tables sort by replaysequencenumber and all others by id, so index 0 is the
        // earliest change or the lowest key.
        return KSSyncDatabaseHelper.executeSelectQuery("SELECT * FROM [" + table + "] ORDER BY " + (table.endsWith("_history") ? "replaysequencenumber" : "id") + ";");
    }

    /** Runs an application sync with the options; gives what the callback got. */
    static Object sync(Map<String, Object> options) throws InterruptedException {
        // Both callbacks fill the same slot, so a caller tells success from failure by the
        // returned object's type. After 20 seconds with no callback it gets null.
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        ApplicationSyncHelper.getSharedInstance().startSync(options, new SyncCallback() {
            @Override
            public void onSuccess(Object response) {
                result[0] = response;
                done.countDown();
            }

            @Override
            public void onFailure(Object error) {
                result[0] = error;
                done.countDown();
            }
        }, null);
        done.await(20, TimeUnit.SECONDS);
        return result[0];
    }
}
