/*
 * Exists only to obtain a GL context: its GLSurfaceView renders with this object, and once the
 * surface exists the GL extension string is written to the GPUinfo preferences and the activity
 * finishes.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 读取显卡扩展属性，保存到GPUinfo后关闭
 */
public class RendererLoader extends Activity implements GLSurfaceView.Renderer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLSurfaceView view = new GLSurfaceView(this);
		view.setRenderer(this);
		setContentView(view);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on the GL thread; commit writes synchronously, so the value is stored before finish
		// is called.
		getSharedPreferences("GPUinfo", Context.MODE_PRIVATE).edit()
				.putString("EXTENSIONS", gl.glGetString(GL10.GL_EXTENSIONS))
				.commit();
		finish();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onDrawFrame(GL10 gl) {
	}
}
