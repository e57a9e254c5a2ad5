/*
 * Returns a ThermometryActivityUnbinder that performs ThermometryActivity's view binding on the
 * given source.
 */
package com.melraren.huihui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ThermometryActivity_ViewBinder implements ViewBinder<ThermometryActivity> {
  @Override public Unbinder bind(Finder finder, ThermometryActivity target, Object source) {
    return new ThermometryActivityUnbinder<>(target, finder, source);
  }
}
