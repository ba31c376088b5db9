/*
 * Holds a SOAP reply's message and status code as strings and exposes them to ksoap2 serialization
 * by index. The SoapObject constructor reads both values by their encoded property names, and
 * getProperty and getPropertyInfo use index 0 for the message and 1 for the status code.
 */
package cn.com.mivoria.WebServices.SSOService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class RequestResult implements KvmSerializable
{
	public String messagek__BackingField;
	public String statusCodek__BackingField;
	
	public RequestResult() {}
	
	public RequestResult(SoapObject soapObject)
	{
		// A null source leaves both fields null.
		if (soapObject == null)
			return;
		if (soapObject.hasProperty("_x003C_Message_x003E_k__BackingField"))
		{
			Object obj = soapObject.getProperty("_x003C_Message_x003E_k__BackingField");
			// A SoapPrimitive is converted with toString and a String is cast directly; any other
			// value, or a missing property, leaves the field null.
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				messagek__BackingField = obj.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				messagek__BackingField = (String)obj;
			}
		}
		if (soapObject.hasProperty("_x003C_StatusCode_x003E_k__BackingField"))
		{
			Object obj = soapObject.getProperty("_x003C_StatusCode_x003E_k__BackingField");
			if (obj!= null && obj.getClass().equals(SoapPrimitive.class))
			{
				statusCodek__BackingField = obj.toString();
			}
			else if (obj!= null && obj instanceof String)
			{
				statusCodek__BackingField = (String)obj;
			}
		}
	}

    @Override
    public Object getProperty(int index) {
        switch(index){
        case 0:
            return messagek__BackingField;
        case 1:
            return statusCodek__BackingField;
        }
        // Any index other than 0 or 1 yields null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases handled by getProperty and getPropertyInfo.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index){
        case 0:
            info.type = PropertyInfo.STRING_CLASS;
            // Same key the constructor reads, so both directions use one name.
            info.name = "_x003C_Message_x003E_k__BackingField";
            break;
        case 1:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "_x003C_StatusCode_x003E_k__BackingField";
            break;
        default: break;

        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
}
