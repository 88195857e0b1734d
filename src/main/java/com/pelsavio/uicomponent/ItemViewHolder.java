/*
 * Wraps one inflated row view and caches its child views by id. Callers can then fill a row with
 * chained setters. create either inflates a new row or reuses the holder stored in a recycled
 * view's tag, which makes it usable from ListView-style adapters as well as from
 * RecyclerItemAdapter.
 */
package com.pelsavio.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
  private Context context;
  private View itemView;
  private SparseArray<View> views;
  private int layoutId;
  private int position;

  /**
   * Stores itself as the row view's tag, which is what create later reads back when a view is
   * recycled.
   */
  public ItemViewHolder(Context context, View itemView, ViewGroup parent, int position) {
    super(itemView);
    this.context = context;
    this.itemView = itemView;
    this.position = position;
    views = new SparseArray<>();
    this.itemView.setTag(this);
  }

  /**
   * When convertView is given, that view must have been built by this class, because its tag is
   * cast to ItemViewHolder. layoutId is recorded only when a new row is inflated.
   */
  public static ItemViewHolder create(Context context, View convertView, ViewGroup parent, @LayoutRes int layoutId, final int position) {
    ItemViewHolder holder;
    if (convertView == null) {
      // Passing parent with attachToRoot false gives the row the parent's layout params without
      // adding it to the parent.
      View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
      holder = new ItemViewHolder(context, itemView, parent, position);
      holder.layoutId = layoutId;
    } else {
      holder = (ItemViewHolder) convertView.getTag();
      holder.position = position;
    }
    return holder;
  }

  public View getItemView() {
    return itemView;
  }

  /**
   * A first lookup searches the row's view tree and caches the result, so later calls for the same
   * id skip the search.
   */
  public View findView(@IdRes int viewId) {
    View view = views.get(viewId);
    if (view == null) {
      view = itemView.findViewById(viewId);
      views.put(viewId, view);
    }
    return view;
  }

  /**
   * The setters below cast the found view to the type they need. A view of another type throws
   * ClassCastException, and an id missing from the row throws NullPointerException.
   */
  public ItemViewHolder setText(@IdRes int viewId, CharSequence value) {
    View view = findView(viewId);
    TextView textView = (TextView) view;
    textView.setText(value);
    return this;
  }

  /**
   * value is a string resource id, which TextView resolves itself.
   */
  public ItemViewHolder setTextRes(@IdRes int viewId, @StringRes int value) {
    View view = findView(viewId);
    TextView textView = (TextView) view;
    textView.setText(value);
    return this;
  }

  public ItemViewHolder setEnabled(@IdRes int viewId, boolean enabled) {
    View view = findView(viewId);
    view.setEnabled(enabled);
    return this;
  }

  public ItemViewHolder setVisibility(@IdRes int viewId, int visibility) {
    View view = findView(viewId);
    view.setVisibility(visibility);
    return this;
  }

  /**
   * Works on any Checkable, such as a CheckBox, Switch or RadioButton.
   */
  public ItemViewHolder setChecked(@IdRes int viewId, boolean checked) {
    View view = findView(viewId);
    Checkable checkable = (Checkable) view;
    checkable.setChecked(checked);
    return this;
  }

  public ItemViewHolder setImage(@IdRes int viewId, Drawable image) {
    View view = findView(viewId);
    ImageView imageView = (ImageView) view;
    imageView.setImageDrawable(image);
    return this;
  }

  public ItemViewHolder setOnCheckedChangeListener(@IdRes int viewId, CompoundButton.OnCheckedChangeListener listener) {
    View view = findView(viewId);
    // Accepts only a CheckBox, unlike setChecked, which takes any Checkable.
    if (view instanceof CheckBox) {
      CheckBox checkBox = (CheckBox) view;
      checkBox.setOnCheckedChangeListener(listener);
    } else {
      // An id that is missing from the row also ends here, because null is not a CheckBox.
      throw new RuntimeException("View id: " + viewId + " should be a CheckBox");
    }
    return this;
  }

  public ItemViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
    findView(viewId).setOnClickListener(listener);
    return this;
  }

  /**
   * create and RecyclerItemAdapter.bindItem update this on each bind.
   */
  public void setPosition(int position) {
    this.position = position;
  }
}
