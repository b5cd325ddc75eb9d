package com.cyvira.pim.dao;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.cyvira.app.YyPlatform;
import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.BaseOperate;
import com.cyvira.pim.objects.ContactStruct;
import com.cyvira.pim.objects.ContactStruct.EmailData;
import com.cyvira.pim.objects.ContactStruct.ImData;
import com.cyvira.pim.objects.ContactStruct.OrganizationData;
import com.cyvira.pim.objects.ContactStruct.PhoneData;
import com.cyvira.pim.objects.ContactStruct.PhotoData;
import com.cyvira.pim.objects.ContactStruct.PostalData;
import com.cyvira.pim.vcard.VCardConfig;
import com.cyvira.pim.vcard.VCardUtils;
import com.cyvira.utils.Log;
import com.cyvira.utils.SolreTraGF;
import com.solretra.os.YYPlatformFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The fields motoGroup and tmpGroupContact are mutable and shared by every add method on an
 * instance. Interleaving restores of different contacts on one instance therefore mixes their
 * queued group memberships.
 */
public class ContactDao implements IDao<ContactStruct> {
	
	
	/**
	 * Single-column projection used by getIds. enumAllTodo reads the column back by the name
	 * Contacts._ID, so the column must keep that name.
	 */
	public static final String[] PROJECTION_ID = new String[] { Contacts._ID };
	
	/**
	 * Columns loaded for each data row by getEntityByid. initMimeTypeContactValue reads them by
	 * name through getColumnIndex using kind-specific aliases such as Phone.NUMBER, which is the
	 * generic DATA1 column. Any alias that method reads must resolve to one of the columns listed
	 * here.
	 */
	public static final String[] PROJECTION_ALL = new String[] {
		Data.MIMETYPE, Data.IS_PRIMARY, Contacts.Data.DATA1,
		Contacts.Data.DATA2, Contacts.Data.DATA2, Contacts.Data.DATA3,
		Contacts.Data.DATA4, Contacts.Data.DATA5, Contacts.Data.DATA6,
		Contacts.Data.DATA7, Contacts.Data.DATA8, Contacts.Data.DATA9,
		Contacts.Data.DATA10, Contacts.Data.DATA15 
	};
	/**
	 * Context whose ContentResolver performs every query, insert, update, delete and batch in this
	 * class.
	 */
	Context mContext;
	
	public ContactDao(Context context) {
		mContext = context;
	}
	
