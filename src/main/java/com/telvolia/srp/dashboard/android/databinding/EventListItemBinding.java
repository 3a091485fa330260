/*
 * Declares the typed view handle for the event_list_item layout: ten final view references, three
 * bindable inputs (a DocumentsItem, an expanded flag and a click listener) and static factory
 * methods. The inflate overloads build R.layout.event_list_item through
 * ViewDataBinding.inflateInternal, and bind attaches to an existing root view. Both return an
 * instance whose abstract setters push the inputs into the views. The getters only return the last
 * value stored in the matching protected field.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvolia.srp.dashboard.android.R;
import com.telvolia.srpmodule.android.common.data.event.DocumentsItem;

/**
 * Abstract because the three setters have no body here; the views are public final fields, so
 * callers reach them directly from the binding.
 */
public abstract class EventListItemBinding extends ViewDataBinding {
  @NonNull
  public final View eventDivide;

  @NonNull
  public final FrameLayout expandEventImageBackground;

  @NonNull
  public final ImageButton expandEventImageButton;

  @NonNull
  public final ImageView hintEventImageView;

  @NonNull
  public final ImageView hintEventImageView2;

  @NonNull
  public final TextView messageDetailTextView;

  @NonNull
  public final TextView messageEventTextView;

  @NonNull
  public final RelativeLayout subEventItem;

  @NonNull
  public final TextView timeEventTextView;

  @NonNull
  public final TextView titleEventTextView;

  /**
   * Last item passed to setDoc; it may be null, and then the text views bound to it receive null
   * text.
   */
  @Bindable
  protected DocumentsItem mDoc;

  /**
   * A Java boolean field starts as false, so a fresh binding renders the collapsed state until
   * setIsExpanded(true) is called.
   */
  @Bindable
  protected boolean mIsExpanded;

  @Bindable
  protected View.OnClickListener mClickListener;

  /**
   * Receives the views already located in the inflated hierarchy and stores each one;
   * _localFieldCount goes straight to ViewDataBinding.
   */
  protected EventListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View eventDivide, FrameLayout expandEventImageBackground, ImageButton expandEventImageButton,
      ImageView hintEventImageView, ImageView hintEventImageView2, TextView messageDetailTextView,
      TextView messageEventTextView, RelativeLayout subEventItem, TextView timeEventTextView,
      TextView titleEventTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eventDivide = eventDivide;
    this.expandEventImageBackground = expandEventImageBackground;
    this.expandEventImageButton = expandEventImageButton;
    this.hintEventImageView = hintEventImageView;
    this.hintEventImageView2 = hintEventImageView2;
    this.messageDetailTextView = messageDetailTextView;
    this.messageEventTextView = messageEventTextView;
    this.subEventItem = subEventItem;
    this.timeEventTextView = timeEventTextView;
    this.titleEventTextView = titleEventTextView;
  }

  /**
   * Returns the stored flag only; it does not read any view's visibility.
   */
  public boolean getIsExpanded() {
    return (mIsExpanded);
  }

  public View.OnClickListener getClickListener() {
    return (mClickListener);
  }

  public DocumentsItem getDoc() {
    return (mDoc);
  }

  /**
   * The implementation stores the item, marks it dirty and schedules a rebind instead of updating
   * the views at once.
   */
  public abstract void setDoc(@Nullable DocumentsItem doc);

  public abstract void setIsExpanded(boolean isExpanded);

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @NonNull
  public static EventListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component-taking overload with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EventListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EventListItemBinding>inflateInternal(inflater, R.layout.event_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static EventListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EventListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // container itself.
    return ViewDataBinding.<EventListItemBinding>inflateInternal(inflater, R.layout.event_list_item, null, false, component);
  }

  public static EventListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EventListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the view to be the root of an event_list_item layout.
    return (EventListItemBinding)bind(component, view, R.layout.event_list_item);
  }
}
