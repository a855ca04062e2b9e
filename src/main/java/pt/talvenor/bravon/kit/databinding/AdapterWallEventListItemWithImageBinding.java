/*
 * Exposes the views of the adapter_wall_event_list_item_with_image layout as final fields: an
 * image view and its surrounding layout, the inner layout, info and link text views, and a nested
 * two-line header binding. A binding is produced by inflating the layout or by binding a view
 * already inflated from it. Overloads without a component pass DataBindingUtil's default to the
 * ones that take one, which call ViewDataBinding's inflateInternal or bind with this layout's id.
 * A concrete subclass hands the located views to the protected constructor, which stores each one
 * once.
 */
package pt.talvenor.bravon.kit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import pt.talvenor.bravon.kit.R;
import pt.talvenor.bravon.kit.ui.components.AppTextView;

@SuppressWarnings("unchecked")
public abstract class AdapterWallEventListItemWithImageBinding extends ViewDataBinding {
  /**
   * The image view and its enclosing layout are separate fields, so each can be reached directly.
   */
  @NonNull
  public final ImageView gameEventImage;

  @NonNull
  public final RelativeLayout gameEventImageLayout;

  @NonNull
  public final ConstraintLayout wallBackground;

  @NonNull
  public final ContainerGameEventHeader2LinesBinding wallEventHeader;

  @NonNull
  public final AppTextView wallEventInfo;

  @NonNull
  public final AppTextView wallEventLink;

  /**
   * A subclass's super call must pass the views in this exact parameter order, since all six are
   * read by position.
   */
  protected AdapterWallEventListItemWithImageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView gameEventImage, RelativeLayout gameEventImageLayout,
      ConstraintLayout wallBackground, ContainerGameEventHeader2LinesBinding wallEventHeader,
      AppTextView wallEventInfo, AppTextView wallEventLink) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameEventImage = gameEventImage;
    this.gameEventImageLayout = gameEventImageLayout;
    this.wallBackground = wallBackground;
    this.wallEventHeader = wallEventHeader;
    // Registering the contained header links its rebinds to this binding; it relies on the field
    // assigned just before.
    setContainedBinding(this.wallEventHeader);
    this.wallEventInfo = wallEventInfo;
    this.wallEventLink = wallEventLink;
  }

  @NonNull
  public static AdapterWallEventListItemWithImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root provides layout parameters while the view stays unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemWithImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AdapterWallEventListItemWithImageBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_with_image, root, attachToRoot, component);
  }

  @NonNull
  public static AdapterWallEventListItemWithImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AdapterWallEventListItemWithImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent; the caller must add the returned root to a container itself.
    return ViewDataBinding.<AdapterWallEventListItemWithImageBinding>inflateInternal(inflater, R.layout.adapter_wall_event_list_item_with_image, null, false, component);
  }

  public static AdapterWallEventListItemWithImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AdapterWallEventListItemWithImageBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Builds the binding over a view that already exists; the cast holds only for a view inflated
    // from this layout.
    return (AdapterWallEventListItemWithImageBinding)bind(component, view, R.layout.adapter_wall_event_list_item_with_image);
  }
}
