/*
 * Shows a loading layout with a caller-given text that the user cannot dismiss. The transparent
 * window background leaves only the layout's own drawing visible.
 */
package app.task.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.vr9.cv62.tvl.R;

/**
 * A spinner with a line of text. Only its owner closes it: no back key, no outside tap.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String text) {
        super(context);
        setContentView(R.layout.dialog_loading);
        // getWindow can be null, so the background is only set when a window exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The layout must hold tv_loading_text, else findViewById gives null and setText throws.
        TextView loadingText = findViewById(R.id.tv_loading_text);
        loadingText.setText(text);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
