/*
 * Drives the offline-objects flow end to end against an ObjectServiceServer that is started before
 * each test and closed after. The steps are setup, local record changes with their history rows, a
 * sync with small batch sizes and a refused sync option. Index-based assertions rely on the
 * ordering that OfflineObjects.rows gives.
 */
package sync.kony.com.syncv2library.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.wellato.sdkcommons.Database.ISQLiteDatabaseHelper;
import com.wellato.sdkcommons.Database.SQLiteCipherDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * The offline-objects jobs as a caller does them, against the sync server stand-in: setup from
 * the server's metadata, records created, updated and deleted locally, an application sync that
 * uploads and downloads in the batches its options say, and a bad option refused.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineObjectsTest {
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

    @Test
    public void setupCreatesTheTablesOfTheServersMetadataInTheEncryptedDatabase() throws Exception {
        Map<String, Object> status = setup(server);

        assertEquals(Arrays.asList("orders"), status.get("successResponse"));
        // The first request is the metadata fetch for version 1.0, without the old-version filter
        // that an incremental setup adds.
        assertEquals("/orders/metadata?version=1.0", server.requests().get(0));
        // Opening the database with the key k3y that setup used shows the main, original and
        // history tables exist.
        ISQLiteDatabaseHelper db = SQLiteCipherDatabaseHelper.setupDBWithEncryption(KonyMain.getAppContext(), KSSyncDatabaseHelper.DATABASE_NAME, "k3y");
        for (String table : new String[]{"orders_Customer", "orders_Order_original", "orders_OrderLine_history"}) {
            assertTrue(table, db.isTableFound(table));
        }
    }

    @Test
    public void recordsAreCreatedUpdatedAndDeletedWithTheirChildren() throws Exception {
        setup(server);
        create("Order", "id", 1, "customerId", 7, "total", 12.5, "paid", false);
        create("OrderLine", "id", 10, "orderId", 1, "item", "pen");
        create("OrderLine", "id", 11, "orderId", 1, "item", "ink");
        // The update names only id and paid, and the other columns keep their values. true is
        // stored as 1, and the main row's sync columns stay null.
        perform(SDKObjectRecordAction.update, "Order", map("id", 1, "paid", true), null);
        assertEquals(map("id", 1, "customerId", 7, "total", 12.5, "paid", 1, "konysyncchangetype", null, "uploadsessionno", null,
                "konysynchashsum", null), rows("orders_Order").get(0));

        // Deleting order 1 also deletes its two lines through the cascading Order-to-OrderLine
        // relationship.
        delete("Order", 1);

        assertEquals(0, rows("orders_Order").size());
        assertEquals(0, rows("orders_OrderLine").size());
        // The history keeps each change for upload: the creates, the update, and the delete with its cascade.
        assertEquals(Arrays.asList(1, 2, 4), changeTypes("orders_Order_history"));
        assertEquals(Arrays.asList(1, 1, 4, 4), changeTypes("orders_OrderLine_history"));
    }

    /**
     * Collects konysyncchangetype per history row, in replay order, because rows sorts history
     * tables that way.
     */
    private static List<Object> changeTypes(String table) throws OfflineObjectsException {
        List<Object> types = new java.util.ArrayList<>();
        for (Map<String, Object> row : rows(table)) {
            types.add(row.get("konysyncchangetype"));
        }
        return types;
    }

    @Test
    public void startSyncUploadsInReplayOrderAndBatchesThenDownloads() throws Exception {
        setup(server);
        create("Customer", "id", 1, "name", "Ann");
        create("Order", "id", 1, "customerId", 1, "total", 3);
        create("OrderLine", "id", 1, "orderId", 1, "item", "pen");
        perform(SDKObjectRecordAction.update, "Customer", map("id", 1, "name", "Anna"), null);
        create("OrderLine", "id", 2, "orderId", 1, "item", "ink");
        // The server holds customers 5 to 7 for download; with local customer 1 that makes four
        // rows after the sync.
        for (int id = 5; id <= 7; id++) {
            server.putRecord("Customer", String.valueOf(id), "{\"id\": " + id + ", \"name\": \"C" + id + "\"}");
        }

        // The five local changes leave in three uploads of 2, 2 and 1, in the order they were made
        // across objects. The three server customers download in pages at offsets 0 and 2.
        Object response = sync(map("objectServicesOptions", map("orders", map("uploadBatchSize", 2, "downloadBatchSize", 2))));

        assertEquals(0, ((Map<?, ?>) response).get("status"));
        List<String> uploads = server.uploads();
        assertEquals(3, uploads.size());
        StringBuilder order = new StringBuilder();
        for (String upload : uploads) {
            JSONArray changes = new JSONObject(upload).getJSONArray("changes");
            for (int i = 0; i < changes.length(); i++) {
                order.append(changes.getJSONObject(i).getString("object")).append(' ').append(changes.getJSONObject(i).getString("action")).append(", ");
            }
            order.append("| ");
        }
        assertEquals("Customer create, Order create, | OrderLine create, Customer update, | OrderLine create, | ", order.toString());
        // A successful upload empties the Customer history and original tables.
        assertEquals(0, rows("orders_Customer_history").size());
        assertEquals(0, rows("orders_Customer_original").size());
        assertTrue(server.requests().containsAll(Arrays.asList("/orders/objects/Customer?batchSize=2&offset=0",
                "/orders/objects/Customer?batchSize=2&offset=2")));
        assertEquals(4, rows("orders_Customer").size());
        // Rows sort by id, so index 3 is customer 7.
        assertEquals("C7", rows("orders_Customer").get(3).get("name"));
    }

    @Test
    public void aBadSyncOptionIsRefusedWithItsCode() throws Exception {
        setup(server);

        // An unknown syncType for one service fails the whole sync with 2460, and that service
        // gets 2477, the code validateSyncConfigPolicy gives.
        OfflineObjectsException error = (OfflineObjectsException) sync(map("objectServicesOptions", map("orders", map("syncType", "sideways"))));

        assertEquals(2460, error.getErrorCode());
        Map<?, ?> failures = (Map<?, ?>) ((Map<?, ?>) error.getUserInfo()).get("failureResponse");
        assertEquals(2477, ((OfflineObjectsException) failures.get("orders")).getErrorCode());
        // Options for billing, a service setup never configured, give 2482.
        assertEquals(2482, ((OfflineObjectsException) sync(map("objectServicesOptions", map("billing", map())))).getErrorCode());
    }
}
