/*
 * Hosts a six-tab scanner screen, built from a pager, a drawer list and one controller object per
 * tab, and supplies the helpers those controllers call back into. On creation it checks the native
 * start call and loads preferences, including a license re-verified against an RSA public key. It
 * then unpacks the iw binary that matches the device ABI when the stored version differs or the
 * file is not executable. Next it builds the six controllers in turn, then the database and the
 * billing client, and opens tab 1 through setTab. setTab tells each controller whether it is
 * active and lets the current one fill the drawer list. Preferences are written back only from
 * handleBack, once the activity is finishing.
 */
package com.fenmenix.iwscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ScanActivity extends Activity implements Runnable, View.OnClickListener {
	/**
	 * Cached once at class load and used for the API-level checks in the popup and ABI code.
	 */
	public final static int sdkInt = Build.VERSION.SDK_INT;
	static {
		// Runs when the class is initialised, so the native start method is bound before onCreate
		// can call it; a missing library fails class loading with UnsatisfiedLinkError.
		System.loadLibrary("native");
	}

	/**
	 * Implemented in the loaded native library; onCreate passes the negated activity layout id and
	 * loads preferences only when this returns true.
	 */
	private native boolean start(int negatedLayoutId);

	// License
	public com.android.billingclient.api.l license = null;
	// The public key that verifies it, set by loadSettings
	String signature = null;
	// Counts the location permission requests
	static int permissionState = 0;

	/**
	 * Verifies a SHA1withRSA signature: key is a Base64 X.509 SubjectPublicKeyInfo, the signed
	 * bytes are p.b() in the platform charset, and the signature is Base64 p.d(). Returns p itself
	 * when it verifies and null otherwise; a malformed signature is also mapped to null, while a
	 * bad key or Base64 input throws one of the declared exceptions to the caller.
	 */
	public static com.android.billingclient.api.l verifyLicense(String key, com.android.billingclient.api.l p) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Signature sig = Signature.getInstance("SHA1withRSA");

		sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, 0))));
		try {
			sig.update(p.b().getBytes());
			return sig.verify(Base64.decode(p.d(), 0)) ? p : null;
		} catch (SignatureException ex) {
			return null;
		}
	}

	// Files
	public File iwFile = null;
	public File storageDir = null;

	// Save/load list
	private static String joinLimited(List<?> list, String delimiter, int maxMembers) {
		// Appends the delimiter after every member, including the last, so ["a","b"] with "\0"
		// becomes "a\0b\0"; members beyond maxMembers are skipped while the loop still walks the
		// whole list.
		StringBuffer result = new StringBuffer(256);
		for (Object key : list) if (maxMembers-- > 0)
			result.append(key).append(delimiter);
		return result.toString();
	}

	/**
	 * Inverse of joinLimited: String.split drops trailing empty strings, so "a\0b\0" gives
	 * ["a","b"]. An empty input gives a list holding one empty string, and members past maxMembers
	 * are dropped.
	 */
	private static ArrayList splitLimited(String list, String delimiter, int maxMembers) {
		ArrayList result = new ArrayList();
		for (String member : list.split(delimiter)) if (maxMembers-- > 0)
			result.add(member);
		return result;
	}

	// Application version
	public String appVersion = "";

	// True when the stored version is older than the given one; the numbers between the dots are
	// compared as numbers, so 1.9 is older than 1.10.
	final boolean appVersionBefore(String version) {
		String[] storedParts = appVersion.split("\\D+"), givenParts = version.split("\\D+");
		// Missing or empty parts count as 0, so "2" and "2.0" compare equal and give false. A
		// stored appVersion of "" is read as 0 and is therefore older than any non-zero version.
		for (int i = 0; i < Math.max(storedParts.length, givenParts.length); i++) {
			int order = Integer.compare(i < storedParts.length && !storedParts[i].isEmpty() ? Integer.parseInt(storedParts[i]) : 0,
					i < givenParts.length && !givenParts[i].isEmpty() ? Integer.parseInt(givenParts[i]) : 0);
			if (order != 0) return order < 0;
		}
		return false;
	}

	// Config values
	public String shell = "su";
	public String wifiInterface = "wlan0";
	public int tabIndex = 1;
	public String shellType = "# iw";
	public ArrayList shellHistory = new ArrayList();
	public int rescanDelay = 0;
	public boolean storageLocation = false;
	public boolean storageEnabled = true;
	public String storageType = "# text";
	public ArrayList storageHistory = new ArrayList();
	private String unusedText = "# text";
	private ArrayList unusedList = new ArrayList();
	public boolean hideBelow75 = false;
	public boolean hideBelow85 = false;
	public boolean showWifiDetails = true;
	public boolean showContour = true;
	public boolean showContourAlt = false;
	public boolean showContourThird = false;
	public boolean showColumns = false;
	public boolean showGradient = false;
	public boolean showLegend = false;
	public boolean showChannel1 = true;
	public boolean showSignals = false;
	public boolean showMinorLines = false;
	public boolean monochrome = false;
	public boolean maskHardware = false;

	// Billing client
	com.android.billingclient.api.d billingClient = null;

	// Scan tabs
	ScanListController wifiTab = null;
	ScanPanel shellTab = null;
	StoredNetworksController storedTab = null;
	ScanControls graphTab = null;
	BluetoothScanPanel bluetoothTab = null;
	CellularPanel cellularTab = null;

	// Tabs' symbiotics
	private ScanDatabase scanDatabase = null;
	private LocationTracker locationTracker = null;

	// Action views
	private TextView titleView = null;
	ListView resultList = null;
	private View drawerPanel = null;
	private View rightPanel = null;
	private ScanViewPager viewPager = null;
	private DrawerLayout drawerLayout = null;

	// Load configuration
	private boolean loadSettings() {
		// Loading runs inside one try, so an exception stops it at that key and leaves every later
		// field at its declared default, including iwFile and wifiInterface.
		SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);
		String versString;
		String[] values;

		try {
			if (config != null) {
				appVersion = config.getString("version", appVersion);
				shell = config.getString("shell", shell);
				tabIndex = config.getInt("tab", tabIndex);
				shellType = config.getString("shel.type", shellType);
				// Up to 100 entries are read back, while saveSettings writes at most 30 shell and
				// 10 storage entries.
				shellHistory = splitLimited(config.getString("shel.last", ""), "\0", 100);
				storageLocation = config.getBoolean("stor.location", storageLocation);
				storageEnabled = config.getBoolean("stor.enable", storageEnabled);
				storageType = config.getString("stor.type", storageType);
				storageHistory = splitLimited(config.getString("stor.last", ""), "\0", 100);
				showWifiDetails = config.getBoolean("wifi.details", showWifiDetails);
				showContour = config.getBoolean("wifi.contour", showContour);
				showContourAlt = config.getBoolean("wifi.contour2", showContourAlt);
				showContourThird = config.getBoolean("wifi.contour3", showContourThird);
				showColumns = config.getBoolean("wifi.columns", showColumns);
				showGradient = config.getBoolean("wifi.gradient", showGradient);
				showChannel1 = config.getBoolean("wifi.channel1", showChannel1);
				showSignals = config.getBoolean("wifi.signals", showSignals);
				showMinorLines = config.getBoolean("wifi.minorlines", showMinorLines);
				monochrome = config.getBoolean("wifi.monochrome", monochrome);
				maskHardware = config.getBoolean("maskhw", maskHardware);

				signature = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAionQ3TLXWx7bmG6JEmeJNYfb72HZWQdp9U8OFODYPWaq7VvyZlMNkqX5qAzCZ+RxcGG4jHbR/UbMIfpQFL9XAoFkx3+awrypKP8Q6zRS8EhD+CMRB6WDVCuR8eskQbNSBmdN6VvPF9PNgkiAKQudNfA29CWy7qgXvOROfX9J/EuHE0uviZlupOsKSewRT8LpDByzLjLc798gOX9Gfkocl/6C0xt8wv7FdsNMiXG15HyTL03mSbauT3V++rE2BYWZBHgsknYVpGrUBtspIEFusYWVj+tieUQ4fCWgCWRsr7JV6JpgAQvKCDiz0S22sNxBPCKlW/471maMZH2bBfCdlwIDAQAB";
				versString = config.getString("fullv", "");
				values = versString.split("\0");
				// "fullv" holds two NUL-separated parts; the "" saved when there is no license
				// splits to one element, so license stays null without calling verifyLicense.
				license = values.length > 1 ? verifyLicense(signature, new com.android.billingclient.api.l(values[0], values[1])) : null;

				// Locate the iw binary and the storage directory
				iwFile = getFileStreamPath("iw");
				// On Android Q and later the app-specific external directory is used, and on older
				// releases the root of shared external storage.
				storageDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? this.getExternalFilesDir(null) : Environment.getExternalStorageDirectory();

				// Read system properties
				wifiInterface = (String)(Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, "wifi.interface", wifiInterface));
			}
		} catch (Exception ex) {
			showMessage(ex.getMessage(), 0);
		}
		return true;
	}

	// Save configuration
	public boolean saveSettings() {
		// clear() runs before the puts, so after apply any key not written below, such as those of
		// settings this class never stores, is gone; apply commits asynchronously.
		SharedPreferences config = getSharedPreferences("config", MODE_PRIVATE);

		SharedPreferences.Editor prefsEdit = config.edit().clear();

		try {
			if (prefsEdit != null) {
				// The running version string is stored so the next onCreate can compare it and
				// decide whether to reinstall iw.
				prefsEdit.putString("version", getString(R.string.sverion));
				prefsEdit.putString("shell", shell);
				prefsEdit.putInt("tab", tabIndex);
				prefsEdit.putString("shel.type", shellType);
				prefsEdit.putString("shel.last", joinLimited(shellHistory, "\0", 30));
				prefsEdit.putBoolean("stor.location", storageLocation);
				prefsEdit.putBoolean("stor.enable", storageEnabled);
				prefsEdit.putString("stor.type", storageType);
				prefsEdit.putString("stor.last", joinLimited(storageHistory, "\0", 10));
				prefsEdit.putBoolean("wifi.details", showWifiDetails);
				prefsEdit.putBoolean("wifi.contour", showContour);
				prefsEdit.putBoolean("wifi.contour2", showContourAlt);
				prefsEdit.putBoolean("wifi.contour3", showContourThird);
				prefsEdit.putBoolean("wifi.columns", showColumns);
				prefsEdit.putBoolean("wifi.gradient", showGradient);
				prefsEdit.putBoolean("wifi.channel1", showChannel1);
				prefsEdit.putBoolean("wifi.signals", showSignals);
				prefsEdit.putBoolean("wifi.minorlines", showMinorLines);
				prefsEdit.putBoolean("wifi.monochrome", monochrome);
				prefsEdit.putBoolean("maskhw", maskHardware);
				prefsEdit.putString("fullv", license != null ? license.b() + "\0" + license.d() : "");

				prefsEdit.apply();
			}
		} catch (Exception ex) {
			showMessage(ex.getMessage(), 0);
		}
		return true;
	}

	// Build spannable string from arrays/strings
	public final SpannableStringBuilder buildStyledText(Object ... text) {
		SpannableStringBuilder result;
		Object current;
		int segmentEnd, segmentStart, i;

		// Process text; segmentStart..segmentEnd is the last appended segment
		result = new SpannableStringBuilder();
		// Strings and a leading resource id append text; a later Integer is a colour, true or
		// false means bold, both applied to the last appended segment, and any other object spans
		// from the start to the end of that segment. For example ("SSID ", 0xFF00FF00, "abc",
		// true) makes 0..5 green and 5..8 bold, and null elements match no branch and are skipped.
		segmentEnd = segmentStart = 0;
		for (i = 0; i < text.length; i++) {
			current = text[i];
			if (current instanceof CharSequence) {
				result.append((CharSequence) current);
				segmentStart = segmentEnd;
				segmentEnd = result.length();
				continue;
			}
			if (current instanceof Integer && i == 0) {
				result.append(getText((Integer) current));
				segmentStart = segmentEnd;
				segmentEnd = result.length();
				continue;
			}
			if (current instanceof Integer) {
				result.setSpan(new ForegroundColorSpan((Integer)current), segmentStart, segmentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				continue;
			}
			if (current instanceof Boolean) {
				current = new StyleSpan(Typeface.BOLD);
				result.setSpan(current, segmentStart, segmentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				continue;
			}
			if (current instanceof Object) {
				result.setSpan(current, 0, segmentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}

	public final InputMethodManager getInputMethodManager() {
		return (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * Starts the configured shell with stderr merged into stdout, and if that fails, switches the
	 * shell field itself to "sh", so later calls and saved settings use it. Returns the process
	 * with the command already written and flushed.
	 */
	public final Process runShell(String command, boolean outputThread) throws java.io.IOException {
		Process result[] = new Process[1];
		try {
			result[0] = new ProcessBuilder(new String[]{shell}).redirectErrorStream(true).start();
		} catch (Exception ex) {
			result[0] = new ProcessBuilder(new String[]{shell = "sh"}).redirectErrorStream(true).start();
		}
		// An empty command, or one ending in "&", gets a newline before exit because "cmd &;exit"
		// is a shell syntax error; other commands are joined with ";exit".
		result[0].getOutputStream().write((command.isEmpty() || command.endsWith("&") ? command + "\nexit\n" : command + ";exit\n").getBytes());
		result[0].getOutputStream().flush();
		// The one-element array is handed to a ProcessOutputReader on a new thread only when
		// outputThread is set.
		if (outputThread) new Thread(new ProcessOutputReader(this, result)).start();
		return result[0];
	}

	// Popup menu
	public final void showPopupMenu(View view, List items, View.OnClickListener action) {
		PopupWindow window;
		ListView list;
		View content;

		// Needs viewPager, so it may be called only after onCreate has looked it up.
		content = getLayoutInflater().inflate(R.layout.popup_menu, null);
		// The popup is as wide as the window; its height is half the pager for more than one entry
		// and a quarter for one or none.
		window = new PopupWindow(content, WindowManager.LayoutParams.MATCH_PARENT, viewPager.getHeight() / (items.size() > 1 ? 2 : 4), true);
		list = (ListView)content.findViewById(R.id.popupList);
		if (sdkInt >= 21) list.setClipToOutline(true);
		if (sdkInt >= 21) list.setOutlineProvider(new RoundOutlineProvider(this));
		list.setAdapter(new ArrayAdapter(this, R.layout.icon_list_item, items));
		list.setOnItemClickListener(new PopupItemClickListener(this, action, window));
		window.setBackgroundDrawable(new ColorDrawable());
		window.showAsDropDown(view, 0, 0, Gravity.TOP);
		// The root view gets its window layout params only once showAsDropDown has attached the
		// popup, so the dim flag and its 0.6 amount can be applied only after showing it.
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams)content.getRootView().getLayoutParams();
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.6f;
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(content.getRootView(), lp);
	}

	// Show message in toast/title
	private long nextToastAllowed = 0;

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final boolean refreshTab(int tab) {
		boolean result = true;

		// A negative tab asks the currently selected controller to fill resultList and returns its
		// answer; a tabIndex outside 0..5 falls through to the drawer handling below.
		if (tab < 0) switch (tabIndex) {
			case 0:
				return shellTab.showMenu(resultList);
			case 1:
				return wifiTab.bindListView(resultList);
			case 2:
				return storedTab.setupMenu(resultList);
			case 3:
				return graphTab.showMenu(resultList, -1);
			case 4:
				return bluetoothTab.setupOptions(resultList);
			case 5:
				return cellularTab.setupOptions(resultList);
		}
		// Tab 0 never opens the drawer here and tab 1 never closes it.
		if (tab != 0 && !resultList.isShown()) drawerLayout.openDrawer(resultList);
		if (tab != 1 && resultList.isShown()) drawerLayout.closeDrawers();
		return result;
	}

	public final boolean setTab(int newIndex, boolean force) {
		// The page changes without smooth scrolling. Each controller is told whether it is now
		// active, with force passed on, and swiping is disabled while tab 3 is shown.
		viewPager.setCurrentItem(tabIndex = newIndex, false);
		shellTab.setActive(tabIndex == 0, force);
		wifiTab.refreshState(tabIndex == 1, force);
		storedTab.setActive(tabIndex == 2, force);
		graphTab.updateState(tabIndex == 3, force);
		bluetoothTab.setActive(tabIndex == 4, force);
		cellularTab.setActive(tabIndex == 5, force);
		viewPager.setSwipeEnabled(tabIndex != 3);
		return refreshTab(-1);
	}

	public final boolean showMessage(CharSequence text, int messageId, Object ... formatArgs) {
		// Posted to the UI thread so that worker threads and the exception handlers in loading and
		// saving can report through the same path.
		runOnUiThread(new ShowToastRunnable(this, messageId, formatArgs, text));
		return true;
	}

	// Show About activity
	public final boolean showAbout(CharSequence appLabel, boolean showFooter) {
		// Sends "DEMO" as the order extra when no verified license is held, otherwise the value
		// from license.a().
		startActivity(new Intent(this, AboutActivity.class).putExtra("info", appLabel).putExtra("order", license != null ? license.a() : "DEMO").putExtra("autoLink", true));
		return true;
	}

	// Filename input dialog
	public final boolean showInputDialog(String defaultPath, String action, String extension, int okLabelId) {
		// Invoking the list's own click listener with position -1 before the dialog is shown gives
		// it a chance to fill the entries for defaultPath first. The positive button receives the
		// action and the same path field.
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(this, R.style.dialogTheme);
		ArrayList entries;
		EditText pathField;
		ListView browserList;
		View body = getLayoutInflater().inflate(R.layout.browser_layout, null);

		entries = new ArrayList();
		browserList = (ListView)body.findViewById(R.id.browserList);
		pathField = (EditText)body.findViewById(R.id.inputMount);
		browserList.setOnItemClickListener(new FileBrowserItemClickListener(this, pathField, entries, extension, browserList));
		pathField.setText(defaultPath);
		pathField.setHint(defaultPath);
		browserList.getOnItemClickListener().onItemClick(null, null, -1, 0);
		return inputDialog.setView(body).setPositiveButton(okLabelId, new ScanDialogClickListener(this, action, pathField)).show() != null;
	}

	// Toggle top/bottom panel(s) visibility
	public final boolean togglePanels(boolean setDefault) {
		// Each panel is flipped on its own, so if only one is visible they stay out of step.
		drawerPanel.setVisibility(drawerPanel.isShown() ? View.GONE : View.VISIBLE);
		rightPanel.setVisibility(rightPanel.isShown() ? View.GONE : View.VISIBLE);
		return true;
	}

	public final ClipboardManager getClipboardManager() {
		return (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
	}

	// Update description text
	public final void setDetailText(String text) {
		shellTab.appendLine(text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: loadSettings sets iwFile and appVersion, which the install step reads,
		// and the controllers are created only after the views they use are looked up.
		super.onCreate(savedInstanceState);

		// Read config
		if (start(-R.layout.activity_scan))
			loadSettings();

		// Get action views
		titleView = (TextView)findViewById(R.id.titleView);
		titleView.setOnClickListener(this);
		drawerPanel = findViewById(R.id.drawerPanel);
		drawerPanel.setEnabled(true);
		rightPanel = findViewById(R.id.layoutPopup);
		rightPanel.setEnabled(true);
		viewPager = (ScanViewPager)findViewById(R.id.mainPager);
		viewPager.setOffscreenPageLimit(9);
		drawerLayout = (DrawerLayout)findViewById(R.id.mainDrawer);
		drawerLayout.setEnabled(true);
		resultList = (ListView)findViewById(R.id.resultList);
		resultList.setEnabled(true);
		viewPager.setAdapter(new ScanPagerAdapter(this));
		viewPager.addOnPageChangeListener(new PageChangeListener(this));
		drawerLayout.addDrawerListener(new DrawerOpenListener(this));

		InputStream assetIn[] = new InputStream[1];
		OutputStream binaryOut[] = new OutputStream[1];
		// Install 'iw' if the app version changed since last launch, or if the binary is not executable
		if (!appVersion.equals(getString(R.string.sverion)) || !iwFile.canExecute()) try {
			int i;
			String abi;
			byte[] buffer = new byte[65536];

			// Get device's primary ABI
			if (sdkInt >= 21) {
				abi = Build.SUPPORTED_ABIS[0];
			} else {
				abi = Build.CPU_ABI;
			}

			// Unpack native binary
			binaryOut[0] = openFileOutput(iwFile.getName(), Context.MODE_PRIVATE);
			// "arm64" is tested before "arm" and "x86_64" before "x86" because the shorter names
			// are substrings of the longer ones. An ABI matching none gives null, whose first use
			// throws and sends control to the catch.
			assetIn[0] = abi.contains("arm64") ? getAssets().open("iw_arm64")
					: abi.contains("arm") ? getAssets().open("iw_arm")
					: abi.contains("x86_64") ? getAssets().open("iw_x86_64")
					: abi.contains("x86") ? getAssets().open("iw_x86") : null;

			// Runs exactly once with i = 0; the copy loop reads while available() reports bytes,
			// through a 64 KiB buffer.
			for (i = 0; i <= 0; i++) {
				while (assetIn[i].available() > 0) {
					binaryOut[i].write(buffer, 0, assetIn[i].read(buffer));
				}
				binaryOut[i].close();
				assetIn[i].close();
			}
			// A failure to mark the file executable is reported with the eexec message but does
			// not abort start-up.
			if (!iwFile.setExecutable(true)) showMessage(null, R.string.eexec);
		} catch (Exception ex) {
			// The streams the failure left open are closed, and a partly written binary is removed.
			try {
				binaryOut[0].close();
				iwFile.delete();
			} catch (Exception ignored) { }
			try {
				assetIn[0].close();
			} catch (Exception ignored) { }
			showMessage(ex.toString(), 0);
		}

		// Init GUI controllers
		locationTracker = new LocationTracker(this, null);
		shellTab = new ScanPanel(this);
		wifiTab = new ScanListController(this);
		storedTab = new StoredNetworksController(this);
		graphTab = new ScanControls(this);
		bluetoothTab = new BluetoothScanPanel(this);
		cellularTab = new CellularPanel(this);

		// Init scan database and billing, then set default tab
		scanDatabase = new ScanDatabase(this, true);
		// With a null sku this only creates the billing client and, if needed, hands it a startup
		// handler, without starting any purchase.
		checkPurchase(null);
		// Tab 1 is forced here, so the tab index read from preferences does not choose the opening
		// tab.
		setTab(tabIndex = 1, false);
	}

	public final WifiManager getWifiManager() {
		return (WifiManager)getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Matches five ":XX" pairs in a row, capturing the first two.
	 */
	private Pattern macPattern = Pattern.compile("((:[0-9A-Fa-f]{2}){2})(:[0-9A-Fa-f]{2}){3}");

	public final String maskMac(String address) {
		// Keeps the first three octets and zeroes the rest when masking is on, so
		// "aa:bb:cc:dd:ee:ff" becomes "aa:bb:cc:00:00:00"; the broadcast address is left
		// unchanged.
		return maskHardware && !address.equalsIgnoreCase("ff:ff:ff:ff:ff:ff") ? macPattern.matcher(address).replaceAll("$1:00:00:00") : address;
	}

	public final ScanDatabase getScanDatabase() {
		return scanDatabase;
	}

	@Override
	public void run() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every result must be granted; an empty grantResults array also leaves accepted true, so
		// the current tab is reapplied with force in that case too.
		boolean accepted = true;
		for (int result : grantResults) {
			accepted = accepted && result == PackageManager.PERMISSION_GRANTED;
		}
		if (accepted) setTab(tabIndex, true);
	}

	public final boolean checkPurchase(String sku) {
		// The client is built once and kept in the field. When b() returns false a
		// BillingStartupHandler is passed to the client, and only when b() returns true and a sku
		// is given is a request sent, typed "subs" for a sku ending ".1m" and "inapp" otherwise.
		if (billingClient == null)
			billingClient = com.android.billingclient.api.d.a(this).a(new PurchaseVerifier(this)).a().b();
		if (billingClient != null && !billingClient.b())
			billingClient.a(new BillingStartupHandler(this));
		if (billingClient != null && billingClient.b() && sku != null)
			billingClient.a(com.android.billingclient.api.q.a().a(sku.endsWith(".1m") ? "subs" : "inapp").a(new ScanPermissionList(this, sku)).a(), new PurchaseFlowListener(this));
		return true;
	}

	public final LocationTracker getLocationTracker() {
		return this.locationTracker;
	}

	public final ScanListController getScanTab() {
		return this.wifiTab;
	}

	public final ScanControls getSettingsTab() {
		return this.graphTab;
	}

	public final boolean isLeftPanelHidden() {
		return !drawerPanel.isShown();
	}

	@Override
	public void onDestroy() {
		// Passes isBack false, so only the not-finishing and finishing branches of handleBack can
		// apply here.
		if (handleBack(false)) super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return !refreshTab(2);
	}

	@Override
	public void onClick(View view) {
		// Tapping the view of the tab already selected passes force as true to setTab.
		switch (view.getId()) {
			case R.id.titleView:
				showAbout(null, true);
				break;
			case R.id.toggle_button:
				setTab(0, tabIndex == 0);
				break;
			case R.id.statusView:
				setTab(1, tabIndex == 1);
				break;
			case R.id.status2View:
				setTab(2, tabIndex == 2);
				break;
			case R.id.statusText:
				setTab(3, tabIndex == 3);
				break;
			case R.id.status3View:
				setTab(4, tabIndex == 4);
				break;
			case R.id.status4View:
				setTab(5, tabIndex == 5);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (handleBack(true)) super.onBackPressed();
	}

	// Return true if the default handling should proceed;
	// releases all resources when the activity is finishing
	private boolean handleBack(boolean isBack) {
		// A first back press shows eback and arms a 3000 ms window; e.g. at t=1000 it sets
		// nextToastAllowed to 4000, and a second press at t=2500 fails that test and reaches the
		// branch returning true. An open drawer is closed first, and a true from
		// wifiTab.scanIfIdle consumes the press.
		boolean callSuper = false;

		 if (isBack && resultList.isShown()) {
			 drawerLayout.closeDrawers();
		 } else if (isBack && wifiTab.scanIfIdle()) {
		 } else if (isBack && nextToastAllowed < System.currentTimeMillis()) {
			 showMessage(null, R.string.eback);
			 nextToastAllowed = System.currentTimeMillis() + 3000;
		 } else if (!isFinishing()) {
		 	callSuper = true;
		 } else {
			// Each release has its own try so one failing step does not skip the others, and
			// settings are saved after all of them.
			try {
				wifiTab.unregister();
			} catch (Exception ex) { }
			try {
				bluetoothTab.release();
			} catch (Exception ignored) { }
			try {
				cellularTab.release();
			} catch (Exception ignored) { }
			try {
				locationTracker.stop();
			} catch (Exception ignored) { }
			try {
				scanDatabase.close();
			} catch (Exception ignored) { }
			try {
				billingClient.a();
			} catch (Exception ignored) { }
			saveSettings();
			callSuper = true;
		}
		return callSuper;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change the scan list is rebuilt and the graph tab recomputes its
		// width.
		wifiTab.refreshList();
		graphTab.updateWidth();
	}
}
