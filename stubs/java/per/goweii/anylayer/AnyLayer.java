// Stand-in for AnyLayer (not served by the registry): entry points of the toast and dialog layers.
package per.goweii.anylayer;

import android.content.Context;

public class AnyLayer {
    public static ToastLayer toast(Context context) {
        return new ToastLayer(context);
    }

    public static DialogLayer dialog(Context context) {
        return new DialogLayer(context);
    }
}
