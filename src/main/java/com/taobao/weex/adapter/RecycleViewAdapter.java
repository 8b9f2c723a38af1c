/*
 * Binds each Message of the list into an item_sort_list row and reports row clicks and drag-handle
 * touches to one OnItemClickListener. The adapter keeps the list reference it was given, so the
 * owner changes rows by changing that list and then calling the adapter's notify methods. The
 * listener can be set or replaced at any time, because both callbacks read the field when the
 * event fires. While it is null, clicks and touches are dropped.
 */
package com.taobao.weex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.weex.R;

import java.util.List;

/**
 * Rows of the sortList: name, symbol, selection icon and a drag handle. A row click and a touch on
 * the handle go to the OnItemClickListener.
 */
public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder> {
    /**
     * The caller's list itself, not a copy; its size is the item count and its order is the row
     * order.
     */
    private final List<Message> list;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public RecycleViewAdapter(List<Message> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sort_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Fills the name, symbol and selection icon from the Message; the icon is a drawable
        // resource id taken from getUrl.
        Message message = list.get(position);
        holder.name.setText(message.getName());
        holder.symbol.setText(message.getSymbol());
        holder.icon.setImageResource(message.getUrl());
        // The listener gets holder.getAdapterPosition() at click time, not the bound position, so
        // a row that was moved since binding reports its current index; a detached holder reports
        // RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        // Only ACTION_DOWN on the handle is reported, so a drag starts at first touch; returning
        // false leaves the event unconsumed for other handlers.
        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && onItemClickListener != null) {
                    onItemClickListener.onDragClick(holder, holder.getAdapterPosition());
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binding does no findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView symbol;
        final ImageView icon;
        final ImageView drag;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            symbol = itemView.findViewById(R.id.tv_symbol);
            icon = itemView.findViewById(R.id.iv_select);
            drag = itemView.findViewById(R.id.iv_drag);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onDragClick(MyViewHolder holder, int position);
    }
}
