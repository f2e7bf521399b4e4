// Stand-in for androidx.viewbinding's ViewBindings (not served on Maven Central): the lookup the
// databinding classes call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
  private ViewBindings() {}

  /** The view with this id among the root's descendants (not the root itself), or null. */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup grup = (ViewGroup) rootView;
    for (int i = 0; i < grup.getChildCount(); i++) {
      View bulunan = grup.getChildAt(i).findViewById(id);
      if (bulunan != null) {
        return (T) bulunan;
      }
    }
    return null;
  }
}
