/*
 * Binds one MainViewModel to the time-range layout. Four picker TextViews take the view model's
 * start and end dates and times as text and share one click listener, and the unread Switch gets a
 * checked-change listener. setViewModel and invalidateAll each set a bit in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock and, when
 * either bit is set, rewrites all five views from the view model's getters. The nested listener
 * classes forward each event to the view model they currently hold. onFieldChange observes
 * nothing, so changes inside the view model reach the views only after setViewModel or
 * invalidateAll runs again.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.telvolia.srp.dashboard.android.R;
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel;

/**
 * Binding for the event filter layout; its one variable is the MainViewModel, whose start and end
 * dates and times fill the pickers, whose onClicked opens them and whose onChecked takes the
 * unread switch.
 */
public class FragmentTimeRangeBindingImpl extends FragmentTimeRangeBinding {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The slot numbers put below must match the bindings[] indexes that the private constructor
     * casts. For example, slot 11 is read back as the critical Switch.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, 1 to 5 the bound pickers and switch, the rest id-only views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.time_range_7day_button, 6);
        sViewsWithIds.put(R.id.time_range_back_background_button, 7);
        sViewsWithIds.put(R.id.time_range_back_button, 8);
        sViewsWithIds.put(R.id.time_range_constraint_layout, 9);
        sViewsWithIds.put(R.id.time_range_critical_hint_image_view, 10);
        sViewsWithIds.put(R.id.time_range_critical_switch, 11);
        sViewsWithIds.put(R.id.time_range_critical_text_view, 12);
        sViewsWithIds.put(R.id.time_range_custom_range_text_view, 13);
        sViewsWithIds.put(R.id.time_range_divide_line, 14);
        sViewsWithIds.put(R.id.time_range_divide_line2, 15);
        sViewsWithIds.put(R.id.time_range_divide_line3, 16);
        sViewsWithIds.put(R.id.time_range_divide_line4, 17);
        sViewsWithIds.put(R.id.time_range_divide_line5, 18);
        sViewsWithIds.put(R.id.time_range_done_text_view, 19);
        sViewsWithIds.put(R.id.time_range_end_time_text_view, 20);
        sViewsWithIds.put(R.id.time_range_event_status_layout, 21);
        sViewsWithIds.put(R.id.time_range_event_status_text_view, 22);
        sViewsWithIds.put(R.id.time_range_quick_custom_layout, 23);
        sViewsWithIds.put(R.id.time_range_quick_range_text_view, 24);
        sViewsWithIds.put(R.id.time_range_start_time_text_view, 25);
        sViewsWithIds.put(R.id.time_range_title_text_view, 26);
        sViewsWithIds.put(R.id.time_range_today_button, 27);
        sViewsWithIds.put(R.id.time_range_unread_text_view, 28);
        sViewsWithIds.put(R.id.time_range_vertical_guideline, 29);
        sViewsWithIds.put(R.id.time_range_warning_hint_image_view, 30);
        sViewsWithIds.put(R.id.time_range_warning_switch, 31);
        sViewsWithIds.put(R.id.time_range_warning_text_view, 32);
    }
    /**
     * The root LinearLayout from slot 0 is kept so its tag can be cleared in the constructor.
     */
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Both cached listeners stay null until the first executeBindings with a non-null view model.
     * After that the same instances are reused and only their target view model is replaced.
     */
    @Nullable
    private OnClickListenerImpl mViewModelOnClickedAndroidViewViewOnClickListener;
    @Nullable
    private OnCheckedChangeListenerImpl mViewModelOnCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener;
    /**
     * All bits start set, so pending bindings are reported even before the constructor's
     * invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentTimeRangeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 33 is the slot count: the root plus the indexed views 1 to 32, where 32 is the highest
        // slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private FragmentTimeRangeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local observable field count, consistent with onFieldChange never reporting
        // a change. The views follow the superclass constructor's parameter order, not slot order;
        // for example, bindings[3] and bindings[4] sit between slots 19 and 20.
        super(bindingComponent, root, 0
            , (Button) bindings[6]
            , (Button) bindings[7]
            , (ImageButton) bindings[8]
            , (ConstraintLayout) bindings[9]
            , (ImageView) bindings[10]
            , (Switch) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (ImageView) bindings[14]
            , (ImageView) bindings[15]
            , (ImageView) bindings[16]
            , (ImageView) bindings[17]
            , (ImageView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[20]
            , (ConstraintLayout) bindings[21]
            , (TextView) bindings[22]
            , (ConstraintLayout) bindings[23]
            , (TextView) bindings[24]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[25]
            , (TextView) bindings[26]
            , (Button) bindings[27]
            , (Switch) bindings[5]
            , (TextView) bindings[28]
            , (Guideline) bindings[29]
            , (ImageView) bindings[30]
            , (Switch) bindings[31]
            , (TextView) bindings[32]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // The plain tags of the root and of the five bound views are cleared, so the root no
        // longer holds the layout tag string the mapper checked. setRootTag then attaches this
        // binding to the root.
        this.mboundView0.setTag(null);
        this.timeRangeEndDatePicker.setTag(null);
        this.timeRangeEndTimePicker.setTag(null);
        this.timeRangeStartDatePicker.setTag(null);
        this.timeRangeStartTimePicker.setTag(null);
        this.timeRangeUnreadSwitch.setTag(null);
        setRootTag(root);
        // The first pass therefore clears the picker texts and listeners even when setViewModel is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, replacing the all-ones start value. 0x2 lies
                // inside the 0x3 mask that executeBindings tests, so one full rebind follows.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is true from construction until the first executeBindings zeroes the flags.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // 4 is BR.viewModel. Any other id, such as BR.name (1), returns false, telling the caller
        // this layout has no such variable.
        if (4 == variableId) {
            setViewModel((MainViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable MainViewModel ViewModel) {
        // Null is accepted; the next executeBindings then clears the four texts and removes all
        // listeners.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields registered, no observed field can report a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock. A setViewModel that arrives mid-pass
        // then sets a fresh bit and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MainViewModel viewModel = mViewModel;
        OnClickListenerImpl viewModelOnClicked = null;
        OnCheckedChangeListenerImpl viewModelOnChecked = null;
        // These locals start null, so a null view model writes null text and null listeners below,
        // undoing what an earlier view model set.
        String viewModelStartDate = null;
        String viewModelStartTime = null;
        String viewModelEndDate = null;
        String viewModelEndTime = null;

        // The mask 0x3 covers both bits. After setViewModel alone, dirtyFlags is 0x1 and 0x1 & 0x3
        // = 1, so all five views are rewritten; there is no per-field update.
        if ((dirtyFlags & 0x3L) != 0) {
            if (viewModel != null) {
                viewModelStartDate = viewModel.getStartDate();
                viewModelStartTime = viewModel.getStartTime();
                viewModelEndDate = viewModel.getEndDate();
                viewModelEndTime = viewModel.getEndTime();
                if (mViewModelOnClickedAndroidViewViewOnClickListener == null) {
                    mViewModelOnClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                }
                // setValue points the cached listener at the current view model and, since that
                // model is non-null here, returns the listener itself.
                viewModelOnClicked = mViewModelOnClickedAndroidViewViewOnClickListener.setValue(viewModel);
                if (mViewModelOnCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener == null) {
                    mViewModelOnCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener = new OnCheckedChangeListenerImpl();
                }
                viewModelOnChecked = mViewModelOnCheckedAndroidWidgetCompoundButtonOnCheckedChangeListener.setValue(viewModel);
            }
            TextViewBindingAdapter.setText(this.timeRangeEndDatePicker, viewModelEndDate);
            TextViewBindingAdapter.setText(this.timeRangeEndTimePicker, viewModelEndTime);
            TextViewBindingAdapter.setText(this.timeRangeStartDatePicker, viewModelStartDate);
            TextViewBindingAdapter.setText(this.timeRangeStartTimePicker, viewModelStartTime);
            // One listener instance serves all four pickers. onClicked receives the tapped view as
            // its argument, and that argument is the only thing telling the four apart.
            this.timeRangeEndDatePicker.setOnClickListener(viewModelOnClicked);
            this.timeRangeEndTimePicker.setOnClickListener(viewModelOnClicked);
            this.timeRangeStartDatePicker.setOnClickListener(viewModelOnClicked);
            this.timeRangeStartTimePicker.setOnClickListener(viewModelOnClicked);
            // With a null InverseBindingListener, the binding never writes the switch's checked
            // state back into the view model; only onChecked receives it.
            CompoundButtonBindingAdapter.setListeners(this.timeRangeUnreadSwitch, viewModelOnChecked, (InverseBindingListener) null);
        }
    }

    /**
     * setValue returns null for a null model, so the caller installs no listener rather than one
     * with nothing to forward to.
     */
    public static class OnCheckedChangeListenerImpl implements CompoundButton.OnCheckedChangeListener {
        private MainViewModel value;
        public OnCheckedChangeListenerImpl setValue(MainViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            // In the shown code, setValue is only called with a non-null view model before this
            // listener is installed, so value is set when events arrive.
            this.value.onChecked(arg0, arg1);
        }
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        private MainViewModel value;
        public OnClickListenerImpl setValue(MainViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClicked(arg0);
        }
    }
}
// flag mapping
//   flag 0 (0x1L): viewModel
//   flag 1 (0x2L): viewModel.null
// end
