// Replacement for the unserved library com.lwkandroid.imagepicker, written for this app's calls:
// how many images a pick returns (this app only picks one).
package com.lwkandroid.imagepicker.data;

public enum ImagePickType {
    SINGLE
}
