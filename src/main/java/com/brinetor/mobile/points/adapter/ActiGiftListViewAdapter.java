/*
 * Binds a list of ActiGiftData items to rows of cell_acti_gift_item and loads each row's picture
 * through the ImageLoader passed in by the caller. getView reuses a recycled row and its ViewHoder
 * when one is given, so only new rows pay for inflation and findViewById; each call then rewrites
 * every field from the item at that position. setImage starts the picture load with display
 * options built once in the constructor, and its listener only logs the loader's progress.
 */
package com.brinetor.mobile.points.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.points.bean.ActiGiftData;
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
 * 沃贝活动礼品列表适配器
 *
 */
public class ActiGiftListViewAdapter extends ArrayAdapter<ActiGiftData> {
    protected static final String TAG = ActiGiftListViewAdapter.class
            .getSimpleName();

    ImageLoader imageLoader = null;
    DisplayImageOptions options;

    public ActiGiftListViewAdapter(Context context, int resource,
                                   List<ActiGiftData> objects,
                                   ImageLoader imageLoader) {
        super(context, resource, objects);
        // The loader comes from the caller, so this adapter shares that loader's caches and
        // configuration.
        this.imageLoader = imageLoader;

        // Shared by every row: an empty URL or a failed load shows img_default, and
        // resetViewBeforeLoading clears a recycled row's old picture before the new one arrives.
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and each finished image fades
        // in over 300 ms.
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
        // A null convertView means no row can be recycled, so a new one is inflated and its views
        // are looked up once.
        if (convertView == null) {
            mHoder = new ViewHoder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.cell_acti_gift_item, null);
            mHoder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            mHoder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            mHoder.pointsTv = (TextView) convertView
                    .findViewById(R.id.points_tv);
            mHoder.stateTv = (TextView) convertView.findViewById(R.id.state_flag_img);
            mHoder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            // The holder is stored on the row itself so that a recycled row gets its views back
            // without another findViewById.
            convertView.setTag(mHoder);
        } else {
            mHoder = (ViewHoder) convertView.getTag();
        }

        ActiGiftData item = getItem(position);
        // Because the load is tied to this ImageView, calling this again for a recycled row points
        // that view at the new item's picture.
        setImage(mHoder.imageView, item.img);
        mHoder.nameTv.setText(item.name);
        mHoder.pointsTv.setText(item.points + "沃贝");
        String str;
        // A countdown of 0 shows the start time alone and shows the state flag; any other value
        // appends " 开始兑换" and hides the flag. For example, stime "S" with countdown 5 shows "S
        // 开始兑换".
        if(item.countdown == 0) {
            str = "";
        } else {
            str = " 开始兑换";
        }
        mHoder.timeTv.setText(item.stime + str);
        // INVISIBLE rather than GONE keeps the flag's space, so the row layout stays the same in
        // both cases.
        mHoder.stateTv.setVisibility(item.countdown == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * 加载图片
     */
    private void setImage(final ImageView imageView, final String imgUrl) {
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
                        MLog.d(TAG, "onLoadingCancelled");
                        // Not started again: the loader cancels a load when the row's view was
                        // given another picture, whose load must go on.
                    }


                });
    }

    /**
     * Caches one row's child views so that getView can refill a recycled row directly.
     */
    static class ViewHoder {
        ImageView imageView;
        TextView nameTv;
        TextView pointsTv;
        TextView stateTv;
        TextView timeTv;
    }
}
