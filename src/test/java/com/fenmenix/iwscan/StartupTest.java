/*
 * Checks a fresh ScanActivity right after start: it opens on tab 1 with each tab's controller
 * created and the iw file executable. The first drawer row starts AboutActivity, whose shown text
 * and store buttons follow the intent extras it is given.
 */
package com.fenmenix.iwscan;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Test
	public void startsOnTab1WithItsPanelsBound() {
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();

		assertEquals(1, activity.tabIndex);
		assertTrue(activity.findViewById(R.id.statusView).isActivated());
		assertTrue(activity.findViewById(R.id.listView).isShown());
		assertNotNull(activity.shellTab);
		assertNotNull(activity.wifiTab);
		assertNotNull(activity.storedTab);
		assertNotNull(activity.graphTab);
		assertNotNull(activity.bluetoothTab);
		assertNotNull(activity.cellularTab);
		// The iw file has been made executable by the time setup returns.
		assertTrue(activity.iwFile.canExecute());
	}

	@Test
	public void aboutShowsGivenOrFullVersionTextAndStoreLinks() {
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		// Work posted during start runs first, before a drawer row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 of the drawer starts AboutActivity; the captured intent is then used to build that
		// activity.
		activity.resultList.performItemClick(activity.resultList.getAdapter().getView(0, null, activity.resultList), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(activity.getText(R.string.about_text).toString(), ((TextView) about.findViewById(R.id.info)).getText().toString());
		ViewGroup links = (ViewGroup) about.findViewById(R.id.moreApps).getParent();
		links.getChildAt(0).performClick();
		// The first button opens the publisher's store search and the second the app's own store
		// listing.
		assertEquals("market://search?q=pub:fenmenix", shadowOf(about).getNextStartedActivity().getDataString());
		links.getChildAt(1).performClick();
		assertEquals("market://details?id=com.fenmenix.iwscan", shadowOf(about).getNextStartedActivity().getDataString());

		// Without the info extra, the about screen shows the pro string filled with DEMO instead
		// of the given text.
		intent.removeExtra("info");
		about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals(activity.getString(R.string.pro, "DEMO"), ((TextView) about.findViewById(R.id.text)).getText().toString());
	}
}
