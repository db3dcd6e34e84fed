/*
 * Connects CommunityWriteActivity's widget fields to views in its layout: bind looks up each
 * required view by resource id and casts it into the matching field, and unbind clears the same
 * nine fields so the activity no longer holds the views. bind must run after the layout is set,
 * because every lookup is required and fails when the id is absent.
 */
package com.wellefen.backtc;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CommunityWriteActivity$$ViewBinder<T extends com.wellefen.backtc.CommunityWriteActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls fetches one view by id and casts it to the field's declared type; the
   * quoted field name is only used to describe the field when a view is missing or has the wrong
   * type.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.title, "field 'titleTxt'");
    target.titleTxt = finder.castView(view, R.id.title, "field 'titleTxt'");
    view = finder.findRequiredView(source, R.id.reg_vod, "field 'vodButton'");
    target.vodButton = finder.castView(view, R.id.reg_vod, "field 'vodButton'");
    view = finder.findRequiredView(source, R.id.check_vod, "field 'checkVod'");
    target.checkVod = finder.castView(view, R.id.check_vod, "field 'checkVod'");
    view = finder.findRequiredView(source, R.id.add_item, "field 'addItem'");
    target.addItem = finder.castView(view, R.id.add_item, "field 'addItem'");
    view = finder.findRequiredView(source, R.id.item_layer, "field 'itemLayer'");
    target.itemLayer = finder.castView(view, R.id.item_layer, "field 'itemLayer'");
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.save, "field 'save'");
    target.save = finder.castView(view, R.id.save, "field 'save'");
    view = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.content_layout, "field 'contentLayout'");
  }

  /**
   * Nulls exactly the fields that bind filled, in the same order, releasing the activity's
   * references to the view hierarchy.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.titleTxt = null;
    target.vodButton = null;
    target.checkVod = null;
    target.addItem = null;
    target.itemLayer = null;
    target.preview = null;
    target.save = null;
    target.contentLayout = null;
  }
}
