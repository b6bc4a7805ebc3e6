/*
 * Binds a list of ActiData items to rows of cell_acti_item, where each row has a banner picture, a
 * name, a state line and a note. getView inflates a row and its ViewHoder only when no recycled
 * row is given, and sizes the picture at that point; every call then refills the texts from the
 * item at that position. The state line's text and color come from item.state. Pictures load
 * through the caller's ImageLoader with options built once in the constructor, and the listener
 * only logs the loader's progress.
 */
package com.brinetor.mobile.points.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.points.bean.ActiData;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.sc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * 沃贝列表适配器
 *
 */
public class ActiListViewAdapter extends ArrayAdapter<ActiData> {
    protected static final String TAG = ActiListViewAdapter.class
            .getSimpleName();

    ImageLoader imageLoader = null;
    DisplayImageOptions options;

    public ActiListViewAdapter(Context context, int resource,
                               List<ActiData> objects,
                               ImageLoader imageLoader) {
        super(context, resource, objects);
        this.imageLoader = imageLoader;

        // Shared by every row: img_default stands in for an empty URL or a failed load, and
        // resetViewBeforeLoading keeps a recycled row from showing its previous banner while the
        // new one loads. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_default).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder mHoder = null;
        // Only new rows are inflated and set up; a recycled row keeps the views and picture height
        // it was given here.
        if (convertView == null) {
            mHoder = new ViewHoder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.cell_acti_item, null);
            mHoder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            mHoder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            mHoder.stateTv = (TextView) convertView
                    .findViewById(R.id.state_tv);
            mHoder.noteTv = (TextView) convertView
                    .findViewById(R.id.notes_tv);

            // The picture height is set to half the screen width, so a screen 1080 px wide gives
            // rows with 540 px tall pictures. The params object is changed in place before the row
            // is laid out, so no further setLayoutParams call is made.
            DisplayMetrics mDisplayMetrics = getContext().getResources().getDisplayMetrics();
            int w = mDisplayMetrics.widthPixels;
            ViewGroup.LayoutParams layoutParams = mHoder.imageView.getLayoutParams();
            layoutParams.height = w / 2;

            // The holder is kept on the row so that the branch below can get it back when the row
            // is recycled.
            convertView.setTag(mHoder);
        } else {
            mHoder = (ViewHoder) convertView.getTag();
        }

        ActiData item = getItem(position);
        setImage(mHoder.imageView, item.addr);
        mHoder.nameTv.setText(item.name);
        // The red color is looked up on every call, but only the state 11 branch uses it.
        int redColor = getContext().getResources().getColor(R.color.my_points_red_color);
        // States 11, 12 and 10 each set both the text and the color, so a recycled red row turns
        // black again for 12 and 10. Any other state value leaves whatever text and color the row
        // already had, and a fresh row keeps its layout defaults.
        if (item.state == 11) {
            mHoder.stateTv.setText("活动进行中");
            mHoder.stateTv.setTextColor(redColor);
        } else if (item.state == 12) {
            mHoder.stateTv.setText("活动结束");
            mHoder.stateTv.setTextColor(Color.BLACK);
        } else if (item.state == 10) {
            // For state 10 the start time comes first; startTime "T" shows as "T 火热开启".
            mHoder.stateTv.setText(item.startTime + " 火热开启");
            mHoder.stateTv.setTextColor(Color.BLACK);
        }
        mHoder.noteTv.setText(item.note);
        return convertView;
    }

    /**
     * 加载图片
     */
    private void setImage(final ImageView imageView, final String imgUrl) {
        // Tying the load to this ImageView means a recycled row is pointed at the new item's
        // banner on each getView call.
        imageLoader.displayImage(imgUrl, imageView, options,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUrl, View view) {
                        MLog.d(TAG, "onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        String message = null;
                        // Maps the failure type to a log message; any type not listed here leaves
                        // message null.
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        MLog.d(TAG, message);
                    }

                    @Override
                    public void onLoadingComplete(String imageUrl, View view,
                                                  Bitmap loadedImage) {
                        MLog.d(TAG, "onLoadingComplete");
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        // Not started again: the loader cancels a load when the row's view was
                        // given another picture, whose load must go on.
                    }
                });
    }

    /**
     * Holds one row's child views so that getView can refill a recycled row without looking them
     * up again.
     */
    static class ViewHoder {
        ImageView imageView;
        TextView nameTv;
        TextView stateTv;
        TextView noteTv;
    }
}
