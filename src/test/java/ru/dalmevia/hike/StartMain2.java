package ru.dalmevia.hike;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.dalmevia.hike.musor.Main2;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start example, not a test: runs Main2 as a launcher does, lets the first screen
 * load, prints the texts it shows and writes a picture of it to target/main2.png.
 * mvn -B test -Dtest=StartMain2
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain2 {

	@Test
	public void start() throws Exception {
		Main2 main = AppHost.start();
		Thread.sleep(1000); // the pictures
		AppHost.waitFor("the pictures", () -> true);
		View screen = main.getWindow().getDecorView();
		// Robolectric records the tabs rather than drawing their indicators
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		for (String tag : new String[]{"catalog", "myhikes"})
			System.out.println("tab: " + shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
		System.out.println(AppHost.texts(screen));
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream png = new FileOutputStream("target/main2.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}
}
