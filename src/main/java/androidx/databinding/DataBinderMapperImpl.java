package androidx.databinding;

/** The mapper DataBindingUtil looks up by name: it merges the app's own mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Registers the app's mapper, so this app's layout tags resolve to its binding classes.
    addMapper(new com.telvolia.srp.dashboard.android.DataBinderMapperImpl());
  }
}
