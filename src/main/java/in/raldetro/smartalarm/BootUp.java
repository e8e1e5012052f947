/*
 * A service that returns no binder and does nothing when created.
 */
package in.raldetro.smartalarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BootUp extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		
	}

}
