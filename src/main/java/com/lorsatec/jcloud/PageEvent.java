package com.lorsatec.jcloud;

import java.util.LinkedHashMap;

/**
 * Events of the jcloud pages. Each event map holds its type under "map_key" and its data under
 * "map_obj".
 */
public class PageEvent {

    public static class FetchGatewayListEvent {
        public enum fetchGatewayListEventType {FETCH_SUCCESS}

        public static class FetchGatewayListEventMap extends LinkedHashMap<String, Object> {
        }
    }

    public static class FetchConnectedSensorListEvent {
        public enum fetchConnectedSensorListEventType {FETCH_SUCCESS}

        public static class FetchConnectedSensorListEventMap extends LinkedHashMap<String, Object> {
        }
    }
}
