// Stand-in for the Facebook Android SDK's Facebook class. It reaches no Facebook server and signs
// nobody in: authorize always answers that Facebook sign-in is not available here.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	private final String appId;
	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onFacebookError(new FacebookError("Facebook sign-in is not available (app "
				+ appId + "): this build has no Facebook service"));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}
}
