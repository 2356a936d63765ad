/*
 * Runs as a JUnit test but acts as a launcher. Host.launch starts MainActivity, and every text
 * Host.texts finds in the decor view is printed. The decor view is then drawn at the 360x640 dp
 * xhdpi size given by @Config into an ARGB_8888 bitmap, which is written as a PNG.
 */
package np.com.pacificregmi.all.nepali.fm.radio;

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

import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;

/**
 * The start command (README): launches MainActivity on the local backend under Robolectric, waits
 * for the Recent list, prints the texts on screen and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.reset();
        MainActivity activity = Host.launch();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== On screen ==");
        for (String text : Host.texts(screen)) {
            System.out.println(text);
        }
        // Drawing needs the native graphics mode; a RuntimeException or UnsatisfiedLinkError here
        // only prints why and lets the test pass without a screenshot.
        try {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // Quality 100 is ignored for lossless PNG output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screenshot: " + png.getAbsolutePath());
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            System.out.println("== No screenshot: " + e);
        }
    }
}
