package sync.kony.com.syncv2library.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static sync.kony.com.syncv2library.Android.OfflineObjects.create;
import static sync.kony.com.syncv2library.Android.OfflineObjects.delete;
import static sync.kony.com.syncv2library.Android.OfflineObjects.map;
import static sync.kony.com.syncv2library.Android.OfflineObjects.perform;
import static sync.kony.com.syncv2library.Android.OfflineObjects.rows;
import static sync.kony.com.syncv2library.Android.OfflineObjects.setup;
import static sync.kony.com.syncv2library.Android.OfflineObjects.sync;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.stubs.ObjectServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.MetadataParser.MetadataJSONParser;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadBatchParams;
import sync.kony.com.syncv2library.Android.Setup.SetupManager;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * The rules under the offline-objects jobs: sync option validation, the SQL the generators give,
 * the record checks and delete cascades, failed batches, and setup without the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineObjectsRulesTest {
    /**
     * Created anew for each test after the app starts, and closed after it, which also lets a test
     * close it early to simulate a server that is down.
     */
    private ObjectServiceServer server;

    @Before
    public void start() throws Exception {
        AppDriver.startApp();
        server = ObjectServiceServer.start();
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Lets lambdas that throw checked exceptions be passed to code().
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Exceptions of any other type propagate; the return after fail is never reached, since fail
     * throws.
     */
    private static int code(Call call) throws Exception {
        try {
            call.run();
        } catch (OfflineObjectsException e) {
            return e.getErrorCode();
        }
        fail("no OfflineObjectsException");
        return 0;
    }

    @Test
    public void syncOptionsGetTheirDefaultsAndABadSyncTypeIsRefused() throws Exception {
        Map<String, Object> options = new HashMap<>();
        // Empty options get uploadBatchSize 50 and downloadBatchSize 500.
        OptionsHelper.validateSyncConfigPolicy(options);
        assertEquals(map("uploadBatchSize", 50, "downloadBatchSize", 500), options);

        // The string "20.0" under BatchSize replaces downloadBatchSize 200 with 20 and the
        // BatchSize key is removed; the negative upload size falls back to 50.
        options = map("BatchSize", "20.0", "downloadBatchSize", 200, "uploadBatchSize", -3);
        OptionsHelper.validateSyncConfigPolicy(options);
        assertEquals(map("uploadBatchSize", 50, "downloadBatchSize", 20), options);

        // 7.9 is cut to 7, the non-numeric "x" is left as given, and a known syncType is kept.
        options = map("syncType", "uploadOnly", "uploadBatchSize", 7.9, "downloadBatchSize", "x");
        OptionsHelper.validateSyncConfigPolicy(options);
        assertEquals(map("syncType", "uploadOnly", "uploadBatchSize", 7, "downloadBatchSize", "x"), options);

        // An unknown sync type and a null one are refused with the same code.
        for (final Object syncType : new Object[]{"FullSync", null}) {
            assertEquals(2477, code(() -> OptionsHelper.validateSyncConfigPolicy(map("syncType", syncType))));
        }

        // "Sequential" is lower-cased; a non-string value such as 3.0 becomes "parallel".
        options = map("syncMode", "Sequential");
        OptionsHelper.checkAndSetApplicationSyncModeValid(options);
        assertEquals("sequential", options.get("syncMode"));
        options.put("syncMode", 3.0);
        OptionsHelper.checkAndSetApplicationSyncModeValid(options);
        assertEquals("parallel", options.get("syncMode"));
    }

    @Test
    public void generatedSqlNamesTheTablesAndSyncColumns() throws Exception {
        ObjectMetadata order = MetadataJSONParser.parse(OfflineObjects.METADATA).getObjects().get("Order");
        // The main table is named [service_Object] and takes the attributes, then the sync columns
        // konysyncchangetype, uploadsessionno and konysynchashsum, then the primary key.
        assertEquals("CREATE TABLE IF NOT EXISTS [orders_Order] (id INTEGER NOT NULL, customerId INTEGER, total NUMERIC, paid NUMERIC, "
                + "konysyncchangetype INTEGER, uploadsessionno INTEGER, konysynchashsum TEXT, PRIMARY KEY(id));",
                SQLQueryCreator.getSqlQuery(order, TableType.Main));
        // The history table has no primary key and adds replaysequencenumber and
        // konysyncchangetime, with the sync columns in another order.
        assertEquals("CREATE TABLE IF NOT EXISTS [orders_Order_history] (id INTEGER NOT NULL, customerId INTEGER, total NUMERIC, paid NUMERIC, "
                + "uploadsessionno INTEGER, konysyncchangetype INTEGER, replaysequencenumber INTEGER, konysyncchangetime NUMERIC, konysynchashsum TEXT);",
                SQLQueryCreator.getSqlQuery(order, TableType.History));
        // An attribute named group, an SQL keyword, is bracketed wherever it appears, and a string
        // of length 8 becomes TEXT(8).
        ObjectMetadata keywords = MetadataJSONParser.parse("{\"name\": \"s\", \"objects\": [{\"name\": \"T\", \"primaryKeys\": [\"group\"],"
                + " \"attributes\": [{\"name\": \"group\", \"type\": \"string\", \"length\": 8}]}]}").getObjects().get("T");
        assertEquals("CREATE TABLE IF NOT EXISTS [s_T_original] ([group] TEXT(8) , konysyncchangetype INTEGER, uploadsessionno INTEGER, "
                + "konysynchashsum TEXT, PRIMARY KEY([group]));", SQLQueryCreator.getSqlQuery(keywords, TableType.Original));

        setup(server);
        // Actions create and delete give IN (1,4); UploadBatchParams(9, 4, 2) gives sequence
        // numbers above 4 up to 9, read in ascending order with LIMIT 2.
        assertEquals("SELECT * from [orders_Order_history] where konysyncchangetype IN (1,4) and replaysequencenumber > 4 and "
                + "replaysequencenumber <= 9 ORDER BY replaysequencenumber ASC LIMIT 2;",
                KSQueryGenerator.getQueryForReadingRecordsFromHistoryTableForFlatObject(new SDKObject("Order"),
                        Arrays.asList(SDKObjectRecordAction.create, SDKObjectRecordAction.delete), new UploadBatchParams(9, 4, 2)));
    }

    @Test
    public void recordChecksAndDeleteCascadesKeepTheDatabaseWhole() throws Exception {
        setup(server);
        create("Customer", "id", 1, "name", "Ann");
        create("Order", "id", 1, "customerId", 1, "total", 3);
        // A name over twenty characters and a text total for a numeric column get the same code;
        // an unknown attribute gets another.
        assertEquals(2311, code(() -> create("Customer", "id", 2, "name", "a name longer than twenty")));
        assertEquals(2311, code(() -> create("Order", "id", 2, "total", "three")));
        assertEquals(2310, code(() -> create("Order", "id", 2, "colour", "red")));
        // Updating id 9, which does not exist, is refused, as is an update whose record id 2
        // disagrees with primaryKeys id 1.
        assertEquals(2301, code(() -> perform(SDKObjectRecordAction.update, "Order", map("id", 9, "total", 4), null)));
        assertEquals(2303, code(() -> perform(SDKObjectRecordAction.update, "Order", map("id", 2), map("primaryKeys", map("id", 1)))));

        // Customer's orders do not cascade: a customer with an order stays, and nothing of the delete is written.
        assertEquals(2302, code(() -> delete("Customer", 1)));
        // The refused delete leaves the customer row and writes nothing to the original table.
        assertEquals(1, rows("orders_Customer").size());
        assertEquals(0, rows("orders_Customer_original").size());
        assertEquals(2301, code(() -> delete("Order", 5)));

        // Deleting every order of customer 1 through a where condition removes both orders and
        // cascades to the order line, after which the customer delete succeeds.
        create("OrderLine", "id", 1, "orderId", 1, "item", "pen");
        create("Order", "id", 2, "customerId", 1, "total", 4);
        perform(SDKObjectRecordAction.delete, "Order", new HashMap<String, Object>(), map("whereCondition", map("customerId", 1)));
        assertEquals(0, rows("orders_Order").size());
        assertEquals(0, rows("orders_OrderLine").size());
        delete("Customer", 1);
        assertEquals(0, rows("orders_Customer").size());
    }

    @Test
    public void aRefusedUploadBatchStaysAndTheNextSyncSendsIt() throws Exception {
        setup(server);
        create("Customer", "id", 1, "name", "Ann");
        server.setUploadStatus(500);

        // With uploads answering 500, sync returns the exception instead of throwing it, and its
        // failures are keyed by service name.
        OfflineObjectsException error = (OfflineObjectsException) sync(map());

        Map<?, ?> failures = (Map<?, ?>) ((Map<?, ?>) error.getUserInfo()).get("failureResponse");
        assertEquals(2473, ((OfflineObjectsException) failures.get("orders")).getErrorCode());
        // The refused change stays in the history table for the next sync.
        assertEquals(1, rows("orders_Customer_history").size());
        server.setUploadStatus(200);
        // Status 0 means success; removeAfterUpload clears the uploaded customer from the main
        // table.
        assertEquals(0, ((Map<?, ?>) sync(map("removeAfterUpload", new ArrayList<>(Arrays.asList("Customer"))))).get("status"));
        assertEquals(1, server.uploads().size());
        assertEquals(0, rows("orders_Customer").size());
        // An object that the service does not define is refused in removeAfterUpload.
        assertEquals(2478, ((OfflineObjectsException) sync(map("removeAfterUpload", new ArrayList<>(Arrays.asList("Invoice"))))).getErrorCode());
    }

    @Test
    public void aChangeHeldBackFromUploadStaysInTheHistory() throws Exception {
        setup(server);
        // Held back from upload, customer 1 stays in the history while customer 2 is sent in the
        // one upload.
        perform(SDKObjectRecordAction.create, "Customer", map("id", 1, "name", "Ann"), map("markForUpload", false));
        create("Customer", "id", 2, "name", "Bo");

        sync(map());

        assertEquals(1, server.uploads().size());
        assertEquals(1, rows("orders_Customer_history").size());
        assertEquals(1, rows("orders_Customer_history").get(0).get("id"));
    }

    @Test
    public void downloadedChangesWaitForLocalChangesToUpload() throws Exception {
        setup(server);
        create("Customer", "id", 1, "name", "Ann");
        server.putRecord("Customer", "1", "{\"id\": 1, \"name\": \"Server\"}");
        server.putRecord("Customer", "2", "{\"id\": 2, \"name\": \"Bo\"}");

        // During a download-only sync, the server's version of customer 1 does not replace the
        // local change waiting to upload, while customer 2 is added.
        sync(map("objectServicesOptions", map("orders", map("syncType", "downloadOnly"))));
        assertEquals("Ann", rows("orders_Customer").get(0).get("name"));
        assertEquals("Bo", rows("orders_Customer").get(1).get("name"));

        server.deleteRecord("Customer", "2", "{\"id\": 2}");
        // A full sync then applies the server's delete of customer 2; the third-from-last request
        // is the download with the default batch size 500, offset 0 and a deltaContext.
        sync(map());
        assertEquals(1, rows("orders_Customer").size());
        assertEquals("/orders/objects/Customer?batchSize=500&offset=0&deltaContext=2", server.requests().get(server.requests().size() - 3));
    }

    @Test
    public void incrementalSetupAddsTheColumnsOfNewAttributes() throws Exception {
        setup(server);
        // The new metadata moves the timestamp from t1 to t2 and adds an email string attribute
        // after the one of length 20.
        String changed = OfflineObjects.METADATA.replace("\"t1\"", "\"t2\"").replace("\"length\": 20}", "\"length\": 20}, {\"name\": \"email\", \"type\": \"string\"}");

        // With the incremental flag, the metadata request sends the old version and filters on the
        // old timestamp t1, its $ encoded as %24.
        setup(server, changed, true);

        assertEquals("/orders/metadata?version=1.0&oldVersion=1.0&%24filter=timestamp+eq+t1", server.requests().get(server.requests().size() - 1));
        // The new column exists in both the main and the history table.
        create("Customer", "id", 1, "name", "Ann", "email", "ann@example.org");
        assertEquals("ann@example.org", rows("orders_Customer").get(0).get("email"));
        assertEquals("ann@example.org", rows("orders_Customer_history").get(0).get("email"));
    }

    /**
     * Blocks up to 20 seconds for the completion handler; result[0] is the response and result[1]
     * the error, and both stay null if the wait times out.
     */
    private static Object[] setupWith(Map<String, Object> options) throws InterruptedException {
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
        done.await(20, TimeUnit.SECONDS);
        return result;
    }

    @Test
    public void setupWithoutTheServerUsesTheStoredMetadataOrFails() throws Exception {
        // Setting up billing alone fails, and the response lists billing's own error under
        // failureResponse.
        Object[] result = setupWith(map("encryptionKey", "k3y", "objectServices", map("billing", map("url", server.getUrl("billing"), "version", "1.0"))));
        assertEquals(2330, ((OfflineObjectsException) result[1]).getErrorCode());
        List<?> failures = (List<?>) ((Map<?, ?>) ((Map<?, ?>) result[0]).get("failureResponse")).get("billing");
        assertEquals(2332, ((OfflineObjectsException) failures.get(0)).getErrorCode());
        // Set up with one service that failed and one that did not, the application still syncs.
        setup(server);
        // With orders set up before and billing failing, setup still returns an error, yet a later
        // sync succeeds for orders alone.
        result = setupWith(map("encryptionKey", "k3y", "objectServices", map("orders", map("url", server.getUrl("orders"), "version", "1.0"),
                "billing", map("url", server.getUrl("billing"), "version", "1.0"))));
        assertEquals(2330, ((OfflineObjectsException) result[1]).getErrorCode());
        Object synced = sync(map());
        assertEquals("[orders]", ((Map<?, ?>) ((Map<?, ?>) synced).get("successResponse")).keySet().toString());

        // Once the server is closed, orders still sets up from the metadata stored by the earlier
        // setup, with no failure entry.
        setup(server);
        server.close();
        Map<String, Object> status = setup(server);
        assertEquals(Arrays.asList("orders"), status.get("successResponse"));
        assertNull(((Map<?, ?>) status.get("failureResponse")).get("orders"));

        // With the server down and a different encryption key, setup is refused.
        result = setupWith(map("encryptionKey", "other", "objectServices", map("orders", map("url", server.getUrl("orders")))));
        assertEquals(2475, ((OfflineObjectsException) result[1]).getErrorCode());
    }
}
