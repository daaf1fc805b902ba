/*
 * Plays a video from the path or URL passed in the launching intent's "url" extra, using a
 * VideoView with a media controller, and shows a replay button when playback ends. onCreate wires
 * the back and replay buttons, reads the extra and calls getInit, which resets the player and
 * starts playback. The replay button runs getInit again. onResume and onPause report the screen to
 * the stats helpers, and onResume also hides the system UI.
 */
package com.lannebex.stopmotion;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lannebex.stopmotion.helper.RefreshStatsHelper;
import com.lannebex.stopmotion.helper.StatsManagerHelper;
import com.lannebex.stopmotion.utils.Constant;
import com.sytenex.stats.StatsManage;

import java.util.ArrayList;

public class VideoPlayerActity extends Activity
{
    VideoView                 video_player_view;
    MediaController           media_Controller;
    DisplayMetrics            dm;
    String                    url        = "";
    ImageView                 imageView, backBtn;
    int                       videoWidth, videoHeight;
    
    @Override
    protected void onResume()
    {
        super.onResume();
        StatsManage.resumeActivity(this);
        Constant.hideSystemUI(VideoPlayerActity.this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        StatsManagerHelper.sendView("VIDEO PLAYER SCREEN");
        RefreshStatsHelper.initRefreshTimer(VideoPlayerActity.this, "/Television/Programas de TVE/Infantiles/Lunnis", "Refresco app - AP_Lunnis");
        imageView = (ImageView) findViewById(R.id.replay);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        Bundle bundle = getIntent().getExtras();
        
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getInit();
            }
        });
        
        // When the intent has no extras, bundle is null and getString throws; the catch keeps url
        // at its empty default, so getInit still runs.
        try
        {
            url = bundle.getString("url");
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        getInit();
    }
    
    public void play()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }
    
    /**
     * Runs on start and on each replay tap. It hides the replay button, attaches a new
     * MediaController, sets the path again and starts, so playback begins from the start; the
     * completion listener then shows the replay button again.
     */
    public void getInit()
    {
        imageView.setVisibility(View.GONE);
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        media_Controller = new MediaController(VideoPlayerActity.this);
        video_player_view.setMediaController(media_Controller);
        video_player_view.setVideoPath(url);
        video_player_view.start();
        
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Sizes the view to fill the screen along one side while keeping the video's aspect ratio,
     * with the side chosen by comparing proportions. Example: screen 1920x1080 (1.78) and video
     * 640x480 (1.33) gives 1.78 > 1.33, so height is 1080 and width is 1080*1.33 = 1440.
     */
    private void setMyPreviewSize(int videoWidth, int videoHeight)
    {
        float videoProportion = (float) videoWidth / (float) videoHeight;
        ArrayList<Integer> screenSize = Constant.getRealSize(VideoPlayerActity.this);
        int screenWidth = screenSize.get(0), screenHeight = screenSize.get(1);
        float screenProportion = (float) screenWidth / (float) screenHeight;
        
        // Get the SurfaceView layout parameters
        android.view.ViewGroup.LayoutParams lp = video_player_view.getLayoutParams();
        
        if (screenProportion > videoProportion)
        {
            lp.width = (int) ((float) screenHeight * videoProportion);
            lp.height = screenHeight;
        }
        else
        {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        }
        video_player_view.setLayoutParams(lp);
    }
    
    @Override
    protected void onPause()
    {
        // Stats pause is reported before super.onPause, while onResume reports after
        // super.onResume.
        StatsManage.pauseActivity();
        super.onPause();
    }
    
}
