package com.melnenix.android.cnr.json.model;

/**
 * A deleted value: its "-id" alone, as {@link DeletedId}.
 */
public class DeletedValueId extends DeletedId {
}
