package cn.com.mivoria.candytime.controller;

import android.app.Activity;

/**
 * 遥控器页面
 */
public class MyControllerActivity extends Activity {

}
