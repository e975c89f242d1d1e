package com.obvalin.model;

/**
 * An entry of PathHistoryData's path_history. The app reads none of its values.
 */
public class PathHistory {
}
