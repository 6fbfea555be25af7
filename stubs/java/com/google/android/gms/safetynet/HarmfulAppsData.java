/*
 * Stand-in for SafetyNet's description of a harmful app (play-services-safetynet, not served); the
 * stand-in client lists none (its service is not on this device).
 */
package com.google.android.gms.safetynet;

public class HarmfulAppsData {
    public String apkPackageName;
    public byte[] apkSha256;
    public int apkCategory;
}
