/*
 * Shows the "title" extra as a heading and the "descrip" extra as plain text; it is the screen the
 * notification built by NotificationActivity opens.
 */
package cn.com.mivoria.candytime;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.mivoria.candytime.base.BaseActivity;

public class ReceiverActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmessage);
		TextView messageview = (TextView) findViewById(R.id.textview);
		TextView describeview = (TextView) findViewById(R.id.describeview);
		// 标题来自Intent，需转义后再作为HTML显示
		messageview.setText(Html.fromHtml("<h1>"+TextUtils.htmlEncode(String.valueOf(getIntent().getStringExtra("title"))) + "</h1>"));
		// Set as plain text without HTML parsing.
		describeview.setText(getIntent().getStringExtra("descrip"));
	}
}
