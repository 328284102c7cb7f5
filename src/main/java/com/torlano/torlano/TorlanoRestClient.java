/*
 * Sends HTTP requests to the web services base URL through one shared asynchronous client, and
 * hands each response to the caller's handler.
 */
package com.torlano.torlano;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.ByteArrayEntity;

public class TorlanoRestClient {
  private static final String BASE_URL = WebServicesConfig.WEBSERVICES_URL;

  private static AsyncHttpClient client = new AsyncHttpClient(); 

  public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
      client.get(getAbsoluteUrl(url), params, responseHandler);
  }
  
  /**
   * Posts the XML as a UTF-8 text/xml body to the base URL itself; the 30-second timeout is set on
   * the shared client, so later get calls keep it.
   */
  public static void webServiceCall(String xml, AsyncHttpResponseHandler responseHandler) {
	  String url = BASE_URL;
	  ByteArrayEntity data = null;
	  
	  try {
		  data = new ByteArrayEntity(xml.getBytes("UTF-8"));
	  } catch (Exception e) { }
	  
	  client.setTimeout(30000);
	  client.post(null, url, data, "text/xml; charset=utf-8", responseHandler);
  }

  private static String getAbsoluteUrl(String relativeUrl) {
      return BASE_URL + relativeUrl;
  }
}
