package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (crash-report SDK, not served): a part handed to Fabric.with.
 */
public abstract class Kit {
}
