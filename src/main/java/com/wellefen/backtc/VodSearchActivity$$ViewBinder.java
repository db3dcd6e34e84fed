/*
 * Binds the search screen's result list, empty-result layout and toolbar onto a VodSearchActivity,
 * and clears them again on unbind. ButterKnife.bind in the activity reaches bind, so these fields
 * are set before onCreate uses them.
 */
package com.wellefen.backtc;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

public class VodSearchActivity$$ViewBinder<T extends VodSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.searchList, "field 'searchList'");
        target.searchList = finder.castView(view, R.id.searchList, "field 'searchList'");
        view = finder.findRequiredView(source, R.id.noData, "field 'noData'");
        target.noData = finder.castView(view, R.id.noData, "field 'noData'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override
    public void unbind(T target) {
        target.searchList = null;
        target.noData = null;
        target.toolbar = null;
    }
}
