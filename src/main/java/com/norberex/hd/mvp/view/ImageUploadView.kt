/*
 * Declares the two upload outcomes: success with a path String, or failure with no detail.
 */
package com.norberex.hd.mvp.view

import com.dalvanix.framework.mvp.IView

interface ImageUploadView : IView {

    fun onImageUpload(path: String)
    fun onUploadFailed()
}
