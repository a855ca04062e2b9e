/*
 * Holds typed references to the three AppTextView children of the
 * container_wall_notification_header_colored layout, and offers static factories that either
 * inflate that layout or attach to a view already inflated from it. The overloads without a
 * component fill in DataBindingUtil's default component and pass on to the Object-taking variants.
 * Those variants call ViewDataBinding.inflateInternal or bind with this layout id, and the data
 * binding library returns the matching concrete instance. The layout id and this class must stay
 * in step, since every factory casts the result to this type.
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

/**
 * Abstract: a subclass does the view lookup and the rebind cycle, while callers read the three
 * text views through the public final fields.
 */
public abstract class ContainerWallNotificationHeaderColoredBinding extends ViewDataBinding {
  @NonNull
  public final AppTextView gameEventDate;

  @NonNull
  public final AppTextView gameEventSubTitle;

  @NonNull
  public final AppTextView gameEventTitle;

  /**
   * Stores the views it is handed in date, subtitle, title order; _localFieldCount tells the base
   * class how many observable fields it must track.
   */
  protected ContainerWallNotificationHeaderColoredBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppTextView gameEventDate, AppTextView gameEventSubTitle,
      AppTextView gameEventTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventDate = gameEventDate;
    this.gameEventSubTitle = gameEventSubTitle;
    this.gameEventTitle = gameEventTitle;
  }

  /**
   * Inflates the layout against root; with attachToRoot false, the result is not added to root.
   */
  @NonNull
  public static ContainerWallNotificationHeaderColoredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerWallNotificationHeaderColoredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ContainerWallNotificationHeaderColoredBinding>inflateInternal(inflater, R.layout.container_wall_notification_header_colored, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and unattached, so the caller must add the returned root view to a
   * hierarchy itself.
   */
  @NonNull
  public static ContainerWallNotificationHeaderColoredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerWallNotificationHeaderColoredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ContainerWallNotificationHeaderColoredBinding>inflateInternal(inflater, R.layout.container_wall_notification_header_colored, null, false, component);
  }

  /**
   * The view must be the root of a view tree inflated from this layout, because lookup is done by
   * this layout's id.
   */
  public static ContainerWallNotificationHeaderColoredBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ContainerWallNotificationHeaderColoredBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only because the library resolves this layout id to a subclass of this type.
    return (ContainerWallNotificationHeaderColoredBinding)bind(component, view, R.layout.container_wall_notification_header_colored);
  }
}
