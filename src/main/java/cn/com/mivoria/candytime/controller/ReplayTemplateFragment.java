/*
 * Specialises OperateTemplateFragment for one panel: the public no-argument constructor, which
 * Android needs to re-create the fragment, passes SettingButtonActivity.TEMPLATE2 and
 * R.xml.replaymap.
 */
package cn.com.mivoria.candytime.controller;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.SettingButtonActivity;

/**
 * 自定义遥控器的播放面板（"customdata" 中的 "replay"，未保存时用 R.xml.replaymap）
 */
public class ReplayTemplateFragment extends OperateTemplateFragment {
    public ReplayTemplateFragment() {
        super(SettingButtonActivity.TEMPLATE2, R.xml.replaymap);
    }
}
