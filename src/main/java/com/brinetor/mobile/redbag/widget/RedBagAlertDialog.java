/*
 * Builds a full-screen alert dialog from one inflated layout, whose title, message, icon, divider,
 * two buttons and custom slot are looked up once in init. Both constructors run init before any
 * setter can be called. Each with, set and hide method changes one of those views and returns the
 * dialog, so callers chain them; getInstance does this with a theme, fixed colors, button labels
 * and a dismissing second button. The isCancelable flag is shared by the two cancel setters and by
 * the click listener on the main layout. That listener dismisses the dialog on a tap only while
 * the flag is true.
 */
package com.brinetor.mobile.redbag.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetor.mobile.redbag.view.TextViewIsWrap;
import com.brinetor.mobile.wom.sc.R;

public class RedBagAlertDialog extends Dialog implements DialogInterface {

    /**
     * Views resolved in init from the inflated layout; every setter below relies on init having
     * run, which both constructors ensure.
     */
    private RelativeLayout mRelativeLayoutView;
    private LinearLayout mLinearLayoutView;
    private LinearLayout mLinearLayoutTopView;
    private RelativeLayout mRelativeLayoutMsgView;
    private FrameLayout mFrameLayoutCustomView;
    private View mDialogView;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mMessage;
    private Button mButton1;
    private Button mButton2;
    private View mButtonLine;
    private View mDivider;


    /**
     * Color strings read only by toDefault; getInstance passes its first three colors as literals
     * instead of using these fields.
     */
    private final String defTextColor = "#393939";
    private final String defDividerColor = "#a6473a";
    private final String defMsgColor = "#454545";
    private final String defDialogColor = "#FFE74C3C";

    /**
     * Holds the last value given to isCancelable or isCancelableOnTouchOutside and gates the
     * tap-to-dismiss listener set in init; it starts true, so a new dialog closes on such a tap.
     */
    private boolean isCancelable = true;

    public RedBagAlertDialog(Context context) {
        super(context);
        init(context);
    }

