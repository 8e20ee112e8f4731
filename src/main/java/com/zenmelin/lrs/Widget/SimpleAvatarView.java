/*
 * Shows a circular avatar set inside a cover frame image, both taken from an inflated layout. The
 * constructor reads the cover attributes, insets the avatar by coverWidth on every side so the
 * frame shows around it, and then applies cover type 0. The image setters pass through to the
 * avatar. The cover is set either from a resource directly or by a type that picks one of three
 * frame drawables. The height is measured with the width's spec.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmelin.lrs.ResourceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

@SuppressWarnings("unused")
public class SimpleAvatarView extends WFFrameLayout {

    /**
     * Stays at -1 only until the constructor calls setCoverType(0).
     */
    private int coverType = -1;

    private CircleImageView avatarImage;

    private WolfImageView coverView;

    /**
     * The value read from the cover attribute gets replaced when the constructor calls
     * setCoverType(0) and loads the type 0 frame.
     */
    @DrawableRes
    private int coverResId;
    private int coverWidth;

    public SimpleAvatarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResourceHelper.getLayoutId("layout_simple_avatar"), this);
        TypedArray ta = null;
        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            ta = context.obtainStyledAttributes(attrs,
                    ResourceHelper.getStyleableArray("SimpleAvatarView"));
            coverResId = ta.getResourceId(ResourceHelper.getStyleableId
                    ("SimpleAvatarView_cover"), coverResId);
            coverWidth = ta.getDimensionPixelSize(ResourceHelper.getStyleableId
                    ("SimpleAvatarView_coverWidth"), coverWidth);
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        coverView = (WolfImageView) findViewById(ResourceHelper.getViewId("cover"));
        avatarImage = (CircleImageView) findViewById(ResourceHelper.getViewId("circleAvatar"));

        // Setting margins equal to coverWidth shrinks the avatar's space by 2*coverWidth in each
        // dimension. For example, with coverWidth 8 the avatar gets 16 px less width and height
        // than the frame.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarImage.getLayoutParams();
        params.leftMargin = coverWidth;
        params.topMargin = coverWidth;
        params.rightMargin = coverWidth;
        params.bottomMargin = coverWidth;
        avatarImage.setLayoutParams(params);

        setCoverType(0);
    }

    public SimpleAvatarView(Context context) {
        this(context, null);
    }

    public SimpleAvatarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for the height too, so with an exact width the view comes out
        // square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setImageBitmap(Bitmap avatar) {
        avatarImage.setImageBitmap(avatar);
    }

    public void setImageDrawable(Drawable drawable) {
        avatarImage.setImageDrawable(drawable);
    }

    public void setImageResource(@DrawableRes int resId) {
        avatarImage.setImageResource(resId);
    }

    public void setImageURI(Uri uri) {
        avatarImage.setImageURI(uri);
    }

    /**
     * This changes the frame image but leaves coverType as it was.
     */
    public void setCoverImageRes(@DrawableRes int res) {
        coverResId = res;
        coverView.setImageResource(res);
    }

    public void setCoverType(int i) {
        this.coverType = i;
        // Values other than 0, 1 or 2 are still stored as coverType, but they keep the previous
        // coverResId. For example, setCoverType(5) after type 1 keeps the ui_frame_player_02 frame
        // while getCoverType returns 5.
        switch (i) {
            case 0:
                coverResId = ResourceHelper.getDrawableId("ui_frame_player_01");
                break;
            case 1:
                coverResId = ResourceHelper.getDrawableId("ui_frame_player_02");
                break;
            case 2:
                coverResId = ResourceHelper.getDrawableId("ui_frame_player_03");
                break;
        }
        setCoverImageRes(coverResId);
    }

    public int getCoverType() {
        return coverType;
    }

    public ImageView getAvatarView() {
        return avatarImage;
    }
}
