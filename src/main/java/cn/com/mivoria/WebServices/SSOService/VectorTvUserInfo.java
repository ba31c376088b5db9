/*
 * Turns each child of the reply into a TvUserInfo. Through KvmSerializable, ksoap2 sees the list
 * as properties named TvUserInfo, and the list is read-only from the ksoap2 side.
 */
package cn.com.mivoria.WebServices.SSOService;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The account list of a user: one TvUserInfo per child element of the reply.
 */
public class VectorTvUserInfo extends Vector<TvUserInfo> implements KvmSerializable {
	private static final long serialVersionUID = -5402738210675263511L;

	public VectorTvUserInfo(SoapObject soapObject) {
		// A null reply leaves the list empty instead of failing.
		if (soapObject == null)
			return;
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			// Every child must be a SoapObject; a text child throws ClassCastException out of the
			// constructor.
			add(new TvUserInfo((SoapObject) soapObject.getProperty(i)));
		}
	}

	@Override
	public Object getProperty(int index) {
		return get(index);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "TvUserInfo";
		info.type = TvUserInfo.class;
	}

	@Override
	public void setProperty(int index, Object value) {
	}
}
