/*
 * Holds a block of program listings: a generation id, the covered period as StartUtc and EndUtc
 * strings, and station data either as a list in Stations or as a single Station. The two station
 * fields are independent of each other; each accessor only stores or returns its field.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

public class Listings implements Serializable{
	private static final long serialVersionUID = -1224676365793812581L;
	private String GenerationTimeId;
	private String StartUtc;
	private String EndUtc;
	private List<ListingsStation> Stations;
	private ListingsStation Station;
	
	
	public String getGenerationTimeId() {
		return GenerationTimeId;
	}
	public void setGenerationTimeId(String generationTimeId) {
		GenerationTimeId = generationTimeId;
	}
	public String getStartUtc() {
		return StartUtc;
	}
	public void setStartUtc(String startUtc) {
		StartUtc = startUtc;
	}
	public String getEndUtc() {
		return EndUtc;
	}
	public void setEndUtc(String endUtc) {
		EndUtc = endUtc;
	}
	public List<ListingsStation> getStations() {
		return Stations;
	}
	public void setStations(List<ListingsStation> stations) {
		Stations = stations;
	}
	public ListingsStation getStation() {
		return Station;
	}
	public void setStation(ListingsStation station) {
		Station = station;
	}
	
	
}
