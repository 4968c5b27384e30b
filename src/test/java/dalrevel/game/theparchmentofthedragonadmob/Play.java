/*
 * Launches the game once, then reads the script file named by the play system property line by
 * line. Each line that is neither blank nor starting with # is echoed and handed to run. run
 * splits the line on whitespace and calls the matching Phone helper or controller step. Commands
 * run in file order against the one launched activity, and an unknown first word throws, which
 * ends the run.
 */
package dalrevel.game.theparchmentofthedragonadmob;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The start command: runs the game on the Robolectric phone and plays the script named by
 * -Dplay, one command a line (see README).
 */
public class Play extends Phone {
	private void run(String line) throws Exception {
		String[] word = line.trim().split("\\s+");
		switch (word[0]) {
		case "wait": waitFor(Long.parseLong(word[1])); break;
		case "tap": tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
		case "drag": drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4])); break;
		case "key": key(word[1]); break;
		case "pause": _Controller.pause(); break;
		case "resume": _Controller.resume(); break;
		case "stop": _Controller.stop(); break;
		// start chains restart and resume, so one command brings the game back running.
		case "start": _Controller.restart().resume(); break;
		case "relaunch": relaunch(); break;
		case "shot": {
			// This creates target/play if it is missing, so a shot named title writes
			// target/play/title.png.
			new File("target/play").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/play/" + word[1] + ".png")) {
				screen().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		}
		case "prefs": System.out.println(prefs()); break;
		default: throw new IllegalArgumentException("unknown command: " + line);
		}
	}

	@Test
	public void play() throws Exception {
		launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				System.out.println("> " + line.trim());
				run(line);
			}
		}
		System.out.println("finishing: " + activity().isFinishing());
	}
}
