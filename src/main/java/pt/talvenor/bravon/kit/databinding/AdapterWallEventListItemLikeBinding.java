/*
 * Exposes the views of the adapter_wall_event_list_item_like layout as public final fields and
 * produces a binding either by inflating that layout or by attaching to a view already inflated
 * from it. The overloads without a component pass DataBindingUtil's default component on to the
 * overloads that take one. A concrete subclass supplies the views through the protected
 * constructor, so each field is set exactly once.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;
import pt.talvenor.bravon.kit.ui.components.AppTextView;

@SuppressWarnings("unchecked")
public abstract class AdapterWallEventListItemLikeBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout wallBackground;

  @NonNull
  public final ContainerGameEventHeaderBinding wallEventHeader;

  @NonNull
  public final AppTextView wallEventInfo;

  /**
   * _localFieldCount is handed to ViewDataBinding and sizes the number of observed objects the
   * subclass can track; the views arrive already located in the inflated tree.
   */
  protected AdapterWallEventListItemLikeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout wallBackground,
      ContainerGameEventHeaderBinding wallEventHeader, AppTextView wallEventInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wallBackground = wallBackground;
    this.wallEventHeader = wallEventHeader;
    // Registering the header as contained links its rebinds to this binding; the call reads the
    // field, so it has to come after the assignment above.
    setContainedBinding(this.wallEventHeader);
    this.wallEventInfo = wallEventInfo;
  }

  @NonNull
  public static AdapterWallEventListItemLikeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends its layout parameters and the returned view is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemLikeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterWallEventListItemLikeBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_like, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterWallEventListItemLikeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemLikeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the root view comes back detached and without parent-derived
    // layout parameters.
    return ViewDataBinding.<AdapterWallEventListItemLikeBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_like, null, false, component);
  }

  public static AdapterWallEventListItemLikeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterWallEventListItemLikeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Builds a binding over an existing view without inflating again; the cast holds only when the
    // view came from this layout.
    return (AdapterWallEventListItemLikeBinding)bind(component, view, R.layout.adapter_wall_event_list_item_like);
  }
}
