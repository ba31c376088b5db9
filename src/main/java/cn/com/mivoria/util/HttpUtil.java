/*
 * Talks to a media delivery service over HTTP and SOAP: it obtains access tokens, acquires DRM
 * licenses, resolves play URLs and queries catalog, purchasing, listings and user endpoints. Most
 * public methods first call httpgettoken(Context), which returns a token cached in the "custom"
 * SharedPreferences or fetches one from a redirect cookie. They then send that token as the
 * x-mstv-mds-token header on Apache HttpClient requests built by apachehttpget/put/post/delete.
 * License methods build a challenge from a DRM header, post it with the token and feed the reply
 * back into the same challenge. Account tokens come from posting a challenge with a hashed SSO
 * identity, where a "16384" reply makes the caller retry or try the next account. Failures mostly
 * come back as strings such as "404", "402", "timeout" or null rather than as exceptions, so
 * callers must check for them.
 */
package cn.com.mivoria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import cn.com.mivoria.WebServices.SSOService.TvUserInfo;
import cn.com.mivoria.WebServices.SSOService.VectorTvUserInfo;
import cn.com.mivoria.candytime.R;
import cn.com.mivoria.videoplayer.DxConstants;
import cn.com.mivoria.videoplayer.DxContentItem;
import cn.com.ixsavo.entities.Asset;
import cn.com.ixsavo.entities.BookMark;
import cn.com.ixsavo.entities.SSOToken;
import cn.com.ixsavo.entities.SmilDefNsEntity;
import cn.com.ixsavo.entities.UserEntity;
import cn.com.ixsavo.pair.HashHelper;

import com.brivolor.drmdlc.api.DxDrmDlc;
import com.brivolor.drmdlc.api.IDxChallenge;
import com.brivolor.drmdlc.api.IDxDrmDlc;
import com.brivolor.drmdlc.api.exceptions.DrmClientInitFailureException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no fields; all state shared between calls lives in SharedPreferences through ConfigCache
 * or inside the DRM client that DxDrmDlc.getDxDrmDlc returns. The only instance methods are the
 * private custom-data helpers that read DxConstants.getActiveContent().
 */
public class HttpUtil {

    /**
     * Acquires a license for content described by a fixed DRM header whose DATA element is
     * completed by customattribute. Returns "404" when no token can be had and "200" after the
     * server's reply is processed. Any non-200 HTTP status throws DrmClientInitFailureException
     * instead of returning a code.
     */
    public static String getlicense(String customattribute, Context context)
            throws Exception {
        String httpstatus = "";
        // A null token means the token fetch found no token, failed or timed out; in that case no
        // request is made at all.
        String mdsHttpToken = HttpUtil.httpgettoken(context);
        if (mdsHttpToken == null) {
            httpstatus = "404";
        } else {
            DefaultHttpClient contentHttpClient = new DefaultHttpClient();
            IDxDrmDlc mdsdlc = null;
            mdsdlc = DxDrmDlc.getDxDrmDlc(context, null);
            // customattribute is concatenated raw between the closed LA_URL element and "</DATA>",
            // so it must be zero or more complete XML elements, or the header becomes malformed.
            final String drmHeader4Content = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\"><DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>/sQAq0groEeC/mAVDfm6zQ==</KID><CHECKSUM>ctxGagcjOqU=</CHECKSUM><LA_URL>http://203.0.113.10/LicenseServerProxy/rightsmanager.asmx</LA_URL>"
                    + customattribute + "</DATA></WRMHEADER>";
            // The challenge object is kept because the server's reply must later go to
            // processServerResponse on this same instance.
            IDxChallenge contentChal = mdsdlc
                    .generateLicenseChallengeFromDrmHeader(drmHeader4Content);
            String contentChalString = contentChal.getChallenge();
            HttpPost contentPost = new HttpPost(
                    "http://203.0.113.10/LicenseServerProxy/rightsmanager.asmx");
            contentPost.addHeader("x-mstv-mds-token", mdsHttpToken);
            contentPost.addHeader("Content-Type", "text/xml");
            contentPost
                    .setEntity(new StringEntity(contentChalString, "UTF-8"));
            HttpResponse contentResponsePOST = contentHttpClient
                    .execute(contentPost);
            // Only 200 counts as success; a redirect or any error status throws before the body is
            // read.
            if (contentResponsePOST.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new DrmClientInitFailureException(null, "http status : "
                        + contentResponsePOST.getStatusLine().getStatusCode());
            }

            HttpEntity contentResEntity = contentResponsePOST.getEntity();
            String contentLicResp = EntityUtils.toString(contentResEntity);

            // The raw response text goes back to the challenge that produced the request. Because
            // the status check comes first, an error page is never handed over here.
            contentChal.processServerResponse(contentLicResp);
            // Reached only after a successful exchange; an exception anywhere above skips this
            // reset and the "200" result.
            mdsdlc.setCookies(null);
            httpstatus = "200";
        }
        return httpstatus;
    }

    /**
     * Same flow as getlicense, except that the caller supplies the whole DRM header (for example
     * the text getWRHeader returns) and the license endpoint comes from the licenseWS string
     * resource. The full license reply is also printed to standard output.
     */
    public static String getwrlicense(String drmHeader, Context context)
            throws Exception {
        String mdsHttpToken = HttpUtil.httpgettoken(context);
        String httpstatus = "";
        if (mdsHttpToken == null) {
            httpstatus = "404";
        } else {
            DefaultHttpClient contentHttpClient = new DefaultHttpClient();

            IDxDrmDlc mdsdlc = null;
            mdsdlc = DxDrmDlc.getDxDrmDlc(context, null);

            IDxChallenge contentChal = mdsdlc
                    .generateLicenseChallengeFromDrmHeader(drmHeader);
            // 2. retrieve the challenge ...
            String contentChalString = contentChal.getChallenge();
            HttpPost contentPost = new HttpPost(
                    context.getString(R.string.licenseWS));
            contentPost.addHeader("x-mstv-mds-token", mdsHttpToken);
            contentPost.addHeader("Content-Type", "text/xml");
            contentPost
                    .setEntity(new StringEntity(contentChalString, "UTF-8"));
            HttpResponse contentResponsePOST = contentHttpClient
                    .execute(contentPost);
            if (contentResponsePOST.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new DrmClientInitFailureException(null, "http status : "
                        + contentResponsePOST.getStatusLine().getStatusCode());
            }

            HttpEntity contentResEntity = contentResponsePOST.getEntity();
            String contentLicResp = EntityUtils.toString(contentResEntity);
            System.out.println("license:" + contentLicResp);
            contentChal.processServerResponse(contentLicResp);
            mdsdlc.setCookies(null);
            httpstatus = "200";
        }
        return httpstatus;

    }