	@Override
	public Cursor getIds() {
		Cursor rval = null;
		if (YyPlatform.isMoto882Local()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				rval = mContext.getContentResolver().query(
						                        Contacts.CONTENT_URI,
						                        PROJECTION_ID, " lookup like ('%local%contacts%') ", null,
						                        " Lower(display_name)");
	
			} else {
				if(YyPlatform.pf == YYPlatformFactory.PLATFORM_TYPE.MOTO_928) {
					// Builds a comma-separated list of contact ids taken from raw contacts in the
					// local account. For example, rows holding 3 and 7 give "3,7" once the
					// trailing comma is trimmed.
					String ids = "";
					Cursor c = mContext.getContentResolver().query(
	                        RawContacts.CONTENT_URI,
	                        new String[]{RawContacts.CONTACT_ID}
	                        , " account_name = 'local-contacts' "
	                        , null," Lower(display_name)");
					
					if(c != null) {
						for(int i = 0 ; i < c.getCount() ; i ++) {
							c.moveToPosition(i);
							ids += c.getString(0) + ",";
						}
						
						// Drops the trailing comma left by the loop. When no rows matched, ids
						// stays empty and the in() list built below has no members.
						if(ids.length() > 0) {
							ids = ids.substring(0, ids.length() - 1);
						}
						c.close();
					}
					
					// The collected values come from RawContacts.CONTACT_ID, so they are matched
					// against Contacts._ID. This gives the same one-column cursor shape as the
					// other branches.
					rval = mContext.getContentResolver().query(
							Contacts.CONTENT_URI,
	                        PROJECTION_ID, Contacts._ID + " in(" + ids + ")", null,
	                        " Lower(display_name)");
					
				} else {
					rval = mContext.getContentResolver().query(
	                        Contacts.CONTENT_URI,
	                        PROJECTION_ID, null, null,
	                        " Lower(display_name)");
				}
			}
		} else {
			rval = mContext.getContentResolver().query(
					                        Contacts.CONTENT_URI,
					                        PROJECTION_ID, null, null,
					                        " Lower(display_name)");
		}
		return rval;
	}

	@Override
	public int delete(int id) {
		int result = mContext.getContentResolver().delete(
				                   RawContacts.CONTENT_URI,
				                   RawContacts.CONTACT_ID + " = ?",
				                   new String[] { String.valueOf(id) });

		return result;
	}

	@Override
	public int deleteAll() {
		return 0;
	}
	
	/**
	 * Queue of group memberships for isMotoGroup devices. Each entry is a triple of {group row id,
	 * id stored as the membership's raw contact id, display name}. The list is created lazily by
	 * addMotoGroup and reset to null by insertMotoGroup.
	 */
	ArrayList<String[]> motoGroup = null;
	/**
	 * Appends one triple, allocating the list on first use; a null list means nothing has been
	 * queued.
	 */
	public void addMotoGroup(String[] tmp) {
		if (motoGroup == null) {
			motoGroup = new ArrayList<String[]>();
		}
		
		motoGroup.add(tmp);
	}
	
	/**
	 * Writes each queued membership as a GroupMembership data row through a direct insert, not a
	 * batch. It looks contacts up by display name, so it only finds them after the add methods
	 * have applied their batches. Triples whose name matches no contact are skipped. The queue is
	 * set back to null afterwards, so a second call does nothing until new triples are queued.
	 */
	public void insertMotoGroup() {
		if (motoGroup != null) {
			for (String[] tmp : motoGroup) {
				String name = tmp[2];
				// Searches for contacts by display name with spaces removed. Only the first match,
				// ids[0], is recorded, so when two contacts share a name the membership goes to
				// whichever one the provider returns first.
				int[] ids = getIdsByName(name);
				if (ids != null && ids.length > 0) {
					ContentValues cv = new ContentValues();
					cv.put(GroupMembership.RAW_CONTACT_ID, tmp[1]);
					cv.put(GroupMembership.GROUP_ROW_ID, tmp[0]);
					cv.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
					// SYNC1 and SYNC2 hold the contact URI and contact id. getEntityByid later
					// reads group titles back for isMotoGroup devices by matching data_sync2
					// against the contact id.
					cv.put(Data.SYNC1, "content://com.android.contacts/contacts/" +ids[0]);
					cv.put(Data.SYNC2, ids[0]);
					mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, cv);
				}
			}
			
			motoGroup = null;
		}
	}
	
	/**
	 * Maps a comma-separated list of phone numbers to display names through PhoneLookup. Any
	 * number with no matching contact is kept as it is, so "123,456" where only 123 is known gives
	 * "Name,456". Null or empty input returns an empty string without querying.
	 */
	public String findNameByName(String numbers) {
		if (numbers == null || numbers.equals("")) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		
		String[] arrayNum = numbers.split(",");
		for (int i = 0; i < arrayNum.length; i++) {
			// Uri.encode escapes characters such as '+' or '#', so each number travels as a single
			// path segment of the filter URI.
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(arrayNum[i]));
			Log.i("yy", "uri : " + uri.toString());
			Cursor c = mContext.getContentResolver()
					.query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null,
							null, null);
	
			if(c.moveToNext()) {
				if (arrayNum.length == 1) {
					sb.delete(0, arrayNum[0].length());
				}
				sb.append(c.getString(0));
				sb.append(",");
			} else {
				sb.append(arrayNum[i]);
				sb.append(",");
			}
			
			c.close();
		}
		
		// Removes the comma that follows every appended element; an empty buffer yields an empty
		// string.
		return sb.toString().equals("") ? "" : sb.toString().substring(0, sb.length() - 1);
	}

	/**
	 * Appends the operations for one contact to a batch owned by the caller, without applying
	 * them; the caller applies the batch. start must be the index in operationList where this
	 * contact's raw-contact insert lands, because every data row back-references that index for
	 * its raw contact id. For example, if the list already holds 12 operations, pass start = 12.
	 * Under isMoto882Local the item's own account is replaced by the local-contacts account.
	 */
	public void add(ContactStruct item, List<ContentProviderOperation> operationList, int start) {
		ContentProviderOperation.Builder builder = null;
		
		Account mAccount = item.getmAccount();
		
		// The raw-contact row is added first, at index start, so every later row in this contact
		// can back-reference the id it produces.
		builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
		builder.withYieldAllowed(true);
		
		if (YyPlatform.isMoto882Local()) {
			mAccount = new Account("local-contacts", "com.local.contacts");
		}
		
		if (mAccount != null) {
			builder.withValue(RawContacts.ACCOUNT_NAME, mAccount.name);
			builder.withValue(RawContacts.ACCOUNT_TYPE, mAccount.type);
		} else {
			// A null account name and type create a raw contact that is not tied to any account.
			builder.withValue(RawContacts.ACCOUNT_NAME, null);
            builder.withValue(RawContacts.ACCOUNT_TYPE, null);
		}
		
        builder.withYieldAllowed(true);
        operationList.add(builder.build());
        
		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withYieldAllowed(true);
		// At apply time, RAW_CONTACT_ID is filled with the id returned by the operation at index
		// start; the value does not exist before applyBatch runs.
		builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, start);
		builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			
		// When isSamSungAPI is true, only the full display name is written, into GIVEN_NAME. On
		// other devices each name part is written to its own column.
		if (YyPlatform.isSamSungAPI()) {
			builder.withValue(StructuredName.GIVEN_NAME, item.getDisplayName());
		} else {
			builder.withValue(StructuredName.GIVEN_NAME, item.getGivenName());
			builder.withValue(StructuredName.FAMILY_NAME, item.getFamilyName());
			builder.withValue(StructuredName.MIDDLE_NAME, item.getMiddleName());
			builder.withValue(StructuredName.PREFIX, item.getPrefix());
			builder.withValue(StructuredName.SUFFIX, item.getSuffix());
			builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, item.getPhoneticGivenName());
			builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, item.getPhoneticFamilyName());
			builder.withValue(StructuredName.PHONETIC_MIDDLE_NAME,
					item.getPhoneticMiddleName());
		}
		
		builder.withValue(StructuredName.DISPLAY_NAME, item.getDisplayName());
		
		operationList.add(builder.build());

		// Each nickname becomes its own data row, and only the first one is flagged IS_PRIMARY =
		// 1.
		if (item.getNickNameList() != null && item.getNickNameList().size() > 0) {
			boolean first = true;
			for (String nickName : item.getNickNameList()) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, start);
				builder.withValue(Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
				builder.withValue(CommonDataKinds.Nickname.TYPE, CommonDataKinds.Nickname.TYPE_DEFAULT);
				builder.withValue(CommonDataKinds.Nickname.DATA1, nickName);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
			}
		}
		
		// Phone
		if (item.getPhoneList() != null) {
			for (PhoneData phoneData : item.getPhoneList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Phone.RAW_CONTACT_ID, start);
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				builder.withValue(Phone.TYPE, phoneData.type);
				// LABEL only carries meaning with TYPE_CUSTOM, so it is written only in that case.
				// The same rule applies to email types and IM protocols below.
				if (phoneData.type == Phone.TYPE_CUSTOM) {
					builder.withValue(Phone.LABEL, phoneData.label);
				}
				builder.withValue(Phone.NUMBER, phoneData.data);
				if (phoneData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}
				operationList.add(builder.build());
			}
		}
		if (item.getOrganizationList() != null) {
			boolean first = true;
			for (OrganizationData organizationData : item
					.getOrganizationList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Organization.RAW_CONTACT_ID, start);
				builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				builder.withValue(Organization.TYPE, organizationData.type);
				builder.withValue(Organization.COMPANY, organizationData.companyName);
				builder.withValue(Organization.TITLE, organizationData.positionName);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
			}
		}
		// Email
		if (item.getEmailList() != null) {
			for (EmailData emailData : item.getEmailList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Email.RAW_CONTACT_ID, start);
				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				builder.withValue(Email.TYPE, emailData.type);
				if (emailData.type == Email.TYPE_CUSTOM) {
					builder.withValue(Email.LABEL, emailData.label);
				}
				builder.withValue(Email.DATA, emailData.data);
				if (emailData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}

				operationList.add(builder.build());
			}
		}
		if (item.getPostalList() != null) {
			for (PostalData postalData : item.getPostalList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				// VCardUtils fills the postal columns and the back-reference to start; the trailing
				// true marks start as a batch index.
				VCardUtils.insertStructuredPostalDataUsingContactsStruct(
						VCardConfig.VCARD_TYPE_DEFAULT, builder, postalData,
						start, true);

				operationList.add(builder.build());
			}
		}
		if (item.getmImList() != null) {
			for (ImData imData : item.getmImList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Im.RAW_CONTACT_ID, start);
				builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				builder.withValue(Im.PROTOCOL, imData.type);
				if (imData.type == Im.PROTOCOL_CUSTOM) {
					builder.withValue(Im.CUSTOM_PROTOCOL, imData.label);
				}
				builder.withValue(Im.DATA, imData.data);
				if (imData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}
				operationList.add(builder.build());
			}
		}
		// Note
		if (item.getNotes() != null) {
			for (String note : item.getNotes()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Note.RAW_CONTACT_ID, start);
				builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				builder.withValue(Note.DATA1, note);
				operationList.add(builder.build());
			}
		}
		// Photo
		if (item.getPhotoList() != null) {
			boolean first = true;
			for (PhotoData photoData : item.getPhotoList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Photo.RAW_CONTACT_ID, start);
				builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				builder.withValue(Photo.PHOTO, photoData.photoBytes);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
			}
		}
		
		if (item.getmWebsiteList() != null) {
			for (String website : item.getmWebsiteList()) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Website.RAW_CONTACT_ID, start);
				builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Website.DATA, website);
				// Website entries in ContactStruct are plain strings with no type, so every one is
				// written as TYPE_HOME.
				builder.withValue(Website.TYPE, Website.TYPE_HOME);
				operationList.add(builder.build());
			}
		}
		
		// formatBirthDay turns the all-zero placeholder forms into an empty string and trims other
		// values. The result is stored back into the item before the emptiness test, so blank or
		// placeholder birthdays produce no Event row.
		item.setmBirthday(formatBirthDay(item.getBirthday()));
		if (!TextUtils.isEmpty(item.getBirthday())) {
			builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withYieldAllowed(true);
			builder.withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, start);
			builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			builder.withValue(Event.DATA1, item.getBirthday());
			builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
			operationList.add(builder.build());
		}
		
		// On isMotoGroup devices, memberships are not written in this batch. getGroupIdByName sets
		// tmpGroupContact, and the triple is queued for insertMotoGroup; groups whose id cannot be
		// resolved are dropped. On other devices, a membership row back-references the new raw
		// contact. In both branches getGroupIdByName may insert a missing group immediately,
		// outside the batch.
		if (item.getmGroupList() != null) {
			if (YyPlatform.isMotoGroup()) {
				for (String group : item.getmGroupList()) {
					String[] grouptmp = new String[3];
					grouptmp[0] = getGroupIdByName(group);
					if (grouptmp[0] == null) {
						continue;
					}
					// tmpGroupContact must be read right after getGroupIdByName, because every
					// call to it may overwrite the field.
					grouptmp[1] = tmpGroupContact;
					grouptmp[2] = item.getDisplayName();
					addMotoGroup(grouptmp);
				}
			} else {
				for (String group : item.getmGroupList()) {
					builder = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withYieldAllowed(true);
					builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, start);
					builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
					
					builder.withValue(GroupMembership.GROUP_ROW_ID, getGroupIdByName(group));
					
					operationList.add(builder.build());
				}
			}
		}
	}
	
	@Override
	public void add(ContactStruct item) throws Exception {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = null;

		Account mAccount = item.getmAccount();
		builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
		builder.withYieldAllowed(true);
		if (YyPlatform.isMoto882Local()) {
			mAccount = new Account("local-contacts", "com.local.contacts");
		}
		if (mAccount != null) {
			builder.withValue(RawContacts.ACCOUNT_NAME, mAccount.name);
			builder.withValue(RawContacts.ACCOUNT_TYPE, mAccount.type);
		} else {
			builder.withValue(RawContacts.ACCOUNT_NAME, null);
            builder.withValue(RawContacts.ACCOUNT_TYPE, null);
		}
        
        builder.withYieldAllowed(true);
        operationList.add(builder.build());

		builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		builder.withYieldAllowed(true);
		// Index 0 is the raw-contact insert at the head of this private list, so every data row
		// here back-references 0.
		builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
		builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			
		if (YyPlatform.isSamSungAPI()) {
			builder.withValue(StructuredName.GIVEN_NAME, item.getDisplayName());
		} else {
			builder.withValue(StructuredName.GIVEN_NAME, item.getGivenName());
			builder.withValue(StructuredName.FAMILY_NAME, item.getFamilyName());
			builder.withValue(StructuredName.MIDDLE_NAME, item.getMiddleName());
			builder.withValue(StructuredName.PREFIX, item.getPrefix());
			builder.withValue(StructuredName.SUFFIX, item.getSuffix());
			builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, item.getPhoneticGivenName());
			builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, item.getPhoneticFamilyName());
			builder.withValue(StructuredName.PHONETIC_MIDDLE_NAME,
					item.getPhoneticMiddleName());
		}
		
		builder.withValue(StructuredName.DISPLAY_NAME, item.getDisplayName());
		
		operationList.add(builder.build());

		if (item.getNickNameList() != null && item.getNickNameList().size() > 0) {
			boolean first = true;
			for (String nickName : item.getNickNameList()) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
				builder.withValue(CommonDataKinds.Nickname.TYPE, CommonDataKinds.Nickname.TYPE_DEFAULT);
				builder.withValue(CommonDataKinds.Nickname.DATA1, nickName);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
			}
		}
		
		// Phone
		if (item.getPhoneList() != null) {
			for (PhoneData phoneData : item.getPhoneList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				builder.withValue(Phone.TYPE, phoneData.type);
				if (phoneData.type == Phone.TYPE_CUSTOM) {
					builder.withValue(Phone.LABEL, phoneData.label);
				}
				builder.withValue(Phone.NUMBER, phoneData.data);
				if (phoneData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}
				operationList.add(builder.build());
			}
		}
		if (item.getOrganizationList() != null) {
			boolean first = true;
			for (OrganizationData organizationData : item
					.getOrganizationList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Organization.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				builder.withValue(Organization.TYPE, organizationData.type);
				builder.withValue(Organization.COMPANY, organizationData.companyName);
				builder.withValue(Organization.TITLE, organizationData.positionName);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
			}
		}
		// Email
		if (item.getEmailList() != null) {
			for (EmailData emailData : item.getEmailList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Email.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				builder.withValue(Email.TYPE, emailData.type);
				if (emailData.type == Email.TYPE_CUSTOM) {
					builder.withValue(Email.LABEL, emailData.label);
				}
				builder.withValue(Email.DATA, emailData.data);
				if (emailData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}

				operationList.add(builder.build());
			}
		}
		if (item.getPostalList() != null) {
			for (PostalData postalData : item.getPostalList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				VCardUtils.insertStructuredPostalDataUsingContactsStruct(
						VCardConfig.VCARD_TYPE_DEFAULT, builder, postalData,
						0, true);

				operationList.add(builder.build());
			}
		}
		if (item.getmImList() != null) {
			for (ImData imData : item.getmImList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Im.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				builder.withValue(Im.PROTOCOL, imData.type);
				if (imData.type == Im.PROTOCOL_CUSTOM) {
					builder.withValue(Im.CUSTOM_PROTOCOL, imData.label);
				}
				builder.withValue(Im.DATA, imData.data);
				if (imData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}
				operationList.add(builder.build());
			}
		}
		// Note
		if (item.getNotes() != null) {
			for (String note : item.getNotes()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Note.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				builder.withValue(Note.DATA1, note);
				operationList.add(builder.build());
			}
		}
		// Photo
		if (item.getPhotoList() != null) {
			boolean first = true;
			for (PhotoData photoData : item.getPhotoList()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Photo.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				builder.withValue(Photo.PHOTO, photoData.photoBytes);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
			}
		}
		
		if (item.getmWebsiteList() != null) {
			for (String website : item.getmWebsiteList()) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(Website.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Website.DATA, website);
				builder.withValue(Website.TYPE, Website.TYPE_HOME);
				operationList.add(builder.build());
			}
		}
		
		item.setmBirthday(formatBirthDay(item.getBirthday()));
		if (!TextUtils.isEmpty(item.getBirthday())) {
			builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withYieldAllowed(true);
			builder.withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, 0);
			builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			builder.withValue(Event.DATA1, item.getBirthday());
			builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
			operationList.add(builder.build());
		}
		
		if (item.getmGroupList() != null) {
			if (YyPlatform.isMotoGroup()) {
				for (String group : item.getmGroupList()) {
					String[] grouptmp = new String[3];
					grouptmp[0] = getGroupIdByName(group);
					if (grouptmp[0] == null) {
						continue;
					}
					grouptmp[1] = tmpGroupContact;
					grouptmp[2] = item.getDisplayName();
					addMotoGroup(grouptmp);
				}
			} else {
				for (String group : item.getmGroupList()) {
					builder = ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withYieldAllowed(true);
					builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0);
					builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
					
					builder.withValue(GroupMembership.GROUP_ROW_ID, getGroupIdByName(group));
					
					operationList.add(builder.build());
				}
			}
		}
		
		// Failures surface as RemoteException or OperationApplicationException from applyBatch and
		// propagate to the caller through the throws clause.
		mContext.getContentResolver()
				.applyBatch(ContactsContract.AUTHORITY, operationList);
		
		operationList.clear();
	}
	
	/**
	 * Merges a backup contact into an existing one. For each kind of data it inserts only the
	 * backup entries not already present in tmpItem, writing tmpItem's raw contact id directly
	 * instead of using a back-reference. Returns true only when at least one row was queued and
	 * the batch applied; any exception from applyBatch is printed and makes the result false.
	 * tmpItem's lists are iterated without null checks wherever backup's are non-null, and most of
	 * them are cleared once compared.
	 */
	public boolean addOnExist(ContactStruct tmpItem, ContactStruct backup) 
			throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		
		boolean isAdd = false;
		
		ContentProviderOperation.Builder builder = null;
		
		// tmpItem arrives carrying a contact id. getRawId replaces it with one of that contact's
		// raw contact ids, which every data row inserted below refers to.
		tmpItem.setId(getRawId(tmpItem.getId()));
		
		List<String> mNickNameList = backup.getNickNameList();
		if (mNickNameList != null && mNickNameList.size() > 0) {
			boolean first = true;
			
			List<String> tmp = tmpItem.getNickNameList();
			
			for (String nickName : mNickNameList) {
				// Skips nicknames the existing contact already has, and empty nicknames. The first
				// nickname actually added is flagged primary.
				if (tmp != null && tmp.contains(nickName)) {
					continue;
				}
				
				if (SolreTraGF.isEmpty(nickName)) {
					continue;
				}
				
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
				builder.withValue(CommonDataKinds.Nickname.TYPE, CommonDataKinds.Nickname.TYPE_DEFAULT);
				builder.withValue(CommonDataKinds.Nickname.DATA1, nickName);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
				isAdd = true;
			}
			
			if (tmp != null) {
				tmp.clear();
			}
			
			mNickNameList.clear();
		}
		
		// Phone
		if (backup.getPhoneList() != null) {
			List<PhoneData> tmp = tmpItem.getPhoneList();
			
			// state records whether the current backup entry matched an existing one. It is reset
			// before moving to the next entry so that one match does not suppress later inserts.
			boolean state = false;
			for (PhoneData phoneData : backup.getPhoneList()) {
				String number = phoneData.data;
				
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				
				// Numbers are compared as exact strings, so "+1 555" and "1555" count as different
				// and both are kept.
				for (PhoneData data : tmp) {
					String tmpNumber = data.data;
					if (!TextUtils.isEmpty(tmpNumber) &&  tmpNumber.equals(number)) {
						state = true;
						break;
					}
				}
				
				if (state) {
					state = false;
					continue;
				}
				
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				builder.withValue(Phone.TYPE, phoneData.type);
				if (phoneData.type == Phone.TYPE_CUSTOM) {
					builder.withValue(Phone.LABEL, phoneData.label);
				}
				builder.withValue(Phone.NUMBER, phoneData.data);
				if (phoneData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}
				operationList.add(builder.build());
				isAdd = true;
			}
			
			tmp.clear();
		}
		
		if (backup.getOrganizationList() != null) {
			List<OrganizationData> tmp = tmpItem.getOrganizationList();
			boolean first = true;
			boolean state = false;
			for (OrganizationData organizationData : backup.getOrganizationList()) {
				// An organisation counts as already present only when both the company name and
				// the position name are equal.
				for (OrganizationData go : tmp) {
					if(go.companyName.equals(organizationData.companyName)
							&& go.positionName.equals(organizationData.positionName)) {
						state = true;
						break;
					}
				}
				
				if (state) {
					state = false;
					continue;
				}
				
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				builder.withValue(Organization.TYPE, organizationData.type);
				builder.withValue(Organization.COMPANY, organizationData.companyName);
				builder.withValue(Organization.TITLE, organizationData.positionName);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
				isAdd = true;
			}
			
			tmp.clear();
		}
		// Email
		if (backup.getEmailList() != null) {
			List<EmailData> tmp = tmpItem.getEmailList();
			
			boolean state = false;
			for (EmailData emailData : backup.getEmailList()) {
				String data = emailData.data;
				
				if (TextUtils.isEmpty(data)) {
					continue;
				}
				// Emails, like phones, match only on identical non-empty address strings; type and
				// label are not compared.
				for (EmailData data1 : tmp) {
					String tmpData = data1.data;
					if (!TextUtils.isEmpty(tmpData) && tmpData.equals(data)) {
						state = true;
						emailData = null;
						break;
					}
				}
				
				if (state) {
					state = false;
					continue;
				}
				
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				builder.withValue(Email.TYPE, emailData.type);
				if (emailData.type == Email.TYPE_CUSTOM) {
					builder.withValue(Email.LABEL, emailData.label);
				}
				builder.withValue(Email.DATA, emailData.data);
				if (emailData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}
				operationList.add(builder.build());
				isAdd = true;
			}
			
			tmp.clear();
		}
		if (backup.getPostalList() != null) {
			boolean state = false;
			List<PostalData> tmp = tmpItem.getPostalList();
			for (PostalData postalData : backup.getPostalList()) {
				// Backup addresses whose formatted form is empty are skipped. An existing address
				// matches only when country, region, locality, street and postal code are all
				// equal and its own formatted form is non-empty.
				if (TextUtils.isEmpty(postalData.getFormattedAddress(VCardConfig.VCARD_TYPE_DEFAULT))) {
					continue;
				}
				
				for (PostalData postal : tmp) {
					if (!TextUtils.isEmpty(postal.getFormattedAddress(VCardConfig.VCARD_TYPE_DEFAULT))
							&& postal.country != null
							&& postalData.country != null
							&& postal.country.equals(postalData.country)
							&& postal.region.equals(postalData.region)
							&& postal.locality.equals(postalData.locality)
							&& postal.street.equals(postalData.street)
							&& postal.postalCode.equals(postalData.postalCode)) {
						state = true;
						break;
					}
				}
				if (state) {
					state = false;
					continue;
				}
				
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				// tmpItem's raw contact id is an existing id, not a batch index: false says so.
				VCardUtils.insertStructuredPostalDataUsingContactsStruct(
						VCardConfig.VCARD_TYPE_DEFAULT, builder, postalData,
						tmpItem.getId(), false);

				operationList.add(builder.build());
				isAdd = true;
			}
			tmp.clear();
		}
		if (backup.getmImList() != null) {
			boolean state = false;
			List<ImData> tmp = tmpItem.getmImList();
			for (ImData imData : backup.getmImList()) {
				for (ImData im : tmp) {
					// An IM entry matches only when both the address and the protocol type are
					// equal.
					if (im.data.equals(imData.data) && im.type == imData.type) {
						state = true;
						break;
					}
				}
				if (state) {
					state = false;
					continue;
				}
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(Im.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				builder.withValue(Im.PROTOCOL, imData.type);
				if (imData.type == Im.PROTOCOL_CUSTOM) {
					builder.withValue(Im.CUSTOM_PROTOCOL, imData.label);
				}
				builder.withValue(Im.DATA, imData.data);
				if (imData.isPrimary) {
					builder.withValue(Data.IS_PRIMARY, 1);
				}
				operationList.add(builder.build());
				isAdd = true;
			}
			
			tmp.clear();
		}
		
		// Note
		if (backup.getNotes() != null) {
			List<String> tmp = tmpItem.getNotes();
			
			boolean state = false;
			// Notes are compared as exact strings, so a note differing only in whitespace is added
			// again.
			for (String note : backup.getNotes()) {
				
				for (String myNote : tmp) {
					if (myNote.equals(note)) {
						state = true;
						break;
					}
				}
				
				if (state) {
					state = false;
					continue;
				}
				
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(Note.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
				builder.withValue(Note.DATA1, note);
				operationList.add(builder.build());
				isAdd = true;
			}
		}
		
		// Photo: compares up to the first 50 bytes of each stored photo; a backup photo is added
		// unless one stored photo matches.
		if (backup.getPhotoList() != null) {
			boolean first = true;
			boolean state = false;
			List<PhotoData> tmp = tmpItem.getPhotoList();
			
			for (PhotoData photoData : backup.getPhotoList()) {
				
				for (PhotoData array : tmp) {
					state = true;
					for (int i = 0; i < array.photoBytes.length; i++) {
						if (!((i < 50) & (i < photoData.photoBytes.length))) {
							break;
						}
						if (array.photoBytes[i] != photoData.photoBytes[i]) {
							state = false; 
							break;
						}
					}
					if (state) {
						break;
					}
				}
				
				if (state) {
					continue;
				}
				
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(Photo.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				builder.withValue(Photo.PHOTO, photoData.photoBytes);
				if (first) {
					builder.withValue(Data.IS_PRIMARY, 1);
					first = false;
				}
				operationList.add(builder.build());
				isAdd = true;
			}
			
			tmp.clear();
		}
		
		
		if (backup.getmWebsiteList() != null) {
			List<String> websiteList = tmpItem.getmWebsiteList();
			
			boolean state = false;
			// Websites are compared as exact strings; new ones are stored as TYPE_HOME, as in add.
			for (String website : backup.getmWebsiteList()) {
				for (String url : websiteList) {
					if (website.equals(url)) {
						state = true;
						break;
					}
				}
				
				if (state) {
					state = false;
					continue;
				}
				
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				builder.withValue(ContactsContract.CommonDataKinds.Website.DATA, website);
				builder.withValue(Website.TYPE, Website.TYPE_HOME);
				operationList.add(builder.build());
				isAdd = true;
			}
		}
		
		// Only a non-empty backup birthday that differs from the existing one adds a new Event
		// row. The existing birthday row is left in place rather than replaced.
		backup.setmBirthday(formatBirthDay(backup.getBirthday()));
		if (!TextUtils.isEmpty(backup.getBirthday())) {
			boolean b = backup.getBirthday().equals(tmpItem.getBirthday());
			if (!b) {
				builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, tmpItem.getId());
				builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
				builder.withValue(Event.DATA1, backup.getBirthday());
				builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
				operationList.add(builder.build());
				isAdd = true;
			}
		}
		
		
		// Empty group names are skipped. For each group the existing contact lacks, isMotoGroup
		// devices queue a triple for insertMotoGroup and other devices add a membership row to
		// this batch. Queuing a triple does not set isAdd, so it never changes the returned flag.
		if (backup.getmGroupList() != null) {
			for (String group : backup.getmGroupList()) {
				if (group.equals("")) {
					continue;
				}
				boolean b = false;
				for (String groupItem : tmpItem.getmGroupList()) {
					if (group.equals(groupItem)) {
						b = true;
						break;
					}
				}
				
				if (!b) {
					if (YyPlatform.isMotoGroup()) {
						String[] grouptmp = new String[3];
						grouptmp[0] = getGroupIdByName(group);
						if (grouptmp[0] == null) {
							continue;
						}
						grouptmp[1] = tmpGroupContact;
						grouptmp[2] = tmpItem.getDisplayName();
						addMotoGroup(grouptmp);
					} else {
						String groupId = getGroupIdByName(group);
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValue(GroupMembership.RAW_CONTACT_ID, tmpItem.getId());
						builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
						
						builder.withValue(GroupMembership.GROUP_ROW_ID, groupId);
						
						operationList.add(builder.build());
						isAdd = true;
					}
				}
			}
		}
		
		// The batch is applied only when something was queued, so a contact with nothing new
		// issues no provider write.
		if (isAdd) {
			try {
				Log.i("yy", "test : "  + (operationList == null));
				mContext.getContentResolver()
						.applyBatch(ContactsContract.AUTHORITY, operationList);
			} catch (NullPointerException e) {
				e.printStackTrace();
				isAdd = false;
			} catch (Exception e) {
				e.printStackTrace();
				isAdd = false;
			}
			
			operationList.clear();
		}
		
		return isAdd;
	}
	
	/**
	 * Returns the first raw contact id found for a contact id. When no raw contact matches, or the
	 * query returns no cursor, the input id is returned unchanged.
	 */
	private int getRawId(int id) {
		Cursor c = mContext.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID },
				RawContacts.CONTACT_ID + "= ?",
				new String[] { "" + id}, null);

		int rawid = id;

		if (c != null) {
			if (c.moveToFirst()) {
				rawid = c.getInt(0);
			}
			c.close();
		}

		return rawid;
	}

	@Override
	public int update(ContactStruct entity) {
		return 0;
	}

	/**
	 * Finds a contact whose StructuredName display name equals the entity's, with every space
	 * removed on both sides; "Ann Lee" therefore matches a stored "AnnLee". Returns the first
	 * matching contact id, or -1 when none matches or the query returns no cursor.
	 */
	public int exist(ContactStruct entity) {
		int id = -1;
		
		String displayName = entity.getDisplayName().replace(" ", "");
		// The mimetype filter limits matches to name rows. Without it, a phone, note or other data
		// row whose DATA1 equals the name would also match.
		Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI,
				new String[] {RawContacts.CONTACT_ID},
				"replace(" + CommonDataKinds.StructuredName.DISPLAY_NAME + ",' ','')=? and mimetype = ?",
				new String[] {displayName, StructuredName.CONTENT_ITEM_TYPE},
				null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	@Override
	public int isExist(ContactStruct entity) {
		return exist(entity);
	}
	
	/**
	 * Uses the same space-insensitive name match as exist, but returns every matching contact id
	 * in cursor order. The array is empty when nothing matches and null only if the query returns
	 * no cursor. A contact with several matching name rows can appear more than once.
	 */
	public int[] getIdsByName(String name) {
		String displayName = name.replace(" ", "");
		Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI,
				new String[] {RawContacts.CONTACT_ID},
				"replace(" + CommonDataKinds.StructuredName.DISPLAY_NAME + ",' ','')=? and mimetype = ?",
				new String[] {displayName, StructuredName.CONTENT_ITEM_TYPE},
				null);
		
		int[] ids = null;
		if (cursor != null) {
			ids = new int[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				ids[i] = cursor.getInt(0);
			}
			cursor.close();
		} else {
			return ids;
		}
		return ids;
	}
	
	/**
	 * Uses the same name match, but excludes the contact ids listed in ids, a comma-separated
	 * string spliced directly into the selection. For example, "4,9" appends " and contact_id not
	 * in (4,9)", while an empty string adds no exclusion.
	 */
	public int[] isExistForIds(ContactStruct t, String ids) {
		int[] id = null;
		String where = "";
		if (ids.length() > 0) {
			where = " and contact_id not in (" + ids + ")" ;
		}
		Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI,
				new String[] {RawContacts.CONTACT_ID},
				"replace(" + CommonDataKinds.StructuredName.DISPLAY_NAME + ",' ','')=? " 
				+ " and mimetype = ? " + where,
				new String[] {t.getDisplayName().replace(" ", ""), StructuredName.CONTENT_ITEM_TYPE},
				null);
		
		if (cursor != null) {
			id = new int[cursor.getCount()];
			for (int i = 0 ; i < cursor.getCount() ; i ++) {
				cursor.moveToPosition(i);
				id[i] = cursor.getInt(0);
			}
			cursor.close();
		} else {
			return id;
		}
		return id;
	}

	/**
	 * Same lookup as exist(ContactStruct), taking the name directly; returns the first contact id
	 * or -1.
	 */
	public int exist(String name) {
		int id = -1;
		String displayName = name.replace(" ", "");
		Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI,
				new String[] {RawContacts.CONTACT_ID},
				"replace(" + CommonDataKinds.StructuredName.DISPLAY_NAME + ",' ','')=? and mimetype = ? ",
				new String[] {displayName, StructuredName.CONTENT_ITEM_TYPE},
				null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	@Override
	public  List<ContactStruct> query(final BaseOpHandler bo) {
		final List<ContactStruct> list = new Vector<ContactStruct>();
		Todo<ContactStruct> todo = new Todo<ContactStruct>() {
			@Override
			public boolean exec(ContactStruct t, int cur, int max) {
				list.add(t);
				return true;
			}
		};
		
		try {
			this.enumAllTodo(todo, bo);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return list;
		
	}

	@Override
	public ContactStruct getEntityByid(int contactid) {
		Cursor dataCursor = null;
		String mimeType = null;
		int columnIndex;
		dataCursor = mContext.getContentResolver().query(Data.CONTENT_URI,
				PROJECTION_ALL, Data.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactid) }, null);
		Log.i("yy", "id : " + contactid);
		ContactStruct item = new ContactStruct();
		boolean b = false;
		
		if (dataCursor != null) {
			if (dataCursor.moveToFirst()) {
				mimeType = null;
				item.setId(contactid);
				do {
					columnIndex = dataCursor.getColumnIndex(Data.MIMETYPE);
					if (columnIndex != -1) {
						mimeType = dataCursor.getString(columnIndex);
					}
					if (!TextUtils.isEmpty(mimeType)) {
						boolean bo;
						bo = initMimeTypeContactValue(item, mimeType,
								dataCursor);
						// b latches to true once any row reports content, so a single recognised
						// row is enough to keep the item.
						if (!b) {
							b = bo;
						}
						mimeType = null;
					}
				} while (dataCursor.moveToNext());
				
				//构造联系人还原组的id
				try {
					// Group titles are found through the data_sync2 values that insertMotoGroup
					// wrote, not through GroupMembership rows. A failure here is printed and the
					// contact is still returned.
					if (YyPlatform.isMotoGroup()) {
						Cursor groupcur = mContext.getContentResolver().query(
								Groups.CONTENT_URI, new String[] { Groups.TITLE },
								" _id in (select data1 from data where data_sync2 = " + contactid + ")",
								null, null);
						if (groupcur != null) {
							while (groupcur.moveToNext()) {
								String title = groupcur.getString(0);
								item.addGroup(title);
							}
							groupcur.close();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			dataCursor.close();
		}
		
		if (!b) {
			item = null;
		}

		return item;
	}

	/**
	 * Copies one Data row into cs according to its MIME type and returns whether the row counts as
	 * content; unknown types return false. Name, phone, email, postal, IM, event and organisation
	 * rows return true even when their value is empty. Nickname, website, photo, note and group
	 * rows count only when their value is present.
	 */
	private boolean initMimeTypeContactValue(ContactStruct cs, String mimeType,
			Cursor cursor) {

		if (cs == null) {
			cs = new ContactStruct();
		}

		boolean state = false;
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
			cs.setmDisplayName(cursor.getString(cursor
					.getColumnIndex(StructuredName.DISPLAY_NAME)));
			
			cs.setmGivenName(cursor.getString(cursor
					.getColumnIndex(StructuredName.GIVEN_NAME)));
			cs.setmFamilyName(cursor.getString(cursor
					.getColumnIndex(StructuredName.FAMILY_NAME)));
			cs.setmPrefix(cursor.getString(cursor
					.getColumnIndex(StructuredName.PREFIX)));
			cs.setmMiddleName(cursor.getString(cursor
					.getColumnIndex(StructuredName.MIDDLE_NAME)));
			cs.setmSuffix(cursor.getString(cursor
					.getColumnIndex(StructuredName.SUFFIX)));
			cs.setmPhoneticGivenName(cursor.getString(cursor
					.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME)));
			cs.setmPhoneticMiddleName(cursor.getString(cursor
					.getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME)));
			cs.setmPhoneticFamilyName(cursor.getString(cursor
					.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME)));
			
			// When the provider has no display name, one is built by joining prefix, family,
			// middle, given and suffix with no separators. For example, family "Lee" and given
			// "Ann" with the other parts empty give "LeeAnn".
			if ((cs.getDisplayName() == null) || (cs.getDisplayName().equals(""))) {
				cs.setmDisplayName(cs.getPrefix() + cs.getFamilyName()
						+ cs.getMiddleName() + cs.getGivenName()
						+ cs.getSuffix());
			}
			
			state = true;
		} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)){
			String nickName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.DATA1));
			if (!TextUtils.isEmpty(nickName)) {
				cs.addNickName(nickName);
				state = true;
			}
		} else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
			String number = cursor.getString(cursor
					.getColumnIndex(Phone.NUMBER));
			if (number != null && !number.equals("")) {
				cs.addPhone(
						cursor.getInt(cursor.getColumnIndex(Phone.TYPE)),
						number,
						cursor.getString(cursor.getColumnIndex(Phone.LABEL)),
						cursor.getInt(cursor.getColumnIndex(Phone.IS_PRIMARY)) == 1);
			}
			Log.i("yy", "phone : " + cursor.getString(cursor.getColumnIndex((Phone.NUMBER))));
			state = true;
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			if (cursor.getString(cursor.getColumnIndex(Email.DATA)) != null
					&& !cursor.getString(cursor.getColumnIndex(Email.DATA))
							.equals("")) {
				cs.addEmail(
						cursor.getInt(cursor.getColumnIndex(Email.TYPE)),
						cursor.getString(cursor.getColumnIndex(Email.DATA)),
						cursor.getString(cursor.getColumnIndex(Email.LABEL)),
						cursor.getInt(cursor.getColumnIndex(Email.IS_PRIMARY)) == 1);
			}
			state = true;
		} else if(StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// The postal parts are put in the fixed order PO box, neighbourhood, street, city,
			// region, postcode, country. The list is positional, so this order must match what
			// ContactStruct.addPostal expects.
			List<String> valList = new ArrayList<String>();
				valList.add(cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX)));
				valList.add(cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD)));
				valList.add(cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET)));
				valList.add(cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY)));
				valList.add(cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION)));
				valList.add(cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE)));
				valList.add(cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY)));
				cs.addPostal(cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE)),
						valList,
						cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL)),
						cursor.getInt(cursor.getColumnIndex(StructuredPostal.IS_PRIMARY)) == 1);
			state = true;
		} else if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
			if (cursor.getString(cursor.getColumnIndex(Im.DATA)) != null
					&& !cursor.getString(cursor.getColumnIndex(Im.DATA))
							.equals("")) {
				cs.addIm(
						cursor.getInt(cursor.getColumnIndex(Im.PROTOCOL)),
						cursor.getString(cursor.getColumnIndex(Im.DATA)),
						cursor.getString(cursor.getColumnIndex(Im.CUSTOM_PROTOCOL)),
						cursor.getInt(cursor.getColumnIndex(Im.IS_PRIMARY)) == 1);
			}
			
			state = true;
		} else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
			String url = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA));
			if (!TextUtils.isEmpty(url)) {
				cs.addWeb(url);
				state = true;
			}
		} else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
			if (cursor.getString(cursor.getColumnIndex(Event.DATA1)) != null
					&& !cursor.getString(cursor.getColumnIndex((Event.DATA1)))
							.equals("")) {
				// Every non-empty Event row overwrites the birthday regardless of its event type,
				// so the last such row read wins.
				cs.setmBirthday(cursor.getString(cursor.getColumnIndex(Event.DATA1)));
			}
			state = true;
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// For organisation rows DATA1 is the company column; rows without a company are not
			// added, but still count as content.
			if (cursor.getString(cursor.getColumnIndex(Organization.DATA1)) != null
					&& !cursor.getString(cursor.getColumnIndex(Organization.DATA1))
							.equals("")) {
				cs.addOrganization(
						cursor.getInt(cursor.getColumnIndex(Organization.TYPE)),
						cursor.getString(cursor.getColumnIndex(Organization.DATA1)),
						cursor.getString(cursor.getColumnIndex(Organization.TITLE)),
						cursor.getInt(cursor.getColumnIndex(Organization.IS_PRIMARY)) == 1);
			}
			state = true;
		} else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
			byte[] photo = cursor.getBlob(cursor.getColumnIndex(Photo.PHOTO));

			if (photo != null) {
				cs.addPhotoBytes("BASE64", photo);
				state = true;
			}
			
			photo = null;
		} else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
			
			String note = cursor.getString(cursor.getColumnIndex(Note.DATA1));
			if (!TextUtils.isEmpty(note)) {
				if (note != null && !note.equals("")) {
					cs.addNote(note);
				}
				state = true;
			}
		} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType)) {
			// Group row ids are turned into titles through getGroupName, so a restore can find or
			// recreate groups by name. Blank titles and titles already on the contact are not
			// added again.
			String groupId = cursor.getString(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID));
			
			if (!TextUtils.isEmpty(groupId)) {
				String groupName = getGroupName(groupId);
				if (groupName != null && !groupName.trim().equals("") 
						&& (cs.getmGroupList() == null || !cs.getmGroupList().contains(groupName))) {
					cs.addGroup(groupName);
				}
				state = true;
			}
		} 
		
		return state;
	}
	
	/**
	 * Returns the title of the group with the given row id, or an empty string if there is none.
	 * The id is concatenated into the selection, so it must be a bare numeric id string.
	 */
	public String getGroupName(String id) {
		String value = "";
		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI,
				new String[]{Groups.TITLE},
				"_id = " + id,
				null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				value = c.getString(0);
			}
			c.close();
		}
		
		return value;
	}
	
	@Override
	public int enumAllTodo(Todo<ContactStruct> todo, BaseOpHandler bo) throws Throwable {
		Cursor cursor = getIds();
		int cur = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					if(bo.isStop()) {
						break;
					}
					int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
					if (contactId != -1) {
						ContactStruct item = getEntityByid(contactId);
						cur ++;
						todo.exec(item, cur - 1, cursor.getCount());
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			cursor = null;
		}
		
		return cur;
	}

	@Override
	public int getCount() {
		int rval = 0;
		Cursor cursor = getIds();
		if(cursor != null) {
			rval = cursor.getCount();
			cursor.close();
		}
		
		return rval;
	}
	
	/**
	 * Id captured by getGroupIdByName on isMotoGroup devices and read immediately afterwards by
	 * the add methods when they queue a membership. Every call to getGroupIdByName may overwrite
	 * it.
	 */
	String tmpGroupContact = "";
	public String getGroupContact() {
		return tmpGroupContact;
	}
	
	
	/**
	 * Resolves a group title to its row id, creating the group when none exists. A group that is
	 * found but flagged DELETED is revived by setting the flag to 0. On isMotoGroup devices the
	 * method also sets tmpGroupContact, and it returns null when that step fails. On other devices
	 * a new group is visible and placed in the local account, or in the first account from
	 * AccountManager.
	 */
	public String getGroupIdByName(String groupName) {
		String id = null;
		Cursor c = mContext.getContentResolver().query(Groups.CONTENT_URI,
				new String[]{Groups._ID, Groups.DELETED},
				Groups.TITLE + "=?",
				new String[]{groupName}, null);
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getString(0);
				int deleted = c.getInt(1);
				if (deleted == 1) {
					ContentValues cv = new ContentValues();
					cv.put(Groups.DELETED, 0);
					mContext.getContentResolver().update(Groups.CONTENT_URI, cv,Groups._ID + " = ?",
							new String[] {id + "" });
				}
			}
			c.close();
		}
		// No group with this title exists yet, so one is created in the branch that matches the
		// platform.
		if (id == null) {
			if (YyPlatform.isMotoGroup()) {
				String accname = "LocalGroups";
				String acctype = "com.motorola.contacts.LocalGroups";
				
				ContentValues cv = new ContentValues();
				cv.put(Groups.TITLE, groupName);
				cv.put(Groups.GROUP_VISIBLE, false);
				cv.put(Groups.ACCOUNT_NAME, accname);
				cv.put(Groups.ACCOUNT_TYPE, acctype);
				
				// The new group's row id is the last path segment of the URI returned by the
				// insert.
				Uri uri = mContext.getContentResolver().insert(Groups.CONTENT_URI, cv);
				
				id = uri.getLastPathSegment();
				
				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
				
				ContentProviderOperation.Builder builder = null;
				// A restricted placeholder raw contact, made a member of the new group, is
				// inserted in one batch; its id becomes tmpGroupContact.
				builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValue(RawContacts.ACCOUNT_NAME, accname);
				builder.withValue(RawContacts.ACCOUNT_TYPE, acctype);
				builder.withValue("is_restricted", 1);
				builder.withValue("contact_in_visible_group", 0);
		        operationList.add(builder.build());
		        
		        builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, 0);
				builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
				builder.withValue(GroupMembership.GROUP_ROW_ID, id);
				operationList.add(builder.build());
				
				try {
					ContentProviderResult[] results = mContext.getContentResolver()
							.applyBatch(ContactsContract.AUTHORITY, operationList);
					// results[0] corresponds to the raw-contact insert, so its last path segment
					// is the new raw contact id.
					tmpGroupContact = results[0].uri.getLastPathSegment();
					operationList.clear();
				} catch (Exception ex) {
					ex.printStackTrace();
					// If the batch fails, the group inserted just before is deleted again and null
					// is returned, so callers skip this group.
					mContext.getContentResolver().delete(Groups.CONTENT_URI, Groups._ID + " = " + id, null);
					id = null;
				}
			} else {
				String accname = "";
				String acctype = "";
				
				if (YyPlatform.isMoto882Local()) {
					accname = "local-contacts";
					acctype = "com.local.contacts";
				} else {
					// The first account returned is used. With no accounts, the name and type stay
					// empty strings.
					AccountManager am = AccountManager.get(mContext);
					Account[] accounts = am.getAccounts();
					if (accounts.length != 0) {
						Account acc = accounts[0];
						accname = acc.name;
						acctype = acc.type;
					}
				}
				
				ContentValues cv = new ContentValues();
				cv.put(Groups.TITLE, groupName);
				cv.put(Groups.GROUP_VISIBLE, true);
				cv.put(Groups.ACCOUNT_NAME, accname);
				cv.put(Groups.ACCOUNT_TYPE, acctype);
				cv.put(Groups.SHOULD_SYNC, 1);
				cv.put(Groups.DIRTY, 1);
				cv.put(Groups.SOURCE_ID, accname);
				
				Uri uri = mContext.getContentResolver().insert(Groups.CONTENT_URI, cv);
				
				id = uri.getLastPathSegment();
			}
		} else {
			if (YyPlatform.isMotoGroup()) {
				// For an existing group on isMotoGroup devices, tmpGroupContact is taken from the
				// first row of the unfiltered Data table. When that table is empty, the id is
				// discarded and null is returned.
				Cursor ct = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
						new String[]{Data.CONTACT_ID},
						null, null, null);
				if (ct != null) {
					if (ct.moveToFirst()) {
						 tmpGroupContact = ct.getString(0);
					} else {
						id = null;
					}
					ct.close();
				}
			}
		}
		 
		return id;
	}
	
	/**
	 * Returns the trimmed birthday, or an empty string for null, for empty input, or for either
	 * all-zero placeholder form. For example, " 1990-05-01 " gives "1990-05-01". All three add
	 * paths and addOnExist pass birthdays through here.
	 */
	public static String formatBirthDay(String birthday) {
		if (!TextUtils.isEmpty(birthday) && !"00000000T000000Z".equals(birthday) && !"00-00-00-00-00-00-00-00".equals(birthday)) {
			return birthday.trim();
		}
		return "";
	}

	/**
	 * Restores a list in chunks of 50 contacts. For each chunk it builds the operations, posts
	 * progress to boh, then applies the chunk in one applyBatch and clears the list. x holds the
	 * index where the current contact's raw-contact insert lands, so its data rows back-reference
	 * it. x restarts at 0 per chunk because the list is emptied after each apply. If boh.isStop()
	 * turns true, the method returns early and leaves the current chunk unapplied.
	 */
	public void addList(List<ContactStruct> list, BaseOpHandler boh, int cur, int cnt) throws Exception{
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		int num = 50;
		// The outer condition counts chunks: list.size()/50 full chunks, plus one more when there
		// is a remainder. For example, 120 items give chunks 0, 1 and 2, while 100 items give
		// chunks 0 and 1.
		for (int i = 0; (list.size() % num == 0 && i < list.size() / num)
				|| list.size() % num > 0
				&& i < list.size() / num + 1; i++) {
			int x = 0;
			// Within a full chunk j runs to 50; within the last, partial chunk it runs to size %
			// 50. With 120 items, chunk 2 covers items 100 to 119.
			for (int j = 0; i == list.size() / num && j < list.size() % num
					|| i < list.size() / num && j < num; j++) {
				
				if(boh.isStop()) {
					return;
				}
				
				ContactStruct item = list.get(i * num + j);
				
				Account mAccount = item.getmAccount();
				if (YyPlatform.isMoto882Local()) {
					mAccount = new Account("local-contacts", "com.local.contacts");
				}
				
				ContentProviderOperation.Builder builder = null;
				builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
				builder.withYieldAllowed(true);
					
				if (mAccount != null) {
					builder.withValue(RawContacts.ACCOUNT_NAME, mAccount.name);
					builder.withValue(RawContacts.ACCOUNT_TYPE, mAccount.type);
				} else {
					builder.withValue(RawContacts.ACCOUNT_NAME, null);
		            builder.withValue(RawContacts.ACCOUNT_TYPE, null);
				}
		        builder.withYieldAllowed(true);
		        Log.i("yy", "builder is null : " + (builder == null) + "  list i snull : " + (operationList == null));
				operationList.add(builder.build());

				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withYieldAllowed(true);
				builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, x);
				builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				// Name parts are always written separately here, with no isSamSungAPI branch as in
				// the add methods.
				builder.withValue(StructuredName.GIVEN_NAME, item
						.getGivenName());
				builder.withValue(StructuredName.FAMILY_NAME, item
						.getFamilyName());
				builder.withValue(StructuredName.MIDDLE_NAME, item
						.getMiddleName());
				builder.withValue(StructuredName.PREFIX, item.getPrefix());
				builder.withValue(StructuredName.SUFFIX, item.getSuffix());
				builder.withValue(StructuredName.PHONETIC_GIVEN_NAME,
						item.getPhoneticGivenName());
				builder.withValue(StructuredName.PHONETIC_FAMILY_NAME,
						item.getPhoneticFamilyName());
				builder.withValue(StructuredName.PHONETIC_MIDDLE_NAME,
						item.getPhoneticMiddleName());
				builder.withValue(StructuredName.DISPLAY_NAME, item
						.getDisplayName());
				operationList.add(builder.build());

				if (item.getNickNameList() != null && item.getNickNameList().size() > 0) {
					boolean first = true;
					for (String nickName : item.getNickNameList()) {
						builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
						builder.withValue(CommonDataKinds.Nickname.TYPE, CommonDataKinds.Nickname.TYPE_DEFAULT);
						builder.withValue(CommonDataKinds.Nickname.DATA1, nickName);
						if (first) {
							builder.withValue(Data.IS_PRIMARY, 1);
							first = false;
						}
						operationList.add(builder.build());
					}
				} 
				
				// Phone
				if (item.getPhoneList() != null) {
					for (PhoneData phoneData : item.getPhoneList()) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Phone.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE,
								Phone.CONTENT_ITEM_TYPE);
						builder.withValue(Phone.TYPE, phoneData.type);
						if (phoneData.type == Phone.TYPE_CUSTOM) {
							builder.withValue(Phone.LABEL, phoneData.label);
						}
						builder.withValue(Phone.NUMBER, phoneData.data);
						if (phoneData.isPrimary) {
							builder.withValue(Data.IS_PRIMARY, 1);
						}
						operationList.add(builder.build());
					}
				}
				if (item.getOrganizationList() != null) {
					boolean first = true;
					for (OrganizationData organizationData : item
							.getOrganizationList()) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Organization.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
						builder.withValue(Organization.TYPE, organizationData.type);
						builder.withValue(Organization.COMPANY, organizationData.companyName);
						builder.withValue(Organization.TITLE, organizationData.positionName);
						if (first) {
							builder.withValue(Data.IS_PRIMARY, 1);
							first = false;
						}
						operationList.add(builder.build());
					}
				}
				// Email
				if (item.getEmailList() != null) {
					for (EmailData emailData : item.getEmailList()) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Email.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE,
								Email.CONTENT_ITEM_TYPE);
						builder.withValue(Email.TYPE, emailData.type);
						if (emailData.type == Email.TYPE_CUSTOM) {
							builder.withValue(Email.LABEL, emailData.label);
						}
						builder.withValue(Email.DATA, emailData.data);
						if (emailData.isPrimary) {
							builder.withValue(Data.IS_PRIMARY, 1);
						}

						operationList.add(builder.build());
					}
				}
				if (item.getPostalList() != null) {
					for (PostalData postalData : item.getPostalList()) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						VCardUtils.insertStructuredPostalDataUsingContactsStruct(
								VCardConfig.VCARD_TYPE_DEFAULT, builder, postalData,
								x, true);

						operationList.add(builder.build());
					}
				}
				if (item.getmImList() != null) {
					for (ImData imData : item.getmImList()) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Im.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
						builder.withValue(Im.PROTOCOL, imData.type);

						if (imData.type == Im.PROTOCOL_CUSTOM) {
							builder.withValue(Im.CUSTOM_PROTOCOL, imData.label);
						}
						builder.withValue(Im.DATA, imData.data);
						if (imData.isPrimary) {
							builder.withValue(Data.IS_PRIMARY, 1);
						}
						operationList.add(builder.build());
					}
				}
				// Note
				if (item.getNotes() != null) {
					for (String note : item.getNotes()) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Note.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE,
								Note.CONTENT_ITEM_TYPE);
						builder.withValue(Note.DATA1, note);
						operationList.add(builder.build());
					}
				}
				// Photo
				if (item.getPhotoList() != null) {
					boolean first = true;
					for (PhotoData photoData : item.getPhotoList()) {
						builder = ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Photo.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE,
								Photo.CONTENT_ITEM_TYPE);
						builder.withValue(Photo.PHOTO, photoData.photoBytes);
						if (first) {
							builder.withValue(Data.IS_PRIMARY, 1);
							first = false;
						}
						operationList.add(builder.build());
					}
				}
				if (item.getmWebsiteList() != null) {
					for (String website : item.getmWebsiteList()) {
						builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
						builder.withYieldAllowed(true);
						builder.withValueBackReference(Website.RAW_CONTACT_ID, x);
						builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
						builder.withValue(ContactsContract.CommonDataKinds.Website.DATA, website);
						builder.withValue(Website.TYPE, Website.TYPE_HOME);
						operationList.add(builder.build());
					}
				}
				
				item.setmBirthday(formatBirthDay(item.getBirthday()));
				if (!TextUtils.isEmpty(item.getBirthday())) {
					builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
					builder.withYieldAllowed(true);
					builder.withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, x);
					builder.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
					builder.withValue(Event.DATA1, item.getBirthday());
					builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
					operationList.add(builder.build());
				}
				
				if (item.getmGroupList() != null) {
					if (YyPlatform.isMotoGroup()) {
						for (String group : item.getmGroupList()) {
							String[] grouptmp = new String[3];
							grouptmp[0] = getGroupIdByName(group);
							if (grouptmp[0] == null) {
								continue;
							}
							grouptmp[1] = tmpGroupContact;
							grouptmp[2] = item.getDisplayName();
							addMotoGroup(grouptmp);
						}
					} else {
						for (String group : item.getmGroupList()) {
							builder = ContentProviderOperation
									.newInsert(ContactsContract.Data.CONTENT_URI);
							builder.withYieldAllowed(true);
							builder.withValueBackReference(GroupMembership.RAW_CONTACT_ID, x);
							builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
							
							builder.withValue(GroupMembership.GROUP_ROW_ID, getGroupIdByName(group));
							
							operationList.add(builder.build());
						}
					}
				}
				// The next contact's raw-contact insert will sit at the current list size. For
				// example, if the first contact added 7 operations, the second back-references
				// index 7.
				x = operationList.size();
			}
			
			// Progress is cur plus i*50, or cnt once i*50 exceeds cnt; for chunk 0 it is just cur.
			// The value is posted before the chunk is applied, so it counts chunks started rather
			// than chunks written.
			final int curnum = i * 50 > cnt ? cnt : i * 50 + cur;
			boh.post(new Runnable() {
				@Override
				public void run() {
					boh.onProgress(curnum, cnt, BaseOperate.PROGRESS_IMPORTING);
				}
			});
			
			mContext.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, operationList);
			
			operationList.clear();
		}
	}
	
	public void addExistList(List<ContactStruct> existAddList, BaseOpHandler handler) {
		
	}

	/**
	 * Fingerprints contact data by concatenating the DATA1 value of every Data row in provider
	 * order and hashing the string with MD5. The result is 32 lowercase hex digits. Any change to
	 * a DATA1 value, or to row order, changes it; an empty table hashes the empty string. Returns
	 * an empty string if MD5 is unavailable.
	 */
	public String getDataMd5() {
		Cursor c = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
		new String[]{ContactsContract.Data.DATA1}, null, null, null);
		
		String data = "";
		String md5 = "";
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					// Null DATA1 values contribute the text "null" through Java string
					// concatenation, so they still affect the hash.
					data += c.getString(0);
				} while (c.moveToNext());
			}
			c.close();
		}
		
		try {
			MessageDigest md = MessageDigest
					.getInstance("MD5");

			// getBytes() uses the platform default charset, so non-ASCII text hashes in that
			// encoding.
			md.update(data.getBytes());

			byte[] b = md.digest();
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so negative values are shifted into the range 0 to 255;
				// byte -1 becomes 255 and prints as "ff". Values below 16 get a leading 0, so
				// every byte contributes exactly two hex digits.
				int i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			
			md5 = buf.toString();
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return md5;
	}
}
