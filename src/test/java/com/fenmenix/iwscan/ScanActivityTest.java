/*
 * Drives ScanActivity under Robolectric through its tab bar, pager swipes, back key, saved
 * settings, purchase handling, shell commands and file dialog. The helpers at the top stand in for
 * a real window. idle runs posted main-looper work. drawFrame and frames draw frames at the
 * looper's clock so animations advance. tap, back and swipe each end with half a second of those
 * frames. Most tests begin with startAgain, which marks the start as not the first so no drawer is
 * open. The purchase list is static, shared between tests, and emptied after each one.
 */
package com.fenmenix.iwscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import com.android.billingclient.api.d;
import com.android.billingclient.api.l;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	// A purchase whose signature verifyLicense rejects
	private static final String ORDER = "{\"orderId\":\"GPA.1\",\"productId\":\"fullv\"}";
	/**
	 * Used with ORDER twice: joined to it by a NUL character in the stored "fullv" preference, and
	 * passed with it when a purchase is added to the shared purchase list.
	 */
	private static final String BAD_SIGNATURE = "AAAA";

	/**
	 * Runs after every test: purchases is reached through the class, so a purchase added by one
	 * test would otherwise still be reported at the start of the next test in the same JVM.
	 */
	@After
	public void clearPurchases() {
		d.purchases.clear();
	}

	/**
	 * The preferences the activity reads at start and writes when it saves its settings; the
	 * version, shell history and fullv keys checked below all live here.
	 */
	private static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * Runs the messages already due on the main looper without moving its clock, so delayed posts
	 * stay queued.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Draws a frame as the window would, at the looper's time: Robolectric's window draws none, and
	// the drawer, the pager and the pull's spinner move on drawn frames
	static void drawFrame(View view) {
		View root = view.getRootView();
		// Animations read the drawing time kept in the root's attach info; setting it to the
		// current uptime makes this draw count as a frame drawn now.
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		// A 1x1 bitmap is enough, because the draw is wanted for the animation steps it runs, not
		// for its pixels.
		root.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	// Runs what was posted over half a second of frames
	static void frames(View view) {
		// 30 frames of 16 ms each give 480 ms of looper time; each frame is drawn before the clock
		// moves, so an animation started by the last event gets its first step.
		for (int i = 0; i < 30; i++) {
			drawFrame(view);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	// The pager's page holding the view is the one on screen
	static boolean onScreen(ScanActivity activity, int id) {
		// getGlobalVisibleRect returns false when no part of the view lies inside its window, so a
		// view on a pager page that is scrolled away reads false.
		return activity.findViewById(id).getGlobalVisibleRect(new Rect());
	}

	// A start after an earlier one, so no first-run drawer opens
	private static ScanActivity startAgain() {
		// Storing the current R.string.sverion under "version" makes the start count as a later
		// one; without it, the drawer checks would see the first-run drawer open.
		config().edit().putString("version", RuntimeEnvironment.getApplication().getString(R.string.sverion)).commit();
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		idle();
		return activity;
	}

	private static boolean drawerOpen(ScanActivity activity) {
		// The tests treat the drawer as open when its resultList is shown, which requires that
		// list and each of its ancestors to be visible.
		return activity.findViewById(R.id.resultList).isShown();
	}

	private static void tap(ScanActivity activity, int id) {
		// performClick runs the listener at once; the frames that follow let the pager scroll or
		// drawer move it started run to their end.
		activity.findViewById(id).performClick();
		frames(activity.findViewById(id));
	}

	private static void back(ScanActivity activity) {
		// Both halves of the key press are sent, as a hardware back key delivers them, and the
		// frames afterwards let a closing drawer or pager move finish.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(activity.getWindow().getDecorView());
	}

	/**
	 * Four touch events over 150 ms at height 100: down at fromX, a move to the midpoint, a move
	 * to toX, then up. From 300 to 20 is a 280 px leftward drag, which the tests read as going to
	 * the next tab; from 20 to 300 goes back.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, 100, 0));
		frames(view);
	}

	/**
	 * Returns each item's toString in adapter order, so whole lists can be compared with one
	 * assertEquals.
	 */
	private static List<String> items(Adapter adapter) {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) result.add(adapter.getItem(i).toString());
		return result;
	}

	/**
	 * Types into the shell input and presses its enter button, the same path a user takes; the
	 * prompt set beforehand decides how the command runs.
	 */
	private static void runCommand(ScanActivity activity, String command) {
		((EditText) activity.findViewById(R.id.input_field)).setText(command);
		tap(activity, R.id.enter_button);
	}

	@Test
	public void tabTapShowsItsPageAndASecondTapTogglesItsMenu() {
		ScanActivity activity = startAgain();
		assertFalse(drawerOpen(activity));

		// status2View is the bar cell for tab index 2, the stored list; tapping it from tab 1
		// moves the pager there without opening the drawer.
		tap(activity, R.id.status2View);
		assertEquals(2, activity.tabIndex);
		assertTrue(onScreen(activity, R.id.storedList));
		assertFalse(onScreen(activity, R.id.listPage));
		assertTrue(activity.findViewById(R.id.status2View).isActivated());
		assertFalse(drawerOpen(activity));

		// The tab already shown: refreshTab(2) opens its menu, and closes it on the next tap
		tap(activity, R.id.status2View);
		assertTrue(drawerOpen(activity));
		assertEquals(activity.getString(R.string.stored_delete), ((ListView) activity.findViewById(R.id.resultList)).getAdapter().getItem(0));
		tap(activity, R.id.status2View);
		assertFalse(drawerOpen(activity));

		// The bar cells do not map to indexes in order: status4View selects index 5, statusText
		// index 3 and toggle_button index 0.
		tap(activity, R.id.status4View);
		assertEquals(5, activity.tabIndex);
		assertTrue(onScreen(activity, R.id.cellularContainer));
		tap(activity, R.id.statusText);
		assertEquals(3, activity.tabIndex);
		assertTrue(onScreen(activity, R.id.scanContainer));
		tap(activity, R.id.toggle_button);
		assertEquals(0, activity.tabIndex);
		assertTrue(onScreen(activity, R.id.input_container));
	}

	@Test
	public void swipeMovesBetweenTabsExceptOnTheGraph() {
		ScanActivity activity = startAgain();
		View pager = activity.findViewById(R.id.mainPager);

		// From tab 1 a leftward drag lands on tab 2, and its bar cell becomes activated.
		swipe(pager, 300, 20);
		assertEquals(2, activity.tabIndex);
		assertTrue(onScreen(activity, R.id.storedList));
		assertTrue(activity.findViewById(R.id.status2View).isActivated());
		swipe(pager, 20, 300);
		assertEquals(1, activity.tabIndex);
		assertTrue(onScreen(activity, R.id.listPage));

		// On tab 3, the graph page, the same drag leaves the pager where it is.
		activity.setTab(3, false);
		swipe(pager, 300, 20);
		assertEquals(3, activity.tabIndex);
		assertTrue(onScreen(activity, R.id.scanContainer));
	}

	@Test
	public void backClosesTheDrawerLeavesTab0AndWarnsOnceBeforeLeaving() {
		ScanActivity activity = startAgain();
		// statusView belongs to tab 1, which is already shown, so the tap opens that tab's menu
		// drawer.
		tap(activity, R.id.statusView);
		assertTrue(drawerOpen(activity));

		// With the drawer open, the first back only closes it, and the tab stays 1.
		back(activity);
		assertFalse(drawerOpen(activity));
		assertEquals(1, activity.tabIndex);

		activity.setTab(0, false);
		assertTrue(onScreen(activity, R.id.input_container));
		// On tab 0, back returns to tab 1 instead of leaving the activity.
		back(activity);
		assertEquals(1, activity.tabIndex);
		assertTrue(onScreen(activity, R.id.listPage));
		assertFalse(activity.isFinishing());

		// On tab 1 with the drawer closed, the first back only shows the eback toast; the second
		// back finishes the activity.
		back(activity);
		assertEquals(activity.getString(R.string.eback), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsSurviveLeavingAndANewStartButARejectedPurchaseDoesNot() {
		// A controller is kept so the activity can be paused, stopped and destroyed; the settings
		// are in the preferences only after that sequence.
		ActivityController<ScanActivity> first = Robolectric.buildActivity(ScanActivity.class).setup();
		ScanActivity activity = first.get();
		activity.shellHistory.add(0, "# sh uptime");
		activity.storageHistory.add(0, "home");
		activity.showColumns = true;
		activity.monochrome = true;
		activity.maskHardware = true;
		activity.finish();
		first.pause().stop().destroy();
		// History entries are stored as one string with NUL separators; the entry added at index 0
		// comes first.
		assertTrue(config().getString("shel.last", "").startsWith("# sh uptime\0"));
		// Without a licence, fullv is written as an empty string rather than left out.
		assertEquals("", config().getString("fullv", null));

		// A stored purchase whose signature does not verify
		config().edit().putString("fullv", ORDER + "\0" + BAD_SIGNATURE).commit();
		// A second start reads the same preferences: both histories and the three switches come
		// back, showGradient keeps false, and the stored purchase with the bad signature leaves
		// license null.
		ScanActivity again = Robolectric.buildActivity(ScanActivity.class).setup().get();
		assertEquals("# sh uptime", again.shellHistory.get(0));
		assertEquals("home", again.storageHistory.get(0));
		assertTrue(again.showColumns && again.monochrome && again.maskHardware);
		assertFalse(again.showGradient);
		assertNull(again.license);
		// With maskHardware restored, maskMac keeps the first three octets and zeroes the rest:
		// aa:bb:cc:dd:ee:ff becomes aa:bb:cc:00:00:00.
		assertEquals("aa:bb:cc:00:00:00", again.maskMac("aa:bb:cc:dd:ee:ff"));
	}

	@Test
	public void purchaseAttemptEndsUnpaid() {
		// Billing reports a purchase at start that verifyLicense rejects
		d.purchases.add(new l(ORDER, BAD_SIGNATURE));
		ScanActivity activity = startAgain();
		assertNull(activity.license);

		// Under the "# su" prompt, "inapp fullv" asks for the fullv purchase; it ends with the
		// not-licensed toast and license still null.
		activity.shellTab.setPrompt("# su");
		runCommand(activity, "inapp fullv");
		assertNull(activity.license);
		assertEquals(activity.getString(R.string.error_not_licensed), ShadowToast.getTextOfLatestToast());
		// Saving after the failed purchase still writes fullv as empty, so nothing of the rejected
		// purchase is kept.
		activity.saveSettings();
		assertEquals("", config().getString("fullv", null));
	}

	@Test
	public void shellCommandOutputReachesTheShellList() throws Exception {
		ScanActivity activity = startAgain();
		activity.setTab(0, false);
		// With the "# sh" prompt the line runs in sh, and the semicolon gives two separate output
		// lines.
		activity.shellTab.setPrompt("# sh");
		runCommand(activity, "echo one; echo two");

		ListView output = activity.findViewById(R.id.output_list);
		// The output arrives asynchronously, so this polls every 50 ms, up to 200 times (ten
		// seconds), running main-looper posts until three rows are listed.
		for (int i = 0; i < 200 && output.getAdapter().getCount() < 3; i++) {
			Thread.sleep(50);
			idle();
		}
		List<String> lines = items(output.getAdapter());
		// Row 0 echoes the command after the shell type; rows 1 and 2 are the two outputs.
		assertEquals(activity.shellType + " echo one; echo two", lines.get(0));
		assertEquals(Arrays.asList("one", "two"), lines.subList(1, lines.size()));
	}

	@Test
	public void inputDialogBrowsesFoldersAndItsOkRunsTheAction() throws Exception {
		ScanActivity activity = startAgain();
		// storageDir is where the dialog opens; a subfolder holding a .txt file and a .log file
		// beside it are set up to test which entries are listed.
		File folder = activity.storageDir;
		new File(folder, "logs").mkdirs();
		Files.write(new File(folder, "logs/old.txt").toPath(), "old\n".getBytes());
		Files.write(new File(folder, "notes.log").toPath(), "x".getBytes());
		// The shell log gets one line, so saving it writes known content.
		activity.shellTab.appendLine("a line");
		idle();

		// saveLog with null opens the file dialog with shell.txt in storageDir already in its path
		// field.
		activity.shellTab.saveLog(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.findViewById(R.id.browserList);
		EditText field = dialog.findViewById(R.id.inputMount);
		assertEquals(folder + "/shell.txt", field.getText().toString());
		// Folders and .txt files only, with a way up
		assertEquals(Arrays.asList("..", "logs/"), items(list.getAdapter()));

		// Item 1 is "logs/"; clicking a folder replaces the listing with that folder's content.
		list.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("..", "old.txt"), items(list.getAdapter()));
		// Clicking a file puts its full path into the field instead of changing the listing.
		list.performItemClick(null, 1, 0);
		assertEquals(new File(folder, "logs/old.txt").getPath(), field.getText().toString());
		// Item 0, "..", goes back up to the parent folder.
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("..", "logs/"), items(list.getAdapter()));

		// OK writes the log to the path in the field, replacing the old file's "old" line.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("a line\n", new String(Files.readAllBytes(new File(folder, "logs/old.txt").toPath())));
	}
}
