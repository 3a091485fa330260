/*
 * Holds final references to every view of the time-range layout together with the bound
 * MainViewModel. A subclass passes all views in through the protected constructor and supplies
 * setViewModel. The static inflate and bind methods are the entry points: the overloads without a
 * component fill in DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * overloads' logic. Those in turn call ViewDataBinding.inflateInternal or bind with
 * R.layout.fragment_time_range. Callers reach the views through the public fields and the model
 * through getViewModel.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvolia.srp.dashboard.android.R;
import com.telvolia.srp.dashboard.android.viewmodel.MainViewModel;

/**
 * Abstract because the binding logic, including setViewModel, lives in a subclass; this class only
 * stores the views and the variable.
 */
public abstract class FragmentTimeRangeBinding extends ViewDataBinding {
    /**
     * Each view field is final, assigned once in the constructor and marked non-null, so a
     * subclass has to supply a view for every parameter.
     */
    @NonNull
    public final Button timeRange7dayButton;
    @NonNull
    public final Button timeRangeBackBackgroundButton;
    @NonNull
    public final ImageButton timeRangeBackButton;
    @NonNull
    public final ConstraintLayout timeRangeConstraintLayout;
    @NonNull
    public final ImageView timeRangeCriticalHintImageView;
    /**
     * The three Switch fields are exposed only as views; this class installs no listener and reads
     * no state from them.
     */
    @NonNull
    public final Switch timeRangeCriticalSwitch;
    @NonNull
    public final TextView timeRangeCriticalTextView;
    @NonNull
    public final TextView timeRangeCustomRangeTextView;
    @NonNull
    public final ImageView timeRangeDivideLine;
    @NonNull
    public final ImageView timeRangeDivideLine2;
    @NonNull
    public final ImageView timeRangeDivideLine3;
    @NonNull
    public final ImageView timeRangeDivideLine4;
    @NonNull
    public final ImageView timeRangeDivideLine5;
    @NonNull
    public final TextView timeRangeDoneTextView;
    @NonNull
    public final TextView timeRangeEndDatePicker;
    @NonNull
    public final TextView timeRangeEndTimePicker;
    @NonNull
    public final TextView timeRangeEndTimeTextView;
    @NonNull
    public final ConstraintLayout timeRangeEventStatusLayout;
    @NonNull
    public final TextView timeRangeEventStatusTextView;
    @NonNull
    public final ConstraintLayout timeRangeQuickCustomLayout;
    @NonNull
    public final TextView timeRangeQuickRangeTextView;
    @NonNull
    public final TextView timeRangeStartDatePicker;
    @NonNull
    public final TextView timeRangeStartTimePicker;
    @NonNull
    public final TextView timeRangeStartTimeTextView;
    @NonNull
    public final TextView timeRangeTitleTextView;
    @NonNull
    public final Button timeRangeTodayButton;
    @NonNull
    public final Switch timeRangeUnreadSwitch;
    @NonNull
    public final TextView timeRangeUnreadTextView;
    /**
     * A layout helper, kept as a reference like the visible views so code can read or move it.
     */
    @NonNull
    public final Guideline timeRangeVerticalGuideline;
    @NonNull
    public final ImageView timeRangeWarningHintImageView;
    @NonNull
    public final Switch timeRangeWarningSwitch;
    @NonNull
    public final TextView timeRangeWarningTextView;
    @Bindable
    protected MainViewModel mViewModel;

