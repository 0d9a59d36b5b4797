/*
 * Holds one region pick as a serializable value: the display string, the country and state as
 * ints, and a set of city ints, so a city added twice is kept once.
 */
package com.mirero.ecloud.model;

import java.util.HashSet;

/**
 * The regions picked in RegionSelectActivity: the text shown and the country, state and cities picked.
 */
public class RegionResult implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private int selectCountry;
	private int selectState;
	/**
	 * This stays null until setSelectCity is called, and the setter keeps the caller's set itself,
	 * so later changes to that set show here.
	 */
	private HashSet<Integer> selectCity;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getSelectCountry() {
		return selectCountry;
	}

	public void setSelectCountry(int selectCountry) {
		this.selectCountry = selectCountry;
	}

	public int getSelectState() {
		return selectState;
	}

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}

	public HashSet<Integer> getSelectCity() {
		return selectCity;
	}

	public void setSelectCity(HashSet<Integer> selectCity) {
		this.selectCity = selectCity;
	}
}
