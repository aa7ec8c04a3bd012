// Replacement for the unserved library cn.addapp.pickers, written for this app's calls:
// what a province, city and county share: the name the picker lists and reports.
package cn.addapp.pickers.entity;

public abstract class Area {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
