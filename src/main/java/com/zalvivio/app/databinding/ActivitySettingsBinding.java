/*
 * Gives typed access to the settings screen: inflate builds the activity_settings layout and bind
 * finds three buttons, the count field, the sections container and three text views by id. It
 * returns them with the ScrollView root, or throws naming the first view that is absent. Callers
 * use getRoot() as content and wire up the public fields.
 */
package com.zalvivio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvivio.app.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnPick;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final EditText etCount;

  @NonNull
  public final LinearLayout llSections;

  @NonNull
  public final TextView tvGuncelleme;

  @NonNull
  public final TextView tvKonum;

  @NonNull
  public final TextView tvProgramSurum;

  /**
   * Private so that instances come only from bind, which has already checked every view for null.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView, @NonNull Button btnPick,
      @NonNull Button btnSave, @NonNull Button btnUpdate, @NonNull EditText etCount,
      @NonNull LinearLayout llSections, @NonNull TextView tvGuncelleme, @NonNull TextView tvKonum,
      @NonNull TextView tvProgramSurum) {
    this.rootView = rootView;
    this.btnPick = btnPick;
    this.btnSave = btnSave;
    this.btnUpdate = btnUpdate;
    this.etCount = etCount;
    this.llSections = llSections;
    this.tvGuncelleme = tvGuncelleme;
    this.tvKonum = tvKonum;
    this.tvProgramSurum = tvProgramSurum;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent LayoutParams and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. The root is returned as built and added
    // to parent only when requested, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id holding the view just looked up, so the first missing one is reported.
    // If btnPick and btnSave both exist but btnUpdate does not, id is R.id.btnUpdate when the
    // block ends.
    missingId: {
      id = R.id.btnPick;
      Button btnPick = ViewBindings.findChildViewById(rootView, id);
      if (btnPick == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.etCount;
      EditText etCount = ViewBindings.findChildViewById(rootView, id);
      if (etCount == null) {
        break missingId;
      }

      id = R.id.llSections;
      LinearLayout llSections = ViewBindings.findChildViewById(rootView, id);
      if (llSections == null) {
        break missingId;
      }

      id = R.id.tvGuncelleme;
      TextView tvGuncelleme = ViewBindings.findChildViewById(rootView, id);
      if (tvGuncelleme == null) {
        break missingId;
      }

      id = R.id.tvKonum;
      TextView tvKonum = ViewBindings.findChildViewById(rootView, id);
      if (tvKonum == null) {
        break missingId;
      }

      id = R.id.tvProgramSurum;
      TextView tvProgramSurum = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramSurum == null) {
        break missingId;
      }

      // Every view is non-null at this point. The cast throws ClassCastException if the layout
      // root is not a ScrollView.
      return new ActivitySettingsBinding((ScrollView) rootView, btnPick, btnSave, btnUpdate,
          etCount, llSections, tvGuncelleme, tvKonum, tvProgramSurum);
    }
    // Converts the failing id to its resource name, such as com.zalvivio.app:id/etCount, so the
    // message shows which view is absent instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
