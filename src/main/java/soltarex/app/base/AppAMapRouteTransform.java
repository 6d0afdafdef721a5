/*
 * Converts an AMap driving route into a compact JSON string and reads that string back into route
 * objects. DriveRoute2Json writes the start point, the end point and, for one chosen path, each
 * step's polyline as an "items" array of "step" point lists. The readers parse exactly that
 * layout: getStartPoint and getEndPoint read the endpoints, and json2DrivePath rebuilds steps that
 * carry only their polylines. Points are written lng first, but LatLonPoint takes latitude first,
 * so every reader swaps the order back. All methods are static and share no state.
 */
package soltarex.app.base;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class AppAMapRouteTransform{
	
    /**
     * intex picks which of the result's paths is written. For example, a path with two
     * single-point steps gives
     * {"start":{..},"end":{..},"items":[{"step":[{..}]},{"step":[{..}]}]}.
     */
    public static String DriveRoute2Json(DriveRouteResult result, int
            intex)
    {
        String jsonstr = "";
        DrivePath path = result.getPaths().get(intex);
        jsonstr = jsonAddString(jsonstr, "{");
        jsonstr = jsonAddString(jsonstr, "\"start\":");
        jsonstr = jsonAddString(jsonstr, jsonLatLng(
				result.getStartPos().getLongitude(), result.getStartPos().getLatitude()
        ));
        jsonstr = jsonAddString(jsonstr,  ",");
        jsonstr = jsonAddString(jsonstr, "\"end\":");
        jsonstr = jsonAddString(jsonstr, jsonLatLng(
                result.getTargetPos().getLongitude(), result.getTargetPos().getLatitude()
        ));
        jsonstr = jsonAddString(jsonstr,  ",");
        jsonstr = jsonAddString(jsonstr,  "\"items\":[");
        //遍历step
        for (int i = 0; i < path.getSteps().size(); i++)
        {
            jsonstr = jsonAddString(jsonstr,  "{\"step\":[");
            DriveStep step = path.getSteps().get(i);

            for (int i_step = 0; i_step < step.getPolyline().size(); i_step++)
            {
                double lat = step.getPolyline().get(i_step).getLatitude();
                double lng = step.getPolyline().get(i_step).getLongitude();
                jsonstr = jsonAddString(jsonstr,
                        jsonLatLng(
                                lng,
                                lat
                        )
                );
                // Commas go only between points, so no array ends with a trailing comma; a step
                // with an empty polyline yields "step":[].
                if (i_step != step.getPolyline().size() - 1)
                {
                    jsonstr = jsonAddString(jsonstr,  ",");
                }
            }
            jsonstr = jsonAddString(jsonstr,  "]}");
            // Commas separate step objects the same way, so a path with no steps gives "items":[].
            if (i != path.getSteps().size() - 1)
            {
                jsonstr = jsonAddString(jsonstr,  ",");
            }
        }
        jsonstr = jsonAddString(jsonstr,  "]}");
        return jsonstr;
    }


    public static String jsonAddString(String str, String addstr)
    {
        return str + addstr;
    }


    public static String jsonLatLng(
		    double lng, double lat
    )
    {
	    // Both values are quoted, so jsonLatLng(116.4, 39.9) gives {"lng":"116.4","lat":"39.9"},
	    // using Java's default double-to-string form.
	    return "{\"lng\":\"" + lng + "\",\"lat\":\"" + lat + "\"}";
    }



    public static utilJSONObject json2JsonObject(String json)
    {
        return utilJSONObject.parseObject(json);
    }



    public static LatLonPoint getStartPoint(String json)
    {
        return getStartPoint(json2JsonObject(json));
    }

    public static LatLonPoint getEndPoint(String json)
    {
        return getEndPoint(json2JsonObject(json));
    }

    public static LatLonPoint getStartPoint(utilJSONObject jsonObject)
    {
        // "start" must hold a nested object in the layout DriveRoute2Json writes. The stored
        // lng/lat are passed to LatLonPoint as (lat, lng).
        utilJSONObject json = (utilJSONObject) jsonObject.get("start");
        double lng = json.getDoubleValue("lng");
        double lat = json.getDoubleValue("lat");
        return new LatLonPoint(lat, lng);
    }

    public static LatLonPoint getEndPoint(utilJSONObject jsonObject)
    {
        // Mirrors getStartPoint for the "end" object.
        utilJSONObject json = (utilJSONObject) jsonObject.get("end");
        double lng = json.getDoubleValue("lng");
        double lat = json.getDoubleValue("lat");
        return new LatLonPoint(lat, lng);
    }


    public static DrivePath json2DrivePath(String json)
    {
        return json2DrivePath(json2JsonObject(json));
    }
    /**
     * Only the step list is restored; every other DrivePath field keeps what a new DrivePath
     * holds.
     */
    public static DrivePath json2DrivePath(utilJSONObject jsonObject)
    {
        DrivePath path = new DrivePath();
        path.setSteps(getStepList(jsonObject));

        return path;
    }

    public static List<DriveStep> getStepList(utilJSONObject jsonObject)
    {
        List<DriveStep> list_step = new ArrayList<>();
        utilJSONArray list = jsonObject.getJSONArray("items");
        //针对每组数据循环
        for (int i = 0; i < list.size(); i++)
        {
            // Each item's "step" array becomes one DriveStep, so step count and order match the
            // path that was written.
            list_step.add(JsonArray2Step(list.getJSONObject(i).getJSONArray("step")));
        }
        return list_step;
    }

    public static DriveStep JsonArray2Step(utilJSONArray list)
    {
        DriveStep step = new DriveStep();
        List<LatLonPoint> list_point = new ArrayList<>();
        //组合Step
        for (int i = 0; i < list.size(); i++)
        {
            utilJSONObject json = (utilJSONObject) list.get(i);
            list_point.add(jsonObject2LatLonPoint(json));
        }
        step.setPolyline(list_point);
        return step;
    }


    public static LatLonPoint jsonObject2LatLonPoint(
		    utilJSONObject json
    )
    {
        // LatLonPoint takes latitude first, the reverse of the order in the JSON text.
        return new LatLonPoint(
                json.getDoubleValue("lat"),
                json.getDoubleValue("lng"));
    }

}
