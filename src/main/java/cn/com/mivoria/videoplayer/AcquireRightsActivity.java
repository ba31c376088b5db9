/*
 * Runs a two-step DRM license acquisition on a background task as soon as the activity is created.
 * The task builds a license challenge from a fixed DRM header and posts it to an authentication
 * service, which returns a token in its response headers. It then posts a second challenge with
 * that token to the license service and passes the reply back to the DRM client. Inputs come from
 * the active content item held by DxConstants, and the outcome returns as a DxResult holding a
 * user-facing message and a pass flag.
 */
package cn.com.mivoria.videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.com.mivoria.candytime.R;

import com.brivolor.drmdlc.api.DxDrmDlc;
import com.brivolor.drmdlc.api.DxLogConfig;
import com.brivolor.drmdlc.api.IDxChallenge;
import com.brivolor.drmdlc.api.IDxDrmDlc;
import com.brivolor.drmdlc.api.exceptions.DrmBadChallengeTypeException;
import com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException;
import com.brivolor.drmdlc.api.exceptions.DrmGeneralFailureException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AcquireRightsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new task starts on every onCreate, so a recreated activity runs the whole acquisition
		// again.
		new DrmExecuter().execute();
	}
	
	private class DrmExecuter extends DxAsyncTaskBase {
		
		public DrmExecuter() {
			// Hands the enclosing activity and a title string to DxAsyncTaskBase.
			super(AcquireRightsActivity.this, "Acquiring Rights");	
		}
		
		/**
		 * Each listed checked exception becomes a message with passed left false; any other
		 * exception is not caught here and leaves the method.
		 */
		@Override
		protected DxResult doInBackground(Void... arg0) {
			DxConstants.getActiveContent().getTemplocalFile();
			String msgForUser;
			// Stays false unless every step through processing the license response completes.
			Boolean passed = false;
			DxLogConfig dxLogConfig=null;
			try {
		                
		                //get IDxDrmDlc instance (no log configuration)
				IDxDrmDlc d = DxDrmDlc.getDxDrmDlc(AcquireRightsActivity.this, dxLogConfig);
		                
		                //load custom data
				getCustomData();
				// getCustomData can read a file or URL before this call, so an IOException there
				// skips both network requests and yields the IOException message.
				getCustomUrl();
		                
		                // set license acquisition cookies (if required)
				d.setCookies(getCookiesArry());
			        
		        	// Both POST requests go through this one client instance.
		        	DefaultHttpClient httpClient = new DefaultHttpClient();
		        	
					// The license service URL from resources is embedded in LA_URL, and the
					// protection info declares a 16-byte AESCTR key.
					String drm_header = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">" +
					"<DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO>"+
					"<KID>/sQAq0groEeC/mAVDfm6zQ==</KID>"+
					"<CHECKSUM>ctxGagcjOqU=</CHECKSUM>"+
					"<LA_URL>" + getString(R.string.licenseWS) + "</LA_URL></DATA></WRMHEADER>";
					
		        	// challenge sent to the MDS authentication service
					IDxChallenge idxChal = d.generateLicenseChallengeFromDrmHeader(drm_header);
					String chalStr = idxChal.getChallenge();
					String getMdsToken = null;
					
			        // The first request sends the challenge as an XML body to the authentication
			        // endpoint, together with identity and device headers.
			        HttpPost  httpPost            = new HttpPost(getString(R.string.MDSAuthWS));
					httpPost.addHeader("x-mstv-sso-identity","CGWIPAddress=192.168.58.4,UserName=,PhoneNumber=10000000000,IsMaster=False,PCON=10000000000,AccountExternalId=0000000000000000,BranchId=Example-Branch,Expires=11/13/2013 2:27:03 PM,SsoIdentity=demo,ProvisionUrl=http://192.168.58.82:8081/MdsRequest.ashx?opertype=none");
					httpPost.addHeader("x-mstv-sso-identity-signature", "SSO_SIGNATURE_PLACEHOLDER");
					httpPost.addHeader("x-mstv-sso-device-name", "demoDevice");
					httpPost.addHeader("x-mstv-provision-device", "true");
					
					httpPost.addHeader("Content-Type", "text/xml");
					
					StringEntity  stringEntity    = new StringEntity(chalStr, "UTF-8");
					httpPost.setEntity(stringEntity);
					
					HttpResponse responsePOST = httpClient.execute(httpPost);
					// A status other than 200 is rethrown as DrmClientInitFailureException so that
					// it reaches the same catch as DRM client errors.
					if(responsePOST.getStatusLine().getStatusCode() != 200)
					{
						throw new com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException(null, "http status : "+
								responsePOST.getStatusLine().getStatusCode());
					}
					
					Header[] allHeaders = responsePOST.getAllHeaders();
					// Headers are scanned in order. An error header aborts at once, even if a
					// token header came earlier, and a repeated token header leaves the last
					// value.
					for(Header header : allHeaders)
					{
						System.out.println("Key : " + header.getName());
						
						if(header.getName().equals("x-mstv-mds-error"))
						{
							throw new com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException(null, 
									"x-mstv-mds-error:"+header.getValue());
						}
						else
						{
							if(header.getName().equals("x-mstv-mds-token-http"))
							{
								getMdsToken = header.getValue();
							}
							else if(header.getName().equals("x-mstv-mds-token-https"))
							{
								header.getValue();
							}
						}
					}
					
					// consume the response body
					EntityUtils.toString(responsePOST.getEntity());
					
					// Holds the same content as the first header; a separate challenge is
					// generated from it for the license request.
					String drm_header2 = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">" +
							"<DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO>"+
							"<KID>/sQAq0groEeC/mAVDfm6zQ==</KID>"+
							"<CHECKSUM>ctxGagcjOqU=</CHECKSUM>"+
							"<LA_URL>" + getString(R.string.licenseWS) + "</LA_URL></DATA></WRMHEADER>";
				
					IDxChallenge idxChal2 = d.generateLicenseChallengeFromDrmHeader(drm_header2);
					String chalStr2 = idxChal2.getChallenge();
					
					
					HttpPost  httpPost2            = new HttpPost(getString(R.string.licenseWS));
					// The token arrives URL-encoded and is decoded before being sent back, so
					// "a%2Bb" is sent as "a+b".
					getMdsToken = URLDecoder.decode(getMdsToken, "UTF-8");
					
					httpPost2.addHeader("x-mstv-mds-token", getMdsToken);
					
					httpPost2.addHeader("Content-Type", "text/xml");
					
					StringEntity  stringEntity2    = new StringEntity(chalStr2, "UTF-8");
					httpPost2.setEntity(stringEntity2);
					
					HttpResponse responsePOST2 = httpClient.execute(httpPost2);
					// The same rule as the first request: anything but 200 aborts with
					// DrmClientInitFailureException.
					if(responsePOST2.getStatusLine().getStatusCode() != 200)
					{
						throw new com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException(null, "http status:"+
								responsePOST2.getStatusLine().getStatusCode() );
					}
					String responseBody2 = EntityUtils.toString(responsePOST2.getEntity());
		            
		            //process response and get the server response digested
					idxChal.processServerResponse(responseBody2);
		            
		            // license is now ready to use
		            d.setCookies(null);
		            // Cookies are cleared after the response is processed, so they are not sent on
		            // later DRM calls.
		            msgForUser = "License acquisition successful";
		            passed = true;

			} catch (DrmClientInitFailureException e) {
				msgForUser = "Exception: DrmClientInitFailureException" ;
			} catch (DrmGeneralFailureException e) {
				msgForUser = "Exception: DrmGeneralFailureException" ;
			} catch (FileNotFoundException e) {
				msgForUser = "Exception: FileNotFoundException";
			} catch (IOException e) {
				msgForUser = "Exception: IOException, download failed";
			} catch (DrmBadChallengeTypeException e) {
				msgForUser = "Exception: DrmBadChallengeTypeException";
			}
			// Always returns a result, whether or not acquisition succeeded, with the message
			// chosen by the path taken.
			return new DxResult(msgForUser, passed);
		}
		
		/**
		 * Treats the argument as a local file path and reads it in 8192-char blocks; an empty file
		 * gives "".
		 */
		private String readFile(String url) throws IOException {
	        Reader is = null;
	        
	        try {
	            is = new BufferedReader( new FileReader(url));
	            StringBuilder sb = new StringBuilder();
	            char[] buf=new char[0x2000];
	            int count=0;
	            // read returns -1 at end of stream, which ends the loop.
	            while ((count=is.read(buf, 0, buf.length)) > 0) {
	                sb.append(buf, 0, count);
	            }
	            return sb.toString();
	        } finally {
	            // Closes the reader even when reading throws, while the exception still reaches
	            // the caller.
	            if (is != null) {
	                is.close();
	            }
	        }
		}
	    
	    /**
	     * Reads the whole response line by line, and the break means the loop body runs once.
	     */
	    private String readUrl(String url) throws IOException {
	        URL theUrl = null;
	        StringBuilder sb = new StringBuilder();
	        BufferedReader in = null;
	        while (true) {
	            try {
	            	theUrl = new URL(url);
	                in = new BufferedReader(new InputStreamReader(theUrl.openConnection().getInputStream()));
	                String inputLine;
	                while ((inputLine = in.readLine()) != null) {
	                	// Line terminators are dropped, so a body of "a\nb" comes back as "ab".
	                	sb.append(inputLine);
	                }
	            }
	            finally {
	                if (in != null) {
	                	in.close();
	                }
	            }
	            break;
	        }
	        return sb.toString();
	    }
	    
		/**
		 * Picks the source by the content's custom data type: inline text, URL contents or file
		 * contents. Empty and null results both come back as null, so a file with no content
		 * yields null. An unrecognised type also leaves null.
		 */
		private String getCustomData() throws IOException {
			String ret=null;
			DxContentItem.ECustomDataType cdt = DxConstants.getActiveContent().getCustomDataType();
			switch (cdt) {
				case CUSTOM_DATA_IS_TEXT:
					ret = DxConstants.getActiveContent().getCustomData();
					break;
				case CUSTOM_DATA_IS_URL:
					ret = readUrl(DxConstants.getActiveContent().getCustomData());
					break;
				case CUSTOM_DATA_IS_FILE:
					ret = readFile(DxConstants.getActiveContent().getCustomData());
					break;
				default:
					break;
			}
			if (ret==null || ret.equals("")) {
				ret=null;
			} else {
				Log.w(DxConstants.TAG, "loaded custom data: " + ret);
			}
			return ret;
		}
		
		/**
		 * Normalises an empty custom URL to null, so callers only need a null check.
		 */
		private String getCustomUrl() {
			String url = DxConstants.getActiveContent().getCustomUrl();
			if (url == null || url.equals("")) {
				url=null;
			} else {
				Log.i(DxConstants.TAG, "loaded custom Url: " + url);
			}
			return url;
		}
		
		/**
		 * Returns the active content's cookie array as is, which is passed to setCookies before
		 * the first request.
		 */
		private String[] getCookiesArry() {
			return DxConstants.getActiveContent().getCookiesArry();
		}

	    
	}
}
