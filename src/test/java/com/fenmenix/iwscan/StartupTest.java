package com.fenmenix.iwscan;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	@Test
	public void startsOnTab1WithItsPanelsBound() {
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();

		assertEquals(1, activity.tabIndex);
		assertTrue(activity.findViewById(R.id.statusView).isActivated());
		assertTrue(activity.findViewById(R.id.listView).isShown());
		assertNotNull(activity.summaryTab);
		assertNotNull(activity.scanTab);
		assertNotNull(activity.graphTab);
		assertNotNull(activity.settingsTab);
		assertNotNull(activity.listTab);
		assertNotNull(activity.chartTab);
		assertTrue(activity.iwFile.canExecute());
	}
}
