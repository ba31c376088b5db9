/*
 * Turns phone gestures, button taps and shake motion into key names sent to a companion device.
 * The activity wraps a FrameLayout in a LinearLayout and adds MousControllerFragment to it,
 * passing the device from the intent with its port set. Every key follows one path: a MyRunnable
 * on a new thread calls SlidTabUtil.remotekeyrequest and sends the returned code to myhandler on
 * the main thread, where 403 shows a toast and 204 vibrates while state is true. Touches reach
 * onFling and the double-tap listener through the GestureDetector. The accelerometer listener is
 * registered in onResume and removed in onPause.
 */
package cn.com.mivoria.candytime.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.base.BaseActivity;
import cn.com.mivoria.util.SlidTabUtil;
import cn.com.ixsavo.entities.CompanionDevice;

public class MouseControllerActivity extends BaseActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearlayout = new LinearLayout(this);
		linearlayout.setLayoutParams(paramsFrame);
		FrameLayout frame = new FrameLayout(this);
		frame.setLayoutParams(paramsFrame);
		// The frame takes the id android.R.id.content so the fragment transaction below can target
		// it; commit runs the transaction after onCreate returns, by which time setContentView has
		// attached the frame.
		frame.setId(android.R.id.content);
		linearlayout.addView(frame);
		
    	// A recreated activity gets its fragment back from the saved state, so a fragment is added
    	// only on first creation.
    	if(savedInstanceState == null)
    	{
    		try
    		{
    			// A missing extras bundle or a non-CompanionDevice value throws here and lands in
    			// the catch, so no fragment is added.
    			CompanionDevice device = (CompanionDevice)getIntent().getExtras().getSerializable("companiondevice");
    			Bundle bundle = new Bundle();
    			// A null device still yields a fragment, but with an empty bundle, so the fragment
    			// attaches no listeners.
    			if(device != null){device.setPort("53208");bundle.putSerializable("companiondevice", device);}
    			MousControllerFragment fragment = new MousControllerFragment();
    			fragment.setArguments(bundle);
    			getSupportFragmentManager()
    					.beginTransaction()
    					.add(android.R.id.content, fragment)
    					.commitAllowingStateLoss();
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	setContentView(linearlayout);
	}
	
	public static class MousControllerFragment extends Fragment implements SensorEventListener,View.OnTouchListener,GestureDetector.OnGestureListener
	{
		private CompanionDevice device;
		private GestureDetector myongesturedetector;
		
		/**
		 * Both thresholds are filled in onCreateView from the screen size, before any gesture can
		 * arrive.
		 */
		private int Fling_Min_Destance ;
		private int Scroll_Min_Destance ;
		/**
		 * Compared with GestureDetector fling velocities, which are in pixels per second.
		 */
		private int Min_Velocity = 38;
		private int mSreenWidth,mSreenHeight;
		public Vibrator vibrator;//设置手机震动
		
		private SensorManager sensormanager;
		private Sensor sensor;
		
		
		/**
		 * max keeps the peak speed seen; start_x is the x reading taken when motion last settled;
		 * times is 1 from a sent shake key until motion settles again.
		 */
		private float max;
		private float mLastX;
		private float mLastY;
		private float mLastZ;
		private long lastUpdate;
		private float start_x;
		private int times;
		/**
		 * Milliseconds between accelerometer readings that are actually processed.
		 */
		private final int UPDATE_INTERVAL = 100;
		public final int SHAKE_THRESHOLD = 1000;
		public boolean state = false;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
		{
			View mouseview = inflater.inflate(R.layout.phone_telecontroller_mouse_layout, container, false);
			device = (CompanionDevice)getArguments().getSerializable("companiondevice");
			
			getScreenWidthandHeight();
			// For example, a 1080 by 1920 screen gives a horizontal fling minimum of 216 px and a
			// vertical one of 240 px.
			Fling_Min_Destance = mSreenWidth/5;
			Scroll_Min_Destance = mSreenHeight/8;
			ImageView back_imageview = (ImageView)mouseview.findViewById(R.id.remote_mouse_back);
			ImageView exit_imageview = (ImageView)mouseview.findViewById(R.id.remote_mouse_exit);
			ImageView menu_imageview = (ImageView)mouseview.findViewById(R.id.remote_mouse_menu);
			ImageView vibrate_imageview = (ImageView)mouseview.findViewById(R.id.remote_mouse_vibrate);
			
			// Without a device no listeners are attached, so the screen and buttons do nothing.
			if(device != null)
			{
				myongesturedetector = new GestureDetector(getActivity(),this);
				myongesturedetector.setOnDoubleTapListener(new MyOnDoubleClick());
				vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);//获得系统震动服务
				// onDown returns false, so onTouch returns false for the down event; a
				// long-clickable view then claims the gesture itself, so the later move and up
				// events still reach onTouch and the detector.
				mouseview.setOnTouchListener(this);
				mouseview.setLongClickable(true);
				back_imageview.setOnClickListener(new MyOnClickListener("back"));
				exit_imageview.setOnClickListener(new MyOnClickListener("exit"));
				menu_imageview.setOnClickListener(new MyOnClickListener("menu"));
				vibrate_imageview.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Thread thread = new Thread(new MyRunnable("guide"));
						thread.start();
					}
				});
			}
			
			
			
			return mouseview;
		}
		
		//获得屏幕宽高
		@SuppressWarnings("deprecation")
		private void getScreenWidthandHeight()
		{
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			mSreenWidth = metric.widthPixels;
			mSreenHeight = metric.heightPixels;
		}
		
		//给按钮添加监听器
		class MyOnClickListener implements View.OnClickListener
		{
			private String keyvalue;
			public MyOnClickListener(String keyvalue)
			{
				this.keyvalue = keyvalue;
			}
			@Override
			public void onClick(View v)
			{
				new Thread(new MyRunnable(keyvalue)).start();
			}
		}
		
		//处理遥控请求的结果
		private Handler myhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// a reply that arrives after the screen was left has no activity to show a toast in
				if(getActivity() == null)
					return;
				switch (msg.what)
				{
					case 403:
						Toast.makeText(getActivity(), "网络访问失败", Toast.LENGTH_LONG).show();
						break;
					case 204://震动方法
						// Pattern: start at once, vibrate 10 ms, pause 100 ms, vibrate 100 ms; -1
						// means no repeat.
						if(state == true)
							vibrator.vibrate(new long[]{0,10,100,100},-1);
					default:
						break;
				}
			}
		};
		@Override
		public void onResume()
		{
			sensormanager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
			if(sensormanager != null)//判断是否具有传感器服务
			{
				sensor = sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
			}
			if(sensor != null)//判读sensor类型是否为空
			{
				sensormanager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
			super.onResume();
		}
		
		//注销sensor监听
		@Override
		public void onPause()
		{
			// Pairs with the registration in onResume, so no readings arrive while the screen is
			// paused.
			sensormanager.unregisterListener(this,sensor);
			super.onPause();
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{}

		
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			long curTime = System.currentTimeMillis();
			long diffTime = (curTime - lastUpdate);
			// Readings closer together than UPDATE_INTERVAL are dropped; lastUpdate starting at 0
			// makes the first diffTime very large and its speed near zero.
			if (diffTime >= UPDATE_INTERVAL)
			{
				lastUpdate = curTime;
				float x = event.values[SensorManager.DATA_X];
				float y = event.values[SensorManager.DATA_Y];
				float z = event.values[SensorManager.DATA_Z];
		
				float dx = x - mLastX;
				float dy = y - mLastY;
				float dz = z - mLastZ;
				mLastX = x;
				mLastY = y;
				mLastZ = z;
				// Change in the reading per millisecond, scaled by 10000: a change of 2 on x alone
				// over 100 ms gives 2 / 100 * 10000 = 200, so passing 1000 needs a change of more
				// than 10 within 100 ms.
				float speed = FloatMath.sqrt(dx * dx + dy * dy + dz * dz) / diffTime * 10000.0F;
				if(speed>max) max=speed;
				if (speed > SHAKE_THRESHOLD)
				{
					// mLastX already holds the current x here; a reading equal to start_x sends
					// nothing, and times = 1 stops further keys until motion settles.
					if (times == 0)
					{
						if (mLastX > start_x)
						{
							times = 1;
							Thread thread = new Thread(new MyRunnable("channelup"));
							thread.start();
						}
						if (mLastX < start_x)
						{
							times = 1;
							Thread thread = new Thread(new MyRunnable("channeldown"));
							thread.start();
						}
					}
				}
				else if (times == 1 && speed < 100)
				{
					times = 0;
					lastUpdate = 0;
					start_x = x;
				}
			}
		}

		/**
		 * Sends one key to the device and posts the returned code to myhandler. Looper.prepare
		 * lets code on this thread create Handlers or Toasts; the looper is quit before it loops,
		 * so the thread ends after the request.
		 */
		class MyRunnable implements Runnable
		{
			private String keycontent;
			public MyRunnable(String keycontent)
			{
				this.keycontent = keycontent;
			}
			@Override
			public void run()
			{
				Looper.prepare();
				// Every runnable writes the port and paramname on the same device object before
				// the request.
				device.setPort("53208");
				device.setParamname("key");
				// myhandler was created on the main thread, so the result code, sent as msg.what,
				// is handled there.
				myhandler.sendEmptyMessage(SlidTabUtil.remotekeyrequest("remotekey", device,keycontent));
				Looper.myLooper().quit();
				Looper.loop();
			}
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		//当屏幕有滑动时执行
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
		{
			// The larger of the two distances picks the axis; equal distances send nothing.
			// Horizontal flings need at least Fling_Min_Destance, vertical ones more than
			// Scroll_Min_Destance, and both need a velocity above Min_Velocity.
			int x = (int)Math.abs(e1.getX() - e2.getX());
			int y = (int)Math.abs(e1.getY() - e2.getY());
			if(x > y)
			{
				if(e1.getX()-e2.getX() >= Fling_Min_Destance && Math.abs(velocityX)>Min_Velocity)
				{//向左边滑动
					Thread thread = new Thread(new MyRunnable("left"));
					thread.start();
					return true;
				}
				else if(e2.getX()-e1.getX() >= Fling_Min_Destance && Math.abs(velocityX)>Min_Velocity)
				{//向右边滑动
					Thread thread = new Thread(new MyRunnable("right"));
					thread.start();
					return true;
				}
			}
			if(y > x)
			{
				if(e1.getY()-e2.getY()>Scroll_Min_Destance && Math.abs(velocityY)>Min_Velocity)
				{
					//向上划屏
					Thread thread = new Thread(new MyRunnable("up"));
					thread.start();
					return true;
				}
				else if(e2.getY()-e1.getY()>Scroll_Min_Destance && Math.abs(velocityY)>Min_Velocity)
				{
					//向下划屏
					Thread thread = new Thread(new MyRunnable("down"));
					thread.start();
					return true;
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onTouch(View arg0, MotionEvent event)
		{
			// This listener is set only when device is non-null, the same case in which the
			// detector is created.
			return myongesturedetector.onTouchEvent(event);
		}
		
		//双击屏幕
		class MyOnDoubleClick implements GestureDetector.OnDoubleTapListener
		{
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				// A double tap sends "select".
				Thread thread = new Thread(new MyRunnable("select"));
				thread.start();
				return false;
			}
			@Override
			public boolean onDoubleTapEvent(MotionEvent e)
			{
				return false;
			}
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return false;
			}
		}
	}

}
