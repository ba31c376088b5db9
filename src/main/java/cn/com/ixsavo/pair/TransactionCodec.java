/*
 * Encrypts and decrypts strings in a framed layout: a 4-byte big-endian length, the UTF-8 bytes,
 * zero padding and an 8-byte hash trailer. Each byte sits in its own int slot in the range 0..255,
 * and the total is a multiple of eight. The constructor fills a per-instance substitution table
 * and only then builds the CSParveAlgorithm64.Helper that Encode and Decode share. Encode frames
 * and encrypts; Decode decrypts, reads the length back with ReadUInt32 and rebuilds the string
 * with its own UTF-8 decoder. The header-name constants are not read anywhere in this class.
 */
package cn.com.ixsavo.pair;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.UUID;

public class TransactionCodec implements IObfuscationCodec {
	/**
	 * Sets both the trailer size and the block alignment: Encode rounds every frame up to a
	 * multiple of it, and Decode rejects ciphertext whose length is not such a multiple.
	 */
	public static final int CompanionKeyLengthInBytes = 8;
	private java.util.UUID PairingId1;

	/**
	 * Built in the constructor from keyIV, SBox, the three CSH64 keys and key; setHelper replaces
	 * it for both Encode and Decode.
	 */
	private CSParveAlgorithm64.Helper helper;

	public CSParveAlgorithm64.Helper getHelper() {
		return helper;
	}

	public void setHelper(CSParveAlgorithm64.Helper helper) {
		this.helper = helper;
	}

	public static final String SignatureHeaderName = "x-mediaroom-companion-signature";

	public static final String DeviceIdHeaderName = "x-mediaroom-device-id";

	public static final String FriendlyNameHeaderName = "x-mediaroom-device-name";

	public static final String EncodingName = "x-mediaroom-companion-encoding";

	/**
	 * The Companion pairing GUID.
	 */
	public static final String CompanionPairingId = "E7AAEC8C-F035-488a-AB39-C9A40547459F";
	/**
	 * Holds the bytes of UUID.toString(), which Java prints in lowercase, so they are not the
	 * bytes of the mixed-case CompanionPairingId literal.
	 */
	public byte[] CompanionPairingIdBytes;

	/**
	 * Passed with SBox to the helper; CompanionShared also reads these three keys when it signs.
	 */
	public final long CSH64Key1 = 1206402005L;

	public final long CSH64Key2 = 2418584567L;

	public final long CSH64Key3 = 3864493069L;

	public final int[] SBox = new int[256];

