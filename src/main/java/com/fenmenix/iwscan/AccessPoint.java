/*
 * Holds one scanned network's state for the ScanWiFi graph: its identity, signal, frequency,
 * lifetime and a 20-slot history, plus drawing fields seeded from the owner at creation. Each new
 * instance takes the next palette colour and records the owner's current sample count as its
 * start.
 */
package com.fenmenix.iwscan;

final class AccessPoint
{
	private ScanWiFi owner;
	public String ssid, bssid;
	public String[] tags;
	public float signal;
	public int frequency, channelWidth, centerFrequency, lifetime, color, startX, historyIndex;
	public boolean hidden;
	public float bottomY;
	public float[] history;
	private AccessPoint(ScanWiFi owner)
	{
		this.owner = owner;
		this.hidden = false;
		// The counter is post-incremented and wrapped by the palette length, so colours cycle in
		// creation order; with N colours, the (N+1)th instance reuses the first.
		color = owner.PALETTE[owner.colorCounter ++ % owner.PALETTE.length];
		bottomY = owner.frequencyRange.bottom;
		history = new float[20];
		historyIndex = 0;
		startX = owner.sampleCount;
	}
	/**
	 * The byte argument is ignored; this package-visible constructor only delegates to the private
	 * one.
	 */
	AccessPoint(ScanWiFi owner, byte unused)
	{
		this(owner);
	}
	public final boolean isHidden()
	{
		// Also hidden when lifetime is negative, or signal is under -75 while hideBelow75, or under -85
		// while hideBelow85.
		return hidden || lifetime < 0 || signal < -75.f && owner.activity.hideBelow75 || signal < -85.f && owner.activity.hideBelow85;
	}
}
