/*
 * Activity that initializes the native client with fixed parameters on creation and finds the GL
 * video view in its layout. Of the two button handlers, only closevideo acts, calling the native
 * closevideo with fixed arguments.
 */
package com.solrino.syun.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrino.syun.R;

public class VideoOperation extends Activity {
    PlayGLSurfaceView  vdPlayer1 = null;
    int iWidth = 0;
    int iHeight = 0;
    int ivWidth = 0;
    int ivHeight  = 0;
    public void openvideo(View v){

    }
    public void closevideo(View v){
        CGlobal.jniclient.closevideo(4, 0, 0, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_operation_layout);
        CGlobal.jniclient.initCallBack();
        CGlobal.jniclient.initialize("123456", "123456", "192.168.28.16", 211, 1, 0, 1, 1,null);
        // The cast requires the layout's video1 view to be a PlayGLSurfaceView.
        vdPlayer1 = (PlayGLSurfaceView) findViewById(R.id.video1);
        iWidth = 0;
        iHeight = 0;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
