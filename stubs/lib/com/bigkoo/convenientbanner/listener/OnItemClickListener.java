// Replacement for the unserved library com.bigkoo.convenientbanner, written for this app's calls:
// told the position of a tapped banner page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
