// Stand-in for the Banner library's click listener (com.ms.banner): outside library not served by any registry here.
package com.ms.banner.listener;

/**
 * A tap on a banner page, with the page's position and data item.
 */
public interface OnBannerClickListener {
    void onBannerClick(int position, Object data);
}