	/**
	 * Initializes a new instance of the TransactionCodec class.
	 */
	public TransactionCodec(int[] key, int[] keyIV) {
		// PairingId1 is used only to produce CompanionPairingIdBytes below.
		this.PairingId1 = UUID.fromString(CompanionPairingId);

		this.CompanionPairingIdBytes = this.PairingId1.toString().getBytes();
		this.SBox[0] = 48;
		this.SBox[1] = 179;
		this.SBox[2] = 102;
		this.SBox[3] = 100;
		this.SBox[5] = 1;
		this.SBox[8] = 18;
		this.SBox[9] = 112;
		this.SBox[10] = 89;
		this.SBox[11] = 255;
		this.SBox[12] = 158;
		this.SBox[13] = 237;
		this.SBox[14] = 151;
		this.SBox[15] = 7;
		this.SBox[16] = 201;
		this.SBox[17] = 249;
		this.SBox[18] = 254;
		this.SBox[19] = 152;
		this.SBox[20] = 232;
		this.SBox[21] = 21;
		this.SBox[22] = 90;
		this.SBox[23] = 96;
		this.SBox[24] = 183;
		this.SBox[25] = 210;
		this.SBox[26] = 187;
		this.SBox[27] = 12;
		this.SBox[28] = 165;
		this.SBox[29] = 236;
		this.SBox[30] = 200;
		this.SBox[31] = 135;
		this.SBox[32] = 8;
		this.SBox[33] = 226;
		this.SBox[34] = 155;
		this.SBox[35] = 239;
		this.SBox[36] = 93;
		this.SBox[37] = 110;
		this.SBox[38] = 121;
		this.SBox[39] = 35;
		this.SBox[40] = 135;
		this.SBox[41] = 95;
		this.SBox[42] = 239;
		this.SBox[43] = 165;
		this.SBox[44] = 170;
		this.SBox[45] = 47;
		this.SBox[46] = 156;
		this.SBox[47] = 99;
		this.SBox[48] = 135;
		this.SBox[49] = 43;
		this.SBox[50] = 119;
		this.SBox[51] = 196;
		this.SBox[52] = 126;
		this.SBox[53] = 199;
		this.SBox[54] = 226;
		this.SBox[55] = 134;
		this.SBox[56] = 160;
		this.SBox[57] = 190;
		this.SBox[58] = 53;
		this.SBox[59] = 136;
		this.SBox[60] = 23;
		this.SBox[61] = 49;
		this.SBox[62] = 195;
		this.SBox[63] = 211;
		this.SBox[64] = 186;
		this.SBox[65] = 140;
		this.SBox[66] = 88;
		this.SBox[67] = 146;
		this.SBox[68] = 104;
		this.SBox[69] = 218;
		this.SBox[70] = 249;
		this.SBox[71] = 178;
		this.SBox[72] = 149;
		this.SBox[73] = 135;
		this.SBox[74] = 211;
		this.SBox[75] = 11;
		this.SBox[76] = 107;
		this.SBox[77] = 131;
		this.SBox[78] = 155;
		this.SBox[79] = 175;
		this.SBox[80] = 143;
		this.SBox[81] = 125;
		this.SBox[82] = 17;
		this.SBox[83] = 111;
		this.SBox[84] = 201;
		this.SBox[85] = 149;
		this.SBox[86] = 13;
		this.SBox[87] = 177;
		this.SBox[88] = 91;
		this.SBox[89] = 125;
		this.SBox[90] = 187;
		this.SBox[91] = 104;
		this.SBox[92] = 239;
		this.SBox[93] = 94;
		this.SBox[94] = 243;
		this.SBox[95] = 124;
		this.SBox[96] = 33;
		this.SBox[97] = 46;
		this.SBox[98] = 36;
		this.SBox[99] = 214;
		this.SBox[101] = 130;
		this.SBox[102] = 55;
		this.SBox[103] = 72;
		this.SBox[104] = 45;
		this.SBox[105] = 55;
		this.SBox[106] = 4;
		this.SBox[107] = 183;
		this.SBox[108] = 39;
		this.SBox[109] = 250;
		this.SBox[110] = 120;
		this.SBox[111] = 97;
		this.SBox[112] = 225;
		this.SBox[113] = 13;
		this.SBox[114] = 214;
		this.SBox[115] = 113;
		this.SBox[116] = 216;
		this.SBox[117] = 229;
		this.SBox[118] = 12;
		this.SBox[119] = 3;
		this.SBox[120] = 52;
		this.SBox[121] = 251;
		this.SBox[122] = 164;
		this.SBox[123] = 33;
		this.SBox[124] = 113;
		this.SBox[125] = 117;
		this.SBox[126] = 57;
		this.SBox[127] = 67;
		this.SBox[128] = 85;
		this.SBox[129] = 249;
		this.SBox[130] = 41;
		this.SBox[131] = 10;
		this.SBox[132] = 4;
		this.SBox[133] = 173;
		this.SBox[134] = 70;
		this.SBox[135] = 31;
		this.SBox[136] = 20;
		this.SBox[137] = 159;
		this.SBox[138] = 110;
		this.SBox[139] = 84;
		this.SBox[140] = 199;
		this.SBox[141] = 141;
		this.SBox[142] = 16;
		this.SBox[143] = 224;
		this.SBox[144] = 176;
		this.SBox[145] = 250;
		this.SBox[146] = 136;
		this.SBox[148] = 72;
		this.SBox[149] = 35;
		this.SBox[150] = 85;
		this.SBox[151] = 210;
		this.SBox[152] = 117;
		this.SBox[153] = 15;
		this.SBox[154] = 121;
		this.SBox[155] = 36;
		this.SBox[156] = 129;
		this.SBox[157] = 131;
		this.SBox[158] = 86;
		this.SBox[159] = 76;
		this.SBox[160] = 46;
		this.SBox[161] = 243;
		this.SBox[162] = 53;
		this.SBox[163] = 161;
		this.SBox[164] = 133;
		this.SBox[165] = 204;
		this.SBox[166] = 3;
		this.SBox[167] = 164;
		this.SBox[168] = 118;
		this.SBox[169] = 42;
		this.SBox[170] = 235;
		this.SBox[171] = 222;
		this.SBox[172] = 70;
		this.SBox[173] = 250;
		this.SBox[174] = 25;
		this.SBox[175] = 153;
		this.SBox[176] = 81;
		this.SBox[177] = 162;
		this.SBox[178] = 180;
		this.SBox[179] = 158;
		this.SBox[180] = 162;
		this.SBox[181] = 32;
		this.SBox[182] = 41;
		this.SBox[183] = 158;
		this.SBox[184] = 173;
		this.SBox[185] = 210;
		this.SBox[186] = 106;
		this.SBox[187] = 32;
		this.SBox[188] = 40;
		this.SBox[189] = 71;
		this.SBox[190] = 109;
		this.SBox[191] = 112;
		this.SBox[192] = 4;
		this.SBox[193] = 104;
		this.SBox[194] = 187;
		this.SBox[195] = 200;
		this.SBox[196] = 136;
		this.SBox[197] = 41;
		this.SBox[198] = 81;
		this.SBox[199] = 210;
		this.SBox[200] = 82;
		this.SBox[201] = 139;
		this.SBox[202] = 197;
		this.SBox[203] = 64;
		this.SBox[204] = 115;
		this.SBox[205] = 222;
		this.SBox[206] = 216;
		this.SBox[207] = 87;
		this.SBox[208] = 191;
		this.SBox[209] = 174;
		this.SBox[210] = 174;
		this.SBox[211] = 150;
		this.SBox[212] = 238;
		this.SBox[213] = 10;
		this.SBox[214] = 40;
		this.SBox[215] = 119;
		this.SBox[216] = 13;
		this.SBox[217] = 118;
		this.SBox[218] = 244;
		this.SBox[219] = 82;
		this.SBox[220] = 250;
		this.SBox[221] = 152;
		this.SBox[222] = 68;
		this.SBox[223] = 112;
		this.SBox[224] = 250;
		this.SBox[225] = 17;
		this.SBox[226] = 50;
		this.SBox[227] = 198;
		this.SBox[228] = 77;
		this.SBox[229] = 254;
		this.SBox[230] = 252;
		this.SBox[231] = 59;
		this.SBox[232] = 69;
		this.SBox[233] = 120;
		this.SBox[234] = 89;
		this.SBox[235] = 28;
		this.SBox[236] = 109;
		this.SBox[237] = 58;
		this.SBox[238] = 136;
		this.SBox[239] = 82;
		this.SBox[240] = 26;
		this.SBox[241] = 66;
		this.SBox[242] = 129;
		this.SBox[243] = 13;
		this.SBox[244] = 232;
		this.SBox[245] = 103;
		this.SBox[246] = 175;
		this.SBox[247] = 5;
		this.SBox[248] = 20;
		this.SBox[249] = 192;
		this.SBox[250] = 7;
		this.SBox[251] = 194;
		this.SBox[252] = 233;
		this.SBox[253] = 128;
		this.SBox[254] = 173;
		this.SBox[255] = 33;


		// The helper is created last so that it receives the fully populated SBox.
		CSParveAlgorithm64 parve = new CSParveAlgorithm64();

		this.helper = parve.new Helper(keyIV, SBox, CSH64Key1, CSH64Key2, CSH64Key3, key);
	}

