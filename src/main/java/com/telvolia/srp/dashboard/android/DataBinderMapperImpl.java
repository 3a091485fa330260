/*
 * Resolves a layout resource id to its binding instance and answers two reverse lookups: tag
 * string to layout id, and variable id to variable name. getDataBinder maps the resource id to a
 * small internal constant. It then checks the root view's tag against the single tag that layout
 * accepts before it constructs the matching Impl. The View[] overload delegates to it with the
 * first view. Each nested holder fills its table in a static initializer, so the table is built on
 * the holder's first use. collectDependencies supplies the base-adapters mapper alongside this
 * one.
 */
package com.telvolia.srp.dashboard.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telvolia.srp.dashboard.android.databinding.EventListItemBindingImpl;
import com.telvolia.srp.dashboard.android.databinding.EventSectionItemBindingImpl;
import com.telvolia.srp.dashboard.android.databinding.FragmentSsoSigninBindingImpl;
import com.telvolia.srp.dashboard.android.databinding.FragmentTimeRangeBindingImpl;
import com.telvolia.srp.dashboard.android.databinding.GroupListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Maps each bound layout of the app to its binding class, checking the root's layout tag. */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the id is not one of these five layouts.
   */
  private static final int LAYOUT_EVENTLISTITEM = 1;
  private static final int LAYOUT_EVENTSECTIONITEM = 2;
  private static final int LAYOUT_FRAGMENTSSOSIGNIN = 3;
  private static final int LAYOUT_FRAGMENTTIMERANGE = 4;
  private static final int LAYOUT_GROUPLISTITEM = 5;

  /**
   * Keys are R.layout ids and values are the constants above; the capacity of 5 matches the five
   * entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_list_item, LAYOUT_EVENTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_section_item, LAYOUT_EVENTSECTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sso_signin, LAYOUT_FRAGMENTSSOSIGNIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_time_range, LAYOUT_FRAGMENTTIMERANGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.group_list_item, LAYOUT_GROUPLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id that is not in the table gives 0, the if is skipped and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // A known layout's root must carry a tag. A null tag fails at once with a RuntimeException
      // rather than producing a binding that was never checked.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only the "_0" tag of each layout is accepted. A known layout whose tag differs breaks out
      // of the switch and reaches the IllegalArgumentException, so a known id never yields null.
      switch (localizedLayoutId) {
        case LAYOUT_EVENTLISTITEM:
          if ("layout/event_list_item_0".equals(tag)) return new EventListItemBindingImpl(component, view);
          break;
        case LAYOUT_EVENTSECTIONITEM:
          if ("layout/event_section_item_0".equals(tag)) return new EventSectionItemBindingImpl(component, view);
          break;
        case LAYOUT_FRAGMENTSSOSIGNIN:
          if ("layout/fragment_sso_signin_0".equals(tag)) return new FragmentSsoSigninBindingImpl(component, view);
          break;
        case LAYOUT_FRAGMENTTIMERANGE:
          if ("layout/fragment_time_range_0".equals(tag)) return new FragmentTimeRangeBindingImpl(component, view);
          break;
        case LAYOUT_GROUPLISTITEM:
          if ("layout/group_list_item_0".equals(tag)) return new GroupListItemBindingImpl(component, view);
          break;
      }
      throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }
    // Null is returned only for ids absent from the table; an unknown layout is not an error here.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null. Otherwise only views[0] is checked and bound, and any
    // further roots are ignored.
    if (views == null || views.length == 0) {
      return null;
    }
    return getDataBinder(component, views[0], layoutId);
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag, so callers cannot tell the two apart.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // This gives null for an id with no entry. For example, 3 falls between BR.isExpanded (2) and
    // BR.viewModel (4) and is unassigned.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The table is built only when convertBrIdToString first touches this holder.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.name, "name");
      sKeys.put(BR.isExpanded, "isExpanded");
      sKeys.put(BR.viewModel, "viewModel");
      sKeys.put(BR.doc, "doc");
      sKeys.put(BR.clickListener, "clickListener");
    }
  }

  /**
   * It is keyed by the same tag strings that getDataBinder compares, so getLayoutId and
   * getDataBinder accept exactly the same five tags.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/event_list_item_0", R.layout.event_list_item);
      sKeys.put("layout/event_section_item_0", R.layout.event_section_item);
      sKeys.put("layout/fragment_sso_signin_0", R.layout.fragment_sso_signin);
      sKeys.put("layout/fragment_time_range_0", R.layout.fragment_time_range);
      sKeys.put("layout/group_list_item_0", R.layout.group_list_item);
    }
  }
}
