/*
 * Adapts a list of ChoiceItem objects to a RecyclerView with one row type, and binds each row
 * through ChoiceView.setModel. setCollection replaces the backing list and appendCollection adds
 * to it, and both redraw the whole list.
 */
package com.tallalio.audio.data.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tallalio.audio.R;
import com.tallalio.audio.data.interfaces.ICollectionContainer;
import com.tallalio.audio.generic.helper.Utils;
import com.tallalio.audio.generic.model.ChoiceItem;
import com.tallalio.audio.view.BaseViewHolder;
import com.tallalio.audio.view.ChoiceView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ICollectionContainer<ChoiceItem> {

    private List<ChoiceItem> _collection = new ArrayList<>();

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChoiceView(Utils.inflate(parent.getContext(), R.layout.view_choice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ((ChoiceView) holder).setModel(getCollection().get(position));
    }

    @Override
    public int getItemCount() {
        return getCollection().size();
    }

    @Override
    public void setCollection(List<ChoiceItem> collection) {
        // The caller's list is kept by reference, so later appends modify that same list object.
        _collection = collection;
        notifyDataSetChanged();
    }

    @Override
    public void appendCollection(List<ChoiceItem> collection) {
        _collection.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public List<ChoiceItem> getCollection() {
        return _collection;
    }
}
