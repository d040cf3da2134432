/*
 * Draws a horizontally scrollable chart of nearby Wi-Fi networks, with frequency on the x axis and
 * signal level in dBm on the y axis. updateGraph merges each batch of parsed scan entries into a
 * list of AccessPoint records matched by BSSID. It then ages out networks that stop appearing and
 * re-sorts the list. onDraw repaints from that shared list and reschedules itself roughly every 50
 * ms, so peaks glide toward their latest signal. The 2.4 GHz and 5 GHz bands sit side by side
 * through a fixed frequency offset, and the selection methods read and flip each record's hidden
 * flag by BSSID.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class ScanWiFi extends View
{
	int colorCounter = 0;
	/**
	 * Cast from the constructor's context, so the view only works inside a ScanActivity; it
	 * supplies the display options and receives error text.
	 */
	ScanActivity activity = null;

	private ArrayList networks = new ArrayList();
	private ArrayList labelBounds = new ArrayList();
	private HorizontalScrollView scrollView = null;
	private Canvas canvas = null;
	private Paint paint = new Paint();
	private Path path = new Path();
	private Rect textBounds = new Rect();
	private RectF graphRect = null;
	private RectF legendRect = null;
	/**
	 * Axis limits packed into a Rect: left and right are frequencies in MHz, top and bottom the
	 * strongest and weakest levels in dBm, so height() is bottom minus top, -60 at start.
	 */
	Rect frequencyRange = new Rect(2397, -45, 5890, -105);

	private float margin, halfMargin, quarterMargin;
	private float textHeight;
	private Runnable redrawTask = new InvalidateRunnable(this);
	private Random random = new Random();
	private static final int[] GRADIENT_COLORS = { 0xff008000, 0xfffff000, 0xff800000 };
	private static final float[] GRADIENT_POSITIONS = { 0.5f, 0.76f, 0.99f };

	static final int[] PALETTE = { 0xffc08000, 0xff800000, 0xff0080c0, 0xff008000, 0xff800080, 0xff00c0c0,
		0xffffe080, 0xff8080ff, 0xffc080c0, 0xff80c080, 0xffff8080, 0xffc0ff40, 0xff804000 };
	int sampleCount = 0;
	private int lastScrollX = 0;
	/**
	 * Counts draws since the scroll position last changed; a change resets it to -10, and signal
	 * labels appear only once it climbs above 0.
	 */
	private int scrollStall = 0;

	private static final HashMap FREQUENCY_LABELS = new WifiChannelMap();

	public ScanWiFi(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.activity = (ScanActivity) context;
		this.paint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.ui_text_size_graph));
		this.paint.getTextBounds("T", 0, 1, this.textBounds);
		this.textHeight = this.textBounds.height();
		// Margins come from integer pixel sizes, so halves and quarters truncate, e.g. 9 px gives
		// 4 and 2.
		this.margin = this.getResources().getDimensionPixelSize(R.dimen.ui_margin);
		this.halfMargin = this.getResources().getDimensionPixelSize(R.dimen.ui_margin) / 2;
		this.quarterMargin = this.getResources().getDimensionPixelSize(R.dimen.ui_margin) / 4;
	}

	private float frequencyToX(float freq)
	{
		// One graphRect width spans 100 MHz from frequencyRange.left, and frequencies above 5000
		// shift down by 2498 so the 5 GHz band follows the 2.4 GHz one; 2412 maps 0.15 widths
		// right, 5180 maps to 5180 - 2397 - 2498 = 285, i.e. 2.85 widths.
		return this.graphRect.left + this.graphRect.width() * (freq - frequencyRange.left - (freq > 5000 ? 2498 : 0)) / 100;
	}

	private float levelToY(float level)
	{
		// Linear map putting frequencyRange.top on graphRect.top and frequencyRange.bottom on
		// graphRect.bottom; with -45 and -105, level -75 gives top + height * (-30) / (-60), the
		// middle.
		return this.graphRect.top + this.graphRect.height() * (level - frequencyRange.top) / frequencyRange.height();
	}

	public static int channelToFrequency(int channel)
	{
		// Uses 5 MHz channel spacing from 5000, so channel 36 gives 5180.
		return 5000 + (5 * channel);
	}

	public static String frequencyLabel(int frequency)
	{
		String label = (String) ScanWiFi.FREQUENCY_LABELS.get(frequency);
		return label == null ? "0" : label;
	}

	public final void zoom(int delta)
	{
		// Only the strongest shown level moves, clamped at -80 so at least 25 dB stays visible
		// above the initial bottom of -105.
		this.frequencyRange.top = Math.max(this.frequencyRange.top + delta, -80);
	}

	public final void updateGraph(ArrayList parsed, int lifetime)
	{
		// Entries map numeric string keys to text, "4" being the BSSID used for matching; each
		// entry is parsed in its own try, so a malformed one is reported without stopping the
		// rest.
		Iterator entries = parsed.iterator();
		while (entries.hasNext())
		{
			HashMap entry = (HashMap) entries.next();
			try
			{
				// find the network by BSSID or add a new one
				int index = 0;
				AccessPoint ap = null;
				while (index < this.networks.size())
				{
					ap = (AccessPoint) this.networks.get(index);
					if (ap.bssid.equals(entry.get("4")))
						break;
					index++;
				}
				if (index == this.networks.size())
					this.networks.add(ap = new AccessPoint(this, (byte) 0));

				// SSIDs longer than 21 characters are cut to 21 plus an ellipsis.
				ap.ssid = ((String) entry.get("0")).length() > 21 ?
					((String) entry.get("0")).substring(0, 21) + "..." : (String) entry.get("0");
				ap.bssid = (String) entry.get("4");

				String bssid = (String) entry.get("4");
				String auth = (String) entry.get("6");
				String ciphers = (String) entry.get("5");
				String wps = (String) entry.get("7");
				String bssLoad = (String) entry.get("9");
				String model = (String) entry.get("10");
				// When auth, ciphers, WPS and BSS load are all blank, trim leaves an empty string,
				// so no empty tag is added.
				String details = (auth.replace("ESS", "") + " " + ciphers + " " + wps + " " + bssLoad).trim();
				ArrayList tags = new ArrayList();
				if (!bssid.isEmpty()) tags.add(bssid);
				if (!details.isEmpty()) tags.add(details);
				if (!model.isEmpty()) tags.add(model);
				ap.tags = (String[]) tags.toArray(new String[0]);

				ap.frequency = Integer.parseInt((String) entry.get("2"));
				ap.centerFrequency = Integer.parseInt((String) entry.get("11"));
				// Only the text before the first '+' is parsed as the width in MHz.
				ap.channelWidth = Integer.parseInt(((String) entry.get("8")).split("[+]")[0]);
				ap.signal = Integer.parseInt((String) entry.get("3"));
				// The extra 2 offsets the decrement in the aging loop below, so a record just seen
				// ends this call at lifetime + 1.
				ap.lifetime = lifetime + 2;
			}
			catch (Exception e) { this.activity.setDetailText("graph.update: " + e.toString()); }
		}

		// age detected networks and purge lost networks
		for (int index = 0; index < this.networks.size(); ++index)
		{
			AccessPoint ap = (AccessPoint) this.networks.get(index);
			// Post-decrement: a record is removed once its lifetime was already -10 or less, and
			// index-- keeps the loop from skipping the element that shifts into its slot.
			if (ap.lifetime-- <= -10)
				this.networks.remove(index--);
			else
			{
				// When lifetime first reaches 0 the signal drops to the graph floor so the peak
				// sinks; removal follows 11 updates later.
				if (ap.lifetime == 0)
					ap.signal = this.frequencyRange.bottom;
				// Once startX + historyIndex reaches 20, startX falls by one per update, holding
				// the sum at 20 until startX is 0.
				if (ap.startX + ap.historyIndex == 20 && ap.startX > 0)
					--ap.startX;
				ap.history[(ap.historyIndex++) % 20] = ap.signal;
			}
		}
		// Re-sorting after each update fixes the order both draw passes walk.
		Collections.sort(this.networks, new SignalComparator(this));

		this.sampleCount = Math.min(this.sampleCount + 1, 20);
	}

	/**
	 * Returns true as soon as any record has its hidden flag set.
	 */
	public final boolean hasSelected()
	{
		Iterator networks = this.networks.iterator();
		while (networks.hasNext())
			if (((AccessPoint) networks.next()).hidden)
				return true;
		return false;
	}

	public final boolean toggleSelection(String bssid)
	{
		// Flips hidden on the first record with this BSSID and returns the new state; false when
		// none matches.
		boolean value = false;
		Iterator networks = this.networks.iterator();
		while (networks.hasNext())
		{
			AccessPoint ap = (AccessPoint) networks.next();
			if (ap.bssid.equals(bssid))
				{ ap.hidden = value = !ap.hidden; break; }
		}
		return value;
	}

	public final boolean isSelected(String bssid)
	{
		boolean value = false;
		Iterator networks = this.networks.iterator();
		while (networks.hasNext())
		{
			AccessPoint ap = (AccessPoint) networks.next();
			if (ap.bssid.equals(bssid))
				{ value = ap.hidden; break; }
		}
		return value;
	}

	public final String[] collectNames(String bssid)
	{
		// Starts from a SingleStringList built with the given BSSID, then appends every record's
		// BSSID except those neither hidden nor seen recently enough to keep lifetime at 0 or
		// above.
		ArrayList list = new SingleStringList(this, bssid);
		Iterator networks = this.networks.iterator();
		while (networks.hasNext())
		{
			AccessPoint ap = (AccessPoint) networks.next();
			if (!ap.hidden && ap.lifetime < 0)
				continue;
			list.add(ap.bssid);
		}
		return (String[]) list.toArray(new String[0]);
	}

	@Override
	public void onDraw(Canvas c)
	{
		long start = System.currentTimeMillis();

		// graphRect is one tenth of the view width, the 100 MHz span frequencyToX uses, while
		// gridlines reach across the full scrollable width.
		int landscape = getWidth() / 10;
		int portLand = getHeight();
		this.scrollView = this.scrollView != null ? this.scrollView :
			(HorizontalScrollView) this.activity.findViewById(R.id.hul_scroll);
		// The counter climbs only while the scroll view is absent or unmoved, so after any scroll
		// the signal labels need 11 still draws to reappear.
		this.scrollStall = this.scrollView == null || this.scrollView.getScrollX() == this.lastScrollX ?
			this.scrollStall + 1 : -10;
		// scrollView is looked up again on each draw until it is found.
		this.lastScrollX = this.scrollView != null ? this.scrollView.getScrollX() : this.lastScrollX;
		this.graphRect = new RectF(0, this.textHeight + this.margin * 3,
			landscape, portLand - this.textHeight - this.margin * 3);
		this.legendRect = new RectF(0, portLand - portLand / 4, landscape, portLand - this.margin);
		this.canvas = c;

		// grid gridline color
		this.paint.setAntiAlias(false);
		this.paint.setStrokeWidth(1);
		this.paint.setColor(0x20ffffff);

		// horizontal gridlines
		for (int y = this.frequencyRange.top - 5; y > this.frequencyRange.bottom; y -= 5)
			this.canvas.drawLine(this.graphRect.left, this.levelToY(y), this.getWidth(), this.levelToY(y), this.paint);

		// minor horizontal gridlines
		this.paint.setColor(0x10ffffff);
		for (int y = this.frequencyRange.top - 5; y > this.frequencyRange.bottom && this.activity.showMinorLines; y -= 5)
			for (int n = 1; n < 5; ++n)
				this.canvas.drawLine(this.graphRect.left, this.levelToY(y + n), this.getWidth(), this.levelToY(y + n), this.paint);

		// signal levels
		this.paint.setAntiAlias(true);
		this.paint.setTextAlign(Align.RIGHT);
		this.paint.setColor(Color.WHITE);
		// Offsetting by lastScrollX keeps the dBm labels near the left edge of the part currently
		// scrolled into view.
		if (this.activity.showSignals && this.scrollStall > 0)
			for (int y = this.frequencyRange.top - 5; y > this.frequencyRange.bottom; y -= 5)
				this.canvas.drawText("" + y, this.lastScrollX + this.graphRect.right - this.halfMargin,
					this.levelToY(y) - this.halfMargin, this.paint);

		// vertical gridlines
		this.paint.setAntiAlias(false);
		this.paint.setColor(0x20ffffff);
		// A line every 5 MHz from 2402 to 2492, where the step becomes 2518 and jumps to 5010,
		// which frequencyToX places 20 MHz after 2492; 5 MHz steps then continue below the right
		// limit.
		for (int freq = this.frequencyRange.left, shift = 5; (freq += shift) < this.frequencyRange.right; shift = freq == 2492 ? 2518 : 5)
			this.canvas.drawLine(this.frequencyToX(freq), this.graphRect.top,
				this.frequencyToX(freq), this.graphRect.bottom, this.paint);
		this.paint.setAntiAlias(true);
		this.paint.setTextAlign(Align.CENTER);
		this.paint.setColor(Color.WHITE);
		// Same walk with 10 MHz text steps: 2402, 2412 … 2492, then 5010, 5020 and so on.
		for (int freq = this.frequencyRange.left, shift = 5; (freq += shift) < this.frequencyRange.right; shift = freq == 2492 ? 2518 : 10)
			this.canvas.drawText("" + freq, this.frequencyToX(freq), this.graphRect.bottom + this.margin + this.textHeight, this.paint);
		for (Iterator i = ScanWiFi.FREQUENCY_LABELS.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) i.next();
			this.canvas.drawText((String) entry.getValue(),
				this.frequencyToX((Integer) entry.getKey()), this.graphRect.top - this.margin, this.paint);
		}

		// Pass 0 draws every contour in sorted order so all shapes lie beneath the text; pass 1
		// walks the list backwards to place labels and animate peaks.
		for (int pass = 0; pass < 2; ++pass)
			for (int i = 0; i < this.networks.size(); ++i)
			{
				try
				{
					// fetch current AP
					AccessPoint ap = (AccessPoint) this.networks.get(pass == 0 ? i : this.networks.size() - i - 1);

					// draw contour
					if (pass == 0 && !ap.isHidden())
					{
						// Low channel edge in MHz, with width halved by integer division first,
						// e.g. center 5190 and width 40 give 5170.
						float p = ap.centerFrequency - ap.channelWidth / 2;
						this.paint.setAntiAlias(false);
						this.paint.setColor(this.activity.monochrome ? 0xffffe080 : ap.color);
						this.paint.setStrokeWidth(this.activity.showContourThird ? this.margin * 2 :
							this.activity.showContourAlt ? this.margin : this.halfMargin);
						// The gradient spans 0 dBm to the bottom level, so its color follows
						// height rather than the network.
						this.paint.setShader(this.activity.showGradient ? new LinearGradient(0, this.levelToY(0),
							0, this.levelToY(this.frequencyRange.bottom), ScanWiFi.GRADIENT_COLORS,
							ScanWiFi.GRADIENT_POSITIONS, Shader.TileMode.CLAMP) : null);
						this.path.rewind();
						float x0 = this.frequencyToX(p);
						float y0 = this.graphRect.bottom;
						this.path.moveTo(x0, y0);
						// One step per MHz; the first and last five steps drop toward the floor by
						// 60, 30, 15, 5 and 1 percent of the gap for sloped sides, e.g. bottomY
						// -60 over floor -105 puts the edge step at -60 - 45 * 0.6 = -87, plus up
						// to halfMargin pixels of random jitter.
						for (int step = 0; step < ap.channelWidth; ++step, p++)
						{
							float x1 = this.frequencyToX(p + 0.5f);
							float y1 = this.random.nextInt((int) this.halfMargin) +
								this.levelToY(step == 0 || step == ap.channelWidth - 1 ? ap.bottomY - (ap.bottomY - this.frequencyRange.bottom) * 0.6f :
								step == 1 || step == ap.channelWidth - 2 ? ap.bottomY - (ap.bottomY - this.frequencyRange.bottom) * 0.3f :
								step == 2 || step == ap.channelWidth - 3 ? ap.bottomY - (ap.bottomY - this.frequencyRange.bottom) * 0.15f :
								step == 3 || step == ap.channelWidth - 4 ? ap.bottomY - (ap.bottomY - this.frequencyRange.bottom) * 0.05f :
								step == 4 || step == ap.channelWidth - 5 ? ap.bottomY - (ap.bottomY - this.frequencyRange.bottom) * 0.01f : ap.bottomY);
							// Column mode fills one rectangle per MHz, narrowed by quarterMargin;
							// otherwise each quadTo uses the previous point as control and ends at
							// the midpoint, smoothing the outline.
							if (this.activity.showColumns)
								this.canvas.drawRect(this.frequencyToX(p), y1, this.frequencyToX(p + 1) - this.quarterMargin, this.graphRect.bottom, this.paint);
							else
								this.path.quadTo(x0, y0, (x0 + x1) / 2, (y0 + y1) / 2);
							x0 = x1;
							y0 = y1;
						}
						// p has reached the channel's high edge, so the path returns to the
						// baseline there.
						this.path.quadTo(x0, y0, this.frequencyToX(p), this.graphRect.bottom);
						this.paint.setAntiAlias(true);

						// All three contour options stroke the same path and differ only in the
						// width chosen above; the fill is used only when no contour option and no
						// column mode is on.
						if (this.activity.showContour)
						{
							this.paint.setStyle(Paint.Style.STROKE);
							this.canvas.drawPath(this.path, this.paint);
						}
						else if (this.activity.showContourAlt)
						{
							this.paint.setStyle(Paint.Style.STROKE);
							this.canvas.drawPath(this.path, this.paint);
						}
						else if (this.activity.showContourThird)
						{
							this.paint.setStyle(Paint.Style.STROKE);
							this.canvas.drawPath(this.path, this.paint);
						}
						else if (!this.activity.showColumns)
						{
							this.paint.setStyle(Paint.Style.FILL);
							this.canvas.drawPath(this.path, this.paint);
						}

						if (this.activity.showChannel1)
						{
							this.paint.setStrokeWidth(this.halfMargin);
							this.canvas.drawLine(this.frequencyToX(ap.frequency), this.levelToY(ap.bottomY) - this.margin - this.margin,
								this.frequencyToX(ap.frequency), this.levelToY(ap.bottomY) + this.quarterMargin, this.paint);
						}

						// Resetting style and shader keeps this network's gradient off later text
						// and shapes.
						this.paint.setStyle(Paint.Style.FILL);
						this.paint.setShader(null);
					}

					// draw labels
					if (pass == 1 && !ap.isHidden())
					{
						// Tag lines show only while details are on and the network was seen
						// recently (lifetime above 0).
						String[] names = this.activity.showWifiDetails && ap.lifetime > 0 ? ap.tags : new String[0];
						float w = this.paint.measureText(names.length > 0 && names[0].length() > ap.ssid.length() ? names[0] : ap.ssid);
						float gap = this.margin;
						// The box starts one text line plus margin above the peak and extends one
						// line plus margin per tag below it, with one extra margin when there are
						// tags.
						RectF bounds = new RectF(this.frequencyToX(ap.centerFrequency) - w / 2, this.levelToY(ap.bottomY) - (this.textHeight + this.margin),
							this.frequencyToX(ap.centerFrequency) + w / 2, this.levelToY(ap.bottomY) + (this.textHeight + this.margin) * names.length + (names.length > 0 ? this.margin : 0));
						// move the label up until it overlaps no earlier label
						for (int n = 0; n < this.labelBounds.size(); )
							if (RectF.intersects((RectF) this.labelBounds.get(n), bounds))
							{
								// Moves the box so its bottom is 1 px above the colliding label,
								// then rescans from the first label, since the move may cause a
								// new overlap; gap drops to 0 once moved.
								bounds.offset(0, ((RectF) this.labelBounds.get(n)).top - bounds.bottom - 1);
								gap = 0;
								n = 0;
							}
							else
								++n;
						this.labelBounds.add(bounds);

						// draw labels
						this.paint.setStyle(Paint.Style.FILL);
						this.paint.setTextAlign(Align.CENTER);
						this.paint.setColor(this.activity.monochrome ? 0xffc08000 : ap.color);
						this.paint.setShadowLayer(2, 0, 0, Color.BLACK);
						this.paint.setFakeBoldText(true);
						this.canvas.drawText(ap.ssid, bounds.centerX(), bounds.top + this.textHeight, this.paint);
						this.paint.setFakeBoldText(false);
						this.paint.setColor(Color.WHITE);
						float dy = bounds.top + this.textHeight + gap;
						for (String name: names)
							if ((dy += this.textHeight + this.margin) < this.graphRect.bottom)
								this.canvas.drawText(this.activity.maskMac(name), bounds.centerX(), dy, this.paint);
						this.paint.setShadowLayer(0, 0, 0, 0);
					}

					if (pass == 1)
						ap.bottomY += (ap.signal - ap.bottomY) / 5;
				}
				catch (Exception e) { this.activity.setDetailText("graph.draw: " + e.toString()); }
			}
		// Labels avoid only the other labels of the same frame.
		this.labelBounds.clear();

		this.removeCallbacks(this.redrawTask);
		// Removing the pending task first leaves at most one redraw queued; the delay aims at one
		// draw per 50 ms, or runs at once if drawing took longer.
		this.postDelayed(this.redrawTask, Math.max(50 - System.currentTimeMillis() + start, 0));
	}
}
