/*
 * Binds the views of the EULA check screen into fields of a DataEulaCheckActivity and wires up its
 * accept button, then undoes all of it on unbind. The constructor looks up four required views in
 * the given source view. It forwards debounced clicks on the accept button to the activity's
 * onViewClicked. unbind may run only once; after it, the activity's bound fields are null.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class DataEulaCheckActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind. A null value marks the bindings as already released, so a second unbind
   * throws IllegalStateException instead of clearing twice.
   */
  private DataEulaCheckActivity target;

  /**
   * Kept separately so unbind can still detach the click listener after the activity's button
   * field has been nulled.
   */
  private View btnWelcomeAcceptView;

  @UiThread
  public DataEulaCheckActivity_ViewBinding(DataEulaCheckActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_welcome_accept, "field 'btnWelcomeAccept' and method 'onViewClicked'");
    target.btnWelcomeAccept = Utils.castView(view, R.id.btn_welcome_accept, "field 'btnWelcomeAccept'", Button.class);
    btnWelcomeAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.scrollEulaContent = Utils.findRequiredViewAsType(source, R.id.scroll_eula_content, "field 'scrollEulaContent'", ScrollView.class);
    target.scrollOverlay = Utils.findRequiredViewAsType(source, R.id.scrollOverlay, "field 'scrollOverlay'", ImageView.class);
    target.welcomeInstruction = Utils.findRequiredViewAsType(source, R.id.welcome_instruction2, "field 'welcomeInstruction'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataEulaCheckActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnWelcomeAccept = null;
    target.scrollEulaContent = null;
    target.scrollOverlay = null;
    target.welcomeInstruction = null;

    btnWelcomeAcceptView.setOnClickListener(null);
    btnWelcomeAcceptView = null;
  }
}
