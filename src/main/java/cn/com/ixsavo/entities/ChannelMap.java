/*
 * Generic holder for one page of channel-map results. The caller supplies the list through
 * setItems and the paging values through the setters; only the items and TotalCount can be read
 * back.
 */
package cn.com.ixsavo.entities;

import java.util.List;

/**
 * One page of the channel map, shaped like SearchResultList. items stays null until setItems is
 * called.
 */
public class ChannelMap<T> {
	private List<T> items;
	/**
	 * StartIndex and Timestamp are kept as the reply's text and are not parsed.
	 */
	private String StartIndex;
	private int TotalCount;
	private String Timestamp;

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}

	public void setStartIndex(String startIndex) {
		StartIndex = startIndex;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

}
