/*
 * Pairs a user message with an outcome flag. The fields are package-visible so DxAsyncTaskBase
 * reads msgForUser directly; passed is a Boolean and may be null.
 */
package cn.com.mivoria.videoplayer;

/**
 * Outcome of a DRM task: the message shown to the user and whether the operation passed.
 */
public class DxResult {
	final String msgForUser;
	final Boolean passed;

	public DxResult(String msgForUser, Boolean passed) {
		this.msgForUser = msgForUser;
		this.passed = passed;
	}
}
