// Stand-in for ExpandableLayout (com.andexert.expandablelayout.library): a vertical layout whose first child is the
// header and whose second child (optional) is the content. Tapping the header shows or hides the content with a
// height animation and tells the MyOnClickListener.
package com.andexert.expandablelayout.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

	/** Told when the header tap opens or closes the content. */
	public interface MyOnClickListener {
		void onExpand(int duration);

		void onCollapsee(int duration);
	}

	private static final int DURATION = 300;

	private View mHeader;
	private View mContent;
	private boolean mOpened;
	private ValueAnimator mAnimator;
	private MyOnClickListener mListener;

	public ExpandableLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeader = getChildCount() > 0 ? getChildAt(0) : null;
		mContent = getChildCount() > 1 ? getChildAt(1) : null;
		if (mContent != null) {
			mContent.setVisibility(View.GONE);
		}
		if (mHeader != null) {
			mHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mContent == null || (mAnimator != null && mAnimator.isRunning())) {
						return;
					}
					if (mOpened) {
						hide();
						if (mListener != null) {
							mListener.onCollapsee(DURATION);
						}
					} else {
						show();
						if (mListener != null) {
							mListener.onExpand(DURATION);
						}
					}
				}
			});
		}
	}

	public void setOnMyClickListener(MyOnClickListener listener) {
		mListener = listener;
	}

	public Boolean isOpened() {
		return mOpened;
	}

	/** Opens the content. */
	private void show() {
		if (mContent == null || mOpened) {
			return;
		}
		mOpened = true;
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
		mContent.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		animateContent(0, mContent.getMeasuredHeight(), true);
	}

	/** Closes the content. */
	public void hide() {
		if (mContent == null || !mOpened) {
			return;
		}
		mOpened = false;
		animateContent(mContent.getHeight(), 0, false);
	}

	private void animateContent(int from, final int to, final boolean opening) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = from;
		mContent.setLayoutParams(lp);
		mContent.setVisibility(View.VISIBLE);
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				mContent.setLayoutParams(lp);
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mContent.setLayoutParams(lp);
				mContent.setVisibility(opening ? View.VISIBLE : View.GONE);
			}
		});
		mAnimator.start();
	}
}
