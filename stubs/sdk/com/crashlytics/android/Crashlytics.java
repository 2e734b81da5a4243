// Stand-in for Crashlytics, which no registry here serves: the kit handed to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
