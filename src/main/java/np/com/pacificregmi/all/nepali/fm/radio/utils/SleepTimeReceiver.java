/*
 * Ends a sleep timer when its broadcast arrives. It clears the saved timer if it is still marked
 * on, then sends the STOP action to RadioPlayerService. The stop is sent whether or not the timer
 * flag was set.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import np.com.pacificregmi.all.nepali.fm.radio.services.RadioPlayerService;

public class SleepTimeReceiver extends BroadcastReceiver {

	public SharedPref sharedPref;

	@Override
	public void onReceive(Context context, Intent intent) {

		sharedPref = new SharedPref(context);

		if (sharedPref.getIsSleepTimeOn()) {
			sharedPref.setSleepTime(false, 0, 0);
		}
		Intent playerService = new Intent(context, RadioPlayerService.class);
		playerService.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.STOP");
		context.startService(playerService);

	}

}
