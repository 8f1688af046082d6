/*
 * Builds the per-row tag object from an item view. ObjectsAdapter stores it as the view's tag.
 */
package com.alrerel.android.adapter;

import android.view.View;

public interface ITagCreater<T> {

    T newInstance(View itemView);

}
