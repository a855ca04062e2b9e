/*
 * Typed access to the adapter_game_event_list_item_raking_position layout. It holds a footer, the
 * included header binding, and two groups of views prefixed positionUp and positionDown, with a
 * separatorRaking image between them. Each group holds an image, a circular mood image, a name
 * text and a raking text of the same types. The inflate overloads build the layout through
 * ViewDataBinding.inflateInternal, and the bind overloads wrap an existing view of it; the short
 * forms use DataBindingUtil.getDefaultComponent(). A subclass supplies every view through the
 * protected constructor.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;
import pt.talvenor.bravon.kit.ui.components.AppTextView;
import pt.talvenor.tools.views.CircleImageView;

public abstract class AdapterGameEventListItemRakingPositionBinding extends ViewDataBinding {
  @NonNull
  public final View gameEventFooter;

  @NonNull
  public final ContainerGameEventHeaderBinding gameEventHeader;

  /**
   * The down group and the up group declare the same four view types in the same order, so code
   * that fills one group can be reused for the other.
   */
  @NonNull
  public final ImageView positionDown;

  @NonNull
  public final CircleImageView positionDownMood;

  @NonNull
  public final AppTextView positionDownName;

  @NonNull
  public final AppTextView positionDownRaking;

  @NonNull
  public final ImageView positionUp;

  @NonNull
  public final CircleImageView positionUpMood;

  @NonNull
  public final AppTextView positionUpName;

  @NonNull
  public final AppTextView positionUpRaking;

  @NonNull
  public final ImageView separatorRaking;

  protected AdapterGameEventListItemRakingPositionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View gameEventFooter, ContainerGameEventHeaderBinding gameEventHeader,
      ImageView positionDown, CircleImageView positionDownMood, AppTextView positionDownName,
      AppTextView positionDownRaking, ImageView positionUp, CircleImageView positionUpMood,
      AppTextView positionUpName, AppTextView positionUpRaking, ImageView separatorRaking) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventFooter = gameEventFooter;
    this.gameEventHeader = gameEventHeader;
    // Registers the header as a child binding only after the field is assigned, so that rebinds,
    // lifecycle changes and pending checks reach it.
    setContainedBinding(this.gameEventHeader);
    this.positionDown = positionDown;
    this.positionDownMood = positionDownMood;
    this.positionDownName = positionDownName;
    this.positionDownRaking = positionDownRaking;
    this.positionUp = positionUp;
    this.positionUpMood = positionUpMood;
    this.positionUpName = positionUpName;
    this.positionUpRaking = positionUpRaking;
    this.separatorRaking = separatorRaking;
  }

  @NonNull
  public static AdapterGameEventListItemRakingPositionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterGameEventListItemRakingPositionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false returns the inflated root without a parent and without
    // parent-derived layout params.
    return ViewDataBinding.<AdapterGameEventListItemRakingPositionBinding>inflateInternal(inflater, R.layout.adapter_game_event_list_item_raking_position, null, false, component);
  }

  @NonNull
  public static AdapterGameEventListItemRakingPositionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterGameEventListItemRakingPositionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root; the returned binding still
    // wraps the inflated layout, not root.
    return ViewDataBinding.<AdapterGameEventListItemRakingPositionBinding>inflateInternal(inflater, R.layout.adapter_game_event_list_item_raking_position, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterGameEventListItemRakingPositionBinding bind(@NonNull View view) {
    // Uses the default component; the overload it calls is deprecated only in the form that takes
    // an explicit component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterGameEventListItemRakingPositionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view being the root of this layout; the layout id tells the library which
    // binding class to build for it.
    return (AdapterGameEventListItemRakingPositionBinding)bind(component, view, R.layout.adapter_game_event_list_item_raking_position);
  }
}
