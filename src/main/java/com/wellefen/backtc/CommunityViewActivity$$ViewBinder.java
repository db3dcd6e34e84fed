/*
 * Fills the seven bound view fields of CommunityViewActivity, from the toolbar to the reply
 * container, by looking up each id in the given source and casting it to the field's type. Every
 * lookup is required, so a layout missing any of these ids stops binding with an error. unbind
 * nulls the same seven fields so the activity no longer references those views.
 */
package com.wellefen.backtc;

import android.view.View;

import butterknife.ButterKnife;

public class CommunityViewActivity$$ViewBinder<T extends com.wellefen.backtc.CommunityViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.replyText, "field 'replyText'");
        target.replyText = finder.castView(view, R.id.replyText, "field 'replyText'");
        view = finder.findRequiredView(source, R.id.playerWrap, "field 'playerWrap'");
        target.playerWrap = finder.castView(view, R.id.playerWrap, "field 'playerWrap'");
        view = finder.findRequiredView(source, R.id.channel_title, "field 'channelTitle'");
        target.channelTitle = finder.castView(view, R.id.channel_title, "field 'channelTitle'");
        // The id move lands in the field moveYoutube; the description string names the field, not
        // the id, for error messages.
        view = finder.findRequiredView(source, R.id.move, "field 'moveYoutube'");
        target.moveYoutube = finder.castView(view, R.id.move, "field 'moveYoutube'");
        view = finder.findRequiredView(source, R.id.replyBtn, "field 'replyBtn'");
        target.replyBtn = finder.castView(view, R.id.replyBtn, "field 'replyBtn'");
        view = finder.findRequiredView(source, R.id.replyLayout, "field 'replyLayout'");
        target.replyLayout = finder.castView(view, R.id.replyLayout, "field 'replyLayout'");
    }

    /**
     * Clears every field that bind set, so a field added to bind needs a matching line here.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.replyText = null;
        target.playerWrap = null;
        target.channelTitle = null;
        target.moveYoutube = null;
        target.replyBtn = null;
        target.replyLayout = null;
    }
}
