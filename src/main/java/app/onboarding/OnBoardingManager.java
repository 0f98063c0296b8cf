/*
 * A process-wide singleton for onboarding progress. It keeps the last completed step, read at
 * startup from preferences with -1 when none, and the enable and entered flags, which are read
 * from preferences on each call. advanceTo only moves forward, saves the new step, then notifies
 * each registered listener.
 */
package app.onboarding;

import com.obmenia.waiverforever.utils.SharedPrefsUtils;

import app.ui.AppContext;

import user.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingManager {

    public interface OnBoardingListener {
        void onStepChanged();
    }

    private static final OnBoardingManager instance = new OnBoardingManager();
    private final List<OnBoardingListener> listeners = new ArrayList<>();
    /**
     * -1 means no step done; 2 is the last step.
     */
    private int currentStep;

    private OnBoardingManager() {
        currentStep = SharedPrefsUtils.getPrefs(AppContext.getApplication()).getInt("on_boarding_step", -1);
    }

    public void addListener(OnBoardingListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per change.
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public boolean shouldShowOnBoarding() {
        // Stays true until step 2 is reached, for example at step 1 when enabled and the user
        // still needs onboarding.
        return isEnabled() && CurrentUser.getInstance().needShowOnBoarding() && getCurrentStep() < 2;
    }

    public void advanceTo(int step) {
        // An equal or lower step changes nothing: no save and no notification.
        if (step <= this.currentStep) {
            return;
        }
        currentStep = step;
        SharedPrefsUtils.getPrefs(AppContext.getApplication()).putInt("on_boarding_step", currentStep);
        for (OnBoardingListener i : listeners) {
            i.onStepChanged();
        }
    }

    public static OnBoardingManager getInstance() {
        return instance;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public boolean isEntered() {
        return SharedPrefsUtils.getPrefs(AppContext.getApplication()).getBoolean("on_boarding_entered", false);
    }

    public boolean isEnabled() {
        return SharedPrefsUtils.getPrefs(AppContext.getApplication()).getBoolean("on_boarding_enable", false);
    }

    public void removeListener(OnBoardingListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    public void setEnabled(boolean enable) {
        SharedPrefsUtils.getPrefs(AppContext.getApplication()).putBoolean("on_boarding_enable", enable);
    }

    public void setEntered(boolean entered) {
        SharedPrefsUtils.getPrefs(AppContext.getApplication()).putBoolean("on_boarding_entered", entered);
    }
}
