/*
 * Forwards events from a BackFlowFloatView to a BackFlowViewManager. A position change stores the
 * float's new top as the manager's float Y. A click reports a stat, then starts the manager's
 * target package in a fresh or reset task. All state is read through the manager's static
 * accessors, so the manager field must be set before the view reports anything.
 */
package com.nearme.jumper.backflow;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

/**
 * Routes float view events back to the manager through its static accessors.
 */
class BackFlowFloatEventListener implements BackFlowFloatView.OnEventChangeListener {
	/**
	 * Assigned after construction; every handler passes it to the manager's static accessors.
	 */
	public BackFlowViewManager manager;

	@Override
	public void onPositionChanged(int top) {
		BackFlowViewManager.setFloatY(this.manager, top);
	}

	@Override
	public void onClick(View view) {
		// The click is reported before the target check, so it counts even when nothing is
		// launched.
		if (BackFlowViewManager.getStatCallBack(this.manager) != null) {
			BackFlowViewManager.getStatCallBack(this.manager).onFloatClicked();
		}
		if (BackFlowViewManager.getTargetPackage(this.manager) == null) {
			return;
		}
		PackageManager packageManager = BackFlowViewManager.getContext(this.manager).getPackageManager();
		Intent launchIntent = packageManager.getLaunchIntentForPackage(BackFlowViewManager.getTargetPackage(this.manager));
		// Returns when there is no launch intent, for example when the package is not installed or
		// has no launcher activity.
		if (launchIntent == null) {
			return;
		}
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Required because the stored context may not be an Activity.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BackFlowViewManager.getContext(this.manager).startActivity(launchIntent);
	}
}
