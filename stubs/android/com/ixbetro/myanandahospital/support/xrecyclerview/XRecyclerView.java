/*
 * Stand-in for the vendored XRecyclerView library (pull to refresh and load more on a support
 * RecyclerView), which no registry serves. Written from its callers.
 *
 * The adapter handed to setAdapter is wrapped: position 0 is the refresh header (an arrow, and a
 * spinner while refreshing) and the last position the load-more footer (a spinner while loading).
 * The wrapped adapter still binds its own positions, 0 to getItemCount() - 1.
 * Dragging down at the top pulls the header open; letting go once it is at least 60dp tall calls
 * onRefresh. Scrolling down until the last item shows calls onLoadMore. Neither fires again until
 * refreshComplete / loadMoreComplete.
 */
package com.ixbetro.myanandahospital.support.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final LinearLayout header;
    private final ImageView arrow;
    private final ProgressBar refreshProgress;
    private final LinearLayout footer;
    private final ProgressBar loadMoreProgress;
    /** Pull (in pixels) past which letting go refreshes; also the header's height while refreshing. */
    private final int refreshHeight;

    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float pull;
    private float lastY = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        arrow = new ImageView(context);
        refreshProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        refreshProgress.setVisibility(GONE);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.addView(arrow);
        header.addView(refreshProgress);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        loadMoreProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadMoreProgress.setVisibility(GONE);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.addView(loadMoreProgress);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void refreshComplete() {
        refreshing = false;
        refreshProgress.setVisibility(GONE);
        arrow.setVisibility(VISIBLE);
        setPull(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        loadMoreProgress.setVisibility(GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The press may have gone to a row before this view took over the gesture.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                // Pulling down at the top opens the header (at half the finger's travel); moving
                // back up closes it before the list scrolls again.
                if (pullRefreshEnabled && !refreshing && (pull > 0 || (dy > 0 && !canScrollVertically(-1)))) {
                    setPull(pull + dy / 2);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && pull > 0) {
                    if (pull >= refreshHeight) {
                        startRefresh();
                    } else {
                        setPull(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 && loadingMoreEnabled && !loadingMore && !refreshing && getChildCount() > 0) {
            // The wrapped adapter's last item sits just before the footer.
            int lastShown = getChildAdapterPosition(getChildAt(getChildCount() - 1));
            if (lastShown >= wrapAdapter.getItemCount() - 2) {
                loadingMore = true;
                loadMoreProgress.setVisibility(VISIBLE);
                if (loadingListener != null) {
                    loadingListener.onLoadMore();
                }
            }
        }
    }

    private void startRefresh() {
        refreshing = true;
        setPull(refreshHeight);
        arrow.setVisibility(GONE);
        refreshProgress.setVisibility(VISIBLE);
        if (loadingListener != null) {
            loadingListener.onRefresh();
        }
    }

    /**
     * Sets the header's height; the arrow turns up once letting go would refresh. The closed header
     * keeps 1px, so that the list counts as scrolled to the top only while the header is in view.
     */
    private void setPull(float height) {
        pull = Math.max(0, height);
        arrow.setRotation(pull >= refreshHeight ? 180 : 0);
        header.getLayoutParams().height = Math.max(1, (int) pull);
        header.requestLayout();
    }

    private final class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                return new ViewHolder(header) {
                };
            }
            if (viewType == TYPE_FOOTER) {
                return new ViewHolder(footer) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0 && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
