// Stand-in for the Banner view (com.ms.banner): outside library not served by any registry here.
package com.ms.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A paging banner: shows one page at a time, each made by the holder from its data item, and
 * turns to the next page every few seconds while attached to a window. Set up with
 * a(pages, holder).b(pageCount).a(startIndex).g(); a(listener) reports taps on a page.
 */
public class Banner extends FrameLayout {

    /** Time a page stays before the banner turns to the next one. */
    public static final long TURN_INTERVAL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<View> pageViews = new SparseArray<>();
    private final List<Object> pages = new ArrayList<>();
    private BannerViewHolder holder;
    private int pageCount = -1;
    private int currentPage;
    private boolean started;
    private OnBannerClickListener onBannerClickListener;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = getPageCount();
            if (!started || count <= 1) {
                return;
            }
            showPage((currentPage + 1) % count);
            scheduleTurn();
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the pages' data and the holder that makes their views. */
    public Banner a(List<?> data, BannerViewHolder holder) {
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        this.holder = holder;
        pageViews.clear();
        return this;
    }

    /** Number of pages shown, at most the number of data items. */
    public Banner b(int count) {
        pageCount = count;
        return this;
    }

    /** Index of the page shown first. */
    public Banner a(int startIndex) {
        currentPage = startIndex;
        return this;
    }

    public Banner a(OnBannerClickListener listener) {
        onBannerClickListener = listener;
        return this;
    }

    /** Shows the current page and starts turning pages. */
    public Banner g() {
        started = true;
        int count = getPageCount();
        if (count == 0) {
            removeAllViews();
            return this;
        }
        if (currentPage < 0 || currentPage >= count) {
            currentPage = 0;
        }
        showPage(currentPage);
        scheduleTurn();
        return this;
    }

    private int getPageCount() {
        if (holder == null) {
            return 0;
        }
        if (pageCount < 0) {
            return pages.size();
        }
        return Math.min(pageCount, pages.size());
    }

    @SuppressWarnings("unchecked")
    private void showPage(final int position) {
        View view = pageViews.get(position);
        if (view == null) {
            view = holder.createView(getContext(), position, pages.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null) {
                        onBannerClickListener.onBannerClick(position, pages.get(position));
                    }
                }
            });
            pageViews.put(position, view);
        }
        currentPage = position;
        removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void scheduleTurn() {
        handler.removeCallbacks(turnPage);
        if (started && getPageCount() > 1 && isAttachedToWindow()) {
            handler.postDelayed(turnPage, TURN_INTERVAL_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
