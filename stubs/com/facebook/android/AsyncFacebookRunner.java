// Stand-in for the Facebook Android SDK's AsyncFacebookRunner. No Facebook server can be reached
// from this build, so every request ends in onIOException; nothing is posted.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener) {
		listener.onIOException(new IOException("No Facebook server is reachable for " + graphPath),
				null);
	}
}
