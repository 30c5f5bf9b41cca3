package co.sysadex.klap;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow adds no tab views to the TabWidget, which the profile screens
 * read back; these empty shadows (registered in robolectric.properties) let Android's code run.
 */
public class RealTabs {

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
