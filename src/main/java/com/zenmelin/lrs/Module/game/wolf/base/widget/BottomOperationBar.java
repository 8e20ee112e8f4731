/*
 * Shows the row of game action buttons at the bottom of the screen and switches which ones are
 * visible, and with what text, from an integer state passed to setCurrentState. Taps on child
 * views are routed by view id in onClick to notify methods that call every registered
 * OperationListener. The center VoiceImageButton reports press, release and move through the
 * TouchEventCallback methods instead of clicks. A Handler shows or dismisses the overtime popup:
 * each state change first queues a dismiss message, and talk states then queue a show message, so
 * a popup left from the previous state is dismissed before any new one is shown. The keepVisible
 * flag, set by a few states, keeps the bar on screen through hide() calls, and setVisibility is
 * overridden so a ShownChangedListener hears every visibility change.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.GradientTextView;

import java.util.ArrayList;

/**
 * 底部操作按钮条。
 */

public class BottomOperationBar extends LinearLayout implements View.OnClickListener, VoiceImageButton.TouchEventCallback {

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the view; messages are handled in the order they are queued, and setCurrentState
	 * relies on that to dismiss before re-showing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// 21 shows the overtime popup, any other message dismisses it
			if (message.what == 21) {
				// Storing the returned popup is what lets a later message with any other code
				// dismiss it.
				overtimePopup = GameUtils.showOvertimePopup(getContext(), overtimeView);
			} else {
				if (overtimePopup != null && overtimePopup.isShowing()) {
					overtimePopup.dismiss();
				}
			}
		}
	};

	// 按钮
	private final GradientTextView saveButton;
	/**
	 * These views are looked up once in the constructor from the inflated layout and are not
	 * null-checked afterwards, so the layout must contain every id the constructor asks for, or
	 * the listener setup below throws NullPointerException.
	 */
	private final GradientTextView cancelButton;
	private final ImageButton startButton;
	private final VoiceImageButton centerButton;
	private final ImageButton endButton;
	private final TextView centerLeftText;
	private final TextView centerRightText;

	/**
	 * Its justifyContent is set by the top-row states: value 2 in every state that shows
	 * cancelButton alone, value 3 in states 9, 10, 18 and 22, which show cancelButton and
	 * saveButton together.
	 */
	private final FlexboxLayout topButtons;
	private final VoiceImageButton leaveButton;
	private final WatchIDView watchIdView;
	private final ImageButton watchInputButton;
	/**
	 * Made visible only by onTalkStateHook and hidden at the start of every setCurrentState call;
	 * it is also passed to GameUtils.showOvertimePopup.
	 */
	private final ImageView overtimeView;


	/**
	 * Registration order is notification order. Each notify method iterates this list with
	 * for-each, so adding or removing a listener from inside a callback throws
	 * ConcurrentModificationException.
	 */
	private ArrayList<OperationListener> listeners = new ArrayList<OperationListener>();
	private ShownChangedListener shownChangedListener;
	/**
	 * Null until the first show message runs; after that it holds the most recent popup, which is
	 * checked with isShowing before being dismissed.
	 */
	private PopupWindow overtimePopup;

	/**
	 * Passed unchanged as the position argument of onPressed, onReleased, onSaveClick and
	 * onCancelClick.
	 */
	private int position = -1;

	/**
	 * Holds -1 until the first setCurrentState call. That method reads the old value to undo the
	 * previous state's extras before overwriting it.
	 */
	private int currentState = -1;
	private boolean keepVisible; // 保持可见，覆盖hide操作(状态变化时)。记得在每次状态变化时重新置位

	public BottomOperationBar(Context context) {
		this(context, null);
	}

	public BottomOperationBar(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout into this LinearLayout itself, then resolves each child by resource name
	 * through ResourceHelper. Every clickable child routes to onClick, but the center button is
	 * given only the touch callback, so its touches arrive at onPress, onRelease and onMove
	 * instead.
	 */
	public BottomOperationBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);

		inflate(context, ResourceHelper.getLayoutId("layout_bottom_operation"), this);

		saveButton = (GradientTextView) findViewById(ResourceHelper.getViewId("btn_save"));
		cancelButton = (GradientTextView) findViewById(ResourceHelper.getViewId("btn_cancel"));
		startButton = (ImageButton) findViewById(ResourceHelper.getViewId("btn_start"));
		centerButton = (VoiceImageButton) findViewById(ResourceHelper.getViewId("btn_center"));
		endButton = (ImageButton) findViewById(ResourceHelper.getViewId("btn_end"));
		centerLeftText = (TextView) findViewById(ResourceHelper.getViewId("btn_center_left"));
		centerRightText = (TextView) findViewById(ResourceHelper.getViewId("btn_center_right"));

		topButtons = (FlexboxLayout) findViewById(ResourceHelper.getViewId("top_buttons"));
		leaveButton = (VoiceImageButton) findViewById(ResourceHelper.getViewId("btn_leave"));
		watchIdView = (WatchIDView) findViewById(ResourceHelper.getViewId("watchIDView"));
		watchInputButton = (ImageButton) findViewById(ResourceHelper.getViewId("btn_watch_input"));
		overtimeView = (ImageView) findViewById(ResourceHelper.getViewId("overtimeView"));

		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		startButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
		centerLeftText.setOnClickListener(this);
		centerRightText.setOnClickListener(this);
		leaveButton.setOnClickListener(this);
		watchInputButton.setOnClickListener(this);
		centerButton.setOnTouchEventCallback(this);
		overtimeView.setOnClickListener(this);
	}

	/**
	 * Works in three steps: undo what the previous state added beyond the shared buttons, reset
	 * the overtime view and popup, then apply the new state. keepVisible is true only while the
	 * state is 4, 24, 25 or 26, because only those cases set it and the first block clears it when
	 * leaving them. Example: going from 25 to -1 hides the leave button, clears keepVisible,
	 * queues a dismiss, then hide() sets the bar GONE and hideAllButtons runs.
	 */
	public void setCurrentState(int state) {
		if (currentState == 4
				|| currentState == 25
				|| currentState == 26) {
			leaveButton.setVisibility(INVISIBLE);
			keepVisible = false;
		} else if (currentState == 24) {
			watchIdView.setVisibility(View.GONE);
			leaveButton.setVisibility(INVISIBLE);
			watchInputButton.setVisibility(View.GONE);
			keepVisible = false;
		}
		// Hidden on every change, so only a talk state's onTalkStateHook can bring it back.
		overtimeView.setVisibility(INVISIBLE);
		// Queues message 0, which dismisses any open overtime popup. Because it is queued before
		// the 21 that a talk state may add in the switch, the dismiss runs first and the new popup
		// stays up.
		onStateReset();
		currentState = state;

		// For -1 the bar is hidden unless keepVisible is still set. Every other state, including
		// values with no case, makes the bar visible, which also fires the ShownChangedListener.
		if (currentState == -1 && !keepVisible) {
			hide();
		} else {
			setVisibility(View.VISIBLE);
		}
		// Each case sets the visibility of all seven shared buttons, so nothing from the previous
		// state shows through; text is set only on the views the case shows. States 7 to 23 and 27
		// to 28 use the top row. States 0 to 3, 5 and 6 show startButton with the center group,
		// and 4, 25 and 26 show leaveButton beside startButton. A value with no case, such as 29,
		// leaves the buttons as the previous state left them, although the overtime view and popup
		// have already been reset.
		switch (state) {
			case -1:
				// Also hides leaveButton, which the numbered cases otherwise leave to the clean-up
				// block at the top of this method.
				hideAllButtons();
				break;
			case 0:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(VISIBLE);
				centerRightText.setVisibility(VISIBLE);
				centerButton.setVisibility(VISIBLE);
				centerLeftText.setText(ResourceHelper.getString("game_start"));
				break;

			case 1:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(VISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(VISIBLE);
				centerRightText.setVisibility(VISIBLE);
				centerButton.setVisibility(VISIBLE);
				centerLeftText.setText(ResourceHelper.getString("game_start"));
				break;
			case 2:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(VISIBLE);
				centerRightText.setVisibility(VISIBLE);
				centerButton.setVisibility(VISIBLE);
				centerLeftText.setText(ResourceHelper.getString("ready"));
				break;
			case 3:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(VISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(VISIBLE);
				centerRightText.setVisibility(VISIBLE);
				centerButton.setVisibility(VISIBLE);
				centerLeftText.setText(ResourceHelper.getString("ready"));
				break;

			case 4:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(GONE);
				// leaveButton and keepVisible stay set until the next setCurrentState call, whose
				// first block undoes them.
				leaveButton.setVisibility(VISIBLE);
				leaveButton.setText(ResourceHelper.getString("leave_sit"));
				keepVisible = true;
				break;
			case 5:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(VISIBLE);
				centerRightText.setVisibility(VISIBLE);
				centerButton.setVisibility(VISIBLE);
				centerLeftText.setText(ResourceHelper.getString("cancel"));
				break;
			case 6:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(VISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(VISIBLE);
				centerRightText.setVisibility(VISIBLE);
				centerButton.setVisibility(VISIBLE);
				centerLeftText.setText(ResourceHelper.getString("cancel"));
				break;
			case 7:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				// GONE rather than INVISIBLE, so getBlueButtonText returns null in this state
				// instead of a stale label.
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop_sergeant"));
				break;
			case 8:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;
			case 9:
				topButtons.setJustifyContent(3);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(VISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("reverse_order"));
				saveButton.setText(ResourceHelper.getString("order"));
				break;
			case 10:
				topButtons.setJustifyContent(3);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(VISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				// The talk states (10, 12, 13, 15, 16 and 23) call onTalkStateHook, which shows
				// the overtime view and queues the popup after the reset queued above.
				onTalkStateHook();
				cancelButton.setText(ResourceHelper.getString("finish_speak"));
				saveButton.setText(ResourceHelper.getString("drop_sergeant"));
				break;
			case 11:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;
			case 12:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				// Unlike 13 and 16, this talk state also keeps startButton and the center button
				// visible beside the finish_speak button.
				centerButton.setVisibility(VISIBLE);
				onTalkStateHook();
				cancelButton.setText(ResourceHelper.getString("finish_speak"));
				break;
			case 13:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				onTalkStateHook();
				cancelButton.setText(ResourceHelper.getString("finish_speak"));
				break;

			case 14:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;
			case 15:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(VISIBLE);
				onTalkStateHook();
				cancelButton.setText(ResourceHelper.getString("finish_speak"));
				break;
			case 16:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				onTalkStateHook();
				cancelButton.setText(ResourceHelper.getString("finish_speak"));
				break;
			case 17:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;
			case 18:
				topButtons.setJustifyContent(3);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(VISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("dont_save"));
				saveButton.setText(ResourceHelper.getString("save"));
				break;
			case 19:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;

			case 20:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(VISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;

			case 21:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;

			case 22:
				topButtons.setJustifyContent(3);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(VISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				saveButton.setText(ResourceHelper.getString("sergeant"));
				break;

			case 23:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("finish_speak"));
				onTalkStateHook();
				break;

			case 24:
				// GONE instead of INVISIBLE frees the row's space for the watch views, and makes
				// both text getters return null.
				cancelButton.setVisibility(GONE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(GONE);
				startButton.setVisibility(GONE);
				centerLeftText.setVisibility(GONE);
				centerRightText.setVisibility(GONE);
				centerButton.setVisibility(GONE);
				watchInputButton.setVisibility(VISIBLE);
				// The watch input button is shown here. It is only hidden again when the state
				// changes away from 24.
				watchIdView.setVisibility(View.VISIBLE);
				// Lets hide() leave the bar on screen while this state lasts; the first block of
				// the next setCurrentState call clears it.
				keepVisible = true;
				break;

			case 25:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				leaveButton.setVisibility(VISIBLE);
				// Same as state 4 apart from the label; state 26 also shows endButton.
				leaveButton.setText(ResourceHelper.getString("get_sit"));
				keepVisible = true;
				break;

			case 26:
				cancelButton.setVisibility(INVISIBLE);
				saveButton.setVisibility(INVISIBLE);
				endButton.setVisibility(VISIBLE);
				startButton.setVisibility(VISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				leaveButton.setVisibility(VISIBLE);
				leaveButton.setText(ResourceHelper.getString("get_sit"));
				keepVisible = true;
				break;

			case 27:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;

			case 28:
				topButtons.setJustifyContent(2);
				cancelButton.setVisibility(VISIBLE);
				saveButton.setVisibility(GONE);
				endButton.setVisibility(INVISIBLE);
				startButton.setVisibility(INVISIBLE);
				centerLeftText.setVisibility(INVISIBLE);
				centerRightText.setVisibility(INVISIBLE);
				centerButton.setVisibility(INVISIBLE);
				cancelButton.setText(ResourceHelper.getString("drop"));
				break;

			default:
				break;
		}
	}

	/**
	 * Uses INVISIBLE, so the bar keeps its layout size and the text getters still return the last
	 * labels. The watch views and overtime view are not touched.
	 */
	protected void hideAllButtons() {
		cancelButton.setVisibility(INVISIBLE);
		saveButton.setVisibility(INVISIBLE);
		endButton.setVisibility(INVISIBLE);
		startButton.setVisibility(INVISIBLE);
		centerLeftText.setVisibility(INVISIBLE);
		centerRightText.setVisibility(INVISIBLE);
		centerButton.setVisibility(INVISIBLE);
		leaveButton.setVisibility(INVISIBLE);
	}

	/**
	 * Any message code other than 21 dismisses the popup; 0 serves only as that signal.
	 */
	private void onStateReset() {
		messageHandler.sendEmptyMessage(0);
	}

	/**
	 * Its show message must be queued after onStateReset's dismiss, and setCurrentState ensures
	 * this by calling it from the switch.
	 */
	protected void onTalkStateHook() {
		overtimeView.setVisibility(VISIBLE);
		messageHandler.sendEmptyMessage(21);
	}

	public int getCurrentState() {
		return currentState;
	}

	/**
	 * Sends a synthetic event to each button so any press in progress ends: the center button gets
	 * ACTION_UP rather than ACTION_CANCEL, and the others get ACTION_CANCEL. Each event uses the
	 * current uptime for both down and event time, at a point 5 pixels right of getLeft and 5
	 * below getTop, which are positions in the parent's coordinates. The watch views are not
	 * included.
	 */
	public void cancelAllTouches() {
		centerButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centerButton.getLeft() + 5, centerButton.getTop() + 5, 0));
		startButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, startButton.getLeft() + 5, startButton.getTop() + 5, 0));
		cancelButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, cancelButton.getLeft() + 5, cancelButton.getTop() + 5, 0));
		saveButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, saveButton.getLeft() + 5, saveButton.getTop() + 5, 0));
		endButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, endButton.getLeft() + 5, endButton.getTop() + 5, 0));
		centerLeftText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, centerLeftText.getLeft() + 5, centerLeftText.getTop() + 5, 0));
		centerRightText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, centerRightText.getLeft() + 5, centerRightText.getTop() + 5, 0));
		leaveButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, leaveButton.getLeft() + 5, leaveButton.getTop() + 5, 0));
		overtimeView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, overtimeView.getLeft() + 5, overtimeView.getTop() + 5, 0));
	}

	/**
	 * Sends only an ACTION_UP event, with no preceding ACTION_DOWN, so it can end a press already
	 * held on the center button. onClick calls it after the leave and center-right taps.
	 */
	public void pressCenterButton() {
		centerButton.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centerButton.getLeft() + 5, centerButton.getTop() + 5, 0));
	}

	/**
	 * Affects cancelButton only, and no state change resets it.
	 */
	public void setRedButtonEnable(boolean enable) {
		cancelButton.setEnabled(enable);
	}

	/**
	 * Returns null only when saveButton is GONE. When it is INVISIBLE, as in states 0 to 6, the
	 * last text set is returned. Example: state 7 gives null, and state 9 gives the order label.
	 */
	public String getBlueButtonText() {
		return (saveButton.getVisibility() == View.GONE) ? null : saveButton.getText().toString();
	}

	/**
	 * Same rule for cancelButton, which setCurrentState makes GONE only in state 24.
	 */
	public String getRedButtonText() {
		return (cancelButton.getVisibility() == View.GONE) ? null : cancelButton.getText().toString();
	}

	/**
	 * True for both GONE and INVISIBLE.
	 */
	public boolean isHidden() {
		return getVisibility() != View.VISIBLE;
	}

	/**
	 * Returns the center button, the only child whose touches go to onPress, onRelease and onMove.
	 */
	public View getInputView() {
		return centerButton;
	}


	/**
	 * Ids are resolved by name on every click and compared in turn, so a view whose id matches
	 * none is ignored. The watch input and start buttons both lead to onStartButtonClick. The
	 * leave and center-right taps also end any press on the center button after the listeners run.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourceHelper.getViewId("btn_save")) {
			notifySaveClick(view);
		} else if (id == ResourceHelper.getViewId("btn_cancel")) {
			notifyCancelClick(view);
		} else if (id == ResourceHelper.getViewId("btn_watch_input")) {
			notifyStartClick(view);
		} else if (id == ResourceHelper.getViewId("btn_start")) {
			notifyStartClick(view);
		} else if (id == ResourceHelper.getViewId("btn_center_left")) {
			notifyCenterStartClick(view);
		} else if (id == ResourceHelper.getViewId("btn_leave")) {
			notifyLeaveClick(view);
			pressCenterButton();
		} else if (id == ResourceHelper.getViewId("btn_center_right")) {
			notifyCenterEndClick(view);
			pressCenterButton();
		} else if (id == ResourceHelper.getViewId("btn_end")) {
			notifyEndClick(view);
		} else if (id == ResourceHelper.getViewId("overtimeView")) {
			notifyOvertimeClick(view);
		}
	}

	public void setWatchImageUrl(String avatarUrl){
		watchIdView.setAvatarUrl(avatarUrl);
	}

	/**
	 * Dims the view to 0.8 alpha until onRelease restores full opacity, then reports the press
	 * with the current position.
	 */
	@Override
	public void onPress(View view) {
		view.setAlpha(0.8f);
		notifyPressed();
	}

	@Override
	public void onRelease(View view) {
		view.setAlpha(1.0f);
		notifyReleased();
	}

	/**
	 * Keeps the view dimmed but reports a cancel, so listeners get onCancelled when the touch
	 * moves. Only a later onRelease restores the alpha.
	 */
	@Override
	public void onMove(View view) {
		view.setAlpha(0.8f);
		notifyCancelled();
	}

	public void setOnShownChangedListener(ShownChangedListener shownChangedListener) {
		this.shownChangedListener = shownChangedListener;
	}

	/**
	 * Notifies on every call, even when the visibility does not change, and reads back
	 * getVisibility, so INVISIBLE and GONE both count as hidden.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (shownChangedListener != null) {
			if (getVisibility() == View.VISIBLE) {
				shownChangedListener.onShown();
			} else {
				shownChangedListener.onHidden();
			}
		}
	}

	/**
	 * The reset runs even when keepVisible keeps the bar shown, so every hide call queues a
	 * dismiss of the overtime popup.
	 */
	public void hide() {
		if (!keepVisible) {
			setVisibility(View.GONE);
		}
		onStateReset();
	}

	/**
	 * Duplicates are refused using equals, so a listener added twice is still notified once per
	 * event.
	 */
	public void addListener(OperationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Removing a listener that was never added does nothing.
	 */
	public void removeListener(OperationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Every notify method follows this pattern: it skips an empty list and otherwise calls each
	 * listener in registration order on the calling thread.
	 */
	private void notifyPressed() {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onPressed(position);
			}
		}
	}

	private void notifyReleased() {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onReleased(position);
			}
		}
	}

	private void notifyCancelled() {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onCancelled();
			}
		}
	}

	private void notifySaveClick(View v) {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onSaveClick(v, position);
			}
		}
	}

	private void notifyCancelClick(View v) {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onCancelClick(v, position);
			}
		}
	}

	private void notifyStartClick(View v) {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onStartButtonClick(v);
			}
		}
	}

	private void notifyEndClick(View v) {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onEndButtonClick(v);
			}
		}
	}

	private void notifyCenterStartClick(View v) {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onCenterStartButtonClick(v);
			}
		}
	}

	private void notifyLeaveClick(View v) {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onLeaveButtonClick(v);
			}
		}
	}

	private void notifyCenterEndClick(View v) {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onCenterEndButtonClick(v);
			}
		}
	}

	private void notifyOvertimeClick(View v) {
		if (!listeners.isEmpty()) {
			for (OperationListener l : listeners) {
				l.onOvertimeButtonClick(v);
			}
		}
	}


	/**
	 * Called from the overridden setVisibility. Only one can be set, and a later
	 * setOnShownChangedListener call replaces it.
	 */
	public interface ShownChangedListener {
		void onShown();

		void onHidden();
	}

	/**
	 * Only onSaveClick, onCancelClick, onPressed and onReleased receive the position field; the
	 * other callbacks get just the view, or nothing.
	 */
	public interface OperationListener {

		void onSaveClick(View v, int position);

		void onCancelClick(View v, int position);

		void onStartButtonClick(View v);

		void onEndButtonClick(View v);

		void onCenterStartButtonClick(View v);

		void onLeaveButtonClick(View v);

		void onCenterEndButtonClick(View v);

		boolean onPressed(int position);

		boolean onReleased(int position);

		void onCancelled();

		void onOvertimeButtonClick(View v);
	}
}
