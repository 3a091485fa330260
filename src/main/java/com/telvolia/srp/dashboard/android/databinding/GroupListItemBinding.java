/*
 * Declares the views and the two variables of the group list row, leaving the setters abstract for
 * the Impl, which adds dirty-flag rebinding. The inflate helpers pass R.layout.group_list_item and
 * the default binding component to inflateInternal, which yields the binding built for that
 * layout. The getters return only what the setters stored, so they show the last value set, which
 * reaches the views only after a rebind.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvolia.srp.dashboard.android.R;

/** Binding for a row of the group list dialog: the group's name and its click listener. */
public abstract class GroupListItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView dashboardDivideLine;
    @NonNull
    public final ImageView groupListSelectImageView;
    @NonNull
    public final TextView groupListTitleTextView;

    @Bindable
    protected String mName;
    @Bindable
    protected View.OnClickListener mClickListener;

    /**
     * _localFieldCount is handed straight to ViewDataBinding; the Impl passes 0.
     */
    protected GroupListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView dashboardDivideLine, ImageView groupListSelectImageView, TextView groupListTitleTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dashboardDivideLine = dashboardDivideLine;
        this.groupListSelectImageView = groupListSelectImageView;
        this.groupListTitleTextView = groupListTitleTextView;
    }

    public abstract void setName(@Nullable String name);

    @Nullable
    public String getName() {
        return mName;
    }

    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    @Nullable
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @NonNull
    public static GroupListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<GroupListItemBinding>inflateInternal(inflater, R.layout.group_list_item, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static GroupListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, LayoutInflater does not apply the row root's layout parameters against
        // any container.
        return ViewDataBinding.<GroupListItemBinding>inflateInternal(inflater, R.layout.group_list_item, null, false, DataBindingUtil.getDefaultComponent());
    }
}
