/*
 * ButterKnife entry point for DeviceFragment: bind returns a new DeviceFragmentBinding built from
 * the target, finder and source, which serves as the Unbinder.
 */
package com.melraren.huihui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeviceFragment_ViewBinder implements ViewBinder<DeviceFragment> {
  @Override
  public Unbinder bind(Finder finder, DeviceFragment target, Object source) {
    return new DeviceFragmentBinding<>(target, finder, source);
  }
}
