// Replacement for the unserved library cn.addapp.pickers, written for this app's calls:
// a county (district) of a city, as parsed from assets/city.json ({"areaName": ...}).
package cn.addapp.pickers.entity;

public class County extends Area {
}
