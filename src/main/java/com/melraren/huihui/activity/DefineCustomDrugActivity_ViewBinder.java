/*
 * Implements ButterKnife's ViewBinder for DefineCustomDrugActivity by creating a
 * DefineCustomDrugActivityUnbinder from the target, finder and source.
 */
package com.melraren.huihui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DefineCustomDrugActivity_ViewBinder implements ViewBinder<DefineCustomDrugActivity> {
  @Override public Unbinder bind(Finder finder, DefineCustomDrugActivity target, Object source) {
    return new DefineCustomDrugActivityUnbinder<>(target, finder, source);
  }
}
