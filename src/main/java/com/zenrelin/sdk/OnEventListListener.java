/*
 * Callback of an event search: lists of found events, and its finish.
 */
package com.zenrelin.sdk;

import java.util.List;

public interface OnEventListListener {
    void OnEventSearchFinish();

    void OnEventSearchResult(List<JswEventInfo> events);
}
