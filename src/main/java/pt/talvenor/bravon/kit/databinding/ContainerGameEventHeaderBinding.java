/*
 * Abstract binding for the event header layout. It exposes the icon, title and date views as
 * public final fields and offers static factories that inflate or bind that layout. Factories
 * without a component argument forward to the overload that takes one, passing
 * DataBindingUtil.getDefaultComponent(). That overload hands the layout id to the ViewDataBinding
 * helpers, which choose the concrete class. Subclasses set the fields once in the constructor,
 * after the views are mapped.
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
import pt.talvenor.tools.views.CircleImageView;

public abstract class ContainerGameEventHeaderBinding extends ViewDataBinding {
  @NonNull
  public final AppTextView gameEventDate;

  @NonNull
  public final CircleImageView gameEventIcon;

  @NonNull
  public final AppTextView gameEventTitle;

  protected ContainerGameEventHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppTextView gameEventDate, CircleImageView gameEventIcon,
      AppTextView gameEventTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventDate = gameEventDate;
    this.gameEventIcon = gameEventIcon;
    this.gameEventTitle = gameEventTitle;
  }

  @NonNull
  public static ContainerGameEventHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which is null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerGameEventHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated tree is added to root; when it is false, root
    // still supplies the layout params.
    return ViewDataBinding.<ContainerGameEventHeaderBinding>inflateInternal(inflater, R.layout.container_game_event_header, root, attachToRoot, component);
  }

  @NonNull
  public static ContainerGameEventHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent, so the result is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerGameEventHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, no parent-derived layout params apply and the root stays
    // detached.
    return ViewDataBinding.<ContainerGameEventHeaderBinding>inflateInternal(inflater, R.layout.container_game_event_header, null, false, component);
  }

  public static ContainerGameEventHeaderBinding bind(@NonNull View view) {
    // The view must be the root of container_game_event_header that is already inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ContainerGameEventHeaderBinding bind(@NonNull View view, @Nullable Object component
      ) {
    // The layout id selects the generated binding class built around the view, and the result is
    // cast to this type.
    return (ContainerGameEventHeaderBinding)bind(component, view, R.layout.container_game_event_header);
  }
}
