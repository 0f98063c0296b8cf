package app.demo;

import android.app.Activity;

import com.obmenia.template.component.TextDialog;
import com.obmenia.waiverforever.R;

/**
 * The last step of the kiosk onboarding, once the first waiver is signed: a dialog tells where the
 * way back to the console is, then the system bars are dimmed and the drawer opens on it.
 */
public class OnboardingDemo {
    private final Activity activity;
    private final Runnable openDrawer;
    private final Runnable hideNavigationBar;

    public OnboardingDemo(Activity activity, Runnable openDrawer, Runnable hideNavigationBar) {
        this.activity = activity;
        this.openDrawer = openDrawer;
        this.hideNavigationBar = hideNavigationBar;
    }

    public void start() {
        TextDialog dialog = new TextDialog(activity)
                .setTitleRes(R.string.onboarding_demo_title)
                .setMessageRes(R.string.onboarding_demo_message)
                .setPositiveButton(R.string.onboarding_demo_next, (d, which) -> {
                    hideNavigationBar.run();
                    openDrawer.run();
                });
        dialog.setCancelable(false);
        dialog.show();
    }
}
