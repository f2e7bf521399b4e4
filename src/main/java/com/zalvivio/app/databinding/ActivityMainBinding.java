/*
 * Gives typed access to the main screen's views: inflate builds the activity_main layout and bind
 * collects the clear and voice buttons, query field, results list, navigation view, toolbar and
 * two text views by id. The root is itself the drawer, so it is cast rather than looked up. The
 * binding returned holds all of them, and any absent view ends binding with an exception naming
 * it.
 */
package com.zalvivio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.zalvivio.app.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final ImageButton btnVoice;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final EditText etQuery;

  @NonNull
  public final RecyclerView lvResults;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvSectionTitle;

  @NonNull
  public final TextView tvStatus;

  /**
   * rootView and drawerLayout receive the same object from bind, so getRoot() and the drawerLayout
   * field always return the same view.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull Button btnClear,
      @NonNull ImageButton btnVoice, @NonNull DrawerLayout drawerLayout, @NonNull EditText etQuery,
      @NonNull RecyclerView lvResults, @NonNull NavigationView navView,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvSectionTitle,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnVoice = btnVoice;
    this.drawerLayout = drawerLayout;
    this.etQuery = etQuery;
    this.lvResults = lvResults;
    this.navView = navView;
    this.toolbar = toolbar;
    this.tvSectionTitle = tvSectionTitle;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is built without parent LayoutParams and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout root, not the parent, comes back. It is then
    // added by hand when asked, which requires a non-null parent in that case.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this fixed order, and the first one that returns null breaks out of the
    // block. id keeps that view's id, so the error message names it: a missing etQuery yields a
    // name ending in id/etQuery.
    missingId: {
      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnVoice;
      ImageButton btnVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnVoice == null) {
        break missingId;
      }

      // The root view itself is the drawer layout
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The drawer cast just above does not update id. A root that is not a DrawerLayout therefore
      // throws ClassCastException there, unless btnClear or btnVoice is already missing, which
      // throws NullPointerException first.
      id = R.id.etQuery;
      EditText etQuery = ViewBindings.findChildViewById(rootView, id);
      if (etQuery == null) {
        break missingId;
      }

      id = R.id.lvResults;
      RecyclerView lvResults = ViewBindings.findChildViewById(rootView, id);
      if (lvResults == null) {
        break missingId;
      }

      id = R.id.navView;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvSectionTitle;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, btnClear, btnVoice, drawerLayout,
          etQuery, lvResults, navView, toolbar, tvSectionTitle, tvStatus);
    }
    // getResourceName turns the integer id into its package:type/entry form for the message. The
    // exception type is NullPointerException even though no null was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
