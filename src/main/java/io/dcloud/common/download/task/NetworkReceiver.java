/*
 * Forwards Android connectivity and SIM-state broadcasts to the event processor given at
 * construction, as events for the AppMgr module.
 */
package io.dcloud.common.download.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.dcloud.common.core.Event;
import io.dcloud.common.core.EventProcessor;
import io.dcloud.common.core.Modules;

public class NetworkReceiver extends BroadcastReceiver{
	
	EventProcessor eventSink = null;
	NetworkReceiver(EventProcessor eventSink)
	{
		this.eventSink = eventSink;
	}

	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored; both events are sent with the same code 1 and an argument
		// array whose first slot names the event type and whose other slots are null.
		if(intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
		{
			eventSink.processEvent(Modules.ModuleType.AppMgr, 1,  new Object[]{Event.EventType.onDeviceNetChanged, null, null});
		}
		else if(intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED"))
		{
			eventSink.processEvent(Modules.ModuleType.AppMgr, 1,  new Object[]{Event.EventType.onSimStateChanged, null, null});
		}
	}

}
