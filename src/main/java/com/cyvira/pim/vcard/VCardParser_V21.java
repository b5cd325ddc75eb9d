/*
 * Reads vCard 2.1 text into a VCardBuilder, one BEGIN:VCARD ... END:VCARD record at a time. Lines
 * starting with a space or tab continue the line before; a QUOTED-PRINTABLE value ending in "="
 * goes on on the next line, and a BASE64 value also takes the following lines that hold no ':'.
 * Parameters are given to the builder as types (bare values and TYPE=a,b values), ENCODING and
 * CHARSET. A record of another version stops the parse with VCardVersionException, and
 * BEGIN:VCARD inside a record with VCardNestedException.
 */
package com.cyvira.pim.vcard;

import android.content.Context;

import com.cyvira.pim.BaseOperate;
import com.solretra.pim.vcard.exception.VCardException;
import com.solretra.pim.vcard.exception.VCardNestedException;
import com.solretra.pim.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VCardParser_V21 extends VCardParser {
	/** Polled for stop requests and told the parse progress. */
	private final BaseOperate mOperate;
	/** Number of vCards expected, the progress maximum; 0 when unknown. */
	private int mCount;
	/** Number of vCards read by the last parse. */
	private int mNumber;
	private BufferedReader mReader;
	/** The line read ahead by nextLine, not yet handed out. */
	private String mPending;

	public VCardParser_V21(VCardSourceDetector detector, Context context, BaseOperate operate) {
		mOperate = operate;
	}

	/** The version this parser reads. */
	protected String getVersion() {
		return "2.1";
	}

	public void setCount(int count) {
		mCount = count;
	}

	public int getOneFileNumber() {
		return mNumber;
	}

	@Override
	public boolean parse(InputStream is, VCardBuilder builder) throws IOException, VCardException {
		return parse(is, BaseOperate.DEFAULT_CHARSET, builder);
	}

	@Override
	public boolean parse(InputStream is, String charset, VCardBuilder builder)
			throws IOException, VCardException {
		return parse(is, charset, builder, false);
	}

	/**
	 * Returns true when the whole input was read, false when a stop or cancel came first or the
	 * builder asked to stop.
	 */
	@Override
	public boolean parse(InputStream is, String charset, VCardBuilder builder, boolean canceled)
			throws IOException, VCardException {
		mCanceled = canceled;
		mNumber = 0;
		mPending = null;
		mReader = new BufferedReader(new InputStreamReader(is,
				charset != null ? charset : BaseOperate.DEFAULT_CHARSET));
		boolean inRecord = false;
		String line;
		while ((line = nextLine()) != null) {
			if (mCanceled || mOperate.isStop()) {
				return false;
			}
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String[] head = line.substring(0, colon).split(";");
			String name = head[0].trim().toUpperCase();
			name = name.substring(name.lastIndexOf('.') + 1);
			String value = line.substring(colon + 1);
			if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
				if (inRecord) {
					throw new VCardNestedException("BEGIN:VCARD inside a vCard");
				}
				inRecord = true;
				builder.startRecord();
				continue;
			}
			if (!inRecord) {
				continue;
			}
			if (name.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
				inRecord = false;
				mNumber++;
				if (mCount > 0) {
					mOperate.progress(mNumber, mCount, BaseOperate.PROGRESS_PARSE);
				}
				if (!builder.endRecord()) {
					return false;
				}
				continue;
			}
			if (name.equals("VERSION") && !value.trim().equals(getVersion())) {
				throw new VCardVersionException("vCard version " + value.trim());
			}
			List<String> types = new ArrayList<String>();
			String encoding = null;
			String charsetParam = null;
			for (int i = 1; i < head.length; i++) {
				String param = head[i].trim();
				int eq = param.indexOf('=');
				String key = eq < 0 ? "" : param.substring(0, eq).trim().toUpperCase();
				String paramValue = param.substring(eq + 1).trim();
				if (key.equals("ENCODING") || paramValue.equalsIgnoreCase("QUOTED-PRINTABLE")
						|| paramValue.equalsIgnoreCase("BASE64")) {
					encoding = paramValue.toUpperCase();
				} else if (key.equals("CHARSET")) {
					charsetParam = paramValue;
				} else if (key.equals("TYPE")) {
					for (String type : paramValue.split(",")) {
						types.add(type.trim());
					}
				} else if (key.equals("")) {
					types.add(paramValue);
				}
			}
			if ("BASE64".equals(encoding) || "B".equals(encoding)) {
				while (mPending != null && mPending.length() > 0 && mPending.indexOf(':') < 0) {
					value += nextLine();
				}
			}
			builder.property(name, types, encoding, charsetParam, value);
		}
		return true;
	}

	/**
	 * The next line with its continuation lines joined to it: lines after a QUOTED-PRINTABLE line
	 * ending in "=" (the "=" dropped), and lines starting with a space or tab (in 3.0 that first
	 * character dropped too).
	 */
	private String nextLine() throws IOException {
		String line = mPending != null ? mPending : mReader.readLine();
		mPending = null;
		if (line == null) {
			return null;
		}
		int colon = line.indexOf(':');
		boolean qp = colon > 0 && line.substring(0, colon).toUpperCase().contains("QUOTED-PRINTABLE");
		int drop = getVersion().equals("3.0") ? 1 : 0;
		String next;
		while ((next = mReader.readLine()) != null) {
			if (qp && line.endsWith("=")) {
				line = line.substring(0, line.length() - 1) + next;
			} else if (next.length() > 0 && (next.charAt(0) == ' ' || next.charAt(0) == '\t')) {
				line += next.substring(drop);
			} else {
				break;
			}
		}
		mPending = next;
		return line;
	}
}
