/*
 * List adapter over a list the caller owns, with two ways to build rows. With a layout resource, a
 * view is inflated only when none is recycled. Without one, getDynamicView is called on every
 * getView. Each time a row view is built, onCreateItemView attaches a tag from the optional
 * ITagCreater.
 */
package com.alrerel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alrerel.android.IConstant;

import java.util.List;

/**
 * High Efficient Array Adapter
 *
 * @see BaseAdapter
 */
public class ObjectsAdapter<T> extends BaseAdapter {

    private List<T> mObjects;
    /**
     * -1 means no resource. The constructors without resId keep it, which sends getView to
     * getDynamicView.
     */
    private int mResource = -1;
    private ITagCreater<?> mTagCreater;
    protected LayoutInflater mInflater;

    public ObjectsAdapter(Context context, int resId, List<T> objects, ITagCreater<?> tagCreater) {

        mObjects = objects;

        mResource = resId;

        // getContext substitutes IConstant.$CONTEXT when the context passed in is null.
        mInflater = (LayoutInflater) getContext(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTagCreater = tagCreater;
    }

    public ObjectsAdapter(Context context, List<T> objects, ITagCreater<?> tagCreater) {

        mObjects = objects;

        mInflater = (LayoutInflater) getContext(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTagCreater = tagCreater;
    }

    public ObjectsAdapter(Context context, int resId, List<T> objects) {

        this(context, resId, objects, null);
    }

    public ObjectsAdapter(Context context, List<T> objects) {

        this(context, objects, null);
    }

    protected Context getContext(Context context) {

        return null == context ? IConstant.$CONTEXT : context;
    }

    /**
     * The list is held by reference. After changing it or calling setDataSource, callers must
     * notify the adapter themselves.
     */
    public List<T> getDataSource() {

        return mObjects;
    }

    public void setDataSource(List<T> objects) {

        mObjects = objects;
    }

    @Override
    public int getCount() {

        return mObjects.size();
    }

    @Override
    public T getItem(int position) {

        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (mResource != -1) {
            // Recycled views skip both inflation and tag creation, so each inflated view gets its
            // tag once.
            if (convertView == null) {

                convertView = mInflater.inflate(mResource, parent, false);

                onCreateItemView(position, convertView, parent);
            }
        } else {

            // Subclasses using the constructors without resId must override this, since the
            // default returns null, which would reach setTag when a tag creator is set.
            convertView = getDynamicView(position, convertView, parent);

            // On this path the tag is rebuilt on every call.
            onCreateItemView(position, convertView, parent);
        }

        return convertView;
    }

    /**
     * 内部处理一些公共逻辑
     *
     * @param convertView 视图(如果包含必须包含标签控件属性的)
     * @param parent      父视图
     */
    protected void onCreateItemView(int position, View convertView, ViewGroup parent) {

        if (mTagCreater != null) {
            convertView.setTag(mTagCreater.newInstance(convertView));
        }
    }

    protected View getDynamicView(int position, View convertView, ViewGroup parent) {

        return null;
    }
}
