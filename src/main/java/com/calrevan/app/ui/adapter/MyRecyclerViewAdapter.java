package com.calrevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrevan.base.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. Subclasses build their rows as inner classes of
 * MyRecyclerViewAdapter.ViewHolder, giving the row layout to the constructor, and bind them in
 * onBindView(position) with getItem(position).
 */
public abstract class MyRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * The rows; null until setData is called.
     */
    private List<T> data;

    public MyRecyclerViewAdapter(Context context) {
        super(context);
    }

    /**
     * Shows this list (kept as given, not copied) and redraws every row.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * The list given to setData (changed by addItem/removeItem), or null before any.
     */
    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Inserts the item at the position (appended when the position is past the end).
     */
    public void addItem(int position, T item) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (position < 0 || position > data.size()) {
            position = data.size();
        }
        data.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Removes the first row equal to the item, if any.
     */
    public void removeItem(T item) {
        if (data == null) {
            return;
        }
        int position = data.indexOf(item);
        if (position == -1) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.onBindView(position);
    }

    /**
     * Inflates a row layout against the attached list, so the layout's own params apply.
     */
    private View inflateRow(int layoutId) {
        RecyclerView recyclerView = getRecyclerView();
        return LayoutInflater.from(recyclerView != null ? recyclerView.getContext() : getContext())
                .inflate(layoutId, recyclerView, false);
    }

    /**
     * Row base holding the typed findViewById. It is a static class so that the generic method
     * keeps its type when subclasses name MyRecyclerViewAdapter.ViewHolder without type
     * arguments.
     */
    public abstract static class RowViewHolder extends RecyclerView.ViewHolder {

        RowViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The view with this id inside the row, typed as the caller expects.
         */
        @SuppressWarnings("unchecked")
        public final <V extends View> V findViewById(int id) {
            return (V) itemView.findViewById(id);
        }
    }

    /**
     * A row inflated from the given layout.
     */
    public abstract class ViewHolder extends RowViewHolder {

        public ViewHolder(int layoutId) {
            super(MyRecyclerViewAdapter.this.inflateRow(layoutId));
        }

        /**
         * Fills the row for the item at this position.
         */
        public abstract void onBindView(int position);
    }
}
