/*
 * Looks up the member list and the add-member image on the target, and routes taps on that image
 * to the target's addMember method. The tapped view is also kept here, so unbind can detach its
 * listener as well as null the target's fields.
 */
package com.melraren.huihui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.melraren.huihui.R;

public class MemberActivityUnbinder<T extends MemberActivity> implements Unbinder {
  protected T target;

  private View addMemberView;

  public MemberActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.listNew = finder.findRequiredViewAsType(source, R.id.list_new, "field 'listNew'", ListView.class);
    View view;
    view = finder.findRequiredView(source, R.id.addMember, "field 'addMember' and method 'addMember'");
    target.addMember = finder.castView(view, R.id.addMember, "field 'addMember'", ImageView.class);
    addMemberView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before the current one has been
    // handled, so a burst of taps calls addMember once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addMember();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listNew = null;
    target.addMember = null;

    addMemberView.setOnClickListener(null);
    addMemberView = null;

    this.target = null;
  }
}
