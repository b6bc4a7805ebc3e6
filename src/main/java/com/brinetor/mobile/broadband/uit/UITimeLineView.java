/*
 * Builds a step indicator entirely in code: a row of spacer views, a framed horizontal progress
 * bar with numbered round nodes laid over it, and an inflated tip area below both. setCurrentItem
 * is the one state entry point. It clamps the step, fills the bar, swaps node backgrounds between
 * point1 for reached steps and point2 for the rest, then calls showTip to show either a prompt or
 * the stored state message. The first node passes clicks to the pre-click listener only while step
 * 1 is current. On reaching step 2 the context is cast to BroadBandFaultActivity and asked to hide
 * the view, so the view must be hosted by that activity.
 */
package com.brinetor.mobile.broadband.uit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetor.mobile.broadband.BroadBandFaultActivity;
import com.brinetor.mobile.wom.sc.R;

public class UITimeLineView extends RelativeLayout
{
	Context mContext;
	LinearLayout mLlTitle;

	LinearLayout mLlNode;

	Paint mPaint = new Paint();
	/**
	 * Read only inside init, which runs from every constructor, so setNodeCount after construction
	 * leaves the built views as they are; mNode1 to mNode3 are assigned only for indices 0 to 2.
	 */
	int mNodeCount = 3;
	/**
	 * Kept in the range 0 to 3 by setCurrentItem.
	 */
	int mCurrentItem = 0;

	ProgressBar mProgressBar;
	TextView mTextTip;
	TextView mTextState;
	LinearLayout mLlyoutStep;
	ImageView mImageState;
	String mMessage;

	public UITimeLineView(Context context)
	{
		super(context);
		init(context);
	}

