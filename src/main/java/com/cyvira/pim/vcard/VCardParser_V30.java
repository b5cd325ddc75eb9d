/*
 * Reads vCard 3.0 text: the 2.1 reader with 3.0 unfolding (a continuation line loses its first
 * space or tab). ENCODING=b and TYPE=a,b parameters are read by both; VCardDataBuilder undoes the
 * 3.0 backslash escapes of records that say VERSION:3.0.
 */
package com.cyvira.pim.vcard;

import android.content.Context;

import com.cyvira.pim.BaseOperate;

public class VCardParser_V30 extends VCardParser_V21 {
	public VCardParser_V30(Context context, BaseOperate operate) {
		super(new VCardSourceDetector(), context, operate);
	}

	@Override
	protected String getVersion() {
		return "3.0";
	}
}
