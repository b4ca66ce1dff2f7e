/*
 * Records wall-clock start and stop times in milliseconds under a name. Each call to start or stop
 * overwrites its own field.
 */
package com.baidu.bdreader.utils;

public class TimerUtil {
	private long startTime;
	private long endTime;
	private boolean running = false;
	private String timerName = null;
	private long accumulatedTime = 0L;

	public TimerUtil(String timerName) {
		this.timerName = timerName;
	}

	/**
	 * 开始计时
	 */
	public void start() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 停止计时
	 */
	public void stop() {
		endTime = System.currentTimeMillis();
	}
}
