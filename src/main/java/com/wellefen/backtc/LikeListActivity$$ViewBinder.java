/*
 * Looks up the list view (id vodlist) and toolbar in the source and assigns them to the target
 * activity's fields. findRequiredView rejects a missing view with a message naming the field.
 * unbind nulls both fields so the activity stops holding the views.
 */
package com.wellefen.backtc;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class LikeListActivity$$ViewBinder<T extends LikeListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vodlist, "field 'listView'");
    target.listView = finder.castView(view, R.id.vodlist, "field 'listView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.toolbar = null;
  }
}
