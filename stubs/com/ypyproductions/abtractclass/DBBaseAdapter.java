// Stand-in for the outside library's DBBaseAdapter, which no registry serves: a list adapter over
// the rows handed in, written from what the adapters of this app call.
package com.ypyproductions.abtractclass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class DBBaseAdapter extends BaseAdapter {
    protected Activity mContext;
    protected ArrayList<?> mListObjects;

    public DBBaseAdapter(Activity mContext, ArrayList<?> listObjects) {
        this.mContext = mContext;
        this.mListObjects = listObjects;
    }

    @Override
    public int getCount() {
        return mListObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mListObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNormalView(position, convertView, parent);
    }

    public abstract View getNormalView(int position, View convertView, ViewGroup parent);

    public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);
}
