/*
 * One contact as it is backed up and restored: the name parts, birthday and lists of nicknames,
 * notes, websites, groups, phones, emails, postal addresses, organizations, IM addresses and
 * photos. Name strings are never null (null is kept as ""), and list getters never return null.
 * equals compares the content only, not the id or the account, so a contact read from the phone
 * equals its own vCard composed by VCardComposer and read back by VCardParser_V21.
 */
package com.cyvira.pim.objects;

import android.accounts.Account;
import android.provider.ContactsContract.CommonDataKinds.BaseTypes;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactStruct {

	/**
	 * Shape shared by phones, emails and IM addresses: a type (the protocol for IM), the value, the
	 * label of a custom type and the primary flag. The label counts only for the custom type.
	 */
	static class TypedData {
		public int type;
		public String data;
		public String label;
		public boolean isPrimary;

		TypedData(int type, String data, String label, boolean isPrimary) {
			this.type = type;
			this.data = data;
			this.label = label;
			this.isPrimary = isPrimary;
		}

		boolean isCustom() {
			return type == BaseTypes.TYPE_CUSTOM;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || o.getClass() != getClass()) {
				return false;
			}
			TypedData d = (TypedData) o;
			return type == d.type && s(data).equals(s(d.data))
					&& (!isCustom() || s(label).equals(s(d.label)));
		}

		@Override
		public int hashCode() {
			return s(data).hashCode();
		}
	}

	/** type is a Phone.TYPE_* value; label is used with TYPE_CUSTOM. */
	public static class PhoneData extends TypedData {
		public PhoneData(int type, String data, String label, boolean isPrimary) {
			super(type, data, label, isPrimary);
		}
	}

	/** type is an Email.TYPE_* value; label is used with TYPE_CUSTOM. */
	public static class EmailData extends TypedData {
		public EmailData(int type, String data, String label, boolean isPrimary) {
			super(type, data, label, isPrimary);
		}
	}

	/** type is an Im.PROTOCOL_* value; label names the protocol of PROTOCOL_CUSTOM (-1). */
	public static class ImData extends TypedData {
		public ImData(int type, String data, String label, boolean isPrimary) {
			super(type, data, label, isPrimary);
		}

		@Override
		boolean isCustom() {
			return type == Im.PROTOCOL_CUSTOM;
		}
	}

	/** type is an Organization.TYPE_* value; the title is "" when there is none. */
	public static class OrganizationData {
		public int type;
		public String companyName;
		public String positionName;
		public boolean isPrimary;

		public OrganizationData(int type, String companyName, String positionName, boolean isPrimary) {
			this.type = type;
			this.companyName = s(companyName);
			this.positionName = s(positionName);
			this.isPrimary = isPrimary;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof OrganizationData)) {
				return false;
			}
			OrganizationData d = (OrganizationData) o;
			return type == d.type && companyName.equals(d.companyName)
					&& positionName.equals(d.positionName);
		}

		@Override
		public int hashCode() {
			return companyName.hashCode();
		}
	}

	/**
	 * type is a StructuredPostal.TYPE_* value; label is used with TYPE_CUSTOM (0). Every part is
	 * non-null.
	 */
	public static class PostalData {
		public int type;
		public String pobox;
		public String extendedAddress;
		public String street;
		public String locality;
		public String region;
		public String postalCode;
		public String country;
		public String label;
		public boolean isPrimary;

		/** parts in the order pobox, extended address, street, city, region, postcode, country. */
		public PostalData(int type, List<String> parts, String label, boolean isPrimary) {
			this.type = type;
			pobox = part(parts, 0);
			extendedAddress = part(parts, 1);
			street = part(parts, 2);
			locality = part(parts, 3);
			region = part(parts, 4);
			postalCode = part(parts, 5);
			country = part(parts, 6);
			this.label = s(label);
			this.isPrimary = isPrimary;
		}

		private static String part(List<String> parts, int i) {
			return parts != null && i < parts.size() ? s(parts.get(i)) : "";
		}

		/** The seven parts in vCard ADR order. */
		public List<String> getParts() {
			return Arrays.asList(pobox, extendedAddress, street, locality, region, postalCode, country);
		}

		/** The non-empty parts joined by spaces; vcardType is the VCardConfig type, default only. */
		public String getFormattedAddress(int vcardType) {
			StringBuilder sb = new StringBuilder();
			for (String part : getParts()) {
				if (!TextUtils.isEmpty(part)) {
					sb.append(sb.length() > 0 ? " " : "").append(part);
				}
			}
			return sb.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PostalData)) {
				return false;
			}
			PostalData d = (PostalData) o;
			return type == d.type && getParts().equals(d.getParts())
					&& (type != StructuredPostal.TYPE_CUSTOM || label.equals(d.label));
		}

		@Override
		public int hashCode() {
			return getParts().hashCode();
		}
	}

	/** A photo's bytes. */
	public static class PhotoData {
		public byte[] photoBytes;

		public PhotoData(byte[] photoBytes) {
			this.photoBytes = photoBytes;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof PhotoData && Arrays.equals(photoBytes, ((PhotoData) o).photoBytes);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(photoBytes);
		}
	}

	private int id;
	private Account mAccount;
	private String mDisplayName = "";
	private String mGivenName = "";
	private String mFamilyName = "";
	private String mMiddleName = "";
	private String mPrefix = "";
	private String mSuffix = "";
	private String mPhoneticGivenName = "";
	private String mPhoneticFamilyName = "";
	private String mPhoneticMiddleName = "";
	private String mBirthday = "";
	private final List<String> mNickNameList = new ArrayList<String>();
	private final List<String> mNotes = new ArrayList<String>();
	private final List<String> mWebsiteList = new ArrayList<String>();
	private final List<String> mGroupList = new ArrayList<String>();
	private final List<PhoneData> mPhoneList = new ArrayList<PhoneData>();
	private final List<EmailData> mEmailList = new ArrayList<EmailData>();
	private final List<PostalData> mPostalList = new ArrayList<PostalData>();
	private final List<OrganizationData> mOrganizationList = new ArrayList<OrganizationData>();
	private final List<ImData> mImList = new ArrayList<ImData>();
	private final List<PhotoData> mPhotoList = new ArrayList<PhotoData>();

	static String s(String value) {
		return value == null ? "" : value;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** The account to insert the contact into; null means no account. */
	public Account getmAccount() {
		return mAccount;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setmDisplayName(String displayName) {
		mDisplayName = s(displayName);
	}

	public String getGivenName() {
		return mGivenName;
	}

	public void setmGivenName(String givenName) {
		mGivenName = s(givenName);
	}

	public String getFamilyName() {
		return mFamilyName;
	}

	public void setmFamilyName(String familyName) {
		mFamilyName = s(familyName);
	}

	public String getMiddleName() {
		return mMiddleName;
	}

	public void setmMiddleName(String middleName) {
		mMiddleName = s(middleName);
	}

	public String getPrefix() {
		return mPrefix;
	}

	public void setmPrefix(String prefix) {
		mPrefix = s(prefix);
	}

	public String getSuffix() {
		return mSuffix;
	}

	public void setmSuffix(String suffix) {
		mSuffix = s(suffix);
	}

	public String getPhoneticGivenName() {
		return mPhoneticGivenName;
	}

	public void setmPhoneticGivenName(String phoneticGivenName) {
		mPhoneticGivenName = s(phoneticGivenName);
	}

	public String getPhoneticFamilyName() {
		return mPhoneticFamilyName;
	}

	public void setmPhoneticFamilyName(String phoneticFamilyName) {
		mPhoneticFamilyName = s(phoneticFamilyName);
	}

	public String getPhoneticMiddleName() {
		return mPhoneticMiddleName;
	}

	public void setmPhoneticMiddleName(String phoneticMiddleName) {
		mPhoneticMiddleName = s(phoneticMiddleName);
	}

	public String getBirthday() {
		return mBirthday;
	}

	public void setmBirthday(String birthday) {
		mBirthday = s(birthday);
	}

	public List<String> getNickNameList() {
		return mNickNameList;
	}

	public List<String> getNotes() {
		return mNotes;
	}

	public List<String> getmWebsiteList() {
		return mWebsiteList;
	}

	public List<String> getmGroupList() {
		return mGroupList;
	}

	public List<PhoneData> getPhoneList() {
		return mPhoneList;
	}

	public List<EmailData> getEmailList() {
		return mEmailList;
	}

	public List<PostalData> getPostalList() {
		return mPostalList;
	}

	public List<OrganizationData> getOrganizationList() {
		return mOrganizationList;
	}

	public List<ImData> getmImList() {
		return mImList;
	}

	public List<PhotoData> getPhotoList() {
		return mPhotoList;
	}

	/** An empty nickname (a Coolpad record without one) adds no row. */
	public void addNickName(String nickName) {
		if (nickName != null && nickName.length() > 0) {
			mNickNameList.add(nickName);
		}
	}

	public void addNote(String note) {
		mNotes.add(note);
	}

	public void addWeb(String web) {
		mWebsiteList.add(web);
	}

	public void addGroup(String group) {
		mGroupList.add(group);
	}

	public void addPhone(int type, String data, String label, boolean isPrimary) {
		mPhoneList.add(new PhoneData(type, data, label, isPrimary));
	}

	public void addEmail(int type, String data, String label, boolean isPrimary) {
		mEmailList.add(new EmailData(type, data, label, isPrimary));
	}

	public void addIm(int protocol, String data, String label, boolean isPrimary) {
		mImList.add(new ImData(protocol, data, label, isPrimary));
	}

	public void addOrganization(int type, String companyName, String positionName, boolean isPrimary) {
		mOrganizationList.add(new OrganizationData(type, companyName, positionName, isPrimary));
	}

	/** parts in the order pobox, extended address, street, city, region, postcode, country. */
	public void addPostal(int type, List<String> parts, String label, boolean isPrimary) {
		mPostalList.add(new PostalData(type, parts, label, isPrimary));
	}

	/** formatName is not kept: nothing reads it. */
	public void addPhotoBytes(String formatName, byte[] photoBytes) {
		mPhotoList.add(new PhotoData(photoBytes));
	}

	/** Same items in any order, so row order in the provider does not matter. */
	private static boolean sameItems(List<?> a, List<?> b) {
		return a.size() == b.size() && a.containsAll(b) && b.containsAll(a);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContactStruct)) {
			return false;
		}
		ContactStruct c = (ContactStruct) o;
		return mDisplayName.equals(c.mDisplayName) && mGivenName.equals(c.mGivenName)
				&& mFamilyName.equals(c.mFamilyName) && mMiddleName.equals(c.mMiddleName)
				&& mPrefix.equals(c.mPrefix) && mSuffix.equals(c.mSuffix)
				&& mPhoneticGivenName.equals(c.mPhoneticGivenName)
				&& mPhoneticFamilyName.equals(c.mPhoneticFamilyName)
				&& mPhoneticMiddleName.equals(c.mPhoneticMiddleName)
				&& mBirthday.equals(c.mBirthday)
				&& sameItems(mNickNameList, c.mNickNameList) && sameItems(mNotes, c.mNotes)
				&& sameItems(mWebsiteList, c.mWebsiteList) && sameItems(mGroupList, c.mGroupList)
				&& sameItems(mPhoneList, c.mPhoneList) && sameItems(mEmailList, c.mEmailList)
				&& sameItems(mPostalList, c.mPostalList)
				&& sameItems(mOrganizationList, c.mOrganizationList)
				&& sameItems(mImList, c.mImList) && sameItems(mPhotoList, c.mPhotoList);
	}

	@Override
	public int hashCode() {
		return mDisplayName.hashCode();
	}
}
