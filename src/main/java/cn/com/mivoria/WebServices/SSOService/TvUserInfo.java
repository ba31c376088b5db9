/*
 * Turns a SOAP user-info record into five string fields and exposes them back to ksoap2 for
 * serialization. The SoapObject constructor copies each property that is present and holds a
 * SoapPrimitive or a String, then mirrors the id and number into accountId and accountNum.
 * getPropertyCount, getProperty and getPropertyInfo describe the same five fields under the same
 * element names in index order 0 to 4, so the three must be changed together. The no-argument
 * constructor leaves every field null.
 */
package cn.com.mivoria.WebServices.SSOService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class TvUserInfo implements KvmSerializable{
	public String accountIdk__BackingField;
	public String  accountNumk__BackingField;
	public String   guidk__BackingField;
	public String   runCodek__BackingField;
	public String   smCodek__BackingField;
	/** The account id and number again, under the names HttpUtil reads. */
	public String accountId;
	public String accountNum;
	/**
	 * A null soapobject returns at once, so accountId and accountNum stay null along with the five
	 * parsed fields.
	 */
	public TvUserInfo(SoapObject soapobject){
		if(soapobject == null)
			return;
		if (soapobject.hasProperty("_x003C_AccountId_x003E_k__BackingField"))
		{
			Object obj = soapobject.getProperty("_x003C_AccountId_x003E_k__BackingField");
			// The class test is an exact match, so a subclass of SoapPrimitive, a nested
			// SoapObject or any other value skips both branches and leaves the field null.
			if(null != obj && obj.getClass().equals(SoapPrimitive.class))
			{
				accountIdk__BackingField = obj.toString();
			}else if(null!=obj && obj instanceof String){
				accountIdk__BackingField = (String)obj;
			}
		}
		if (soapobject.hasProperty("_x003C_AccountNum_x003E_k__BackingField"))
		{
			Object obj = soapobject.getProperty("_x003C_AccountNum_x003E_k__BackingField");
			if(null != obj && obj.getClass().equals(SoapPrimitive.class))
			{
				accountNumk__BackingField = obj.toString();
			}else if(null!=obj && obj instanceof String){
				accountNumk__BackingField = (String)obj;
			}
		}
		if (soapobject.hasProperty("_x003C_Guid_x003E_k__BackingField"))
		{
			Object obj = soapobject.getProperty("_x003C_Guid_x003E_k__BackingField");
			if(null != obj && obj.getClass().equals(SoapPrimitive.class))
			{
				guidk__BackingField = obj.toString();
			}else if(null!=obj && obj instanceof String){
				guidk__BackingField = (String)obj;
			}
		}
		if (soapobject.hasProperty("_x003C_RunCode_x003E_k__BackingField"))
		{
			Object obj = soapobject.getProperty("_x003C_RunCode_x003E_k__BackingField");
			if(null != obj && obj.getClass().equals(SoapPrimitive.class))
			{
				runCodek__BackingField = obj.toString();
			}else if(null!=obj && obj instanceof String){
				runCodek__BackingField = (String)obj;
			}
		}
		if (soapobject.hasProperty("_x003C_SmCode_x003E_k__BackingField"))
		{
			Object obj = soapobject.getProperty("_x003C_SmCode_x003E_k__BackingField");
			if(null != obj && obj.getClass().equals(SoapPrimitive.class))
			{
				smCodek__BackingField = obj.toString();
			}else if(null!=obj && obj instanceof String){
				smCodek__BackingField = (String)obj;
			}
		}
		// Copied only after all five properties are read, so these carry the parsed value, or null
		// when the property was absent or of another type.
		accountId = accountIdk__BackingField;
		accountNum = accountNumk__BackingField;
	}
	public TvUserInfo(){
		super();
	}
	@Override
	public Object getProperty(int index) {
		switch(index){
		case 0:
			return accountIdk__BackingField;
		case 1:
			return accountNumk__BackingField;
		case 2:
			return guidk__BackingField;
		case 3:
			return runCodek__BackingField;
		case 4:
			return smCodek__BackingField;
		// Indexes outside 0–4 yield null, and getPropertyInfo leaves info unchanged for them.
		default:
			return null;
		}
	}
	@Override
	public int getPropertyCount() {
		// ksoap2 walks indexes 0 to count minus 1, so this must equal the number of cases in
		// getProperty and getPropertyInfo.
		return 5;
	}
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			// Every field is declared as a string, matching the String values getProperty returns.
			info.type = PropertyInfo.STRING_CLASS; 
			info.name = "_x003C_AccountId_x003E_k__BackingField";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS; 
			info.name = "_x003C_AccountNum_x003E_k__BackingField";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS; 
			info.name = "_x003C_Guid_x003E_k__BackingField";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS; 
			info.name = "_x003C_RunCode_x003E_k__BackingField";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS; 
			info.name = "_x003C_SmCode_x003E_k__BackingField";
			break;
		default:
			break;
		}
	}
	@Override
	public void setProperty(int index, Object value) {
		
	}
}
