/*
 * Keeps its own stack of activity controllers to model a task. The launcher activity is built
 * first; each tap is applied to the top activity or to the showing dialog; any activity the app
 * then starts within its own package is built on top, after the previous one is paused and
 * stopped. After every step settle drains the main looper until the app's worker threads end, and
 * print walks the visible views to list their texts and clickable ids. Other tests reuse
 * installShareTargets, settle and dialog as static helpers.
 */
package com.evdavo.sextips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric: launches the manifest's launcher activity,
 * performs the taps given in -Dtaps (view id names; android's button1/button2
 * for a dialog's buttons; item:N for the Nth row of a dialog's list), follows
 * the activities the app starts and prints each screen. The last screen goes
 * to target/screen.png. Run: mvn -q test -Dtest=Start -Dtaps="btnForCouples btnTruth"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers in the order they were started; the last one is the activity on screen.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		// The share targets have to exist before any activity can list them.
		installShareTargets();
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		print("start");
		// An unset property yields one empty token, which the isEmpty check skips.
		for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			if (!tap.isEmpty()) {
				tap(tap);
				settle();
				follow();
				print(tap);
			}
		}
		screenshot("target/screen.png");
	}

	/** The device's share targets for ACTION_SEND text/plain: a mail app and a facebook package. */
	public static void installShareTargets() throws Exception {
		addShareTarget("com.example.mail", "com.example.mail.ComposeActivity", "Mail");
		addShareTarget("com.facebook.katana", "com.facebook.katana.ShareActivity", "Facebook");
	}

	private static void addShareTarget(String pkg, String cls, String label) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo info = new ActivityInfo();
		info.packageName = pkg;
		info.name = cls;
		// This is the label that ShareHelperTest expects in a row of the share list.
		info.nonLocalizedLabel = label;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(pm).addOrUpdateActivity(info);
		// Matches only ACTION_SEND with the default category and text/plain, so these activities
		// resolve only for a plain-text send.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
	}

	/** Waits for the app's worker threads and runs what they post to the main thread. */
	public static void settle() throws InterruptedException {
		// Always loops for at least 100 ms, then keeps looping while an app thread is running, for
		// up to 10 s in all. Each pass runs what is queued on the main looper and then sleeps 10
		// ms. The final idle runs anything posted during the last sleep. For example, a thread
		// that ends at 250 ms is seen as finished on a following pass, and its posted answer runs
		// in that pass or in the final idle.
		long start = System.currentTimeMillis();
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() - start < 100
				|| appThreadRunning() && System.currentTimeMillis() - start < 10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appThreadRunning() {
		// A thread counts as the app's when any of its frames belongs to a com.evdavo or
		// com.facebook class, so work inside the Facebook library also keeps settle waiting. The
		// current thread is excluded because it always runs com.evdavo test code.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread()
						&& frame.getClassName().matches("com\\.(evdavo|facebook)\\..*")) {
					return true;
				}
			}
		}
		return false;
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** The dialog showing, or null. */
	public static Dialog dialog() {
		// Robolectric keeps the latest dialog even after it is dismissed, hence the isShowing
		// check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// The current top is paused and stopped before the next one is created, as it would be in
		// a task.
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		// With FLAG_ACTIVITY_CLEAR_TOP, the newest instance of the target class and everything
		// above it are destroyed, and then a fresh instance is built. For example, [Main, Tips]
		// with a clear-top intent for Main ends as [Main] holding a new MainActivity.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().getClass() == cls) {
					while (stack.size() > i) {
						stack.remove(stack.size() - 1).destroy();
					}
					break;
				}
			}
		}
		// setup runs the new activity through to resumed, with this intent as its intent.
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private void tap(String tap) {
		Dialog dialog = dialog();
		// Needs a showing AlertDialog; N is a zero-based row of its list.
		if (tap.startsWith("item:")) {
			shadowOf((AlertDialog) dialog).clickOnItem(Integer.parseInt(tap.substring(5)));
			return;
		}
		// getIdentifier returns 0 for a name that is not an app id. Such a name is then looked up
		// among android's ids, and only in the showing dialog.
		int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
		View view = id != 0 ? top().findViewById(id) : dialog == null ? null
				: dialog.findViewById(app.getResources().getIdentifier(tap, "id", "android"));
		// A missing or hidden view fails the run rather than being skipped.
		if (view == null || !view.isShown()) {
			throw new IllegalArgumentException("nothing to tap on the screen as " + tap);
		}
		view.performClick();
	}

	private void follow() throws Exception {
		Intent next;
		// Starting one intent makes the new activity the top, and any intents it records are
		// followed by the same loop.
		while ((next = shadowOf(top()).getNextStartedActivity()) != null) {
			// Intents with no component or for another package are only printed; for example, a
			// share to com.example.mail is shown as leaving the app.
			if (next.getComponent() != null
					&& next.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next);
				settle();
			} else {
				System.out.println("  leaves the app: " + next + " extras " + next.getExtras());
			}
		}
	}

	private void print(String tap) {
		System.out.println("== after " + tap + ": " + top().getClass().getSimpleName());
		List<String> texts = new ArrayList<String>();
		List<String> buttons = new ArrayList<String>();
		walk(top().getWindow().getDecorView(), texts, buttons);
		System.out.println("  texts: " + texts);
		System.out.println("  buttons: " + buttons);
		Dialog dialog = dialog();
		if (dialog != null) {
			texts.clear();
			buttons.clear();
			walk(dialog.getWindow().getDecorView(), texts, buttons);
			System.out.println("  dialog: " + texts + " buttons " + buttons);
			// Rows are printed from the adapter because walk does not descend into AdapterViews.
			ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
			ListAdapter rows = list == null ? null : list.getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				texts.clear();
				walk(rows.getView(i, null, list), texts, buttons);
				System.out.println("  dialog row item:" + i + " " + texts);
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("  latest toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void walk(View view, List<String> texts, List<String> buttons) {
		// A view that is not VISIBLE is skipped with its whole subtree, so INVISIBLE buttons do
		// not show up in the lists.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		// Only clickable views with a positive id are listed, under the same entry names that
		// -Dtaps accepts.
		if (view.isClickable() && view.getId() > 0) {
			buttons.add(app.getResources().getResourceEntryName(view.getId()));
		}
		// AdapterView children are skipped here; for dialogs, print lists those rows separately.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				walk(((ViewGroup) view).getChildAt(i), texts, buttons);
			}
		}
	}

	private void screenshot(String file) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			// Centers the dialog window over the activity. For example, a 1080x1920 screen with a
			// 900x600 dialog shifts the drawing by 90 and 660.
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f,
					(decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("last screen: " + file);
	}
}
