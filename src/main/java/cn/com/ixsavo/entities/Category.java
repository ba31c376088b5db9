/*
 * Extends CategoryItem with subscription state (the IsSvod flag, a subscription resource id and
 * whether it is subscribed), a ratings list and the time flag described below; each accessor only
 * stores or returns its field.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.util.List;

public class Category extends CategoryItem implements Serializable{
	private static final long serialVersionUID = 1542739952771664706L;
	/**
	 * Primitive flags read false until set.
	 */
	private boolean IsSvod;
	private String SubscriptionResourceId;
	private boolean IsSubscribed;
	private List<Rating> Ratings;
	/** Set on a catch-up date category, which opens the day's assets. */
	private boolean time;
	public boolean isIsSvod() {
		return IsSvod;
	}
	public void setIsSvod(boolean isSvod) {
		IsSvod = isSvod;
	}
	public String getSubscriptionResourceId() {
		return SubscriptionResourceId;
	}
	public void setSubscriptionResourceId(String subscriptionResourceId) {
		SubscriptionResourceId = subscriptionResourceId;
	}
	public boolean isIsSubscribed() {
		return IsSubscribed;
	}
	public void setIsSubscribed(boolean isSubscribed) {
		IsSubscribed = isSubscribed;
	}
	public void setRatings(List<Rating> ratings) {
		Ratings = ratings;
	}
	public boolean isTime() {
		return time;
	}
	public void setTime(boolean time) {
		this.time = time;
	}
	
	

}
