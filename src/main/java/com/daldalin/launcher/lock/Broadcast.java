/*
 * Disables the system keyguard on every broadcast, then starts IphoneLockscreenActivity when the
 * action is screen-off.
 */
package com.daldalin.launcher.lock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Broadcast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard").disableKeyguard();

		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			Intent i	=	new Intent(context, IphoneLockscreenActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an instance already on top instead of stacking
			// another.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// NEW_TASK is needed because a receiver's context is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(i);	
		}
	}

}
