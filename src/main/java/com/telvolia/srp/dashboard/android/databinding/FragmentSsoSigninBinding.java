/*
 * Declares the typed view handle for the fragment_sso_signin sign-in screen. It holds final
 * references to eighteen views, from the URL, email and password fields to the remember-me check
 * box and the sign-in button, plus one bindable LoginViewModel. The factory methods inflate
 * R.layout.fragment_sso_signin or attach to an existing root through ViewDataBinding. setViewModel
 * is the only abstract member, so the returned instance must supply how a view model reaches the
 * views.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.telvolia.srp.dashboard.android.R;
import com.telvolia.srp.dashboard.android.viewmodel.LoginViewModel;

/**
 * Abstract because setViewModel has no body here.
 */
public abstract class FragmentSsoSigninBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountListTextView;

  @NonNull
  public final EditText emailEditText;

  @NonNull
  public final TextView forgetPasswordTextView;

  @NonNull
  public final TextView loginHintTextView;

  @NonNull
  public final ImageView logoSmallImageView;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final CheckBox rememberMeCheckBox;

  @NonNull
  public final Button signInButton;

  /**
   * A Guideline is a ConstraintLayout helper that positions other children and draws nothing
   * itself.
   */
  @NonNull
  public final Guideline signInGuideline;

  @NonNull
  public final TextView signInLdapTextView;

  @NonNull
  public final LinearLayout signInLinearLayout;

  @NonNull
  public final TextView signInMsg;

  @NonNull
  public final ConstraintLayout signInSrpConstraintLayout;

  @NonNull
  public final TextView signInStandardTextView;

  @NonNull
  public final TextView signUpTextView;

  @NonNull
  public final TextView srpCategoryTextView;

  @NonNull
  public final TextView srpNameTextView;

  @NonNull
  public final EditText urlEditText;

  /**
   * Null until setViewModel is called; getViewModel returns whatever was last stored here.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  /**
   * Stores each view as passed, with no null checks, so the caller must supply every view the
   * layout contains.
   */
  protected FragmentSsoSigninBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountListTextView, EditText emailEditText, TextView forgetPasswordTextView,
      TextView loginHintTextView, ImageView logoSmallImageView, EditText passwordEditText,
      CheckBox rememberMeCheckBox, Button signInButton, Guideline signInGuideline,
      TextView signInLdapTextView, LinearLayout signInLinearLayout, TextView signInMsg,
      ConstraintLayout signInSrpConstraintLayout, TextView signInStandardTextView,
      TextView signUpTextView, TextView srpCategoryTextView, TextView srpNameTextView,
      EditText urlEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountListTextView = accountListTextView;
    this.emailEditText = emailEditText;
    this.forgetPasswordTextView = forgetPasswordTextView;
    this.loginHintTextView = loginHintTextView;
    this.logoSmallImageView = logoSmallImageView;
    this.passwordEditText = passwordEditText;
    this.rememberMeCheckBox = rememberMeCheckBox;
    this.signInButton = signInButton;
    this.signInGuideline = signInGuideline;
    this.signInLdapTextView = signInLdapTextView;
    this.signInLinearLayout = signInLinearLayout;
    this.signInMsg = signInMsg;
    this.signInSrpConstraintLayout = signInSrpConstraintLayout;
    this.signInStandardTextView = signInStandardTextView;
    this.signUpTextView = signUpTextView;
    this.srpCategoryTextView = srpCategoryTextView;
    this.srpNameTextView = srpNameTextView;
    this.urlEditText = urlEditText;
  }

  public LoginViewModel getViewModel() {
    return (mViewModel);
  }

  /**
   * Implementations decide how a new LoginViewModel, or null, is pushed into the views.
   */
  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @NonNull
  public static FragmentSsoSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSsoSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated hierarchy is added to root right away.
    return ViewDataBinding.<FragmentSsoSigninBinding>inflateInternal(inflater, R.layout.fragment_sso_signin, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSsoSigninBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSsoSigninBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with no parent, so the caller adds the root to a container.
    return ViewDataBinding.<FragmentSsoSigninBinding>inflateInternal(inflater, R.layout.fragment_sso_signin, null, false, component);
  }

  public static FragmentSsoSigninBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSsoSigninBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the view to be the root of a fragment_sso_signin layout.
    return (FragmentSsoSigninBinding)bind(component, view, R.layout.fragment_sso_signin);
  }
}
