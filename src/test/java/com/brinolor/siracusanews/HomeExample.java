/*
 * Renders the launcher screen in Robolectric: it prints the text of the five tiles and draws the
 * window's decor view into a bitmap saved as a PNG.
 */
package com.brinolor.siracusanews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: Robolectric hosts the launcher activity Home, prints its tiles and saves a
 * picture of the screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeExample {
	@Test
	public void start() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		for (int id : new int[] {R.id.textprimap, R.id.textnewshome, R.id.textsporthome, R.id.textvideohome, R.id.textreportehome})
			System.out.println(((TextView) home.findViewById(id)).getText());
		View schermo = home.getWindow().getDecorView();
		// The bitmap matches the laid-out decor view's size; the class's NATIVE graphics mode is
		// what makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target must already exist.
		FileOutputStream out = new FileOutputStream("target/home.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