	/**
	 * Decrypts the ciphertext and decodes the UTF-8 text it contains.
	 *
	 * @param ciphertext the text to be decrypted
	 * @return the decrypted text, or null if the data is invalid
	 */
	@Override
	public String Decode(int[] ciphertext) {
		// Stays null when either length check fails, and callers must treat null as invalid data.
		String decrypted = null;
		// Lengths 0 and 8 pass this multiple-of-eight test but fail the next one, so they return
		// null without printing a message.
		if ((ciphertext.length & 7) != 0) {
			System.out.println("Invalid Data Length");
		} else if (ciphertext.length >= (4 + CompanionKeyLengthInBytes)) {
			// buffer is used only for its length, which equals ciphertext.length.
			int[] buffer = new int[ciphertext.length];

			//解密
			int[] plaintext = helper.Decrypt(ciphertext, buffer.length);

			// Reads the big-endian length that Encode wrote; slots 0,0,0,5 give 5.
			int expectedLength = ReadUInt32(plaintext, 0);
			// The 12 subtracted covers the 4-byte length field and the 8-byte trailer, so with 24
			// slots the stated length may be at most 12.
			if (expectedLength <= (plaintext.length - (4 + CompanionKeyLengthInBytes))) {
				int[] data = new int[expectedLength];

				for (int i = 0; i < expectedLength; ++i) {
					// The text starts right after the length field, at slot 4.
					data[i] = plaintext[4 + i];
				}

				String result = null;
				result = DecodeArrayInteger(data);
				decrypted = result;
			} else {
				System.out.println("Invalid Decode Length");
			}
		}

		return decrypted;
	}

