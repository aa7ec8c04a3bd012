/*
 * Declares an empty presenter class with no fields or methods.
 */
package com.norberex.hd.mvp.presenter;

public class CommodityPresenter {

}
