/*
 * Launches MainActivity with a MAIN intent and waits until category tabs and articles appear. It
 * then prints the bottom tab labels, the category labels and each article's title with its price.
 * Last, it draws the whole window into a PNG at target/start-screen.png. Native graphics mode
 * makes Robolectric draw real pixels, so the saved picture shows the screen.
 */
package com.rennelin.sina;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennelin.sina.activity.MainActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: runs the app as its host does and prints its first screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        ViewGroup tabs = activity.findViewById(R.id.list_tab);
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_list)).getChildAt(0);
        // Unlike MainActivityTest it waits for at least one tab and one article, not for fixed
        // counts.
        waitFor("the first screen", () -> tabs.getChildCount() > 0 && list.getChildCount() > 0);
        System.out.println("Bottom tabs:   " + texts(activity.findViewById(R.id.main_tabs)));
        System.out.println("Category tabs: " + texts(tabs));
        System.out.println("Articles:");
        for (View item : children(list)) {
            TextView title = item.findViewById(R.id.content_list_title);
            TextView price = item.findViewById(R.id.content_read_jifen);
            System.out.println("  " + title.getText() + "  (" + price.getText() + ")");
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, with 4 bytes per pixel in ARGB_8888.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start-screen.png");
    }

    /**
     * Every child must be a TextView; any other child makes the cast throw.
     */
    private static List<String> texts(View group) {
        List<String> texts = new ArrayList<>();
        for (View child : children(group)) {
            texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }
}
