/*
 * Declares the typed view handle for the event_section_item layout, which exposes one title
 * TextView and no bindable variables. The static inflate overloads build
 * R.layout.event_section_item through ViewDataBinding.inflateInternal, and bind wraps an existing
 * root view. No variable feeds the title, so its text has to be set on eventSectionTitleTextView
 * directly.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvolia.srp.dashboard.android.R;

public abstract class EventSectionItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView eventSectionTitleTextView;

  /**
   * Only stores the title view; the layout has no variables to hold.
   */
  protected EventSectionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView eventSectionTitleTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eventSectionTitleTextView = eventSectionTitleTextView;
  }

  @NonNull
  public static EventSectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EventSectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EventSectionItemBinding>inflateInternal(inflater, R.layout.event_section_item, root, attachToRoot, component);
  }

  @NonNull
  public static EventSectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static EventSectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root to a container.
    return ViewDataBinding.<EventSectionItemBinding>inflateInternal(inflater, R.layout.event_section_item, null, false, component);
  }

  public static EventSectionItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EventSectionItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the view to be the root of an event_section_item layout.
    return (EventSectionItemBinding)bind(component, view, R.layout.event_section_item);
  }
}
