// Stand-in for part of the maps SDK (search): place search by keyword, with paging, over the places file.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Query query;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String keyword;
		private int pageSize = 20;
		private int pageNum = 0;

		/** type and city do not narrow the search: the places file holds one city. */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** Pages count from 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Finds the places whose name or address contains the keyword and answers onPoiSearched(result, 0)
	 * on the main thread with the query's page of them (empty past the last page).
	 */
	public void searchPOIAsyn() {
		List<JSONObject> found = Places.find(query.keyword, true);
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		for (int i = query.pageNum * query.pageSize; i < found.size() && i < (query.pageNum + 1) * query.pageSize; i++) {
			page.add(Places.poi(found.get(i)));
		}
		final PoiResult result = new PoiResult(query, page, (found.size() + query.pageSize - 1) / query.pageSize);
		final OnPoiSearchListener listener = this.listener;
		Places.post(() -> listener.onPoiSearched(result, 0));
	}
}
