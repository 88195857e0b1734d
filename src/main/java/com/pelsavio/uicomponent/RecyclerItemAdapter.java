/*
 * Adapts a List of T to a RecyclerView with a single row layout. Subclasses fill each row in
 * convert. Every holder is built by ItemViewHolder.create. Click and long-click listeners are
 * attached once, when a holder is created, and look up the holder's current adapter position at
 * tap time. The position is used to fetch the item and pass it to the ItemListener set through
 * setListener.
 */
package com.pelsavio.uicomponent;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecyclerItemAdapter<T> extends RecyclerView.Adapter {
  protected Context context;
  protected LayoutInflater inflater;
  private ItemListener listener;
  protected int layoutId;
  protected List<T> data;

  public RecyclerItemAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.layoutId = layoutId;
    // The list is kept by reference, so changes to it must be followed by the usual RecyclerView
    // notify calls.
    this.data = data;
  }

  protected int getPosition(RecyclerView.ViewHolder holder) {
    return holder.getAdapterPosition();
  }

  public ItemViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
    // The null view and -1 position force a fresh inflation every time.
    final ItemViewHolder holder = ItemViewHolder.create(context, null, parent, layoutId, -1);
    setupItemListeners(parent, holder, viewType);
    return holder;
  }

  /**
   * Listeners read the listener field on each tap, so calling setListener after holders exist
   * still takes effect. Override isItemEnabled to skip them for a view type.
   */
  protected void setupItemListeners(final ViewGroup parent, final ItemViewHolder holder, int viewType) {
    if (isItemEnabled(viewType)) {
      holder.getItemView().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            int position = getPosition(holder);
            // NO_POSITION, for example during a removal animation, is ignored rather than used to
            // index data.
            if (position == RecyclerView.NO_POSITION) {
              return;
            }
            listener.onItemClick(parent, v, data.get(position), position);
          }
        }
      });

      holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (listener != null) {
            int position = getPosition(holder);
            if (position == RecyclerView.NO_POSITION) {
              return false;
            }
            // The listener's return value decides whether the long click is consumed. With no
            // listener it returns false, so the event is passed on.
            return listener.onItemLongClick(parent, v, data.get(position), position);
          } else {
            return false;
          }
        }
      });
    }
  }

  public void setListener(ItemListener listener) {
    this.listener = listener;
  }

  /**
   * Passes null payloads, so convert must accept null as well as a list.
   */
  public void bindItem(ItemViewHolder holder, int position) {
    holder.setPosition(position);
    convert(holder, data.get(position), null);
  }

  protected boolean isItemEnabled(int viewType) {
    return true;
  }

  /**
   * data is the item at the bound position. payloads is null from the two-argument bindItem, or
   * RecyclerView's payload list, which is empty for a full rebind.
   */
  public abstract void convert(ItemViewHolder holder, T data, List<Object> payloads);

  public void bindItem(ItemViewHolder holder, int position, List<Object> payloads) {
    holder.setPosition(position);
    convert(holder, data.get(position), payloads);
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ItemViewHolder) holder, position);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
    bindItem((ItemViewHolder) holder, position, payloads);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public interface ItemListener<T> {
    void onItemClick(ViewGroup parent, View view, T data, int position);
    boolean onItemLongClick(ViewGroup parent, View view, T data, int position);
  }
}
