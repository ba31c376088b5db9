/*
 * Contract for a codec that turns a string into an array of int byte values and back, and that
 * reports a name identifying its content encoding; TransactionCodec implements it.
 */
package cn.com.ixsavo.pair;

public interface IObfuscationCodec {

	/**
	 * Translates the specified string into an array of bytes.
	 *
	 * @param plaintext The string to be encoded.
	 * @return An array of int bytes.
	 */
	int[] Encode(String plaintext);


	/**
	 * Decodes an array of bytes into a string.
	 *
	 * @param   ciphertext the byte array to decode.
	 */
	String Decode(int[] ciphertext);

	/**
	 * Retrieves a name with which the codec can be identified.
	 */
	String getContentEncodingName();

	String ContentEncodingName = "";
}
