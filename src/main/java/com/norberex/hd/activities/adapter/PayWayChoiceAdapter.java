/*
 * Shows payment methods as a single-choice list in which each row has an icon, a name and a
 * checkbox image, and the row at checkedIndex gets the checked image. Callers change the choice
 * with setCheckedIndex and read it back as an index, an Item or a PayType. All three read the same
 * field, so they always agree.
 */
package com.norberex.hd.activities.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.hd.R;
import com.norberex.hd.activities.fragment.PayWayChoiceFragment;
import com.dalvanix.framework.common.adapter.BasicAdapter;

public class PayWayChoiceAdapter extends BasicAdapter<PayWayChoiceAdapter.Item> {

    /**
     * Starts at 0, so the first row is checked before any choice is made.
     */
    private int checkedIndex = 0;

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
        // Redraws the rows so the old checkbox clears and the new one fills; without this the
        // images stay as last drawn until the list refreshes for another reason.
        notifyDataSetChanged();
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public PayWayChoiceAdapter.Item getCheckedItem() {
        return getItem(checkedIndex);
    }

    public PayWayChoiceFragment.PayType getCheckedType() {
        return getItem(checkedIndex).payType;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Item data) {
        if (convertView == null)
            convertView = inflater(parent, R.layout.item_pay_way);
        ImageView mPayWayIconImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mPayWayIconImageView);
        mPayWayIconImageView.setImageResource(data.icon);
        TextView mPayWayNameTextView = (TextView) getViewFromViewHolder(convertView, R.id.mPayWayNameTextView);
        mPayWayNameTextView.setText(data.name);
        ImageView mPayWayCheckBox = (ImageView) getViewFromViewHolder(convertView, R.id.mPayWayCheckBox);
        // Both branches set an image because a recycled row may still show the other state.
        if (position == checkedIndex){
            mPayWayCheckBox.setImageResource(R.mipmap.icon_checkbox_checked);
        }else{
            mPayWayCheckBox.setImageResource(R.mipmap.icon_checkbox_nor);
        }
        return convertView;
    }

    public static class Item {
        private int icon; //图标
        public String name; //名称
        public PayWayChoiceFragment.PayType payType;

        public Item(String name, PayWayChoiceFragment.PayType type, int icon) {
            this.name = name;
            this.payType = type;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public PayWayChoiceFragment.PayType getPayType() {
            return payType;
        }

        public void setPayType(PayWayChoiceFragment.PayType payType) {
            this.payType = payType;
        }
    }
}
