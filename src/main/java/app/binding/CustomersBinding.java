package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The customers block of the guide screen, bound by GuideBinding from its v_customers view. It
 * looks up no views of its own.
 */
public final class CustomersBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private CustomersBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomersBinding bind(@NonNull View rootView) {
    return new CustomersBinding(rootView);
  }
}
