/*
 * Resolves this module's layout resource IDs and view tags to the binding class for each layout,
 * and turns binding variable IDs back into names. A static table turns a layout resource ID into a
 * local code from 1 to 17. getDataBinder switches on that code, checks that the root view's tag
 * names the same layout, and constructs the matching binding. getLayoutId goes the other way, from
 * a tag string to a layout resource ID, through a lazily built map. convertBrIdToString reads a
 * one-entry variable table, and collectDependencies names one further mapper from the androidx
 * base adapters library.
 */
package pt.talvenor.bravon.kit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pt.talvenor.bravon.kit.databinding.AdapterCrossellingGameEventListItemBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterGameEventListItemBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterGameEventListItemGameWinBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterGameEventListItemRakingPositionBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterGameEventListItemTrophyBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterWallEventListItemCommentBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterWallEventListItemFeedNewsBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterWallEventListItemLikeBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterWallEventListItemRatingBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterWallEventListItemTrophyBindingImpl;
import pt.talvenor.bravon.kit.databinding.AdapterWallEventListItemWithImageBindingImpl;
import pt.talvenor.bravon.kit.databinding.ContainerGameEventHeader2LinesBindingImpl;
import pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderBindingImpl;
import pt.talvenor.bravon.kit.databinding.ContainerGameEventHeaderHighlightBindingImpl;
import pt.talvenor.bravon.kit.databinding.ContainerWallNotificationHeaderBindingImpl;
import pt.talvenor.bravon.kit.databinding.ContainerWallNotificationHeaderColoredBindingImpl;
import pt.talvenor.bravon.kit.databinding.ContainerWallNotificationHeaderDarkBindingImpl;

