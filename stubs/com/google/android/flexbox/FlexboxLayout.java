// Stand-in for Google's flexbox-layout FlexboxLayout, which no registry here serves (the
// support-library builds are on Google Maven / JCenter only): only the members this project uses
// (constructors, LayoutParams(int, int), setFlexWrap, setJustifyContent, setDividerDrawable,
// setShowDivider, SHOW_DIVIDER_* constants). Row direction only; items sit at the top of their
// line (the library's default alignItems FLEX_START). A line wider than the layout shrinks its
// items evenly (the library's default flexShrink 1); items never grow (flexGrow 0).
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewGroup that places its children left to right in lines. With FlexWrap.WRAP a child that does
 * not fit in the rest of the line starts a new line below; with FlexWrap.NOWRAP (the default) all
 * children share one line. justifyContent spreads each line's free space (JustifyContent values).
 * A divider drawable, when shown, is drawn (and takes its intrinsic width) between the items of a
 * line, and (with its intrinsic height) between lines; SHOW_DIVIDER_BEGINNING / _END add it before
 * the first and after the last ones.
 * In XML the app: attributes flexWrap, justifyContent, showDivider and dividerDrawable are read
 * (the app must declare them, with the library's enum / flag values, for aapt).
 */
public class FlexboxLayout extends ViewGroup {

    public static final int SHOW_DIVIDER_NONE = 0;
    public static final int SHOW_DIVIDER_BEGINNING = 1;
    public static final int SHOW_DIVIDER_MIDDLE = 1 << 1;
    public static final int SHOW_DIVIDER_END = 1 << 2;

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private int flexWrap = FlexWrap.NOWRAP;
    private int justifyContent = JustifyContent.FLEX_START;
    private Drawable dividerDrawable;
    private int showDivider = SHOW_DIVIDER_NONE;

    /** Lines found by the last measure pass (child indices), positioned by the last layout pass. */
    private final List<Line> lines = new ArrayList<>();

    private static final class Line {
        final List<Integer> children = new ArrayList<>();
        int mainSize;
        int crossSize;
        int top;
    }

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // These calls read only values written on the element itself, so flexWrap,
            // justifyContent, showDivider or dividerDrawable set through a style or theme are
            // ignored here, unlike the library, which reads them with obtainStyledAttributes; the
            // library's separate horizontal and vertical divider attributes are not read at all.
            flexWrap = attrs.getAttributeIntValue(RES_AUTO, "flexWrap", FlexWrap.NOWRAP);
            justifyContent = attrs.getAttributeIntValue(RES_AUTO, "justifyContent", JustifyContent.FLEX_START);
            showDivider = attrs.getAttributeIntValue(RES_AUTO, "showDivider", SHOW_DIVIDER_NONE);
            int dividerRes = attrs.getAttributeResourceValue(RES_AUTO, "dividerDrawable", 0);
            if (dividerRes != 0) {
                dividerDrawable = ContextCompat.getDrawable(context, dividerRes);
            }
        }
        setWillNotDraw(dividerDrawable == null);
    }

    public void setFlexWrap(@FlexWrap int flexWrap) {
        if (this.flexWrap != flexWrap) {
            this.flexWrap = flexWrap;
            requestLayout();
        }
    }

    public void setJustifyContent(@JustifyContent int justifyContent) {
        if (this.justifyContent != justifyContent) {
            this.justifyContent = justifyContent;
            requestLayout();
        }
    }

    public void setDividerDrawable(Drawable divider) {
        if (dividerDrawable != divider) {
            dividerDrawable = divider;
            setWillNotDraw(divider == null);
            requestLayout();
        }
    }

    /** A combination of SHOW_DIVIDER_BEGINNING, SHOW_DIVIDER_MIDDLE and SHOW_DIVIDER_END. */
    public void setShowDivider(int dividerMode) {
        if (showDivider != dividerMode) {
            showDivider = dividerMode;
            requestLayout();
        }
    }

    // ------------------------------------------------------------------ divider sizes

    private int dividerWidth() {
        return dividerDrawable == null ? 0 : Math.max(0, dividerDrawable.getIntrinsicWidth());
    }

    private int dividerHeight() {
        return dividerDrawable == null ? 0 : Math.max(0, dividerDrawable.getIntrinsicHeight());
    }

    private int gap(int flag, int size) {
        return (showDivider & flag) != 0 ? size : 0;
    }

    // ------------------------------------------------------------------ measure / layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int maxMain = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - paddingH);
        int itemGap = gap(SHOW_DIVIDER_MIDDLE, dividerWidth());
        int startGap = gap(SHOW_DIVIDER_BEGINNING, dividerWidth());
        int endGap = gap(SHOW_DIVIDER_END, dividerWidth());

        lines.clear();
        Line line = null;
        int childState = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (line == null || (flexWrap != FlexWrap.NOWRAP && !line.children.isEmpty()
                    && (long) line.mainSize + itemGap + w + endGap > maxMain)) {
                line = new Line();
                line.mainSize = startGap;
                lines.add(line);
            }
            if (!line.children.isEmpty()) {
                line.mainSize += itemGap;
            }
            line.mainSize += w;
            line.children.add(i);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

        int contentWidth = 0;
        int contentHeight = 0;
        int lineGap = gap(SHOW_DIVIDER_MIDDLE, dividerHeight());
        for (int l = 0; l < lines.size(); l++) {
            Line current = lines.get(l);
            current.mainSize += endGap;
            if (current.mainSize > maxMain) {
                shrink(current, maxMain, heightMeasureSpec, paddingV);
            }
            current.crossSize = 0;
            for (int index : current.children) {
                View child = getChildAt(index);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                current.crossSize = Math.max(current.crossSize,
                        child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            contentWidth = Math.max(contentWidth, current.mainSize);
            contentHeight += current.crossSize;
            if (l > 0) {
                contentHeight += lineGap;
            }
        }
        if (!lines.isEmpty()) {
            contentHeight += gap(SHOW_DIVIDER_BEGINNING, dividerHeight()) + gap(SHOW_DIVIDER_END, dividerHeight());
        }

        int width = resolveSizeAndState(Math.max(contentWidth + paddingH, getSuggestedMinimumWidth()),
                widthMeasureSpec, childState);
        int height = resolveSizeAndState(Math.max(contentHeight + paddingV, getSuggestedMinimumHeight()),
                heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT);
        setMeasuredDimension(width, height);
    }

    /** Narrows the items of an over-long line by equal amounts (not below 0) so it fits maxMain. */
    private void shrink(Line line, int maxMain, int heightMeasureSpec, int paddingV) {
        List<Integer> shrinkable = new ArrayList<>(line.children);
        int excess = line.mainSize - maxMain;
        while (excess > 0 && !shrinkable.isEmpty()) {
            int share = (excess + shrinkable.size() - 1) / shrinkable.size();
            List<Integer> next = new ArrayList<>();
            for (int index : shrinkable) {
                if (excess <= 0) {
                    break;
                }
                View child = getChildAt(index);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int oldWidth = child.getMeasuredWidth();
                int newWidth = Math.max(0, oldWidth - Math.min(share, excess));
                child.measure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, paddingV + lp.topMargin + lp.bottomMargin, lp.height));
                excess -= oldWidth - newWidth;
                line.mainSize -= oldWidth - newWidth;
                if (newWidth > 0) {
                    next.add(index);
                }
            }
            shrinkable = next;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = (r - l) - getPaddingLeft() - getPaddingRight();
        int itemGap = gap(SHOW_DIVIDER_MIDDLE, dividerWidth());
        int startGap = gap(SHOW_DIVIDER_BEGINNING, dividerWidth());
        int lineGap = gap(SHOW_DIVIDER_MIDDLE, dividerHeight());
        int y = getPaddingTop() + gap(SHOW_DIVIDER_BEGINNING, dividerHeight());
        for (int li = 0; li < lines.size(); li++) {
            Line line = lines.get(li);
            if (li > 0) {
                y += lineGap;
            }
            line.top = y;
            int count = line.children.size();
            int free = innerWidth - line.mainSize;
            // Items always run from the left padding edge, whatever the layout direction, whereas
            // the library lays a row out right to left when the layout direction is RTL.
            float x = getPaddingLeft();
            float between = 0;
            switch (justifyContent) {
                case JustifyContent.FLEX_END:
                    x += free;
                    break;
                case JustifyContent.CENTER:
                    x += free / 2f;
                    break;
                case JustifyContent.SPACE_BETWEEN:
                    between = count > 1 ? Math.max(0, free) / (float) (count - 1) : 0;
                    break;
                case JustifyContent.SPACE_AROUND:
                    between = count > 0 ? Math.max(0, free) / (float) count : 0;
                    x += between / 2f;
                    break;
                default:
                    break;
            }
            x += startGap;
            for (int k = 0; k < count; k++) {
                View child = getChildAt(line.children.get(k));
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                if (k > 0) {
                    x += itemGap + between;
                }
                int left = Math.round(x) + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                x += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            }
            y += line.crossSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerDrawable == null || showDivider == SHOW_DIVIDER_NONE) {
            return;
        }
        int vw = dividerWidth();
        int hh = dividerHeight();
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        for (int li = 0; li < lines.size(); li++) {
            Line line = lines.get(li);
            int count = line.children.size();
            for (int k = 0; k < count; k++) {
                View child = getChildAt(line.children.get(k));
                if (child == null) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int itemLeft = child.getLeft() - lp.leftMargin;
                if (vw > 0 && ((k == 0 && (showDivider & SHOW_DIVIDER_BEGINNING) != 0)
                        || (k > 0 && (showDivider & SHOW_DIVIDER_MIDDLE) != 0))) {
                    drawDivider(canvas, itemLeft - vw, line.top, itemLeft, line.top + line.crossSize);
                }
                if (vw > 0 && k == count - 1 && (showDivider & SHOW_DIVIDER_END) != 0) {
                    int itemRight = child.getRight() + lp.rightMargin;
                    drawDivider(canvas, itemRight, line.top, itemRight + vw, line.top + line.crossSize);
                }
            }
            if (hh > 0 && ((li == 0 && (showDivider & SHOW_DIVIDER_BEGINNING) != 0)
                    || (li > 0 && (showDivider & SHOW_DIVIDER_MIDDLE) != 0))) {
                drawDivider(canvas, left, line.top - hh, right, line.top);
            }
            if (hh > 0 && li == lines.size() - 1 && (showDivider & SHOW_DIVIDER_END) != 0) {
                int bottom = line.top + line.crossSize;
                drawDivider(canvas, left, bottom, right, bottom + hh);
            }
        }
    }

    private void drawDivider(Canvas canvas, int left, int top, int right, int bottom) {
        dividerDrawable.setBounds(left, top, right, bottom);
        dividerDrawable.draw(canvas);
    }

    // ------------------------------------------------------------------ layout params

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlexboxLayout.LayoutParams;
    }

    @Override
    protected FlexboxLayout.LayoutParams generateDefaultLayoutParams() {
        return new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public FlexboxLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlexboxLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FlexboxLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof FlexboxLayout.LayoutParams) {
            return new FlexboxLayout.LayoutParams((FlexboxLayout.LayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            return new FlexboxLayout.LayoutParams((MarginLayoutParams) p);
        }
        return new FlexboxLayout.LayoutParams(p);
    }

    /** Child layout params: size and margins. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * Only size and margins are read from XML here; the library's LayoutParams also reads
         * attributes such as layout_order, layout_flexGrow, layout_flexShrink, layout_alignSelf,
         * layout_flexBasisPercent and layout_wrapBefore, none of which has any effect in this
         * stub.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(FlexboxLayout.LayoutParams source) {
            super(source);
        }
    }
}
