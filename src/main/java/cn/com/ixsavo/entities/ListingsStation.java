/*
 * Groups a station's ids with the list of its scheduled airings; the list is the caller's own
 * reference, stored and returned without copying.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

public class ListingsStation implements Serializable{
	private static final long serialVersionUID = -5954980240953194447L;
	private String StationId;
	private String StationExtId;
	private List<ListingsSchedule> Schedules;
	
	
	public String getStationId() {
		return StationId;
	}
	public void setStationId(String stationId) {
		StationId = stationId;
	}
	public String getStationExtId() {
		return StationExtId;
	}
	public void setStationExtId(String stationExtId) {
		StationExtId = stationExtId;
	}
	public List<ListingsSchedule> getSchedules() {
		return Schedules;
	}
	public void setSchedules(List<ListingsSchedule> schedules) {
		Schedules = schedules;
	}
	
	 

}
