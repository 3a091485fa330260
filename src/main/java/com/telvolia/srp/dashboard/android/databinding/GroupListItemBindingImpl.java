/*
 * Binds a name string to the title TextView and a click listener to the row's root LinearLayout.
 * Each setter stores its value, ORs its own bit into mDirtyFlags and requests a rebind.
 * executeBindings takes and clears the bits under the lock and updates only the views whose bit,
 * or the invalidate bit 0x4, is set. No observable fields are registered, so only these setters
 * and invalidateAll start a rebind.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.telvolia.srp.dashboard.android.R;

public class GroupListItemBindingImpl extends GroupListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the clickable root and slot 1 the bound title; the rest are id-only views.
        sViewsWithIds = new SparseIntArray();
        // Slots 2 and 3 are id-only image views. The constructor passes them in superclass order,
        // bindings[3] first as the divider line.
        sViewsWithIds.put(R.id.group_list_select_image_view, 2);
        sViewsWithIds.put(R.id.dashboard_divide_line, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;
    private long mDirtyFlags = 0xffffffffffffffffL;

    public GroupListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 4 slots: root 0, title 1 and the two image views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private GroupListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[3]
            , (ImageView) bindings[2]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.groupListTitleTextView.setTag(null);
        setRootTag(root);
        // invalidateAll sets 0x4, which both masks in executeBindings include, so the first pass
        // sets the title and the row listener even if neither variable was set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // 1 is BR.name and 6 is BR.clickListener. A value of the wrong type fails its cast with a
        // ClassCastException, for example an Integer passed for id 1.
        if (1 == variableId) {
            setName((String) variable);
        } else if (6 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setName(@Nullable String Name) {
        this.mName = Name;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x6 is the clickListener bit 0x2 plus the invalidate bit 0x4. After setName alone,
        // dirtyFlags is 0x1 and 0x1 & 0x6 = 0, so the listener is left untouched and only the
        // title is set.
        if ((dirtyFlags & 0x6L) != 0) {
            // The listener sits on the root, so a tap anywhere on the row fires it; a null
            // listener removes it.
            this.mboundView0.setOnClickListener(mClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // This reads the mName field, which holds the value from the last setName.
            TextViewBindingAdapter.setText(this.groupListTitleTextView, mName);
        }
    }
}
// flag mapping
//   flag 0 (0x1L): name
//   flag 1 (0x2L): clickListener
//   flag 2 (0x4L): null
// end
