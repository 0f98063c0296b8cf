/*
 * Binds an inflated LinearLayout tree to typed references for its seven required descendants. bind
 * looks up each child by resource ID in a fixed order and either returns a fully populated
 * instance or throws. The constructor is private, so every instance comes from that path and no
 * field is null.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.rn.tab.WaiverLoadingView;
import com.obmenia.waiverforever.R;

public final class BonusDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout llBuyBonus;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvBonus;

  @NonNull
  public final TextView tvQuota;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final TextView tvUsage;

  @NonNull
  public final WaiverLoadingView waiverLoadingView;

  private BonusDetailBinding(@NonNull LinearLayout root, @NonNull LinearLayout llBuyBonus,
      @NonNull TextView tvBack, @NonNull TextView tvBonus, @NonNull TextView tvQuota,
      @NonNull TextView tvType, @NonNull TextView tvUsage,
      @NonNull WaiverLoadingView waiverLoadingView) {
    this.root = root;
    this.llBuyBonus = llBuyBonus;
    this.tvBack = tvBack;
    this.tvBonus = tvBonus;
    this.tvQuota = tvQuota;
    this.tvType = tvType;
    this.tvUsage = tvUsage;
    this.waiverLoadingView = waiverLoadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BonusDetailBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a failed one it still holds the missing ID for the
    // message below.
    int id;
    // A break out of this labeled block skips the return and falls through to the throw.
    missingId: {
      id = R.id.ll_buy_bonus;
      // findChildViewById searches only the descendants of rootView, not rootView itself.
      LinearLayout llBuyBonus = ViewBindings.findChildViewById(rootView, id);
      if (llBuyBonus == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_bonus;
      TextView tvBonus = ViewBindings.findChildViewById(rootView, id);
      if (tvBonus == null) {
        break missingId;
      }

      id = R.id.tv_quota;
      TextView tvQuota = ViewBindings.findChildViewById(rootView, id);
      if (tvQuota == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.tv_usage;
      TextView tvUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvUsage == null) {
        break missingId;
      }

      id = R.id.waiverLoadingView;
      WaiverLoadingView waiverLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (waiverLoadingView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even when every
      // child was found.
      return new BonusDetailBinding((LinearLayout) rootView, llBuyBonus, tvBack, tvBonus, tvQuota,
          tvType, tvUsage, waiverLoadingView);
    }
    // Lookups stop at the first miss, so only one ID is reported; with tv_back absent, the name
    // resolves to something like package:id/tv_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
