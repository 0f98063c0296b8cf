/*
 * Binds an inflated LinearLayout tree to two buttons, a RecyclerView and a SearchBar. bind finds
 * the four by ID in order and returns a complete instance, or throws for the first one not found.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.SearchBar;

public final class SearchSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final SearchBar searchBar;

  private SearchSheetBinding(@NonNull LinearLayout root, @NonNull Button btnClear,
      @NonNull Button btnConfirm, @NonNull RecyclerView rv, @NonNull SearchBar searchBar) {
    this.root = root;
    this.btnClear = btnClear;
    this.btnConfirm = btnConfirm;
    this.rv = rv;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchSheetBinding bind(@NonNull View rootView) {
    // Survives the labeled block, so the failure path can name the view that was missing.
    int id;
    missingId: {
      id = R.id.btn_clear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // If the view under this ID is not a SearchBar, the assignment throws ClassCastException
      // instead of reaching the missing-view error.
      id = R.id.searchBar;
      SearchBar searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      // Reached only when all four views are present; a root that is not a LinearLayout throws
      // ClassCastException.
      return new SearchSheetBinding((LinearLayout) rootView, btnClear, btnConfirm, rv, searchBar);
    }
    // Example: with rv missing, id is R.id.rv and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
