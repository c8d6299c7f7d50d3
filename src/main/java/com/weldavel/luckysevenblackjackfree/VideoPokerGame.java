/*
 * Runs a GameScene on a background thread and forwards input, settings and drawing to it. The
 * thread and callers share the lock semaphore and the volatile state: 0 asks for one update, 1
 * marks it done, and 2 makes the thread exit. start must run before draw, onResize or input. Until
 * the scene reports ready, draw shows the loading screen and touches are dropped.
 */
package com.weldavel.luckysevenblackjackfree;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

public class VideoPokerGame {

	public volatile int state;

	private Thread logicThread;
	private LoadingScreen loadingScreen;
	private GameScene logic;
	private TextureManager textures;
	private boolean started;
	private long lastTickTime;
	private int width;
	private int height;

	/**
	 * Polls under the lock until state is 0 or 2. On 0 it holds the lock through updateLogic and
	 * sets state to 1 before releasing, so stop can never save mid-update.
	 */
	Runnable loopTask = new Runnable() {
		@Override
		public void run() {
			while (true) {
				boolean shouldUpdate = false;
				do {
					lock.acquireUninterruptibly();
					if (state == 2) {
						lock.release();
						return;
					}
					if (state != 0) {
						lock.release();
						try {
							Thread.sleep(0);
						} catch (InterruptedException e) {
						}
					}
					else {
						shouldUpdate = true;
					}
				} while (!shouldUpdate);
				updateLogic();
				state = 1;
				lock.release();
			}
		}
	};

	private boolean ready = false;
	private Handler readyHandler;
	private Handler mainHandler;
	private Handler alertHandler;
	/**
	 * Stays null until start runs, which is how stop knows there is a thread to end.
	 */
	public Semaphore lock;

	public VideoPokerGame(Handler mainHandler, Handler readyHandler, Handler alertHandler) {
		this.readyHandler = readyHandler;
		this.mainHandler = mainHandler;
		this.alertHandler = alertHandler;
		lock = null;
	}

	/**
	 * Does nothing until logic.isReady() is true, then sends one readyHandler message. The first
	 * tick after that only records the time, so no step is measured from zero.
	 */
	private void updateLogic() {
		// don't start until logic is really, really ready
		if (!ready) {
			if (logic.isReady()) {
				readyHandler.sendEmptyMessage(0);
				ready = true;
			}
			else return;
		}
		long currentTime = System.currentTimeMillis();
		if (!started) {
			started = true;
			lastTickTime = currentTime;
		}
		else {
			// Ticks 2500 ms apart give update(1000); ticks 16 ms apart give update(16).
			long dt = currentTime - lastTickTime;
			if (dt > 1000) dt = 1000; // cap the step at one second
			logic.update(dt);
			lastTickTime = currentTime;
		}
	}

	/**
	 * The profile is saved under the lock, so never mid-update. The thread is then told to exit, and
	 * saveState runs only after it has died.
	 */
	public void stop() {
		if (lock != null) {
			lock.acquireUninterruptibly();
			if (logic != null) logic.saveProfile();
			state = 2;
			lock.release();
			while (logicThread.isAlive()) {
				try {
					Thread.sleep(0);
				} catch (InterruptedException ignored) {
				}
			}
			if (logic != null) logic.saveState();
		}
	}

	public void setSoundOn(boolean on) {
		if (logic != null) logic.setSoundOn(on);
	}

	public void setFullscreen(boolean on) {
		if (logic != null) logic.setFullscreen(on);
	}

	public void setKeepScreenOn(boolean on) {
		if (logic != null) logic.setKeepScreenOn(on);
	}

	public void onTouchDown(float x, float y) {
		if (ready) logic.onTouchDown(x, y);
	}

	public void onTouchMove(float x, float y) {
		if (ready) logic.onTouchMove(x, y);
	}

	public void onTouchUp(float x, float y) {
		if (ready) logic.onTouchUp(x, y);
	}

	public void setCardStyle(int style) {
		logic.setCardStyle(style);
	}

	public void setTableColor(int color) {
		logic.setTableColor(color);
	}

	public void onResize(int width, int height) {
		this.width = width;
		this.height = height;
		logic.setViewSize(width, height);
		if (null != loadingScreen) {
			loadingScreen.setScreenSize(this.width, this.height);
		}
	}

	/**
	 * Each call builds a new semaphore, scene, loading screen and thread. State 0 makes the thread
	 * update on its first loop, and the loading screen takes the size stored by an earlier
	 * onResize.
	 */
	public void start(Context context, TextureManager textureManager) {
		lock = new Semaphore(1);
		state = 0;
		textures = textureManager;
		ready = false;
		loadingScreen = new LoadingScreen(textures);
		loadingScreen.setScreenSize(width, height);
		logic = new GameScene(context, textures, mainHandler, alertHandler);
		started = false;
		logicThread = new Thread(loopTask, "VideoPokerLogic");
		logicThread.start();
		mainHandler.sendEmptyMessage(0);
	}

	public void draw(GL10 gl) {
		if (ready) logic.draw(gl);
		else loadingScreen.draw(gl, logic.getLoadProgress());
	}

	/**
	 * These getters return fixed defaults while logic is null.
	 */
	public int getCardStyle() {
		return logic != null ? logic.getCardStyle() : 0;
	}

	public int getTableColor() {
		return logic.getTableColor();
	}

	public String getBetText() {
		return logic != null ? logic.getBetText() : "";
	}

	public String getWinText() {
		return logic != null ? logic.getWinText() : null;
	}

	public boolean isKeepScreenOn() {
		return logic != null ? logic.isKeepScreenOn() : true;
	}

	public boolean isFullscreen() {
		return logic != null ? logic.isFullscreen() : true;
	}

	public boolean isSoundOn() {
		return logic != null ? logic.isSoundOn() : false;
	}

}
