/*
 * Lets the native YUV player draw video into an OpenGL ES 2 surface. The renderer creates the
 * player when the surface is created, resizes it with the surface and asks it to draw on every
 * frame, all on the GL thread; onPause releases it on that same thread.
 */
package com.solrino.syun.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 视频播放窗口：由底层YUV播放器在GL线程中绘制当前视频
 */
public class PlayGLSurfaceView extends GLSurfaceView {
	private long hPlayer = 0;// 底层播放器句柄

	public PlayGLSurfaceView(Context context) {
		this(context, null);
	}

	public PlayGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// Created on the GL thread, where the GL context the player draws with is current.
				hPlayer = CGlobal.jniclient.initYUVPlayer();
				// Sized to the view's size at this moment; onSurfaceChanged then passes the actual
				// surface size.
				CGlobal.jniclient.YUVPlayerSetup(hPlayer, getWidth(), getHeight());
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				CGlobal.jniclient.resizeWindows(hPlayer, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				CGlobal.jniclient.draw(hPlayer);
			}
		});
	}

	@Override
	public void onPause() {
		// 在GL线程中释放播放器
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// 0 marks no player, so a repeated pause does nothing and a later onSurfaceCreated
				// makes a new one.
				if (hPlayer != 0) {
					CGlobal.jniclient.destroyYUVPlayer(hPlayer);
					hPlayer = 0;
				}
			}
		});
		// The release is queued before the GL thread pauses, so it runs before rendering stops.
		super.onPause();
	}
}
