/*
 * vCard type flags. Only the default type, vCard 2.1 generic, is known here.
 */
package com.cyvira.pim.vcard;

public class VCardConfig {
	/** vCard 2.1, generic. */
	public static final int VCARD_TYPE_DEFAULT = 0xC0000000;

	/**
	 * Maps a type name such as the config_import_vcard_type string ("default") to its flags. The
	 * default type is the only one this code writes and reads, so every name maps to it.
	 */
	public static int getVCardTypeFromString(String vcardTypeString) {
		return VCARD_TYPE_DEFAULT;
	}
}