    /**
     * Downloads the manifest at path and extracts its protection header. The text is filtered with
     * checkXmlChar, the protection code is taken by XMLAnalyse.analyseManifest, then
     * Base64-decoded and filtered again. Returns null when the manifest has no protection code.
     */
    public static String getWRHeader(String path) throws Exception {

        String content = playurlcontent(path);
        if (content != null) {
            content = checkXmlChar(content);
            // content.getBytes() encodes with the platform default charset, so a UTF-16
            // declaration would not match the bytes the parser receives. Only one spelling is
            // replaced: if "UTF-16" occurs, any lowercase "utf-16" is left alone.
            if (content.contains("UTF-16")) {
                content = content.replace("UTF-16", "utf-8");
            } else if (content.contains("utf-16")) {
                content = content.replace("utf-16", "utf-8");
            }

            String protectcode = XMLAnalyse.analyseManifest(content.getBytes());
            if (protectcode != null) {
                // The decoded bytes become text through the default charset. checkXmlChar then
                // drops characters outside the allowed XML set, for example 0x0, and cuts
                // everything before the first '<'.
                StringBuffer sb = new StringBuffer(new String(Base64.decode(
                        protectcode, Base64.DEFAULT)));
                String decodestr = sb.toString();
             
                decodestr = checkXmlChar(decodestr);

                return decodestr;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    public static String checkXmlChar(String data) {

        StringBuffer appender;
        if (data.equals("")) {
            appender = new StringBuffer("");
        } else {
            // The capacity is the input length because filtering can only shorten the text.
            appender = new StringBuffer(data.length());
            for (int i = 0; i < data.length(); i++) {
                char ch = data.charAt(i);
                // Tests each char against the allowed ranges. For example, 0x1F and 0xFFFE are
                // dropped, while tab 0x9, space 0x20 and 'é' 0xE9 are kept.
                if (
                // #x9 | #xA | #xD
                (ch == 0x9) || (ch == 0xA) || (ch == 0xD)
                // | [#x20-#xD7FF]
                        || (ch >= 0x20 && ch <= 0xD7FF)
                        // | [#xE000-#xFFFD]
                        || (ch >= 0xE000 && ch <= 0xFFFD)
                        // | [#x10000-#x10FFFF]
                        || (ch >= 0x10000 && ch <= 0x10FFFF)) {
                    appender.append(ch);
                }
            }

        }
        // The pattern is a regex, but a lone ']' is literal in Java regex, so this removes the
        // exact three-character sequence everywhere.
        String result = appender.toString().replaceAll("]]>","");
        return result.substring(result.indexOf("<"));
        
    }

    /**
     * Performs a plain GET and returns the whole body as one String. It reads the body in 1 KB
     * chunks into memory, then decodes it with the platform default charset. HttpURLConnection
     * reports error statuses by throwing from getInputStream, so a non-2xx reply never reaches the
     * read loop.
     */
    public static String playurlcontent(String url) throws Exception {
        URL connurl = new URL(url);
        HttpURLConnection http = (HttpURLConnection) connurl.openConnection();
        http.setDoInput(true);
        http.setUseCaches(false);
        http.setRequestMethod("GET");
        InputStream inStrm = http.getInputStream(); // <===== IOException

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] bs = new byte[1024];
        while (true) {
            int count = inStrm.read(bs);
            // read returns -1 only at end of stream; a zero-length read just repeats the loop.
            if (count == -1) {
                break;
            }
            outStream.write(bs, 0, count);
        }
        inStrm.close();
        http.disconnect();
        return new String(outStream.toByteArray());
    }

    /**
     * Tries each account in result in order. It writes that account's id into the caller's
     * ssotoken, posts the identity built from the token and the register operation, and stops at
     * the first reply not containing "16384". Returns the last reply, or "" when result is empty.
     * The caller's ssotoken is left holding the id of the last account tried.
     */
    public static String gethttpmdstoken(Context context,
            VectorTvUserInfo result, SSOToken ssotoken) throws Exception {
        String temp = "";
        TvUserInfo tvuserinfo = null;
        for (int i = 0; i < result.getPropertyCount(); i++) {
            tvuserinfo = result.get(i);
            ssotoken.setAccountExternalId(tvuserinfo.accountId);
            StringBuffer sb = new StringBuffer();
            sb.append(ssotoken.getNewSsotoken()
                    + context.getString(R.string.operationregister));
            Log.e("ssotoken accountid", tvuserinfo.accountId);
            temp = HttpUtil.getmdstoken(context, sb.toString());

            // Any reply without "16384", whether a token or another error value, counts as the end
            // of the search.
            if (!temp.contains("16384")) {
                break;
            }
        }
        return temp;
    }

    // 保存当前ssotoken
    public static String getcurrentssotken(VectorTvUserInfo result,
            SSOToken ssotoken, Context context) throws Exception {
        // Probes each account with a copy of ssotoken, so the caller's token changes only when an
        // account's reply lacks "16384". For example, with two accounts where the first replies
        // "16384" and the second returns a token, ssotoken gets the second account's id and PCON,
        // and the result is the token plus operationparamurl. Returns "" when result is null.
        String temp = "";
        if (result != null) {
            // The copy is built from the current token string, so failed probes change only
            // ssoTemp and never the caller's object.
            SSOToken ssoTemp = new SSOToken(ssotoken.getNewSsotoken());
            System.out.println("aaaa register:" + ssotoken.getPCON());

            for (int i = 0; i < result.size(); i++) {
                TvUserInfo tvuserinfo = result.get(i);
                ssoTemp.setAccountExternalId(tvuserinfo.accountId);
                ssoTemp.setPCON(tvuserinfo.accountNum);
                StringBuffer sb = new StringBuffer();
                sb.append(ssoTemp.getNewSsotoken()
                        + context.getString(R.string.operationparamurl));
                temp = HttpUtil.getmdstoken(context, sb.toString());
                if (!temp.contains("16384")) {
                    ssotoken.setAccountExternalId(tvuserinfo.accountId);
                    ssotoken.setPCON(tvuserinfo.accountNum);
                    System.out.println("CCC成功记录用户：" + tvuserinfo.accountNum);
                    break;
                }

            }
            // If every account replied "16384", the caller gets the register operation string.
            // With an empty list, temp stays "", so the paramurl branch is chosen.
            if (temp.contains("16384")) {
                temp = ssotoken.getNewSsotoken()
                        + context.getString(R.string.operationregister);
            } else {
                temp = ssotoken.getNewSsotoken()
                        + context.getString(R.string.operationparamurl);
            }

            return temp;

        } else {
            return temp;
        }

    }

    // 获取资产
    public static List<Asset> getAssetBreakPoint(List<BookMark> bookmarklist,
            Context context) throws Exception {
        // Fetches item details for each bookmark and parses them into Assets. Only a null from
        // GetItemDetails (a non-200 reply) drops the bookmark. "404" (no token) and "0" (no
        // results) are still passed to the parser as text. The caller's bookmark list is modified
        // in place.
        List<Asset> assetlist = new ArrayList<Asset>();
        for (int i = 0; i < bookmarklist.size(); i++) {
            String url_vodstr = context.getString(R.string.urlstring_vod);
            String result = GetItemDetails(url_vodstr, context, bookmarklist
                    .get(i).getAssetid(), "item");
            if (result != null) {
                // getBytes uses the platform default charset, the same charset in which the reply
                // lines were decoded.
                InputStream in = new ByteArrayInputStream(result.getBytes());
                Asset asset = XMLAnalyse.analyzeitemdetials(in);
                assetlist.add(asset);
            } else {
                // A bookmark whose asset can't be fetched goes too, so both lists stay paired by index.
                bookmarklist.remove(i--);
            }
        }
        return assetlist;
    }

    /**
     * Loads the active content's custom data according to its type: used as literal text, fetched
     * from a URL, or read from a file path. Both an empty string and null come back as null, so
     * callers test only for null. DxConstants.getActiveContent() must return an item with a
     * non-null type, or the switch throws.
     */
    private String getCustomData() throws IOException {
        String customData = null;
        DxContentItem.ECustomDataType customDataType = DxConstants.getActiveContent()
                .getCustomDataType();
        switch (customDataType) {
        case CUSTOM_DATA_IS_TEXT:
            customData = DxConstants.getActiveContent().getCustomData();
            break;
        case CUSTOM_DATA_IS_URL:
            customData = readUrl(DxConstants.getActiveContent().getCustomData());
            break;
        case CUSTOM_DATA_IS_FILE:
            customData = readFile(DxConstants.getActiveContent()
                    .getCustomData());
            break;
        }
        if (customData == null || customData.equals("")) {
            customData = null;
        } else {
            Log.w(DxConstants.TAG, "loaded custom data: " + customData);
        }
        return customData;
    }

    /**
     * Joins the lines without separators, so "a\nb" becomes "ab". The reader uses the platform
     * default charset and is closed in finally, even when reading throws.
     */
    private String readUrl(final String url) throws IOException {
        StringBuilder customData = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            final URL theUrl = new URL(url);
            bufferedReader = new BufferedReader(new InputStreamReader(theUrl
                    .openConnection().getInputStream()));
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null) {
                customData.append(inputLine);
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        return customData.toString();
    }

    /**
     * Unlike readUrl, this keeps line breaks, because it copies raw chars in 8 KB blocks. The loop
     * ends when read returns -1 at end of file.
     */
    private String readFile(final String path) throws IOException {
        Reader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            final StringBuilder builder = new StringBuilder();
            final char[] buffer = new char[1024 * 8];

            while (true) {
                final int read = reader.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                builder.append(buffer, 0, read);
            }
            return builder.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Treats an empty URL the same as a missing one and returns null; only a usable URL is logged.
     */
    private String getCustomUrl() {
        String customUrl = DxConstants.getActiveContent().getCustomUrl();
        if (customUrl == null || customUrl.equals("")) {
            customUrl = null;
        } else {
            Log.i(DxConstants.TAG, "loaded custom Url: " + customUrl);
        }
        return customUrl;
    }

    private String[] getCookiesArry() {
        String[] mCookiesArry = DxConstants.getActiveContent().getCookiesArry();
        return mCookiesArry;
    }

    /**
     * Returns the anonymous token. It reads the cache key "gettoken" first; on a miss it fetches
     * from the origurl and tokenurl resources. A null or "timeout" result returns null and caches
     * nothing, so the next call tries the network again. A cached value is returned as is, without
     * any request.
     */
    public static String httpgettoken(Context context) throws Exception {
        SharedPreferences loginshared = context.getSharedPreferences("custom",
                Context.MODE_PRIVATE);
        String key2 = "gettoken";
        String temp = ConfigCache.getUrlCache(loginshared, key2);
        String mdstoken;
        if (temp == null) {
            mdstoken = HttpUtil.httpgettoken(context.getString(R.string.origurl),
                    context.getString(R.string.tokenurl));

            // "timeout" is the value the string overload returns when the connection or socket
            // times out.
            if (mdstoken == null || "timeout".equals(mdstoken)) {
                return null;
            } else {
                ConfigCache.setUrlCache(loginshared, key2, mdstoken);
            }
        } else {
            mdstoken = temp;
        }

        // Logged on every successful return, whether the token was cached or fetched.
        Log.e("登录状态", "未登录用户");
        return mdstoken;
    }

    /**
     * Without a saved UserEntity, this behaves like httpgettoken(Context) and shares its
     * "gettoken" cache entry. With a user, it uses the separate "mdstoken" key and fetches an
     * account token: first with operationparamurl, then, if the reply is exactly "16384", with
     * operationregister. A null or a second "16384" returns null without caching.
     */
    public static String httpgettokenForPersonelity(Context context)throws Exception {
        SharedPreferences loginshared = context.getSharedPreferences("custom",
                Context.MODE_PRIVATE);
        UserEntity userentity = HelpUtil.getUserEntity(loginshared, "userentity");
        String mdstoken = null;
        
        if (userentity == null) {
            String key2 = "gettoken";
            String temp = ConfigCache.getUrlCache(loginshared, key2);
            if (temp == null) {
                mdstoken = HttpUtil.httpgettoken(context.getString(R.string.origurl),
                        context.getString(R.string.tokenurl));
                
                if (mdstoken == null || "timeout".equals(mdstoken)) {
                    return null;
                } else {
                    ConfigCache.setUrlCache(loginshared, key2, mdstoken);
                }
            } else {
                mdstoken=temp;
            }

            Log.e("登录状态", "未登录用户");
           
 
        } else {
            String key = "mdstoken";
            String temp = ConfigCache.getUrlCache(loginshared, key);
            if (temp == null) {

                    String ssotokenstr = userentity.getSsotoken()
                            .getNewSsotoken()
                            + context.getString(R.string.operationparamurl);
                    mdstoken = HttpUtil.httpgettoken(context, ssotokenstr);
                    // This is an exact match, while gethttpmdstoken and getcurrentssotken test
                    // with contains.
                    if ("16384".equals(mdstoken)) {
                        ssotokenstr = userentity.getSsotoken()
                                .getNewSsotoken()
                                + context
                                        .getString(R.string.operationregister);
                        mdstoken = HttpUtil.httpgettoken(context, ssotokenstr);
                    }
                    if (mdstoken == null || "16384".equals(mdstoken)) {
                        return null;
                    }
                    ConfigCache.setUrlCache(loginshared, key, mdstoken);
 
            }else
            {
                mdstoken=temp;
            }

            Log.e("登录状态", "用户登录成功");

        }

        return mdstoken;
    }
    
    /**
     * Posts a DRM challenge together with SSO identity headers to the MDSAuthWS endpoint and reads
     * the token from the response headers. The identity signature comes from
     * HashHelper.gethashcode applied to the same identity string. Throws
     * DrmClientInitFailureException on any non-200 status, and returns null when neither token nor
     * error header is present.
     */
    public static String getmdstoken(Context context, String ssotokenstr)
    		throws Exception {
       String 	mdstoken = null;
    	DefaultHttpClient httpclient = new DefaultHttpClient();
    	String licenseurl = context
    			.getString(R.string.licenseWS);
    	String mdsauthws = context.getString(R.string.MDSAuthWS);

    	IDxDrmDlc mdsdlc = null;
    	mdsdlc = DxDrmDlc.getDxDrmDlc(context, null);
    	final String drmHeader = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\"><DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>/sQAq0groEeC/mAVDfm6zQ==</KID><CHECKSUM>ctxGagcjOqU=</CHECKSUM><LA_URL>"
    			+ licenseurl + "</LA_URL></DATA></WRMHEADER>";
    	// The challenge is only the request body. Its reply is never passed to
    	// processServerResponse, so only the response headers matter here.
    	IDxChallenge chal = mdsdlc
    			.generateLicenseChallengeFromDrmHeader(drmHeader);
    	String chalString = chal.getChallenge();
    	HttpPost httppost2 = new HttpPost(mdsauthws);
    	String hashcodestr = HashHelper.gethashcode(ssotokenstr);
    	httppost2.addHeader("x-mstv-sso-identity", ssotokenstr);
    	httppost2.addHeader("x-mstv-sso-identity-signature", hashcodestr);
    	httppost2.addHeader("x-mstv-sso-device-name", "demoDevice");
    	httppost2.addHeader("x-mstv-provision-device", "true");
    	httppost2.addHeader("Content-Type", "text/xml");
    	// Per-request params take precedence over the client's defaults, giving 6 s connect and
    	// read timeouts.
    	httppost2.setParams(HttpUtil.setconnectiontParams(6));
    	httppost2.setEntity(new StringEntity(chalString, "UTF-8"));
    	HttpResponse responsePOST = httpclient.execute(httppost2);
    	if (responsePOST.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
    		throw new DrmClientInitFailureException(null, "http status : "
    				+ responsePOST.getStatusLine().getStatusCode());
    	}
    	Header[] headers = responsePOST.getAllHeaders();
    	// Headers are checked in the order received. An x-mstv-mds-error header returns its raw
    	// value at once, even if a token header came earlier. If several token headers appear, the
    	// last one wins.
    	for (Header header : headers) {
    		Log.e("header", "Key : " + header.getName());
    		if (header.getName().equals("x-mstv-mds-error")) {
    			System.out.println("CCCmds请求" + header.getValue());
    			return header.getValue();
    		} else if (header.getName().equals("x-mstv-mds-token-http")) {
    			
    			mdstoken = header.getValue();
    		}
    	}
        if (mdstoken != null) {
             // URL decoding turns escapes and '+' into characters, so "a%2Bb" becomes "a+b" and
             // "a+b" becomes "a b". Error values returned above skip this step.
             mdstoken = URLDecoder.decode(mdstoken, "UTF-8");
        }
    	return 	mdstoken;
}
    /**
     * 设置连接HTTp超时参数
     */
    public static DefaultHttpClient getHttpClient(int rTimeOut,int sTimeOut) {  
        // rTimeOut is the connect timeout and sTimeOut the socket read timeout, both in
        // milliseconds; getHttpClient(30000, 30000) gives 30 s each.
        BasicHttpParams httpParams = new BasicHttpParams();  
        HttpConnectionParams.setConnectionTimeout(httpParams,rTimeOut);  
        HttpConnectionParams.setSoTimeout(httpParams, sTimeOut);  
        DefaultHttpClient client = new DefaultHttpClient(httpParams);  
        return client;  
    } 
   
    /**
     * Same exchange as getmdstoken; httpgettokenForPersonelity calls this overload. The client is
     * created with 30 s timeouts, but the request's own params replace them with 25 s.
     */
    public static String httpgettoken(Context context, String ssotokenstr)
            throws Exception {
        String mdstoken = null;
        DefaultHttpClient httpclient = HttpUtil.getHttpClient(30000, 30000);  
        
        String licenseurl = context.getString(R.string.licenseWS);
        String mdsauthws = context.getString(R.string.MDSAuthWS);
        IDxDrmDlc mdsdlc = null;
        mdsdlc = DxDrmDlc.getDxDrmDlc(context, null);
        final String drmHeader = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\"><DATA><PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>/sQAq0groEeC/mAVDfm6zQ==</KID><CHECKSUM>ctxGagcjOqU=</CHECKSUM><LA_URL>"
                + licenseurl + "</LA_URL></DATA></WRMHEADER>";
        IDxChallenge chal = mdsdlc
                .generateLicenseChallengeFromDrmHeader(drmHeader);
        String chalString = chal.getChallenge();
        HttpPost httppost2 = new HttpPost(mdsauthws);
        String hashcodestr = HashHelper.gethashcode(ssotokenstr);
        httppost2.addHeader("x-mstv-sso-identity", ssotokenstr);
        httppost2.addHeader("x-mstv-sso-identity-signature", hashcodestr);
        httppost2.addHeader("x-mstv-sso-device-name", "demoDevice");
        httppost2.addHeader("x-mstv-provision-device", "true");
        httppost2.addHeader("Content-Type", "text/xml");
        httppost2.setParams(HttpUtil.setconnectiontParams(25));
        httppost2.setEntity(new StringEntity(chalString, "UTF-8"));
        HttpResponse responsePOST = httpclient.execute(httppost2);
        if (responsePOST.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
            throw new DrmClientInitFailureException(null, "http status : "
                    + responsePOST.getStatusLine().getStatusCode());
        }
        Header[] headers = responsePOST.getAllHeaders();
        for (Header header : headers) {
            Log.e("header", "Key : " + header.getName());
            if (header.getName().equals("x-mstv-mds-error")) {
                System.out.println("BBB错误mds："+header.getValue());
                return header.getValue();
            } else if (header.getName().equals("x-mstv-mds-token-http")) {
                mdstoken = header.getValue();
            }
        }
        if (mdstoken != null) {
            mdstoken = URLDecoder.decode(mdstoken, "UTF-8");
        }
        return mdstoken;
    }

    /**
     * Fetches the anonymous token from a redirect cookie. It finds the first dotted quad of 0–255
     * numbers in origurl and signs it with HashHelper.GenerateHash, written in hex. It then calls
     * tokenurl with origUrl and that signature, and reads the token from a Set-Cookie header on a
     * 301 reply. Returns null when origurl has no dotted quad, the status is not 301 or no cookie
     * carries the token. Timeouts return "timeout", and any other exception returns null.
     */
    public static String httpgettoken(String origurl,final String tokenurl) {
    	String mdstoken = null;
        // The first octet alternative "2[5][0-5]" matches the same values as "25[0-5]". find()
        // accepts the first match anywhere in the URL, not only a whole host.
        String regex = "(2[5][0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(origurl);
        try {
            if (m.find()) {
                String ip = m.group(0);
                HashHelper.StringToAscii(ip);
                String hashcode = HashHelper.GenerateHash(
                        HashHelper.StringToAscii(ip)).toString(16);

                String url = tokenurl + "?origUrl=" + origurl
                        + "&x-mstv-host-signature=" + hashcode;
                HttpGet mediaGet = new HttpGet(url);

                DefaultHttpClient token_httpclient = new DefaultHttpClient(
                		HttpUtil.setconnectiontParams(16));
                
                // The status check below expects the 301 reply itself, so whether that reply
                // reaches this code depends on the redirect handler set here.
                token_httpclient.setRedirectHandler(new MyRedirectHandler());
                HttpResponse mediaResposnse = token_httpclient.execute(mediaGet);

                if (mediaResposnse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    Header[] headers = mediaResposnse
                            .getHeaders("Set-Cookie");
                    for (Header header : headers) {
                        String values = header.getValue();
                        if (values.contains("x-mstv-mds-token-http")) {
                        	mdstoken = values;
                        	// The cookie is decoded using the JVM's file.encoding property;
                        	// appending "" leaves the key unchanged.
                        	mdstoken=URLDecoder.decode(mdstoken,
                                    System.getProperty("file.encoding" +
                                            ""));           	
                            mdstoken = mdstoken.replace(
                                    "x-mstv-mds-token-http=",
                                    "");
                            // find() at index 0 takes the leading run of Base64 characters, which
                            // drops cookie attributes. For example,
                            // "x-mstv-mds-token-http=ab%2Fc%3D%3D; path=/" decodes to
                            // "x-mstv-mds-token-http=ab/c==; path=/", loses its prefix, and yields
                            // "ab/c==". Because '*' can match empty, a first character outside the
                            // set gives "".
                            String regex2 = "[0-9a-zA-Z+/=]*";
                            Pattern p2 = Pattern.compile(regex2);
                            Matcher m2 = p2.matcher(mdstoken);
                            if (m2.find()) {
                            	mdstoken = m2.group(0);
                            }
                            break;
                        }
                    }
                }
            }

        } catch (final Exception e) {
            Log.e("gettoken exception", Log.getStackTraceString(e));
            System.out.println("BBBBError:" + e.getMessage());
            // Only timeout exceptions are reported separately, so httpgettoken(Context) can tell
            // them apart and skip caching. Every other exception becomes null.
            if (e instanceof ConnectTimeoutException
					|| e instanceof SocketTimeoutException) {
				return "timeout";
			}
			else
			{
				mdstoken = null;
			}

        }
        return mdstoken;
    }
    
    /**
     * Resolves a play URL for asset_id from its feature XML. A 200 reply goes through
     * getRedirectURL, and a 402 becomes "402". Any other status, or no token, gives null. Note
     * that "404" is not used here, unlike in the catalog methods.
     */
    public static String getplay_url(Context context, String asset_id)
            throws Exception {
        String play_url = null;
        // 获取播放链接
        String url_vodstr = context.getString(R.string.urlstring_vod);
        String mdstoken = HttpUtil.httpgettoken(context);
        String url = url_vodstr + "catalog/feature/" + asset_id
                + ".xml";

        if (mdstoken != null) {
            HttpResponse playresponse = HttpUtil.apachehttpget(url, mdstoken, 7);
            int status = playresponse.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        playresponse.getEntity().getContent()));
                String temp = "";
                StringBuffer sb = new StringBuffer();
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                br.close();
                play_url = HttpUtil.getRedirectURL(sb.toString());
            } else if (status == HttpURLConnection.HTTP_PAYMENT_REQUIRED) {// 当返回码为402时，表示资产无权限
                play_url = "402";
            }
            if(play_url!=null){
                int i=0;
                // A "double" result is retried up to eight times: i is checked at 0 through 7,
                // then reaches 8 and the loop stops. A non-200 retry leaves "double" unchanged, so
                // the method can still return "double".
                while ("double".equals(play_url)&&i<=7) {
                    i++;
                    url = url_vodstr + "catalog/feature/" + asset_id
                            + ".xml";
                    HttpResponse playresponse2 = HttpUtil.apachehttpget(url, mdstoken, 7);

                    int status2 = playresponse2.getStatusLine().getStatusCode();
                    if (status2 == HttpStatus.SC_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                playresponse2.getEntity().getContent()));
                        String temp = "";
                        StringBuffer sb = new StringBuffer();
                        while ((temp = br.readLine()) != null) {
                            sb.append(temp);
                        }
                        br.close();
                        play_url = HttpUtil.getRedirectURL(sb.toString());
                    }
                }
            }

        }
        return play_url;
    }

    /**
     * Parses the SMIL text and requests its src with 5 s timeouts. On a 302, the first Location
     * header decides the result: a value containing "Manifest" is returned as the URL, and any
     * other value gives "double". Returns null when there is no src, the status is not 302 or
     * there is no Location header.
     */
    private static String getRedirectURL(final String str) throws Exception {
        String locationUrl = null;
        Log.e("SmilDefNs:smil",str);
        SmilDefNsEntity smilDefNsEntity = XMLAnalyse
                .xmlAnalyzeSmilDefNs(str);
        if (smilDefNsEntity.getSrc() != null) {

            HttpGet mediaGet = new HttpGet(smilDefNsEntity.getSrc());
            DefaultHttpClient httpclient = new DefaultHttpClient(
            		HttpUtil.setconnectiontParams(5));
            httpclient.setRedirectHandler(new MyRedirectHandler());
            HttpResponse mediaResposnse = httpclient.execute(mediaGet);
            if (mediaResposnse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                Header[] hds = mediaResposnse.getAllHeaders();
                for (Header hd : hds) {
                    if (hd.getName().equals("Location")) {
                        if (hd.getValue().contains("Manifest")) {
                        	locationUrl = hd.getValue();
                        } else {
                        	locationUrl = "double";
                        }
                        break;
                    }
                }
            }

        }
        return locationUrl;
    }

    
    // 获取 httpclient 连接
    public static DefaultHttpClient setHttpParams() {
    	// Builds a client for HTTP/1.1 with ISO-8859-1 content charset, expect-continue, 6 s
    	// timeouts, an 8 KB socket buffer, and schemes for http on 80 and https on 443. Every call
    	// creates a new thread-safe connection manager, so the apachehttp* methods share no
    	// connection pool.
    	HttpParams httpParams = new BasicHttpParams();
    	HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    	HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
    	HttpProtocolParams.setUseExpectContinue(httpParams, true);
    	HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000);
    	HttpConnectionParams.setSoTimeout(httpParams, 6 * 1000);
    	HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
    	
    	SchemeRegistry schReg = new SchemeRegistry();
    	schReg.register(new Scheme("http", PlainSocketFactory
    			.getSocketFactory(), 80));
    	schReg.register(new Scheme("https", SSLSocketFactory
    			.getSocketFactory(), 443));
    	
    	ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
    			httpParams, schReg);
    	return new DefaultHttpClient(connMgr, httpParams);
    }
    public static HttpParams setconnectiontParams(int time) {
        // time is in seconds and is applied to both the connect and the read timeout; for example,
        // 6 becomes 6000 ms each.
        HttpParams httpParams = new BasicHttpParams();

        HttpProtocolParams.setUseExpectContinue(httpParams, true);
        HttpConnectionParams.setConnectionTimeout(httpParams, time * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, time * 1000);

        return httpParams;
    }
    public static HttpResponse apachehttpdelete(String url,String mdstoken)
            throws ClientProtocolException, IOException {
        // Returns the raw response; the caller must read or release its entity.
        HttpDelete httpdelete = new HttpDelete(url);
        httpdelete.setHeader("x-mstv-mds-token",
                mdstoken);
        DefaultHttpClient httpClient = HttpUtil.setHttpParams();
        return httpClient.execute(httpdelete);

    }

    public static HttpResponse apachehttpput(String url,String mdstoken)
            throws ClientProtocolException, IOException {
        // Sends no body; only the token header goes with the request.
        HttpPut httpput = new HttpPut(url);
        httpput.setHeader("x-mstv-mds-token",
                mdstoken);
        DefaultHttpClient httpClient = HttpUtil.setHttpParams();
        return httpClient.execute(httpput);
    }

    public static HttpResponse apachehttppost(String url,String mdstoken)
            throws ClientProtocolException, IOException {
        // Sends a text/xml Content-Type but no entity; only the headers carry data.
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("x-mstv-mds-token",
                mdstoken);
        httppost.addHeader("Content-Type", "text/xml");
        DefaultHttpClient httpClient = HttpUtil.setHttpParams();
        return httpClient.execute(httppost);
    }
    public static HttpResponse apachehttpget(String url,String mdstoken,int time)
            throws ClientProtocolException, IOException {
        // The request's own params replace the 6 s defaults from setHttpParams, so time=7 gives 7
        // s connect and read timeouts.
        HttpGet httpget = new HttpGet(url);
        httpget.setHeader("x-mstv-mds-token",
                mdstoken);
        httpget.addHeader("Content-Type", "text/xml");
        httpget.setParams(HttpUtil.setconnectiontParams(time));
        DefaultHttpClient httpClient = HttpUtil.setHttpParams();
        return httpClient.execute(httpget);
    }
   
    public static SoapObject SOAPRequest(String wsdlurl,String methodname,String methodurl)throws IOException,
    XmlPullParserException {
    	
    	// Builds a SOAP 1.1 envelope in .NET style, with a fixed namespace and no parameters. It
    	// calls wsdlurl using methodurl as the SOAP action, and returns the response body, or null
    	// when the server replies with a SoapFault.
    	SoapObject request = new SoapObject("http://203.0.113.18/WebService/",
    			methodname);
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
    			SoapEnvelope.VER11);
    	envelope.bodyOut = request;
    	envelope.dotNet = true;
    	envelope.setOutputSoapObject(request);
    	HttpTransportSE htpse = new HttpTransportSE(wsdlurl);
    	htpse.call(methodurl,
    			envelope);
    	if (!(envelope.bodyIn instanceof SoapFault)) {
    		SoapObject result = (SoapObject) envelope.bodyIn;
    		return result;
    	}
    	return null;
    }

    public static String SOAPRequestGetChannelsExtend() throws HttpResponseException,
    IOException, XmlPullParserException {
    	// Calls a fixed endpoint and action. Returns the string form of the first result property,
    	// or null for a fault or a result with no properties.
    	SoapObject request = new SoapObject("http://203.0.113.18/WebService/",
    			"GetChannelsExtend");
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
    			SoapEnvelope.VER11);
    	envelope.bodyOut = request;
    	envelope.dotNet = true;
    	envelope.setOutputSoapObject(request);
    	HttpTransportSE htpse = new HttpTransportSE(
    			"http://192.168.58.82/WebService/ThreeScreenManagerService.asmx");
    	htpse.call("http://192.168.58.82/WebService/GetChannelsExtend",
    			envelope);

    	if (envelope.bodyIn instanceof SoapFault) {
    		return null;
    	} else {

    		SoapObject result = (SoapObject) envelope.bodyIn;
    		if (result.getPropertyCount() > 0) {
    			Object ob = result.getProperty(0).toString();
    			String resultVariable;
    			if (ob != null && ob instanceof String) {
    				resultVariable = String.valueOf(ob);
    			} else {
    				resultVariable = null;
    			}

    			return resultVariable;
    		}
    		else
        	{
         return null;
        	}
    	}
    }

    /**
     * Like the parameterless SOAPRequest, but sends paramvalue as strAssetId. The property is
     * added after the envelope takes the request, which works because bodyOut holds the same
     * SoapObject reference.
     */
    public static SoapObject SOAPRequest(String wsdlurl,String methodname,String methodurl,String paramvalue)throws IOException,
    XmlPullParserException {
    	
    	SoapObject request = new SoapObject("http://203.0.113.18/WebService/",
    			methodname);
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
    			SoapEnvelope.VER11);
    	envelope.bodyOut = request;
    	envelope.dotNet = true;
    	envelope.setOutputSoapObject(request);
    	request.addProperty(
    			"strAssetId",
    			paramvalue);
    	HttpTransportSE htpse = new HttpTransportSE(wsdlurl);
    	htpse.call(methodurl,
    			envelope);
    	if (envelope.bodyIn instanceof SoapFault) {
    		return null;
    	} else {
    		return (SoapObject) envelope.bodyIn;
    	}
    }

    /**
     * Pages through a catalog listing using $skip and $top. For example, skip=20 and shownum=10
     * request the 21st to the 30th entries, with only Id, Title and PosterUri selected. Returns
     * "404" when there is no token; otherwise it returns the body that HttpPlayUtil.readreponse
     * reads.
     */
    public static String vodListItem(int skip,int shownum,String urlstring_vod,Context context,String strvideoid,String type) throws Exception
    {
        String data_caid=null;
        String mdstoken= HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
            data_caid="404";
        }else
        {
            String url = urlstring_vod + "catalog/"+type+".xml?id=" + strvideoid + "&$select=Id,Title,PosterUri"
                    + "&$skip=" + skip + "&$top="+shownum;
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
            data_caid= HttpPlayUtil.readreponse(response);
            System.out.println("AAAUrl:"+url);
            System.out.println("AAA元数据："+data_caid);
        }


        return data_caid;
    }

    public static String ListOffersForItem(Context context,String item, String ignoreuserhist) throws Exception
    {
        String data = null;
        String mdstoken = HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
         data="404";
        }else
        {
            // The URL ends in a bare '?', so no query parameters are sent; ignoreuserhist and item
            // fill path segments as given.
            String url =context
                    .getString(R.string.urlstring_vod) + "purchasing/"+ignoreuserhist+"/"+item+".xml?";
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken,6);
            data = HttpPlayUtil.readreponse(response);

        }
        return data;
    }
    public static String ListCurrentRentals(Context context) throws Exception
    {
        String data=null;
        String mdstoken= HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
          data="404";
        }else
        {
            // Uses the anonymous token from httpgettoken, not the account token that vodusermethod
            // uses.
            String url = context
                    .getString(R.string.urlstring_vod) + "user/currentrentals.xml";
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
            data = HttpPlayUtil.readreponse(response);


        }
        return data;
    }
    /**
     * Only the status is examined and the body is never read. The result is "success" for 200,
     * "blocked" for 450, "404" with no token, and null for any other status.
     */
    public static String GetOfferDetails(Context context,String offeruri,String type) throws Exception
    {
        String data=null;
        String mdstoken = HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
            data="404";
        }else {
            String url = context
                    .getString(R.string.urlstring_vod) + "MdsVodWS/Purchasing/Offer/"+offeruri+".xml?"+type;

            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
            int status=response.getStatusLine().getStatusCode();
            if(status== HttpURLConnection.HTTP_OK)
            {
                data="success";
            }else if(status==450)
            {
                data="blocked";
            }
        }

        return data;
    }

    /**
     * Posts with no body. On 200, the reply is read and logged, then "success" is returned; 450
     * gives "blocked", any other status gives null, and no token gives "404".
     */
    public static String PurchaseOffer(Context context,String offeruri,String offertype,String param) throws Exception
    {
        String data=null;
        String mdstoken= HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
           data="404";
        }else
        {
            String url = context
                    .getString(R.string.urlstring_vod) + "purchasing/"+offertype+"/"+offeruri+".xml?"+param;
            HttpResponse response = HttpUtil.apachehttppost(url, mdstoken);
            int status=response.getStatusLine().getStatusCode();
            if(status== HttpURLConnection.HTTP_OK)
            {
                InputStream is=response.getEntity().getContent();
                byte[] b=new byte[1024];
                StringBuffer sb=new StringBuffer();
                int len;
                while((len=is.read(b))!=-1)
                {
                    sb.append(new String(b, 0, len));
                }
                is.close();
                Log.e("offer", sb.toString());
                data="success";
            }else if(status==450)
            {
                data="blocked";
            }



        }
        return data;
    }
    public static String httpsearch(String urlstring_vod,Context context,String param,String type) throws Exception{
        String content=null;
        String mdstoken= HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
            content="404";
        }else
        {
            String url = null;

            // param is concatenated as is, so it must already be URL-encoded; results are ordered
            // by Name.
            url = urlstring_vod
                    + type+"/Index.xml?query=" + param + "&$orderby=Name";
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken,6);
            content= HttpPlayUtil.readreponse(response);


        }

        return content;


    }

    /**
     * 获取升级新版程序节目指南
     */
    public static String  getprogrammethod(Context context,String parambuilder) throws Exception
    {
    	 // parambuilder is the complete request URL; only the token is added to it.
    	 String content=null;
         String mdstoken= HttpUtil.httpgettoken(context);
         if(mdstoken==null)
         {
        	 content="404";
         }else
         {
        	 HttpResponse response = HttpUtil.apachehttpget(parambuilder,mdstoken,6);
           	content= HttpPlayUtil.readreponse(response);
         }
    	 return content;
    }
    
    
    public static String  listingsmethod(String urlstring_vod,Context context,String param,String type) throws Exception
    {
    	String content = null;
		String mdstoken = HttpUtil.httpgettoken(context);
		if (mdstoken == null) {
			content = "404";
		} else {
			// param is a ready-made query string appended after '?', for example "a=1&b=2".
			String url = urlstring_vod + "Listings/" + type + ".xml?" + param;
			HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
			content = HttpPlayUtil.readreponse(response);
		}
    	return content;
    }
    /**
     * Uses the account token from httpgettokenForPersonelity. url is a suffix placed after ".xml",
     * so type "t" with url "?id=5" requests urlstring_vod + "user/t.xml?id=5".
     */
    public static String  vodusermethod(String urlstring_vod, Context context,
            String url, String type) throws Exception
    {
        String content=null;
        String mdstoken= HttpUtil.httpgettokenForPersonelity(context);
        if(mdstoken==null)
        {
            content = "404";
        }else
        {
            url=urlstring_vod+"user/"+type+".xml"+url;
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
            content= HttpPlayUtil.readreponse(response);
        }
        return content;
    }
    /**
     * Sends a request to a user endpoint with the verb named by httptype and returns the HTTP
     * status code, or 404 when there is no token. httptype must be exactly "get", "delete", "put"
     * or "post"; any other value leaves response null, and reading its status throws
     * NullPointerException.
     */
    public static int vodfavoritemethod(String urlstring_vod, Context context,
            String url, String type, String httptype) throws Exception
   {
        int status=0;
        String mdstoken= HttpUtil.httpgettokenForPersonelity(context);
        if(mdstoken==null)
        {
            status = 404;
        }else
        {      
            url=urlstring_vod+"user/"+type+".xml"+url;
            HttpResponse response = null;
            if(httptype.equals("get"))
            {
                response = HttpUtil.apachehttpget(url, mdstoken, 6);
            }
            else if(httptype.equals("delete"))
            {
                response = HttpUtil.apachehttpdelete(url, mdstoken);
            }
            else if(httptype.equals("put"))
            {
                response = HttpUtil.apachehttpput(url, mdstoken);
            }
            else if(httptype.equals("post"))
            {              
                response = HttpUtil.apachehttppost(url, mdstoken);
            }
            Log.e("status",String.valueOf(response.getStatusLine()
                    .getStatusCode()));
            status=response.getStatusLine().getStatusCode();

        }
        return status;
    }
    public static String vodroot(String urlstring_vod,Context context,String param,String type) throws Exception
    {
        String data_root=null;
        String mdstoken= HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
            data_root="404";
        }else
        {
            // param goes straight into the id query value, with no $select, $skip or $top.
            String url = urlstring_vod + "catalog/"+type+".xml?id=" + param;
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
            data_root= HttpPlayUtil.readreponse(response);

        }
        return data_root;
    }
    public static String vodcategories(String urlstring_vod,Context context,String strvideoid,String type) throws Exception
    {
        String data_caid=null;
        String mdstoken= HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
            data_caid="404";
        }else
        {
            // Selects only Title and Id, which keeps the reply smaller than the vodassets one.
            String url = urlstring_vod + "catalog/"+type+".xml?id=" + strvideoid
                    + "&$select=Title,Id";
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
            data_caid= HttpPlayUtil.readreponse(response);


        }
        return data_caid;
    }
    public static String isvodhas(String urlstring_vod,Context context,String param,String type) throws Exception
    {
        String data=null;
        String mdstoken= HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
            data="404";
        }else
        {
            // Asks for at most one record with only its Title; the status line is logged, but the
            // body is returned whatever the status.
            String url = urlstring_vod
                    + "catalog/"+type+".xml?id=" + param + "&$select=Title&$skip=0&$top=1";
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
            data= HttpPlayUtil.readreponse(response);
            Log.e("content", response.getStatusLine().toString());

        }
        return data;
    }
    public static String vodassets(String urlstring_vod,Context context,String assets_id,String type) throws Exception
    {
        String data_caid=null;
        String mdstoken= HttpUtil.httpgettoken(context);
        if(mdstoken==null)
        {
            data_caid="404";
        }else
        {

            // Same request shape as vodListItem but without paging, so the server decides how many
            // entries come back.
            String url = urlstring_vod + "catalog/"+type+".xml?id=" + assets_id
                    + "&$select=Id,Title,PosterUri";
            HttpResponse response = HttpUtil.apachehttpget(url, mdstoken, 6);
            data_caid= HttpPlayUtil.readreponse(response);
            System.out.println("AAA元数据："+data_caid);

        }
        return data_caid;
    }
    public static String getMediaData(String url) throws Exception
    {
        String mediadata=null;
        DefaultHttpClient httpclient = new DefaultHttpClient(setconnectiontParams(6));
        // Only URLs containing this host name are fetched, with every occurrence of it replaced.
        // Any other URL is never requested and yields null.
        if (url.contains("mds-frontend.example")) {
            String playurl = url.replace("mds-frontend.example",
                    "203.0.113.10");//url中包含域名改成ip
            HttpGet mediaGet = new HttpGet(playurl);
            HttpResponse resp = httpclient.execute(mediaGet);
            mediadata=XMLAnalyse.analyseMediaData(resp.getEntity().getContent());

        }
        return mediadata;
    }

    public static String getItemOrCategory(String hosturl,String mstoken,String params,String type) throws ClientProtocolException, IOException 
	{
		
		// The caller supplies the token, so no cache lookup or token fetch happens here; at most
		// the first 10 results are requested.
		String url = hosturl + "catalog/"+type+".xml?" + "id=" + params + "&$skip=0&$top=10";
		DefaultHttpClient token_httpclient = new DefaultHttpClient(HttpUtil
				.setconnectiontParams(6));
		HttpGet mediaGet = new HttpGet(url);
		mediaGet.setHeader("x-mstv-mds-token", mstoken);
		HttpResponse response = token_httpclient.execute(mediaGet);
		String resultxml = HttpPlayUtil.readreponse(response);//返回内容为xml内容
		return resultxml;

	}

	/**
	 * Returns the item XML on a 200 reply, "0" when that reply reports TotalCount="0", "404" when
	 * there is no token, and null for any other status. getAssetBreakPoint removes bookmarks only
	 * on that null.
	 */
	public static String GetItemDetails(String url_vodstr, Context context,
			String id, String type) throws Exception {
            String mdstoken = HttpUtil.httpgettoken(context);
            if (mdstoken == null) {
                return "404";
            } else {
                String url = url_vodstr + "catalog/"+type+"/" + id + ".xml";
                DefaultHttpClient token_httpclient = new DefaultHttpClient(
                        HttpUtil.setconnectiontParams(6));
                HttpGet mediaGet = new HttpGet(url);
                mediaGet.setHeader("x-mstv-mds-token", mdstoken);
                HttpResponse response = token_httpclient.execute(mediaGet);
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    StringBuffer sb = new StringBuffer();
                    while (true) {


                        String line = reader.readLine();
                        if (line == null)
                            break;
                        sb.append(line);
                    }
                    String resultxml = sb.toString();
                    reader.close();
                    // matches() must cover the whole string, and '.' does not match line
                    // terminators. This still works because readLine stripped every line break
                    // when the lines were joined.
                    if (Pattern.matches(".*TotalCount=\"0\".*", resultxml)) {
                        resultxml = "0";
                    } else {
                        resultxml = sb.toString();
                    }
                    return resultxml;
                }
        }
        return null;

	}
}
