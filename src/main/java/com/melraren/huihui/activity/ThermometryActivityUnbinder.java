/*
 * Binds the temperature screen's views onto fields of the target activity: the header, battery
 * icon, temperature counter, chart, range radio buttons and several layouts. It also wires three
 * views to click handlers. Each clickable view is found with findRequiredView, cast into the
 * target field and kept in a private field here. It then gets a debouncing listener that calls a
 * method on the target. unbind nulls every target field, detaches those three listeners and
 * finally drops target. It may run only once, after the constructor.
 */
package com.melraren.huihui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.github.mikephil.charting.charts.LineChart;
import com.melraren.huihui.R;
import com.melraren.huihui.widget.CountView;

public class ThermometryActivityUnbinder<T extends ThermometryActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can still reach the view to clear its listener after the target's own field has
   * been nulled.
   */
  private View tvWendujiluView;

  private View ivShowTishiView;

  private View rlBjsetView;

  /**
   * Every lookup is required. If an ID is missing from the source or a view has another type, the
   * Finder throws and construction stops part way, with earlier target fields already set.
   */
  public ThermometryActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvCenter = finder.findRequiredViewAsType(source, R.id.tv_center, "field 'tvCenter'", TextView.class);
    target.ivDianchi = finder.findRequiredViewAsType(source, R.id.iv_dianchi, "field 'ivDianchi'", ImageView.class);
    target.cvWendu = finder.findRequiredViewAsType(source, R.id.cv_wendu, "field 'cvWendu'", CountView.class);
    target.gpType = finder.findRequiredViewAsType(source, R.id.gp_type, "field 'gpType'", RadioGroup.class);
    View view;
    // The description names both the field and the click method, so an error about a missing view
    // points at both uses.
    view = finder.findRequiredView(source, R.id.tv_wendujilu, "field 'tvWendujilu' and method 'wendujilu'");
    target.tvWendujilu = finder.castView(view, R.id.tv_wendujilu, "field 'tvWendujilu'", TextView.class);
    tvWendujiluView = view;
    // Taps are debounced, so quick repeated taps invoke wendujilu once. The same pattern follows
    // for ivShowTishi and rlBjset.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.wendujilu();
      }
    });
    target.chart = finder.findRequiredViewAsType(source, R.id.chart, "field 'chart'", LineChart.class);
    target.titleBar = finder.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", LinearLayout.class);
    target.llshowpop = finder.findRequiredViewAsType(source, R.id.llshowpop, "field 'llshowpop'", LinearLayout.class);
    View view1;
    view1 = finder.findRequiredView(source, R.id.iv_showTishi, "field 'ivShowTishi' and method 'setIvShowTishi'");
    target.ivShowTishi = finder.castView(view1, R.id.iv_showTishi, "field 'ivShowTishi'", ImageView.class);
    ivShowTishiView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setIvShowTishi();
      }
    });
    // vDianchi is stored as a plain View, so no type check or cast is made for it.
    target.vDianchi = finder.findRequiredView(source, R.id.v_dianchi, "field 'vDianchi'");
    target.ivHead = finder.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    View view2;
    view2 = finder.findRequiredView(source, R.id.rl_bjset, "field 'rlBjset' and method 'setRlBjset'");
    // The view with this ID is cast to TextView, so the layout element must be a TextView or a
    // subclass of it.
    target.rlBjset = finder.castView(view2, R.id.rl_bjset, "field 'rlBjset'", TextView.class);
    rlBjsetView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setRlBjset();
      }
    });
    target.rlRound = finder.findRequiredViewAsType(source, R.id.rl_round, "field 'rlRound'", RelativeLayout.class);
    target.tvXs = finder.findRequiredViewAsType(source, R.id.tv_xs, "field 'tvXs'", TextView.class);
    target.tvFuhao = finder.findRequiredViewAsType(source, R.id.tv_fuhao, "field 'tvFuhao'", TextView.class);
    target.rlRoundtop = finder.findRequiredViewAsType(source, R.id.rl_roundtop, "field 'rlRoundtop'", RelativeLayout.class);
    target.tvUpdateTimer = finder.findRequiredViewAsType(source, R.id.tv_updateTimer, "field 'tvUpdateTimer'", TextView.class);
    target.rbOneHour = finder.findRequiredViewAsType(source, R.id.rb_one_hour, "field 'rbOneHour'", RadioButton.class);
    target.rbSixHour = finder.findRequiredViewAsType(source, R.id.rb_six_hour, "field 'rbSixHour'", RadioButton.class);
    target.rlWRound = finder.findRequiredViewAsType(source, R.id.rl_w_round, "field 'rlWRound'", RelativeLayout.class);
    target.btnDownId = finder.findRequiredViewAsType(source, R.id.btn_down_id, "field 'btnDownId'", ImageView.class);
    target.lvBgC = finder.findRequiredViewAsType(source, R.id.lv_bg_c, "field 'lvBgC'", LinearLayout.class);
    target.tvZxcw = finder.findRequiredViewAsType(source, R.id.tv_zxcw, "field 'tvZxcw'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here, since the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivLeft = null;
    target.tvCenter = null;
    target.ivDianchi = null;
    target.cvWendu = null;
    target.gpType = null;
    target.tvWendujilu = null;
    target.chart = null;
    target.titleBar = null;
    target.llshowpop = null;
    target.ivShowTishi = null;
    target.vDianchi = null;
    target.ivHead = null;
    target.rlBjset = null;
    target.rlRound = null;
    target.tvXs = null;
    target.tvFuhao = null;
    target.rlRoundtop = null;
    target.tvUpdateTimer = null;
    target.rbOneHour = null;
    target.rbSixHour = null;
    target.rlWRound = null;
    target.btnDownId = null;
    target.lvBgC = null;
    target.tvZxcw = null;

    // Listeners are detached through the fields kept in this class, because the target's fields
    // were just nulled. Detaching also drops each anonymous listener's hold on target.
    tvWendujiluView.setOnClickListener(null);
    tvWendujiluView = null;
    ivShowTishiView.setOnClickListener(null);
    ivShowTishiView = null;
    rlBjsetView.setOnClickListener(null);
    rlBjsetView = null;

    // Clearing target last marks this binder as spent for the check at the top.
    this.target = null;
  }
}