	public UITimeLineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public UITimeLineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ct)
	{
		mContext = ct;
		mPaint.setColor(Color.WHITE);
		// 添加标题
		{
			mLlTitle = new LinearLayout(mContext);
			mLlTitle.setId(R.id.ui_time_line_title_layout);
			mLlTitle.setOrientation(LinearLayout.HORIZONTAL);
			mLlTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// Weight 1 on every spacer makes them split the spare width equally; one params object
			// is shared by all of them.
			LinearLayout.LayoutParams mLlFParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			// Adds one spacer fewer than the node count, for example 2 spacers for 3 nodes.
			for (int i = 0; i < mNodeCount; i++)
			{
				if (i != mNodeCount - 1)
				{
					TextView mTextBlock = new TextView(mContext);
					mTextBlock.setLayoutParams(mLlFParams);
					mLlTitle.addView(mTextBlock);
				}
			}
			addView(mLlTitle);
		}

		// 添加节点和线
		FrameLayout mFrameLayout = new FrameLayout(mContext);
		{
			// 设置进度条背景框
			mFrameLayout.setBackgroundResource(R.drawable.ui_time_line_bg);
			mFrameLayout.setId(R.id.ui_time_line_node_layout);
			{
				LayoutParams mRLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mRLp.addRule(RelativeLayout.BELOW, R.id.ui_time_line_title_layout);
				mFrameLayout.setLayoutParams(mRLp);
			}

			// 添加进度条
			{
				mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
				FrameLayout.LayoutParams mProFp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.ui_time_line_progress_height));
				// The 2dp side margins are converted to pixels at the device density.
				int mPa = dip2px(2);
				mProFp.leftMargin = mPa;
				mProFp.rightMargin = mPa;
				mProFp.gravity = Gravity.CENTER_VERTICAL;
				mProgressBar.setLayoutParams(mProFp);
				mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_horizontal_drawable));
				// With 3 nodes the max is 2, so progress 0, 1 and 2 land on the three nodes; a
				// step of 3 shows a full bar because ProgressBar caps progress at its max.
				mProgressBar.setMax(mNodeCount - 1);
				mFrameLayout.addView(mProgressBar);
			}

			// 圆形节点
			FrameLayout.LayoutParams mRNp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			{
				mLlNode = new LinearLayout(mContext);
				mLlNode.setOrientation(LinearLayout.HORIZONTAL);
				mLlNode.setGravity(Gravity.CENTER_VERTICAL);
				mLlNode.setLayoutParams(mRNp);
			}
			// Each node is a 22dp square centred in the row.
			int mSize = dip2px(22);
			LinearLayout.LayoutParams mNrp = new LinearLayout.LayoutParams(mSize, mSize);
			mNrp.gravity = Gravity.CENTER;
			// Children of mLlNode alternate node, spacer, node, spacer, node, which spreads the
			// nodes evenly and puts them at the even child indices that setCurrentItem relies on.
			LinearLayout.LayoutParams mLlFParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			for (int i = 0; i < mNodeCount; i++)
			{
				TextView mTextNode = new TextView(mContext);
				mTextNode.setLayoutParams(mNrp);
				mTextNode.setPadding(3, 3, 3, 3);
				mTextNode.setText((i + 1) + "");
				mTextNode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(5));
				if (i == 0)
				{
					mTextNode.setId(R.id.ui_time_line_node_1);
					mNode1 = mTextNode;
					// Only the first node gets a click listener.
					mTextNode.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							preClickListener(v);
						}
					});
				}
				else if (i == 1)
				{
					mTextNode.setId(R.id.ui_time_line_node_2);
					mNode2 = mTextNode;
				}
				else if (i == 2)
				{
					mTextNode.setId(R.id.ui_time_line_node_3);
					mNode3 = mTextNode;
				}

				mTextNode.setBackgroundResource(R.drawable.point2);
				mTextNode.setGravity(Gravity.CENTER);
				mTextNode.setTextColor(Color.WHITE);
				mLlNode.addView(mTextNode);
				if (i != mNodeCount - 1)
				{
					TextView mTextBlock = new TextView(mContext);
					mTextBlock.setLayoutParams(mLlFParams);
					mLlNode.addView(mTextBlock);
				}
			}
			mFrameLayout.addView(mLlNode);
			addView(mFrameLayout);
		}

		// 添加提示文字的布局
		{

			// Inflated with no parent, so its RelativeLayout params are set by hand just below.
			View mView = LayoutInflater.from(mContext).inflate(R.layout.cell_time_line_view, null);
			{
				LayoutParams mRtp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mRtp.addRule(RelativeLayout.BELOW, R.id.ui_time_line_node_layout);
				mView.setLayoutParams(mRtp);

			}
			mTextTip = (TextView) mView.findViewById(R.id.text_broad_band_tip);
			mLlyoutStep = (LinearLayout) mView.findViewById(R.id.llayout_broad_step);
			mImageState = (ImageView) mView.findViewById(R.id.img_broad_state);
			mTextState = (TextView) mView.findViewById(R.id.text_broad_state);
			addView(mView);
		}
		// Applies step 0 so the first node and the first prompt show as soon as the view is built.
		setCurrentItem(mCurrentItem);
	}

	TextView mNode1;
	TextView mNode2;
	TextView mNode3;

	View.OnClickListener mOnPreClickListener;

	public void setOnPreClickListener(View.OnClickListener listener)
	{
		mOnPreClickListener = listener;
	}

	View.OnClickListener mOnContinueClickListener;

	public void setOnContinueClickListener(View.OnClickListener listener)
	{
		mOnContinueClickListener = listener;
	}

	/**
	 * True only while the current step is 1; set in setCurrentItem.
	 */
	boolean node1Enable = false;

	private void preClickListener(View v)
	{
		// A click is forwarded only when a listener is set and node1Enable is true.
		if (mOnPreClickListener != null && node1Enable)
			mOnPreClickListener.onClick(v);
	}

	public void setNodeCount(int count)
	{
		mNodeCount = count;
	}

	public int sp2px(float spValue)
	{
		// Uses scaledDensity so the user's font scale applies; the +0.5 rounds to nearest, for
		// example 5sp at 3.0 gives 15.5, truncated to 15.
		final float fontScale = getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public int dip2px(float dpValue)
	{
		// Same rounding with density, for example 22dp at 2.75 gives 60.5 + 0.5, truncated to 61
		// px.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setCurrentItem(int item)
	{
		// Clamps to 0..3, so 5 becomes 3 and -1 becomes 0.
		if (item > 3)
			item = 3;
		if (item < 0)
			item = 0;
		mCurrentItem = item;
		node1Enable = item == 1;// 只能在流程是2的时候才能点击
		// 设置进度条的进度
		if (mProgressBar != null)
		{
			mProgressBar.setProgress(item);
		}
		// 根据状态设后节点背景
		if (mLlTitle != null)
		{
			// Child i of mLlNode is node i / 2 when i is even.
			for (int i = 0; i < mLlNode.getChildCount(); i++)
			{
				if (i % 2 == 0)
				{
					// Node n is marked reached when n <= item; for item 1, children 0 and 2 get
					// point1 and child 4 gets point2.
					int drawableId = (i / 2 <= item ? R.drawable.point1 : R.drawable.point2);
					mLlNode.getChildAt(i).setBackgroundResource(drawableId);
				}
			}
		}
		// Sets the same node backgrounds again through the direct references: step 0 marks only
		// the first node, steps 1 and 2 mark the second or third node, and step 3 marks all three.
		switch (item)
		{
		case 0:
			mNode1.setBackgroundResource(R.drawable.point1);
			mNode2.setBackgroundResource(R.drawable.point2);
			mNode3.setBackgroundResource(R.drawable.point2);
			break;
		case 1:
			mNode2.setBackgroundResource(R.drawable.point1);
			break;
		case 2:
			mNode3.setBackgroundResource(R.drawable.point1);
			break;
		case 3:
			mNode1.setBackgroundResource(R.drawable.point1);
			mNode2.setBackgroundResource(R.drawable.point1);
			mNode3.setBackgroundResource(R.drawable.point1);
			break;
		default:
			break;
		}
		showTip();
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	private void showTip()
	{
		if (mCurrentItem <= 1)
		{
			mTextTip.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams mRtp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// At step 1 the tip lines up with the second node's left edge, measured inside
			// mLlNode; before the first layout pass getLeft returns 0.
			mRtp.leftMargin = mCurrentItem == 0 ? 0 : mNode2.getLeft();
			mTextTip.setLayoutParams(mRtp);
			mLlyoutStep.setVisibility(View.GONE);
			mTextTip.setText(mCurrentItem == 0 ? "请选择宽带类型" : "请选择故障类型");
		}
		else
		{
			if (mCurrentItem == 2)
			{
				// Throws ClassCastException if the view's context is any other class.
				BroadBandFaultActivity faultActivity = (BroadBandFaultActivity) (mContext);
				faultActivity.switchUITimeLineViewHide(View.GONE);
			}
			else
			{
				// Step 3 swaps the prompt for the state panel and shows mMessage, so
				// setStateMessage must be called before setCurrentItem(3) for the text to appear.
				mTextTip.setVisibility(View.GONE);
				mLlyoutStep.setVisibility(View.VISIBLE);
				mTextState.setText(mMessage);
			}
		}
	}

	// 设置处理中节点的文字状态值
	public void setStateMessage(String message)
	{
		// Only stored here; it is displayed on the next showTip run at step 3.
		this.mMessage = message;
	}
}
