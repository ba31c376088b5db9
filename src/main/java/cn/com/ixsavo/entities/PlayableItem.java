/*
 * Carries the details of a playable title on top of what CategoryItem provides, and is
 * Serializable so that instances can be written out whole. Except for getDescription, every
 * accessor reads or writes its field unchanged. The flags default to false and starrating defaults
 * to 0. The fields ending in Utc are plain Strings, so no date parsing or checking happens here.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

public class PlayableItem extends CategoryItem implements Serializable {

	private static final long serialVersionUID = 6601145933548055105L;
	private String description;
	private Person person;
	private int starrating;
	/**
	 * getCategories returns this list reference itself, so changes made through it show up in this
	 * item.
	 */
	private List<Category> Categories;
	private String DefaultCategory;
	private boolean IsCurrentlyPlayable;
	private boolean IsPurchased;
	private String LastRentedUtc;
	private String LastViewedUtc;
	private String AvailabilityStartUtc;
	private String AvailabilityEndUtc;
	private String RentalStartUtc;
	private String RentalEndUtc;

	public String getDescription() {
		if (description == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer("  ");
		for (int i = 0; i < description.length(); i++) {
			sb.append(this.description.charAt(i));
			// The i != 0 guard stops index 0 from matching i % 17 == 0, which would otherwise put
			// a newline after the very first character.
			if (i % 17 == 0 && i != 0) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public int getStarrating() {
		return starrating;
	}

	public void setStarrating(int starrating) {
		this.starrating = starrating;
	}

	public List<Category> getCategories() {
		return Categories;
	}

	public void setCategories(List<Category> categories) {
		Categories = categories;
	}

	public String getDefaultCategory() {
		return DefaultCategory;
	}

	public void setDefaultCategory(String defaultCategory) {
		DefaultCategory = defaultCategory;
	}

	public boolean isIsCurrentlyPlayable() {
		return IsCurrentlyPlayable;
	}

	public void setIsCurrentlyPlayable(boolean isCurrentlyPlayable) {
		IsCurrentlyPlayable = isCurrentlyPlayable;
	}

	public boolean isIsPurchased() {
		return IsPurchased;
	}

	public void setIsPurchased(boolean isPurchased) {
		IsPurchased = isPurchased;
	}

	public String getLastRentedUtc() {
		return LastRentedUtc;
	}

	public void setLastRentedUtc(String lastRentedUtc) {
		LastRentedUtc = lastRentedUtc;
	}

	public String getLastViewedUtc() {
		return LastViewedUtc;
	}

	public void setLastViewedUtc(String lastViewedUtc) {
		LastViewedUtc = lastViewedUtc;
	}

	public String getAvailabilityStartUtc() {
		return AvailabilityStartUtc;
	}

	public void setAvailabilityStartUtc(String availabilityStartUtc) {
		AvailabilityStartUtc = availabilityStartUtc;
	}

	public String getAvailabilityEndUtc() {
		return AvailabilityEndUtc;
	}

	public void setAvailabilityEndUtc(String availabilityEndUtc) {
		AvailabilityEndUtc = availabilityEndUtc;
	}

	public String getRentalStartUtc() {
		return RentalStartUtc;
	}

	public void setRentalStartUtc(String rentalStartUtc) {
		RentalStartUtc = rentalStartUtc;
	}

	public String getRentalEndUtc() {
		return RentalEndUtc;
	}

	public void setRentalEndUtc(String rentalEndUtc) {
		RentalEndUtc = rentalEndUtc;
	}

}
