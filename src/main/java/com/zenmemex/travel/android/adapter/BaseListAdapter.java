/*
 * Holds a context, an inflater built from it and a raw list for subclasses. It exposes the list
 * and its size through getCount2, and leaves getView2 abstract so each subclass builds its own
 * row.
 */
package com.zenmemex.travel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List list;
    
    public BaseListAdapter(Context context, List list){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }
    
    public List getList(){
        return this.list;
    }
    
    public int getCount2(){
        return this.list.size();
    }
    
    public abstract View getView2(int position, View convertView, ViewGroup parent);
    
}
