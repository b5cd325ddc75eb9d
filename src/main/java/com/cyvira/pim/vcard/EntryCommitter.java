/*
 * Receives each contact a VCardDataBuilder has built. Every import job overrides onEntryCreated to
 * collect or match the contacts itself, so nothing is committed here.
 */
package com.cyvira.pim.vcard;

import android.content.ContentResolver;

import com.cyvira.pim.objects.ContactStruct;

public abstract class EntryCommitter {
	public EntryCommitter(ContentResolver resolver) {
	}

	/**
	 * Returns true to let the builder go on to the next entry, false to stop it.
	 */
	public abstract boolean onEntryCreated(ContactStruct contactStruct);
}
