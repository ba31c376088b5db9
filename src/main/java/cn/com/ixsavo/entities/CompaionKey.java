/*
 * Converts a 16-character hex string into 8 byte values, e.g. "1f" gives 0x1F = 31.
 */
package cn.com.ixsavo.entities;

public class CompaionKey {
	private int requiredLength = 16;
	private int[] data;

	/**
	 * A wrong length only prints a message; a shorter string throws from charAt, and an invalid
	 * digit stops the loop, leaving later bytes 0.
	 */
	public CompaionKey(String hex) {
		if (hex.length() != requiredLength) {
			System.out.println("key 长度不够");
		}
		data = new int[8];

		for (int i = 0; i < 8; i++) {
			int h = HexToNibble(hex.charAt(2 * i));
			int l = HexToNibble(hex.charAt(2 * i + 1));
			if (h < 0 || l < 0) {
				System.out.println("h and l <-1");
				break;
			}
			data[i] = (h << 4) | l;
		}
	}

	public int[] getData() {
		return data;
	}

	public void setData(int[] data) {
		this.data = data;
	}

	private int HexToNibble(char hex) {
		if (hex >= '0' && hex <= '9')
			return hex - 48;
		if (hex >= 'a' && hex <= 'f')
			return (hex + 10) - 97;
		if (hex >= 'A' && hex <= 'F')
			return (hex + 10) - 65;
		else
			return -1;
	}
}
