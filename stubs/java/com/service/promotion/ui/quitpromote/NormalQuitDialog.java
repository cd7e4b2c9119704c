// Stand-in for the promotion SDK's quit dialog: a plain Dialog built in code, with the adapter's
// title background, a centre image and three buttons that call the QuitDialogClickListener. It
// fetches no promotion content.
package com.service.promotion.ui.quitpromote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.service.promotion.R;

public class NormalQuitDialog extends Dialog {

    public interface NormalQuitDialogResourceAdapter {
        int getTitleBgResId();

        int getDefaultAdResourceId();

        int getCenterAdBgResId();

        String getLeftButtonText();

        int getLeftButtonBgResId();

        /** null shows the reserve text and background instead. */
        String getMiddleButtonText();

        int getMiddleButtonBgResId();

        String getMiddleButtonReserveText();

        int getMiddleButtonReserveBgResId();

        int getMiddleButtonTextColor();

        String getRightButtonText();

        int getRightButtonBgResId();

        /** Text colour of the left and right buttons. */
        int getTextColor();

        boolean cancelable();

        boolean outsidecancelable();
    }

    private final NormalQuitDialogResourceAdapter mAdapter;
    private final QuitDialogClickListener mListener;

    public NormalQuitDialog(Context context, NormalQuitDialogResourceAdapter adapter,
            QuitDialogClickListener listener) {
        super(context);
        mAdapter = adapter;
        mListener = listener;
        setCancelable(adapter.cancelable());
        setCanceledOnTouchOutside(adapter.outsidecancelable());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        View title = new View(context);
        title.setBackgroundResource(mAdapter.getTitleBgResId());
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (40 * density)));

        ImageView ad = new ImageView(context);
        ad.setBackgroundResource(mAdapter.getCenterAdBgResId());
        ad.setImageResource(mAdapter.getDefaultAdResourceId());
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onCenterAdsReserveClick();
            }
        });
        root.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        String middleText = mAdapter.getMiddleButtonText();
        boolean reserve = middleText == null;
        addButton(buttons, R.id.quit_left_btn, mAdapter.getLeftButtonText(),
                mAdapter.getLeftButtonBgResId(), mAdapter.getTextColor());
        addButton(buttons, R.id.quit_middle_btn,
                reserve ? mAdapter.getMiddleButtonReserveText() : middleText,
                reserve ? mAdapter.getMiddleButtonReserveBgResId() : mAdapter.getMiddleButtonBgResId(),
                mAdapter.getMiddleButtonTextColor());
        addButton(buttons, R.id.quit_right_btn, mAdapter.getRightButtonText(),
                mAdapter.getRightButtonBgResId(), mAdapter.getTextColor());
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void addButton(LinearLayout parent, int id, String text, int bgResId, int textColor) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setBackgroundResource(bgResId);
        button.setTextColor(textColor);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                switch (v.getId()) {
                case R.id.quit_left_btn:
                    mListener.onLeftBtnClick();
                    break;
                case R.id.quit_middle_btn:
                    mListener.onMiddleReserveClick();
                    break;
                case R.id.quit_right_btn:
                    mListener.onRightBtnClick();
                    break;
                }
            }
        });
        parent.addView(button, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
