/*
 * Maps Android data-binding layout resources to their generated binding classes, and maps view tag
 * strings back to layout resource ids. getDataBinder takes a layout id and calls the matching
 * binding class's static bind on an inflated view. getLayoutId turns a tag such as
 * "layout/layout_task_item_0" into that id, so a caller can read a view's tag first and then ask
 * for its binder. convertBrIdToString turns a numeric BR id into its name using the fixed
 * InnerBrLookup table. The class holds no state beyond these constants, so calls can come in any
 * order.
 */
package android.databinding;

import android.view.View;

import com.obvalin.databinding.ActivityFleetHistoryBinding;
import com.obvalin.databinding.DialogCancelListBinding;
import com.obvalin.databinding.FragmentCreateDeliveryBinding;
import com.obvalin.databinding.FragmentFleetHistoryBinding;
import com.obvalin.databinding.FragmentHistoryDetailBinding;
import com.obvalin.databinding.FragmentPageDetailsBinding;
import com.obvalin.databinding.ItemCancelReasonLayoutBinding;
import com.obvalin.databinding.ItemExtraReasonLayoutBinding;
import com.obvalin.databinding.LayoutAddtionalInfoBinding;
import com.obvalin.databinding.LayoutBulkOrderBinding;
import com.obvalin.databinding.LayoutFleetHistoryBinding;
import com.obvalin.databinding.LayoutLoadmoreBinding;
import com.obvalin.databinding.LayoutNewNotificationItemBinding;
import com.obvalin.databinding.LayoutPenaltyItemBinding;
import com.obvalin.databinding.LayoutSkillsItemBinding;
import com.obvalin.databinding.LayoutSlotsItemBinding;
import com.obvalin.databinding.LayoutTaskItemBinding;
import com.obvalin.databinding.LayoutVendorItemBinding;

