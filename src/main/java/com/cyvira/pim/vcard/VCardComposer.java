/*
 * Writes a ContactStruct as one vCard 2.1, CRLF line ends, that VCardParser_V21 and
 * VCardDataBuilder read back into an equal ContactStruct: N, FN, X-PHONETIC-*-NAME, NICKNAME, TEL,
 * EMAIL, ADR, ORG with TITLE, the IM properties (X-AIM ... X-NETMEETING, X-IM), NOTE, URL,
 * X-GROUP, BDAY and PHOTO (BASE64, ended by an empty line). A value holding a non-ASCII or control
 * character is written QUOTED-PRINTABLE with CHARSET=UTF-8; custom labels are written as the
 * parameter X-<label>.
 */
package com.cyvira.pim.vcard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvira.pim.objects.ContactStruct;
import com.solretra.util.QuotedPrintable;

public class VCardComposer {
	private static final String CRLF = "\r\n";

	public VCardComposer(Context context) {
	}

	public String createContactsVcard(ContactStruct contact) {
		return createContactsVcard(contact, true);
	}

	/**
	 * The flag does not change the text: the network snapshot takes vCards from both forms, and
	 * each must carry everything ContactStruct.equals compares.
	 */
	public String createContactsVcard(ContactStruct contact, boolean flag) {
		StringBuilder sb = new StringBuilder();
		sb.append("BEGIN:VCARD").append(CRLF).append("VERSION:2.1").append(CRLF);
		append(sb, "N", VCardUtils.escape(contact.getFamilyName()) + ";"
				+ VCardUtils.escape(contact.getGivenName()) + ";"
				+ VCardUtils.escape(contact.getMiddleName()) + ";"
				+ VCardUtils.escape(contact.getPrefix()) + ";"
				+ VCardUtils.escape(contact.getSuffix()));
		append(sb, "FN", contact.getDisplayName());
		appendIfSet(sb, "X-PHONETIC-FIRST-NAME", contact.getPhoneticGivenName());
		appendIfSet(sb, "X-PHONETIC-MIDDLE-NAME", contact.getPhoneticMiddleName());
		appendIfSet(sb, "X-PHONETIC-LAST-NAME", contact.getPhoneticFamilyName());
		for (String nickName : contact.getNickNameList()) {
			appendIfSet(sb, "NICKNAME", nickName);
		}
		for (ContactStruct.PhoneData phone : contact.getPhoneList()) {
			append(sb, "TEL" + VCardUtils.typeParameters(VCardUtils.PHONE_TYPES, phone.type, phone.label)
					+ pref(phone.isPrimary), phone.data);
		}
		for (ContactStruct.EmailData email : contact.getEmailList()) {
			append(sb, "EMAIL" + VCardUtils.typeParameters(VCardUtils.EMAIL_TYPES, email.type, email.label)
					+ pref(email.isPrimary), email.data);
		}
		for (ContactStruct.PostalData postal : contact.getPostalList()) {
			StringBuilder value = new StringBuilder();
			for (String part : postal.getParts()) {
				value.append(';').append(VCardUtils.escape(part));
			}
			append(sb, "ADR" + VCardUtils.typeParameters(VCardUtils.POSTAL_TYPES, postal.type, postal.label)
					+ pref(postal.isPrimary), value.substring(1));
		}
		for (ContactStruct.OrganizationData org : contact.getOrganizationList()) {
			append(sb, "ORG" + VCardUtils.typeParameters(VCardUtils.ORGANIZATION_TYPES, org.type, null)
					+ pref(org.isPrimary), VCardUtils.escape(org.companyName));
			appendIfSet(sb, "TITLE", org.positionName);
		}
		for (ContactStruct.ImData im : contact.getmImList()) {
			if (im.type >= 0 && im.type < VCardUtils.IM_PROPERTIES.length) {
				append(sb, VCardUtils.IM_PROPERTIES[im.type] + pref(im.isPrimary), im.data);
			} else {
				append(sb, VCardUtils.IM_CUSTOM_PROPERTY + VCardUtils.typeParameters(null, 0, im.label)
						+ pref(im.isPrimary), im.data);
			}
		}
		for (String note : contact.getNotes()) {
			appendIfSet(sb, "NOTE", note);
		}
		for (String url : contact.getmWebsiteList()) {
			appendIfSet(sb, "URL", url);
		}
		for (String group : contact.getmGroupList()) {
			appendIfSet(sb, "X-GROUP", group);
		}
		appendIfSet(sb, "BDAY", contact.getBirthday());
		for (ContactStruct.PhotoData photo : contact.getPhotoList()) {
			sb.append("PHOTO;ENCODING=BASE64:")
					.append(Base64.encodeToString(photo.photoBytes, Base64.NO_WRAP))
					.append(CRLF).append(CRLF);
		}
		sb.append("END:VCARD").append(CRLF);
		return sb.toString();
	}

	private static String pref(boolean isPrimary) {
		return isPrimary ? ";PREF" : "";
	}

	private static void appendIfSet(StringBuilder sb, String nameAndParameters, String value) {
		if (!TextUtils.isEmpty(value)) {
			append(sb, nameAndParameters, value);
		}
	}

	/** One property line; a value that is not plain printable ASCII goes QUOTED-PRINTABLE. */
	private static void append(StringBuilder sb, String nameAndParameters, String value) {
		value = value == null ? "" : value;
		boolean plain = true;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			plain &= c >= 0x20 && c < 0x7f;
		}
		sb.append(nameAndParameters);
		if (plain) {
			sb.append(':').append(value);
		} else {
			try {
				sb.append(";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:")
						.append(new QuotedPrintable().encodeQuotedPrintable(value, false));
			} catch (Exception e) {
				// UTF-8 is always there, so encoding cannot fail.
				throw new RuntimeException(e);
			}
		}
		sb.append(CRLF);
	}
}
