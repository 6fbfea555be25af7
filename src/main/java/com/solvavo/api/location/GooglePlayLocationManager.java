/*
 * Tracks device position through the fused location provider for single requests, repeating
 * watches and settings checks, and forwards the results to script callbacks. A single-shot session
 * lives in currentSession and watch sessions live in watchSessions, keyed by watch id. Each
 * LocationRequestSession owns its provider client, its update callback or broadcast PendingIntent,
 * and a timeout timer for which the session itself is the Runnable. register2 starts an
 * asynchronous settings check, whose listener starts the timeout, then either asks for the last
 * known fix and subscribes to updates or, for active requests, asks for one current fix. Fixes
 * arrive through the update callback, through broadcasts routed by handleLocationIntent, or from
 * the last-location listener, and callbackDelivered limits a single-shot request to one success
 * call.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public final class GooglePlayLocationManager extends LocationUpdatesWorker {

    /**
     * Also used as the log tag by the listener classes in this package.
     */
    static String TAG = "KonyGooglePlayLocationManager";

    /**
     * The one live single-shot request. A new getCurrentPosition2 call unregisters and replaces
     * it, and it is set to null when that request completes, times out or fails.
     */
    static LocationRequestSession currentSession;

    /**
     * Live watch sessions keyed by the caller's watch id. The map is created on the first
     * watchPosition2 call and is never set back to null, so readers check for null and emptiness
     * first.
     */
    static Hashtable<Long, LocationRequestSession> watchSessions;

    @Override
    public final void resumeAll() {

        if (currentSession != null) {
            if (!currentSession.requireBackgroundAccess) {
                currentSession.register2();
            }
        }

        if (watchSessions != null && watchSessions.size() > 0) {
            for (LocationRequestSession session : watchSessions.values()) {
                if (!session.requireBackgroundAccess) {
                    session.register2();
                }
            }
        }

    }

    @Override
    public final void pauseAll(boolean isStopAll) {

        if (currentSession != null) {
            if (!currentSession.requireBackgroundAccess || isStopAll) {
                currentSession.unregister2();
            }
        }

        if (watchSessions != null && watchSessions.size() > 0) {
            for (LocationRequestSession session : watchSessions.values()) {
                if (!session.requireBackgroundAccess || isStopAll) {
                    session.unregister2();
                }
            }
        }

    }

    @Override
    public final boolean isWatching(long watchId) {

        if (watchSessions == null) return false;

        return watchSessions.containsKey(watchId);

    }


    /**
     * Reaches Play services by reflection, so a missing class is caught and logged instead of
     * being linked directly. It first tries the static GooglePlayServicesUtil method and then
     * GoogleApiAvailability.getInstance(). Only status 0, the success code, yields true; a missing
     * class, a failing call or any other code yields false.
     */
    public static boolean isPlayServicesAvailable() {

        Object resultStatusObj = null;
        try {

            Class<?> googlePlayUtilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");

            Context appContext = KonyMain.getAppContext();

            Method isGooglePlayActivityAvailable = googlePlayUtilClass.getMethod("isGooglePlayServicesAvailable", new Class[]{Context.class});

            // The class object is passed as the receiver, which Method.invoke ignores for a static
            // method.
            resultStatusObj = isGooglePlayActivityAvailable.invoke(googlePlayUtilClass, new Object[]{appContext});

        } catch (InvocationTargetException e) {
            // An exception thrown inside the probed method lands here and leaves resultStatusObj
            // null, so the fallback below still runs.
            KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): " + e.getTargetException().getMessage());
        } catch (Exception e) {
            // GooglePlayServicesUtil not available
            KonyApplication.getLogger().log(0, TAG, "GooglePlayServicesUtil Class Not Available. Checking for GoogleApiAvailability");
        }

        // fall back to GoogleApiAvailability
        if (resultStatusObj == null) {
            try {
                Class<?> googleApiAvailabilityClass = Class.forName("com.google.android.gms.common.GoogleApiAvailability");

                Context appContext = KonyMain.getAppContext();

                Method getGoogleApiAvailabilityInstance = googleApiAvailabilityClass.getMethod("getInstance", (Class<?>[]) null);

                // getInstance takes no parameters, and reflection treats the null arrays as empty
                // parameter and argument lists.
                Object instObj = getGoogleApiAvailabilityInstance.invoke(googleApiAvailabilityClass, (Object[]) null);

                Method isGooglePlayActivityAvailable = googleApiAvailabilityClass.getMethod("isGooglePlayServicesAvailable", new Class[]{Context.class});

                resultStatusObj = isGooglePlayActivityAvailable.invoke(instObj, new Object[]{appContext});

            } catch (Exception e) {
                KonyApplication.getLogger().log(0, TAG, "GoogleApiAvailability Class Not Available");
            }
        }

        if (resultStatusObj != null) {
            // The probe returns a boxed int status, so the cast assumes an Integer came back.
            int resultCode = ((Integer) resultStatusObj).intValue();
            KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): (0 for SUCCESS) status = " + resultStatusObj);

            if (resultCode == 0) {
                return true;
            }
        }

        return false;

    }

    @Override
    public final void getCurrentPosition2(Object successCallback, Object errorCallback, LuaTable options) {

        KonyApplication.getLogger().log(0, TAG, "getCurrentPosition(): options=" + options);

        // The previous single-shot request is stopped without an error callback, which removes its
        // updates and timer before the new session takes the slot.
        if (currentSession != null) currentSession.unregister2();

        // Built as single-shot, so run, onLocationReceived and onRequestFailed set currentSession
        // to null when this request ends.
        currentSession = new LocationRequestSession(successCallback, errorCallback, options, true);
        currentSession.register2();

    }


    @Override
    public final long watchPosition2(Object successCallback, Object errorCallback, final LuaTable options, final long watchId) {

        KonyApplication.getLogger().log(0, TAG, "watchPosition(): options=" + options);

        // A watch repeats because callbackDelivered is never set for it: every received fix is
        // delivered, and each fix restarts the timeout.
        LocationRequestSession session = new LocationRequestSession(successCallback, errorCallback, options, false);

        if (watchSessions == null) watchSessions = new Hashtable<Long, LocationRequestSession>();

        watchSessions.put(watchId, session);
        // The id must be set before register2, because buildPendingIntent puts it in the broadcast
        // category and request code, and onRequestFailed removes the map entry by it.
        session.watchId = watchId;

        session.register2();
        return watchId;

    }

    @Override
    public final void clearWatch(long watchId) {

        if (watchSessions != null && !watchSessions.isEmpty()) {
            // Unknown ids are ignored. A known session is removed first and then unregistered,
            // which also cancels its timeout.
            LocationRequestSession session = watchSessions.remove(watchId);
            if (session != null) session.unregister2();
        }

    }

    @Override
    public final void checkSettings(Object successCallback, Object errorCallback, LuaTable options) {

        // This session exists only to run the settings check; it is never registered or stored in
        // currentSession or watchSessions.
        LocationRequestSession session = new LocationRequestSession(successCallback, errorCallback, options);
        // With settingsFirst set, LocationSettingsListener and ResolutionResultListener report the
        // outcome through the settings success and status error callbacks. They do not start a
        // timer or fail a request.
        session.settingsFirst = true;
        session.checkLocationSettings2();

    }


    @Override
    public final void handleLocationIntent(Intent intent, String mAction) {

        // Handles fixes broadcast through the PendingIntent from buildPendingIntent; intents
        // carrying any other action are ignored.
        if (mAction.equals(intent.getAction())) {

            LocationResult locResult = LocationResult.extractResult(intent);

            if (locResult != null) {
                List<Location> locList = locResult.getLocations();

                long watchId = 0;

                Set<String> cats = intent.getCategories();

                if (cats != null && cats.size() > 0) {
                    // The first category holds the watch id as decimal text, as buildPendingIntent
                    // writes it. For example, category "42" routes to watchSessions entry 42; with
                    // no category the id stays 0 and the fix goes to currentSession.
                    watchId = Long.parseLong(cats.toArray()[0].toString());
                }

                if (locList != null && locList.size() > 0) {

                    // Only the first location in the batch is used.
                    Location loc = locList.get(0);

                    if (watchId == 0) {
                        if (currentSession != null) currentSession.onLocationReceived(loc);
                    } else if (watchSessions != null && watchSessions.size() > 0) {
                        LocationRequestSession session = watchSessions.get(watchId);
                        if (session != null) session.onLocationReceived(loc);
                    }
                }
            }
        }
    }

    /**
     * Number of settings-resolution dialogs in progress. LocationSettingsListener increments it to
     * derive a request code, and ResolutionResultListener decrements it when the dialog returns.
     */
    static Integer resolutionRequestCount = 0;


    /**
     * One location request and its state; the timeout timer also runs this object as its Runnable.
     */
    public final class LocationRequestSession implements Runnable {

        Object successCallback = null;
        Object errorCallback = null;

        /**
         * True for getCurrentPosition2 and checkSettings sessions and false for watches; it
         * decides whether a session ends after one result.
         */
        boolean singleShot = true;
        /**
         * Marks a checkSettings session, whose listeners report the settings outcome instead of
         * driving a location request.
         */
        boolean settingsFirst = false;

        /**
         * Caller-assigned watch id. It stays 0 for single-shot sessions, and handleLocationIntent
         * uses 0 to route to currentSession.
         */
        long watchId = 0;

        /**
         * The request timeout in milliseconds.
         */
        long timeoutMillis = 0;

        /**
         * The cache age limit in milliseconds. This is the maximum age location result is acceptable.
         */
        long maximumAgeMillis = 0;


        private boolean enableHighAccuracy = false;
        boolean requireBackgroundAccess = false;
        private boolean improveBackgroundFrequency = false;
        boolean requestModifyLocationSettings = false;
        private boolean getActiveLocation = false;

        /**
         * Set once a single-shot success has been sent, so later fixes or a timeout do not call
         * back a second time; watches never set it.
         */
        boolean callbackDelivered = false;

        private FusedLocationProviderClient fusedLocationClient;
        private CancellationTokenSource cancellationTokenSource;
        private LocationCallback locationCallback;

        /**
         * Built lazily and cached, so unregister2 removes updates with the same PendingIntent that
         * register2 subscribed with.
         */
        private PendingIntent pendingIntent = null;

        /**
         * 1 balanced, 2 low power, 3 no power and 4 high accuracy, as getPriority maps them;
         * enableHighAccuracy overrides this value.
         */
        private int accuracyMode = 1;

        /**
         * Set once the session has been unregistered.
         */
        private boolean stopped = false;


        /**
         * -1 means the option was not given. register2 then falls back to defaults, or for
         * single-shot requests leaves the interval unset.
         */
        private long minimumTimeMillis = -1;
        private long minimumDistanceMeters = -1;
        private long fastestIntervalMillis = -1;


        /**
         * Leaves singleShot true, the numeric limits at their defaults and the provider client
         * unset; only the settings check reads this session. accuracyMode defaults to 4 here, high
         * accuracy.
         */
        public LocationRequestSession(Object successCallback, Object errorCallback, LuaTable optionsTable) {
            super();

            locationCallback = new LocationUpdateCallback(this);

            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
            if (optionsTable != null) {
                requestModifyLocationSettings = (Boolean) CommonUtil.convertToType(optionsTable.getTable("requestModifyLocationSettings"), 0, Boolean.FALSE);
                accuracyMode = ((Double) CommonUtil.convertToType(optionsTable.getTable("accuracyMode"), 1, 4d)).intValue();
            }

        }


        /**
         * Numeric options count only when the script passed a number, which arrives as a Double,
         * and they are truncated toward zero; for example, timeout 2500.7 becomes 2500 ms. Other
         * types keep the defaults, so timeout and maximumAge stay 0 and the minimum values stay
         * -1.
         */
        public LocationRequestSession(Object successCallback, Object errorCallback, LuaTable optionsTable, boolean singleShot) {
            super();

            locationCallback = new LocationUpdateCallback(this);

            this.successCallback = successCallback;
            this.errorCallback = errorCallback;

            this.singleShot = singleShot;

            if (optionsTable != null) {

                Object hasHighAccuracy = optionsTable.getTable("enableHighAccuracy");
                if (hasHighAccuracy instanceof Boolean) enableHighAccuracy = (Boolean) hasHighAccuracy;

                Object timeoutValue = optionsTable.getTable("timeout");
                if (timeoutValue instanceof Double) timeoutMillis = ((Double) timeoutValue).longValue();

                Object maxAge = optionsTable.getTable("maximumAge");
                if (maxAge instanceof Double) maximumAgeMillis = ((Double) maxAge).longValue();


                Object minTimeValue = optionsTable.getTable("minimumTime");
                if (minTimeValue instanceof Double) minimumTimeMillis = ((Double) minTimeValue).longValue();

                Object minDistanceValue = optionsTable.getTable("minimumDistance");
                if (minDistanceValue instanceof Double) minimumDistanceMeters = ((Double) minDistanceValue).longValue();

                Object fastestIntervalValue = optionsTable.getTable("fastestInterval");
                if (fastestIntervalValue instanceof Double) fastestIntervalMillis = ((Double) fastestIntervalValue).longValue();


                // Unlike the numeric options, these go through CommonUtil.convertToType with
                // explicit defaults: FALSE for the flags and 1, balanced power, for accuracyMode.
                requireBackgroundAccess = (Boolean) CommonUtil.convertToType(optionsTable.getTable("requireBackgroundAccess"), 0, Boolean.FALSE);

                if (!this.singleShot) {
                    // Broadcast delivery through a PendingIntent is offered only to watches;
                    // single-shot sessions always use LocationUpdateCallback.
                    improveBackgroundFrequency = (Boolean) CommonUtil.convertToType(optionsTable.getTable("improveBGLocationUpdateFrequency"), 0, Boolean.FALSE);
                }

                requestModifyLocationSettings = (Boolean) CommonUtil.convertToType(optionsTable.getTable("requestModifyLocationSettings"), 0, Boolean.FALSE);
                accuracyMode = ((Double) CommonUtil.convertToType(optionsTable.getTable("accuracyMode"), 1, 1d)).intValue();

                if (this.singleShot) {
                    // Only single-shot requests can ask for a fresh fix through getCurrentLocation
                    // instead of last-known fix plus updates.
                    getActiveLocation = (Boolean) CommonUtil.convertToType(optionsTable.getTable("getActiveLocation"), 0, Boolean.FALSE);
                }
            }
            // Only this constructor creates the provider client that register2, unregister2 and
            // requestCurrentLocation call.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(KonyMain.getAppContext());
        }


        public final void register2() {

            KonyApplication.getLogger().log(0, TAG, "register()");

            // Cleared first so that a session paused by pauseAll accepts fixes again after
            // resumeAll.
            stopped = false;

            try {
                checkLocationSettings2();

                if (getActiveLocation) {
                    requestCurrentLocation();
                } else {
                    if (stopped) {
                        KonyApplication.getLogger().log(0, TAG, "onConnected(): locServClient is null");
                        return;
                    } else {
                        KonyApplication.getLogger().log(0, TAG, "onConnected(): Checking for last known location...");
                        // LastLocationSuccessListener checks the cached fix against maximumAge and
                        // falls back to requestCurrentLocation when no fix is cached. The
                        // subscription below is made either way.
                        fusedLocationClient.getLastLocation().addOnSuccessListener(new LastLocationSuccessListener(this));

                        LocationRequest locationRequest = LocationRequest.create();
                        applyPriority(locationRequest);

                        if (singleShot) {
                            // A single-shot subscription ends after one fix. Without minimumTime,
                            // the request keeps the interval that LocationRequest.create() sets.
                            locationRequest.setNumUpdates(1);

                            long timeToUpdate = minimumTimeMillis;
                            if (minimumTimeMillis > -1) {
                                locationRequest.setInterval(timeToUpdate);
                            }
                        } else {
                            // Example: minimumTime 5000 with no fastestInterval gives interval
                            // 5000 and fastest interval 5000. With no options at all, both use
                            // DEFAULT_MIN_TIME_MILLIS and the displacement uses
                            // DEFAULT_MIN_DISTANCE_METERS.
                            long timeToUpdate = minimumTimeMillis > -1 ? minimumTimeMillis : DEFAULT_MIN_TIME_MILLIS;
                            long distanceToUpdate = minimumDistanceMeters > -1 ? minimumDistanceMeters : DEFAULT_MIN_DISTANCE_METERS;

                            long fastestInterval = fastestIntervalMillis > -1 ? fastestIntervalMillis : timeToUpdate;

                            locationRequest.setInterval(timeToUpdate);
                            locationRequest.setFastestInterval(fastestInterval);
                            locationRequest.setSmallestDisplacement(distanceToUpdate);
                        }

                        if (!improveBackgroundFrequency) {
                            // With a null Looper, the callbacks run on the calling thread's
                            // looper.
                            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        } else {
                            // Updates are broadcast to KonyLocationUpdatesBroadcastReceiver;
                            // handleLocationIntent reads intents with this action and watch-id
                            // category.
                            fusedLocationClient.requestLocationUpdates(locationRequest, buildPendingIntent());
                        }
                    }
                }
            } catch (Exception e) {
                // Failures here are only logged, and no error callback is sent from this method.
                KonyApplication.getLogger().log(0, TAG, e.getMessage());
            }
        }


        /**
         * Removes whichever delivery route register2 used, cancels a pending getCurrentLocation
         * and the timeout, then sets stopped. After that, onLocationReceived, run and
         * requestCurrentLocation ignore the session.
         */
        public final void unregister2() {
            KonyApplication.getLogger().log(0, TAG, "unregister()");
            try {
                // Active-location sessions never subscribed to updates, so there is nothing to
                // remove for them.
                if (!getActiveLocation) {
                    if (improveBackgroundFrequency) {
                        fusedLocationClient.removeLocationUpdates(buildPendingIntent());
                    } else {
                        fusedLocationClient.removeLocationUpdates(locationCallback);
                    }
                }
                // Cancelling aborts an outstanding getCurrentLocation. Nulling the field marks
                // that cancellation as deliberate for the completion listener in
                // requestCurrentLocation.
                if (cancellationTokenSource != null) {
                    cancellationTokenSource.cancel();
                    cancellationTokenSource = null;
                }
            } catch (Exception e) {
                KonyApplication.getLogger().log(0, TAG, e.getMessage());
            }

            // Runs outside the try, so the timer is cancelled even when removing updates throws.
            cancelTimer2();

            stopped = true;
        }


        final void startTimer2() {

            KonyApplication.getLogger().log(0, TAG, "startTimer()");

            // A timeout of 0 or less means no timer; a positive value schedules this session's
            // run() after that many milliseconds.
            if (timeoutMillis > 0) {
                KonyMain.scheduleTimer(this, timeoutMillis);
            }
        }


        final void restartTimer2() {

            KonyApplication.getLogger().log(0, TAG, "restartTimer()");

            // Cancels before starting so the countdown begins again from now; watches call this
            // after each fix.
            if (timeoutMillis > 0) {
                cancelTimer2();
                startTimer2();
            }
        }


        private void cancelTimer2() {
            KonyApplication.getLogger().log(0, TAG, "cancelTimer()");

            // Passes a null delay for this runnable to KonyMain.scheduleTimer and is guarded by
            // timeoutMillis in the same way as startTimer2.
            if (timeoutMillis > 0) {
                KonyMain.scheduleTimer(this, null);
            }
        }

        private PendingIntent buildPendingIntent() {

            if (pendingIntent != null) {
                return pendingIntent;
            }

            // Create an Intent for the BroadcastReceiver
            Intent mBroadcastIntent = new Intent(KonyMain.getAppContext(), KonyLocationUpdatesBroadcastReceiver.class);
            // Set the action and category on the Intent
            mBroadcastIntent.addCategory(watchId + "");
            mBroadcastIntent.setAction("com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");
            // Limits the broadcast to components in this app's package.
            mBroadcastIntent.setPackage(KonyMain.getAppContext().getPackageName());


            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
            // with this intent's extras.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;

            if (Build.VERSION.SDK_INT >= 31) {
                // 33554432 is PendingIntent.FLAG_MUTABLE, which API 31 and later require to be set
                // explicitly; the provider fills location extras into the intent.
                flags = flags | 33554432;
            }

            // The request code is the watch id cast to int and the category is the id as text, so
            // each watch gets its own PendingIntent and its fixes can be routed back to it.
            pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), (int) watchId, mBroadcastIntent, flags);

            return pendingIntent;
        }

        /**
         * Callback executed when timeout occurs.
         */
        @Override
        public final void run() {

            // A timer that fires after unregister2 does nothing.
            if (stopped) return;

            // Check whether we are running in MainThread
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                // Execute not in MainThread
                KonyMain.getBackgroundHandler().post(this);
                return;
            }

            KonyApplication.getLogger().log(0, TAG, "run(TIMEOUT)");

            // Without an error callback the timeout does nothing at all, and it does not end a
            // single-shot session either.
            if (!stopped && errorCallback != null) {

                // A single-shot request that already delivered a cached fix gets no error; the 60
                // s timer set at that point only ends the session here.
                if (!callbackDelivered)
                    deliverError(errorCallback, TIMEOUT_ERROR_CODE, TIMEOUT_ERROR_MESSAGE);

                if (singleShot) {
                    unregister2();
                    currentSession = null;
                } else {
                    // set a new timeout to raise the timeout error in case no position is found later on.
                    restartTimer2();
                }
            }
        }


        protected final void checkLocationSettings2() {

            // A throwaway request that carries only this session's priority, so the check asks
            // whether the current settings allow that accuracy level. The result arrives in
            // LocationSettingsListener.
            LocationRequest locationRequest =
                    new LocationRequest();
            applyPriority(locationRequest);

            LocationSettingsRequest.Builder builder =
                    new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();

            // Checks whether the location settings to use the location service are satisfied already
            builder.setAlwaysShow(true);
            SettingsClient settingsClient = LocationServices.getSettingsClient(KonyMain.getAppContext());
            Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);
            task.addOnCompleteListener(new LocationSettingsListener(this));
        }


        /**
         * Callback executed when new location is received.
         *
         * @param location The new location.
         */
        public final void onLocationReceived(Location location) {

            // Null fixes are ignored and do not restart the timer.
            if (location != null) {

                KonyApplication.getLogger().log(0, TAG, "onLocationChanged() location=" + location);

                // Fixes that arrive after unregister2, or for a session without a success
                // callback, are dropped.
                if (!stopped && successCallback != null) {

                    if (!callbackDelivered) deliverSuccess(successCallback, location);

                    // Example: a watch with timeout 10000 that gets a fix at t=3 s now times out
                    // at t=13 s, unless another fix comes first.
                    if (singleShot) {
                        unregister2();
                        currentSession = null;
                    } else {
                        // set a new timeout to raise the timeout error in case no position is found later on.
                        restartTimer2();
                    }
                }
            }
        }

        /**
         * Shared failure path for settings problems and failed active requests. It sends the
         * failure error at most once, stops the session and removes it from the registry that
         * holds it.
         */
        final void onRequestFailed() {

            if (!callbackDelivered)
                deliverError(errorCallback, FAILURE_ERROR_CODE, FAILURE_ERROR_MESSAGE);

            unregister2();

            if (singleShot) {
                currentSession = null;
            } else {
                // Only watchPosition2 creates non-single-shot sessions, and it creates the map
                // first, so watchSessions is set here.
                watchSessions.remove(watchId);
            }
        }

        private void applyPriority(LocationRequest locationRequest) {
            locationRequest.setPriority(getPriority());
        }

        /**
         * Example: enableHighAccuracy true gives PRIORITY_HIGH_ACCURACY whatever accuracyMode
         * says. Without it, accuracyMode 3 gives PRIORITY_NO_POWER, and a value outside 1 to 4
         * keeps the balanced default.
         */
        private int getPriority() {

            int priorityValue = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            if (enableHighAccuracy) {
                priorityValue = LocationRequest.PRIORITY_HIGH_ACCURACY;
            } else {
                switch (accuracyMode) {
                    case 1:
                        priorityValue = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                        break;
                    case 2:
                        priorityValue = LocationRequest.PRIORITY_LOW_POWER;
                        break;
                    case 3:
                        priorityValue = LocationRequest.PRIORITY_NO_POWER;
                        break;
                    case 4:
                        priorityValue = LocationRequest.PRIORITY_HIGH_ACCURACY;
                        break;
                    default:
                }
            }
            return priorityValue;

        }

        /**
         * Asks for one fresh fix with a cancellable token stored in the field, so unregister2 can
         * abort it. Called directly for active-location requests, and from
         * LastLocationSuccessListener when no fix is cached.
         */
        public final void requestCurrentLocation() {
            if (stopped) {
                KonyApplication.getLogger().log(0, TAG, "onConnected(): locServClient is null");
                return;
            } else {
                KonyApplication.getLogger().log(0, TAG, "onConnected(): Checking for getCurrentLocation...");
                final CancellationTokenSource tokenSource = new CancellationTokenSource();
                cancellationTokenSource = tokenSource;
                // The listener captures its own token source; comparing it with the field later
                // tells whether this request is still the live one.
                fusedLocationClient.getCurrentLocation(getPriority(), tokenSource.getToken()).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Location location = null;
                        if (task.getResult() != null) {
                            location = task.getResult();
                            KonyApplication.getLogger().log(0, TAG, "onConnected(): getCurrentLocation is found. Executing success callback with location=" + location);
                        }
                        // Reached from LastLocationSuccessListener when no cached location exists.
                        // A result older than maximumAgeMillis is dropped and the session is
                        // given a 60 s timeout.
                        if (!getActiveLocation) {
                            // Watches that reach this point do nothing more here; their
                            // subscription from register2 is left in place.
                            if (singleShot) {
                                // Example: with maximumAge 30000 and now at 1,000,000 ms, a fix
                                // stamped 975,000 is delivered and one stamped 960,000 is dropped.
                                if (location != null && location.getTime() >= System.currentTimeMillis() - maximumAgeMillis) {
                                    // deliver successfull callback
                                    deliverSuccess(successCallback, location);
                                    callbackDelivered = true;
                                }

                                //set a new timeout to raise the timeout error in case no position is found later on.
                                timeoutMillis = 60000;
                                restartTimer2();
                            }
                        } else {
                            // deliver successfull callback
                            deliverSuccess(successCallback, location);
                            callbackDelivered = true;

                            // Active-location requests pass on whatever came back, possibly null,
                            // and end at once without waiting for a timer.
                            unregister2();
                            currentSession = null;
                        }
                    } else {
                        // Only active-location requests report a failure, and only while their
                        // token source is still current. A replaced or deliberately cancelled
                        // request stays silent.
                        if (getActiveLocation && tokenSource == cancellationTokenSource) {
                            onRequestFailed();
                        }
                    }
                });
            }
        }

    }
}
