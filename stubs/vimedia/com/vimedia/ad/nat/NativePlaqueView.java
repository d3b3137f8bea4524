// Replacement of the host framework's NativePlaqueView, written for this project.
package com.vimedia.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vimedia.core.common.img.PictureLoader;
import com.vimedia.core.common.ui.DipUtils;

import java.util.List;

/** The host's interstitial ("plaque") drawn from native ad data: picture, title, text, close. */
public class NativePlaqueView extends FrameLayout {

    public interface CloseClickListener {
        void closeClicked();
    }

    private CloseClickListener closeListener;

    public NativePlaqueView(Context context) {
        super(context);
    }

    public void setClickCloseListener(CloseClickListener listener) {
        this.closeListener = listener;
    }

    public void renderView(NativeAdData data, int width, int height) {
        Context context = getContext();
        removeAllViews();
        setBackgroundColor(Color.WHITE);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The picture takes what the two text lines leave.
        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        column.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        int pad = DipUtils.dip2px(context, 6);
        TextView title = new TextView(context);
        title.setTextColor(0xFF212121);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setSingleLine(true);
        title.setPadding(pad, pad / 2, pad, 0);
        title.setText(data != null && data.getTitle() != null ? data.getTitle() : "");
        column.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView desc = new TextView(context);
        desc.setTextColor(0xFF616161);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        desc.setSingleLine(true);
        desc.setPadding(pad, 0, pad, pad / 2);
        desc.setText(data != null && data.getDesc() != null ? data.getDesc() : "");
        column.addView(desc, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0xB3000000);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        close.setPadding(pad, pad / 2, pad, pad / 2);
        // The app's own id, so callers can tell the close button from the ad's click views.
        int closeId = getResources().getIdentifier("img_close", "id", context.getPackageName());
        if (closeId != 0) {
            close.setId(closeId);
        }
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.closeClicked();
                }
            }
        });
        addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        List<String> images = data != null ? data.getImageList() : null;
        if (images != null && !images.isEmpty() && images.get(0) != null) {
            new PictureLoader().getPictureBitmap(context, images.get(0), new PictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFail(String url, String reason) {
                }
            });
        }
    }
}
