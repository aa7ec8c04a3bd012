// Replacement for the unserved library cn.addapp.pickers, written for this app's calls:
// a city of a province with its counties, as parsed from assets/city.json
// ({"areaName": ..., "counties": [...]}).
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

public class City extends Area {
    private List<County> counties = new ArrayList<>();

    public List<County> getCounties() {
        return counties;
    }

    public void setCounties(List<County> counties) {
        this.counties = counties;
    }
}
