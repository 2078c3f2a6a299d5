/*
 * Stand-in for the design library's Snackbar (served only as an AAR, which Maven puts on no class
 * path): a bar with a message (id snackbar_text) and an optional action, shown at the bottom of
 * the view's root for its duration.
 */
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltarix.pafcoapp.R;

public final class Snackbar {

    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup root;
    private final LinearLayout bar;
    private final int duration;
    private Button action;

    private Snackbar(ViewGroup root, CharSequence text, int duration) {
        this.root = root;
        this.duration = duration;
        bar = new LinearLayout(root.getContext());
        bar.setBackgroundColor(Color.DKGRAY);
        TextView message = new TextView(root.getContext());
        message.setId(R.id.snackbar_text);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        // This stub attaches the bar to the view's root view, unlike the library, which walks up
        // from the view to the nearest CoordinatorLayout or the window's content frame.
        return new Snackbar((ViewGroup) view.getRootView(), text, duration);
    }

    public View getView() {
        return bar;
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        action = new Button(root.getContext());
        action.setText(resId);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        bar.addView(action);
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        if (action != null)
            action.setTextColor(color);
        return this;
    }

    public void show() {
        // The bar is added at once with no queue, unlike the library, which shows one snackbar at
        // a time.
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration == LENGTH_SHORT ? 1500 : 2750);
    }

    private void dismiss() {
        root.removeView(bar);
    }
}
