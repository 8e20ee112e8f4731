/*
 * Builds three custom widgets from AttributeSets made by Robolectric rather than inflated XML, and
 * checks that each applies its attributes. The password panel makes one cell per maxLength, sized
 * and spaced from its attributes, and copies typed characters into the cells. The number avatar
 * takes its number and background from XML and changes the background on later setter calls. The
 * common avatar paints border rings, checked pixel by pixel after drawing into a bitmap.
 */
package com.zenmelin.lrs.Widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.lrs.R;
import com.zenmelin.lrs.ResourceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewAttrsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every view lookup here goes through ResourceHelper.getViewId, so it is set up with the
        // activity's package before any widget is built.
        ResourceHelper.init(activity, activity.getPackageName());
    }

    @Test
    public void passwordPanelBuildsCellsFromItsAttributes() {
        // Values are given as strings, as in XML; sizes in px keep the asserted widths free of
        // screen density.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.maxLength, "4")
                .addAttribute(R.attr.singleSize, "30px")
                .addAttribute(R.attr.dividerWidth, "5px")
                .build();
        PasswordInputPanel panel = new PasswordInputPanel(activity, attrs);
        LinearLayout cells = panel.findViewById(ResourceHelper.getViewId("ll_content"));

        // maxLength 4 gives four cells, each 30px wide; the first has no left margin and each
        // later one gets the 5px divider as its margin.
        assertEquals(4, cells.getChildCount());
        LinearLayout.LayoutParams first = (LinearLayout.LayoutParams) cells.getChildAt(0).getLayoutParams();
        LinearLayout.LayoutParams second = (LinearLayout.LayoutParams) cells.getChildAt(1).getLayoutParams();
        assertEquals(30, first.width);
        assertEquals(0, first.leftMargin);
        assertEquals(5, second.leftMargin);

        // Typing "73" fills cells left to right with one character each, and the third cell stays
        // empty.
        panel.getEditText().setText("73");
        assertEquals("7", ((TextView) cells.getChildAt(0)).getText().toString());
        assertEquals("3", ((TextView) cells.getChildAt(1)).getText().toString());
        assertEquals("", ((TextView) cells.getChildAt(2)).getText().toString());
    }

    @Test
    public void numberAvatarAppliesXmlTypeAndLaterChanges() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backgroundType, "1")
                .addAttribute(R.attr.no, "7")
                .build();
        NumberAvatarView avatar = new NumberAvatarView(activity, attrs);
        TextView number = avatar.findViewById(ResourceHelper.getViewId("avatarNumber"));

        assertEquals("7", number.getText().toString());
        // backgroundType 1 selects the num_01 frame from XML.
        assertEquals(R.drawable.ui_frame_player_num_01, backgroundRes(number));
        // As ReviewActorAdapter does for the own seat and then for a recycled row of another.
        avatar.setNumberBackgroundType(0);
        // Type 0 switches to num_03, and setting 1 again restores num_01, so the setter replaces
        // the background each time instead of keeping the first one.
        assertEquals(R.drawable.ui_frame_player_num_03, backgroundRes(number));
        avatar.setNumberBackgroundType(1);
        assertEquals(R.drawable.ui_frame_player_num_01, backgroundRes(number));
    }

    /** The avatar's border attributes paint an outer ring along its edge and an inner ring inside it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPaintsItsBorderRings() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.outerStrokeWidth, "4px").addAttribute(R.attr.outerStrokeColor, "#ff0000")
                .addAttribute(R.attr.InnerStrokeWidth, "4px").addAttribute(R.attr.InnerStrokeColor, "#0000ff")
                .build();
        CommonAvatarView avatar = new CommonAvatarView(activity, attrs);
        avatar.setImageDrawable(new ColorDrawable(Color.WHITE));
        // Laying out at 100 by 100 matches the bitmap, so drawing fills it exactly.
        avatar.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(drawn));
        // Row 1 lies within the 4px outer ring, row 6 within the next 4px where the inner ring is
        // expected, and the centre shows the white drawable.
        assertEquals(Color.RED, drawn.getPixel(50, 1));
        assertEquals(Color.BLUE, drawn.getPixel(50, 6));
        assertEquals(Color.WHITE, drawn.getPixel(50, 50));
    }

    private static int backgroundRes(TextView view) {
        // getCreatedFromResId gives the resource id the background drawable was loaded from, to
        // compare with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
