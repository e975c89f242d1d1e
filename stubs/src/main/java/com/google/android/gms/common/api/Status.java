package com.google.android.gms.common.api;

// Stand-in for a Play services result status; the app only receives it, it reads nothing from it.
public final class Status {
}