	/**
	 * Decodes UTF-8 sequences of up to three bytes into chars. decoded is sized to data.length
	 * because every char uses at least one byte, and index counts the chars actually produced. A
	 * lead byte whose sequence runs past the end of the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String DecodeArrayInteger(int[] data) {
		char[] decoded = new char[data.length];
		int index = 0;

		for (int i = 0; i < data.length; ) {
			int cx = data[i++] & 255;
			// The top three bits pick the case: values 0..191 fall in cases 0-5 and are kept as cx
			// & 127, 110xxxxx takes one continuation byte, and 1110xxxx takes two.
			switch (cx >>> 5) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					decoded[index++] = (char) (cx & 127);
					break;
				case 6:
					int cy = data[i++] & 255;
					// For 0xC3 0xA9 this gives (0x03 << 6) | 0x29 = 0xE9, the char 'é'.
					decoded[index++] = (char) ((cx & 31) << 6 | cy & 63);
					break;
				case 7:
					// Four-byte lead values (11110xxx) trip this assert only when assertions are
					// enabled.
					assert (cx & 16) == 0 : "UTF8Decoder does not handle 32-bit characters";
					cy = data[i++] & 255;
					int cz = data[i++] & 255;
					decoded[index++] = (char) ((cx & 15) << 12 | (cy & 63) << 6 | (cz & 63));
			}
		}

		return new String(decoded, 0, index);
	}

	/**
	 * Encrypts a string in UTF8 format, pads as necessary, and appends the hash as part of the
	 * process.
	 *
	 * @param plaintext The string to be encoded
	 * @return int[]    the encrypted string
	 */
	@Override
	public int[] Encode(String plaintext) {
		// Returns null for a null plaintext.
		int[] value = null;

		if (plaintext != null) {
			try {
				byte[] utf8bytes = plaintext.getBytes("utf-8");
				int length = utf8bytes.length;
				// Because + binds tighter than &, this is (12 + length + 7) & ~7, the smallest
				// multiple of eight that holds the length field, the text and the trailer: 5 bytes
				// give 24, and 13 bytes give 32.
				int paddedLength = 4 + CompanionKeyLengthInBytes + length + (CompanionKeyLengthInBytes - 1) & ~(
					CompanionKeyLengthInBytes - 1);

				// New slots start at zero, so the gap between the text and the trailer is zero
				// padding.
				int[] bytes = new int[paddedLength];

				bytes = WriteUInt32(length, bytes, 0);

				// 将哈希值按大端序写入末尾 8 字节
				BigInteger iv = helper.getHash();
				// The trailer always fills the last eight slots, slots 16..23 when paddedLength is
				// 24; each divisor is a power of 256 that shifts the next byte down.
				int offset = paddedLength - CompanionKeyLengthInBytes;
				BigInteger byteRange = new BigInteger("256");
				bytes[offset++] = iv.divide(new BigInteger("72057594037927936")).remainder(byteRange).intValue();
				bytes[offset++] = iv.divide(new BigInteger("281474976710656")).remainder(byteRange).intValue();
				bytes[offset++] = iv.divide(new BigInteger("1099511627776")).remainder(byteRange).intValue();
				bytes[offset++] = iv.divide(new BigInteger("4294967296")).remainder(byteRange).intValue();
				bytes[offset++] = iv.divide(new BigInteger("16777216")).remainder(byteRange).intValue();
				bytes[offset++] = iv.divide(new BigInteger("65536")).remainder(byteRange).intValue();
				bytes[offset++] = iv.divide(new BigInteger("256")).remainder(byteRange).intValue();
				bytes[offset] = iv.remainder(byteRange).intValue();

				// Re-encodes the whole string as UTF-8 into slot 4 onward; these are the same
				// bytes counted in length, so they end before the trailer.
				int[] message = encodeutf8(plaintext, 0, plaintext.length(), bytes, 4);

				// message.length is a multiple of eight, which matches the rule Decode checks.
				value = helper.Encrypt(message, message.length);
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch is not expected to run.
				e.printStackTrace();
				return null;
			}
		}


		return value;
	}

