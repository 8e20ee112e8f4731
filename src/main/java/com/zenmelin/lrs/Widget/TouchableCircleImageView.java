/*
 * A circular image that reports press, release and click events to one TouchableListener. Press
 * and release come through the setPressed override. The touch listener also calls onRelease on up
 * and cancel, so a single gesture can reach onRelease twice. The touch listener consumes move
 * events, and it lets down, up and cancel fall through to the view's own handling, which sets the
 * pressed state and fires the click.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 可点击的圆形图片控件
 */
public class TouchableCircleImageView extends CircleImageView {

	/**
	 * Holds only one listener. While it is null, every callback is skipped.
	 */
	private TouchableListener listener;

	public TouchableCircleImageView(Context context) {
		super(context);
		initListeners();
	}

	public TouchableCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public TouchableCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initListeners();
	}

	/**
	 * Each constructor calls this. Calling it again replaces both the click listener and the touch
	 * listener.
	 */
	public void initListeners() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick2(v);
				}
			}
		});
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Returning false for a down event lets the view's own handling set the pressed
				// state, and that reaches onPress through setPressed.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Move events are consumed here, so the view's own touch handling never
						// sees them.
						result = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						// The result stays false for up and cancel, so the view still handles them
						// afterwards, which includes firing the click on up.
						if (listener != null) {
							listener.onRelease(v);
						}
					}
				}
				return result;
			}
		});
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Every pressed-state change is passed on, no matter whether it came from touch, keys or
		// code.
		if (pressed && listener != null) {
			listener.onPress(this);
		}
		if (!pressed && listener != null) {
			listener.onRelease(this);
		}
	}

	public void setOnTouchableListener(TouchableListener listener) {
		this.listener = listener;
	}

	/**
	 * 监听器
	 */
	public interface TouchableListener {

		void onPress(View view);

		/**
		 * The boolean results of onRelease and onClick2 are ignored by this view.
		 */
		boolean onRelease(View view);

		boolean onClick2(View view);
	}
}
