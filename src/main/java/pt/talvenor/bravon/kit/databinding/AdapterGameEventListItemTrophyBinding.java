/*
 * Base binding of the trophy item. It exposes the footer, the info text and the header binding as
 * final fields. Every static inflate and bind method ends in ViewDataBinding with the
 * adapter_game_event_list_item_trophy layout id, so the data binding mapper supplies the concrete
 * class for that layout.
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
 * Stand-in for the generated binding of the game trophy list item: the footer, the info text and
 * the included two-line header.
 */
public abstract class AdapterGameEventListItemTrophyBinding extends ViewDataBinding {
  @NonNull
  public final View gameEventFooter;

  @NonNull
  public final ContainerGameEventHeader2LinesBinding gameEventHeader;

  @NonNull
  public final AppTextView gameEventInfo;

  protected AdapterGameEventListItemTrophyBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View gameEventFooter,
      ContainerGameEventHeader2LinesBinding gameEventHeader, AppTextView gameEventInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventFooter = gameEventFooter;
    this.gameEventHeader = gameEventHeader;
    // Registers the header binding as this binding's child, so rebinds and lifecycle changes can
    // reach it.
    setContainedBinding(this.gameEventHeader);
    this.gameEventInfo = gameEventInfo;
  }

  @NonNull
  public static AdapterGameEventListItemTrophyBinding inflate(@NonNull LayoutInflater inflater) {
    // Overloads without a component fill in DataBindingUtil's default component before delegating.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterGameEventListItemTrophyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false inflate the view detached, so the caller adds the
    // returned root itself.
    return ViewDataBinding.<AdapterGameEventListItemTrophyBinding>inflateInternal(inflater, R.layout.adapter_game_event_list_item_trophy, null, false, component);
  }

  @NonNull
  public static AdapterGameEventListItemTrophyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterGameEventListItemTrophyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root as part of inflation.
    return ViewDataBinding.<AdapterGameEventListItemTrophyBinding>inflateInternal(inflater, R.layout.adapter_game_event_list_item_trophy, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterGameEventListItemTrophyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterGameEventListItemTrophyBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already inflated from this layout, looking up the implementation by the layout
    // id.
    return (AdapterGameEventListItemTrophyBinding)bind(component, view, R.layout.adapter_game_event_list_item_trophy);
  }
}
