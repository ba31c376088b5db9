/*
 * Implements the pull-to-refresh header. The constructor inflates the layout and builds two 250 ms
 * arrow rotations. The caller drives it through changeElasticState, which updates the arrow,
 * progress bar, last-update line and tips for the new state, and getElasticHeight gives the height
 * of the header.
 */
package cn.com.mivoria.candytime.refreshTool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.mivoria.candytime.R;

/**
 * The pull-down header from refresh_top_item: an arrow that turns when a release would refresh, a
 * progress bar while refreshing, the tips and the last-update text.
 */
public class PullDownElasticImp implements IPullDownElastic {
	private View layout;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView tips;
	private TextView lastUpdate;
	/**
	 * Kept to look up the tip strings on every state change.
	 */
	private Context context;
	private RotateAnimation upAnimation;
	private RotateAnimation downAnimation;

	public PullDownElasticImp(Context context) {
		this.context = context;
		layout = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, null);
		arrow = (ImageView) layout.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) layout.findViewById(R.id.head_progressBar);
		tips = (TextView) layout.findViewById(R.id.refresh_hint);
		lastUpdate = (TextView) layout.findViewById(R.id.refresh_time);
		// Turns the arrow from 0 to -180 degrees around its centre, a half turn, so it points the
		// other way.
		upAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		upAnimation.setDuration(250);
		// fillAfter holds the end angle after the animation, so the arrow stays flipped until the
		// next change.
		upAnimation.setFillAfter(true);
		// The reverse half turn, from -180 back to 0.
		downAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		downAnimation.setDuration(250);
		downAnimation.setFillAfter(true);
	}

	@Override
	public void setTips(String tipsText) {
		tips.setText(tipsText);
	}

	@Override
	public void setLastUpdateText(String text) {
		lastUpdate.setText(text);
	}

	@Override
	public View getElasticLayout() {
		return layout;
	}

	/**
	 * isForward is false only for the step back from release to pull, when the arrow turns back.
	 */
	@Override
	public void changeElasticState(int state, boolean isForward) {
		showArrow(state);
		showProgressBar(state);
		showLastUpdate(state);
		switch (state) {
		case RELEASE_To_REFRESH:
			setTips(context.getString(R.string.pull_to_refresh_release_label));
			// The old animation is cleared first, so a running turn does not carry over into the
			// new one.
			clearAnimation();
			startAnimation(upAnimation);
			break;
		case PULL_To_REFRESH:
			setTips(context.getString(R.string.pull_to_refresh_pull_label));
			clearAnimation();
			// Going forward into pull, e.g. from idle, leaves the arrow as it is; only the step
			// back from release turns it back.
			if (!isForward) {
				startAnimation(downAnimation);
			}
			break;
		case REFRESHING:
			setTips(context.getString(R.string.pull_to_refresh_refreshing_label));
			// No turn here, because the arrow is hidden while refreshing.
			clearAnimation();
			break;
		default:
			// Any other state is shown as pull, with the arrow's animation cleared.
			setTips(context.getString(R.string.pull_to_refresh_pull_label));
			clearAnimation();
			break;
		}
	}

	@Override
	public void showProgressBar(int state) {
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
	}

	@Override
	public void clearAnimation() {
		arrow.clearAnimation();
	}

	/** The last-update line shows once it has a text. */
	@Override
	public void showLastUpdate(int state) {
		// The state is ignored; visibility depends only on whether a text has been set.
		lastUpdate.setVisibility(lastUpdate.getText().length() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showArrow(int state) {
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
	}

	@Override
	public void startAnimation(Animation anim) {
		arrow.startAnimation(anim);
	}

	@Override
	public int getElasticHeight() {
		// Measuring with UNSPECIFIED in both directions gives the header's natural height, even
		// before it is laid out or attached.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The measured height is returned, not the laid-out one, so it is valid straight after
		// measure.
		return layout.getMeasuredHeight();
	}
}
