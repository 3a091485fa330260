/*
 * Implements the event list item binding by recording changes in a dirty-bit mask and applying
 * them in executeBindings. Each setter stores its value, sets its own bit (doc 0x1, isExpanded
 * 0x2, clickListener 0x4) and requests a rebind. invalidateAll sets 0x8, which every update branch
 * also accepts. executeBindings copies and clears the mask under the object lock, then writes the
 * item's text, the visibilities and arrow drawable from the expanded flag, and the click listener
 * on the button and the root row. The constructor ends with invalidateAll, so the first pass
 * writes every bound view.
 */
package com.telvolia.srp.dashboard.android.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.telvolia.srp.dashboard.android.R;
import com.telvolia.srpmodule.android.common.data.event.DocumentsItem;

public class EventListItemBindingImpl extends EventListItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps R.id.expand_event_image_background to slot 10 of the array mapBindings fills; the
   * constructor passes that slot on as expandEventImageBackground.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.expand_event_image_background, 10);
  }

  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public EventListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Allocates 11 slots: index 0 is the root RelativeLayout and indexes 1 to 10 are the views
    // handed to the superclass constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private EventListItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order differs from parameter order; for example the title text view is slot 3 and the
    // time text view is slot 4, so swapping indexes would send data to the wrong views.
    super(bindingComponent, root, 0
        , (View) bindings[5]
        , (FrameLayout) bindings[10]
        , (ImageButton) bindings[7]
        , (ImageView) bindings[1]
        , (ImageView) bindings[2]
        , (TextView) bindings[9]
        , (TextView) bindings[6]
        , (RelativeLayout) bindings[8]
        , (TextView) bindings[4]
        , (TextView) bindings[3]
        );
    // Resets each captured view's tag to null; expandEventImageBackground, which is found by id,
    // is left untouched.
    this.eventDivide.setTag(null);
    this.expandEventImageButton.setTag(null);
    this.hintEventImageView.setTag(null);
    this.hintEventImageView2.setTag(null);
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.messageDetailTextView.setTag(null);
    this.messageEventTextView.setTag(null);
    this.subEventItem.setTag(null);
    this.timeEventTextView.setTag(null);
    this.titleEventTextView.setTag(null);
    // Registers this binding on the root view before the first rebind is requested.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x8 alone is enough, because each update branch tests a mask
        // that includes it (0x9, 0xa, 0xc).
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts as pending, including the all-ones starting value.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Returns false for an id that matches none of the three variables; for id 2 the cast
      // unboxes to boolean, so a null or non-Boolean value throws.
      if (5 == variableId) {
        setDoc((DocumentsItem) variable);
      }
      else if (2 == variableId) {
        setIsExpanded((boolean) variable);
      }
      else if (6 == variableId) {
        setClickListener((View.OnClickListener) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  @Override
  public void setDoc(@Nullable DocumentsItem Doc) {
    // The field is written before the lock is taken, so only the bit update is synchronized;
    // notifyPropertyChanged uses the same id 5 that setVariable maps to setDoc.
    this.mDoc = Doc;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }
  @Override
  public void setIsExpanded(boolean IsExpanded) {
    // Bit 0x2 drives every visibility change and the arrow drawable in executeBindings.
    this.mIsExpanded = IsExpanded;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Override
  public void setClickListener(@Nullable View.OnClickListener ClickListener) {
    // Bit 0x4 reaches only the listener branch; passing null removes the listener from both views.
    this.mClickListener = ClickListener;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no field change ever triggers a rebind here.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Snapshot and reset under the lock, so a setter that runs during this pass sets a bit for the
    // next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String doceventName = null;
    java.lang.String doccontent = null;
    int isExpandedViewINVISIBLEViewVISIBLE = 0;
    int isExpandedViewGONEViewVISIBLE = 0;
    Drawable isExpandedExpandEventImageButtonAndroidDrawableListArrowUpNormalExpandEventImageButtonAndroidDrawableListArrowDownNormal = null;
    DocumentsItem doc = mDoc;
    boolean isExpanded = mIsExpanded;
    int isExpandedViewVISIBLEViewINVISIBLE = 0;
    int isExpandedViewVISIBLEViewGONE = 0;
    java.lang.String doccurrentTime = null;
    View.OnClickListener clickListener = mClickListener;

    if ((dirtyFlags & 0x9L) != 0) {



        // With a null doc the three strings stay null, and the text views are given null text.
        if (doc != null) {
            // read doc.eventName
            doceventName = doc.getEventName();
            // read doc.content
            doccontent = doc.getContent();
            // read doc.currentTime
            doccurrentTime = doc.getCurrentTime();
        }
    }
    // Example: setIsExpanded(true) sets 0x2, and 0x2 & 0xa is nonzero, so eventDivide and
    // hintEventImageView2 become INVISIBLE, messageEventTextView becomes GONE, and
    // hintEventImageView and subEventItem become VISIBLE; false gives the reverse.
    if ((dirtyFlags & 0xaL) != 0) {



            // read isExpanded ? View.INVISIBLE : View.VISIBLE
            isExpandedViewINVISIBLEViewVISIBLE = ((isExpanded) ? (View.INVISIBLE) : (View.VISIBLE));
            // read isExpanded ? View.GONE : View.VISIBLE
            isExpandedViewGONEViewVISIBLE = ((isExpanded) ? (View.GONE) : (View.VISIBLE));
            // read isExpanded ? View.VISIBLE : View.INVISIBLE
            isExpandedViewVISIBLEViewINVISIBLE = ((isExpanded) ? (View.VISIBLE) : (View.INVISIBLE));
            // read isExpanded ? View.VISIBLE : View.GONE
            isExpandedViewVISIBLEViewGONE = ((isExpanded) ? (View.VISIBLE) : (View.GONE));
        if((dirtyFlags & 0xaL) != 0) {
            if(isExpanded) {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x2000L;
            }
            else {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
            }
        }
            // read isExpanded ? @drawable/list_arrow_up_normal : @drawable/list_arrow_down_normal
            isExpandedExpandEventImageButtonAndroidDrawableListArrowUpNormalExpandEventImageButtonAndroidDrawableListArrowDownNormal = ((isExpanded) ? (getDrawableFromResource(expandEventImageButton, R.drawable.list_arrow_up_normal)) : (getDrawableFromResource(expandEventImageButton, R.drawable.list_arrow_down_normal)));
    }

    // Views are written only after every value is computed; the button background is the up arrow
    // when expanded and the down arrow otherwise.
    if ((dirtyFlags & 0xaL) != 0) {

        this.eventDivide.setVisibility(isExpandedViewINVISIBLEViewVISIBLE);
        ViewBindingAdapter.setBackground(this.expandEventImageButton, isExpandedExpandEventImageButtonAndroidDrawableListArrowUpNormalExpandEventImageButtonAndroidDrawableListArrowDownNormal);
        this.hintEventImageView.setVisibility(isExpandedViewVISIBLEViewINVISIBLE);
        this.hintEventImageView2.setVisibility(isExpandedViewINVISIBLEViewVISIBLE);
        this.messageEventTextView.setVisibility(isExpandedViewGONEViewVISIBLE);
        this.subEventItem.setVisibility(isExpandedViewVISIBLEViewGONE);
    }
    // The same listener goes on the expand button and the whole row, so a tap on either one
    // reaches the single handler.
    if ((dirtyFlags & 0xcL) != 0) {

        this.expandEventImageButton.setOnClickListener(clickListener);
        this.mboundView0.setOnClickListener(clickListener);
    }
    if ((dirtyFlags & 0x9L) != 0) {

        // Both message views get the item's content; which one is visible follows isExpanded,
        // since messageEventTextView is GONE when expanded.
        TextViewBindingAdapter.setText(this.messageDetailTextView, doccontent);
        TextViewBindingAdapter.setText(this.messageEventTextView, doccontent);
        TextViewBindingAdapter.setText(this.timeEventTextView, doccurrentTime);
        TextViewBindingAdapter.setText(this.titleEventTextView, doceventName);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
