/*
 * Typed access to the adapter_game_event_list_item_game_win layout: a footer view, an included
 * two-line header binding, an image inside a relative layout, and an info text. The inflate
 * overloads go through ViewDataBinding.inflateInternal with this layout id, and the bind overloads
 * wrap an existing view of it. The overloads without a component use
 * DataBindingUtil.getDefaultComponent(). The protected constructor takes the views that a subclass
 * has already found.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;
import pt.talvenor.bravon.kit.ui.components.AppTextView;

public abstract class AdapterGameEventListItemGameWinBinding extends ViewDataBinding {
  @NonNull
  public final View gameEventFooter;

  /**
   * Uses ContainerGameEventHeader2LinesBinding, whereas the other list items in this package hold
   * ContainerGameEventHeaderBinding.
   */
  @NonNull
  public final ContainerGameEventHeader2LinesBinding gameEventHeader;

  @NonNull
  public final ImageView gameEventImage;

  @NonNull
  public final RelativeLayout gameEventImageLayout;

  @NonNull
  public final AppTextView gameEventInfo;

  protected AdapterGameEventListItemGameWinBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View gameEventFooter,
      ContainerGameEventHeader2LinesBinding gameEventHeader, ImageView gameEventImage,
      RelativeLayout gameEventImageLayout, AppTextView gameEventInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventFooter = gameEventFooter;
    this.gameEventHeader = gameEventHeader;
    // Attaches the header as a child binding after the field is set, so that rebinds, pending
    // checks and lifecycle changes reach it.
    setContainedBinding(this.gameEventHeader);
    this.gameEventImage = gameEventImage;
    this.gameEventImageLayout = gameEventImageLayout;
    this.gameEventInfo = gameEventInfo;
  }

  @NonNull
  public static AdapterGameEventListItemGameWinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterGameEventListItemGameWinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the returned root is detached and has no
    // parent-supplied layout params.
    return ViewDataBinding.<AdapterGameEventListItemGameWinBinding>inflateInternal(inflater, R.layout.adapter_game_event_list_item_game_win, null, false, component);
  }

  @NonNull
  public static AdapterGameEventListItemGameWinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterGameEventListItemGameWinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // If attachToRoot is true, root becomes the parent of the inflated view, but the binding still
    // wraps the inflated layout.
    return ViewDataBinding.<AdapterGameEventListItemGameWinBinding>inflateInternal(inflater, R.layout.adapter_game_event_list_item_game_win, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterGameEventListItemGameWinBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterGameEventListItemGameWinBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view is the root of this layout; the layout id selects which binding
    // the library builds.
    return (AdapterGameEventListItemGameWinBinding)bind(component, view, R.layout.adapter_game_event_list_item_game_win);
  }
}
