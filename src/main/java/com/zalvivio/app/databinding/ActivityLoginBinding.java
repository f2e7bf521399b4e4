/*
 * Gives typed access to the login screen's views: inflate builds the activity_login layout and
 * hands its root to bind, which finds the finish button, info text and web view by id. It returns
 * them with the LinearLayout root, or throws if any view is absent.
 */
package com.zalvivio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvivio.app.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnFinishLogin;

  @NonNull
  public final TextView tvLoginInfo;

  @NonNull
  public final WebView webview;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull Button btnFinishLogin,
      @NonNull TextView tvLoginInfo, @NonNull WebView webview) {
    this.rootView = rootView;
    this.btnFinishLogin = btnFinishLogin;
    this.tvLoginInfo = tvLoginInfo;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here, so the parent's LayoutParams still apply but
    // the inflater returns the layout root rather than the parent. The root is then added by hand,
    // so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block with id still set to the id just tried, so the exception
    // names the first absent view; with no tvLoginInfo, for example, the message ends in
    // com.zalvivio.app:id/tvLoginInfo.
    missingId: {
      id = R.id.btnFinishLogin;
      Button btnFinishLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnFinishLogin == null) {
        break missingId;
      }

      id = R.id.tvLoginInfo;
      TextView tvLoginInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginInfo == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityLoginBinding((LinearLayout) rootView, btnFinishLogin, tvLoginInfo,
          webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
