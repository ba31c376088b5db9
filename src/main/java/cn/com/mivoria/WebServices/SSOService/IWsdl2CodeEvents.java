/*
 * Callbacks for a request's start, end, named result and exception.
 */
package cn.com.mivoria.WebServices.SSOService;

public interface IWsdl2CodeEvents
{
	public void Wsdl2CodeStartedRequest();
	
	public void Wsdl2CodeEndedRequest();
	
	public void Wsdl2CodeFinished(String methodName, Object Data);
	
	public void Wsdl2CodeFinishedWithException(Exception ex);
}
