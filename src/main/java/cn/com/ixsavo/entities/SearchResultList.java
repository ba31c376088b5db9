/*
 * Wraps one page of search results with its paging values. Nothing links the fields, so TotalCount
 * is never derived from the size of results.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

public class SearchResultList  implements Serializable{
	private static final long serialVersionUID = 9220584361587420472L;
	private List<SearchResult> results;
	/**
	 * StartIndex is a String while TotalCount is an int. TotalCount reads 0 until set, and results
	 * stays null until set.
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
	public String getTimestamp() {
		return Timestamp;
	}
	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}
	public String getStartIndex() {
		return StartIndex;
	}
	public void setStartIndex(String startIndex) {
		StartIndex = startIndex;
	}
	public List<SearchResult> getResults() {
		return results;
	}
	public void setResults(List<SearchResult> results) {
		this.results = results;
	}

}