/**
 * Maps this module's layouts to their data binding implementations.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes for the layouts run from 1 to 17 and are distinct. They must stay positive,
   * because the lookup table reports an unknown layout as 0, which getDataBinder treats as no
   * match.
   */
  private static final int LAYOUT_ADAPTERCROSSELLINGGAMEEVENTLISTITEM = 1;

  private static final int LAYOUT_ADAPTERGAMEEVENTLISTITEM = 2;

  private static final int LAYOUT_ADAPTERGAMEEVENTLISTITEMGAMEWIN = 3;

  private static final int LAYOUT_ADAPTERGAMEEVENTLISTITEMRAKINGPOSITION = 4;

  private static final int LAYOUT_ADAPTERGAMEEVENTLISTITEMTROPHY = 5;

  private static final int LAYOUT_ADAPTERWALLEVENTLISTITEMCOMMENT = 6;

  private static final int LAYOUT_ADAPTERWALLEVENTLISTITEMFEEDNEWS = 7;

  private static final int LAYOUT_ADAPTERWALLEVENTLISTITEMLIKE = 8;

  private static final int LAYOUT_ADAPTERWALLEVENTLISTITEMRATING = 9;

  private static final int LAYOUT_ADAPTERWALLEVENTLISTITEMTROPHY = 10;

  private static final int LAYOUT_ADAPTERWALLEVENTLISTITEMWITHIMAGE = 11;

  private static final int LAYOUT_CONTAINERGAMEEVENTHEADER = 12;

  private static final int LAYOUT_CONTAINERGAMEEVENTHEADER2LINES = 13;

  private static final int LAYOUT_CONTAINERGAMEEVENTHEADERHIGHLIGHT = 14;

  private static final int LAYOUT_CONTAINERWALLNOTIFICATIONHEADER = 15;

  private static final int LAYOUT_CONTAINERWALLNOTIFICATIONHEADERCOLORED = 16;

  private static final int LAYOUT_CONTAINERWALLNOTIFICATIONHEADERDARK = 17;

  /**
   * Keyed by R.layout resource ID, with the local codes above as values. The initial capacity of
   * 17 matches the number of entries put in the static block, one per layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Filled once when the class is initialised, before any getDataBinder call can read it. A
    // layout left out here makes getDataBinder return null for it, even though a case exists in
    // the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_crosselling_game_event_list_item, LAYOUT_ADAPTERCROSSELLINGGAMEEVENTLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_game_event_list_item, LAYOUT_ADAPTERGAMEEVENTLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_game_event_list_item_game_win, LAYOUT_ADAPTERGAMEEVENTLISTITEMGAMEWIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_game_event_list_item_raking_position, LAYOUT_ADAPTERGAMEEVENTLISTITEMRAKINGPOSITION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_game_event_list_item_trophy, LAYOUT_ADAPTERGAMEEVENTLISTITEMTROPHY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_wall_event_list_item_comment, LAYOUT_ADAPTERWALLEVENTLISTITEMCOMMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_wall_event_list_item_feed_news, LAYOUT_ADAPTERWALLEVENTLISTITEMFEEDNEWS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_wall_event_list_item_like, LAYOUT_ADAPTERWALLEVENTLISTITEMLIKE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_wall_event_list_item_rating, LAYOUT_ADAPTERWALLEVENTLISTITEMRATING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_wall_event_list_item_trophy, LAYOUT_ADAPTERWALLEVENTLISTITEMTROPHY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_wall_event_list_item_with_image, LAYOUT_ADAPTERWALLEVENTLISTITEMWITHIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.container_game_event_header, LAYOUT_CONTAINERGAMEEVENTHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.container_game_event_header_2_lines, LAYOUT_CONTAINERGAMEEVENTHEADER2LINES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.container_game_event_header_highlight, LAYOUT_CONTAINERGAMEEVENTHEADERHIGHLIGHT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.container_wall_notification_header, LAYOUT_CONTAINERWALLNOTIFICATIONHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.container_wall_notification_header_colored, LAYOUT_CONTAINERWALLNOTIFICATIONHEADERCOLORED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.container_wall_notification_header_dark, LAYOUT_CONTAINERWALLNOTIFICATIONHEADERDARK);
      }

  /**
   * Builds the binding for a single root view. An unknown layout ID gives null. A known one needs
   * a non-null tag on the view, else a RuntimeException, and a tag exactly equal to that layout's
   * expected string, else an IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so a layout ID this module does not list
    // yields 0 here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so views of other layouts are never
      // required to carry one.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case follows the same pattern: compare the tag with "layout/<layout name>_0" and
      // construct the binding for that layout. For example, R.layout.adapter_game_event_list_item
      // maps to code 2, the tag "layout/adapter_game_event_list_item_0" matches, and an
      // AdapterGameEventListItemBindingImpl is returned. A tag ending in "_1" instead would throw.
      switch(localizedLayoutId) {
        case  LAYOUT_ADAPTERCROSSELLINGGAMEEVENTLISTITEM: {
          if("layout/adapter_crosselling_game_event_list_item_0".equals(tag)) {
            return new AdapterCrossellingGameEventListItemBindingImpl(component, view);
          }
          // The message includes the received tag, so a view inflated from the wrong layout can be
          // identified from the exception text.
          throw new IllegalArgumentException("The tag for adapter_crosselling_game_event_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERGAMEEVENTLISTITEM: {
          if("layout/adapter_game_event_list_item_0".equals(tag)) {
            return new AdapterGameEventListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_game_event_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERGAMEEVENTLISTITEMGAMEWIN: {
          if("layout/adapter_game_event_list_item_game_win_0".equals(tag)) {
            return new AdapterGameEventListItemGameWinBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_game_event_list_item_game_win is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERGAMEEVENTLISTITEMRAKINGPOSITION: {
          if("layout/adapter_game_event_list_item_raking_position_0".equals(tag)) {
            return new AdapterGameEventListItemRakingPositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_game_event_list_item_raking_position is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERGAMEEVENTLISTITEMTROPHY: {
          if("layout/adapter_game_event_list_item_trophy_0".equals(tag)) {
            return new AdapterGameEventListItemTrophyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_game_event_list_item_trophy is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERWALLEVENTLISTITEMCOMMENT: {
          if("layout/adapter_wall_event_list_item_comment_0".equals(tag)) {
            return new AdapterWallEventListItemCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_wall_event_list_item_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERWALLEVENTLISTITEMFEEDNEWS: {
          if("layout/adapter_wall_event_list_item_feed_news_0".equals(tag)) {
            return new AdapterWallEventListItemFeedNewsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_wall_event_list_item_feed_news is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERWALLEVENTLISTITEMLIKE: {
          if("layout/adapter_wall_event_list_item_like_0".equals(tag)) {
            return new AdapterWallEventListItemLikeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_wall_event_list_item_like is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERWALLEVENTLISTITEMRATING: {
          if("layout/adapter_wall_event_list_item_rating_0".equals(tag)) {
            return new AdapterWallEventListItemRatingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_wall_event_list_item_rating is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERWALLEVENTLISTITEMTROPHY: {
          if("layout/adapter_wall_event_list_item_trophy_0".equals(tag)) {
            return new AdapterWallEventListItemTrophyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_wall_event_list_item_trophy is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERWALLEVENTLISTITEMWITHIMAGE: {
          if("layout/adapter_wall_event_list_item_with_image_0".equals(tag)) {
            return new AdapterWallEventListItemWithImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_wall_event_list_item_with_image is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTAINERGAMEEVENTHEADER: {
          if("layout/container_game_event_header_0".equals(tag)) {
            return new ContainerGameEventHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for container_game_event_header is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTAINERGAMEEVENTHEADER2LINES: {
          if("layout/container_game_event_header_2_lines_0".equals(tag)) {
            return new ContainerGameEventHeader2LinesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for container_game_event_header_2_lines is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTAINERGAMEEVENTHEADERHIGHLIGHT: {
          if("layout/container_game_event_header_highlight_0".equals(tag)) {
            return new ContainerGameEventHeaderHighlightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for container_game_event_header_highlight is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTAINERWALLNOTIFICATIONHEADER: {
          if("layout/container_wall_notification_header_0".equals(tag)) {
            return new ContainerWallNotificationHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for container_wall_notification_header is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTAINERWALLNOTIFICATIONHEADERCOLORED: {
          if("layout/container_wall_notification_header_colored_0".equals(tag)) {
            return new ContainerWallNotificationHeaderColoredBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for container_wall_notification_header_colored is invalid. Received: " + tag);
        }
        // Code 17 is the last one. Adding a layout needs a new constant, a lookup entry, a case
        // here and a tag entry in InnerLayoutIdLookup, all using the same tag string.
        case  LAYOUT_CONTAINERWALLNOTIFICATIONHEADERDARK: {
          if("layout/container_wall_notification_header_dark_0".equals(tag)) {
            return new ContainerWallNotificationHeaderDarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for container_wall_notification_header_dark is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout IDs absent from the lookup table, since each of its 17 codes has a
    // case that either returns or throws.
    return null;
  }

  /**
   * Variant taking several root views for one layout. A null or empty array gives null without
   * consulting the table.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // The same lookup as the single-view method, so a layout ID this module does not list gives 0
    // and skips the tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. A missing tag throws, as in the single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here with null, whatever the layout.
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: turns a view tag string into its layout resource
   * ID, returning 0 for a null or unrecognised tag. For example,
   * "layout/container_wall_notification_header_dark_0" gives
   * R.layout.container_wall_notification_header_dark.
   */
  @Override
  public int getLayoutId(String tag) {
    // Checked before InnerLayoutIdLookup is touched, so a null tag never triggers building that
    // map.
    if (tag == null) {
      return 0;
    }
    // The first access here initialises InnerLayoutIdLookup. A miss gives a null Integer, which
    // the next line turns into 0 instead of unboxing it.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only ID 0 is known, and it maps to "_all", matching BR._all. SparseArray.get gives null for
   * any other ID, and that null is returned as is.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The list is sized for exactly its one element, the base adapters mapper from the androidx data
   * binding library.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new mapper instance is created on every call; nothing is cached here.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class whose table is built on its first use by convertBrIdToString, not when
   * DataBinderMapperImpl loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // The single entry mirrors BR, whose only field, _all, is 0.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holder class read only by getLayoutId, so its 17 string keys are created on the first non-null
   * tag lookup.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      // Each key must equal, character for character, the tag string that getDataBinder compares
      // against for the same layout. Otherwise a tag resolved here would be rejected there.
      sKeys.put("layout/adapter_crosselling_game_event_list_item_0", R.layout.adapter_crosselling_game_event_list_item);
      sKeys.put("layout/adapter_game_event_list_item_0", R.layout.adapter_game_event_list_item);
      sKeys.put("layout/adapter_game_event_list_item_game_win_0", R.layout.adapter_game_event_list_item_game_win);
      sKeys.put("layout/adapter_game_event_list_item_raking_position_0", R.layout.adapter_game_event_list_item_raking_position);
      sKeys.put("layout/adapter_game_event_list_item_trophy_0", R.layout.adapter_game_event_list_item_trophy);
      sKeys.put("layout/adapter_wall_event_list_item_comment_0", R.layout.adapter_wall_event_list_item_comment);
      sKeys.put("layout/adapter_wall_event_list_item_feed_news_0", R.layout.adapter_wall_event_list_item_feed_news);
      sKeys.put("layout/adapter_wall_event_list_item_like_0", R.layout.adapter_wall_event_list_item_like);
      sKeys.put("layout/adapter_wall_event_list_item_rating_0", R.layout.adapter_wall_event_list_item_rating);
      sKeys.put("layout/adapter_wall_event_list_item_trophy_0", R.layout.adapter_wall_event_list_item_trophy);
      sKeys.put("layout/adapter_wall_event_list_item_with_image_0", R.layout.adapter_wall_event_list_item_with_image);
      sKeys.put("layout/container_game_event_header_0", R.layout.container_game_event_header);
      sKeys.put("layout/container_game_event_header_2_lines_0", R.layout.container_game_event_header_2_lines);
      sKeys.put("layout/container_game_event_header_highlight_0", R.layout.container_game_event_header_highlight);
      sKeys.put("layout/container_wall_notification_header_0", R.layout.container_wall_notification_header);
      sKeys.put("layout/container_wall_notification_header_colored_0", R.layout.container_wall_notification_header_colored);
      sKeys.put("layout/container_wall_notification_header_dark_0", R.layout.container_wall_notification_header_dark);
    }
  }
}
