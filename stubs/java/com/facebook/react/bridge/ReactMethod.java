/*
 * Stand-in for React Native's ReactMethod (com.facebook.react:react-android; see
 * com.facebook.react.ReactInstanceManager): marks a native module's methods that the React Native
 * side may call.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The library's annotation also has an isBlockingSynchronousMethod attribute, which is left out
 * here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
