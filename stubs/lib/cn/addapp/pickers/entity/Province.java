// Replacement for the unserved library cn.addapp.pickers, written for this app's calls:
// a province with its cities, as parsed from assets/city.json
// ([{"areaName": ..., "cities": [{"areaName": ..., "counties": [...]}]}]).
package cn.addapp.pickers.entity;

import java.util.ArrayList;
import java.util.List;

public class Province extends Area {
    private List<City> cities = new ArrayList<>();

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }
}
