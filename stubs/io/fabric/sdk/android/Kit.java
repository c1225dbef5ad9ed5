// Stand-in for the Fabric SDK's Kit type, which no registry reachable here serves. Not the real library.
package io.fabric.sdk.android;

/**
 * A module that Fabric.with starts.
 */
public abstract class Kit {
}