class DataBinderMapper {
  final static int TARGET_MIN_SDK = 16;
  public DataBinderMapper() {
  }
  /**
   * Picks the binding class whose layout id matches layoutId and lets it attach to the given root
   * view with the supplied component. Only the eighteen layout ids listed below are recognised
   * here.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Each case returns straight away, so no case falls through to the next. An id outside this
    // list skips the switch entirely.
    switch(layoutId) {
        case com.obvalin.R.layout.activity_fleet_history: {
          return ActivityFleetHistoryBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.dialog_cancel_list: {
          return DialogCancelListBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.fragment_create_delivery: {
          return FragmentCreateDeliveryBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.fragment_fleet_history: {
          return FragmentFleetHistoryBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.fragment_history_detail: {
          return FragmentHistoryDetailBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.fragment_page_details: {
          return FragmentPageDetailsBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.item_cancel_reason_layout: {
          return ItemCancelReasonLayoutBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.item_extra_reason_layout: {
          return ItemExtraReasonLayoutBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_addtional_info: {
          return LayoutAddtionalInfoBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_bulk_order: {
          return LayoutBulkOrderBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_fleet_history: {
          return LayoutFleetHistoryBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_loadmore: {
          return LayoutLoadmoreBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_new_notification_item: {
          return LayoutNewNotificationItemBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_penalty_item: {
          return LayoutPenaltyItemBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_skills_item: {
          return LayoutSkillsItemBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_slots_item: {
          return LayoutSlotsItemBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_task_item: {
          return LayoutTaskItemBinding.bind(view, bindingComponent);
        }
        case com.obvalin.R.layout.layout_vendor_item: {
          return LayoutVendorItemBinding.bind(view, bindingComponent);
        }
    }
    // A null result tells the caller that this mapper has no binding for the id. Callers must
    // handle null rather than cast the result.
    return null;
  }
  /**
   * This overload is for layouts whose root is split across several views. No layout is mapped for
   * that form, so it returns null for every id.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }
  /**
   * Returns the layout resource id for a view tag, or 0 when the tag is null or not listed. Every
   * tag handled has the form "layout/<name>_0".
   */
  int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The switch on the hash only narrows the candidates cheaply. The equals check that follows
    // confirms the exact text, because two different strings can share a hash code.
    final int code = tag.hashCode();
    switch(code) {
      // For example, the tag "layout/dialog_cancel_list_0" lands in this case and passes equals,
      // so R.layout.dialog_cancel_list is returned. Another string with the same hash fails
      // equals, breaks out and ends up returning 0.
      case 966985026: {
        if(tag.equals("layout/dialog_cancel_list_0")) {
          return com.obvalin.R.layout.dialog_cancel_list;
        }
        break;
      }
      case 1110392290: {
        if(tag.equals("layout/layout_bulk_order_0")) {
          return com.obvalin.R.layout.layout_bulk_order;
        }
        break;
      }
      case 1681337020: {
        if(tag.equals("layout/layout_loadmore_0")) {
          return com.obvalin.R.layout.layout_loadmore;
        }
        break;
      }
      case 1559150558: {
        if(tag.equals("layout/layout_slots_item_0")) {
          return com.obvalin.R.layout.layout_slots_item;
        }
        break;
      }
      case 1581408297: {
        if(tag.equals("layout/layout_new_notification_item_0")) {
          return com.obvalin.R.layout.layout_new_notification_item;
        }
        break;
      }
      case -1151540320: {
        if(tag.equals("layout/item_extra_reason_layout_0")) {
          return com.obvalin.R.layout.item_extra_reason_layout;
        }
        break;
      }
      case -1022381202: {
        if(tag.equals("layout/layout_task_item_0")) {
          return com.obvalin.R.layout.layout_task_item;
        }
        break;
      }
      case -1571279241: {
        if(tag.equals("layout/fragment_history_detail_0")) {
          return com.obvalin.R.layout.fragment_history_detail;
        }
        break;
      }
      case -765706492: {
        if(tag.equals("layout/layout_fleet_history_0")) {
          return com.obvalin.R.layout.layout_fleet_history;
        }
        break;
      }
      case 1181315850: {
        if(tag.equals("layout/layout_penalty_item_0")) {
          return com.obvalin.R.layout.layout_penalty_item;
        }
        break;
      }
      case -1980842082: {
        if(tag.equals("layout/fragment_create_delivery_0")) {
          return com.obvalin.R.layout.fragment_create_delivery;
        }
        break;
      }
      case 855369838: {
        if(tag.equals("layout/layout_addtional_info_0")) {
          return com.obvalin.R.layout.layout_addtional_info;
        }
        break;
      }
      case 1711718313: {
        if(tag.equals("layout/activity_fleet_history_0")) {
          return com.obvalin.R.layout.activity_fleet_history;
        }
        break;
      }
      case 106212881: {
        if(tag.equals("layout/layout_skills_item_0")) {
          return com.obvalin.R.layout.layout_skills_item;
        }
        break;
      }
      case -730066568: {
        if(tag.equals("layout/item_cancel_reason_layout_0")) {
          return com.obvalin.R.layout.item_cancel_reason_layout;
        }
        break;
      }
      case 197201130: {
        if(tag.equals("layout/fragment_fleet_history_0")) {
          return com.obvalin.R.layout.fragment_fleet_history;
        }
        break;
      }
      case -1634294355: {
        if(tag.equals("layout/fragment_page_details_0")) {
          return com.obvalin.R.layout.fragment_page_details;
        }
        break;
      }
      case 1053554251: {
        if(tag.equals("layout/layout_vendor_item_0")) {
          return com.obvalin.R.layout.layout_vendor_item;
        }
        break;
      }
    }
    // Zero serves as the not-found value here, and callers must treat it as such before using it
    // as a resource id.
    return 0;
  }
  /**
   * Looks up the name of a BR field by its index into sKeys. The range check keeps a bad id from
   * throwing an ArrayIndexOutOfBoundsException; it returns null instead.
   */
  String convertBrIdToString(int localId) {
    if (localId < 0 || localId >= InnerBrLookup.sKeys.length) {
      return null;
    }
    // With the single-entry table, localId 0 gives "_all", while 1 or -1 fail the check above and
    // give null.
    String tmpVal = InnerBrLookup.sKeys[localId];
    return tmpVal;
  }
  /**
   * The holder class keeps the key array in a nested type, so the array is only built the first
   * time convertBrIdToString reads it. A name's position in sKeys must match its BR id, so entries
   * are added in id order.
   */
  private static class InnerBrLookup {
    static String[] sKeys = {
      "_all"
    };
  }
}
