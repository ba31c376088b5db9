/*
 * Carries the terms of an offer for an asset: quote ids, price and currency, validity window as
 * UTC strings, description and terms text, rental window, and flags for external fulfilment and
 * HD/SD defaults. Only getPrice does any work; every other accessor stores or returns its field as
 * given, and the Boolean fields stay null until set.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;

public class AssetOffer implements Serializable {
	private String QuoteId;
	private String QuoteProviderId;
	private String Price;
	private Boolean IsZeroCost;
	private String Currency;
	private String ExpiresUtc;
	private String StartsUtc;
	private String Description;
	private String Terms;
	private Integer RentalWindow;
	private Boolean IsExternal;
	private String ExternalFulfillmentAppletUri;
	private Boolean IsHDDefault;
	private Boolean IsSDDefault;
	public String getQuoteId() {
		return QuoteId;
	}
	public void setQuoteId(String quoteId) {
		QuoteId = quoteId;
	}
	public String getQuoteProviderId() {
		return QuoteProviderId;
	}
	public void setQuoteProviderId(String quoteProviderId) {
		QuoteProviderId = quoteProviderId;
	}
	/**
	 * Parses Price as a float and returns its Float.toString form, so "12.50" comes back as "12.5"
	 * and "12345678" as "1.2345678E7". A zero value such as "0.00" first overwrites the field with
	 * "0", then "0.0" is returned. A null Price throws NullPointerException and non-numeric text
	 * throws NumberFormatException.
	 */
	public String getPrice() {
		
		if (Float.valueOf(Price)==0) {
			Price = "0";
		}
		return String.valueOf(Float.valueOf(Price));
	}
	public void setPrice(String price) {
		Price = price;
	}
	public Boolean getIsZeroCost() {
		return IsZeroCost;
	}
	public void setIsZeroCost(Boolean isZeroCost) {
		IsZeroCost = isZeroCost;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getExpiresUtc() {
		return ExpiresUtc;
	}
	public void setExpiresUtc(String expiresUtc) {
		ExpiresUtc = expiresUtc;
	}
	public String getStartsUtc() {
		return StartsUtc;
	}
	public void setStartsUtc(String startsUtc) {
		StartsUtc = startsUtc;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getTerms() {
		return Terms;
	}
	public void setTerms(String terms) {
		Terms = terms;
	}
	public Integer getRentalWindow() {
		return RentalWindow;
	}
	public void setRentalWindow(Integer rentalWindow) {
		RentalWindow = rentalWindow;
	}
	public Boolean getIsExternal() {
		return IsExternal;
	}
	public void setIsExternal(Boolean isExternal) {
		IsExternal = isExternal;
	}
	public String getExternalFulfillmentAppletUri() {
		return ExternalFulfillmentAppletUri;
	}
	public void setExternalFulfillmentAppletUri(String externalFulfillmentAppletUri) {
		ExternalFulfillmentAppletUri = externalFulfillmentAppletUri;
	}
	public Boolean getIsHDDefault() {
		return IsHDDefault;
	}
	public void setIsHDDefault(Boolean isHDDefault) {
		IsHDDefault = isHDDefault;
	}
	public Boolean getIsSDDefault() {
		return IsSDDefault;
	}
	public void setIsSDDefault(Boolean isSDDefault) {
		IsSDDefault = isSDDefault;
	}
	
}
