/*
 * Describes one TV channel: numbering, station ids and names, capability flags for playing,
 * recording and Lott playback, a media URL, a logo and a Lott tune URL, plus program guide data.
 * The guide appears twice, as the programs list and as the single program; the setters do not link
 * them, so nothing here keeps the two in step. Accessors only store or return their fields.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable {
	private static final long serialVersionUID = 4596811179451384817L;

	/**
	 * Kept as a string, so comparing or sorting channels by it is textual ("10" sorts before "9")
	 * unless it is parsed first.
	 */
	private String ChannelNumber;
	private String RtpServiceId;
	private String Name;
	private String StationId;
	private String CallSign;
	private String StationExtId;
	private String StationType;
	/**
	 * The four capability flags are primitives and read false until set.
	 */
	private boolean IsPlayable;
	private boolean IsLottPlayable;
	private boolean IsRecordable;
	private boolean IsLottAvailable;
	private String Fullname;
	private String Shortname;
	/**
	 * Holds the caller's list reference; changes made through getPrograms are seen by every holder
	 * of that list.
	 */
	private List<ListingsProgram> programs;
	/**
	 * MediaUrl and LottTuneUrl are separate strings; nothing here chooses between them.
	 */
	private String MediaUrl;
	private ListingsProgram program;
	private String LogoImage;
	private String LottTuneUrl;
	
	
	public ListingsProgram getProgram() {
		return program;
	}

	public void setProgram(ListingsProgram program) {
		this.program = program;
	}

	public String getChannelNumber() {
		return ChannelNumber;
	}

	public void setChannelNumber(String channelNumber) {
		ChannelNumber = channelNumber;
	}

	public String getRtpServiceId() {
		return RtpServiceId;
	}

	public void setRtpServiceId(String rtpServiceId) {
		RtpServiceId = rtpServiceId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getStationId() {
		return StationId;
	}

	public void setStationId(String stationId) {
		StationId = stationId;
	}

	public String getCallSign() {
		return CallSign;
	}

	public void setCallSign(String callSign) {
		CallSign = callSign;
	}

	public String getStationExtId() {
		return StationExtId;
	}

	public void setStationExtId(String stationExtId) {
		StationExtId = stationExtId;
	}

	public String getStationType() {
		return StationType;
	}

	public void setStationType(String stationType) {
		StationType = stationType;
	}

	public boolean isIsPlayable() {
		return IsPlayable;
	}

	public void setIsPlayable(boolean isPlayable) {
		IsPlayable = isPlayable;
	}

	public boolean isIsLottPlayable() {
		return IsLottPlayable;
	}

	public void setIsLottPlayable(boolean isLottPlayable) {
		IsLottPlayable = isLottPlayable;
	}

	public boolean isIsRecordable() {
		return IsRecordable;
	}

	public void setIsRecordable(boolean isRecordable) {
		IsRecordable = isRecordable;
	}

	public boolean isIsLottAvailable() {
		return IsLottAvailable;
	}

	public void setIsLottAvailable(boolean isLottAvailable) {
		IsLottAvailable = isLottAvailable;
	}

	public String getFullname() {
		return Fullname;
	}

	public void setFullname(String fullname) {
		Fullname = fullname;
	}

	public String getShortname() {
		return Shortname;
	}

	public void setShortname(String shortname) {
		Shortname = shortname;
	}

	public List<ListingsProgram> getPrograms() {
		return programs;
	}

	public void setPrograms(List<ListingsProgram> programs) {
		this.programs = programs;
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}

	public String getLogoImage() {
		return LogoImage;
	}

	public void setLogoImage(String logoImage) {
		LogoImage = logoImage;
	}

	public String getLottTuneUrl() {
		return LottTuneUrl;
	}

	public void setLottTuneUrl(String lottTuneUrl) {
		LottTuneUrl = lottTuneUrl;
	}
	
	

}
