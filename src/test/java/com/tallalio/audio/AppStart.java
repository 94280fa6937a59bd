/*
 * Robolectric launch of the home screen. The test builds HomeActivity from a MAIN/LAUNCHER intent
 * and waits through Host until the recycler holds more than one item. It then labels each attached
 * row by which text views it has. Finally it forces a layout pass, draws the decor view into an
 * ARGB bitmap and writes that bitmap as a PNG.
 */
package com.tallalio.audio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallalio.audio.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the app opened as a tap on its icon opens it, under Robolectric. It prints the tab
 * titles and the Popular tab's rows and draws the home screen into target/home.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppCase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.tallalio.audio", HomeActivity.class.getName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The null check covers the view not existing yet; the count waits for the asynchronous
        // load to add items beyond the first.
        Host.until(() -> home.findViewById(R.id._recycler) != null && ((RecyclerView) home.findViewById(R.id._recycler)).getAdapter().getItemCount() > 1);

        TabLayout tabs = (TabLayout) home.findViewById(R.id._tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("Tab: " + tabs.getTabAt(i).getText());
        RecyclerView popular = (RecyclerView) home.findViewById(R.id._recycler);
        // getChildCount and getChildAt see only rows the RecyclerView has attached, so
        // Host.showAll runs before the loop.
        Host.showAll(popular);
        for (int i = 0; i < popular.getChildCount(); i++) {
            View row = popular.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id._title), channel = (TextView) row.findViewById(R.id._channel), duration = (TextView) row.findViewById(R.id._duration);
            // Rows are told apart by their views. Title and channel without a duration print as an
            // ad, a channel with a duration prints as a popular song, and a title alone prints as
            // a header.
            if (duration == null && title != null && channel != null) System.out.println("Ad: " + title.getText() + " | " + channel.getText());
            else if (channel != null) System.out.println("Popular: " + title.getText() + " | " + channel.getText() + " | " + duration.getText());
            else if (title != null) System.out.println("Header: " + title.getText());
        }

        View screen = home.getWindow().getDecorView();
        // The layout request plus idle gives the decor view a real size before the bitmap is made;
        // a zero width or height would make createBitmap throw.
        home.findViewById(android.R.id.content).requestLayout();
        Host.idle();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen drawn into target/home.png");
    }
}
