/*
 * Fetches an optional text message from the training server and keeps it until the activity's
 * refresh step shows it. readMessageFromServer posts the device string, and a successful reply
 * sets currentMessage and the showMessage flag, which isShowMessage reports and getMessage clears.
 */
package de.mellevel.training;

import android.app.Application;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.Charset;

public class Network extends Application {
	
	private String currentMessage;
	private boolean showMessage = false;

	public Network() {
		
	}

	/**
	 * @return whether a received message is waiting to be shown
	 */
	public boolean isShowMessage() {
		return showMessage;
	}
	
	public String getMessage() {
		this.showMessage = false;
		return currentMessage;
	}
	
	public void readMessageFromServer(String nr)  {
		RequestParams params = new RequestParams();
		params.put("getMessage", nr);
		 WWWClient.post(params,new AsyncHttpResponseHandler() {
		     @Override
		     public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		         String html = new String(response, Charset.defaultCharset());
		         // Line breaks are dropped and only the text before the first ';' is kept, so "Hi
		         // all;x\n" gives "Hi all"; a reply of 0 or 1 characters sets no flag.
		         final String[] html2 = html.replaceAll("[\n\r]", "").split(";");
		         currentMessage = html2[0];
		         if (currentMessage.length()>1) {
		    		 showMessage = true;
		     	 }
		     }

		     @Override
		     public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			     
		     }
		 });
	}
}
