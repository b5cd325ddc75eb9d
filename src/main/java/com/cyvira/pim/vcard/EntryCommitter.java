/*
 * Receives each contact a VCardDataBuilder has built. By default it inserts the contact through
 * ContactDao; the import jobs override onEntryCreated to collect the contacts instead.
 */
package com.cyvira.pim.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.cyvira.pim.dao.ContactDao;
import com.cyvira.pim.objects.ContactStruct;

import java.util.ArrayList;

public class EntryCommitter {
	private final ContentResolver mResolver;

	public EntryCommitter(ContentResolver resolver) {
		mResolver = resolver;
	}

	/**
	 * Inserts the contact. Returns true to let the builder go on to the next entry, false when
	 * the insert failed.
	 */
	public boolean onEntryCreated(ContactStruct contactStruct) {
		// ContactDao works through a Context; this one only hands out the resolver.
		ContactDao dao = new ContactDao(new ContextWrapper(null) {
			@Override
			public ContentResolver getContentResolver() {
				return mResolver;
			}
		});
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		dao.add(contactStruct, operationList, 0);
		try {
			mResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			return false;
		}
		dao.insertMotoGroup();
		return true;
	}
}
