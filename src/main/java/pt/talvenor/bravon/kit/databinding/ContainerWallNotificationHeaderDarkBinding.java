/*
 * Holds typed references to the three AppTextView children of the
 * container_wall_notification_header_dark layout, and offers static factories that inflate that
 * layout or attach to a view already inflated from it. The overloads without a component use
 * DataBindingUtil's default component and forward to the Object-taking variants. Those variants
 * call ViewDataBinding.inflateInternal or bind with this layout id, and the library returns the
 * matching concrete instance. The result is cast to this type, so the layout id used here must
 * belong to a layout bound by a subclass of this class.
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
 * Abstract: a subclass performs the view lookup and the rebind cycle, while callers use the three
 * public final text view fields.
 */
public abstract class ContainerWallNotificationHeaderDarkBinding extends ViewDataBinding {
  @NonNull
  public final AppTextView gameEventDate;

  @NonNull
  public final AppTextView gameEventSubTitle;

  @NonNull
  public final AppTextView gameEventTitle;

  /**
   * Stores the views in date, subtitle, title order; _localFieldCount is the number of observable
   * fields the base class will track.
   */
  protected ContainerWallNotificationHeaderDarkBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppTextView gameEventDate, AppTextView gameEventSubTitle,
      AppTextView gameEventTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventDate = gameEventDate;
    this.gameEventSubTitle = gameEventSubTitle;
    this.gameEventTitle = gameEventTitle;
  }

  /**
   * Inflates against root; when attachToRoot is false, the result is not added to root.
   */
  @NonNull
  public static ContainerWallNotificationHeaderDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerWallNotificationHeaderDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ContainerWallNotificationHeaderDarkBinding>inflateInternal(inflater, R.layout.container_wall_notification_header_dark, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and unattached; the caller is responsible for placing the returned
   * root view.
   */
  @NonNull
  public static ContainerWallNotificationHeaderDarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static ContainerWallNotificationHeaderDarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ContainerWallNotificationHeaderDarkBinding>inflateInternal(inflater, R.layout.container_wall_notification_header_dark, null, false, component);
  }

  /**
   * The view has to be the root of a view tree inflated from this layout, because lookup uses this
   * layout's id.
   */
  public static ContainerWallNotificationHeaderDarkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static ContainerWallNotificationHeaderDarkBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast is valid only because the library maps this layout id to a subclass of this type.
    return (ContainerWallNotificationHeaderDarkBinding)bind(component, view, R.layout.container_wall_notification_header_dark);
  }
}
