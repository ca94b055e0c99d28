// Stand-in for the Banner library's page holder (com.ms.banner): outside library not served by any registry here.
package com.ms.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page from its data item.
 */
public interface BannerViewHolder<T> {
    View createView(Context context, int position, T data);
}