    /**
     * Parameters come in the same order as the fields, and many share a type, so a subclass that
     * swaps two of the same type still compiles but binds the wrong views.
     */
    protected FragmentTimeRangeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button timeRange7dayButton, Button timeRangeBackBackgroundButton,
        ImageButton timeRangeBackButton, ConstraintLayout timeRangeConstraintLayout,
        ImageView timeRangeCriticalHintImageView, Switch timeRangeCriticalSwitch,
        TextView timeRangeCriticalTextView, TextView timeRangeCustomRangeTextView,
        ImageView timeRangeDivideLine, ImageView timeRangeDivideLine2,
        ImageView timeRangeDivideLine3, ImageView timeRangeDivideLine4,
        ImageView timeRangeDivideLine5, TextView timeRangeDoneTextView,
        TextView timeRangeEndDatePicker, TextView timeRangeEndTimePicker,
        TextView timeRangeEndTimeTextView, ConstraintLayout timeRangeEventStatusLayout,
        TextView timeRangeEventStatusTextView, ConstraintLayout timeRangeQuickCustomLayout,
        TextView timeRangeQuickRangeTextView, TextView timeRangeStartDatePicker,
        TextView timeRangeStartTimePicker, TextView timeRangeStartTimeTextView,
        TextView timeRangeTitleTextView, Button timeRangeTodayButton, Switch timeRangeUnreadSwitch,
        TextView timeRangeUnreadTextView, Guideline timeRangeVerticalGuideline,
        ImageView timeRangeWarningHintImageView, Switch timeRangeWarningSwitch,
        TextView timeRangeWarningTextView) {
        // The component, root and local field count go to ViewDataBinding before any view is
        // stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.timeRange7dayButton = timeRange7dayButton;
        this.timeRangeBackBackgroundButton = timeRangeBackBackgroundButton;
        this.timeRangeBackButton = timeRangeBackButton;
        this.timeRangeConstraintLayout = timeRangeConstraintLayout;
        this.timeRangeCriticalHintImageView = timeRangeCriticalHintImageView;
        this.timeRangeCriticalSwitch = timeRangeCriticalSwitch;
        this.timeRangeCriticalTextView = timeRangeCriticalTextView;
        this.timeRangeCustomRangeTextView = timeRangeCustomRangeTextView;
        this.timeRangeDivideLine = timeRangeDivideLine;
        this.timeRangeDivideLine2 = timeRangeDivideLine2;
        this.timeRangeDivideLine3 = timeRangeDivideLine3;
        this.timeRangeDivideLine4 = timeRangeDivideLine4;
        this.timeRangeDivideLine5 = timeRangeDivideLine5;
        this.timeRangeDoneTextView = timeRangeDoneTextView;
        this.timeRangeEndDatePicker = timeRangeEndDatePicker;
        this.timeRangeEndTimePicker = timeRangeEndTimePicker;
        this.timeRangeEndTimeTextView = timeRangeEndTimeTextView;
        this.timeRangeEventStatusLayout = timeRangeEventStatusLayout;
        this.timeRangeEventStatusTextView = timeRangeEventStatusTextView;
        this.timeRangeQuickCustomLayout = timeRangeQuickCustomLayout;
        this.timeRangeQuickRangeTextView = timeRangeQuickRangeTextView;
        this.timeRangeStartDatePicker = timeRangeStartDatePicker;
        this.timeRangeStartTimePicker = timeRangeStartTimePicker;
        this.timeRangeStartTimeTextView = timeRangeStartTimeTextView;
        this.timeRangeTitleTextView = timeRangeTitleTextView;
        this.timeRangeTodayButton = timeRangeTodayButton;
        this.timeRangeUnreadSwitch = timeRangeUnreadSwitch;
        this.timeRangeUnreadTextView = timeRangeUnreadTextView;
        this.timeRangeVerticalGuideline = timeRangeVerticalGuideline;
        this.timeRangeWarningHintImageView = timeRangeWarningHintImageView;
        this.timeRangeWarningSwitch = timeRangeWarningSwitch;
        this.timeRangeWarningTextView = timeRangeWarningTextView;
    }

    /**
     * Subclasses decide how the model is stored and how the views are rebound after it changes.
     */
    public abstract void setViewModel(@Nullable MainViewModel viewModel);

    @Nullable
    public MainViewModel getViewModel() {
        // Returns whatever was last stored in mViewModel, which is null until a model is set.
        return mViewModel;
    }

    /**
     * Inflates the layout under the given parent, attaching it only if attachToRoot is true.
     */
    @NonNull
    public static FragmentTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default component, so callers need not hold one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Takes the component as a plain Object, which must be a DataBindingComponent or null.
     */
    @NonNull
    @Deprecated
    public static FragmentTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.fragment_time_range and returns the binding typed
        // through the generic argument.
        return ViewDataBinding.<FragmentTimeRangeBinding>inflateInternal(inflater, R.layout.fragment_time_range, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentTimeRangeBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the component overload, with the default component filled in.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentTimeRangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null parent with attachToRoot false yields a detached view that gets no layout params
        // from any parent.
        return ViewDataBinding.<FragmentTimeRangeBinding>inflateInternal(inflater, R.layout.fragment_time_range, null, false, component);
    }
    @NonNull
    public static FragmentTimeRangeBinding bind(@NonNull View view) {
        // Binds an already-inflated view with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentTimeRangeBinding bind(@NonNull View view, @Nullable Object component) {
        // The inherited bind returns a plain ViewDataBinding for this layout id, hence the cast.
        return (FragmentTimeRangeBinding)bind(component, view, R.layout.fragment_time_range);
    }
}
