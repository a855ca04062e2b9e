/*
 * Abstract binding for the highlighted event header layout. It exposes the icon, title and date
 * views as public final fields, together with static factories that inflate or bind that layout.
 * Factories without a component argument forward to the overload that takes one, using
 * DataBindingUtil.getDefaultComponent(). That overload passes the layout id to the ViewDataBinding
 * helpers, which pick the concrete class. Subclasses set the fields once, from the constructor,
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

public abstract class ContainerGameEventHeaderHighlightBinding extends ViewDataBinding {
  @NonNull
  public final AppTextView gameEventDate;

  @NonNull
  public final CircleImageView gameEventIcon;

  @NonNull
  public final AppTextView gameEventTitle;

  protected ContainerGameEventHeaderHighlightBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppTextView gameEventDate, CircleImageView gameEventIcon,
      AppTextView gameEventTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventDate = gameEventDate;
    this.gameEventIcon = gameEventIcon;
    this.gameEventTitle = gameEventTitle;
  }

  @NonNull
  public static ContainerGameEventHeaderHighlightBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ContainerGameEventHeaderHighlightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated tree joins root; when it is false, root still
    // supplies the layout params.
    return ViewDataBinding.<ContainerGameEventHeaderHighlightBinding>inflateInternal(inflater, R.layout.container_game_event_header_highlight, root, attachToRoot, component);
  }

  @NonNull
  public static ContainerGameEventHeaderHighlightBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating without a parent, so the result is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerGameEventHeaderHighlightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the root view gets no parent-derived layout params and stays
    // detached.
    return ViewDataBinding.<ContainerGameEventHeaderHighlightBinding>inflateInternal(inflater, R.layout.container_game_event_header_highlight, null, false, component);
  }

  public static ContainerGameEventHeaderHighlightBinding bind(@NonNull View view) {
    // The view must be the root of container_game_event_header_highlight that is already inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ContainerGameEventHeaderHighlightBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id decides which generated binding class is built around the view before the cast
    // to this type.
    return (ContainerGameEventHeaderHighlightBinding)bind(component, view, R.layout.container_game_event_header_highlight);
  }
}
