/*
 * Builds a two-step login entry panel in which an on-screen number pad fills either a phone-number
 * field or a row of single-digit code boxes, depending on inputType (0 for phone, 1 for code).
 * Each step's views sit in a ViewStub that setInputType inflates on first use and afterwards only
 * hides or shows, so a step's fields stay null until that step has been shown. Keypad presses, the
 * two next buttons and a long-press paste popup all report to one OnLoginInputListener. Empty code
 * boxes hold the placeholder "·", and every read, fill and delete of the code relies on that
 * marker.
 */
package com.zenmelin.lrs.Widget;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.ClipboardVerifyPopup;
import com.zenmelin.wolf.common.listener.SimpleTextWatcher;
import com.zenmelin.wolf.common.util.KeyboardUtil;
import com.zenmelin.wolf.common.util.Logger;

import java.util.Locale;

public class LoginInputView extends LinearLayoutCompat implements View.OnClickListener {

    /**
     * Callbacks for the owner. The phone-validity flag is sent on every phone text change.
     * onCodeFull fires when the last code box gets a digit, or when a pasted code of four or more
     * characters arrives.
     */
    public interface OnLoginInputListener {
        void onCodeNextClick(View view);
        void onPhoneNextClick(View view);
        void onPhoneValidChanged(boolean isValid);
        void onCodeFull();
    }

    private OnLoginInputListener listener;

    NumberInputButtonView numberInputView;

    View phoneView;
    private AutoDividerTextView phoneTextView;
    private ImageView phoneNextView;
    private final ViewStub phoneViewStub;

    View codeView;
    private LinearLayout codeContainer;
    private ImageView codePreviewView;
    private TextView codeNextView;
    private WaitView waitView;
    private TextView codeTipView;

    private TextView phoneProtocolView;

    /**
     * Starts at -1 so that the constructor's setInputType(0) differs from it and inflates the
     * phone step. While the value is neither 0 nor 1, keypad presses do nothing.
     */
    private int inputType = -1;

    // view stub
    private final ViewStub codeViewStub;
    private int verifyCodeNum = 4;

    private CodeLoadingView codeLoadingView;

    public LoginInputView(Context context) {
        this(context, null);
    }

