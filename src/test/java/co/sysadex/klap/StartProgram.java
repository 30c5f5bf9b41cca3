package co.sysadex.klap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): the backend replacement, then MainActivity under Robolectric,
 * signed in through the Facebook stand-in, up to Home with the server's contests. Prints the texts
 * on that screen and saves a PNG of it. Run with: mvn test -Dtest=StartProgram
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        MenuActivity home = signIn(System.getProperty("klap.facebook_id", "100001"));
        final GridView grid = (GridView) home.findViewById(R.id.gridView1);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        Thread.sleep(1500);
        waitFor(() -> true);
        View root = home.getWindow().getDecorView();
        for (String text : texts(root)) {
            if (text.trim().length() > 0) System.out.println("screen: " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/klap-home.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Home screen saved to " + png.getAbsolutePath());
    }
}
