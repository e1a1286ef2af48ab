// Stand-in for AnyLayer's DialogLayer (not served by the registry): an android.app.Dialog filling the window with
// the background colour, the given layout centred on it, and the listeners bound to the given view ids.
package per.goweii.anylayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class DialogLayer extends Layer {
    private final Context mContext;
    private final SparseArray<OnClickListener> mClickListeners = new SparseArray<>();
    private int mContentView;
    private boolean mCancelableOnBack = true;
    private boolean mCancelableOnOutside = true;
    private int mBackgroundColor = Color.TRANSPARENT;
    private OnBackClickListener mOnBackClick;
    private Dialog mDialog;

    DialogLayer(Context context) {
        mContext = context;
    }

    public DialogLayer contentView(int layoutId) {
        mContentView = layoutId;
        return this;
    }

    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        mCancelableOnBack = cancelable;
        return this;
    }

    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        mCancelableOnOutside = cancelable;
        return this;
    }

    public DialogLayer backgroundColorRes(int colorRes) {
        mBackgroundColor = mContext.getColor(colorRes);
        return this;
    }

    public DialogLayer onBackClick(OnBackClickListener listener) {
        mOnBackClick = listener;
        return this;
    }

    public DialogLayer onClick(OnClickListener listener, int... viewIds) {
        for (int id : viewIds) {
            mClickListeners.put(id, listener);
        }
        return this;
    }

    @Override
    public void show() {
        FrameLayout root = new FrameLayout(mContext);
        root.setBackgroundColor(mBackgroundColor);
        root.setOnClickListener(v -> {
            if (mCancelableOnOutside) {
                dismiss();
            }
        });
        View content = LayoutInflater.from(mContext).inflate(mContentView, root, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        if (params.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            params.gravity = Gravity.CENTER;
        }
        content.setClickable(true); // a touch on the content is not a touch outside
        root.addView(content);
        for (int i = 0; i < mClickListeners.size(); i++) {
            OnClickListener listener = mClickListeners.valueAt(i);
            View view = content.findViewById(mClickListeners.keyAt(i));
            if (view != null) {
                view.setOnClickListener(v -> listener.onClick(this, v));
            }
        }
        // AnyLayer adds its layers to the activity's own window and animates them in and out; this
        // stub opens a separate Dialog window and shows and dismisses it without animation.
        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed() {
                if (mOnBackClick != null) {
                    mOnBackClick.onBackClick(DialogLayer.this);
                }
                if (mCancelableOnBack) {
                    dismiss();
                }
            }
        };
        mDialog.setContentView(root);
        mDialog.show();
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