    public LoginInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginInputView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ResourceHelper.getLayoutId("layout_login_input_view"), this);
        phoneViewStub = (ViewStub) findViewById(ResourceHelper.getViewId("phoneViewStub"));
        codeViewStub = (ViewStub) findViewById(ResourceHelper.getViewId("codeViewStub"));

        numberInputView = (NumberInputButtonView) findViewById(ResourceHelper.getViewId("numberInputMethodView"));
        numberInputView.setOnItemClickListener(new NumberInputButtonView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NumberInputButtonView.KeyItem item) {
                // Digit keys send 0 to 9 and the delete key sends -1, and a value of -2 is dropped
                // here.
                int value = item.value;
                if (value == -2) {
                    return;
                }
                int count;
                TextView textView;
                if (inputType == 0) {
                    // In phone mode, delete removes the last shown character and does nothing when
                    // the text is empty. A digit is appended by formatting the old text with the
                    // value, so "138" plus 5 gives "1385".
                    if (value == -1) {
                        if (phoneTextView.length() >= 1) {
                            StringBuilder text = new StringBuilder(phoneTextView.getText());
                            text.deleteCharAt(text.length() - 1);
                            phoneTextView.setText(text);
                        }
                    } else {
                        phoneTextView.setText(
                                String.format(Locale.getDefault(), "%s%d", phoneTextView.getText().toString(), value)
                        );
                    }
                } else if (inputType == 1) {
                    // Delete walks the boxes from the end, skips placeholders and resets the last
                    // filled box, so with boxes 1,2,·,· the box at index 1 goes back to "·".
                    if (value == -1) {
                        count = codeContainer.getChildCount();
                        for (int i = count - 1; i >= 0; i--) {
                            textView = (TextView) codeContainer.getChildAt(i);
                            String codeText = textView.getText().toString();
                            if ("·".equals(codeText)) continue;
                            textView.setText("·");
                            break;
                        }
                    } else {
                        // A digit goes into the first placeholder box, and onCodeFull fires when
                        // that box is the last one. Once every box is filled, no placeholder is
                        // found and further digits are ignored.
                        count = codeContainer.getChildCount();
                        for (int i = 0; i < count; i++) {
                            textView = (TextView) codeContainer.getChildAt(i);
                            String codeTextView = textView.getText().toString();
                            if ("·".equals(codeTextView)) {
                                textView.setText(String.format("%d", value));
                                if (i == count - 1) {
                                    if (listener != null) listener.onCodeFull();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
        setInputType(0);
    }

    @Override
    public void onClick(View v) {
        // View ids come from ResourceHelper at run time, so they are compared with if/else rather
        // than switch cases. The code step's back image returns to phone mode without clearing
        // either field.
        int id = v.getId();
        if (id == ResourceHelper.getViewId("phoneNextView")) {
            if (listener != null) {
                listener.onPhoneNextClick(v);
            }
        } else if (id == ResourceHelper.getViewId("codePreviewView")) {
            LoginInputView.this.setInputType(0);
        } else if (id == ResourceHelper.getViewId("codeNextView")) {
            if (listener != null) {
                listener.onCodeNextClick(v);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this view itself, so taps on empty parts of the panel
        // are not handed to the parent.
        return true;
    }

    public String getPhoneText() {
        if (phoneTextView != null) {
            return phoneTextView.getText().toString();
        }
        return "";
    }

    /**
     * Joins every box with placeholders included, so a partly filled 4-box code reads "12··". It
     * returns "" before the code step is inflated, and getVerfiyCode gives the digits only.
     */
    public String getCodeText() {
        StringBuilder code = new StringBuilder("");
        if (codeView != null) {
            int codeCount = codeContainer.getChildCount();
            for (int i = 0; i < codeCount; i++) {
                code.append(((TextView)(codeContainer.getChildAt(i))).getText().toString());
            }
        }
        return code.toString();
    }

    /**
     * Setting the current type again does nothing. Otherwise both steps are hidden first, and then
     * the chosen step is inflated on first use or made visible again. A type other than 0 or 1
     * leaves both hidden.
     */
    public void setInputType(int type) {
        Logger.debugWithTag("LoginInputView", "setInputType() called with: inputType = [" + type + "]");
        if (this.inputType != type) {
            this.inputType = type;
            if (phoneView != null) {
                phoneView.setVisibility(GONE);
            }
            if (codeView != null) {
                codeView.setVisibility(GONE);
            }
            switch (type) {
                case 1:
                    if (codeView == null) {
                        // The lookups below only succeed after the stub is inflated.
                        // createCodeViews then builds verifyCodeNum boxes, which it skipped while
                        // codeContainer was null.
                        codeViewStub.inflate();
                        codeView = findViewById(ResourceHelper.getViewId("inflated_id_verification_code"));
                        codePreviewView = (ImageView) findViewById(ResourceHelper.getViewId("codePreviewView"));
                        codePreviewView.setOnClickListener(this);

                        codeNextView = (TextView) findViewById(ResourceHelper.getViewId("codeNextView"));
                        codeNextView.setOnClickListener(this);

                        waitView = (WaitView) findViewById(ResourceHelper.getViewId("waitView"));
                        // 动态添加验证码
                        codeContainer = (LinearLayout) findViewById(ResourceHelper.getViewId("ll_verify_codell_verify_code"));
                        createCodeViews(verifyCodeNum);
                        codeTipView = (TextView) findViewById(ResourceHelper.getViewId("tv_tips"));
                        // 粘贴
                        codeContainer.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                ClipboardVerifyPopup vp = new ClipboardVerifyPopup(v.getContext());
                                vp.showAsDropDown(v, 12, -30);
                                vp.setOnCodeSelectedListener(new ClipboardVerifyPopup.OnCodeSelectedListener() {
                                    @Override
                                    public void onCodeSelected(@Nullable String code) {
                                        setVerifyCode(code);
                                    }
                                });
                                return true;
                            }
                        });
                    } else {
                        codeView.setVisibility(VISIBLE);
                    }
                    break;
                case 0:
                    if (phoneView == null) {
                        phoneViewStub.inflate();
                        phoneView = findViewById(ResourceHelper.getViewId("inflated_id_phone_input"));
                        phoneNextView = (ImageView) phoneView.findViewById(ResourceHelper.getViewId("phoneNextView"));
                        phoneTextView = (AutoDividerTextView) phoneView.findViewById(ResourceHelper.getViewId("tv_phone_view"));
                        codeLoadingView = (CodeLoadingView) findViewById(ResourceHelper.getViewId("codeLoadingView"));
                        // The next button starts disabled, and only setPhoneNextViewEnable enables
                        // it.
                        phoneNextView.setEnabled(false);
                        phoneTextView.addTextChangedListener(new SimpleTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // The phone counts as valid at 13 or more characters of the shown
                                // text, including any spaces that getPhone strips. The listener
                                // hears the flag on every change, while the button's selected
                                // state is only ever set to true.
                                if (s.length() >= 13) {
                                    phoneNextView.setSelected(true);
                                }
                                if (listener != null) {
                                    listener.onPhoneValidChanged(s.length() >= 13);
                                }
                            }
                        });

                        phoneProtocolView = (TextView) phoneView.findViewById(ResourceHelper.getViewId("tv_phone_protocol_text"));
                        phoneProtocolView.setHighlightColor(ContextCompat.getColor(getContext(), ResourceHelper.getColorId("colorTransparent")));
                        phoneNextView.setOnClickListener(this);

                    } else {
                        phoneView.setVisibility(VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置验证码数目
     * @param num 验证码数目，4~6
     */
    public void setVerifyCodeNum(@IntRange(from=4, to=6) int num) {
        // Stores the count first. createCodeViews then rebuilds the boxes only if the code step
        // exists and its box count differs, which discards any digits already entered. Otherwise
        // the count takes effect when the step is first inflated.
        this.verifyCodeNum = num;
        createCodeViews(verifyCodeNum);
    }

    /**
     * 设置验证码
     */
    public void setVerifyCode(String code) {
        // Only an all-digit code is written, and only once boxes exist. Digits fill from the left
        // up to the shorter length. "123456" in 4 boxes shows 1234 and fires onCodeFull. "12"
        // fills two boxes, leaves the rest unchanged and fires nothing, because the callback needs
        // at least four characters.
        if (TextUtils.isDigitsOnly(code) && !(codeContainer == null || codeContainer.getChildCount() == 0)) {
            int getCount = Math.min(codeContainer.getChildCount(), code.length());
            for (int i = 0; i < getCount; i++) {
                ((TextView)codeContainer.getChildAt(i)).setText(code.subSequence(i, i+1));
            }
            if (code.length() >= 4 && listener != null) {
                listener.onCodeFull();
            }
        }
    }

    /**
     * Skips the rebuild when the stored count equals num and the container already holds that many
     * boxes. Otherwise it removes all boxes and adds num placeholder TextViews, each one after the
     * first placed 17dp to the right of the one before.
     */
    private void createCodeViews(int num) {
        // 验证码区域尚未加载时，等加载后再创建
        if (codeContainer == null) {
            return;
        }
        if (verifyCodeNum == num && codeContainer.getChildCount() == num) {
            return;
        }
        if (codeContainer != null) {
            codeContainer.removeAllViews();
        }
        if (num == 0) return;
        for (int i = 0; i < num; i++) {
            TextView letterView = new TextView(getContext());
            letterView.setGravity(Gravity.CENTER);
            letterView.setTextColor(ContextCompat.getColor(getContext(), ResourceHelper.getColorId("colorNormalTextColor")));
            letterView.setText("·");
            letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams codeParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            if (i != 0) {
                codeParams.leftMargin = KeyboardUtil.dp2px(getContext(), 17f);
            }
            codeContainer.addView(letterView, codeParams);
        }
    }

    public TextView getCodeTipView() {
        return codeTipView;
    }

    public void setCodeTip(String tip) {
        // Tips are written only while the code step is current, so in phone mode the call is
        // ignored.
        if (inputType == 1) {
            if (codeTipView != null) {
                codeTipView.setText(tip);
            }
        }
    }

    public TextView getPhoneProtocolView() {
        return phoneProtocolView;
    }

    public void setOnLoginInputListener(OnLoginInputListener l) {
        listener = l;
    }

    public void setMaxWait(int max) {
        if (waitView != null) {
            waitView.setMax(max);
        }
    }

    public void setWaitProgress(int progress) {
        if (waitView != null) {
            waitView.setProgress(progress);
        }
    }
    /**
     * Shows the wait view in place of the code next button while loading and swaps them back
     * afterwards. Both calls do nothing before the code step is inflated.
     */
    public void setWaitingState(boolean isLoading) {
        if (waitView != null) {
            waitView.setVisibility(isLoading ? VISIBLE : GONE);
        }
        if (codeNextView != null) {
            codeNextView.setVisibility(!isLoading ? VISIBLE : GONE);
        }
    }

    public void setPhoneNextViewEnable(boolean enable) {
        if (phoneNextView != null) {
            phoneNextView.setEnabled(enable);
        }
    }

    @Nullable
    public ImageView getPhoneNextView() {
        return phoneNextView;
    }

    @Nullable
    public CodeLoadingView getCodeLoadingView() {
        return codeLoadingView;
    }

    /**
     * Returns the phone text with every space removed, or "" before the phone step is inflated.
     */
    public String getPhone() {
        if (phoneTextView == null) {
            return "";
        }
        return phoneTextView.getText().toString().replaceAll(" ", "");
    }

    /**
     * Collects only the filled boxes and skips "·" placeholders, so boxes 1,2,·,· give "12".
     */
    public String getVerfiyCode() {
        String verfiyCode = "";
        if (codeContainer == null) return verfiyCode;
        StringBuilder code = new StringBuilder();
        int count = codeContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView label = (TextView) codeContainer.getChildAt(i);
            String labelText = label.getText().toString();
            if ("·".equals(labelText)) continue;
            code.append(labelText);
        }
        return code.toString();
    }

    /**
     * Resets every box to the placeholder without changing the box count or notifying the
     * listener.
     */
    public void clearVerifyCode() {
        if (codeContainer == null) return;
        int count = codeContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView label = (TextView) codeContainer.getChildAt(i);
            label.setText("·");
        }
    }
}
