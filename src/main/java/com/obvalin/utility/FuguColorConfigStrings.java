package com.obvalin.utility;

/**
 * Marker for the chat colour configuration set up in FuguInitialize; the colours are passed
 * there as literal strings.
 */
public interface FuguColorConfigStrings {
}
