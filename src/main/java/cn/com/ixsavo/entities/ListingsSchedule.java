/*
 * Represents one scheduled airing on a station: a program data URI, station ids, start and end as
 * UTC strings, duration, program and series ids, titles, an HD flag and two lock flags. Each
 * accessor only stores or returns its field; no field is parsed or checked against another.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

public class ListingsSchedule implements Serializable{
	private static final long serialVersionUID = 3910175384705221490L;
	private String ProgramDataUri;
	/**
	 * StationId and StationExtId here are set independently of the ListingsStation that lists this
	 * schedule, so nothing keeps them equal.
	 */
	private String StationId;
	/**
	 * EndUtc, StartUtc and Duration are kept as received strings, so nothing checks that end minus
	 * start matches Duration; callers must parse them before doing time arithmetic.
	 */
	private String EndUtc;
	private String StartUtc;
	/**
	 * Primitive flags such as IsHD read false until set.
	 */
	private boolean IsHD;
	private String Duration;
	private String ProgramId;
	private String ProgramExtId;
	private String SeriesId;
	private String SeriesExtId;
	private String Title;
	private boolean IsAdultLocked;
	private boolean IsRatingsLocked;
	private String EpisodeTitle;
	private String StationExtId;
	
	
	public String getProgramDataUri() {
		return ProgramDataUri;
	}
	public void setProgramDataUri(String programDataUri) {
		ProgramDataUri = programDataUri;
	}
	public String getStationId() {
		return StationId;
	}
	public void setStationId(String stationId) {
		StationId = stationId;
	}
	public String getEndUtc() {
		return EndUtc;
	}
	public void setEndUtc(String endUtc) {
		EndUtc = endUtc;
	}
	public String getStartUtc() {
		return StartUtc;
	}
	public void setStartUtc(String startUtc) {
		StartUtc = startUtc;
	}
	public boolean isIsHD() {
		return IsHD;
	}
	public void setIsHD(boolean isHD) {
		IsHD = isHD;
	}
	public String getDuration() {
		return Duration;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
	public String getProgramId() {
		return ProgramId;
	}
	public void setProgramId(String programId) {
		ProgramId = programId;
	}
	public String getProgramExtId() {
		return ProgramExtId;
	}
	public void setProgramExtId(String programExtId) {
		ProgramExtId = programExtId;
	}
	public String getSeriesId() {
		return SeriesId;
	}
	public void setSeriesId(String seriesId) {
		SeriesId = seriesId;
	}
	public String getSeriesExtId() {
		return SeriesExtId;
	}
	public void setSeriesExtId(String seriesExtId) {
		SeriesExtId = seriesExtId;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public boolean isIsAdultLocked() {
		return IsAdultLocked;
	}
	public void setIsAdultLocked(boolean isAdultLocked) {
		IsAdultLocked = isAdultLocked;
	}
	public boolean isIsRatingsLocked() {
		return IsRatingsLocked;
	}
	public void setIsRatingsLocked(boolean isRatingsLocked) {
		IsRatingsLocked = isRatingsLocked;
	}
	public String getEpisodeTitle() {
		return EpisodeTitle;
	}
	public void setEpisodeTitle(String episodeTitle) {
		EpisodeTitle = episodeTitle;
	}
	public String getStationExtId() {
		return StationExtId;
	}
	public void setStationExtId(String stationExtId) {
		StationExtId = stationExtId;
	}
	
	

}
