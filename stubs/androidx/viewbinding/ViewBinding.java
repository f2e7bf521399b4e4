// Stand-in for androidx.viewbinding's ViewBinding (not served on Maven Central): what the
// databinding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
