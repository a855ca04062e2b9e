/*
 * Abstract binding for the two-line event header layout. It exposes the icon, title, subtitle and
 * date views as public final fields and offers static factories that inflate or bind that layout.
 * Each factory without a component argument forwards to the matching overload that takes one,
 * passing DataBindingUtil.getDefaultComponent(). That overload hands the layout id to the
 * ViewDataBinding helpers, which pick the concrete binding class. Subclasses call the constructor
 * after mapping the views, and the fields never change after that.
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

public abstract class ContainerGameEventHeader2LinesBinding extends ViewDataBinding {
  @NonNull
  public final AppTextView gameEventDate;

  @NonNull
  public final CircleImageView gameEventIcon;

  @NonNull
  public final AppTextView gameEventSubTitle;

  @NonNull
  public final AppTextView gameEventTitle;

  protected ContainerGameEventHeader2LinesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppTextView gameEventDate, CircleImageView gameEventIcon,
      AppTextView gameEventSubTitle, AppTextView gameEventTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventDate = gameEventDate;
    this.gameEventIcon = gameEventIcon;
    this.gameEventSubTitle = gameEventSubTitle;
    this.gameEventTitle = gameEventTitle;
  }

  @NonNull
  public static ContainerGameEventHeader2LinesBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ContainerGameEventHeader2LinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated tree is added to root; when it is false, root
    // still supplies the layout params.
    return ViewDataBinding.<ContainerGameEventHeader2LinesBinding>inflateInternal(inflater, R.layout.container_game_event_header_2_lines, root, attachToRoot, component);
  }

  @NonNull
  public static ContainerGameEventHeader2LinesBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the result is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerGameEventHeader2LinesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the root view gets no parent-derived layout params and stays
    // detached.
    return ViewDataBinding.<ContainerGameEventHeader2LinesBinding>inflateInternal(inflater, R.layout.container_game_event_header_2_lines, null, false, component);
  }

  public static ContainerGameEventHeader2LinesBinding bind(@NonNull View view) {
    // The view must be the root of container_game_event_header_2_lines that is already inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ContainerGameEventHeader2LinesBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id selects which generated binding class is built around the view, and the result
    // is cast to this type.
    return (ContainerGameEventHeader2LinesBinding)bind(component, view, R.layout.container_game_event_header_2_lines);
  }
}