    public RedBagAlertDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Attributes are changed after super.onCreate so the dialog window matches its parent in
        // both width and height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Returns a new dialog themed with R.style.DialogUntran and preset colors.
     * isCancelableOnTouchOutside(false) turns off both the platform outside-touch cancel and the
     * main-layout tap dismiss. Button1 gets R.string.sure and button2 a fixed label. The instance
     * is final so the anonymous listener can dismiss it; that listener replaces the one init
     * attached.
     */
    public static RedBagAlertDialog getInstance(final Context context) {
        final RedBagAlertDialog instance = new RedBagAlertDialog(context, R.style.DialogUntran);
        instance.withTitleColor("#393939").withDividerColor("#a6473a").withMessageColor("#454545")
                .isCancelableOnTouchOutside(false).withButton1Text(context.getString(R.string.sure)).withButton2Text("取消").setButton2Click(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        instance.dismiss();
                    }
                });
        return instance;
    }


    /**
     * Inflates the layout without a parent, finds each child by id and installs it as the content
     * view, so setters called between construction and show act on live views.
     */
    private void init(Context context) {

        mDialogView = View.inflate(context, R.layout.red_bag_aler_dialog_layout, null);
        mLinearLayoutView = (LinearLayout) mDialogView.findViewById(R.id.parentPanel);
        mRelativeLayoutView = (RelativeLayout) mDialogView.findViewById(R.id.main);
        mLinearLayoutTopView = (LinearLayout) mDialogView.findViewById(R.id.topPanel);
        mRelativeLayoutMsgView = (RelativeLayout) mDialogView.findViewById(R.id.contentPanel);
        mFrameLayoutCustomView = (FrameLayout) mDialogView.findViewById(R.id.customPanel);

        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        // The cast throws ClassCastException unless the layout's message view is a TextViewIsWrap,
        // even though the field is a plain TextView.
        mMessage = (TextViewIsWrap) mDialogView.findViewById(R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);

        mButton1 = (Button) mDialogView.findViewById(R.id.button1);
        mButton2 = (Button) mDialogView.findViewById(R.id.button2);
        mButtonLine = mDialogView.findViewById(R.id.button_line);

        // Default action for the second button; setButton2Click replaces it because a view holds
        // only one click listener.
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(mDialogView);


        // Tapping the view with id main dismisses only while isCancelable is true; this is
        // separate from the platform outside-touch cancel, which the cancel setters also update.
        mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelable)
                    dismiss();
            }
        });
    }

    /**
     * Resets title, divider and message colors from the def fields and paints the outer panel with
     * defDialogColor, whose eight hex digits Color.parseColor reads as alpha plus RGB.
     */
    public void toDefault() {
        mTitle.setTextColor(Color.parseColor(defTextColor));
        mDivider.setBackgroundColor(Color.parseColor(defDividerColor));
        mMessage.setTextColor(Color.parseColor(defMsgColor));
        mLinearLayoutView.setBackgroundColor(Color.parseColor(defDialogColor));
    }


    /**
     * Color.parseColor throws IllegalArgumentException for an unparsable string, such as one
     * without a leading '#', so bad input fails here during chaining.
     */
    public RedBagAlertDialog withDividerColor(String colorString) {
        mDivider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }


    /**
     * A null title hides the whole top panel, while any non-null value, even an empty one, shows
     * it; the text is set in both cases.
     */
    public RedBagAlertDialog withTitle(CharSequence title) {
        toggleView(mLinearLayoutTopView, title);
        mTitle.setText(title);
        return this;
    }

    public RedBagAlertDialog withTitleColor(String colorString) {
        mTitle.setTextColor(Color.parseColor(colorString));
        return this;
    }


    /**
     * The int is boxed into a non-null Object, so toggleView always shows the message panel for
     * this overload; setText then resolves the resource id.
     */
    public RedBagAlertDialog withMessage(int textResId) {
        toggleView(mRelativeLayoutMsgView, textResId);
        mMessage.setText(textResId);
        return this;
    }

    /**
     * Unlike the resource overload, a null message hides the message panel.
     */
    public RedBagAlertDialog withMessage(CharSequence msg) {
        toggleView(mRelativeLayoutMsgView, msg);
        mMessage.setText(msg);
        return this;
    }


    public RedBagAlertDialog withMessageColor(String colorString) {
        mMessage.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public RedBagAlertDialog withIcon(int drawableResId) {
        mIcon.setImageResource(drawableResId);
        return this;
    }

    public RedBagAlertDialog withIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    /**
     * Both buttons get the same background resource, so they cannot be styled apart through this
     * call.
     */
    public RedBagAlertDialog withButtonDrawable(int resid) {
        mButton1.setBackgroundResource(resid);
        mButton2.setBackgroundResource(resid);
        return this;
    }

    /**
     * Setting a label also makes the button visible, undoing an earlier hideButton1; the separator
     * line that the hide calls turn off stays hidden.
     */
    public RedBagAlertDialog withButton1Text(CharSequence text) {
        mButton1.setVisibility(View.VISIBLE);
        mButton1.setText(text);
        return this;
    }

    public RedBagAlertDialog withButton2Text(CharSequence text) {
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(text);
        return this;
    }

    public RedBagAlertDialog setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public RedBagAlertDialog setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    /**
     * Hiding either button also hides the line between the buttons, and no method here shows that
     * line again.
     */
    public RedBagAlertDialog hideButton1() {
        mButtonLine.setVisibility(View.GONE);
        mButton1.setVisibility(View.GONE);
        return this;
    }

    public RedBagAlertDialog hideButton2() {
        mButtonLine.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);
        return this;
    }

    /**
     * A later withMessage call with non-null content makes this panel visible again through
     * toggleView.
     */
    public RedBagAlertDialog hideMsgLayout() {
        mRelativeLayoutMsgView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Inflates without a parent, then empties the slot so the frame holds at most one custom view;
     * removeAllViews is skipped when the frame is already empty.
     */
    public RedBagAlertDialog setCustomView(int resId, Context context) {
        View customView = View.inflate(context, resId, null);
        if (mFrameLayoutCustomView.getChildCount() > 0) {
            mFrameLayoutCustomView.removeAllViews();
        }
        mFrameLayoutCustomView.addView(customView);
        return this;
    }

    /**
     * The view is added as given, and ViewGroup.addView throws IllegalStateException if it already
     * has a parent.
     */
    public RedBagAlertDialog setCustomView(View view, Context context) {

        if (mFrameLayoutCustomView.getChildCount() > 0) {
            mFrameLayoutCustomView.removeAllViews();
        }
        mFrameLayoutCustomView.addView(view);
        return this;
    }

    /**
     * Updates both the local flag guarding the main-layout listener and the platform outside-touch
     * setting, so both tap paths agree.
     */
    public RedBagAlertDialog isCancelableOnTouchOutside(boolean cancelable) {
        this.isCancelable = cancelable;
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Dialog.setCancelable(false) also stops the back key from cancelling, beyond clearing the
     * local tap flag.
     */
    public RedBagAlertDialog isCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        this.setCancelable(cancelable);
        return this;
    }

    /**
     * Visibility depends only on whether content is null; an empty string still shows the view.
     */
    private void toggleView(View view, Object content) {
        if (content == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
