/*
 * Abstract binding for the wall notification header layout. It exposes title, subtitle and date
 * text views, with no icon, as public final fields and offers static factories that inflate or
 * bind that layout. Factories without a component argument forward to the overload that takes one,
 * passing DataBindingUtil.getDefaultComponent(). That overload hands the layout id to the
 * ViewDataBinding helpers, which choose the concrete class. The constructor sets the fields once,
 * after the subclass has mapped the views.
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

public abstract class ContainerWallNotificationHeaderBinding extends ViewDataBinding {
  @NonNull
  public final AppTextView gameEventDate;

  @NonNull
  public final AppTextView gameEventSubTitle;

  @NonNull
  public final AppTextView gameEventTitle;

  protected ContainerWallNotificationHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppTextView gameEventDate, AppTextView gameEventSubTitle,
      AppTextView gameEventTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventDate = gameEventDate;
    this.gameEventSubTitle = gameEventSubTitle;
    this.gameEventTitle = gameEventTitle;
  }

  @NonNull
  public static ContainerWallNotificationHeaderBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ContainerWallNotificationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated tree joins root; when it is false, root still
    // supplies the layout params.
    return ViewDataBinding.<ContainerWallNotificationHeaderBinding>inflateInternal(inflater, R.layout.container_wall_notification_header, root, attachToRoot, component);
  }

  @NonNull
  public static ContainerWallNotificationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent, so the result is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerWallNotificationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and false, the root view gets no parent-derived layout params and stays
    // detached.
    return ViewDataBinding.<ContainerWallNotificationHeaderBinding>inflateInternal(inflater, R.layout.container_wall_notification_header, null, false, component);
  }

  public static ContainerWallNotificationHeaderBinding bind(@NonNull View view) {
    // The view must be the root of container_wall_notification_header that is already inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ContainerWallNotificationHeaderBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id decides which generated binding class is built around the view, and the result
    // is cast to this type.
    return (ContainerWallNotificationHeaderBinding)bind(component, view, R.layout.container_wall_notification_header);
  }
}
