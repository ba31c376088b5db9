/*
 * Describes one program for guide display: its ids, title, episode flag and series id, lock flags,
 * and a long and a short description. Values are stored and returned unchanged; the boolean flags
 * read false until set.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

public class ListingsProgram implements Serializable{
	/**
	 * Changing this value makes previously serialized programs fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String ProgramId;
	private String ProgramExtId;
	private String Title;
	private boolean IsEpisode;
	private String SeriesId;
	/**
	 * IsAdultLocked and IsRatingsLocked are separate flags; nothing here derives one from the
	 * other.
	 */
	private boolean IsAdultLocked;
	private boolean IsRatingsLocked;
	private String Description;
	private String ShortDescription;
	
	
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
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public boolean isIsEpisode() {
		return IsEpisode;
	}
	public void setIsEpisode(boolean isEpisode) {
		IsEpisode = isEpisode;
	}
	public String getSeriesId() {
		return SeriesId;
	}
	public void setSeriesId(String seriesId) {
		SeriesId = seriesId;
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
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getShortDescription() {
		return ShortDescription;
	}
	public void setShortDescription(String shortDescription) {
		ShortDescription = shortDescription;
	}
	
	

}
