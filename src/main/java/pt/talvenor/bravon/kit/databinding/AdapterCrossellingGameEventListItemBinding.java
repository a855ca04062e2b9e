/*
 * Gives typed access to the views of the adapter_crosselling_game_event_list_item layout: a footer
 * view, an included header binding, an info text, a circular user image, and text views for the
 * user's position and name. The static inflate overloads build that layout through
 * ViewDataBinding.inflateInternal, and the bind overloads wrap a view that is already inflated.
 * Overloads that take no component pass DataBindingUtil.getDefaultComponent(). The constructor is
 * protected, so a concrete subclass has to supply view instances it has already found in the
 * layout.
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

public abstract class AdapterCrossellingGameEventListItemBinding extends ViewDataBinding {
  @NonNull
  public final View gameEventFooter;

  @NonNull
  public final ContainerGameEventHeaderBinding gameEventHeader;

  @NonNull
  public final AppTextView gameEventInfo;

  @NonNull
  public final CircleImageView userImage;

  @NonNull
  public final AppTextView userPosition;

  @NonNull
  public final AppTextView username;

  protected AdapterCrossellingGameEventListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View gameEventFooter, ContainerGameEventHeaderBinding gameEventHeader,
      AppTextView gameEventInfo, CircleImageView userImage, AppTextView userPosition,
      AppTextView username) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventFooter = gameEventFooter;
    this.gameEventHeader = gameEventHeader;
    // Registers the header as a child binding so that rebinds, lifecycle changes and
    // pending-binding checks on this binding can reach it. It must come after the field assignment
    // because it reads the field.
    setContainedBinding(this.gameEventHeader);
    this.gameEventInfo = gameEventInfo;
    this.userImage = userImage;
    this.userPosition = userPosition;
    this.username = username;
  }

  @NonNull
  public static AdapterCrossellingGameEventListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterCrossellingGameEventListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false returns a detached root that gets no layout params
    // from any container.
    return ViewDataBinding.<AdapterCrossellingGameEventListItemBinding>inflateInternal(inflater, R.layout.adapter_crosselling_game_event_list_item, null, false, component);
  }

  @NonNull
  public static AdapterCrossellingGameEventListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterCrossellingGameEventListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<AdapterCrossellingGameEventListItemBinding>inflateInternal(inflater, R.layout.adapter_crosselling_game_event_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterCrossellingGameEventListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterCrossellingGameEventListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view being the root of this layout; the layout id passed here tells
    // the library which binding class to build.
    return (AdapterCrossellingGameEventListItemBinding)bind(component, view, R.layout.adapter_crosselling_game_event_list_item);
  }
}
