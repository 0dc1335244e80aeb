/* Stand-in for the Crashlytics kit (com.crashlytics, not served): no crash service here. */
package com.crashlytics.android

/**
 * Empty, unlike the real kit, which Fabric.with starts for crash reports.
 */
class Crashlytics
