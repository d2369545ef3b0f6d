/*
 * A builder-style dialog with a title, a message, and either one or two buttons. Callers create it
 * through createDialog, which makes it non-cancelable, then chain setters that each return the
 * dialog. A showDialog variant comes last; it sizes the layout from the screen and shows the
 * dialog. Any button runs its stored Runnable, if one is set, and then dismisses the dialog.
 */
package com.telvinia.fool5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyDialog extends Dialog {

    private Button mBtnOk, mBtnLeft, mBtnRight;
    private TextView mTvTitle, mTvMessage;
    private Runnable mRunnableLeft, mRunnableRight;
    private LinearLayout mLlTwoButtons, mLlOneButton, mLlMain;
    private RelativeLayout mRlButtons;

    /**
     * The single OK button and the left button both run the left Runnable, so setRunnable(run)
     * works for either layout.
     */
    private View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnDlgOk:
                    if (mRunnableLeft != null) {
                        mRunnableLeft.run();
                    }
                    break;
                case R.id.btnLeft:
                    if (mRunnableLeft != null) {
                        mRunnableLeft.run();
                    }
                    break;
                case R.id.btnRight:
                    if (mRunnableRight != null) {
                        mRunnableRight.run();
                    }
                    break;
            }
            dismiss();
        }
    };

    public static MyDialog createDialog(Activity activity) {
        MyDialog dialog = new MyDialog(activity, R.style.Theme_Dialog_Translucent);
        dialog.setCancelable(false);
        return dialog;
    }

    @SuppressLint("InflateParams")
    private MyDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        // The title bar must be removed before setContentView, because Android rejects window
        // feature requests after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        View view = inflater.inflate(R.layout.dlg_layout, null);
        this.setContentView(view);
        initializeControls();
    }

    private void initializeControls() {
        mBtnOk = this.findViewById(R.id.btnDlgOk);
        mBtnOk.setOnClickListener(mButtonClick);
        mBtnLeft = this.findViewById(R.id.btnLeft);
        mBtnLeft.setOnClickListener(mButtonClick);
        mBtnRight = this.findViewById(R.id.btnRight);
        mBtnRight.setOnClickListener(mButtonClick);
        mTvTitle = this.findViewById(R.id.tvDlgTitle);
        mTvMessage = this.findViewById(R.id.tvDlgMessage);
        mLlTwoButtons = this.findViewById(R.id.llDlgButtons);
        mLlOneButton = this.findViewById(R.id.llDlgButton);
        mLlMain = this.findViewById(R.id.llDlgLayout);
        mRlButtons = this.findViewById(R.id.rlButtonsLayout);
    }

    public MyDialog setTitle(String title) {
        mTvTitle.setText(title);
        // The title must be non-null; an empty title is set to GONE, so it takes no space.
        if (title.equals("")) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyDialog setMessage(String message) {
        mTvMessage.setText(message);
        if (message.equals("")) {
            mTvMessage.setVisibility(View.GONE);
        } else {
            mTvMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public MyDialog setRunnable(Runnable run1, Runnable run2) {
        mRunnableLeft = run1;
        mRunnableRight = run2;
        return this;
    }

    /**
     * Sets only the left action and leaves any earlier right action in place.
     */
    public MyDialog setRunnable(Runnable run) {
        mRunnableLeft = run;
        return this;
    }

    MyDialog setCancel(boolean b) {
        this.setCancelable(b);
        return this;
    }

    public void showDialog(String name) {
        // Sizes come from the screen; for example, 1920 x 1080 gives 36 px vertical padding, a 162
        // px button area and a 768 px wide dialog.
        mLlOneButton.setPadding(0, MyStaff.getScreenHeight() / 30, 0, MyStaff.getScreenHeight() / 30);
        mRlButtons.getLayoutParams().height = ((int) (MyStaff.getScreenHeight() * 0.15));
        mLlMain.getLayoutParams().width = ((int) (MyStaff.getScreenWidth() * 0.4));
        mLlOneButton.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the hidden row's layout space, unlike GONE.
        mLlTwoButtons.setVisibility(View.INVISIBLE);
        mBtnOk.setText(name);
        this.show();
    }

    /**
     * Only changes the label. showDialog(left, right) overwrites it, so this matters only when
     * called after the dialog is shown.
     */
    public void setRightText(String right) {
        mBtnRight.setText(right);
    }

    public void showDialog(String left, String right) {
        mLlTwoButtons.setPadding(0, MyStaff.getScreenHeight() / 30, 0, MyStaff.getScreenHeight() / 30);
        mRlButtons.getLayoutParams().height = ((int) (MyStaff.getScreenHeight() * 0.15));
        // Wider than the one-button form: half the screen width, for example 960 px.
        mLlMain.getLayoutParams().width = ((int) (MyStaff.getScreenWidth() * 0.5));
        mLlTwoButtons.setVisibility(View.VISIBLE);
        mLlOneButton.setVisibility(View.INVISIBLE);
        mBtnLeft.setText(left);
        mBtnRight.setText(right);
        this.show();
    }
}
