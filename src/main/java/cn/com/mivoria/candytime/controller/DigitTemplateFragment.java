/*
 * Reuses the operate panel's loading and click handling unchanged; only the template key and the
 * fallback layout differ.
 */
package cn.com.mivoria.candytime.controller;

import cn.com.mivoria.candytime.R;
import cn.com.mivoria.candytime.activity.SettingButtonActivity;

/**
 * 自定义遥控器的数字面板（"customdata" 中的 "digit"，未保存时用 R.xml.digitalmap）
 */
public class DigitTemplateFragment extends OperateTemplateFragment {
    public DigitTemplateFragment() {
        super(SettingButtonActivity.TEMPLATE3, R.xml.digitalmap);
    }
}
