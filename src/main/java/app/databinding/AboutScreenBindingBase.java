/*
 * Holds final references to eleven views of one layout: four Buttons, three TextViews, a
 * FrameLayout, a ProgressBar and two plain Views. A subclass locates the views and passes them in
 * through the constructor, so callers read the fields directly with no lookup.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AboutScreenBindingBase extends ViewDataBinding {
  public final Button butUpdate;

  public final View dummyBottom5;

  public final View dummyTop7;

  public final FrameLayout flUpdate;

  public final ProgressBar progressBar;

  public final TextView tvAppTitle;

  public final Button tvOpenSrc;

  public final Button tvPrivacy;

  public final Button tvTnc;

  public final TextView tvVersion;

  public final TextView tvVersionInfo2;

  /**
   * _bindingComponent, _root and _localFieldCount go to ViewDataBinding unchanged, and each view
   * argument lands in the field of the same name, so a subclass must pass the views in exactly
   * this parameter order.
   */
  public AboutScreenBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      Button butUpdate, View dummyBottom5, View dummyTop7, FrameLayout flUpdate,
      ProgressBar progressBar, TextView tvAppTitle, Button tvOpenSrc, Button tvPrivacy,
      Button tvTnc, TextView tvVersion, TextView tvVersionInfo2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.butUpdate = butUpdate;
    this.dummyBottom5 = dummyBottom5;
    this.dummyTop7 = dummyTop7;
    this.flUpdate = flUpdate;
    this.progressBar = progressBar;
    this.tvAppTitle = tvAppTitle;
    this.tvOpenSrc = tvOpenSrc;
    this.tvPrivacy = tvPrivacy;
    this.tvTnc = tvTnc;
    this.tvVersion = tvVersion;
    this.tvVersionInfo2 = tvVersionInfo2;
  }
}
