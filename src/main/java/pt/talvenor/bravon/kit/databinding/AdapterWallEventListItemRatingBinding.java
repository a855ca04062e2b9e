/*
 * Holds the views of the adapter_wall_event_list_item_rating layout, namely a rating bar, the
 * inner layout, content and info text views and a nested header binding, and creates that binding
 * by inflating the layout or binding an existing view. Overloads lacking a component fill in
 * DataBindingUtil's default and forward to the overloads taking one; those call ViewDataBinding's
 * inflateInternal or bind with the layout id. A subclass passes the located views to the protected
 * constructor, which stores each one once.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;
import pt.talvenor.bravon.kit.ui.components.AppTextView;

@SuppressWarnings("unchecked")
public abstract class AdapterWallEventListItemRatingBinding extends ViewDataBinding {
  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final ConstraintLayout wallBackground;

  @NonNull
  public final AppTextView wallEventContent;

  @NonNull
  public final ContainerGameEventHeaderBinding wallEventHeader;

  @NonNull
  public final AppTextView wallEventInfo;

  /**
   * Parameter order must match the subclass's super call, which casts array slots 4, 1, 5, 2 and 3
   * into these positions.
   */
  protected AdapterWallEventListItemRatingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RatingBar ratingBar, ConstraintLayout wallBackground,
      AppTextView wallEventContent, ContainerGameEventHeaderBinding wallEventHeader,
      AppTextView wallEventInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ratingBar = ratingBar;
    this.wallBackground = wallBackground;
    this.wallEventContent = wallEventContent;
    this.wallEventHeader = wallEventHeader;
    // The header is attached as a contained binding right after its field is set, so its rebinds
    // run through this binding.
    setContainedBinding(this.wallEventHeader);
    this.wallEventInfo = wallEventInfo;
  }

  @NonNull
  public static AdapterWallEventListItemRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot false keeps the inflated view out of root while still using root for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterWallEventListItemRatingBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_rating, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterWallEventListItemRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller is responsible for attaching the returned root view.
    return ViewDataBinding.<AdapterWallEventListItemRatingBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_rating, null, false, component);
  }

  public static AdapterWallEventListItemRatingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterWallEventListItemRatingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already built from this layout; a view from another layout makes the cast fail.
    return (AdapterWallEventListItemRatingBinding)bind(component, view, R.layout.adapter_wall_event_list_item_rating);
  }
}
