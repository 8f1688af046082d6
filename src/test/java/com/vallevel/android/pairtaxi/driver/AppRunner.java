/*
 * Walks the app from the login screen to home the way a driver would. One stand is put on the
 * server, the app starts without a saved driver, the server's own phone and code are typed in, and
 * login is tapped. show prints every visible text in the window, then renders the decor view into
 * a bitmap and writes it as a PNG. Both calls write the same file, so it ends up holding the home
 * screen.
 */
package com.vallevel.android.pairtaxi.driver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrerel.android.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the app against the stand-in server, prints the text of the
 * views it shows and saves a screenshot to target/screen.png, first of the login screen, then of
 * home after logging in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner extends AppTestBase {

    @Test
    public void start() throws Exception {
        server.stands = new JSONArray().put(new JSONObject().put("number", "B01").put("name", "Orchard Stand")
                .put("latitude", 1.3040).put("longitude", 103.8318));
        start(false);
        show(activity);
        LoginFragment_ login = (LoginFragment_) BaseFragment.mFragment;
        login.edit_phone.setText(server.phone);
        login.edit_code.setText(server.code);
        clickId(R.id.action_login);
        waitUntil(showing(HomeFragment_.class));
        show(activity);
    }

    static void show(MainActivity_ activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size, so the activity must already be set up;
        // a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
        System.out.println();
    }

    /**
     * Depth-first: a view that is not VISIBLE is skipped along with its whole subtree, and an
     * empty TextView such as an unfilled EditText prints its hint in parentheses instead.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("[" + view.getClass().getSimpleName() + "] " + text.getText() + (text.getText().length() == 0 && text.getHint() != null ? "(" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
