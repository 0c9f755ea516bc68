package com.melnenix.android.cnr.json.model;

/**
 * A deleted indicator: its "-id" alone, as {@link DeletedId}.
 */
public class DeletedIndicatorId extends DeletedId {
}
