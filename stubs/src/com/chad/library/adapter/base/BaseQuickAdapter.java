// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry here serves:
// a RecyclerView adapter over a mutable list that inflates one layout per row and lets the subclass
// fill it in convert(); with item/child click listeners, an empty view shown while the list is
// empty, and load-more requested when the last row is bound.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** View types of the two extra rows; the app's own item types are small numbers. */
    public static final int EMPTY_VIEW = 0x10000555;
    public static final int LOADING_VIEW = 0x10000222;

    private final int layoutResId;
    private List<T> data;
    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private LoadMoreView loadMoreView;
    private int loadMoreStatus = LoadMoreView.STATUS_DEFAULT;
    private boolean loadMoreEndGone;

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        this(layoutResId, null);
    }

    BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    /** Layout of a data row of this view type. */
    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    /** View type of a data row. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    // ---- data ----

    /** Keeps the given list as the backing list (null: a new empty one) and re-arms load-more. */
    public void setNewData(@Nullable List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadMoreStatus = LoadMoreView.STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(@NonNull T data) {
        boolean wasEmpty = this.data.isEmpty();
        this.data.add(data);
        notifyInserted(wasEmpty, this.data.size() - 1, 1);
    }

    public void addData(int position, @NonNull Collection<? extends T> newData) {
        boolean wasEmpty = data.isEmpty();
        data.addAll(position, newData);
        notifyInserted(wasEmpty, position, newData.size());
    }

    public void addData(@NonNull Collection<? extends T> newData) {
        boolean wasEmpty = data.isEmpty();
        data.addAll(newData);
        notifyInserted(wasEmpty, data.size() - newData.size(), newData.size());
    }

    private void notifyInserted(boolean wasEmpty, int position, int count) {
        if (wasEmpty) {
            // The empty row goes away and the load-more row may come: the rows change wholesale.
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(position, count);
        }
    }

    @NonNull
    public List<T> getData() {
        return data;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    // ---- recycler view ----

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // The empty row and the load-more row span the whole grid line.
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return type == EMPTY_VIEW || type == LOADING_VIEW ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    // ---- empty view ----

    public void setEmptyView(@LayoutRes int layoutResId, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(view.getContext());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(lp.width, lp.height));
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(view);
        notifyDataSetChanged();
    }

    /** The holder of the empty view (shown as the only row while the data is empty). */
    public View getEmptyView() {
        return emptyLayout;
    }

    private boolean isEmptyRowShownFor(int position) {
        return emptyLayout != null && data.isEmpty() && position == 0;
    }

    // ---- clicks ----

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(@Nullable OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    void dispatchItemChildClick(View view, int position) {
        if (onItemChildClickListener != null && position != RecyclerView.NO_POSITION) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    // ---- load more ----

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        loadMoreStatus = LoadMoreView.STATUS_DEFAULT;
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
        }
        notifyDataSetChanged();
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    /** The page arrived: the next time the last row is bound, more is requested again. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT, false);
    }

    /** The page failed: nothing more is requested until the footer row is tapped. */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL, false);
    }

    /** No more pages: nothing more is requested; gone hides the footer row. */
    public void loadMoreEnd(boolean gone) {
        setLoadMoreStatus(LoadMoreView.STATUS_END, gone);
    }

    private void setLoadMoreStatus(int status, boolean gone) {
        if (loadMoreListener == null) {
            return;
        }
        int before = getItemCount();
        loadMoreStatus = status;
        loadMoreEndGone = gone;
        if (getItemCount() != before) {
            notifyDataSetChanged();
        } else if (hasLoadMoreRow()) {
            notifyItemChanged(data.size());
        }
    }

    private boolean hasLoadMoreRow() {
        return loadMoreListener != null && loadMoreView != null && !data.isEmpty()
                && !(loadMoreStatus == LoadMoreView.STATUS_END && loadMoreEndGone);
    }

    private void autoLoadMore(int position) {
        // Without a footer row to tap, a failed page is asked for again when the last row is bound again.
        boolean retry = loadMoreStatus == LoadMoreView.STATUS_FAIL && loadMoreView == null;
        if (loadMoreListener == null || data.isEmpty() || position != getItemCount() - 1
                || (loadMoreStatus != LoadMoreView.STATUS_DEFAULT && !retry)) {
            return;
        }
        loadMoreStatus = LoadMoreView.STATUS_LOADING;
        final RequestLoadMoreListener listener = loadMoreListener;
        // Asked after the bind, because the listener usually changes the data.
        if (recyclerView != null) {
            recyclerView.post(listener::onLoadMoreRequested);
        } else {
            listener.onLoadMoreRequested();
        }
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (isEmptyRowShownFor(0)) {
            return 1;
        }
        return data.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyRowShownFor(position)) {
            return EMPTY_VIEW;
        }
        if (position == data.size()) {
            return LOADING_VIEW;
        }
        return getDefItemViewType(position);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            return (K) new BaseViewHolder(emptyLayout);
        }
        int layout = viewType == LOADING_VIEW ? loadMoreView.getLayoutId() : getLayoutId(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // The app's adapters are all declared with K = BaseViewHolder.
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType != LOADING_VIEW) {
            view.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        } else {
            view.setOnClickListener(v -> {
                if (loadMoreStatus == LoadMoreView.STATUS_FAIL) {
                    // Binding the footer again asks for the page again.
                    setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT, false);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == LOADING_VIEW) {
            loadMoreView.convert(holder, loadMoreStatus);
        } else if (viewType != EMPTY_VIEW) {
            convert(holder, getItem(position));
        }
        autoLoadMore(position);
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
