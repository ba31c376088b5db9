/*
 * Wraps six sign-in operations as blocking SOAP 1.1 calls. Each public method packs its arguments
 * into named string properties, call() sends them to the endpoint read once in the constructor,
 * and one of three wrappers turns the reply or any exception into a plain value. The calls block
 * on the network, so they belong off the main thread. url is set only when the running application
 * can be found; otherwise it stays null.
 */
package cn.com.mivoria.WebServices.SSOService;

import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import android.content.Context;
import cn.com.mivoria.candytime.R;

/**
 * SOAP client of the operator's sign-in (SSO) service; the endpoint is the string resource
 * ssourl. Each call is synchronous and never throws: on a network failure, a non-200 answer or a
 * Fault, a String call gives "", GetAccountList gives null and a RequestResult call gives a result
 * whose status is "".
 */
public class SSOService {
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * The operation name is appended to this prefix to form each SOAPAction, e.g. the prefix
	 * followed by LoginUser.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/ISSOService/";

	/**
	 * It is public and mutable, so a caller can point the client elsewhere after construction;
	 * call() reads it on every request.
	 */
	public String url;

	public SSOService() {
		// Reading a string resource needs a Context, and callers build this class without one, so
		// the Context is found reflectively.
		Context context = application();
		if (context != null) {
			url = context.getString(R.string.ssourl);
		}
	}

	/** The running application (the constructor takes no Context). */
	private static Context application() {
		try {
			// currentApplication is a non-public platform method. Any failure to find or invoke it
			// yields null instead of an exception.
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** Calls one operation and returns the single child of its response element. */
	private Object call(String method, String[] names, String[] values) throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, method);
		// names and values are paired by index and must be the same length.
		for (int i = 0; i < names.length; i++) {
			request.addProperty(names[i], values[i]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 write the arguments in the service namespace, in the form a .NET
		// service expects.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		new HttpTransportSE(url).call(SOAP_ACTION + method, envelope);
		// A Fault arrives as bodyIn rather than as an exception, so it is rethrown here to reach
		// the wrappers' catch blocks.
		if (envelope.bodyIn instanceof SoapFault) {
			throw (SoapFault) envelope.bodyIn;
		}
		// The response element wraps a single result. Property 0 is that result: a SoapPrimitive
		// for a text answer or a SoapObject for a structured one.
		return ((SoapObject) envelope.bodyIn).getProperty(0);
	}

	private String callText(String method, String[] names, String[] values) {
		try {
			Object result = call(method, names, values);
			// A structured answer is treated like a failure and yields the empty string.
			if (result instanceof SoapPrimitive) {
				return result.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private RequestResult callResult(String method, String[] names, String[] values) {
		try {
			// A text answer makes this cast throw ClassCastException, which lands in the catch
			// like any other failure.
			return new RequestResult((SoapObject) call(method, names, values));
		} catch (Exception e) {
			e.printStackTrace();
			RequestResult failed = new RequestResult();
			// The status is set to the empty string, so callers can compare it without a null
			// check; the other fields keep what the no-argument constructor gives.
			failed.statusCodek__BackingField = "";
			return failed;
		}
	}

	/**
	 * Gives the URL-encoded SSO token, "error=<message>" when refused. headers: extra SOAP headers
	 * are not supported; the callers pass null.
	 */
	public String LoginUser(String userName, String password, List<?> headers) {
		// The argument names become the element names of the request, so they must match the
		// service's parameter names exactly.
		return callText("LoginUser", new String[] { "userName", "password" },
				new String[] { userName, password });
	}

	public VectorTvUserInfo GetAccountList(String userName, String accountNum) {
		try {
			// A reply whose list element is present but has no children gives an empty list; null
			// means the call itself failed.
			return new VectorTvUserInfo((SoapObject) call("GetAccountList",
					new String[] { "userName", "accountNum" },
					new String[] { userName, accountNum }));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Gives the new SSO token (not URL-encoded), "" when the switch is refused. */
	public String CutoverValidate(String userName, String password, String accountNum) {
		return callText("CutoverValidate", new String[] { "userName", "password", "accountNum" },
				new String[] { userName, password, accountNum });
	}

	public RequestResult FindPassword(String userName, String phoneNumber) {
		// A RequestResult is always returned, never null, even when the call fails.
		return callResult("FindPassword", new String[] { "userName", "phoneNumber" },
				new String[] { userName, phoneNumber });
	}

	/** headers: extra SOAP headers are not supported; the callers pass null. */
	public RequestResult ModifyPassword(String userName, String oldPassword, String newPassword,
			List<?> headers) {
		return callResult("ModifyPassword", new String[] { "userName", "oldPassword", "newPassword" },
				new String[] { userName, oldPassword, newPassword });
	}

	/** Gives a URL-encoded answer: "error=<message>" when refused. */
	public String RegisterUser(String userName, String password, String phoneNumber,
			String idCard, String name, String address) {
		// The six values are sent in this fixed order, each under its own element name.
		return callText("RegisterUser",
				new String[] { "userName", "password", "phoneNumber", "idCard", "name", "address" },
				new String[] { userName, password, phoneNumber, idCard, name, address });
	}
}
