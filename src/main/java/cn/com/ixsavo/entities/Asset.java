/*
 * Holds the metadata of one playable asset on top of what PlayableItem carries: duration, release
 * and HD flags, service ids for the feature and its trailer, download time windows kept as raw UTC
 * strings, cast, trailer ratings, a purchase offer and per-viewer state such as bookmark,
 * favourite flag and list index. Every accessor stores or returns its field unchanged except
 * setExternalId, which trims the value to its last path segment. Fields hold plain references, so
 * the lists and the offer are shared with whoever set them.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

public class Asset extends PlayableItem implements Serializable{
	/**
	 * Fixed stream version: serialized assets stay readable after compatible field changes only
	 * while this value is left as it is.
	 */
	private static final long serialVersionUID = 8293362394531713557L;
	/**
	 * Boxed, so it stays null until set and getDuration then returns null; unboxing that into an
	 * int throws NullPointerException.
	 */
	private Integer Duration;
	private String Released;
	private boolean IsHD;
	private String streammeta;
	private String studio;
	private String ServiceCollection;
	private String FeatureServiceId;
	private String TrailerServiceId;
	private boolean IsTrailerRatingsLocked;
	private boolean IsDownloadable;
	/**
	 * This and the next two fields hold the times as received, with no parsing and no check that
	 * the start comes before the stop.
	 */
	private String StartAttemptNoEarlierThanUtc;
	private String StopAttemptNoLaterThanUtc;
	private String KeepUntilUtc;
	private String WebInitiator;
	private String LicenseServerProxy;
	private String ExternalId;
	/**
	 * Null until set, like Index below; callers that unbox the result must handle that case.
	 */
	private Long bookmark;
	private boolean isFavoriterecord;
	private Integer Index;
	/**
	 * People, TrailerRatings, offer and Images are written with the asset during serialization, so
	 * any non-null Person, Rating or Image they hold must be serializable too or writing fails
	 * with NotSerializableException.
	 */
	private List<Person> People;
	private boolean IsCurrentlyPlayableLocally;
	private boolean HasTrailer;
	private List<Rating> TrailerRatings;
	private AssetOffer offer;
	private String playrul;
	private List<Image> Images;

	
	public void setImages(List<Image> images) {
		Images = images;
	}
	public String getPlayrul() {
		return playrul;
	}
	public void setPlayrul(String playrul) {
		this.playrul = playrul;
	}
	public Long getBookmark() {
		return bookmark;
	}
	public void setBookmark(Long bookmark) {
		this.bookmark = bookmark;
	}
	public Integer getDuration() {
		return Duration;
	}
	public void setDuration(Integer duration) {
		Duration = duration;
	}
	public String getReleased() {
		return Released;
	}
	public void setReleased(String released) {
		Released = released;
	}
	public boolean isIsHD() {
		return IsHD;
	}
	public void setIsHD(boolean isHD) {
		IsHD = isHD;
	}
	public String getStreammeta() {
		return streammeta;
	}
	public void setStreammeta(String streammeta) {
		this.streammeta = streammeta;
	}
	public String getStudio() {
		return studio;
	}
	public void setStudio(String studio) {
		this.studio = studio;
	}
	public String getServiceCollection() {
		return ServiceCollection;
	}
	public void setServiceCollection(String serviceCollection) {
		ServiceCollection = serviceCollection;
	}
	public String getFeatureServiceId() {
		return FeatureServiceId;
	}
	public void setFeatureServiceId(String featureServiceId) {
		FeatureServiceId = featureServiceId;
	}
	public String getTrailerServiceId() {
		return TrailerServiceId;
	}
	public void setTrailerServiceId(String trailerServiceId) {
		TrailerServiceId = trailerServiceId;
	}
	public boolean isIsTrailerRatingsLocked() {
		return IsTrailerRatingsLocked;
	}
	public void setIsTrailerRatingsLocked(boolean isTrailerRatingsLocked) {
		IsTrailerRatingsLocked = isTrailerRatingsLocked;
	}
	public boolean isIsDownloadable() {
		return IsDownloadable;
	}
	public void setIsDownloadable(boolean isDownloadable) {
		IsDownloadable = isDownloadable;
	}
	public String getStartAttemptNoEarlierThanUtc() {
		return StartAttemptNoEarlierThanUtc;
	}
	public void setStartAttemptNoEarlierThanUtc(String startAttemptNoEarlierThanUtc) {
		StartAttemptNoEarlierThanUtc = startAttemptNoEarlierThanUtc;
	}
	public String getStopAttemptNoLaterThanUtc() {
		return StopAttemptNoLaterThanUtc;
	}
	public void setStopAttemptNoLaterThanUtc(String stopAttemptNoLaterThanUtc) {
		StopAttemptNoLaterThanUtc = stopAttemptNoLaterThanUtc;
	}
	public String getKeepUntilUtc() {
		return KeepUntilUtc;
	}
	public void setKeepUntilUtc(String keepUntilUtc) {
		KeepUntilUtc = keepUntilUtc;
	}
	public String getWebInitiator() {
		return WebInitiator;
	}
	public void setWebInitiator(String webInitiator) {
		WebInitiator = webInitiator;
	}
	public String getLicenseServerProxy() {
		return LicenseServerProxy;
	}
	public void setLicenseServerProxy(String licenseServerProxy) {
		LicenseServerProxy = licenseServerProxy;
	}
	public String getExternalId() {
		return ExternalId;
	}
	/**
	 * For "assets/movie/42" lastIndexOf gives 12, so the substring from 13 yields "42"; with no
	 * '/' the index is -1 and the whole string is kept, and a trailing '/' leaves an empty id. A
	 * null argument throws NullPointerException.
	 */
	public void setExternalId(String externalId) {
		// keep only the part after the last '/'
		this.ExternalId = externalId.substring(externalId.lastIndexOf("/") + 1, externalId.length());
	}
	public boolean isHasTrailer() {
		return HasTrailer;
	}
	public void setHasTrailer(boolean hasTrailer) {
		HasTrailer = hasTrailer;
	}
	public boolean isIsCurrentlyPlayableLocally() {
		return IsCurrentlyPlayableLocally;
	}
	public void setIsCurrentlyPlayableLocally(boolean isCurrentlyPlayableLocally) {
		IsCurrentlyPlayableLocally = isCurrentlyPlayableLocally;
	}
	public List<Rating> getTrailerRatings() {
		return TrailerRatings;
	}
	public void setTrailerRatings(List<Rating> trailerRatings) {
		TrailerRatings = trailerRatings;
	}
	public boolean isFavoriterecord() {
		return isFavoriterecord;
	}
	public void setFavoriterecord(boolean isFavoriterecord) {
		this.isFavoriterecord = isFavoriterecord;
	}
	public Integer getIndex() {
		return Index;
	}
	public void setIndex(Integer index) {
		Index = index;
	}
	public List<Person> getPeople() {
		return People;
	}
	public void setPeople(List<Person> people) {
		People = people;
	}
	public AssetOffer getOffer() {
		return offer;
	}
	public void setOffer(AssetOffer offer) {
		this.offer = offer;
	}
	
	
	

}
