package com.belvonor.FaX;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import device.DeviceStandIn;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: the host's part of starting the app. It starts the
 * device stand-in, stores the settings where the Settings screen stores them, runs the launcher
 * activity, prints what the main screen shows after the first polls and draws it to
 * target/main-screen.png. Run with: mvn -q test -Dtest=StartApp [-Duser= -Dpassword= -Dhttps=true
 * -Ddemo=true -Daddress=host:port]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Boolean.getBoolean reads a system property and is true only when it equals true,
		// ignoring case.
		boolean demo = Boolean.getBoolean("demo"), https = Boolean.getBoolean("https");
		DeviceStandIn device = null;
		String address = System.getProperty("address");
		if (address == null && !demo)
		{
			// Port 0 lets the system pick free ports for both HTTP and HTTPS.
			device = DeviceStandIn.start(0, 0);
			address = https ? device.httpsAddress() : device.address();
			System.out.println("Device stand-in on http://" + device.address() + " and https://" + device.httpsAddress());
		}

		SettingsController settings = SettingsActivity.getController();
		settings.setAddress(address == null ? "" : address);
		settings.setEncryption(https);
		settings.setDemoMode(demo);
		// Without -Duser and -Dpassword, the login is alice with the password secret.
		settings.setUser(System.getProperty("user", "alice"));
		settings.setPassword(System.getProperty("password", "secret"));
		settings.save(app);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

		// the first poll comes after 1 s, the login right after it
		long end = System.currentTimeMillis() + 4000;
		// Idling every 50 ms for four seconds runs whatever the app's other threads have posted to
		// the main looper in that time.
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		Session session = MainActivity.getController().getSession();
		System.out.println("Session: " + (session == null ? "none" : "open for " + session.getUser()));
		System.out.println("Fax   waiting " + text(main, R.id.fax_pending_value) + ", processing " + text(main, R.id.fax_working_value) + ", rejected " + text(main, R.id.fax_rejected_value));
		System.out.println("Print waiting " + text(main, R.id.print_pending_value) + ", processing " + text(main, R.id.print_working_value) + ", rejected " + text(main, R.id.print_rejected_value));
		System.out.println("Buttons: fax " + enabled(main, R.id.fax_button) + ", fax follow-up " + enabled(main, R.id.fax_eye_button)
				+ ", print " + enabled(main, R.id.print_button) + ", print follow-up " + enabled(main, R.id.print_eye_button));
		System.out.println("Status spot: " + SpotView.getController().getStatus() + (SpotView.getController().isProcessing() ? ", blinking" : "")
				+ (main.findViewById(R.id.SpotBackGround).getVisibility() == View.VISIBLE ? ", demo marker shown" : ""));

		View screen = main.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480×800 before drawing, so the image
		// has a fixed size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png"))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen drawn to target/main-screen.png");

		main.finish();
		if (device != null)
			device.stop();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String enabled(Activity activity, int id)
	{
		// The id must name an ImageButton, or the cast throws.
		return ((ImageButton) activity.findViewById(id)).isEnabled() ? "enabled" : "disabled";
	}
}
