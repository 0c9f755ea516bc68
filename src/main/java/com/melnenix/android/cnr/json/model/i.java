package com.melnenix.android.cnr.json.model;

/**
 * A deleted indicator: its "-id" alone, as {@link f}.
 */
public class i extends f {
}
