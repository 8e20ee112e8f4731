/*
 * Static helpers for networking and device identifiers. In sendRequest, GET parameters become a
 * URL-encoded query string from buildQueryString. Every other method sends a multipart POST:
 * String fields come from buildMultipartBody and byte[] fields become file parts. readStream then
 * collects the body or the error body into one string. The device helpers return the advertising
 * ID through ResultCallback on a new thread, and also read the Wi-Fi MAC, the first non-loopback
 * IP and the Android ID. md5, parseJson and logDebug serve other classes, and logging depends on
 * the shared enabled flag.
 */
package com.talsaren.android;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.talsaren.android.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GameUtil {
	/**
	 * When false, logDebug writes nothing. The flag is public and static, so it is shared by every
	 * caller.
	 */
	public static boolean enabled = true;
    /**
     * Receives code 0 with the ID on success, or -1 with an empty string on failure.
     */
    public interface ResultCallback {
		void onResult(int code,String message);
    }
    public static void getGoogleAdId(final Context context, final ResultCallback callback){
    	LogUtil.log("TalsaRenUtil", "进入MobileApp的获取GoogleAd()方法");		
		// getAdvertisingIdInfo must not be called on the main thread, so it runs on a new thread.
		// The callback is therefore invoked on that background thread, not on the caller's thread.
		new Thread() {
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
					String googleId = adInfo.getId();
					LogUtil.log("TalsaRenUtil", "googleId:" + adInfo.getId());
					callback.onResult(0, googleId);
				} catch (Exception e) {
					LogUtil.log("TalsaRenUtil", "googleId not find.");
					callback.onResult(-1, "");
				}
			}
		}.start();
    }
    
    /**
     * Only String values are written. Other types such as byte[] are skipped here and sent as file
     * parts by sendRequest. The caller must already have written the opening boundary line.
     */
    public static String buildMultipartBody(Bundle params,String boundary) {
		if (params == null)
			return "";

		StringBuilder sb = new StringBuilder();
		Set keys = params.keySet();
		Iterator iterator = keys.iterator();
		for (; iterator.hasNext();) {
			String key = (String) iterator.next();
			Object p = params.get(key);
			if (p instanceof String) {
				String v = (String) p;
				// Every String field is followed by a boundary line, so this text ends with an open
				// boundary; sendRequest writes the closing "--boundary--" after the file parts.
				sb
						.append("Content-Disposition: form-data; name=\""
								+ key + "\"\r\n\r\n" + v);
				String ss = "\r\n--" + boundary + "\r\n";
				sb.append(ss);
			}

		}
		return sb.toString();
	}

	/**
	 * For example, a="x y" and b="1" give "a=x+y&b=1", in the Bundle's key order. Non-String
	 * values are skipped without adding an "&", because first flips only when a pair is written.
	 */
	public static String buildQueryString(Bundle params) {
		if (params == null)
			return "";
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		Set keys = params.keySet();
		Iterator iterator = keys.iterator();
		for (; iterator.hasNext();) {
			String key = (String) iterator.next();
			Object p = params.get(key);
			if(p instanceof String){
				if (first)
					first = false;
				else
					sb.append("&");
				sb.append((new StringBuilder()).append(URLEncoder.encode(key))
						.append("=").append(URLEncoder.encode(params.getString(key)))
						.toString());
			}
			
		}

		return sb.toString();
	}

    public static String sendRequest(String url,String method,Bundle parameters,String Accept) 
    		throws IOException {
    	// The "?" is appended even when no String values exist, which leaves a URL ending in "?".
    	if(method.equals("GET")&&parameters!=null){
    		url = url + "?" + GameUtil.buildQueryString(parameters);
    	}
    	logDebug("TalsaRenUtil",method+" URL: "+ url);
    	URL remoteURL = new URL(url);	
    	HttpURLConnection connection = null;
    	// HTTPS 使用系统默认的证书与主机名校验
    	connection = (HttpURLConnection) remoteURL.openConnection();
    	// The connect and read phases each time out after 15 seconds.
    	connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " TalsaRen Android SDK "
				+ "Android2.0.2");
		// Accept must be non-null. Pass "" to omit the header.
		if (!Accept.equals("")) {
			connection.setRequestProperty("Accept", Accept);
		}
		
		// Any method other than "GET" is sent as a POST. Here parameters must be non-null, or
		// keySet throws a NullPointerException.
		if(!method.equals("GET")){
			String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
			Bundle files = new Bundle();
			Set<String> keys =parameters.keySet();
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				Object p = parameters.get(key);
				logDebug("TalsaRenUtil",key+" : "+p+"..........1111");
				// Only byte[] values are collected as file parts. String values go through
				// buildMultipartBody, and values of other types are not sent.
				if(p instanceof byte[]){
					files.putByteArray(key, (byte[])p);
				}
			}
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					new StringBuilder().append("multipart/form-data").append(
							";boundary=").append(boundary).toString());
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.connect();
			OutputStream baos = new BufferedOutputStream(connection
					.getOutputStream());

			// The body is written in this order: an opening boundary, the String fields each
			// ending in a boundary, another boundary line, each file part closed by a boundary,
			// and finally the closing "--boundary--".
			baos.write(new StringBuilder().append("--").append(boundary)
					.append("\r\n").toString().getBytes());
			baos.write(buildMultipartBody(parameters, boundary).getBytes());
			
			baos.write(new StringBuilder().append("\r\n").append("--").append(boundary)
					.append("\r\n").toString().getBytes()); 
			if (!files.isEmpty()) {
				Set set = files.keySet();
				Iterator iterator1 = set.iterator();
				for (; iterator1.hasNext();) {
					String key = (String) iterator1
							.next();
		
					// The key serves as both the field name and the filename, and every file gets
					// the same generic content type.
					baos.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
							+ key + "\"\r\n").getBytes());
					
					baos.write(new StringBuilder().append("Content-Type: ").append("content/unknown")
							.append("\r\n")
							.append("\r\n").toString().getBytes());
					baos.write(files.getByteArray(key));

					baos.write(new StringBuilder().append("\r\n").append("--").append(boundary)
							.append("\r\n").toString().getBytes()); 
				}

			}

			baos.write(new StringBuilder().append("\r\n").append("--").append(boundary)
					.append("--\r\n").toString().getBytes());
			// The stream is flushed but not closed here. The response is then read from the same
			// connection.
			baos.flush();
			
		}

		String response;
		// An IOException from getInputStream, including one raised by an HTTP error status, falls
		// back to the error stream. If that stream is null or empty, the fixed JSON with code -1
		// is returned instead, so GameResponse still has something to parse.
		try {
			response = readStream(connection.getInputStream());
		} catch (FileNotFoundException e) {
			response = readStream(connection.getErrorStream());
		}catch(IOException ioe){
			response = readStream(connection.getErrorStream());
		}
		if (response.equals("") || response == null) {
			response = "{\"code\":-1,\"message\":\"NetWork error.\"}";
		}
		logDebug("TalsaRenUtil", ":Response:" + response);
		return response;
		
    }
    
    /**
     * Lines are joined with no separator, so a multi-line body loses its line breaks. A null
     * stream yields "".
     */
    private static String readStream(InputStream is) throws IOException {
    	if(is!=null){
        String line;
        StringBuilder builder = new StringBuilder(); 
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        is.close();
        return builder.toString();
    	}else{
    		return "";
    	}
    }
    
    /**
     * Returns 32 lowercase hex characters, or null if hashing fails for any reason, including a
     * null param.
     */
    public static String md5(String param) {   
        StringBuffer buffer = new StringBuffer(32);
        String s = null;   
        try {   
            byte tmp[] = MessageDigest.getInstance("MD5").digest(param.getBytes("utf-8"));
            // Each byte is masked to 0-255 and OR'd with 0x100, so toHexString always gives three
            // digits. For example, 0x0a becomes "10a", and substring(1, 3) keeps "0a".
            for (int i = 0; i < tmp.length; i++) {
                // 每个字节转换成两位 16 进制字符
                buffer.append(Integer.toHexString(tmp[i] & 0xff | 0x100).toUpperCase().substring(1, 3));
            }   
        } catch (Exception e) {   
            return s;
        }   
        s = buffer.toString().toLowerCase();
        return s;   
    } 
    public static String getMacAddress2(Context context) {  
        String macAddress = "";  
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
        macAddress = wifiInfo.getMacAddress();
        return macAddress;  
    }  
    /**
     * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6.
     * Returns null when none is found or a SocketException occurs.
     */
    public static String getIpAddress(Context context) {  
    	String ipAddress =null;   

        try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress()) {  
                        ipAddress= inetAddress.getHostAddress().toString();  
                        return ipAddress;  
                    }  
                }  
            }  
        } catch (SocketException ex) {  
            Log.e("WifiPreference IpAddress", ex.toString());  
        }  
    
    return ipAddress;  
    }  
    public static String getAndroidId(Context context){
    	String AndroidId = Settings.Secure.getString(context.getContentResolver(), 
    			Settings.Secure.ANDROID_ID);
		return AndroidId;
    	
    }
    /**
     * nextValue is cast to JSONObject, so input that is a JSON array or a bare value throws
     * ClassCastException rather than JSONException. GameResponse catches both because it catches
     * Exception.
     */
    public static JSONObject parseJson(String jsonString) throws JSONException{
		JSONTokener tokener = new JSONTokener(jsonString);
		return (JSONObject) tokener.nextValue();
	}
    public static void logDebug(String type,String content){
        // Null and empty messages are skipped even when logging is enabled.
        if (enabled && content != null && !content.equals("")) {
                Log.d(type,content);
        }
    }
}
