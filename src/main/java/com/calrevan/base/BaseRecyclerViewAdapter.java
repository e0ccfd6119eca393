package com.calrevan.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter with click listeners on child views of the rows: a listener registered for
 * a view id gets (RecyclerView, the clicked view, the row's adapter position).
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private final SparseArray<OnChildClickListener> mChildClickListeners = new SparseArray<>();

    public BaseRecyclerViewAdapter() {
    }

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext != null ? mContext : (mRecyclerView != null ? mRecyclerView.getContext() : null);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    /**
     * Clicks on the child view with this id, in any row, go to listener.
     */
    public void setOnChildClickListener(int id, OnChildClickListener listener) {
        mChildClickListeners.put(id, listener);
        // Rows already shown get it too.
        if (mRecyclerView != null) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                bindChildClicks(holder);
            }
        }
    }

    /**
     * Wired when a row is attached, so it works whatever the subclass does in onBindViewHolder.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);
        bindChildClicks(holder);
    }

    private void bindChildClicks(final RecyclerView.ViewHolder holder) {
        for (int i = 0; i < mChildClickListeners.size(); i++) {
            final int id = mChildClickListeners.keyAt(i);
            View child = holder.itemView.findViewById(id);
            if (child == null) {
                continue;
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnChildClickListener listener = mChildClickListeners.get(id);
                    int position = holder.getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onChildClick(mRecyclerView, v, position);
                    }
                }
            });
        }
    }

    public interface OnChildClickListener {

        /**
         * @param recyclerView the list
         * @param childView    the clicked child view
         * @param position     adapter position of its row
         */
        void onChildClick(RecyclerView recyclerView, View childView, int position);
    }
}
