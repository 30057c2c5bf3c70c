/*
 * Sends GET or POST requests with the given parameters to a single script URL, built from the
 * training.server system property (or a default) plus /index.php, through one shared asynchronous
 * HTTP client whose handlers receive the replies.
 */
package de.mellevel.training;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class WWWClient {
	
	private static final String BASE_URL = System.getProperty("training.server", "https://training.rowing-club.example") + "/index.php";

	  private static AsyncHttpClient client = new AsyncHttpClient();

	  public static void get(RequestParams params, AsyncHttpResponseHandler responseHandler) {
	      client.get(BASE_URL, params, responseHandler);
	  }
	  public static void post(RequestParams params, AsyncHttpResponseHandler responseHandler) {
	      client.post(BASE_URL, params, responseHandler);
	  }
}
