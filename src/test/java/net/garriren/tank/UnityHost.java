/*
 * Runs the UnityHelper calls named in system properties and prints what each does. "installed"
 * holds comma-separated package names to register; "call" holds semicolon-separated calls, each a
 * method name followed by its arguments split by "|". Each call prints the call and any return
 * value, then messages sent to the game, the latest toast and the intents it started.
 */
package net.garriren.tank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// The example that does the game scripts' part: calls UnityHelper as README's Start section says.
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(UnityHelper.class).setup().get();
		for (String packageName : System.getProperty("installed", "").split(",")) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		for (String call : System.getProperty("call", "").split(";")) {
			// Limit -1 keeps trailing empty words, so "query|" passes an empty string.
			String[] words = call.split("\\|", -1);
			for (Method method : UnityHelper.class.getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				// Matches by name and argument count only, so every public method with that name
				// and count runs, e.g. "pay|Gold|d|6|1|g" runs each five-parameter pay.
				if (method.getName().equals(words[0]) && types.length == words.length - 1) {
					Object[] args = new Object[types.length];
					for (int i = 0; i < args.length; i++) {
						String word = words[i + 1];
						// Only double and boolean parameters are converted; every other parameter
						// gets the raw string.
						args[i] = types[i] == double.class ? Double.valueOf(word) : types[i] == boolean.class ? Boolean.valueOf(word) : word;
					}
					// Clearing first keeps earlier calls' messages and toasts out of this call's
					// output.
					ShadowLog.clear();
					ShadowToast.reset();
					Object result = method.invoke(null, args);
					System.out.println(call + (result == null ? "" : " -> " + result));
					ShadowLog.getLogsForTag("Unity").forEach(item -> System.out.println("  game: " + item.msg));
					if (ShadowToast.shownToastCount() > 0) {
						System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
					}
					String started = "";
					for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
						// Each intent is put in front, so the last one launched prints first.
						started = "  started: " + intent.getAction() + " " + intent.getData() + " " + intent.getType() + "\n" + started;
					}
					System.out.print(started);
				}
			}
		}
	}
}
