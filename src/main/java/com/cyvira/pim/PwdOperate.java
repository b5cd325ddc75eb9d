/*
 * Reads an encrypted password header from the front of a backup stream and compares it with a
 * supplied password. getLocalPwd leaves the bytes after the header in the caller's buffer, and
 * checkPwd discards them.
 */
package com.cyvira.pim;

import com.solretra.util.EncryptionAES;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.ByteArrayBuffer;

public class PwdOperate {
	public static final String havePwd(File f) {
		return null;
	}
	
	/**
	 * Reads 1024-byte chunks into bab and scans for the separator CR, NUL, LF; count keeps its
	 * position across chunks, so no byte is rescanned. Bytes before the separator are
	 * AES-decrypted into the password, and a separator at position 0 yields null. In both cases
	 * the separator is dropped and the rest stays in bab; with no separator, null is returned and
	 * bab holds the whole stream.
	 */
	public static String getLocalPwd(ByteArrayBuffer bab, FileInputStream fis) throws Exception {
		String local_pwd = null;
		int count = 0;
		boolean isBreak = false;
		byte[] array = new byte[1024];
		int len;
		while ((len = fis.read(array)) != -1) {			
			bab.append(array, 0, len);
			for (; count < bab.length() - 2; count++) {
				if (bab.byteAt(count) == '\r' && bab.byteAt(count + 1) == '\0' && bab.byteAt(count + 2) == '\n') {
					isBreak = true;
					break;
				}
			}
			if (isBreak) {
				byte[] babTmp = bab.toByteArray();
				if (count == 0) {
					byte[] localTmp = new byte[babTmp.length - 3];
					System.arraycopy(babTmp, 3, localTmp, 0, localTmp.length);
					bab.clear();
					bab.append(localTmp, 0, localTmp.length);
				} else { 
					byte[] localTmp = new byte[count];
					System.arraycopy(babTmp, 0, localTmp, 0, count);
					local_pwd = new String(EncryptionAES.decrypt("solretra", localTmp));
					localTmp = new byte[babTmp.length - count - 3];
					System.arraycopy(babTmp, count + 3, localTmp, 0, localTmp.length);
					bab.clear();
					bab.append(localTmp, 0, localTmp.length);
				}		
				return local_pwd;
			}		
			array = new byte[1024];
		}
		return local_pwd;
	}
	
	public static int checkPwd(String pwd, FileInputStream fis) throws Exception {
		ByteArrayBuffer bab = new ByteArrayBuffer(1024);
		String fpwd = getLocalPwd(bab, fis);		
		// Returns 1 when the file has a password but none was given, 2 when both exist and differ,
		// and 0 otherwise, including when the file has none.
		if (fpwd != null && pwd == null) {
			return 1;
		} else if (fpwd != null && pwd != null && !fpwd.equals(pwd)) {
			return 2;
		}
		return 0;
	}
}
