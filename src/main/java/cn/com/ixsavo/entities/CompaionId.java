/*
 * Turns a dash-separated hex id in 8-4-4-4-12 layout into 16 byte values in Data. Each group is
 * cut into two-digit pairs; the pairs of the first group are stored in reverse, those of the
 * second and third swapped, and the last two groups kept in order.
 */
package cn.com.ixsavo.entities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CompaionId {
private int[] Data;

public CompaionId(String cid) {

	String[] split = cid.split("-");
	Map<Integer, String[]> tempMap = new HashMap<Integer, String[]>();
	for (int i = 0; i < split.length; i++) {
		String keyStr = split[i];
		if (i == 0) {
			String[] strings = new String[4];
			strings[3] = keyStr.substring(0, 2);
			strings[2] = keyStr.substring(2, 4);
			strings[1] = keyStr.substring(4, 6);
			strings[0] = keyStr.substring(6, 8);
			tempMap.put(i, strings);
		}
		if (i == 1) {
			String[] strings = new String[2];
			strings[1] = keyStr.substring(0, 2);
			strings[0] = keyStr.substring(2, 4);
			tempMap.put(i, strings);
		}
		if (i == 2) {
			String[] strings = new String[2];
			strings[1] = keyStr.substring(0, 2);
			strings[0] = keyStr.substring(2, 4);
			tempMap.put(i, strings);
		}
		if (i == 3) {
			String[] strings = new String[2];
			strings[0] = keyStr.substring(0, 2);
			strings[1] = keyStr.substring(2, 4);
			tempMap.put(i, strings);
		}
		if (i == 4) {
			String[] strings = new String[6];
			strings[0] = keyStr.substring(0, 2);
			strings[1] = keyStr.substring(2, 4);
			strings[2] = keyStr.substring(4, 6);
			strings[3] = keyStr.substring(6, 8);
			strings[4] = keyStr.substring(8, 10);
			strings[5] = keyStr.substring(10, 12);
			tempMap.put(i, strings);

		}

	}
	// Data is filled group by group in the key set's iteration order; e.g. a first group
	// "01234567" yields 0x67, 0x45, 0x23, 0x01. Groups past the fifth are ignored, fewer groups
	// leave trailing zeros, and a short group or a non-hex digit throws.
	Set<Integer> keySet = tempMap.keySet();
	Iterator<Integer> iterator = keySet.iterator();
	Data = new int[16];
	int counter=0;
	while (iterator.hasNext()) {
		int key =  iterator.next();
		String[] strings = tempMap.get(key);
		for (int i = 0; i < strings.length; i++) {
			if (counter<16) {
				Data[counter++]=Integer.parseInt(strings[i],16);
			}
		}
	}

}

public int[] getData() {
	return Data;
}

public void setData(int[] data) {
	Data = data;
}

}
