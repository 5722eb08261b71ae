/*
 * Finds the activity that the launcher intent resolves to in the app's manifest and sets it up
 * fully with that intent. It then walks the screen's view tree depth first and prints each visible
 * TextView's text; a hidden view skips its whole subtree.
 */
package com.mitalix.dhoms;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: does the host's part of launching the app, as Android would, under
 * Robolectric, and prints the screen that shows and its visible texts. Run: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		// The resolved intent names only the package, so the class is set to match what a launcher
		// sends.
		main.setClassName(app, launcher.name);
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("Showing " + screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// An empty field prints its hint instead; a field with neither text nor hint prints
			// nothing.
			CharSequence text = textView.length() > 0 ? textView.getText() : textView.getHint();
			if (text != null)
				System.out.println("  " + text);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
