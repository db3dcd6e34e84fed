/*
 * Looks up the scroll view and toolbar in the source by resource id and assigns them to the target
 * activity's fields. findRequiredView rejects a missing view with a message naming the field.
 * unbind nulls both fields so the activity stops holding the views.
 */
package com.wellefen.backtc;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class DivisionActivity$$ViewBinder<T extends DivisionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.scrollView = null;
    target.toolbar = null;
  }
}
