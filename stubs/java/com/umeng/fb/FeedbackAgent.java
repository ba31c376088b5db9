// Stand-in for the Umeng feedback SDK: shows a feedback box and sends nothing.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		EditText text = new EditText(context);
		text.setHint("请输入您的意见");
		// Submit only closes the dialog, while Umeng's own feedback screen sends the text.
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(text)
				.setPositiveButton("提交", null).setNegativeButton("取消", null)
				.show();
	}
}
