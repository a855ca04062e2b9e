/*
 * Typed access to the adapter_game_event_list_item layout through three members: a footer view, an
 * included header binding and an info text view. The inflate overloads create the layout through
 * ViewDataBinding.inflateInternal, and the bind overloads attach to an existing view of it. The
 * short forms pass DataBindingUtil.getDefaultComponent(). A subclass hands in the views it has
 * found through the protected constructor.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;
import pt.talvenor.bravon.kit.ui.components.AppTextView;

public abstract class AdapterGameEventListItemBinding extends ViewDataBinding {
  @NonNull
  public final View gameEventFooter;

  @NonNull
  public final ContainerGameEventHeaderBinding gameEventHeader;

  @NonNull
  public final AppTextView gameEventInfo;

  protected AdapterGameEventListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View gameEventFooter, ContainerGameEventHeaderBinding gameEventHeader,
      AppTextView gameEventInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventFooter = gameEventFooter;
    this.gameEventHeader = gameEventHeader;
    // Must run after the header field is set. It makes the header a child binding so that rebinds
    // and lifecycle changes on this binding can reach it.
    setContainedBinding(this.gameEventHeader);
    this.gameEventInfo = gameEventInfo;
  }

  @NonNull
  public static AdapterGameEventListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterGameEventListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the root detached; the overload that takes a
    // root supplies layout params from a parent.
    return ViewDataBinding.<AdapterGameEventListItemBinding>inflateInternal(inflater, R.layout.adapter_game_event_list_item, null, false, component);
  }

  @NonNull
  public static AdapterGameEventListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterGameEventListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root, and the returned binding still
    // wraps the inflated layout.
    return ViewDataBinding.<AdapterGameEventListItemBinding>inflateInternal(inflater, R.layout.adapter_game_event_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterGameEventListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterGameEventListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view being the root of this layout; the layout id tells the library which
    // binding class to build.
    return (AdapterGameEventListItemBinding)bind(component, view, R.layout.adapter_game_event_list_item);
  }
}
