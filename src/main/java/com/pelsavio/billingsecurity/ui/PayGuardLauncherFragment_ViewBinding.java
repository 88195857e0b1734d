/*
 * Copies five views from the fragment's layout into the fragment's fields when constructed, and
 * sets those fields back to null in unbind. Each lookup goes through ButterKnife's
 * findRequiredViewAsType, which throws an exception naming the field when the id is absent or the
 * view has another type, so a mismatched layout fails at bind time.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class PayGuardLauncherFragment_ViewBinding implements Unbinder {
  private PayGuardLauncherFragment target;

  @UiThread
  public PayGuardLauncherFragment_ViewBinding(PayGuardLauncherFragment target, View source) {
    this.target = target;

    target.launcherRoot = Utils.findRequiredViewAsType(source, R.id.launcher_root, "field 'launcherRoot'", FrameLayout.class);
    target.addApp = Utils.findRequiredViewAsType(source, R.id.add_app, "field 'addApp'", ImageView.class);
    target.idLauncherDesc = Utils.findRequiredViewAsType(source, R.id.id_launcher_desc, "field 'idLauncherDesc'", TextView.class);
    target.scrollLauncherContent = Utils.findRequiredViewAsType(source, R.id.scroll_launcher_content, "field 'scrollLauncherContent'", ScrollView.class);
    target.rlEmptyLauncher = Utils.findRequiredViewAsType(source, R.id.rl_empty_launcher, "field 'rlEmptyLauncher'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardLauncherFragment target = this.target;
    // A second unbind throws here, because the first call cleared target on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the fragment holds none of these views, so its code must not use them until it
    // is bound again.
    target.launcherRoot = null;
    target.addApp = null;
    target.idLauncherDesc = null;
    target.scrollLauncherContent = null;
    target.rlEmptyLauncher = null;
  }
}
