/*
 * Binds the six text and save views of a custom-drug form layout onto fields of the target
 * activity, and clears them again in unbind. The constructor looks up each view by resource ID
 * through the Finder, which throws if a required view is missing or of another type. After unbind
 * the target holds no view references.
 */
package com.melraren.huihui.activity;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.melraren.huihui.R;

public class DefineCustomDrugActivityUnbinder<T extends DefineCustomDrugActivity> implements Unbinder {
  protected T target;

  public DefineCustomDrugActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.name_et = finder.findRequiredViewAsType(source, R.id.name_et, "field 'name_et'", EditText.class);
    target.metering_et = finder.findRequiredViewAsType(source, R.id.metering_et, "field 'metering_et'", EditText.class);
    target.time_per_day_et = finder.findRequiredViewAsType(source, R.id.time_per_day_et, "field 'time_per_day_et'", EditText.class);
    target.remarks_et = finder.findRequiredViewAsType(source, R.id.remarks_et, "field 'remarks_et'", EditText.class);
    target.unit_et = finder.findRequiredViewAsType(source, R.id.unit_et, "field 'unit_et'", EditText.class);
    target.save_tv = finder.findRequiredViewAsType(source, R.id.save_tv, "field 'save_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws, so it must run exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name_et = null;
    target.metering_et = null;
    target.time_per_day_et = null;
    target.remarks_et = null;
    target.unit_et = null;
    target.save_tv = null;

    this.target = null;
  }
}
