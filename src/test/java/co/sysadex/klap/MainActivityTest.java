/*
 * Checks the entry screen. With no stored session, MainActivity shows a visible LoginButton. After
 * signIn with a seed login id, USER_DATA holds that user's numeric id and token.
 */
package co.sysadex.klap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithTheFacebookLoginWhenThereIsNoSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.login_button);
        assertTrue(login instanceof com.facebook.login.widget.LoginButton);
        assertEquals(View.VISIBLE, login.getVisibility());
    }

    @Test
    public void signInStoresTheSessionAndOpensHome() {
        // The test server's seed maps this login to user 2 with the token token-bob.
        MenuActivity home = signIn("100002");
        assertEquals("2", home.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("USERID", ""));
        assertEquals("token-bob", home.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).getString("TOKEN", ""));
    }
}
