package com.solvavo.api.ui;

final class ReactLaunchRunnable implements Runnable {

    private KonyReactNativeContainer outer;

    ReactLaunchRunnable(KonyReactNativeContainer reactNativeContainer) {
        this.outer = reactNativeContainer;
    }

    @Override
    public final void run() {
        // Runs after launch has set reactStarter; if onAttachedToReactInstance ran first and
        // cleared it, this call throws.
        outer.reactStarter.show();
    }
}
