package io.fabric.sdk.android;

// Stand-in for a crash reporting kit that Fabric.with starts; no reports are kept or sent.
public abstract class Kit {
}
