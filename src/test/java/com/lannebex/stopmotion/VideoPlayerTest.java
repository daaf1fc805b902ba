/*
 * Starts the player with a url extra and checks through Robolectric's VideoView shadow that it
 * plays that path. It also checks that the replay control appears only after completion, that
 * replay restarts playback, and that back finishes the screen.
 */
package com.lannebex.stopmotion;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Test
    public void playsTheUrlOffersReplayAfterCompletionAndGoesBack() {
        Intent intent = new Intent().putExtra("url", "/m/v.mp4");
        VideoPlayerActity a = Robolectric.buildActivity(VideoPlayerActity.class, intent).setup().get();
        VideoView video = a.findViewById(R.id.video_player_view);
        ShadowVideoView shadow = shadowOf(video);
        View replay = a.findViewById(R.id.replay);
        assertEquals("/m/v.mp4", shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.GONE, replay.getVisibility());

        // Stopping first moves the state away from START, so the later START check proves replay
        // restarted playback; completion is fired by calling the registered listener directly with
        // a null player.
        video.stopPlayback();
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        assertEquals(View.GONE, replay.getVisibility());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        a.findViewById(R.id.backBtn).performClick();
        assertTrue(a.isFinishing());
    }
}
