/*
 * Binds a MemberActivity by returning a MemberActivityUnbinder built from the target, the finder
 * and the source.
 */
package com.melraren.huihui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MemberActivity_ViewBinder implements ViewBinder<MemberActivity> {
    @Override
    public Unbinder bind(Finder finder, MemberActivity target, Object source) {
        return new MemberActivityUnbinder<>(target, finder, source);
    }
}
