/*
 * Exposes the wall comment item's views to callers and creates the item through ViewDataBinding.
 * Every static inflate or bind call ends in inflateInternal or bind with the
 * adapter_wall_event_list_item_comment id, so the data binding mapper supplies the concrete class.
 * Its header is a ContainerGameEventHeaderBinding, the same type the ranking-position item
 * includes.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;
import pt.talvenor.bravon.kit.ui.components.AppTextView;

/**
 * Stand-in for the generated abstract binding of adapter_wall_event_list_item_comment: the
 * background, the included header and the info text.
 */
@SuppressWarnings("unchecked")
public abstract class AdapterWallEventListItemCommentBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout wallBackground;

  @NonNull
  public final ContainerGameEventHeaderBinding wallEventHeader;

  @NonNull
  public final AppTextView wallEventInfo;

  protected AdapterWallEventListItemCommentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout wallBackground,
      ContainerGameEventHeaderBinding wallEventHeader, AppTextView wallEventInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wallBackground = wallBackground;
    this.wallEventHeader = wallEventHeader;
    // Links the header binding to this one as its child, so rebinds and lifecycle changes can
    // reach it.
    setContainedBinding(this.wallEventHeader);
    this.wallEventInfo = wallEventInfo;
  }

  @NonNull
  public static AdapterWallEventListItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in DataBindingUtil's default component, then delegates to the overload that passes the
    // layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterWallEventListItemCommentBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_comment, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterWallEventListItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller adds the returned root view
    // itself.
    return ViewDataBinding.<AdapterWallEventListItemCommentBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_comment, null, false, component);
  }

  public static AdapterWallEventListItemCommentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterWallEventListItemCommentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already inflated from this layout; the mapper picks the implementation by the
    // layout id.
    return (AdapterWallEventListItemCommentBinding)bind(component, view, R.layout.adapter_wall_event_list_item_comment);
  }
}
