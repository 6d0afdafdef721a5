// Stand-in for part of the maps SDK (search): one page of a place search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final PoiSearch.Query query;
	private final ArrayList<PoiItem> pois;
	private final int pageCount;

	PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois, int pageCount) {
		this.query = query;
		this.pois = pois;
		this.pageCount = pageCount;
	}

	/** The very Query object the search was made with. */
	public PoiSearch.Query getQuery() {
		return query;
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** The places file holds one city, so no other city is ever suggested: an empty list. */
	public List<SuggestionCity> getSearchSuggestionCitys() {
		return new ArrayList<SuggestionCity>();
	}
}
