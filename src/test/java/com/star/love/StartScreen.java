/*
 * Runs the manifest's launcher activity under Robolectric and records what it shows. main wraps
 * the single test in JUnitCore and turns its result into an exit code. start() finds the activity,
 * draws its decor view to a PNG, and prints the server address and the visible texts. printTexts
 * walks the view tree.
 */
package com.star.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in (LoveTestRunner), launches the manifest's MAIN/LAUNCHER
 * activity on Robolectric, saves its screen as target/start-screen.png and prints the path and the visible texts.
 */
@RunWith(LoveTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	/**
	 * Running through JUnitCore gives the test its runner even when started as a plain program;
	 * each failure trace is printed, and the exit code is 0 only on success.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartScreen.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only the first matching activity is used; if the manifest declares none, get(0) throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Work posted during setup runs before drawing, so the screenshot and the texts show the
		// settled screen.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because Bitmap.createBitmap rejects a zero
		// width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality argument does not matter for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The server address is read from the love.server system property.
		System.out.println("Started " + launcher.getSimpleName() + " against " + System.getProperty("love.server"));
		System.out.println("Screen: " + png);
		System.out.println("Visible texts:");
		printTexts(root);
	}

	/**
	 * Walks the tree depth first, printing non-empty TextView texts. A hidden or zero-sized view
	 * is skipped together with all of its children.
	 */
	private static void printTexts(View view) {
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
