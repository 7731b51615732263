package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Tests' view into a stand-in map: the overlays it holds and its markers. */
public final class MapProbe {
    public static List<Overlay> overlays(MapView view) {
        return view.getMap().overlays;
    }

    public static List<Marker> markers(MapView view) {
        List<Marker> r = new ArrayList<>();
        for (Overlay o : overlays(view))
            if (o instanceof Marker m)
                r.add(m);
        return r;
    }
}
