/*
 * Gives typed access to the views of the adapter_wall_event_list_item_trophy layout: the inner
 * layout, an info text view and a nested two-line header binding. The binding is obtained either
 * by inflating the layout or by binding an already inflated view. Every inflate overload without a
 * component adds DataBindingUtil's default component and forwards; the concrete subclass fills the
 * fields through the protected constructor.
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
public abstract class AdapterWallEventListItemTrophyBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout wallBackground;

  /**
   * Typed as the two-line header binding, so callers reach that header's views through it.
   */
  @NonNull
  public final ContainerGameEventHeader2LinesBinding wallEventHeader;

  @NonNull
  public final AppTextView wallEventInfo;

  protected AdapterWallEventListItemTrophyBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout wallBackground,
      ContainerGameEventHeader2LinesBinding wallEventHeader, AppTextView wallEventInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wallBackground = wallBackground;
    this.wallEventHeader = wallEventHeader;
    // Making the header a contained binding ties its rebind requests to this one; it reads the
    // field, so the assignment comes first.
    setContainedBinding(this.wallEventHeader);
    this.wallEventInfo = wallEventInfo;
  }

  @NonNull
  public static AdapterWallEventListItemTrophyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root supplies layout parameters only and the returned view is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemTrophyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterWallEventListItemTrophyBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_trophy, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterWallEventListItemTrophyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemTrophyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the returned root is unattached and gets no layout parameters from a
    // container.
    return ViewDataBinding.<AdapterWallEventListItemTrophyBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_trophy, null, false, component);
  }

  public static AdapterWallEventListItemTrophyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterWallEventListItemTrophyBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Skips inflation and wraps a view built from this layout; any other view makes the cast fail.
    return (AdapterWallEventListItemTrophyBinding)bind(component, view, R.layout.adapter_wall_event_list_item_trophy);
  }
}
