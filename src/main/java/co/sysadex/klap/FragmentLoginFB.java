package co.sysadex.klap;

import com.facebook.login.widget.LoginButton;

/**
 * Holds a reference to a Facebook SDK login button widget.
 */
public class FragmentLoginFB {

    private LoginButton loginButton;

}
