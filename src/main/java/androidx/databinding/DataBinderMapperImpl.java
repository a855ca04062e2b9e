package androidx.databinding;

/**
 * Stand-in for the app-level mapper the data binding compiler generates. DataBindingUtil creates
 * it; it merges this module's mapper (and, through its dependencies, the base adapters mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new pt.talvenor.bravon.kit.DataBinderMapperImpl());
  }
}
