/*
 * Butter Knife binder for AlarmSettingActivity: bind passes target, finder and source to a new
 * AlarmSettingUnbinder and returns it.
 */
package com.melraren.huihui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlarmSettingActivity_ViewBinder implements ViewBinder<AlarmSettingActivity> {
  @Override
  public Unbinder bind(Finder finder, AlarmSettingActivity target, Object source) {
    return new AlarmSettingUnbinder<>(target, finder, source);
  }
}
