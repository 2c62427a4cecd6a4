/*
 * Detects a shake from accelerometer readings. The constructor registers the listener at game
 * rate. Each accepted reading is compared with the previous one, and a fast enough change calls
 * the shake listener and then vibrates for 500 ms. A listener must be set with setOnShakeListener
 * before a shake occurs. stop unregisters the listener until start is called again.
 */
package com.tencent.ysdk.shell.framework.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

public class SensorManagerHelper implements SensorEventListener {

	private SensorManager sensorManager;
	private Vibrator vibrator;
	private OnShakeListener onShakeListener;
	private Context context;
	// 速度阈值,当摇晃速度达到这值后产生作用
	private static final int SPEED_SHRESHOLD = 5000;

	// 两次检测的时间间隔
	private static final int UPTATE_INTERVAL_TIME = 50;

	// 传感器
	private Sensor sensor;

	// 重力感应器感应获得变化数据
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	// 构造器
	public SensorManagerHelper(Context context){
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		start();
	}

	// 开始
	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	// 停止检测
	public void stop() {
		sensorManager.unregisterListener(this);
	}

	// 设置重力感应监听器
	public void setOnShakeListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	// 重力感应器感应获得变化数据
	@Override
	@SuppressLint("MissingPermission")
	public void onSensorChanged(SensorEvent event) {
		// Readings less than 50 ms after the last accepted one are dropped, which also keeps
		// timeInterval at 50 or more for the division below. The first reading passes because
		// lastUpdateTime starts at 0.
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		lastUpdateTime = currentUpdateTime;
		// 传感器信息改变时执行该方法
		float[] values = event.values;
		float x = values[0]; // x轴方向的重力加速度，向右为正
		float y = values[1]; // y轴方向的重力加速度，向前为正
		float z = values[2]; // z轴方向的重力加速度，向上为正
		// 这个公式为两点之间的距离公式，计算两点位置的距离（除以时间间隔，乘以10000是为了使它的结果变大）
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;
		// Size of the change in acceleration per millisecond, scaled by 10000. Example: a change
		// of (20, 20, 10) over 60 ms gives sqrt(900) = 30, and 30 / 60 * 10000 = 5000, which
		// reaches the threshold. The very first reading is compared with 0, 0, 0.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		// 达到速度阀值，发出提示
		if (speed >= SPEED_SHRESHOLD) {
			onShakeListener.onShake();
			// The listener is notified before the vibration starts. Any exception from the
			// vibrator is ignored so that it cannot escape the sensor callback.
			try {
				vibrator.vibrate(500);
			}catch (Exception e){}
		}
	}

	// 精度变化时无需处理
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// 摇晃监听接口
	public interface OnShakeListener {
		void onShake();
	}
}
