/*
 * Looks up the toolbar view by id and stores it in a SettingActivity's toolbar field on bind, then
 * sets that field back to null on unbind.
 */
package com.wellefen.backtc;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
