/*
 * Builds one ContactStruct per BEGIN:VCARD ... END:VCARD record and hands it to every added
 * EntryCommitter. Values are decoded from QUOTED-PRINTABLE or BASE64, and their bytes, read by
 * the parser in the source charset (iso-8859-1), are decoded again in the record's CHARSET or the
 * target charset (UTF-8). Records that say VERSION:3.0 have their backslash escapes undone.
 */
package com.cyvira.pim.vcard;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvira.pim.BaseOpHandler;
import com.cyvira.pim.objects.ContactStruct;
import com.solretra.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCardDataBuilder implements VCardBuilder {
	private final String mSourceCharset;
	private final String mTargetCharset;
	private final List<EntryCommitter> mEntryHandlers = new ArrayList<EntryCommitter>();
	/** The contact of the record being read, null outside a record. */
	private ContactStruct mContact;
	private boolean mV30;

	/**
	 * targetCharset and sourceCharset default to UTF-8 and iso-8859-1 when null. The line-break
	 * mode, vCard type, index and handler are not needed to build contacts.
	 */
	public VCardDataBuilder(Context context, String targetCharset, String sourceCharset,
			boolean strictLineBreaks, int vcardType, int index, BaseOpHandler handler) {
		mTargetCharset = targetCharset != null ? targetCharset : "UTF-8";
		mSourceCharset = sourceCharset != null ? sourceCharset : "iso-8859-1";
	}

	public void addEntryHandler(EntryCommitter entryCommitter) {
		mEntryHandlers.add(entryCommitter);
	}

	public void startRecord() {
		mContact = new ContactStruct();
		mV30 = false;
	}

	/**
	 * Hands the contact to every handler. A missing FN is made from the name parts the way
	 * ContactDao makes a missing display name. Returns false when a handler returned false.
	 */
	public boolean endRecord() {
		ContactStruct contact = mContact;
		mContact = null;
		if (TextUtils.isEmpty(contact.getDisplayName())) {
			contact.setmDisplayName(contact.getPrefix() + contact.getFamilyName()
					+ contact.getMiddleName() + contact.getGivenName() + contact.getSuffix());
		}
		boolean goOn = true;
		for (EntryCommitter entryCommitter : mEntryHandlers) {
			goOn &= entryCommitter.onEntryCreated(contact);
		}
		return goOn;
	}

	public void property(String name, List<String> types, String encoding, String charset, String value) {
		if (name.equals("PHOTO")) {
			if ("BASE64".equals(encoding) || "B".equals(encoding)) {
				try {
					mContact.addPhotoBytes(null, Base64.decode(value, Base64.DEFAULT));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		String raw = decode(value, encoding, charset);
		String text = mV30 ? VCardUtils.unescape(raw) : raw;
		String label = VCardUtils.labelOf(types);
		label = label == null ? null : decode(label, null, null);
		boolean primary = VCardUtils.isPreferred(types);
		if (name.equals("VERSION")) {
			mV30 = raw.trim().equals("3.0");
		} else if (name.equals("N")) {
			List<String> parts = VCardUtils.split(raw);
			mContact.setmFamilyName(part(parts, 0));
			mContact.setmGivenName(part(parts, 1));
			mContact.setmMiddleName(part(parts, 2));
			mContact.setmPrefix(part(parts, 3));
			mContact.setmSuffix(part(parts, 4));
		} else if (name.equals("FN")) {
			mContact.setmDisplayName(text);
		} else if (name.equals("X-PHONETIC-FIRST-NAME")) {
			mContact.setmPhoneticGivenName(text);
		} else if (name.equals("X-PHONETIC-MIDDLE-NAME")) {
			mContact.setmPhoneticMiddleName(text);
		} else if (name.equals("X-PHONETIC-LAST-NAME")) {
			mContact.setmPhoneticFamilyName(text);
		} else if (name.equals("NICKNAME")) {
			mContact.addNickName(text);
		} else if (name.equals("TEL")) {
			mContact.addPhone(VCardUtils.typeOf(VCardUtils.PHONE_TYPES, types, Phone.TYPE_OTHER),
					text, label, primary);
		} else if (name.equals("EMAIL")) {
			mContact.addEmail(VCardUtils.typeOf(VCardUtils.EMAIL_TYPES, types, Email.TYPE_OTHER),
					text, label, primary);
		} else if (name.equals("ADR")) {
			mContact.addPostal(VCardUtils.typeOf(VCardUtils.POSTAL_TYPES, types,
					StructuredPostal.TYPE_OTHER), VCardUtils.split(raw), label, primary);
		} else if (name.equals("ORG")) {
			// Units after the company name are kept, joined by spaces.
			mContact.addOrganization(VCardUtils.typeOf(VCardUtils.ORGANIZATION_TYPES, types,
					Organization.TYPE_WORK), TextUtils.join(" ", nonEmpty(VCardUtils.split(raw))),
					"", primary);
		} else if (name.equals("TITLE")) {
			// A title belongs to the last organization unless that one has a title already.
			List<ContactStruct.OrganizationData> orgs = mContact.getOrganizationList();
			if (!orgs.isEmpty() && orgs.get(orgs.size() - 1).positionName.length() == 0) {
				orgs.get(orgs.size() - 1).positionName = text;
			} else {
				mContact.addOrganization(Organization.TYPE_WORK, "", text, false);
			}
		} else if (name.equals(VCardUtils.IM_CUSTOM_PROPERTY)) {
			mContact.addIm(Im.PROTOCOL_CUSTOM, text, label, primary);
		} else if (Arrays.asList(VCardUtils.IM_PROPERTIES).contains(name)) {
			mContact.addIm(Arrays.asList(VCardUtils.IM_PROPERTIES).indexOf(name), text, null, primary);
		} else if (name.equals("NOTE")) {
			mContact.addNote(text);
		} else if (name.equals("URL")) {
			mContact.addWeb(text);
		} else if (name.equals("X-GROUP")) {
			mContact.addGroup(text);
		} else if (name.equals("BDAY")) {
			mContact.setmBirthday(text);
		}
	}

	private static String part(List<String> parts, int i) {
		return i < parts.size() ? parts.get(i) : "";
	}

	private static List<String> nonEmpty(List<String> parts) {
		List<String> kept = new ArrayList<String>();
		for (String part : parts) {
			if (part.length() > 0) {
				kept.add(part);
			}
		}
		return kept;
	}

	/**
	 * Undoes the transfer encoding, then decodes the bytes in charset, or the target charset when
	 * it is null.
	 */
	private String decode(String value, String encoding, String charset) {
		try {
			byte[] bytes = value.getBytes(mSourceCharset);
			if ("QUOTED-PRINTABLE".equals(encoding)) {
				bytes = new QuotedPrintable().decodeQuotedPrintable(bytes);
			} else if ("BASE64".equals(encoding) || "B".equals(encoding)) {
				bytes = Base64.decode(bytes, Base64.DEFAULT);
			}
			return new String(bytes, charset != null ? charset : mTargetCharset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}
}
