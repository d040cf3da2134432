/*
 * Wires the controls of ScanActivity's graph page: the stop and toggle buttons, the status text, a
 * vertical-drag zoom on the scroll view, and the toggle menus. The constructor fetches the views
 * and keeps the ScanWiFi view, which it makes ten screen widths wide. updateState is called with
 * running and full flags; the first running call after a version change refreshes tab 1 once.
 * showMenu fills a list with either the setting toggles or the scan view's names, and
 * ToggleItemClickListener and ToggleListAdapter read and write activity and scanView through this
 * object.
 */
package com.fenmenix.iwscan;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public final class ScanControls implements View.OnClickListener, View.OnTouchListener
{
	ScanActivity activity = null;
	ScanWiFi scanView = null;
	private TextView stopButton = null;
	private TextView toggleButton = null;
	private TextView statusText = null;
	/**
	 * Cleared the first time updateState sees a running scan, so tab 1 is refreshed at most once
	 * per instance.
	 */
	private boolean needsUpgrade = true;
	private float lastTouchY;
	
	public ScanControls(ScanActivity owner)
	{
		activity = owner;
		// True means the stored version is older than the built one.
		needsUpgrade = activity.appVersionBefore(activity.getString(R.string.app_version));
		stopButton = (TextView) activity.findViewById(R.id.stopButton);
		stopButton.setOnClickListener(this);
		toggleButton = (TextView) activity.findViewById(R.id.toggleButton);
		toggleButton.setOnClickListener(this);
		statusText = (TextView) activity.findViewById(R.id.statusText);
		// The status text's clicks go to the activity, not to this class's onClick.
		statusText.setOnClickListener(activity);
		// On the scroll view itself: it takes every touch on the graph page, so a listener on the
		// page around it would never hear a drag.
		activity.findViewById(R.id.hul_scroll).setOnTouchListener(this);
		scanView = (ScanWiFi) activity.findViewById(R.id.scanWiFi);
		scanView.setEnabled(true);
		// Must follow the lookup of scanView, because updateWidth reads its layout params.
		updateWidth();
	}
	
	public final ScanWiFi getScanView()
	{
		return scanView;
	}
	
	@SuppressLint("SetTextI18n")
	public final void updateState(boolean isRunning, boolean isFull)
	{
		// Set on every call, so the status text shows both the running and the stopped state.
		statusText.setActivated(isRunning);

		if (isRunning && needsUpgrade)
		{
			needsUpgrade = false;
			activity.refreshTab(1);
		}
		
		// Unlike tab 1, tab 2 is refreshed on every running call that reports full.
		if (isRunning && isFull)
			activity.refreshTab(2);
		
		// Shows the not-licensed message on every running call while license is null and shell is
		// anything but "sh".
		if (isRunning && activity.license == null && !activity.shell.equals("sh"))
			activity.showMessage(null, R.string.error_not_licensed);
		
		// Listeners are registered again on each running call; they are the same ones set in the
		// constructor.
		if (isRunning)
			stopButton.setOnClickListener(this);
		
		if (isRunning)
			toggleButton.setOnClickListener(this);
		
		// Button texts are only set while running; a call with isRunning false leaves them
		// unchanged.
		if (isRunning)
			stopButton.setText(R.string.action_stop);
		
		if (isRunning)
			toggleButton.setText(R.string.action_toggle);
	}
	
	/**
	 * Mode 1 lists the names from scanView.collectNames. Any other mode lists thirteen fixed
	 * toggle labels, whose order must match positions 0 to 12 in ToggleItemClickListener and
	 * ToggleListAdapter. The same mode goes to both the adapter and the listener so that drawing
	 * and taps agree, and the method always returns true.
	 */
	public final boolean showMenu(ListView listView, int mode)
	{
		listView.setAdapter(new ToggleListAdapter(this, activity, R.layout.menu_item, (mode == 1
				? scanView.collectNames(". .")
				: new String[]{
						activity.getString(R.string.item_1_names)
						, activity.getString(R.string.item_3_batch_updates)
						, activity.getString(R.string.item_4_auto_load_updates)
						, activity.getString(R.string.item_5_show_details)
						, activity.getString(R.string.item_6_contour_1d)
						, activity.getString(R.string.item_7_contour_2d)
						, activity.getString(R.string.item_15_contour_3d)
						, activity.getString(R.string.item_8_time_x_amplitude)
						, activity.getString(R.string.item_16_contour_state)
						, activity.getString(R.string.item_9_show_ch1)
						, activity.getString(R.string.item_10_minor_grid)
						, activity.getString(R.string.item_11_monochrome)
						, activity.getString(R.string.item_12_show_lists)
		}), mode));
		listView.setOnItemClickListener(new ToggleItemClickListener(this, mode, listView));
		return true;
	}
	
	public final View getSpinnerView()
	{
		return activity.findViewById(R.id.spinnerView);
	}
	
	@SuppressWarnings("deprecation")
	public final void updateWidth()
	{
		// Sets the width to ten times the display width in pixels; a 1080 px display, for example,
		// gives the graph a 10800 px width.
		scanView.getLayoutParams().width = activity.getResources().getDisplayMetrics().widthPixels * 10;
	}
	
	@Override public final void onClick(View view)
	{
		switch (view.getId())
		{
			// The stop button calls startScan(false) on the scan tab, as the swipe refresh does.
			case R.id.stopButton:
				activity.getScanTab().startScan(false);
				break;
			case R.id.toggleButton:
				activity.showSignals = activity.showSignals ? false : true;
				break;
		}
	}
	
	/**
	 * Each vertical drag of more than 100 px since the last step zooms the scan view by 5 in the
	 * drag's direction and moves the reference point. For example, moving from y=500 to y=390
	 * calls zoom(-5) and makes 390 the new base. Returning false leaves the event to the scroll
	 * view as well.
	 */
	@Override public final boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			lastTouchY = event.getY();

		if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(lastTouchY - event.getY()) > 100.f)
		{
			scanView.zoom(lastTouchY > event.getY() ? -5 : 5);
			lastTouchY = event.getY();
		}
		return false;
	}
}
