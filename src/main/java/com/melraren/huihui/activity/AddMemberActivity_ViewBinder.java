/*
 * Butter Knife binder for AddMemberActivity: bind passes target, finder and source to a new
 * AddMemberUnbinder and returns it.
 */
package com.melraren.huihui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddMemberActivity_ViewBinder implements ViewBinder<AddMemberActivity> {
  @Override
  public Unbinder bind(Finder finder, AddMemberActivity target, Object source) {
    return new AddMemberUnbinder<>(target, finder, source);
  }
}
