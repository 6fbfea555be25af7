/*
 * Stand-in for ARCore's Session (com.google.ar:core), which needs a device's camera, its motion
 * tracking and Google Play Services for AR, none of which are here. It tracks nothing by itself:
 * what its camera sees is told to it (seePlane, seePoint, seeImage; an image counts only while the
 * configured image database names it), and each update gives a Frame of what it sees and what
 * changed since the update before. It keeps the anchors that the app creates until they are
 * detached. Hosting and resolving cloud anchors need Google's cloud anchor service, which is not
 * here: they fail with ERROR_SERVICE_UNAVAILABLE at the next update.
 */
package com.google.ar.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session {
    private final Config config = new Config(this);
    private final List<Trackable> seen = new ArrayList<>();
    private final Map<String, AugmentedImage> images = new LinkedHashMap<>();
    private final Set<Trackable> updated = new LinkedHashSet<>();
    private final List<Anchor> anchors = new ArrayList<>();
    private final List<Anchor> cloudTasks = new ArrayList<>();

    /**
     * The context is unused and nothing is checked; ARCore's constructor throws when ARCore is not
     * installed or the device cannot run it.
     */
    public Session(Context context) {
    }

    /** A copy of the session's configuration. */
    public synchronized Config getConfig() {
        return new Config(this).setCloudAnchorMode(config.getCloudAnchorMode())
                .setAugmentedImageDatabase(config.getAugmentedImageDatabase());
    }

    /** Takes the configuration; images that its database does not name stop being tracked. */
    public synchronized void configure(Config newConfig) {
        config.setCloudAnchorMode(newConfig.getCloudAnchorMode());
        config.setAugmentedImageDatabase(newConfig.getAugmentedImageDatabase());
        for (Iterator<AugmentedImage> it = images.values().iterator(); it.hasNext(); ) {
            AugmentedImage image = it.next();
            if (!config.getAugmentedImageDatabase().names.contains(image.getName())) {
                image.trackingState = TrackingState.STOPPED;
                image.trackingMethod = AugmentedImage.TrackingMethod.NOT_TRACKING;
                updated.add(image);
                it.remove();
            }
        }
    }

    /**
     * Empty here; ARCore's resume opens the camera and can throw CameraNotAvailableException.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void close() {
    }

    /**
     * Works here whether or not the session was resumed; ARCore's update throws
     * SessionPausedException on a paused session.
     */
    public synchronized Frame update() {
        for (Anchor anchor : cloudTasks) {
            anchor.cloudState = Anchor.CloudAnchorState.ERROR_SERVICE_UNAVAILABLE;
        }
        cloudTasks.clear();
        Frame frame = new Frame(new ArrayList<>(seen), new ArrayList<>(updated));
        updated.clear();
        return frame;
    }

    public synchronized Anchor createAnchor(Pose pose) {
        Anchor anchor = new Anchor(this, pose);
        anchors.add(anchor);
        return anchor;
    }

    public synchronized Anchor hostCloudAnchor(Anchor anchor) {
        Anchor hosted = createAnchor(anchor.getPose());
        hosted.cloudState = Anchor.CloudAnchorState.TASK_IN_PROGRESS;
        cloudTasks.add(hosted);
        return hosted;
    }

    public synchronized Anchor resolveCloudAnchor(String cloudAnchorId) {
        // cloudAnchorId is ignored here, unlike ARCore, which looks it up.
        Anchor resolved = createAnchor(Pose.IDENTITY);
        resolved.cloudState = Anchor.CloudAnchorState.TASK_IN_PROGRESS;
        cloudTasks.add(resolved);
        return resolved;
    }

    public synchronized Collection<Anchor> getAllAnchors() {
        return new ArrayList<>(anchors);
    }

    synchronized void detach(Anchor anchor) {
        anchors.remove(anchor);
        anchor.trackingState = TrackingState.STOPPED;
    }

    /** The camera sees a plane of the type, the given number of metres ahead. */
    public synchronized Plane seePlane(Plane.Type type, float distance) {
        Plane plane = new Plane(type, Pose.makeTranslation(0f, 0f, -distance), distance);
        seen.add(plane);
        updated.add(plane);
        return plane;
    }

    /** The camera sees a feature point the given number of metres ahead. */
    public synchronized Point seePoint(float distance) {
        Point point = new Point(Pose.makeTranslation(0f, 0f, -distance), distance);
        seen.add(point);
        updated.add(point);
        return point;
    }

    /**
     * The camera sees the image of that name, of the size in metres, whole: it is tracked if the
     * image database names it (else null).
     */
    public synchronized AugmentedImage seeImage(String name, float extentX, float extentZ) {
        if (!config.getAugmentedImageDatabase().names.contains(name)) {
            return null;
        }
        AugmentedImage image = images.get(name);
        if (image == null) {
            image = new AugmentedImage(this, name, extentX, extentZ);
            images.put(name, image);
        }
        image.trackingState = TrackingState.TRACKING;
        image.trackingMethod = AugmentedImage.TrackingMethod.FULL_TRACKING;
        updated.add(image);
        return image;
    }
}
