// Stand-in for AnyLayer's LayerManager callback types (per.goweii:anylayer): outside library not served by any registry here.
package per.goweii.anylayer;

import android.animation.Animator;
import android.view.View;

/**
 * The callback types an AnyLayer takes: content animations, data binding on show, clicks on
 * content views, and the two steps of dismissal.
 */
public final class LayerManager {

    private LayerManager() {
    }

    /** Creates the animators run on the content view when the layer shows and when it dismisses. */
    public interface IAnim {
        Animator inAnim(View content);

        Animator outAnim(View content);
    }

    /** Called on show, after the content view is inflated, to fill it. */
    public interface IDataBinder {
        void bind(AnyLayer layer);
    }

    /** A click on a content view of the layer. */
    public interface OnLayerClickListener {
        void onClick(AnyLayer layer, View v);
    }

    /** onDismissing when dismissal starts, onDismissed when the layer has left the screen. */
    public interface OnLayerDismissListener {
        void onDismissing(AnyLayer layer);

        void onDismissed(AnyLayer layer);
    }
}
