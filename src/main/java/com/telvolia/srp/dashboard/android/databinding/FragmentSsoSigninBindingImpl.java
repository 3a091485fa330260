/*
 * Connects the single-sign-in screen's views to a LoginViewModel. The constructor finds the
 * layout's views in a 19-slot array, and each call to invalidateAll or setViewModel raises a dirty
 * bit and asks for a rebind. executeBindings later takes and clears those bits under the object
 * lock. When either bit is set, it gives the email, password and URL fields, the logo image, the
 * sign-in button and the remember-me box listeners that forward to the view model. Two reusable
 * holder classes carry the current view model, and when none is set the views receive null in
 * place of the click and check listeners.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import com.telvolia.srp.dashboard.android.R;
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel;

public class FragmentSsoSigninBindingImpl extends FragmentSsoSigninBinding {

    /**
     * Null because this layout includes no other layouts to map.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to their slot in the bindings array for views that have an id but no binding
     * expression (slots 7 to 18 here), while slots 0 to 6 are found through their layout tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.sign_in_guideline, 7);
        sViewsWithIds.put(R.id.sign_in_srp_constraintLayout, 8);
        sViewsWithIds.put(R.id.srp_category_text_view, 9);
        sViewsWithIds.put(R.id.srp_name_text_view, 10);
        sViewsWithIds.put(R.id.sign_in_standard_text_view, 11);
        sViewsWithIds.put(R.id.sign_in_ldap_text_view, 12);
        sViewsWithIds.put(R.id.sign_in_msg, 13);
        sViewsWithIds.put(R.id.forget_password_text_view, 14);
        sViewsWithIds.put(R.id.sign_in_linear_layout, 15);
        sViewsWithIds.put(R.id.login_hint_text_view, 16);
        sViewsWithIds.put(R.id.sign_up_text_view, 17);
        sViewsWithIds.put(R.id.account_list_text_view, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private OnClickListenerImpl mViewModelOnClickedAndroidViewViewOnClickListener;
    @Nullable
    private OnCheckedChangeListenerImpl mViewModelOnCheckedChangeAndroidWidgetCompoundButtonOnCheckedChangeListener;
    // dirty flags, see flag mapping below
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentSsoSigninBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the size of the bindings array, covering slots 0 through 18, so it must stay one
        // above the highest index used in sViewsWithIds and in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentSsoSigninBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, which is why onFieldChange has nothing to
        // handle; the casts must follow the superclass parameter order, since many parameters
        // share a type and a swap would still compile.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[18]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.Button) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.EditText) bindings[4]
            );
        // Clears the tags that were used to locate the bound views, so the views no longer carry
        // them once mapped.
        this.emailEditText.setTag(null);
        this.logoSmallImageView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.passwordEditText.setTag(null);
        this.rememberMeCheckBox.setTag(null);
        this.signInButton.setTag(null);
        this.urlEditText.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Marks everything dirty so the first pass attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 alone is enough to pass the 0x3 test in
                // executeBindings, so a full pass follows whatever bits were set before.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means some change has not yet reached the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 4 is the same id that setViewModel reports through notifyPropertyChanged; any other
        // id returns false, telling the caller that this layout has no such variable.
        if (4 == variableId) {
            setViewModel((com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel ViewModel) {
        // Assigned before the flag is raised, so a rebind triggered by the flag reads the new
        // model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Lets observers of this binding know that the view model property changed, then queues
        // the rebind.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a change arriving during this
        // pass sets fresh bits and gets its own rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so every view in this pass is bound against the same model even
        // if setViewModel runs concurrently.
        LoginViewModel viewModel = mViewModel;
        OnClickListenerImpl viewModelOnClickedAndroidViewViewOnClickListener = null;
        TextWatcher viewModelPasswordTextWatcher = null;
        TextWatcher viewModelUrlTextWatcher = null;
        TextWatcher viewModelEmailTextWatcher = null;
        OnCheckedChangeListenerImpl viewModelOnCheckedChangeAndroidWidgetCompoundButtonOnCheckedChangeListener = null;

        // 0x3 covers both flags: 0x1 after setViewModel and 0x2 after invalidateAll, so either
        // one, for example 0x1 alone, triggers the listener reads.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    // read viewModel::onClicked
                    if (mViewModelOnClickedAndroidViewViewOnClickListener == null) {
                        // Created once and then reused across passes, with only its model
                        // reference updated.
                        mViewModelOnClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    viewModelOnClickedAndroidViewViewOnClickListener = mViewModelOnClickedAndroidViewViewOnClickListener.setValue(viewModel);
                    // read viewModel.passwordTextWatcher
                    viewModelPasswordTextWatcher = viewModel.getPasswordTextWatcher();
                    // read viewModel.urlTextWatcher
                    viewModelUrlTextWatcher = viewModel.getUrlTextWatcher();
                    // read viewModel.emailTextWatcher
                    viewModelEmailTextWatcher = viewModel.getEmailTextWatcher();
                    // read viewModel::onCheckedChange
                    if (mViewModelOnCheckedChangeAndroidWidgetCompoundButtonOnCheckedChangeListener == null) {
                        mViewModelOnCheckedChangeAndroidWidgetCompoundButtonOnCheckedChangeListener = new OnCheckedChangeListenerImpl();
                    }
                    viewModelOnCheckedChangeAndroidWidgetCompoundButtonOnCheckedChangeListener = mViewModelOnCheckedChangeAndroidWidgetCompoundButtonOnCheckedChangeListener.setValue(viewModel);
                }
        }
        // Kept outside the null check, so a null model still reaches the views and their click and
        // check listeners are set to null.
        if ((dirtyFlags & 0x3L) != 0) {
            this.emailEditText.setOnClickListener(viewModelOnClickedAndroidViewViewOnClickListener);
            this.emailEditText.addTextChangedListener(viewModelEmailTextWatcher);
            this.logoSmallImageView.setOnClickListener(viewModelOnClickedAndroidViewViewOnClickListener);
            this.passwordEditText.setOnClickListener(viewModelOnClickedAndroidViewViewOnClickListener);
            this.passwordEditText.addTextChangedListener(viewModelPasswordTextWatcher);
            // Passing no InverseBindingListener means only the forwarding check listener is
            // installed; nothing writes the checked state back into the model.
            CompoundButtonBindingAdapter.setListeners(this.rememberMeCheckBox, viewModelOnCheckedChangeAndroidWidgetCompoundButtonOnCheckedChangeListener, (InverseBindingListener) null);
            this.signInButton.setOnClickListener(viewModelOnClickedAndroidViewViewOnClickListener);
            this.urlEditText.setOnClickListener(viewModelOnClickedAndroidViewViewOnClickListener);
            this.urlEditText.addTextChangedListener(viewModelUrlTextWatcher);
        }
    }
    /**
     * Forwards checkbox changes to the view model it holds.
     */
    public static class OnCheckedChangeListenerImpl implements android.widget.CompoundButton.OnCheckedChangeListener{
        private com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel value;
        public OnCheckedChangeListenerImpl setValue(com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller pass the result straight to a view
            // and detach the listener.
            return value == null ? null : this;
        }
        @Override
        public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
            // Relies on value being non-null, which holds because the instance is only handed out
            // when setValue received a model.
            this.value.onCheckedChange(arg0, arg1); 
        }
    }
    /**
     * Forwards clicks from every clickable view in this layout to the single onClicked method of
     * the held view model.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel value;
        public OnClickListenerImpl setValue(com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // The clicked view is passed on, so onClicked can tell the source views apart.
            this.value.onClicked(arg0); 
        }
    }
}
// flag mapping
//   flag 0 (0x1L): viewModel
//   flag 1 (0x2L): viewModel.null
// end