	/**
	 * Reads four slots as big-endian, assuming each holds 0..255: [0,0,1,2] gives 258. A first
	 * slot of 128 or more gives a negative int.
	 */
	public int ReadUInt32(int[] data, int startindex) {
		return data[startindex] << 24 | data[startindex + 1] << 16 | data[startindex + 2] << 8 | data[startindex + 3];
	}

	/**
	 * Writes number's four bytes big-endian into data[startindex..startindex+3] and returns the
	 * same array: 258 writes 0,0,1,2.
	 */
	public int[] WriteUInt32(int number, int[] data, int startindex) {
		data[startindex + 3] = (intextensionbyte(number));
		data[startindex + 2] = (intextensionbyte(number >> 8));
		data[startindex + 1] = (intextensionbyte(number >> 16));
		data[startindex] = (intextensionbyte(number >> 24));
		return data;
	}

	/**
	 * Both branches give the low eight bits. A negative input such as -1, which comes from -1 >>
	 * 24 because >> keeps the sign, takes the & 255 path and gives 255.
	 */
	public int intextensionbyte(long value) {
		if (value >= 256) {
			return (int) (value % 256);
		} else
			return (int) (value & 255);
	}

	/**
	 * Encodes chars [index, index + charCount) of source as UTF-8 and writes each byte, masked to
	 * 0..255, starting at bufferIndex. buffer must have room for every byte or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public int[] encodeutf8(String source, int index, int charCount, int[] buffer, int bufferIndex)
		throws UnsupportedEncodingException {
		byte[] bytes = source.substring(index, index + charCount).getBytes("utf-8");

		for (int i = 0; i < bytes.length; i++) {
			buffer[bufferIndex + i] = bytes[i] & 255;
		}

		return buffer;
	}

	/**
	 * Retrieves the name of this codec.
	 */
	@Override
	public String getContentEncodingName() {
		// Returns the same text as EncodingName.
		return "x-mediaroom-companion-encoding";
	}
}
