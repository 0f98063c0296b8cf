package com.obmenia.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obmenia.waiverforever.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.ui.AppContext;

/**
 * The landing page's video controls on the player they drive (MediaPlayer as Robolectric plays it).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoControllerViewTest {

    @Test
    public void playStartsThePreparedVideoAndHidesThePlayControl() {
        // As the application does in onCreate.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Uri video = Uri.parse("https://media.example/landing.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), new ShadowMediaPlayer.MediaInfo(120000, 0));
        SimpleMediaPlayer player = new SimpleMediaPlayer(activity);
        player.open(video);
        VideoControllerView controller = new VideoControllerView(activity, null);
        activity.setContentView(controller);
        controller.setMediaPlayer(player);
        shadowOf(Looper.getMainLooper()).idle();
        View play = controller.findViewById(R.id.v_play);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SimpleMediaPlayer.State.STARTED, player.getState().getValue().getState());
        assertEquals(View.GONE, play.getVisibility());
    }
}
