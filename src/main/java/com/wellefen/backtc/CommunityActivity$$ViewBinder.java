/*
 * Fills CommunityActivity's three bound view fields by looking up each resource id in the given
 * source, and clears them again in unbind.
 */
package com.wellefen.backtc;

import android.view.View;

import butterknife.ButterKnife;

public class CommunityActivity$$ViewBinder<T extends com.wellefen.backtc.CommunityActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout without one of these ids stops binding with an
        // error instead of leaving a null field.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.write_button, "field 'write'");
        target.write = finder.castView(view, R.id.write_button, "field 'write'");
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    }

    /**
     * Nulls every field that bind set, so the activity stops referencing those views.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.write = null;
        target.recyclerView = null;
    }
}
