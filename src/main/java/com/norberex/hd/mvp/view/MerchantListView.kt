/*
 * Narrows ListView to Merchant items and adds no members of its own.
 */
package com.norberex.hd.mvp.view

import com.norberex.hd.bean.Merchant

interface MerchantListView : ListView<Merchant> {

}
