/*
 * Binds DeviceFragment's views by resource id into the target's fields and wires the add-device
 * button to a debounced call of target.addDevice(). unbind() nulls those fields and detaches the
 * click listener.
 */
package com.melraren.huihui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.melraren.huihui.R;

public class DeviceFragmentBinding<T extends DeviceFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the add-device view apart from the target's ibAddDevice field, so unbind() can still
   * reach it to remove the listener after that field is nulled.
   */
  private View addDeviceView;

  public DeviceFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitleM = finder.findRequiredViewAsType(source, R.id.tv_title_m, "field 'tvTitleM'", TextView.class);
    target.rlBg = finder.findRequiredViewAsType(source, R.id.rl_bg, "field 'rlBg'", RelativeLayout.class);
    target.viewpager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    // One lookup serves both the ibAddDevice field and the click binding, which is why the
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.ib_addDevice, "field 'ibAddDevice' and method 'addDevice'");
    target.ibAddDevice = finder.castView(view, R.id.ib_addDevice, "field 'ibAddDevice'", ImageButton.class);
    addDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addDevice();
      }
    });
    target.lvEmpty = finder.findRequiredViewAsType(source, R.id.lv_empty, "field 'lvEmpty'", LinearLayout.class);
    target.indicatorContainer = finder.findRequiredViewAsType(source, R.id.ll, "field 'indicatorContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() call throws here, because target is set to null as the last step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitleM = null;
    target.rlBg = null;
    target.viewpager = null;
    target.ibAddDevice = null;
    target.lvEmpty = null;
    target.indicatorContainer = null;

    addDeviceView.setOnClickListener(null);
    addDeviceView = null;

    this.target = null;
  }
}
