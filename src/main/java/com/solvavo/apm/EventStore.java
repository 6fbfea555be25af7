/*
 * Stores crash reports as JSON strings in a private SharedPreferences file, in two slots. The
 * first report goes to pending; every later one overwrites retry until clearBatches empties both.
 * For crashes A, B and C, pending holds A and retry holds C. Loading turns a slot back into a
 * Batch whose missing fields take CrashInfo's defaults.
 */
package com.solvavo.apm;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavo.android.KonyMain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash reports that wait for the metrics service, kept in the app's preferences so that they
 * outlive the crash: the first unsent one ("pending") and the latest after it ("retry"). The
 * service sends both at its start and then clears them.
 */
final class EventStore {
    private static final String PREFS = "konyapm_crashes";
    private static final String PENDING = "pending";
    private static final String RETRY = "retry";

    /** A stored crash report. */
    static final class Batch extends CrashReporter.CrashInfo {
    }

    private EventStore() {
    }

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the reports readable by this app only.
        return KonyMain.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Written at once (commit): the process ends right after a crash. */
    static synchronized void saveCrash(CrashReporter.CrashInfo info) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("subEventType", info.subEventType);
        // A null field is left out of the JSON rather than written as null, and load turns the
        // missing key back into null.
        json.put("formId", info.formId);
        json.put("errorCode", info.errorCode);
        json.put("errorMessage", info.errorMessage);
        json.put("errorFile", info.errorFile);
        json.put("errorMethod", info.errorMethod);
        json.put("errorLine", info.errorLine);
        json.put("stackTrace", info.stackTrace);
        json.put("crashReport", info.crashReport);
        json.put("sessionId", info.sessionId);
        json.put("cpuUsage", info.cpuUsage);
        json.put("ramUsed", info.ramUsed);
        json.put("diskMemFree", info.diskMemFree);
        json.put("diskMemTotal", info.diskMemTotal);
        json.put("chargeLevel", info.chargeLevel);
        json.put("networkType", info.networkType);
        SharedPreferences prefs = prefs();
        // Picks the slot by whether pending already exists. commit writes synchronously before
        // returning, where apply might not finish before the process dies.
        prefs.edit().putString(prefs.contains(PENDING) ? RETRY : PENDING, json.toString()).commit();
    }

    static Batch loadPendingBatch() {
        return load(PENDING);
    }

    static Batch loadRetryBatch() {
        return load(RETRY);
    }

    static synchronized void clearBatches() {
        // Both slots are removed in one commit, so the next crash goes to pending again.
        prefs().edit().remove(PENDING).remove(RETRY).commit();
    }

    private static synchronized Batch load(String key) {
        String text = prefs().getString(key, null);
        // An empty slot gives null, the same result as stored text that does not parse.
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Batch batch = new Batch();
            batch.subEventType = json.optString("subEventType", null);
            batch.formId = json.optString("formId", null);
            batch.errorCode = json.optInt("errorCode", -1);
            batch.errorMessage = json.optString("errorMessage", null);
            batch.errorFile = json.optString("errorFile", null);
            batch.errorMethod = json.optString("errorMethod", null);
            batch.errorLine = json.optInt("errorLine", -1);
            batch.stackTrace = json.optString("stackTrace", null);
            batch.crashReport = json.optString("crashReport", null);
            batch.sessionId = json.optString("sessionId", null);
            batch.cpuUsage = json.optDouble("cpuUsage", -1.0D);
            batch.ramUsed = json.optDouble("ramUsed", -1.0D);
            batch.diskMemFree = json.optDouble("diskMemFree", -1.0D);
            batch.diskMemTotal = json.optDouble("diskMemTotal", -1.0D);
            batch.chargeLevel = json.optDouble("chargeLevel", -1.0D);
            batch.networkType = json.optString("networkType", null);
            return batch;
        } catch (JSONException e) {
            return null;
        }
    }
}
