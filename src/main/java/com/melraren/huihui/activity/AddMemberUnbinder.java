/*
 * Binds the add-member screen's views into fields of an AddMemberActivity and wires three of them
 * to that activity's methods through ButterKnife's Unbinder contract. The constructor looks up
 * each required view by id and casts it to the field's type, so a missing or wrongly typed view
 * fails at bind time. For the head image, birthday text and OK button it also keeps the view in a
 * private field and attaches a debounced click listener. unbind() undoes all of this and may be
 * called only once.
 */
package com.melraren.huihui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.melraren.huihui.R;

/**
 * Holds the bound activity until unbind(); a null target marks bindings as already cleared.
 */
public class AddMemberUnbinder<T extends AddMemberActivity> implements Unbinder {
  protected T target;

  /**
   * These three views are kept only so unbind() can detach the click listeners it attached.
   */
  private View viewIvHead;

  private View viewTvBir;

  private View viewBtnOk;

  public AddMemberUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The view is fetched once and used twice: cast into the field and given a click handler, so
    // the field and listener always refer to the same view.
    view = finder.findRequiredView(source, R.id.iv_head, "field 'ivHead' and method 'upateHead'");
    target.ivHead = finder.castView(view, R.id.iv_head, "field 'ivHead'", ImageView.class);
    viewIvHead = view;
    // A debouncing listener drops rapid repeat taps, so a double tap calls upateHead() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upateHead();
      }
    });
    target.rl1 = finder.findRequiredViewAsType(source, R.id.rl_1, "field 'rl1'", RelativeLayout.class);
    target.etName = finder.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.rl2 = finder.findRequiredViewAsType(source, R.id.rl_2, "field 'rl2'", RelativeLayout.class);
    target.tvXingbie = finder.findRequiredViewAsType(source, R.id.tv_xingbie, "field 'tvXingbie'", TextView.class);
    target.gpType = finder.findRequiredViewAsType(source, R.id.gp_type, "field 'gpType'", RadioGroup.class);
    target.rl3 = finder.findRequiredViewAsType(source, R.id.rl_3, "field 'rl3'", RelativeLayout.class);
    view = finder.findRequiredView(source, R.id.tv_bir, "field 'tvBir' and method 'tvbir'");
    target.tvBir = finder.castView(view, R.id.tv_bir, "field 'tvBir'", TextView.class);
    viewTvBir = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvbir();
      }
    });
    target.rl4 = finder.findRequiredViewAsType(source, R.id.rl_4, "field 'rl4'", RelativeLayout.class);
    // The OK button's debounced click calls addMember(), so a quick double tap submits only once.
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'addMember'");
    target.btnOk = finder.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addMember();
      }
    });
    target.rbMan = finder.findRequiredViewAsType(source, R.id.rb_man, "field 'rbMan'", RadioButton.class);
    target.rbWoman = finder.findRequiredViewAsType(source, R.id.rb_woman, "field 'rbWoman'", RadioButton.class);
    target.rlRoot = finder.findRequiredViewAsType(source, R.id.rl_root, "field 'rlRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind() call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivHead = null;
    target.rl1 = null;
    target.etName = null;
    target.rl2 = null;
    target.tvXingbie = null;
    target.gpType = null;
    target.rl3 = null;
    target.tvBir = null;
    target.rl4 = null;
    target.btnOk = null;
    target.rbMan = null;
    target.rbWoman = null;
    target.rlRoot = null;

    // Removing the listeners drops the anonymous classes' captured reference to the target, so the
    // views no longer keep the activity reachable.
    viewIvHead.setOnClickListener(null);
    viewIvHead = null;
    viewTvBir.setOnClickListener(null);
    viewTvBir = null;
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;

    this.target = null;
  }
}
