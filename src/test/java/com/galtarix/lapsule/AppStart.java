package com.galtarix.lapsule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInSpeaker;
import standin.WebStandIn;

/**
 * The start command (README): the app as Android starts it, LapsuleApplication then
 * ContentActivity, which opens the device search, with two stand-in speakers and the web stand-in
 * on loopback. After the search it prints the text on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		WebStandIn web = new WebStandIn(WebStandIn.CATALOGUE);
		StandInSpeaker kitchen = new StandInSpeaker("127.0.0.2", "Kitchen");
		StandInSpeaker bedroom = new StandInSpeaker("127.0.0.3", "Bedroom");
		web.start();
		kitchen.start();
		bedroom.start();
		try {
			AppHost.launch();
			Activity screen = AppHost.startNext();
			AppHost.run(8000);
			View root = screen.getWindow().getDecorView();
			System.out.println("On screen: " + AppHost.texts(root));
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: " + file.getAbsolutePath());
		} finally {
			web.stop();
			kitchen.stop();
			bedroom.stop();
		}
	}
}
