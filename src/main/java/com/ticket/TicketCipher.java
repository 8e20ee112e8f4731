/*
 * Encrypts one string with AES keyed from Ticket.signKey and returns base64, or logs the failure
 * and returns an empty string.
 */
package com.ticket;

import android.util.Base64;

import com.talsaren.android.utils.ExceptionLogger;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * ticket 请求中敏感参数（password）的加密：AES/ECB/PKCS5Padding，密钥为 md5(Ticket.signKey)
 * 的 16 个字节，结果 base64。
 */
public class TicketCipher {

	public static String encrypt(String plain) {
		try {
			// An MD5 digest is exactly 16 bytes, which is an AES-128 key.
			byte[] key = MessageDigest.getInstance("MD5").digest(Ticket.signKey.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			return "";
		}
	}
}
