package com.brinolor.siracusanews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the tests share: waiting for work on real threads, and writing their files. */
final class Aiuti {
	/** Runs the main looper until the condition holds: AsyncTasks and image loads run on real threads. */
	static void aspetta(BooleanSupplier condizione) throws InterruptedException {
		long fine = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condizione.getAsBoolean())
				return;
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	static File scrivi(File file, String testo) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), testo.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static File jpeg(File file) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}
}
