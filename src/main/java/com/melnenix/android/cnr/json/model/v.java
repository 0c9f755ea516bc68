package com.melnenix.android.cnr.json.model;

/**
 * A deleted value: its "-id" alone, as {@link f}.
 */
public class v extends f {
}
