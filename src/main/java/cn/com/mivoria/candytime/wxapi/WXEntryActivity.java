package cn.com.mivoria.candytime.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调的activity 必须放在包名下的wxapi目录下
 */
public class WXEntryActivity extends WXCallbackActivity {

}
