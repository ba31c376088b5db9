/*
 * Parses a comma-separated sign-on token into fields and builds token strings back from them. The
 * constructor matches parts to fields by position only and strips the expected key prefix from
 * each part. getSsotokenurl joins the current fields. Both getNewSsotoken overloads first
 * overwrite Expires with a fresh value, then join the fields with UserName= and ProvisionUrl= left
 * empty. Because getNewSsotoken changes Expires, calling it first changes what getSsotokenurl
 * returns afterwards.
 */
package cn.com.ixsavo.entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class SSOToken implements Serializable {
	/**
	 * Comma-separated token, fields in this order:
	 * CGWIPAddress=,UserName=,PhoneNumber=,IsMaster=,PCON=,
	 * AccountExternalId=,BranchId=,Expires=,SsoIdentity=,ProvisionUrl=
	 */
	private static final long serialVersionUID = 2532973168323513683L;
	private String CgwIpAddress;
	private String UserName;
	private String PhoneNumber;
	private String ProvisionUrl;
	private boolean IsMaster;
	private String PCON;
	private String AccountExternalId;
	private String BranchId;
	private String Expires;
	private String SsoIdentity;
	private String ssotokenurl;

	public String getSsoIdentity() {
		return SsoIdentity;
	}

	public void setSsoIdentity(String ssoIdentity) {
		SsoIdentity = ssoIdentity;
	}

	public String getAccountExternalId() {
		return AccountExternalId;
	}

	public void setAccountExternalId(String accountExternalId) {
		AccountExternalId = accountExternalId;
	}

	public String getBranchId() {
		return BranchId;
	}

	public void setBranchId(String branchId) {
		BranchId = branchId;
	}

	public String getCgwIpAddress() {
		return CgwIpAddress;
	}

	public void setCgwIpAddress(String cgwIpAddress) {
		CgwIpAddress = cgwIpAddress;
	}

	public String getExpires() {
		return Expires;
	}

	public void setExpires(String expires) {
		Expires = expires;
	}

	public boolean isIsMaster() {
		return IsMaster;
	}

	public void setIsMaster(boolean isMaster) {
		IsMaster = isMaster;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		PhoneNumber = phoneNumber;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getProvisionUrl() {
		return ProvisionUrl;
	}

	public void setProvisionUrl(String provisionUrl) {
		ProvisionUrl = provisionUrl;
	}

	/**
	 * This is the only constructor, and it takes the token text. A field whose part is absent
	 * stays null, and IsMaster stays false.
	 */
	public SSOToken(String ssotoken) {

		String[] searchStrings = { "CGWIPAddress=", "UserName=",
				"PhoneNumber=", "IsMaster=", "PCON=", "AccountExternalId=",
				"BranchId=", "Expires=", "SsoIdentity=", "ProvisionUrl=" };
		// Splitting on every comma means a value that itself holds a comma shifts all later parts
		// into the wrong fields. String.split also drops trailing empty parts.
		String[] parts = ssotoken.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].contains(parts[i])) {
				String part = parts[i];
				String searchstring = searchStrings[i];
				// replace removes every occurrence of the prefix within the part, not only a
				// leading one.
				String replacestr = part.replace(searchstring, "");
				switch (i) {
				case 0:
					setCgwIpAddress(replacestr);
					break;
				case 1:
					setUserName(replacestr);
					break;
				case 2:
					setPhoneNumber(replacestr);
					break;
				case 3:
					// An empty IsMaster value means false. Any other value goes through
					// Boolean.valueOf, which gives true only for "true" in any letter case, so "1"
					// or "yes" also give false.
					if(replacestr.equals("")){
						setIsMaster(false);
						break;
					}
					setIsMaster(Boolean.valueOf(replacestr));
					break;
				case 4:
					setPCON(replacestr);
					break;
				case 5:
					setAccountExternalId(replacestr);
					break;
				case 6:
					setBranchId(replacestr);
					break;
				case 7:
					setExpires(replacestr);
					break;
				case 8:
					setSsoIdentity(replacestr);
					break;
				case 9:
					setProvisionUrl(replacestr);
					break;

				default:
					break;
				}
			}
		}
	}

	public String getPCON() {
		return PCON;
	}

	public void setPCON(String pCON) {
		PCON = pCON;
	}

	/**
	 * Rebuilds the token in the constructor's key order from the current fields. UserName= is
	 * written with no value, and the SsoIdentity= entry carries the stored UserName.
	 */
	public String getSsotokenurl() {
		return "CGWIPAddress=" + getCgwIpAddress() + ",UserName="
				+ ",PhoneNumber=" + getPhoneNumber() + ",IsMaster="
				+ isIsMaster() + ",PCON=" + getPCON()
				+ ",AccountExternalId=" + AccountExternalId + ",BranchId="
				+ BranchId + ",Expires=" + Expires + ",SsoIdentity="
				+ UserName + ",ProvisionUrl=" + ProvisionUrl;
	}

	/**
	 * Sets the Expires field as a side effect, then returns a token with empty UserName= and
	 * ProvisionUrl= entries and an SsoIdentity entry chosen below. UserName must be non-null, and
	 * so must SsoIdentity when UserName is empty, because equals is called on them.
	 */
	public String getNewSsotoken() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy hh:mm:ss");
		GregorianCalendar ca = new GregorianCalendar();
		Date date = new Date();
		// The hour is forced to 8 while minutes and seconds stay current, and the hh pattern
		// prints it as 08. A call at 14:25:30 gives a time part of 08:25:30.
		date.setHours(8);
		 
		// The AM or PM suffix comes from the current clock through the calendar, not from the hour
		// set above. The same call at 14:25:30 therefore appends PM.
		if(ca.get(ca.AM_PM) == 0){
			Expires= simpleDateFormat.format(date)+" AM";
		}else{
			Expires= simpleDateFormat.format(date)+" PM";
		}
		StringBuffer sb = new StringBuffer();
		// A non-empty UserName wins. SsoIdentity is used only when UserName is empty. When both
		// are empty, the SsoIdentity entry is left out entirely.
		if (this.UserName.equals("") && !this.SsoIdentity.equals("")) {
			sb.append(",SsoIdentity=" + SsoIdentity);
		} else if (!this.UserName.equals("")) {
			sb.append(",SsoIdentity=" + UserName);
		}
		return "CGWIPAddress=" + getCgwIpAddress() + ",UserName="
				+ ",PhoneNumber=" + getPhoneNumber() + ",IsMaster="
				+ isIsMaster() + ",PCON=" + getPCON()
				+ ",AccountExternalId=" + AccountExternalId + ",BranchId="
				+ BranchId + ",Expires=" + Expires + sb.toString()
				+ ",ProvisionUrl=";
	}
	
	
	/**
	 * Works like the no-argument form, except that PCON and AccountExternalId in the result come
	 * from userEntity's phone number and account number. This token's own PCON and
	 * AccountExternalId fields stay unchanged. userEntity must be non-null.
	 */
	public String getNewSsotoken(UserEntity userEntity) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"MM/dd/yyyy hh:mm:ss");
		GregorianCalendar ca = new GregorianCalendar();
		Date date = new Date();
		date.setHours(8);
		
		
		if(ca.get(ca.AM_PM) == 0){
			Expires= simpleDateFormat.format(date)+" AM";
		}else{
			Expires= simpleDateFormat.format(date)+" PM";
		}
		StringBuffer sb = new StringBuffer();
		if (this.UserName.equals("") && !this.SsoIdentity.equals("")) {
			sb.append(",SsoIdentity=" + SsoIdentity);
		} else if (!this.UserName.equals("")) {
			sb.append(",SsoIdentity=" + UserName);
		}
		return "CGWIPAddress=" + getCgwIpAddress() + ",UserName="
				+ ",PhoneNumber=" + getPhoneNumber() + ",IsMaster="
				+ isIsMaster() + ",PCON=" + userEntity.getPhonenumber()
				+ ",AccountExternalId=" + userEntity.getAccountnumber() + ",BranchId="
				+ BranchId + ",Expires=" + Expires + sb.toString()
				+ ",ProvisionUrl=";
	}
}
