// Stand-in for part of the maps SDK (search): input tips, the names of the places file that contain the typed text.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	private final InputtipsListener listener;

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	/** Answers onGetInputtips(tips, 0) on the main thread, at most 10 tips; the city does not narrow them. */
	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null || keyword.length() == 0) {
			throw new AMapException("无效的参数");
		}
		final List<Tip> tips = new ArrayList<Tip>();
		for (JSONObject place : Places.find(keyword, false)) {
			if (tips.size() < 10) {
				tips.add(new Tip(place.optString("name")));
			}
		}
		Places.post(() -> listener.onGetInputtips(tips, 0));
	}
}
