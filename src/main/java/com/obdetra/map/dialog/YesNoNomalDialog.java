/*
 * Shows a confirmation dialog built from one inflated layout with a title, a message, an optional
 * text field and two button layouts: a row with OK and Cancel, or a single OK button. The
 * constructor inflates and sizes the window, so every setter works on views that already exist.
 * setButton attaches click listeners, setOnlyOk chooses which button layout is visible, and
 * setEditOk shows the text field while getEditText reads it back. Clicks never dismiss the dialog
 * themselves, and cancelling is disabled, so closing it is left to listeners or callers.
 */
package com.obdetra.map.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.map.R;

public class YesNoNomalDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvContent;
    private LinearLayout onlyokLinerLayout;
    private Button btOk;
    private Button btCancel;
    private Button onlyOkButton;
    private EditText dialogEdit;
    private boolean onlyOk = false;

    public YesNoNomalDialog(Context context) {
        // Falls back to the R.style.dialog theme.
        this(context, R.style.dialog);
    }

    public YesNoNomalDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * 初始化对话框布局
     *
     * @param context
     */
    public void init(Context context) {
        // Inflated with a null parent, so the root's layout parameters are not applied. The window
        // size is set explicitly below instead.
        final View view = View.inflate(context, R.layout.dialog_yesno, null);
        setContentView(view);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.tv_content);
        onlyokLinerLayout = view.findViewById(R.id.ll_not_only);
        btOk = view.findViewById(R.id.bt_ok);
        btCancel = view.findViewById(R.id.bt_cancel);
        onlyOkButton = view.findViewById(R.id.bt_ok_only);
        // Looks the view up through the dialog rather than the inflated view. This works only
        // because setContentView has already run.
        dialogEdit = findViewById(R.id.dialog_edit);
        // Width is fixed at 300 dp converted to pixels, for example 300 × 2.625 + 0.5 = 788 px,
        // and height wraps the content. The attributes are written back with setAttributes so the
        // window applies them.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = dip2px(context, 300);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Blocks both outside touches and the back key, so only code can close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        getWindow().setAttributes(attributes);
    }

    /**
     * Only DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE are handled. Other values are
     * ignored. BUTTON_POSITIVE wires both OK buttons so setOnlyOk can switch layouts at any time.
     * Null or empty text falls back to the default label, and a null listener makes the click do
     * nothing.
     */
    public void setButton(final int whichButton, final CharSequence text,
                          final DialogInterface.OnClickListener listener) {

        if (DialogInterface.BUTTON_POSITIVE == whichButton) {
            btOk.setText(TextUtils.isEmpty(text) ? "确定" : text);
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the dialog itself as the DialogInterface, together with the
                        // original whichButton value.
                        listener.onClick(YesNoNomalDialog.this, whichButton);
                    }

                }
            });

            onlyOkButton.setText(TextUtils.isEmpty(text) ? "确定" : text);
            onlyOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(YesNoNomalDialog.this, whichButton);
                    }

                }
            });
        } else if (DialogInterface.BUTTON_NEGATIVE == whichButton) {

            btCancel.setText(TextUtils.isEmpty(text) ? "取消" : text);
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(YesNoNomalDialog.this, whichButton);
                    }
                }
            });
        }
    }

    public void setMessage(CharSequence text) {
        tvContent.setText(text);
    }

    @Override
    public void setTitle(CharSequence text) {
        tvTitle.setText(text);
    }

    /**
     * The hint is set in both branches and only visibility depends on EditOk, so the hint is
     * already in place if the field is shown later.
     */
    public void setEditOk(boolean EditOk, String deafailtText) {
        if (EditOk) {
            dialogEdit.setHint(deafailtText);
            dialogEdit.setVisibility(View.VISIBLE);
        } else {
            dialogEdit.setHint(deafailtText);
            dialogEdit.setVisibility(View.GONE);
        }
    }

    public String getEditText() {
        // Strips leading and trailing whitespace, so input of only spaces yields an empty string.
        // It reads the field even when the field is hidden.
        return dialogEdit.getText().toString().trim();
    }

    /**
     * Hides one button layout before showing the other, so exactly one layout is visible after
     * each call.
     */
    public void setOnlyOk(boolean onlyOk) {
        this.onlyOk = onlyOk;
        if (onlyOk) {
            onlyokLinerLayout.setVisibility(View.GONE);
            onlyOkButton.setVisibility(View.VISIBLE);
        } else {
            onlyOkButton.setVisibility(View.GONE);
            onlyokLinerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Multiplies by screen density and adds 0.5 before the int cast to round to the nearest pixel.
     * At density 1.5, 301 dp gives 451.5 + 0.5 = 452.
     */
    public int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
