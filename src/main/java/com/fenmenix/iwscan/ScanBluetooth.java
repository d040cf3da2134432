/*
 * Draws a live chart of nearby Bluetooth devices on a custom View, with each device shown as a
 * bump whose height follows its signal in dBm and whose horizontal place is a randomly chosen
 * slot. Scan results arrive through updateDevices as maps keyed "addr", "name", "class", "type",
 * "vendor", "signal" and "bandw"; a null map instead ages every entry, so devices that stop
 * reporting sink to the floor and are later removed. onDraw paints the grid, axis numbers and
 * channel labels, then makes two passes over the shared devices list, bodies first and labels
 * second. It eases each bar toward its signal and reposts itself, so drawing repeats about every
 * 50 ms. The hosting Context must be the ScanActivity whose flags select the drawing styles.
 */
package com.fenmenix.iwscan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ScanBluetooth extends View {

	/**
	 * Colors for the optional vertical gradient fill, paired by index with gradientPositions; the
	 * gradient spans from signal 0 down to range.bottom, and since the first stop is at 0.5 the
	 * first color covers everything above the halfway point.
	 */
	private static final int[] gradientColors = new int[] { 0xff008000,
			0xfffff000, 0xff800000, };
	private static final float[] gradientPositions = new float[] { 0.5f, 0.76f,
			0.99f };
	static final int[] palette = new int[] { 0xffc08000, 0xff800000,
			0xff0080c0, 0xff008000, 0xff800080, 0xff00c0c0, 0xffffe080,
			0xff8080ff, 0xffc080c0, 0xff80c080, 0xffff8080, 0xffc0ff40,
			0xff804000 };

	// labels drawn above the plot, keyed by x position
	private static HashMap labels = new BluetoothChannelMap();

	int counter = 0;
	private ScanActivity activity = null;
	/**
	 * BluetoothScanResult entries, one per address, re-sorted after every update and read by both
	 * drawing passes.
	 */
	private ArrayList devices = new ArrayList();
	/**
	 * Label boxes placed so far in the current pass, used to push new labels clear of earlier
	 * ones.
	 */
	private ArrayList labelRects = new ArrayList();
	private Canvas canvas = null;
	private Paint paint = new Paint();
	private Path path = new Path();
	private Rect textBounds = new Rect();
	private RectF plotRect = null;
	private RectF barRect = null;
	private float textHeight;
	private float gap;
	private float halfGap;
	private float quarterGap;

	/**
	 * Visible window: left and right are x-axis units (2392..2492), top and bottom are dBm (-45
	 * down to -105). Because bottom is below top, height() is -60, which flips the y mapping so
	 * stronger signals plot higher.
	 */
	Rect range = new Rect(2392, -45, 2492, -105);

	/**
	 * Posted from the end of onDraw to invalidate the view again, which forms the redraw loop.
	 */
	private Runnable redrawTask = new Runnable() {
		@Override
		public void run() {
			ScanBluetooth.this.invalidate();
		}
	};

	/**
	 * Shared by the outline jitter and the random repositioning of devices.
	 */
	private Random random = new Random();
	private int frame = 0;

	/**
	 * The context is cast to ScanActivity, so inflating this view from any other context throws.
	 * Text height comes from the bounds of "T"; the gap fractions are integer-divided before being
	 * stored, so a text_gap of 3 px gives halfGap 1 and quarterGap 0.
	 */
	public ScanBluetooth(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.activity = (ScanActivity) context;
		this.paint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.text_size_label));
		this.paint.getTextBounds("T", 0, 1, this.textBounds);
		this.textHeight = this.textBounds.height();
		this.gap = getResources().getDimensionPixelSize(R.dimen.text_gap);
		this.halfGap = getResources().getDimensionPixelSize(R.dimen.text_gap) / 2;
		this.quarterGap = getResources().getDimensionPixelSize(R.dimen.text_gap) / 4;
	}

	/**
	 * Linear map from x-axis units to pixels: with the default range, 2442 lands at plotRect.left
	 * plus 50/100 of the width, the middle.
	 */
	private float toScreenX(float freq) {
		return this.plotRect.left + (freq - this.range.left)
				* this.plotRect.width() / this.range.width();
	}

	/**
	 * Maps dBm to pixels with range.top as the zero point; with top -45 and height -60, a signal
	 * of -75 gives top + (-30)*h/(-60) = top + h/2, and values above -45 fall above the plot.
	 */
	private float toScreenY(float signal) {
		return this.plotRect.top + (signal - this.range.top)
				* this.plotRect.height() / this.range.height();
	}
	
	/**
	 * Returns a readable name for the BluetoothDevice type constants and the decimal number for
	 * any other value.
	 */
	public static String deviceTypeName(int type) {
		switch (type) {
			case BluetoothDevice.DEVICE_TYPE_UNKNOWN: return "UNKNOWN";
			case BluetoothDevice.DEVICE_TYPE_CLASSIC: return "CLASSIC";
			case BluetoothDevice.DEVICE_TYPE_LE: return "LE";
			case BluetoothDevice.DEVICE_TYPE_DUAL: return "DUAL";
			default: return Integer.toString(type);
		}
	}
	
	/**
	 * Tries the full major-plus-minor class code first and falls back to the major class below.
	 */
	public static String deviceClassName(int dclass) {
		switch (dclass) {
			case 0x100: return "COMPUTER_UNCATEGORIZED";
			case 0x104: return "COMPUTER_DESKTOP";
			case 0x108: return "COMPUTER_SERVER";
			case 0x10C: return "COMPUTER_LAPTOP";
			case 0x110: return "COMPUTER_HANDHELD_PC_PDA";
			case 0x114: return "COMPUTER_PALM_SIZE_PC_PDA";
			case 0x118: return "COMPUTER_WEARABLE";
			case 0x200: return "PHONE_UNCATEGORIZED";
			case 0x204: return "PHONE_CELLULAR";
			case 0x208: return "PHONE_CORDLESS";
			case 0x20C: return "PHONE_SMART";
			case 0x210: return "PHONE_MODEM_OR_GATEWAY";
			case 0x214: return "PHONE_ISDN";
			case 0x400: return "AUDIO_VIDEO_UNCATEGORIZED";
			case 0x404: return "AUDIO_VIDEO_WEARABLE_HEADSET";
			case 0x408: return "AUDIO_VIDEO_HANDSFREE";
			case 0x410: return "AUDIO_VIDEO_MICROPHONE";
			case 0x414: return "AUDIO_VIDEO_LOUDSPEAKER";
			case 0x418: return "AUDIO_VIDEO_HEADPHONES";
			case 0x41C: return "AUDIO_VIDEO_PORTABLE_AUDIO";
			case 0x420: return "AUDIO_VIDEO_CAR_AUDIO";
			case 0x424: return "AUDIO_VIDEO_SET_TOP_BOX";
			case 0x428: return "AUDIO_VIDEO_HIFI_AUDIO";
			case 0x42C: return "AUDIO_VIDEO_VCR";
			case 0x430: return "AUDIO_VIDEO_CAMERA";
			case 0x434: return "AUDIO_VIDEO_CAMCORDER";
			case 0x438: return "AUDIO_VIDEO_MONITOR";
			case 0x43C: return "AUDIO_VIDEO_DISPLAY";
			case 0x440: return "AUDIO_VIDEO_CONFERENCING";
			case 0x448: return "AUDIO_VIDEO_GAMING_TOY";
			case 0x700: return "WEARABLE_UNCATEGORIZED";
			case 0x704: return "WEARABLE_WRIST_WATCH";
			case 0x708: return "WEARABLE_PAGER";
			case 0x70C: return "WEARABLE_JACKET";
			case 0x710: return "WEARABLE_HELMET";
			case 0x714: return "WEARABLE_GLASSES";
			case 0x800: return "TOY_UNCATEGORIZED";
			case 0x804: return "TOY_ROBOT";
			case 0x808: return "TOY_VEHICLE";
			case 0x80C: return "TOY_DOLL_ACTION_FIGURE";
			case 0x810: return "TOY_CONTROLLER";
			case 0x814: return "TOY_GAME";
			case 0x900: return "HEALTH_UNCATEGORIZED";
			case 0x904: return "HEALTH_BLOOD_PRESSURE";
			case 0x908: return "HEALTH_THERMOMETER";
			case 0x90C: return "HEALTH_WEIGHING";
			case 0x910: return "HEALTH_GLUCOSE";
			case 0x914: return "HEALTH_PULSE_OXIMETER";
			case 0x918: return "HEALTH_PULSE_RATE";
			case 0x91C: return "HEALTH_DATA_DISPLAY";
			default: {
				// Clearing the low eight bits leaves the major class, so 0x31C becomes 0x300 and
				// yields NETWORKING; if the major part is also unknown, as in 0x2104, the code is
				// returned as hex digits without a prefix.
				switch (dclass & ~0xff) {
					case 0x000: return "MISC";
					case 0x100: return "COMPUTER";
					case 0x200: return "PHONE";
					case 0x300: return "NETWORKING";
					case 0x400: return "AUDIO_VIDEO";
					case 0x500: return "PERIPHERAL";
					case 0x600: return "IMAGING";
					case 0x700: return "WEARABLE";
					case 0x800: return "TOY";
					case 0x900: return "HEALTH";
					case 0x1F00: return "UNCATEGORIZED";
					default: return Integer.toHexString(dclass);
				}
			}
		}
	}

	/**
	 * Picks a random x position from 2402 to 2402+width-1; with the 79 used by onDraw that is
	 * 2402..2480, inside the default 2392..2492 window.
	 */
	final int randomOffset(int width) {
		return 2402 + this.random.nextInt(width);
	}

	/**
	 * Moves only the top (strongest) dBm edge, clamped so it never goes below -80; the bottom edge
	 * stays put, so the plot rescales rather than scrolls.
	 */
	public final void scrollRange(int dy) {
		this.range.top = Math.max(this.range.top + dy, -80);
	}

	/**
	 * Called with a result map to add or refresh one device, or with null to age all of them;
	 * either way the list is re-sorted with SignalStrengthComparator afterwards.
	 */
	public final void updateDevices(HashMap res, int ver) {

		int i, j;
		
		if (res != null) {
			// A missing key or wrong value type, such as a null "vendor" reaching toString or a
			// non-Integer "bandw", throws and is reported through the activity's detail text;
			// fields set before the failure keep their new values.
			try {
				// find entry
				for (i = 0; i < this.devices.size()
					&& !((BluetoothScanResult) this.devices.get(i)).address
						.equals(res.get("addr")); i++) {
				}
	
				// add entry
				if (i == this.devices.size()) {
					// The new entry lands at index i, which equals the old size, so the get(i)
					// below picks it up.
					this.devices.add(new BluetoothScanResult(this, (byte) 0));
				}
	
				// update entry
				BluetoothScanResult r = (BluetoothScanResult) this.devices.get(i);
				r.name = (String) res.get("name");
				r.address = (String) res.get("addr");
				
				Object address = res.get("addr");
				Object deviceClass = res.get("class");
				Object type = res.get("type");
				Object vendor = res.get("vendor");
				// Concatenation yields a non-empty string even for a missing signal ("null dBm"),
				// so this caption is always kept; the intValue below would then throw.
				String signalText = res.get("signal") + " dBm";
				
				// Non-empty strings are packed to the front in a fixed order; an empty vendor
				// leaves j at 4 and the array is trimmed to those four, so no null slot reaches
				// drawing.
				String captions[] = new String[5];
				j = 0;
				if (!address.toString().isEmpty()) {captions[j++] = address.toString(); }
				if (!deviceClass.toString().isEmpty()) {captions[j++] = deviceClass.toString(); }
				if (!type.toString().isEmpty()) {captions[j++] = type.toString(); }
				if (!vendor.toString().isEmpty()) {captions[j++] = vendor.toString(); }
				if (!signalText.isEmpty()) {captions[j++] = signalText; }
				if (j < 5) {
					r.capabilities = Arrays.copyOf(captions, j);
				} else {
					r.capabilities = captions;						
				}
				r.bandwidth = (Integer) res.get("bandw");
				r.signal = ((Integer) res.get("signal")).intValue();
				// A lifetime of 2 means two null updates in a row before the bar drops to the
				// floor.
				r.lifetime = 2;
			} catch (Exception e) {
				this.activity.setDetailText("blue.update: " + e.toString());
			}
		} else {
			// Aging reads lifetime before decrementing it. From 2, the second null update makes it
			// 0 and sets the signal to range.bottom so the bar sinks; removal comes when the
			// pre-decrement value has reached -10, on the thirteenth null update in a row.
			for (i = 0; i < this.devices.size(); i++) {
				BluetoothScanResult r = (BluetoothScanResult) this.devices.get(i);
				if (r.lifetime-- <= -10) {
					this.devices.remove(i);
					// Step back so the element shifted into slot i is not skipped.
					i--;
				} else if (r.lifetime == 0)
					r.signal = range.bottom;
			}
		}
		Collections.sort(this.devices, new SignalStrengthComparator(this));
	}

	@Override
	public void onDraw(Canvas canvas) {

		int x, y, i, j, pass;
		String labelText, firstCaption;
		
		long startTime = System.currentTimeMillis();

		int width = getWidth();
		int height = getHeight();
		// Leaves room for one text line plus three gaps above (channel labels) and below (x-axis
		// numbers).
		this.plotRect = new RectF(0, this.textHeight + this.gap * 3, width,
				height - this.textHeight - this.gap * 3);
		this.barRect = new RectF(0, height - height / 4, width, height
				- this.gap);
		this.canvas = canvas;
		Canvas c = this.canvas;
		Paint paint = this.paint;
		paint.setAntiAlias(false);
		paint.setStrokeWidth(1);

		paint.setColor(0x20ffffff);
		// Major horizontal lines every 5 dBm, starting one step below range.top and stopping
		// before range.bottom, so neither edge gets a line; with -45..-105 that is -50 through
		// -100.
		for (y = range.top - 5; y > range.bottom; y -= 5) {
			c.drawLine(this.plotRect.left, toScreenY(y), plotRect.right,
					toScreenY(y), paint);
		}

		paint.setColor(0x10ffffff);
		// With minor lines on, four faint lines fill the 5 dBm step above each major line, e.g.
		// -49 to -46 above -50.
		for (y = range.top - 5; y > range.bottom && activity.showMinorLines; y -= 5) {
			for (i = 1; i < 5; i++) {
				c.drawLine(plotRect.left, toScreenY(y + i), plotRect.right,
						toScreenY(y + i), paint);
			}
		}

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.WHITE);

		if (activity.showSignals) {
			for (y = range.top - 5; y > range.bottom; y -= 5) {
				c.drawText(String.valueOf(y), this.plotRect.right - this.halfGap,
						toScreenY(y) - this.halfGap, paint);
			}
		}

		paint.setAntiAlias(false);
		paint.setColor(0x20ffffff);
		for (x = range.left + 5; x < range.right; x += 5) {
			c.drawLine(toScreenX(x), this.plotRect.top, toScreenX(x),
					this.plotRect.bottom, paint);
		}

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);

		// Numbers every 10 units starting at left+5, so with the default window they read 2397,
		// 2407 up to 2487.
		for (x = range.left + 5; x < range.right; x += 10) {
			c.drawText(String.valueOf(x), toScreenX(x), this.plotRect.bottom
					+ this.gap + this.textHeight, paint);
		}

		// Static channel labels are drawn at their key's x position just above the plot.
		for (Map.Entry entry : (Set<Map.Entry>) labels.entrySet()) {
			c.drawText((String) entry.getValue(),
					toScreenX(((Integer) entry.getKey()).intValue()),
					this.plotRect.top - this.gap, paint);
		}

		// Pass 0 walks the list forward drawing bodies, so later entries paint over earlier ones;
		// pass 1 walks it in reverse to place labels and update height and position.
		pass = 0;
		
		while (pass < 2) {
			for (i = 0; i < this.devices.size(); i++) {
				// Each device is handled inside its own try, so one bad entry (e.g. a null name)
				// is reported and the others still draw.
				try {
					BluetoothScanResult r = (BluetoothScanResult) this.devices.get(pass == 0 ? i
							: this.devices.size() - i - 1);
					// draw body
					if (pass == 0 && !r.isInvalid()) {
						// The body spans bandwidth x-units centred on rank.
						float startX = r.rank - r.bandwidth / 2;
						
						paint.setAntiAlias(false);
						paint.setColor(activity.monochrome ? 0xffffe080 : r.color);
						paint.setStrokeWidth(activity.showContourThird ? this.gap * 2 
								: activity.showContourAlt ? this.gap 
								: this.halfGap);
						// When enabled, a new gradient is built per device per frame; the shader
						// is cleared after drawing so it does not carry into the text.
						paint.setShader(activity.showGradient ? new LinearGradient(0, toScreenY(0), 0,
								toScreenY(range.bottom), gradientColors,
								gradientPositions, Shader.TileMode.CLAMP)
								: null);
						this.path.rewind();
						float prevX = toScreenX(startX);
						float prevY = this.plotRect.bottom;
						this.path.moveTo(prevX, prevY);
						// Each step adds one x-unit at the eased height plus 0 to halfGap-1 pixels
						// of random jitter, which makes the top shimmer between frames; nextInt
						// needs halfGap of at least 1, otherwise it throws and this device is
						// skipped through the catch.
						for (j = 0; j < r.bandwidth; j++) {
							float nextX = toScreenX(startX + 0.5f);

							float nextY = toScreenY(r.bottomPosition)
									+ this.random.nextInt((int) this.halfGap);
							// In column mode each unit is its own rectangle narrowed by
							// quarterGap, and the path gets no curve segments.
							if (activity.showColumns) {
								c.drawRect(toScreenX(startX), nextY,
										toScreenX(startX + 1) - this.quarterGap, this.plotRect.bottom,
										paint);
							} else {
								this.path.quadTo(prevX, prevY, nextX, nextY);
							}
	
							startX += 1.0f;
							prevX = nextX;
							prevY = nextY;
						}
						// Brings the outline back down to the plot floor at the right end.
						this.path.quadTo(prevX, prevY, toScreenX(startX),
								this.plotRect.bottom);

						paint.setAntiAlias(true);
						// All three contour flags stroke the outline and differ only in the stroke
						// width picked above; a fill is used only when no contour is requested and
						// columns are off.
						if (activity.showContour) {
							paint.setStyle(Paint.Style.STROKE);
							c.drawPath(this.path, paint);
						} else if (activity.showContourAlt) {
							paint.setStyle(Paint.Style.STROKE);
							c.drawPath(this.path, paint);
						} else if (activity.showContourThird) {
							paint.setStyle(Paint.Style.STROKE);
							c.drawPath(this.path, paint);
						} else if (!activity.showColumns) {
							paint.setStyle(Paint.Style.FILL);
							c.drawPath(this.path, paint);
						}
						paint.setStyle(Paint.Style.FILL);
						paint.setShader(null);
					}

					// draw text
					if (pass == 1 && !r.isInvalid()) {
						// Captions appear only while the device is still being refreshed (lifetime
						// above 0) and details are enabled; otherwise only the name is drawn.
						String[] caps = activity.showWifiDetails
								&& r.lifetime > 0 ? r.capabilities
								: new String[0];
						labelText = r.name;
						
						// The box width follows the longer of the name and the first caption, by
						// character count rather than drawn width.
						if (caps.length > 0) {
							firstCaption = caps[0];
							if (firstCaption.length() > labelText.length()) {
								labelText = firstCaption;
							}
						}
						float nameW = paint.measureText(labelText);
						float nameH = this.gap;
						float nameX = toScreenX(r.rank) - nameW / 2;
						float nameY = toScreenY(r.bottomPosition)
								- (this.textHeight + this.gap);
						float nameX2 = toScreenX(r.rank) + nameW / 2;
						// The box runs from one text line above the bar top down one line per
						// caption, plus an extra gap when there are captions.
						float nameY2 = (toScreenY(r.bottomPosition) + (this.textHeight + this.gap)
								* (caps.length)) + (caps.length>0?this.gap:0);
						RectF rect = new RectF(nameX, nameY, nameX2,
								nameY2);
						// push the label up until it no longer overlaps a placed one
						j = 0;
						// Each move can create a new overlap, so the scan restarts from the first
						// placed box; the offset is always upward and puts the bottom 1 px above
						// the hit box, so the loop ends once nothing overlaps.
						while (j < this.labelRects.size()) {
							if (!RectF.intersects((RectF) this.labelRects.get(j),
									rect)) {
								j++;
								continue;
							}
							rect.offset(0,
									((RectF) this.labelRects.get(j)).top
											- rect.bottom - 1);
							// Once bumped, captions start directly below the name without the
							// extra gap.
							nameH = 0;
							j = 0;
						}
						this.labelRects.add(rect);

						paint.setStyle(Paint.Style.FILL);
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setColor(activity.monochrome ? 0xffc08000
								: r.color);
						paint.setShadowLayer(2.0F, 0.0F, 0.0F, Color.BLACK);
						paint.setFakeBoldText(true);

						c.drawText(r.name, rect.centerX(), rect.top + this.textHeight, paint);
						paint.setFakeBoldText(false);
						paint.setColor(Color.WHITE);
						float textY = rect.top + this.textHeight + nameH;
						for (String caption : caps) {
							textY += this.textHeight + this.gap;
							// Captions that would land at or below the plot floor are skipped;
							// each goes through the activity's maskMac before drawing.
							if (textY < this.plotRect.bottom) {
								c.drawText(this.activity.maskMac(caption), rect.centerX(), textY,
										paint);
							}
						}
						// Clears the shadow so later drawing with this shared paint has none.
						paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
					}

					if (pass == 1) {
						// Eases the drawn height a fifth of the way toward the latest signal each
						// frame: from -105 toward a -55 signal it goes -95, then -87, and so on.
						r.bottomPosition += (r.signal - r.bottomPosition) / 5.0F;
					}

					// repositions the device every 200 frames
					if (pass == 1) {
						// Only devices still being refreshed move, and frame 0 also matches, so
						// live devices get a new slot on the first draw.
						r.rank = (r.lifetime <= 0 || this.frame % 200 != 0) ?
							r.rank : randomOffset(79);
					}

				} catch (Exception e) {
					this.activity.setDetailText("blue.draw: " + e.toString());
				}
			}
			// Placed boxes are reset after each pass so every frame lays out its labels fresh.
			this.labelRects.clear();
			pass++;
		}
		// Dropping any pending redraw before posting keeps a single scheduled invalidate even when
		// onDraw also runs for other reasons; the delay subtracts this frame's drawing time from
		// 50 ms, so a 20 ms frame waits 30 ms and a slower one redraws at once.
		removeCallbacks(this.redrawTask);
		postDelayed(
				this.redrawTask,
				Math.max(
						50L - System.currentTimeMillis()
								+ startTime, 0L));
		// Counts drawn frames for the 200-frame repositioning.
		this.frame += 1;
	}
}
