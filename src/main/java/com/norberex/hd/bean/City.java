package com.norberex.hd.bean;

/**
 * A city of the city choice list, with its name in pinyin for the letter sections.
 */
public class City {
    public String city_name;
    /**
     * Public fields, read and written directly without accessors.
     */
    public String city_pinyin;
}
