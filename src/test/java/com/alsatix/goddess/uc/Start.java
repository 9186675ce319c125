package com.alsatix.goddess.uc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the app. Runs the stand-in game server on -Ddata (stubs/data),
 * launches LoginActivity as the launcher would, lets the main looper run and prints what the screen
 * shows whenever it changes: the visible texts of the activity and its dialogs, toasts and the
 * intents it starts (this app's activities are then launched). -Dscript="a;b;..." acts in turn once
 * each can: click the view or dialog button with that text, or call the current activity's method
 * ("buyGold 4|x", as the game does). -Doffline=true takes the network away.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		GameServer.start(new File(System.getProperty("data", "stubs/data")));
		if (Boolean.getBoolean("offline")) {
			offline();
		}
		// A LinkedList is used so that remove(0) is cheap.
		List<String> script = new LinkedList<String>(Arrays.asList(System.getProperty("script", "").split(";")));
		// "".split(";") yields a single empty string, which is removed here so an unset script
		// counts as empty.
		script.remove("");
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		String shown = "";
		int toasts = 0;
		// runs until nothing has changed for 5 s (20 s while the script waits)
		for (long last = System.currentTimeMillis(); System.currentTimeMillis() - last < (script.isEmpty() ? 5000 : 20000);) {
			// Each pass advances app time by 100 ms. The loop's limit counts wall time since the
			// last screen change or action.
			step();
			if (toasts < ShadowToast.shownToastCount()) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// getNextStartedActivity consumes the intent, so each started intent is printed once.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				System.out.println("started: " + intent);
				// Intents without a component, such as settings or the installer, are only
				// printed.
				if (intent.getComponent() != null) {
					activity = Robolectric.buildActivity(
							Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				}
			}
			String now = activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + ": " + texts(activity);
			if (!now.equals(shown)) {
				System.out.println(shown = now);
				last = System.currentTimeMillis();
			}
			// Script items run strictly in order. An item waits until act finds its view or
			// method.
			if (!script.isEmpty() && act(activity, script.get(0))) {
				System.out.println("> " + script.remove(0));
				last = System.currentTimeMillis();
			}
		}
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, APNUtil.isNetworkAvailable returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper for 100 ms of the app's time and gives background threads a moment. */
	static void step() throws InterruptedException {
		// The main looper is paused under Robolectric, so idleFor moves its clock. The sleep gives
		// the AsyncTask and server threads real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(10);
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// The wait gives up after 60 s of wall time, and the condition is checked once more before
		// failing.
		for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			step();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("never came: " + condition);
		}
	}

	/** The visible views of the activity and its showing dialogs. */
	static List<View> views(Activity activity) {
		List<View> views = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), views);
		// The shown-dialog list is global and may hold dialogs that have since closed, hence the
		// isShowing check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				collect(dialog.getWindow().getDecorView(), views);
			}
		}
		return views;
	}

	private static void collect(View view, List<View> views) {
		// A hidden view hides its whole subtree, so texts under a hidden parent count as not
		// shown.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		for (View view : views(activity)) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/** Clicks the visible view with this text (an item of a list through its list), else calls the method it names. */
	static boolean act(Activity activity, String action) throws Exception {
		for (View view : views(activity)) {
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(action)) {
				// A list row has no click listener of its own, so it is clicked through its
				// AdapterView. The position also serves as the id.
				if (view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					return list.performItemClick(view, position, position);
				}
				return view.performClick();
			}
		}
		// For example, "buyGold 4|1100" becomes ["buyGold", "4|1100"]. Only methods taking as many
		// String parameters as given can be called, and the first match wins.
		String[] call = action.split(" ", 2);
		for (Method method : activity.getClass().getMethods()) {
			if (method.getName().equals(call[0]) && method.getParameterCount() == call.length - 1) {
				method.invoke(activity, (Object[]) Arrays.copyOfRange(call, 1, call.length));
				return true;
			}
		}
		return false;
	}
}
