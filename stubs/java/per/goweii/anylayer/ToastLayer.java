// Stand-in for AnyLayer's ToastLayer (not served by the registry): an Android Toast with the given text.
package per.goweii.anylayer;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastLayer extends Layer {
    private final Context mContext;
    private long mDuration;
    private int mMarginBottom;
    private int mMessage;
    private Toast mToast;

    ToastLayer(Context context) {
        mContext = context;
    }

    public ToastLayer duration(long duration) {
        mDuration = duration;
        return this;
    }

    public ToastLayer marginBottom(int marginBottom) {
        mMarginBottom = marginBottom;
        return this;
    }

    public ToastLayer message(int message) {
        mMessage = message;
        return this;
    }

    @Override
    public void show() {
        // AnyLayer keeps its toast up for the given milliseconds; this stub only picks Toast's
        // long length above 2000 and the short one otherwise.
        mToast = Toast.makeText(mContext, mMessage, mDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mMarginBottom);
        mToast.show();
    }

    @Override
    public void dismiss() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
