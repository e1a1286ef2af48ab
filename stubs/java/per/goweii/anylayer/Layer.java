// Stand-in for AnyLayer's Layer (not served by the registry): something shown and dismissed, and its listeners.
package per.goweii.anylayer;

import android.view.View;

public abstract class Layer {
    public interface OnClickListener {
        void onClick(Layer layer, View view);
    }

    public interface OnBackClickListener {
        void onBackClick(Layer layer);
    }

    public abstract void show();

    public abstract void dismiss();
}
