/*
 * Generic page wrapper used like ChannelMap, but the total is exposed as getCount and the
 * start-index field is spelled Startindex. Only items and Count can be read back.
 */
package cn.com.ixsavo.entities;

import java.util.List;

/**
 * One page of a catalogue list: Count is the reply's TotalCount (all matching items, not the page
 * size). items stays null until setItems is called.
 */
public class ListingResult<T> {
	private List<T> items;
	private String Startindex;
	private int Count;
	private String Timestamp;

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public void setStartindex(String startindex) {
		Startindex = startindex;
	}

	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

}
