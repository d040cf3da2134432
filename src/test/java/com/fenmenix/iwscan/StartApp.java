package com.fenmenix.iwscan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: builds ScanActivity as the host does, lets its main looper run for a few seconds,
 * closes the menu drawer that a first start opens, prints the texts of the visible views and writes the window to target/scan-activity.png.
 * Kept out of the plain test run; start it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// One bitmap, sized from the decor view after setup, is redrawn each frame, so the last
		// frame is the one written.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// 3000 / 16 gives 187 frames of 16 ms.
		frames(root, bitmap, 3000);
		// A first start opens the tab's menu drawer; the back key closes it, as a user would.
		if (activity.resultList.isShown()) activity.onBackPressed();
		frames(root, bitmap, 500);
		printTexts(root);
		// The "png" system property overrides the output path.
		File png = new File(System.getProperty("png", "target/scan-activity.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to " + png.getAbsolutePath());
	}

	// The looper runs for ms while frames are drawn, as the screen would draw them
	private static void frames(View root, Bitmap bitmap, int ms) {
		// Integer division: any part of ms below one frame is not run.
		for (int i = 0; i < ms / 16; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(bitmap));
		}
	}

	private static void printTexts(View view) {
		// A view that is hidden or clipped from the window ends the descent, so its children are
		// not printed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
