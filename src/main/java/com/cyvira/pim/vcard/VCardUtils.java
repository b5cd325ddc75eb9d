/*
 * Helpers shared by the vCard composer, the vCard import and the contact DAO, and the type tables
 * that map the contact kinds' TYPE values to vCard parameters and back.
 */
package com.cyvira.pim.vcard;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract.CommonDataKinds.BaseTypes;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

import com.cyvira.pim.objects.ContactStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCardUtils {
	/*
	 * Type tables, indexed by the TYPE value of each kind: the parameters written for that type,
	 * several joined by ';'. null is not written: index 0 is the custom type, written as "X-<label>",
	 * and the kind's default type (read back when no parameter matches) is left out as well.
	 */
	/** Phone.TYPE_*; default TYPE_OTHER (7). */
	static final String[] PHONE_TYPES = { null, "HOME", "CELL", "WORK", "WORK;FAX", "HOME;FAX",
			"PAGER", null, "CALLBACK", "CAR", "COMPANY-MAIN", "ISDN", "MAIN", "FAX", "RADIO", "TLX",
			"TTY-TDD", "WORK;CELL", "WORK;PAGER", "ASSISTANT", "MSG" };
	/** Email.TYPE_*; default TYPE_OTHER (3). */
	static final String[] EMAIL_TYPES = { null, "HOME", "WORK", null, "CELL" };
	/** StructuredPostal.TYPE_*; default TYPE_OTHER (3). */
	static final String[] POSTAL_TYPES = { null, "HOME", "WORK", null };
	/** Organization.TYPE_*; default TYPE_WORK (1). */
	static final String[] ORGANIZATION_TYPES = { null, null, "OTHER" };
	/** IM property names indexed by Im.PROTOCOL_*; PROTOCOL_CUSTOM (-1) is X-IM with its label. */
	static final String[] IM_PROPERTIES = { "X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
			"X-GOOGLE-TALK", "X-ICQ", "X-JABBER", "X-NETMEETING" };
	static final String IM_CUSTOM_PROPERTY = "X-IM";

	/** The parameters written for a type: ";X-label" for the custom type 0, else from the table. */
	static String typeParameters(String[] table, int type, String label) {
		if (type == BaseTypes.TYPE_CUSTOM) {
			return ";X-" + (label == null ? "" : label);
		}
		return type > 0 && type < table.length && table[type] != null ? ";" + table[type] : "";
	}

	/**
	 * The type whose table entry holds the most of the given parameters, all of them present;
	 * else 0 (custom) when an X-label is given, else defaultType.
	 */
	static int typeOf(String[] table, List<String> types, int defaultType) {
		List<String> upper = new ArrayList<String>();
		for (String type : types) {
			upper.add(type.toUpperCase());
		}
		int found = labelOf(types) != null ? BaseTypes.TYPE_CUSTOM : defaultType;
		int size = 0;
		for (int i = 0; i < table.length; i++) {
			if (table[i] != null) {
				String[] wanted = table[i].split(";");
				if (wanted.length > size && upper.containsAll(Arrays.asList(wanted))) {
					found = i;
					size = wanted.length;
				}
			}
		}
		return found;
	}

	/** The label of the first X- parameter, or null. */
	static String labelOf(List<String> types) {
		for (String type : types) {
			if (type.toUpperCase().startsWith("X-")) {
				return type.substring(2);
			}
		}
		return null;
	}

	static boolean isPreferred(List<String> types) {
		for (String type : types) {
			if (type.equalsIgnoreCase("PREF")) {
				return true;
			}
		}
		return false;
	}

	/** Escapes '\' and ';' in one part of a structured value such as N or ADR. */
	static String escape(String part) {
		return part == null ? "" : part.replace("\\", "\\\\").replace(";", "\\;");
	}

	/** Splits a structured value at each ';' not escaped by '\', and unescapes the parts. */
	static List<String> split(String value) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == ';') {
				parts.add(unescape(value.substring(start, i)));
				start = i + 1;
			}
		}
		parts.add(unescape(value.substring(start)));
		return parts;
	}

	/** Undoes backslash escapes: a backslash before n or N gives a line break, before x gives x. */
	static String unescape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				c = text.charAt(++i);
				sb.append(c == 'n' || c == 'N' ? '\n' : c);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Fills an insert of one postal address row. When isBackReference is true, rawContactId is the
	 * index in the batch of the raw contact insert; otherwise it is the id of an existing raw
	 * contact.
	 */
	public static void insertStructuredPostalDataUsingContactsStruct(int vcardType,
			ContentProviderOperation.Builder builder, ContactStruct.PostalData postalData,
			int rawContactId, boolean isBackReference) {
		if (isBackReference) {
			builder.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, rawContactId);
		} else {
			builder.withValue(StructuredPostal.RAW_CONTACT_ID, rawContactId);
		}
		builder.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		builder.withValue(StructuredPostal.TYPE, postalData.type);
		if (postalData.type == StructuredPostal.TYPE_CUSTOM) {
			builder.withValue(StructuredPostal.LABEL, postalData.label);
		}
		builder.withValue(StructuredPostal.POBOX, postalData.pobox);
		builder.withValue(StructuredPostal.NEIGHBORHOOD, postalData.extendedAddress);
		builder.withValue(StructuredPostal.STREET, postalData.street);
		builder.withValue(StructuredPostal.CITY, postalData.locality);
		builder.withValue(StructuredPostal.REGION, postalData.region);
		builder.withValue(StructuredPostal.POSTCODE, postalData.postalCode);
		builder.withValue(StructuredPostal.COUNTRY, postalData.country);
		builder.withValue(StructuredPostal.FORMATTED_ADDRESS, postalData.getFormattedAddress(vcardType));
		if (postalData.isPrimary) {
			builder.withValue(Data.IS_PRIMARY, 1);
		}
	}
}
