// Replacement for the unserved library com.bigkoo.convenientbanner, written for this app's calls:
// makes the holder that builds and fills each banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
