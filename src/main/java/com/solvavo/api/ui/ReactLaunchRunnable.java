package com.solvavo.api.ui;

final class ReactLaunchRunnable implements Runnable {

    private KonyReactNativeContainer outer;

    ReactLaunchRunnable(KonyReactNativeContainer reactNativeContainer) {
        this.outer = reactNativeContainer;
    }

    @Override
    public final void run() {
        // Runs after launch has set reactStarter; if onAttachedToReactInstance ran first, it has
        // dismissed and cleared it, and there is nothing to show.
        if (outer.reactStarter != null) {
            outer.reactStarter.show();
        }
    }
}
