/*
 * Binds a list of GiftData items to rows that show a picture, a name, a state label, and a date
 * and time cut from one string. getView reuses a recycled row through the ViewHoder kept in its
 * tag, fills it from the item at that position, and passes the picture URL to setImage. setImage
 * hands the URL to the ImageLoader supplied at construction, using display options built once in
 * the constructor. The load listener only logs each stage.
 */
package com.brinetor.mobile.points.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.points.bean.GiftData;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.sc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MyGiftsListViewAdapter extends ArrayAdapter<GiftData> {

    ImageLoader imageLoader = null;
    private static final String TAG = MyGiftsListViewAdapter.class
            .getSimpleName();
    /**
     * Built once and shared by every row, so all pictures get the same placeholder and caching
     * rules.
     */
    DisplayImageOptions options;

    public MyGiftsListViewAdapter(Context context, int resource,
                                  List<GiftData> objects, ImageLoader imageLoader) {

        super(context, resource, objects);
        this.imageLoader = imageLoader;

        // One default drawable covers three cases: while loading, after a failed load, and when
        // the URL is empty. Loaded images are cached in memory and on disc, and a
        // RoundedBitmapDisplayer with radius 0 draws square corners.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.list_img_default)
                .showImageOnFail(R.drawable.list_img_default)
                .showImageForEmptyUri(R.drawable.list_img_default)
                .cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder mHoder;
        // A row is inflated only when there is no recycled view. Its child views are looked up
        // once and stored in the tag, so later binds skip findViewById.
        if (convertView == null) {
            mHoder = new ViewHoder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.cell_my_gifts_listview_item, null);
            mHoder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            mHoder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            mHoder.stateTv = (TextView) convertView.findViewById(R.id.state_tv);
            mHoder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            mHoder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(mHoder);
        } else {
            mHoder = (ViewHoder) convertView.getTag();
        }

        GiftData data = getItem(position);
        setImage(data.imgUrl, mHoder.imageView);
        mHoder.nameTv.setText(data.name);
        // State 1 is labelled unused and state 3 exchanged. Every other value, including 0 or
        // unknown codes, falls through to used.
        if (data.state == 1) {
            mHoder.stateTv.setText("未使用");
        } else if (data.state == 3) {
            mHoder.stateTv.setText("已兑换");
        } else {
            mHoder.stateTv.setText("已使用");
        }
        int red = getContext().getResources().getColor(R.color.my_points_red_color);
        // Only state 1 gets the red resource colour, and every other state is set back to black,
        // so a recycled row never keeps red from an earlier item.
        mHoder.stateTv.setTextColor(data.state == 1 ? red : Color.BLACK);
        // Expects time to have at least 11 characters. Indexes 0 to 10 go to the date view and the
        // rest to the time view, so a 16-character value splits into 11 and 5. A shorter string
        // throws StringIndexOutOfBoundsException.
        mHoder.dateTv.setText(data.time.substring(0, 11));
        mHoder.timeTv.setText(data.time.substring(11));
        return convertView;
    }


    /**
     * Returns at once. The loader sets the picture later and shows the stub drawable in the
     * meantime.
     */
    private void setImage(final String imgUrl, final ImageView imageView) {

        imageLoader.displayImage(imgUrl, imageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        MLog.d(TAG, "onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // Only the five listed failure types set a message, and any other type
                        // leaves it null when it is logged.
                        String message = null;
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
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        MLog.d(TAG, "onLoadingComplete");
                    }

                    // A cancelled load is not started again: the loader cancels a load when the
                    // row's view was given another picture, whose load must go on.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        MLog.d(TAG, "onLoadingCancelled");
                    }


                });

    }

    /**
     * Holds the child views of one inflated row. It is stored as the row's tag so a recycled row
     * can be rebound without new lookups.
     */
    static class ViewHoder {
        ImageView imageView;
        TextView nameTv;
        TextView stateTv;
        TextView dateTv;
        TextView timeTv;
    }

}
