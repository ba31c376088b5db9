/*
 * Has a single instance method. encode uses NO_WRAP, so even a long password comes out as one line
 * without a trailing newline.
 */
package cn.com.mivoria.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Password form the sign-in service expects: the UTF-8 bytes of the password in Base64.
 */
public class CryptoTools {

	public CryptoTools() {
	}

	public String encode(String plain) throws UnsupportedEncodingException {
		return Base64.encodeToString(plain.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
