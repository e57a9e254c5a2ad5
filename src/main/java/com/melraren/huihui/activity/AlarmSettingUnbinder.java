/*
 * Binds the alarm settings screen's two MySeekBar sliders and start/end time texts into an
 * AlarmSettingActivity, failing at bind time if any view is missing or has the wrong type.
 * unbind() nulls those fields and the target, and throws if called a second time.
 */
package com.melraren.huihui.activity;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.melraren.huihui.R;
import com.melraren.huihui.widget.MySeekBar;

public class AlarmSettingUnbinder<T extends AlarmSettingActivity> implements Unbinder {
  protected T target;

  public AlarmSettingUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mbWendu = finder.findRequiredViewAsType(source, R.id.mb_wendu, "field 'mbWendu'", MySeekBar.class);
    target.mbFenzhong = finder.findRequiredViewAsType(source, R.id.mb_fenzhong, "field 'mbFenzhong'", MySeekBar.class);
    target.tvStart = finder.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
    target.tvEnd = finder.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
  }

  @Override
  public void unbind() {
    // The null target doubles as the already-unbound flag, so calling this twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mbWendu = null;
    target.mbFenzhong = null;
    target.tvStart = null;
    target.tvEnd = null;

    this.target = null;
  }
}
